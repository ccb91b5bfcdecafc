package com.privavik.eclipse.core.portability.wizard;

/**
 * Shows only elements of the accepted types: JDT's TypedViewerFilter.
 */
public class TypedViewerFilter extends org.eclipse.jdt.internal.ui.wizards.TypedViewerFilter {

  public TypedViewerFilter(Class[] acceptedTypes) {
    super(acceptedTypes);
  }
}
