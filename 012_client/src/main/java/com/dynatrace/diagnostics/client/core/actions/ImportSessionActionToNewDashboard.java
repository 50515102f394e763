package com.dynatrace.diagnostics.client.core.actions;

/**
 * Shows an ImportSession dialog in which the user can select a target server to import to
 * and after the import was done the data is presented at a new dashboard
 *
 */
public class ImportSessionActionToNewDashboard extends ImportSessionAction {

	private static ImportSessionActionToNewDashboard instance = null;
	
	/**
	 * Created on first call and shared afterwards.
	 */
	public static ImportSessionActionToNewDashboard instance() {
		if (instance == null) {
			instance = new ImportSessionActionToNewDashboard();
		}
		return instance;
	}
	
	private ImportSessionActionToNewDashboard() {
		// No preset server, results open in a new dashboard, and the user picks the server.
		super("&Import Session...", null, true, true);  
		this.setId(this.getClass().getName());
	}
	
}
