/*
 * Sets the values of three JDT classpath variables when Eclipse asks for them, using paths
 * computed by the HibernateCore singleton. MYECLIPSE_HIBERNATE_HOME and
 * MYECLIPSE_HIBERNATE_DATA_HOME both get the same computed path.
 */
package com.privavik.eclipse.hibernate.classpath;

import com.privavik.eclipse.hibernate.core.HibernateCore;

import org.eclipse.jdt.core.ClasspathVariableInitializer;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

public class HibernateClasspathVariableInitializer extends
        ClasspathVariableInitializer {

    public void initialize(String variable) {
        try {
            // Any other variable name falls through without a value being set. A
            // JavaModelException from setting the variable is reported through HibernateCore.error
            // and not rethrown.
            if ("MYECLIPSE_HIBERNATE_HOME".equals(variable) || "MYECLIPSE_HIBERNATE_DATA_HOME".equals(variable)) { //$NON-NLS-1$
                JavaCore.setClasspathVariable(variable,
                        HibernateCore.getDefault().computeMyEclipseHibernateVarPath());
            } else if ("MYECLIPSE_HIBERNATE_LIB_HOME".equals(variable)) { //$NON-NLS-1$
                JavaCore.setClasspathVariable(variable,
                        HibernateCore.getDefault().computeMyEclipseHibernateLibPath());
            }
        } catch (JavaModelException e) {
            HibernateCore.error("Error initializing Classpath variable " + variable, //$NON-NLS-1$
                    e);
        }
    }
}
