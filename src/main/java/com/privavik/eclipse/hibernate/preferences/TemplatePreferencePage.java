/*
 * Shows a fixed tree of template categories and templates beside a column of buttons. The tree
 * data is made of nested Object arrays. An array is a category whose first element is its label
 * and whose other elements are its children, while any other object is a leaf shown by its
 * toString. The anonymous content provider and label provider both read this layout, and init
 * removes the Defaults and Apply buttons.
 */
package com.privavik.eclipse.hibernate.preferences;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class TemplatePreferencePage extends PreferencePage implements IWorkbenchPreferencePage
{
    private static final Object jsf[] = new Object[] { "JSF", "Managed Bean", "Referenced Bean"};
    private static final Object struts[] = new Object[] { "Struts", "Action", "Form", "Forward"};
    private static final Object dao[] = new Object[] { "DAO", "JNDI DAO", "Spring DAO"};
    /**
     * The root array is the viewer input, and getElements lists every one of its elements. So,
     * unlike in the nested arrays, its first element "POJO" is shown as a leaf and not used as a
     * label. The top level therefore shows POJO, the mapping-file leaf, and the DAO, JSF and
     * Struts categories.
     */
    private static final Object top[] = new Object[] { "POJO", "Mapping File (*.hbm.xml)", dao, jsf, struts};
    

    public TemplatePreferencePage() {
        super();
    }

    protected Control createContents(Composite parent) {
        Composite left = new Composite(parent, SWT.NONE);
        left.setLayout(new GridLayout(2, false));
        left.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        TreeViewer viewer = new TreeViewer(left);
        viewer.setContentProvider(new ITreeContentProvider() {

            // Drops index 0, which is the category label. For dao, the children are "JNDI DAO" and
            // "Spring DAO". A non-array element returns null.
            public Object[] getChildren(Object parentElement) {
                if (parentElement instanceof Object[]) {
                    Object[] array = (Object[]) parentElement;
                    Object[] dest = new Object[array.length - 1];
                    System.arraycopy(array, 1, dest, 0, dest.length);
                    return dest;
                }
                return null;
            }

            public Object getParent(Object element) {
                return null;
            }

            // Every array is treated as expandable, even one that holds only its label.
            public boolean hasChildren(Object element) {
                if (element instanceof Object[])
                    return true;
                return false;
            }

            public Object[] getElements(Object inputElement) {
                // The input must be an Object[], because this cast is not checked.
                return (Object[])inputElement;
            }

            public void dispose() {
            }

            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            }
        });
        
        viewer.setLabelProvider(new LabelProvider() {
            public String getText(Object element) {
                // A category uses its first element as its label.
                if (element instanceof Object[]) {
                    return ((Object[])element)[0].toString();
                }
                return element.toString();
            }
            
            // Categories get the shared folder icon and leaves get the file icon. These images
            // come from the workbench's shared images and are not disposed here.
            public Image getImage(Object element) {
                if (element instanceof Object[]) {
                    return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER);
                }
                return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FILE);
            }
        });
        
        viewer.setInput(top);
        viewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
        
        // This composite fills the second column of left's two-column grid, beside the tree.
        Composite right = new Composite(left, SWT.NONE);
        right.setLayout(new GridLayout(1, false));
        right.setLayoutData(new GridData(GridData.FILL_VERTICAL));
        Button b = new Button(right, SWT.PUSH);
        b.setText("New Category");
        b.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        b = new Button(right, SWT.PUSH);
        b.setText("New Template");
        b.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        b = new Button(right, SWT.PUSH);
        b.setText("Edit");
        b.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        b = new Button(right, SWT.PUSH);
        b.setText("Delete");
        b.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        return left;
    }

    public void init(IWorkbench workbench) {
        noDefaultAndApplyButton();
    }

}
