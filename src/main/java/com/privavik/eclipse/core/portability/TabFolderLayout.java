package com.privavik.eclipse.core.portability;

/**
 * Lays out every page of a tab folder over its whole client area and sizes the folder to its
 * largest page: the WTP SSE UI's TabFolderLayout.
 */
public class TabFolderLayout extends org.eclipse.wst.sse.ui.internal.preferences.TabFolderLayout {
}
