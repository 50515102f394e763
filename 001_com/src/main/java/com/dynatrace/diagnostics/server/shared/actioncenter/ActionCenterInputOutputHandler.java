/*
 * Applies ignore settings sent by the Action Center dashlet, then returns a fresh Action Center
 * response. The repository warning flag is saved at once through the repository configuration. The
 * transaction storage flag and the added or removed check types all edit one server configuration,
 * which is written back once, and only if one of them changed it.
 */
package com.dynatrace.diagnostics.server.shared.actioncenter;

import com.dynatrace.diagnostics.server.interfaces.IntegrableServerInterface;
import com.dynatrace.diagnostics.server.interfaces.ServerInterface;
import com.dynatrace.diagnostics.server.shared.ServerConfig;
import com.dynatrace.diagnostics.server.shared.actioncenter.item.CheckType;
import com.dynatrace.diagnostics.server.shared.util.RepositoryConfig;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ActionCenterInputOutputHandler {

	private static final Logger logger = Logger.getLogger(ActionCenterInputOutputHandler.class.getName());
	
	public ActionCenterOutput handle(ServerInterface serverInterface, 
			ActionCenterInput input) {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Received request"+" from Action Center Dashlet"+": RepositoryIgnore: "+input.isSetRepositoryWarningIgnore());
		}

		if (serverInterface == null) {
			throw new IllegalStateException("Can not handle portlet request without server interface");
		}

		// The cast assumes the interface is also an IntegrableServerInterface; any other
		// implementation fails here with ClassCastException.
		ServerConfig config = ((IntegrableServerInterface)serverInterface).getServerConfiguration();

		// Tracks only edits to the server configuration; the repository flag below is saved on its
		// own.
		boolean changed = false;
		if (input.isSetRepositoryWarningIgnore()) {
			logger.info("Setting flag to indicate that repository-check should not be done any more.");
			RepositoryConfig config2 = serverInterface.getRepositoryConfiguration();
			config2.setIgnoreWarnNonProduction(true);
			serverInterface.setRepositoryConfiguration(config2);
		}

		if (input.ignoreContinuousTransactionStorageWarning()) {
			logger.info("Setting flag to ignore continuous transaction storage warnings.");
			config.setIgnoreTransactionStoreWarningInStartCenter(true);
			changed = true;
		}

		CheckType ignore = input.getAddIgnore();
		if (ignore != null) {
			config.addActionCenterIgnore(ignore);
			changed = true;
			logger.info("Ignoring ActionCenter element with type: "+ignore+" now ignoring: "+config.getActionCenterIgnores());
		}

		// Runs after the add step, so when a request names one type in both fields, the removal is
		// applied last.
		ignore = input.getRemoveIgnore();
		if (ignore != null) {
			config.removeActionCenterIgnore(ignore);
			changed = true;
			logger.info("Stop ignoring ActionCenter element with type: "+ignore+" now ignoring: "+config.getActionCenterIgnores());
		}

		if (changed) {
			serverInterface.setServerConfiguration(config);
		}

		// Built after the save above, whether or not anything changed.
		return ActionCenterCheck.getResponse(serverInterface);
	}
}
