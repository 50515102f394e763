/*
 * A lazily created single check-box action that toggles summary tooltips. Its initial state comes
 * from the client setting, and each run stores the checked state under the showHTMLTooltips
 * preference and applies it through ClientUtils.
 */
package com.dynatrace.diagnostics.client.core.base;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.sdk.ClientUtils;

import org.eclipse.jface.action.Action;

/**
 * Allows to control whether Summary Tooltips are shown.
 */
public class SummaryTooltipControlAction extends Action {
	
	private static SummaryTooltipControlAction instance;
	
	public static SummaryTooltipControlAction instance() {
		if (instance == null) {
			instance = new SummaryTooltipControlAction();
		}
		return instance;
	}

	private SummaryTooltipControlAction() {
		// The ampersand makes T the menu mnemonic, following JFace action text conventions.
		super("Show Summary &Tooltips", Action.AS_CHECK_BOX);
		setId(this.getClass().getName());
		setChecked(Client.isShowingHTMLTooltips());
	}
	
	public void run() {
		Client.getPreferenceStore().setValue("showHTMLTooltips", isChecked());
		ClientUtils.setShowSummaryTooltips(isChecked());
	}

}
