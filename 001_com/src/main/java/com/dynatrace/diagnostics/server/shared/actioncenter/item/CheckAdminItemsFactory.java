/*
 * Builds the list of check items an admin view evaluates, with one new instance per check in a
 * fixed order. getAll reads the evaluation flag from the license result once and passes it to
 * addItem, which drops checks whose type is not evaluation relevant when the server runs under an
 * evaluation license.
 */
package com.dynatrace.diagnostics.server.shared.actioncenter.item;

import com.dynatrace.diagnostics.server.shared.actioncenter.ActionCenterOutput;

import java.util.ArrayList;
import java.util.List;

public class CheckAdminItemsFactory {

	public static CheckItem[] getAll(ActionCenterOutput actionCenterOutput) {
		List<CheckItem> checkItemList = new ArrayList<CheckItem>(25);
		// A null output is treated as a non-evaluation server, so every listed check is kept.
		boolean isEvaluation = actionCenterOutput != null ? actionCenterOutput.getLicenseResult().isEvaluation() : false;

		addItem(checkItemList, isEvaluation, new LicenseCheckItem());
		addItem(checkItemList, isEvaluation, new MeasureExplosionCheckItem());
		addItem(checkItemList, isEvaluation, new CollectorStatusCheckItem());
		addItem(checkItemList, isEvaluation, new AgentStatusCheckItem());
		addItem(checkItemList, isEvaluation, new VersionCheckItem());
		addItem(checkItemList, isEvaluation, new PluginInstallationStatusCheckItem());
		addItem(checkItemList, isEvaluation, new SMTPServerCheckItem());
		addItem(checkItemList, isEvaluation, new AdministrativeEmailCheckItem());
		addItem(checkItemList, isEvaluation, new RepositoryCheckItem());
		addItem(checkItemList, isEvaluation, new ContinuousTransactionStoreCheckItem());
		addItem(checkItemList, isEvaluation, new AnalysisServerCheckItem());
		addItem(checkItemList, isEvaluation, new SurfaceCheckItem());
		addItem(checkItemList, isEvaluation, new SmtpPasswordCheckItem());
		// The array keeps insertion order; e.g. on an evaluation server the SMTP server,
		// administrative email, repository, transaction store, analysis server and SMTP password
		// checks are left out, leaving seven of thirteen.
		return checkItemList.toArray(new CheckItem[checkItemList.size()]);
	}

	/**
	 * Adds a new CheckItem to checkItemList, if the server is not in evaluation mode, or if the check is also relevant in an evaluation server.
	 * 
	 * @param checkItemList
	 * @param isEvaluation
	 * @param checkItem
	 */
	private static void addItem(List<CheckItem> checkItemList, boolean isEvaluation, CheckItem checkItem) {
		if (!isEvaluation || checkItem.getType().isEvaluationRelevant()) {
			checkItemList.add(checkItem);
		}
	}
}
