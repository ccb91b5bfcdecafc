package com.privavik.eclipse.core.ui.wizard;

import com.privavik.eclipse.core.portability.wizard.IDialogFieldListener;
import com.privavik.eclipse.core.portability.wizard.IStringButtonAdapter;
import com.privavik.eclipse.core.portability.wizard.LayoutUtil;
import com.privavik.eclipse.core.portability.wizard.StringButtonDialogField;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class DialogFieldUtil {

  /**
   * Creates a labelled text field with a "Browse..." button across a row of the parent's
   * GridLayout, with the given initial text (set without telling the listener).
   * 
   * @param widthHint width of the text in pixels, or 0 for its natural width
   */
  public static StringButtonDialogField createTextFieldWithBrowseButton(Composite parent,
      String label, IStringButtonAdapter buttonAdapter, IDialogFieldListener listener,
      int widthHint, String text) {
    StringButtonDialogField field = new StringButtonDialogField(buttonAdapter);
    field.setLabelText(label);
    field.setButtonLabel("Browse...");
    field.doFillIntoGrid(parent, ((GridLayout) parent.getLayout()).numColumns);
    LayoutUtil.setHorizontalGrabbing(field.getTextControl(parent));
    if (widthHint > 0) {
      LayoutUtil.setWidthHint(field.getTextControl(parent), widthHint);
    }
    field.setTextWithoutUpdate(text);
    field.setDialogFieldListener(listener);
    return field;
  }
}
