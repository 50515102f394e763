/*
 * Registers a menu listener that runs every time the menu is about to show. In debug mode it
 * ensures a checkable "[DEBUG] Enable Cache" item exists; otherwise it removes that item. The item
 * is created once and found again by its id on later openings. Running the item flips the
 * provider's useCache flag, and the check mark is resynced from the provider on each opening.
 */
package com.dynatrace.diagnostics.portlets.chart.cache;

import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.SWT;

public class DebugCacheMenu {


    public static void addDebugCacheAction(IMenuManager menuManager, final ChartCacheProvider chartCacheProvider) {
        IMenuListener debugMenuListener = new IMenuListener() {
            private static final String DEBUG_ID = "debugChartCache";

            public void menuAboutToShow(IMenuManager m) {
                if (ClientUtils.isDebugMode()) {

                    // Reusing the item found by id keeps repeated openings from adding duplicates.
                    IContributionItem find = m.find(DEBUG_ID);
                    IAction action = null;
                    if (find instanceof ActionContributionItem) {
                        action = ((ActionContributionItem) find).getAction();
                    } else {
                        action = new AbstractAction("[DEBUG] Enable Cache", SWT.CHECK) {
                            @Override
                            public void run() {
                                chartCacheProvider.setUseCache(!chartCacheProvider.isUseCache());
                            }
                        };
                        action.setImageDescriptor(ImageManager.instance().getImageDescriptor("tool.gif"));
                        action.setId(DEBUG_ID);
                        m.add(action);
                    }

                    // Set on every opening, so the check mark follows the provider even if the
                    // flag changed since the menu was last shown.
                    action.setChecked(chartCacheProvider.isUseCache());

                } else {
                    m.remove(DEBUG_ID);
                }
                // Forces the menu to refresh after the item has been added or removed.
                m.updateAll(true);
            }

        };

        menuManager.addMenuListener(debugMenuListener);
    }
}
