/*
 * Fetches from the server the assembly file that holds one meta method, loads it, finds the method
 * and shows its disassembled IL in a source-code dialog. run checks the license and then requests
 * the file asynchronously. The UI-thread callback stores the file in assemblyFile and then calls
 * processObjectives, so that field only has a value once the callback has run. The license state
 * is read once, in the constructor.
 */
package com.dynatrace.diagnostics.client.domain.agent.instrumentation;

import com.dynatrace.diagnostics.cilicium.metadata.Token;
import com.dynatrace.diagnostics.cilicium.model.Method;
import com.dynatrace.diagnostics.cilicium.model.Module;
import com.dynatrace.diagnostics.cilicium.model.Stringifier;
import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.UiSynchedCallListener;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.client.dialog.EnableFeatureDialog;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.LicenseResult;

import java.io.File;

import org.eclipse.jface.dialogs.MessageDialog;

/**
 * Retrieves the assembly for a single method, parses it and displays its IL code. 
 */
public class DecompileMethodIlAction extends AbstractAction {
	
	private File assemblyFile;
	private CommunicationManagerInterface communicationManager;
	private MetaMethod metaMethod = null;
	/**
	 * Stays true when there is no communication manager or no license result, so the action is
	 * then allowed.
	 */
	protected boolean isSourceLookupSupported = true;
	protected LicenseResult licenseResult = null;
	
	public DecompileMethodIlAction(MetaMethod metaMethod, CommunicationManagerInterface communicationManager) {
		super("Decompile IL Code");
		this.communicationManager = communicationManager;
		this.metaMethod = metaMethod;
		setId(getClass().getName());
		
		if (this.communicationManager != null) {
			licenseResult = this.communicationManager.getLicenseStatus(); 
			if (licenseResult != null) {
				isSourceLookupSupported = licenseResult.isSourceLookupSupported();
			}
		}
	}
		
	/**
	 * Returns true at once when allowed. Otherwise it shows the enable-feature dialog and returns
	 * false; the message names the license edition in quotes, or no edition when licenseResult is
	 * null.
	 */
	private boolean checkLicenseSupport() {
		if (isSourceLookupSupported) {
			return true; // awesome
		}

		// explain why we cannot do this
		final String message = "Sorry, your license " + (licenseResult != null ? "'" + licenseResult.getEditionName() + "'" : "") + " does not allow to " + "execute source lookup actions. " + " ";
		EnableFeatureDialog.showEnableFeatureDialog(Client.getShell(), "FeatureSourceLookup", "FEATURE_DECOMPILE", message, licenseResult);
		return false;
	}
	
	@Override
	public void run() {
		if (!checkLicenseSupport()) {
			return; // do nothing
		}
		
		communicationManager.getAssemblyForMetaMethod(new UiSynchedCallListener<File>() {
			@Override
			protected void handleReturnValueInUI(File returnValue) {
				assemblyFile = returnValue;
				processObjectives();
			}

			@Override
			public boolean showInDialog() {
				return false;
			}

			@Override
			protected boolean runAsyncInUI() {
				return true;
			}						
		}, metaMethod, true, true);
	}
			
	protected void processObjectives() {
		// A null file from the server ends here with an information message.
		if (assemblyFile == null) {
			MessageDialog.openInformation(Client.getShell(), "Decompilation", "Cannot process bytecode from server.");
			return;
		}
					
		// Read before the try so that the catch block can still name the class.
		String className = metaMethod.getClassName();
		try {
			final String[] keywords = Keywords.IL_CODE;
		
			Module module = Module.load(assemblyFile);
			// The method is looked up in the loaded module by the row id that Token.getRID takes
			// from the meta method's id.
			Method method = module.getMethod(Token.getRID(metaMethod.getId()));
			String byteCode = Stringifier.getDisassembledMethod(method);

			DialogCenter.openSourceCodeDialog(className, byteCode, null, keywords);
			
			Client.setStatusLineMessage("decompiled " + className + "#" + method.getName());
		} catch (Throwable e) {
			String output = TextUtils.merge("Bytecode for class {0} cannot be decompiled", new Object[]{className});
			Client.logWarning(output + ": " + e.toString());
			MessageDialog.openInformation(Client.getShell(), "Decompilation", output);
		}
	}
}
