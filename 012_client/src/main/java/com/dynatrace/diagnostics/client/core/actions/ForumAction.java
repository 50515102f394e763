/*
 * Supplies a singleton menu action that opens a support web page. A static block chooses the page
 * address and menu text once, at class load, from an edition check in ClientUtils, before
 * instance() builds the action.
 */
package com.dynatrace.diagnostics.client.core.actions;

import com.dynatrace.diagnostics.sdk.ClientUtils;

public class ForumAction extends AbstractShowWebPageAction {
	
	private static ForumAction instance = null;
	private static String url;
	private static String text = "&Support Website";
	
	static {

		if (ClientUtils.isEditionCoradiant()) {
			url = "https://support.partner-edition.example/appvis/";
			text = "&Support Portal";
		} else {
			url = "http://support.vendor.example";
		}
		
	}
	
	public static ForumAction instance() {
		if (instance == null)
			instance = new ForumAction();
		return instance;
	}
	
	private ForumAction() {
		super(text, url);
		setId(getClass().getName());
		setToolTipText("Support Website");
	}
}
