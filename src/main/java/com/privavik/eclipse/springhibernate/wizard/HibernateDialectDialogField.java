package com.privavik.eclipse.springhibernate.wizard;

import com.privavik.eclipse.core.portability.wizard.DialogField;
import com.privavik.eclipse.springhibernate.SpringHibernatePlugin;
import com.privavik.eclipse.sqlexplorer.utils.HibernateDialectUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

/**
 * A Hibernate dialect: a combo of the known dialect labels, editable for a dialect class name,
 * and a search for dialect classes on the project's build path and in the library jars about to
 * be added. It can also serve a combo made elsewhere, for its search alone.
 */
public class HibernateDialectDialogField extends DialogField {

  private final int style;
  private IJavaProject javaProject;
  private boolean hibernate3;
  private CCombo combo;
  private Button searchButton;
  private String text = "";
  private List supportLibPaths = Collections.EMPTY_LIST;

  /**
   * @param style extra combo style
   * @param combo the combo to serve, or null to make one in doFillIntoGrid
   */
  public HibernateDialectDialogField(int style, IJavaProject javaProject, boolean hibernate3, CCombo combo) {
    this.style = style;
    this.javaProject = javaProject;
    this.hibernate3 = hibernate3;
    this.combo = combo;
  }

  /**
   * Label, combo and search button over nColumns (at least 3) columns.
   */
  public void doFillIntoGrid(Composite parent, int nColumns) {
    getLabelControl(parent).setLayoutData(gridDataForLabel(1));
    combo = new CCombo(parent, style | SWT.BORDER);
    combo.setItems(Dialects.labels(hibernate3));
    combo.setText(text);
    GridData data = gridDataForControl(nColumns - 2);
    data.grabExcessHorizontalSpace = true;
    combo.setLayoutData(data);
    combo.addModifyListener(new ModifyListener() {
      public void modifyText(ModifyEvent e) {
        text = combo.getText();
        dialogFieldChanged();
      }
    });
    searchButton = new Button(parent, SWT.PUSH);
    searchButton.setText("Search...");
    searchButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
    searchButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        String[] items = searchButtonPressed(true);
        if (items != null) {
          combo.setItems(items);
          combo.setText(items[items.length - 1]);
        }
      }
    });
    updateEnableState();
  }

  /**
   * The dialect label or class name shown in the combo this field made.
   */
  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
    if (isOkToUse(combo))
      combo.setText(text);
  }

  /**
   * Sets the project and Hibernate version searched, and offers that version's dialect labels.
   */
  public void setProjectDetails(boolean hibernate3, IJavaProject javaProject) {
    this.hibernate3 = hibernate3;
    this.javaProject = javaProject;
    if (isOkToUse(combo)) {
      String current = text;
      combo.setItems(Dialects.labels(hibernate3));
      setText(current);
    }
  }

  /**
   * Jar files (IPath) searched besides the project's build path.
   */
  public void setSupportLibPaths(List paths) {
    supportLibPaths = paths;
  }

  /**
   * Lets the user choose one of the dialect classes found.
   * @param keepItems true (every caller): the combo's items are kept before the choice
   * @return the combo's items followed by the choice; null when nothing was chosen
   */
  public String[] searchButtonPressed(boolean keepItems) {
    String dialectClass = hibernate3 ? "org.hibernate.dialect.Dialect" : "net.sf.hibernate.dialect.Dialect";
    Set found = new TreeSet();
    try {
      IType type = javaProject != null && javaProject.exists() ? javaProject.findType(dialectClass) : null;
      if (type != null) {
        IType[] subclasses = type.newTypeHierarchy(javaProject, null).getAllSubtypes(type);
        for (int i = 0; i < subclasses.length; i++) {
          if (!Flags.isAbstract(subclasses[i].getFlags()))
            found.add(subclasses[i].getFullyQualifiedName());
        }
      }
    } catch (JavaModelException e) {
      SpringHibernatePlugin.getDefault().log(e);
    }
    String folder = dialectClass.substring(0, dialectClass.lastIndexOf('.') + 1).replace('.', '/');
    for (Iterator it = supportLibPaths.iterator(); it.hasNext();) {
      File jar = ((IPath) it.next()).toFile();
      if (jar.isFile())
        addDialectClasses(jar, folder, found);
    }
    if (found.isEmpty()) {
      MessageDialog.openInformation(combo.getShell(), "Hibernate Dialect",
          "No subclass of " + dialectClass + " was found on the project's build path.");
      return null;
    }
    ElementListSelectionDialog dialog = new ElementListSelectionDialog(combo.getShell(), new LabelProvider());
    dialog.setTitle("Hibernate Dialect");
    dialog.setMessage("Choose a dialect class:");
    dialog.setElements(found.toArray());
    if (dialog.open() != Window.OK)
      return null;
    String choice = (String) dialog.getFirstResult();
    List items = new ArrayList(Arrays.asList(combo.getItems()));
    items.remove(choice);
    items.add(choice);
    return (String[]) items.toArray(new String[items.size()]);
  }

  /**
   * Adds the names of the classes ending in "Dialect" directly in the folder of the jar, except
   * the base class.
   */
  private static void addDialectClasses(File jar, String folder, Set found) {
    try {
      ZipFile zip = new ZipFile(jar);
      try {
        for (Enumeration e = zip.entries(); e.hasMoreElements();) {
          String name = ((ZipEntry) e.nextElement()).getName();
          if (name.startsWith(folder) && name.endsWith("Dialect.class") && name.indexOf('/', folder.length()) < 0
              && name.indexOf('$') < 0 && !name.equals(folder + "Dialect.class"))
            found.add(name.substring(0, name.length() - ".class".length()).replace('/', '.'));
        }
      } finally {
        zip.close();
      }
    } catch (IOException e) {
      SpringHibernatePlugin.getDefault().log(e);
    }
  }

  protected void updateEnableState() {
    super.updateEnableState();
    if (isOkToUse(searchButton)) {
      combo.setEnabled(isEnabled());
      searchButton.setEnabled(isEnabled());
    }
  }

  /** The dialect labels, which HibernateDialectUtils keeps for its subclasses. */
  private static class Dialects extends HibernateDialectUtils {
    static String[] labels(boolean hibernate3) {
      return hibernate3 ? DIALECTS_3 : DIALECTS_2;
    }
  }
}
