/*
 * Lists the client modes with their display labels and filters which ones the UI may offer, based
 * on the product edition reported by ClientUtils.
 */
package com.dynatrace.diagnostics.client;

import com.dynatrace.diagnostics.sdk.ClientUtils;

import java.util.ArrayList;
import java.util.List;

public enum ClientMode {
	
	simple("Simple Mode"),
	full("Full Mode"),
	monitoring("Monitoring Mode"),
	@Deprecated
	viewer("Viewer Mode");

	/**
	 * Full and simple are hidden in the Coradiant edition, viewer is shown only in the demo
	 * edition, and monitoring is never shown.
	 */
	public static boolean isVisibleInUI(ClientMode mode) {
		switch (mode) {
		case full:
			return !ClientUtils.isEditionCoradiant();
		case simple:
			return !ClientUtils.isEditionCoradiant();
		case viewer:
			return ClientUtils.isEditionDemo();
		case monitoring:
			return false;
		default:
			return true;
		}
	}

	private String label;

	ClientMode(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * Keeps declaration order. For example, outside the Coradiant and demo editions it returns
	 * [simple, full].
	 */
	public static ClientMode[] getClientModesVisibleInUI() {
		ClientMode[] allModes = ClientMode.values();
		List<ClientMode> visibleModes = new ArrayList<ClientMode>(allModes.length);
		for (ClientMode mode : allModes) {
			if (isVisibleInUI(mode)) {
				visibleModes.add(mode);
			}
		}
		return visibleModes.toArray(new ClientMode[visibleModes.size()]);
	}
}
