/*
 * Loads the preference string into an in-memory list of jar entries, mirrors that list in an SWT
 * list widget, and writes it back joined with ';' on store. The Add button opens a multi-file
 * chooser starting at the classpath variable's folder and appends entries that are not yet listed;
 * Remove drops the entries selected in the widget. Both go through changeJars, which replaces the
 * list, refreshes the widget and marks the value as no longer the default. doFillIntoGrid must
 * have created the widget before any load or button press, since setJars and changeJars write to
 * it.
 */
package com.privavik.eclipse.core.ui.preference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Edits the jar list of a library module: its preference holds the jars joined with ';'. Jars
 * under the classpath variable's folder are written as <variable>/<path>, others as absolute
 * paths. The list is kept apart from the widget, so store() may run outside the display thread.
 */
public class MELibraryFieldEditor extends FieldEditor {

  private final String libraryId;
  private final String variableName;
  /**
   * Entries in display order, each either <variable>/<path> or an absolute path; setJars and
   * changeJars copy it into the widget after every change.
   */
  private final List jars = new ArrayList();
  private org.eclipse.swt.widgets.List list;

  /**
   * @param libraryId the module's library (container) id
   * @param variableName the classpath variable jars are written relative to
   * @param preferenceName the preference holding the jar list
   */
  public MELibraryFieldEditor(String libraryId, String variableName, String preferenceName, String labelText, Composite parent) {
    this.libraryId = libraryId;
    this.variableName = variableName;
    init(preferenceName, labelText);
    createControl(parent);
  }

  /**
   * The composite the editor was created in.
   */
  public Composite getParentComposite() {
    return list.getParent();
  }

  protected void adjustForNumColumns(int numColumns) {
    ((GridData) list.getLayoutData()).horizontalSpan = numColumns - 1;
  }

  protected void doFillIntoGrid(Composite composite, int numColumns) {
    list = new org.eclipse.swt.widgets.List(composite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
    GridData data = new GridData(GridData.FILL_BOTH);
    // The list takes every column but the last, which holds the button column.
    data.horizontalSpan = numColumns - 1;
    data.heightHint = 200;
    list.setLayoutData(data);
    list.setToolTipText(libraryId);

    Composite buttons = new Composite(composite, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    buttons.setLayout(layout);
    buttons.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
    Button add = new Button(buttons, SWT.PUSH);
    add.setText("Add JARs...");
    setButtonLayoutData(add);
    add.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        addJars();
      }
    });
    Button remove = new Button(buttons, SWT.PUSH);
    remove.setText("Remove");
    setButtonLayoutData(remove);
    remove.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        removeSelected();
      }
    });
  }

  public int getNumberOfControls() {
    return 2;
  }

  protected void doLoad() {
    setJars(getPreferenceStore().getString(getPreferenceName()));
  }

  protected void doLoadDefault() {
    setJars(getPreferenceStore().getDefaultString(getPreferenceName()));
  }

  protected void doStore() {
    StringBuffer value = new StringBuffer();
    for (int i = 0; i < jars.size(); i++) {
      if (i > 0)
        value.append(';');
      value.append(jars.get(i));
    }
    getPreferenceStore().setValue(getPreferenceName(), value.toString());
  }

  private void setJars(String persisted) {
    jars.clear();
    // Blank pieces are skipped, so "a.jar;;b.jar;" splits to "a.jar", "", "b.jar" and yields just
    // the two jars; an empty preference gives an empty list, and duplicates are kept as stored.
    String[] entries = persisted.split(";");
    for (int i = 0; i < entries.length; i++) {
      if (entries[i].trim().length() > 0)
        jars.add(entries[i].trim());
    }
    list.setItems((String[]) jars.toArray(new String[jars.size()]));
  }

  private void addJars() {
    FileDialog dialog = new FileDialog(list.getShell(), SWT.OPEN | SWT.MULTI);
    dialog.setFilterExtensions(new String[] { "*.jar;*.zip" });
    IPath variableLocation = JavaCore.getClasspathVariable(variableName);
    if (variableLocation != null)
      dialog.setFilterPath(variableLocation.toOSString());
    if (dialog.open() == null)
      return;
    String[] names = dialog.getFileNames();
    List newJars = new ArrayList(jars);
    for (int i = 0; i < names.length; i++) {
      // Example: with the variable at /opt/lib and /opt/lib/x/y.jar chosen, the variable's two
      // segments and the device are dropped and the entry becomes <variable>/x/y.jar; a file
      // outside that folder keeps its absolute path.
      IPath jar = new Path(dialog.getFilterPath()).append(names[i]);
      String entry = variableLocation != null && variableLocation.isPrefixOf(jar)
          ? new Path(variableName).append(jar.removeFirstSegments(variableLocation.segmentCount()).setDevice(null)).toString()
          : jar.toString();
      // Entries already in the list are not added again.
      if (!newJars.contains(entry))
        newJars.add(entry);
    }
    changeJars(newJars);
  }

  private void removeSelected() {
    List newJars = new ArrayList(jars);
    // removeAll drops every occurrence of each selected text, so duplicates loaded from the
    // preference go together.
    newJars.removeAll(Arrays.asList(list.getSelection()));
    changeJars(newJars);
  }

  private void changeJars(List newJars) {
    jars.clear();
    jars.addAll(newJars);
    list.setItems((String[]) jars.toArray(new String[jars.size()]));
    // Marks the editor as changed, so store writes the list with doStore instead of resetting the
    // preference to its default.
    setPresentsDefaultValue(false);
  }
}
