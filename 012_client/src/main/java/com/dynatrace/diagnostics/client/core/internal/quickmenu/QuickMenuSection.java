/*
 * Base class for one tab of the quick menu. A subclass supplies the tab text, tooltip, an optional
 * image and the content control, and createControl turns these into a CustomTabItem inside the
 * manager's tab folder. The refresh, theme and deletable hooks do nothing by default. applyTheme
 * stores the theme so a subclass can read it later through getCurrentTheme.
 */
package com.dynatrace.diagnostics.client.core.internal.quickmenu;

import com.dynatrace.diagnostics.sdk.ui.dashboard.presentation.tab.CustomTabFolder;
import com.dynatrace.diagnostics.sdk.ui.dashboard.presentation.tab.CustomTabItem;
import com.dynatrace.diagnostics.sdk.core.Deletable;
import com.dynatrace.diagnostics.sdk.events.RefreshEvent;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public abstract class QuickMenuSection extends QuickMenuWorkbenchPart {
	
	/**
	 * Null until createControl runs; the manager finds the active section by comparing this
	 * reference with the folder's selection.
	 */
	private CustomTabItem tabItem;
	
	private int tabItemStyle;
	
	private QuickMenuManager quickMenuManager;

	private AbstractTheme currentTheme;

	/* methods which should be implemented by the subclasses */
	protected abstract String getSectionText();
	
	protected abstract String getSectionToolTip();
	
	protected abstract Image getSectionImage();

	protected abstract Control createSectionControl(Composite parent);

	/**
	 * Package-private, so sections can only be created from this package, as the manager does.
	 */
	QuickMenuSection(QuickMenuManager quickMenuManager, int tabItemStyle) {
		this.quickMenuManager = quickMenuManager;
		this.tabItemStyle = tabItemStyle;
	}
	
	public QuickMenuManager getManager() {
		return quickMenuManager;
	}
	
	CustomTabItem getTabItem() {
		return tabItem;
	}
	
	/**
	 * The content control is created with the folder as its parent and then attached to the new
	 * item; a null image leaves the item without one.
	 */
	void createControl(CustomTabFolder parent) {
		tabItem = new CustomTabItem(parent, tabItemStyle);
		tabItem.setText(getSectionText());
		tabItem.setToolTipText(getSectionToolTip());
		Image sectionImage = getSectionImage();
		if (sectionImage != null) {
			tabItem.setImage(sectionImage);
		}
		tabItem.setControl(createSectionControl(parent));
	}
	
	/* ---------------------------------------------------------------------- */
	/* ---------------------------------------------------------------------- */
	/* ---------------------------------------------------------------------- */
	
    public void refreshData(RefreshEvent refreshEvent) {
    	/* default implementation does nothing */
    }

	/* ---------------------------------------------------------------------- */
	/* ---------------------------------------------------------------------- */
	/* ---------------------------------------------------------------------- */
	/* change layout                                                          */
	/*                                                                        */
	/* ---------------------------------------------------------------------- */
	
	public void applyTheme(AbstractTheme theme) {
		// Stored before the hook runs, so themeChanged and later getCurrentTheme calls see the
		// same theme, including null.
		currentTheme = theme;
		themeChanged(currentTheme);
	}
	
	protected AbstractTheme getCurrentTheme() {
		return currentTheme;
	}
	
	protected void themeChanged(AbstractTheme currentTheme) {
		/* default implementation - empty on purpose */
	}
	
	/* ---------------------------------------------------------------------- */
	/* ---------------------------------------------------------------------- */
	/* ---------------------------------------------------------------------- */
	
	public Deletable getDeletable() {
		/* default implementation - return null */
		return null;
	}
	
	/* ---------------------------------------------------------------------- */
	
}
