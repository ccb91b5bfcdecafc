/*
 * Extends the XML multi-page editor's action bar contributor to give callers access to the
 * contributor used by the source page.
 */
package com.privavik.eclipse.hibernate.editors;

import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.wst.xml.ui.internal.tabletree.XMLMultiPageEditorActionBarContributor;

public class HibernateConfigEditorActionBarContributor extends XMLMultiPageEditorActionBarContributor {
    public IEditorActionBarContributor getSourceActionBarContributor() {
        return this.sourceViewerActionContributor;
    }
}
