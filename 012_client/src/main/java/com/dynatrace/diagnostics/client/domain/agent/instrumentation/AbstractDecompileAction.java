package com.dynatrace.diagnostics.client.domain.agent.instrumentation;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.UiSynchedCallListener;
import com.dynatrace.diagnostics.client.decompiler.JavaDecompiler;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.client.dialog.EnableFeatureDialog;
import com.dynatrace.diagnostics.client.resources.SysConfig;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.TransformationInfo;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.LicenseResult;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;

/**
 * Abstract action for decompiling class
 * 
 */
public abstract class AbstractDecompileAction extends AbstractAction
{

	/**
     * whether to process transformed or original byte code
     */
    private boolean doOriginal = true;
    /**
     * selected methods to process
     */
    protected List<TransformationInfo> selectedMethods;
    /**
     * agent id of active view
     */
    protected AgentInfo selectedAgent;
    /**
     * communication manager to get information from the server
     */
    protected CommunicationManagerInterface communicationManager;
    /**
     * Holds information if the current license allows the execution of this
     * action
     */
    protected Boolean isSourceLookupSupported = true;
    /**
     * The current license result
     */
    protected LicenseResult licenseResult = null;

	/**
	 * agent id of active view
	 */
	private AgentInfo agentInfo;
	/**
	 * method name
	 */
	protected String methodName;
	/**
	 * transformation info
	 */
	private TransformationInfo[] transformationInfo;
	/**
	 * current transformation state of byte code
	 */
	protected byte[][] byteCode;
	/**
	 * list of class names
	 */
	protected String[] className;

    /**
     * Constructor using transformed byte code
     * 
     * @param title
     *            title
     */
    public AbstractDecompileAction(String title, CommunicationManagerInterface communicationManager) {
        this(title, false, communicationManager);
        // Reads the license status again; the delegated constructor has already called init once.
        init();
    }

    /**
     * Constructor
     * 
     * @param title
     *            defines action title
     * @param isOriginalBC
     *            defines if original or transformed byte-code should be used
     * @param communicationManager
     */
    public AbstractDecompileAction(String title, boolean isOriginalBC, CommunicationManagerInterface communicationManager) {
        super(title);

        this.doOriginal = isOriginalBC;
        this.communicationManager = communicationManager;
        init();
    }

    /**
     * Reads the license status and whether source lookup is supported.
     */
    private void init() {
        // Without a manager, isSourceLookupSupported keeps its default true and licenseResult
        // stays null.
        if (communicationManager == null) {
            return;
        }

        licenseResult = communicationManager.getLicenseStatus();

        // A missing license result also keeps the default true, so the action stays permitted.
        if (licenseResult == null) {
            return;
        }

        // only in case we have a license-result, we check for
        // the supported feature set
        isSourceLookupSupported = licenseResult.isSourceLookupSupported();
    }

    protected boolean checkLicenseSupport()
    {
        if (isSourceLookupSupported)
        {
            return true;
        }
        else
        {
            // With an edition name E, the message reads "Sorry, your license 'E' does not allow to
            // execute source lookup actions." When licenseResult is null, the quoted part is left
            // out.
            String message = "Sorry, your license " + (this.licenseResult != null ? "'" + this.licenseResult.getEditionName() + "'" : "") + " does not allow to "
                + "execute source lookup actions. " + " ";

            EnableFeatureDialog.showEnableFeatureDialog(Client.getShell(), "FeatureSourceLookup", "FEATURE_DECOMPILE", message, licenseResult);
        }

        return false;
    }

    @Override
	public abstract void run();
	
	/**
	 * Called on the UI side once the bytes have arrived; implementations read byteCode, className
	 * and methodName.
	 */
	protected abstract void processObjectives();
	
	protected void gatherObjectives()
	{
		// Clears the results of the previous run. Because agentInfo is now null, the branch below
		// runs on every call and rebuilds transformationInfo from selectedMethods.
		byteCode = null;
		agentInfo = null;
		className = null;
		methodName = null;

		// Java assertions are checked only when enabled at JVM start; otherwise a null manager
		// fails at the first request.
		assert communicationManager != null;

		if (transformationInfo == null || agentInfo == null) {
			int item = 0;
			// Requesting decompiled code for single method, or all
			// methods.
			transformationInfo = new TransformationInfo[selectedMethods.size()];
			className = new String[transformationInfo.length];
			byteCode = new byte[transformationInfo.length][];

			for (TransformationInfo info : selectedMethods) {
				if (methodName == null) {
					// Only the first entry supplies the name; selecting methods a then b gives
					// methodName a.
					methodName = info.getMetaMethod().getName();
				}
				
				transformationInfo[item] = info;
				if (info != null) {
					className[item] = info.getMetaMethod().getClassName();
				} else {
					className[item] = null;
				}
				item++;
			}

			// The agent is captured once, so every request in this run uses the same agent.
			agentInfo = selectedAgent;
		}
		assert transformationInfo != null && transformationInfo.length > 0 && className != null && agentInfo != null : "transformationInfo or or className or agentId invalid, because active view wasn't expected";
		for (int i = 0; i < transformationInfo.length; i++)
		{
			// Effectively final copy of the index, so each anonymous listener writes to its own
			// slot.
			final int item = i;

			if (doOriginal)
			{
				this.communicationManager.getByteCodeForMetaMethod(
						new UiSynchedCallListener<byte[]>() {
							@Override
							public boolean showInDialog() {
								return false;
							}

							@Override
							protected boolean runAsyncInUI() {
								return true;
							}

							@Override
							protected void handleReturnValueInUI(byte[] returnValue) {
								// Replies fill byteCode by index. With three methods,
								// processObjectives fires when the reply for index 2 is handled,
								// whether or not the replies for 0 and 1 have been handled yet.
								byteCode[item] = returnValue;

								if (item + 1 == transformationInfo.length)
								{
									processObjectives();
								}
							}
						},
						transformationInfo[item].getMetaMethod(),
						true
				);
			}
			else
			{
				// In this branch doOriginal is false, and it is passed on to the server request
				// together with the agent and the transformation info.
				communicationManager.getBytecode(
						new UiSynchedCallListener<byte[]>() {
							@Override
							public boolean showInDialog() {
								return false;
							}

							@Override
							protected boolean runAsyncInUI() {
								return true;
							}

							@Override
							protected void handleReturnValueInUI(byte[] returnValue) {
								byteCode[item] = returnValue;

								if (item + 1 == transformationInfo.length)
								{
									processObjectives();
								}
							}
						},
						agentInfo,
						transformationInfo[item],
						doOriginal,
						true
				);
			}
		}
	}
	
	protected byte[][] getByteCode() {
	    return byteCode;
	}

	protected String[] getClassName() {
	    return className;
	}

	protected void decompile(boolean isByteCode, boolean isSourceCode, String method)
	{
		// Only the first entry is checked. The message depends on whether untransformed or
		// transformed bytes were requested.
		if (byteCode == null || byteCode[0] == null) {
			if (doOriginal) {
				MessageDialog.openInformation(Client.getShell(), "Decompilation", "Cannot process bytecode from server.");
			} else {
				MessageDialog.openInformation(Client.getShell(), "Decompilation",
						"Cannot process transformed bytecode from server. Please check if the server was started with the \"holdTransformedByteCode\" property set to true.");
			}
			return;
		}
			
		String output = null;
		try {
			SysConfig sysConfig = SysConfig.getInstance();
			String jadBinary = sysConfig.getJadBinary();
			// A bytecode listing goes only through the jad call; when no jad binary is configured
			// the method returns without any message.
			if (isByteCode) {
				// Bytecode output requires jad
				if (jadBinary == null) {
					return;
				}
				output = JavaDecompiler.jad(byteCode[0], Client.getClientConfig().getDirectoryOutput(), jadBinary, isByteCode, isSourceCode);
			} else {
				// Without jad, fall back to jode
				if (jadBinary == null) {
					// The jode path writes into in-memory streams; only its standard output
					// becomes the shown text, and the error stream is not read.
					ByteArrayOutputStream fileOut = new ByteArrayOutputStream();
					ByteArrayOutputStream fileErr = new ByteArrayOutputStream();
					JavaDecompiler.jode(className[0], byteCode[0], Client.getClientConfig().getDirectoryOutput().getAbsolutePath(), fileOut, fileErr);
					output = fileOut.toString();
				} else {
					output = JavaDecompiler.jad(byteCode[0], Client.getClientConfig().getDirectoryOutput(), jadBinary, isByteCode, isSourceCode);
				}
			}
			// Highlighting uses Keywords.JVM for bytecode output and Keywords.JAVA otherwise.
			final String[] keywords = isByteCode ? Keywords.JVM : Keywords.JAVA;
			DialogCenter.openSourceCodeDialog(className[0], output, method, keywords);
			Client.setStatusLineMessage("decompiled " + className[0] + "#" + method);
		} catch (Throwable t) {
			output = TextUtils.merge("Bytecode for class {0} cannot be decompiled", new Object[]{className[0]});
			Client.logWarning(output + ": " + t.toString());
			MessageDialog.openInformation(Client.getShell(), "Decompilation", output);
		}
	}
}
