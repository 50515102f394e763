package com.dynatrace.diagnostics.browser.client.views.userexperience;

import com.dynatrace.diagnostics.browser.server.model.Activity;
import com.dynatrace.diagnostics.browser.server.model.Page;
import com.dynatrace.diagnostics.browser.server.model.ScriptActivity;
import com.dynatrace.diagnostics.browser.server.model.Session;

import java.util.List;

/**
 * Statistics model of {@link Session}. 
 *
 */
class UserExperienceStatistics {
	
	/**
	 * Number of {@link Page}s contained in {@link Session}.
	 */
	private int pageViews = 0;
	
	/**
	 * Number of requests triggered by JavaScript activities started by
	 * clicks and keyboard events.
	 */
	private int web20PageActions = 0;
	
	/**
	 * Ratio of page views plus web 2.0 actions to page views.
	 */
	private double webViewMultiplier = 0.0;
	
	/**
	 * Percentage of web 2.0 actions among all actions.
	 */
	private int webActionsPercent;

	
	/**
	 * Contructs UserExperienceStatistics with given values.
	 */
	private UserExperienceStatistics(int pageViews, int web20PageActions,
			double webViewMultiplier, int webActionsPercent) {
		this.pageViews = pageViews;
		this.web20PageActions = web20PageActions;
		this.webViewMultiplier = webViewMultiplier;
		this.webActionsPercent = webActionsPercent;
	}

	/**
	 * Creates model of {@link UserExperienceStatistics} from {@link Session}.
	 * 
	 * @param session {@link Session} from which model will be created.
	 * @return {@link UserExperienceStatistics}
	 */
	static UserExperienceStatistics createUserExperienceStatistics(Session session){
		int pageViews = 0;
		int web20PageActions = 0;
		double webViewMultiplier = 0.0;
		int webActionsPercent = 0;
		

		List<Page> pages = session.getPages();
		pageViews = pages.size();
		
		web20PageActions = calculateWeb20PageActions(pages);

		double viewsAndActionsTotal = pageViews + web20PageActions;
		
		// Example: 4 pages with 6 web 2.0 actions give (4 + 6) / 4 = 2.5. With no pages the
		// multiplier stays 0.0.
		if (pageViews != 0)
			webViewMultiplier = viewsAndActionsTotal / (double)pageViews;
		
		// Example: a multiplier of 2.5 gives 100 - 40 = 60 percent. The cast truncates, so 3.0
		// gives 66 rather than 67.
		if (webViewMultiplier != 0.0)
			webActionsPercent = (int) (100 - (100 / webViewMultiplier));
		
		return new UserExperienceStatistics(pageViews, web20PageActions, webViewMultiplier, webActionsPercent);

	}

	/**
	 * Sums request counts, not activity counts. Only click- and keyboard-triggered script
	 * activities count, and all other triggers are ignored.
	 */
	private static int calculateWeb20PageActions(List<Page> pages) {
		int actions = 0;

		for (Page page : pages) {
			List<ScriptActivity> activities = page.getJavaScriptActivities();
			
			for (ScriptActivity activity : activities) {
				if (activity.getJavaScriptTrigger() == ScriptActivity.JavaScriptTrigger.CLICK ||
					activity.getJavaScriptTrigger() == ScriptActivity.JavaScriptTrigger.KEYBOARD) {
					
					Activity.ActivityStats stats = activity.getStats();
					actions += stats.numRequests;
				}
			}
		}
		return actions;
	}
	
	public int getPageViews() {
		return pageViews;
	}

	public int getWeb20PageActions() {
		return web20PageActions;
	}

	public double getWebViewMultiplier() {
		return webViewMultiplier;
	}
	
	public int getWebActionsPercent() {
		return webActionsPercent;
	}

}
