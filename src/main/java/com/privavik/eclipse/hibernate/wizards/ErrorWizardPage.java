/*
 * Shows a fixed, read-only error text in place of a normal wizard page and marks the page
 * incomplete, so the wizard cannot be finished from it. createControl builds a one-column
 * composite holding a wrapped, non-editable text area whose background matches the parent, so it
 * reads like a label. getStrutsVersion supplies the minor version digit spliced into each version
 * mention in the message.
 */
package com.privavik.eclipse.hibernate.wizards;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class ErrorWizardPage extends WizardPage {

    public ErrorWizardPage( String pageName ) {
        super(pageName);
    }

    public void createControl(Composite parent) {
        setTitle("JSF Wizard - Error");
        setDescription("");
        // The error message shows in the wizard's title area, while the body text gives the
        // details.
        setErrorMessage("JSF Wizard Error");
        initializeDialogUnits(parent);
        Composite comp = new Composite(parent, SWT.NONE);
        comp.setLayout(new GridLayout());
        Text text = new Text(comp, SWT.WRAP | SWT.MULTI);
        text.setSize(400, 200);
        // Copying the parent's background keeps the read-only text area from looking like an input
        // field.
        text.setBackground(parent.getBackground());
        text.setEditable(false);

        // Each version mention is "1." followed by getStrutsVersion(), so with the value 0
        // returned here every one reads "JSF 1.0".
        text.setText("No available JSF 1."
                + getStrutsVersion()
                + " projects found in workspace.  "
                + "All MyEclipse JSF 1."
                + getStrutsVersion()
                + " wizards \n"
                + "require at least 1 properly configured JSF 1."
                + getStrutsVersion()
                + " project "
                + "exist in your workspace. \n"
                + "If your workspace current contains JSF 1."
                + getStrutsVersion()
                + " projects please ensure that they "
                + "are opened and \n"
                + "that their web.xml is valid.\n\n"
                + "Please remedy this situation and try again.");

        GridData data = new GridData();
        text.setLayoutData(data);
        setControl(comp);
        // An incomplete page keeps the JFace wizard's Finish button disabled.
        this.setPageComplete(false);
    }

    /**
     * Public and non-final, so a subclass can override it to change the version in every mention
     * at once.
     */
    public int getStrutsVersion() {
        return 0;
    }
}
