package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.AttachmentType;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * Holds one test's outcome and the platform it ran on. Every field stays null or false until its
 * setter is called.
 */
@SerializedBy(value = "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public final class TestNodeAttachment extends AbstractNodeAttachment
{
	private static final long serialVersionUID = 1L;

	/** the TYPE constant. */
	public static final AttachmentType<TestNodeAttachment> TYPE = AttachmentType.create(31);

	/** the failure message. */
	private String failureMessage;
	/** the test's parameters. */
	private String parameters;
	/** the test's className. */
	private String className;
	/** the test's name. */
	private String testName;
	/** the OS on which the test was executed. */
	private String agentOS;
	/** the OS's version of the machine on which the test was executed. */
	private String agentOSVersion;
	/** the agent's architecture. */
	private String agentArchitecture;
	/** the ID of the testrun. */
	private String testrunID;

	/** true if this test failed, false otherwise. */
	private boolean failed;

	/**
	 * Constructs a new TestNodeAttachment.
	 */
	public TestNodeAttachment()
	{
		// All instances register under the same TYPE.
		super(TYPE);
	}

	public String getFailureMessage()
	{
		return failureMessage;
	}

	public void setFailureMessage(String failureMessage)
	{
		this.failureMessage = failureMessage;
	}

	/**
	 * Independent of failureMessage: setting a message does not mark the test as failed.
	 */
	public void setFailed(boolean failed)
	{
		this.failed = failed;
	}

	public boolean isFailed()
	{
		return failed;
	}

	public String getParameters()
	{
		return parameters;
	}

	public void setParameters(String parameters)
	{
		this.parameters = parameters;
	}

	public void setClassName(String className)
	{
		this.className = className;
	}

	public String getClassName()
	{
		return className;
	}

	/**
	 * Returns the OS on which the test was executed.
	 * 
	 * @return - the OS on which the test was executed
	 */
	public final String getAgentOSName()
	{
		return agentOS;
	}

	/**
	 * Sets the agentOSName.
	 * 
	 * @param agentOS
	 *            - agentOSName to set
	 */
	public final void setAgentOSName(String agentOS)
	{
		this.agentOS = agentOS;
	}

	/**
	 * Returns the OS's version of the machine on which the test was executed.
	 * 
	 * @return - the OS's version of the machine on which the test was executed
	 */

	public final String getAgentOSVersion()
	{
		return agentOSVersion;
	}

	/**
	 * Sets the agentOSVersion.
	 * 
	 * @param agentOSVersion
	 *            - agentOSVersion to set
	 */
	public final void setAgentOSVersion(String agentOSVersion)
	{
		this.agentOSVersion = agentOSVersion;
	}

	/**
	 * Returns the agent's architecture.
	 * 
	 * @return - the agent's architecture
	 */
	public final String getAgentArchitecture()
	{
		return agentArchitecture;
	}

	/**
	 * Sets the agentArchitecture.
	 * 
	 * @param agentArchitecture
	 *            - agentArchitecture to set
	 */
	public final void setAgentArchitecture(String agentArchitecture)
	{
		this.agentArchitecture = agentArchitecture;
	}

	/**
	 * Joins OS name, version and architecture with single spaces, e.g. "Linux 5.4 amd64".
	 */
	public final String getPlatformString()
	{
		return TextUtils.merge("{0} {1} {2}", new Object[] { getAgentOSName(), getAgentOSVersion(), getAgentArchitecture() });
	}

	/**
	 * Returns the ID of the testrun.
	 * 
	 * @return - the ID of the testrun
	 */
	public final String getTestrunID()
	{
		return testrunID;
	}

	/**
	 * Sets the testrunID.
	 * 
	 * @param testrunID
	 *            - testrunID to set
	 */
	public final void setTestrunID(String testrunID)
	{
		this.testrunID = testrunID;
	}

	public String getTestName() {
		return testName;
	}
	
	public void setTestName(String testName) {
		this.testName = testName;
	}
}
