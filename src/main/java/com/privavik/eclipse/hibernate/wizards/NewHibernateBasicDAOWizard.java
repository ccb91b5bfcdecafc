/*
 * Generates a base DAO class, plus the IBaseHibernateDAO interface when the caller passed none,
 * from Velocity templates using values collected by a single page. performFinish fills one map
 * shared by both templates, so the import line is set only after the interface is generated.
 */
package com.privavik.eclipse.hibernate.wizards;

import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.templates.VelocityEvaluationOperation;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.internal.ui.JavaPlugin;

public class NewHibernateBasicDAOWizard extends NewHibernateWizard {

	private NewHibernateBasicDAOWizardPage daoPage;
	private IType existingBasicDAOIF;

	public NewHibernateBasicDAOWizard(HibernateProject hibernateProject, IType existingBasicDAOIF) {
		super(hibernateProject);
		this.existingBasicDAOIF = existingBasicDAOIF;
		setDialogSettings(JavaPlugin.getDefault().getDialogSettings());
		setWindowTitle(Messages.NewHibernateBasicDAOWizard_dialog_title_basic_dao_base_class);
	}
	
	public void addPages() {
		super.addPages();
		daoPage = new NewHibernateBasicDAOWizardPage(getHibernateProject());
		addPage(daoPage);
	}
	
	public boolean performFinish() {
		String className, packageName;
		Map map = new HashMap();
	
		packageName = daoPage.getPackage();
		if (packageName != null) {
			map.put("packageDeclaration","package "+packageName+";");
		}
		
		// Without an existing interface the generated one lands in the same package as the class,
		// so no import is needed.
		if (existingBasicDAOIF == null) {
			// generate interface - if it is not generated
			VelocityEvaluationOperation.generateFile("templates/IBaseHibernateDAO.vm", //$NON-NLS-1$
					"com.privavik.eclipse.hibernate", map, null,
					daoPage.getBasicDAOInterface());
			map.put("importDeclaration", "");
		} else {
			// use existing interface, configure import
			map.put("importDeclaration", "import "+existingBasicDAOIF.getFullyQualifiedName()+";\n");
		}
		
		className = daoPage.getClassName();
		map.put("className",className);
		VelocityEvaluationOperation.generateFile("templates/BaseHibernateDAO.vm", //$NON-NLS-1$
				"com.privavik.eclipse.hibernate", map, null,
				daoPage.getBasicDAOBaseClass());
		
		return true;
	}

	/**
	 * Only valid after addPages has created the page.
	 */
	public String getBasicDAOBaseClass() {
		return daoPage.getFQN();
	}
}
