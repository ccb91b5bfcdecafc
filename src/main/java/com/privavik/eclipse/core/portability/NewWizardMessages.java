/*
 * Re-exports seven message strings of JDT's internal new-wizard messages as constants of this
 * package, so code here refers to them without importing the internal JDT class. Each constant
 * takes the JDT field's value once, when this class is initialized.
 */
package com.privavik.eclipse.core.portability;

/**
 * Texts of the new-element wizards, taken from JDT's wizard messages.
 */
public class NewWizardMessages {

  /**
   * The title, description and empty-list text of the package chooser; the pair after them serves
   * the superclass chooser.
   */
  public static final String NewTypeWizardPage_ChoosePackageDialog_title =
      org.eclipse.jdt.internal.ui.wizards.NewWizardMessages.NewTypeWizardPage_ChoosePackageDialog_title;

  public static final String NewTypeWizardPage_ChoosePackageDialog_description =
      org.eclipse.jdt.internal.ui.wizards.NewWizardMessages.NewTypeWizardPage_ChoosePackageDialog_description;

  public static final String NewTypeWizardPage_ChoosePackageDialog_empty =
      org.eclipse.jdt.internal.ui.wizards.NewWizardMessages.NewTypeWizardPage_ChoosePackageDialog_empty;

  public static final String NewTypeWizardPage_SuperClassDialog_title =
      org.eclipse.jdt.internal.ui.wizards.NewWizardMessages.NewTypeWizardPage_SuperClassDialog_title;

  public static final String NewTypeWizardPage_SuperClassDialog_message =
      org.eclipse.jdt.internal.ui.wizards.NewWizardMessages.NewTypeWizardPage_SuperClassDialog_message;

  public static final String NewTypeWizardPage_error_InvalidSuperClassName =
      org.eclipse.jdt.internal.ui.wizards.NewWizardMessages.NewTypeWizardPage_error_InvalidSuperClassName;

  /**
   * Title of the output folder chooser, the only text here not taken from the new-type page.
   */
  public static final String OutputLocationDialog_ChooseOutputFolder_title =
      org.eclipse.jdt.internal.ui.wizards.NewWizardMessages.OutputLocationDialog_ChooseOutputFolder_title;
}
