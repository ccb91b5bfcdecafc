/*
 * Stand-in for the Hibernate Tools Eclipse class of this name: the source viewer of the HQL
 * editor.
 */
package org.hibernate.eclipse.hqleditor;

import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.widgets.Composite;

public class HQLSourceViewer extends SourceViewer {

  public HQLSourceViewer(Composite parent, IVerticalRuler verticalRuler, IOverviewRuler overviewRuler,
      boolean showAnnotationsOverview, int styles) {
    super(parent, verticalRuler, overviewRuler, showAnnotationsOverview, styles);
  }
}
