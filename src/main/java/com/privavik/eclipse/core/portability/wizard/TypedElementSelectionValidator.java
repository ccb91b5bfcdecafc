package com.privavik.eclipse.core.portability.wizard;

/**
 * Accepts a selection whose elements are all of the accepted types: JDT's
 * TypedElementSelectionValidator.
 */
public class TypedElementSelectionValidator extends
    org.eclipse.jdt.internal.ui.wizards.TypedElementSelectionValidator {

  public TypedElementSelectionValidator(Class[] acceptedTypes, boolean allowMultipleSelection) {
    super(acceptedTypes, allowMultipleSelection);
  }
}
