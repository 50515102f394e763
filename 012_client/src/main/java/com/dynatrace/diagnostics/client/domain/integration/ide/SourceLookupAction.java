/*
 * Offers an "Open in IDE..." action for a traced method. It checks the license flag read once at
 * construction, collects the connected IDE plugins that match the method's runtime, and builds a
 * LookupRequest from the method's class, name and argument types. With one plugin it schedules a
 * job directly; with several, SourceLookupDialog lets the user choose, and the choice is read back
 * from the client config that the dialog's OK handler writes. getText and isEnabled query the
 * plugin lists on each call, so the label and enablement follow connections as they change.
 */
package com.dynatrace.diagnostics.client.domain.integration.ide;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.dialog.EnableFeatureDialog;
import com.dynatrace.diagnostics.metadata.MetaArgument;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.LicenseResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.swt.widgets.MessageBox;

/**
 * A command action for running {@link LookupJob}s for the client's selected
 * Eclipse plugin or Visual Studio add-in.
 */
public class SourceLookupAction extends AbstractAction {

	/** The method to be looked up */
	private MetaMethod metaMethod;

	/** The license promises a method source lookup */
	private boolean isSourceLookupSupported = true;

	/**
	 * Kept from construction so a denial message can name the edition and pass the result on to
	 * the enable-feature dialog; null when no communication manager or license status was
	 * available.
	 */
	private LicenseResult licenseResult;

	public SourceLookupAction(MetaMethod metaMethod, CommunicationManagerInterface communicationManager) {
		super("Open in IDE...");
		setId(this.getClass().getName());
		this.metaMethod = metaMethod;

		// Without a manager or a license status, the flag keeps its default of true, so lookup
		// stays allowed.
		if (communicationManager != null) {
			licenseResult = communicationManager.getLicenseStatus();
			if (licenseResult != null) {
				isSourceLookupSupported = licenseResult.isSourceLookupSupported();
			}
		}
	}

	/**
	 * Returns true when the license flag allows lookup. Otherwise it shows the enable-feature
	 * dialog with a message that names the edition when known, and returns false so that run
	 * stops.
	 */
	private boolean checkLicenseSupport() {
		if (isSourceLookupSupported) {
			return true;
		}

		StringBuilder msgBuilder = new StringBuilder();
		msgBuilder.append("Sorry, your license ")
			.append(licenseResult != null? ("'" + licenseResult.getEditionName() + "'") : "")
			.append(" does not allow to ")
			.append("execute source lookup actions. ")
			.append(" ");

		EnableFeatureDialog.showEnableFeatureDialog(Client.getShell(), "FeatureSourceLookup", "FEATURE_DECOMPILE", msgBuilder.toString(), licenseResult);

		return false;
	}

    /**
     * This method will be called if the action is fired.
     * <ul>
     * <li>first - try to retrieve all connected IDEs
     * <li>then - check if connections exist at all
     * <li>then - open the dialog to choose between the available IDEs, if it
     * is canceled, we do nothing more.
     * <li>in case you chose one or more IDEs - start the {@link LookupJob}s and
     * open the source to the user selected method in the local IDE(s)
     * </ul>
     */
    public void run() {
    	// The license check comes before the null check, so a denied user sees the dialog even
    	// when no method is set.
    	if (!checkLicenseSupport()) return;

    	if(metaMethod == null) {
			return;
		}

		IDEIntegrationManager manager = Client.getIDEIntegrationManager();
		List<Plugin> connectedPlugins = new ArrayList<Plugin>();
		// A method that is neither Java nor .NET leaves the list empty and ends in the no-IDE
		// message below.
		if (metaMethod.isJavaMethod()) {
			connectedPlugins.addAll(manager.getCurrentlyConnectedEclipsePlugins());
		} else if (metaMethod.isDotNetMethod()) {
			connectedPlugins.addAll(manager.getCurrentlyConnectedVisualStudioAddIns());
		}

		if (!connectedPlugins.isEmpty()) {
			MetaArgument[] types = metaMethod.getArgumentTypes();
			String[] argTypes = new String[types.length];
			// Argument type names are converted in declaration order, so the request keeps the
			// signature order; for .NET methods each name has '/' turned into '.'.
			for (int i = 0; i < types.length; i++) {
				argTypes[i] = types[i].getMetaType().toString();
				if (metaMethod.isDotNetMethod()) {
					argTypes[i] = adaptForVS(argTypes[i]);
				}
			}

			String clazz = metaMethod.getClassName();
			if (metaMethod.isDotNetMethod()) {
				clazz = adaptForVS(clazz);
			}

			final LookupRequest request = new LookupRequest(clazz, metaMethod.getName(), argTypes);

			// A single connected plugin skips the chooser dialog and gets one job directly.
			if (connectedPlugins.size() == 1) {
				Plugin plugin = connectedPlugins.get(0);
				manager.requestExtendedInformation(Arrays.asList(new Plugin[] {plugin}));
				LookupJob lookupJob = new LookupJob(plugin, request, manager);
	            lookupJob.setShowInDialogAllowed(false);
	            lookupJob.schedule();
			} else {
				manager.requestExtendedInformation(connectedPlugins);
				List<IDERecord> availableIDEs = new ArrayList<IDERecord>(connectedPlugins.size());
		    	for (Plugin plugin : connectedPlugins) {
		    		IDERecord record = new IDERecord(plugin.getIde().toString() + " ["+ plugin.getVersionString() + "]",
		    			plugin.getProject(), plugin.getPath(), false, plugin);
		    		// Records that indexOf finds equal, for example two plugins with the same
		    		// label, project and path, share one row: the later plugin is added to the
		    		// first record's plugin list.
		    		int index = availableIDEs.indexOf(record);
		    		if (index >= 0) {
		    			availableIDEs.get(index).getPlugins().add(plugin);
		    		} else {
		    			availableIDEs.add(record);
		    		}
		    	}

		    	SourceLookupDialog dialog = new SourceLookupDialog(availableIDEs, Client.getShell(), 16);

		    	int response = dialog.open();
		    	// 0 is JFace's OK return code, so cancel ends here. The selection is read from the
		    	// client config, which the dialog's okPressed has just refilled.
		    	if (response == 0) {
		    		Collection<IDERecord> selectedIDEs = Client.getClientConfig().getSelectedIDERecords();
		    		List<Plugin> plugins = new ArrayList<Plugin>(selectedIDEs.size());
		    		for (IDERecord record : selectedIDEs) {
		    			plugins.addAll(record.getPlugins());
		    		}

		    		// One plugin across all selected rows gets a plain LookupJob and more get a
		    		// BatchLookupJob; if nothing is selected, nothing is scheduled.
		    		if (plugins.size() == 1) {
		    			LookupJob lookupJob = new LookupJob(plugins.get(0), request, manager);
		    	        lookupJob.setShowInDialogAllowed(false);
		    	        lookupJob.schedule();
		    		} else if (plugins.size() > 1) {
		    			BatchLookupJob batchLookup = new BatchLookupJob(plugins, request, manager);
		    			batchLookup.setShowInDialogAllowed(false);
		    			batchLookup.schedule();
		    		}
		    	}
			}
		} else {
			// The message names Eclipse for Java methods and the other IDE for every other method
			// kind.
			MessageBox mbox = new MessageBox(Client.getActiveShell(), 2);
			mbox.setText("Info");
			mbox.setMessage(TextUtils.merge("No connected {0} IDE found.",
				new Object[] {metaMethod.isJavaMethod() ? "Eclipse" : "Visual Studio 2005/2008"}));
			mbox.open();
		}
    }

    /**
     * Turns slash-separated type names into dotted ones, e.g. "System/String" becomes
     * "System.String".
     */
    private String adaptForVS(String fqType) {
    	return fqType.replace('/', '.');
    }

    // With exactly one connected IDE, show its name, e.g. "Open in Eclipse" or "Open in Visual Studio"
    public String getText() {
    	IDEIntegrationManager manager = Client.getIDEIntegrationManager();
    	List<Plugin> plugins = null;
    	if (metaMethod.isJavaMethod()) {
        	plugins = manager.getCurrentlyConnectedEclipsePlugins();
    	} else if (metaMethod.isDotNetMethod()) {
    		plugins = manager.getCurrentlyConnectedVisualStudioAddIns();
    	}

    	// When plugins is null (neither Java nor .NET), or when zero or several plugins are
    	// connected, the base label "Open in IDE..." is used.
    	if (plugins != null && (plugins.size() == 1)) {
    		return "Open in " + plugins.get(0).getIde().toString();
    	}
    	return super.getText();
    }

    /**
     * Disabled while the integration server is not running. Otherwise it is enabled only if the
     * method's runtime has at least one connected plugin, and it is false for any other method
     * kind.
     */
    public boolean isEnabled() {
    	IDEIntegrationManager integrationManager = Client.getIDEIntegrationManager();

    	if (!integrationManager.isServerRunning()) return false;

    	boolean retVal = false;

    	if (metaMethod.isJavaMethod()) {
    		retVal = !integrationManager.getCurrentlyConnectedEclipsePlugins().isEmpty();
    	} else if (metaMethod.isDotNetMethod()) {
    		retVal = !integrationManager.getCurrentlyConnectedVisualStudioAddIns().isEmpty();
    	}

    	return retVal;
    }
}
