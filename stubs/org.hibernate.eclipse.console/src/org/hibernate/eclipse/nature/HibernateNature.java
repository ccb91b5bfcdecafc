/*
 * Stand-in for the Hibernate Tools Eclipse class of this name: the Hibernate Tools project nature,
 * registered as org.hibernate.eclipse.console.hibernateNature. It adds no builder.
 */
package org.hibernate.eclipse.nature;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

public class HibernateNature implements IProjectNature {

  public static final String ID = "org.hibernate.eclipse.console.hibernateNature";

  private IProject project;

  public void configure() {
  }

  public void deconfigure() {
  }

  public IProject getProject() {
    return project;
  }

  public void setProject(IProject project) {
    this.project = project;
  }
}
