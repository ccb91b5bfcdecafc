/*
 * Extends a combo toolbar item so that choosing a console configuration whose Hibernate
 * configuration has not been built yet builds it first, and only then refreshes the item.
 */
package com.privavik.eclipse.hibernate.ui;

import com.privavik.eclipse.hibernate.action.MERefreshCCAction;
import com.privavik.eclipse.sqlexplorer.editors.SQLEditorComboContributionItem;

import org.eclipse.swt.events.SelectionEvent;
import org.hibernate.console.ConsoleConfiguration;

public class HQLEditorComboContributionItem extends SQLEditorComboContributionItem {

    protected void handleWidgetSelected (SelectionEvent e)
    {
        selIndex = combo.getSelectionIndex ();        
        // The selected label is a key into the combo's data, which maps each label to its
        // ConsoleConfiguration.
        ConsoleConfiguration cfg = (ConsoleConfiguration)combo.getData(combo.getText());        
        if (cfg != null && cfg.getConfiguration() == null) {
            MERefreshCCAction.refreshConsoleConfiguration(cfg, true, false);
        }         
    	refresh(false);
    }

	public void setItems(String[] items) {
		super.setItems(items);
        // Skipped while combo is null, so items can be set before the widget exists.
        if (combo != null) {
            combo.setItems(items);
        }

	}    
}
