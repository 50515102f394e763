package com.dynatrace.diagnostics.client.core.actions;

import com.dynatrace.diagnostics.sdk.ClientUtils;

/**
 * This action will open the Community Portal page in the standard browser.
 * Overrides URL if the Coradiant edition is used.
 *
 */
public class CommunityPortalAction extends AbstractShowWebPageAction {

	private static CommunityPortalAction instance;
	private static String url;
	
	static {
		// change the url if Coradiant Edition is used
		if(ClientUtils.isEditionCoradiant()) {
			url = "http://alt-portal.example";
		} else {
			url = "http://portal.example";
		}
	}
	
	/**
	 * Lazily creates one shared instance. The url is chosen once in the static block when the
	 * class loads, so the edition check is not repeated.
	 */
	public static CommunityPortalAction instance() {
		if (instance == null)
			instance = new CommunityPortalAction();
		return instance;
	}
	
	private CommunityPortalAction() {
		super("&Community Portal", url);
		setId(getClass().getName());
		setToolTipText("Community Portal");
	}
}
