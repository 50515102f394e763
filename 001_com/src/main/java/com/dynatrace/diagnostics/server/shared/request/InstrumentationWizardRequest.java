/*
 * Interactive request for the instrumentation wizard. It gathers a mode byte, a rule type, a
 * technology type, a system profile name and the lists and maps that the rules are built from. All
 * values are stored as passed through plain setters, except the excluded exception rules, which
 * accumulate across calls. Fields the caller never sets stay null.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.ruleset.ExcludeExceptionSensorRule;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveRequestResponseIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveSessionBasedRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class InstrumentationWizardRequest extends InteractiveSessionBasedRequest
{		
	/**
	 * The kind of rule being built. The constructor starts every request at Method.
	 */
	public enum RuleType
	{
		Method,
		Memory,
		Exception,
	}
	
	/**
	 * Codes for the mode field. The constructor starts every request at REFINE, which is 0.
	 */
	public static final byte						REFINE	= 0;
	public static final byte						EXCLUDE	= 1;
	public static final byte						INCLUDE	= 2;
	public static final byte						GLOBAL_EXCLUDE	= 3;
	
	private byte									mode;
	private RuleType								ruleType;
	private ClientServerConstants.ClassTechnologyType technologyType;
	// Memory rules
	private Collection<String>						memoryRuleClassNames;
	
	// Exception rules
	private List<ExcludeExceptionSensorRule>		excludedExceptions;
	
	private List<MetaMethod>						metaMethods;

	private Map<String, List<MetaMethod>>			metaMethodsMap;
	
	private String									systemProfileName;

	/**
	 * Defaults are REFINE mode, the Method rule type, and null meta methods, class names,
	 * technology type and profile name. The excluded exception list and the meta method map are
	 * not touched here, so they stay null as Java field defaults.
	 */
	public InstrumentationWizardRequest(UUID uniqueRequestId)
	{
		super(uniqueRequestId, InteractiveRequestResponseIdentifier.InstrumentationWizard);
		mode = REFINE;
		ruleType = RuleType.Method;
		
		metaMethods = null;
		memoryRuleClassNames = null;
		technologyType = null;
		systemProfileName = null;
	}
	
	/**
	 * Sets the meta methods.
	 * 
	 * @param metaMethods List of meta methods
	 */
	public void setMetaMethods(List<MetaMethod> metaMethods)
	{
		this.metaMethods = metaMethods;
	}
	
	/**
	 * Gets the meta methods.
	 * 
	 * @return List of meta methods
	 */
	public List<MetaMethod> getMetaMethods()
	{
		return metaMethods;
	}

	/**
	 * Sets the meta methods grouped by their API name.
	 */
	public void setMetaMethodsMap(Map<String, List<MetaMethod>> metaMethodsMap)
	{
		this.metaMethodsMap = metaMethodsMap;
	}

	/**
	 * @return the meta methods grouped by their API name, null until set
	 */
	public Map<String, List<MetaMethod>> getMetaMethodsMap()
	{
		return metaMethodsMap;
	}

	public byte getMode()
	{
		return mode;
	}

	public void setMode(byte mode)
	{
		this.mode = mode;
	}

	public String getSystemProfileName()
	{
		return systemProfileName;
	}

	public void setSystemProfileName(String systemProfileName)
	{
		this.systemProfileName = systemProfileName;
	}
	
	public void setRuleType(RuleType ruleType)
	{
		this.ruleType = ruleType;
	}
	
	public RuleType getRuleType()
	{
		return ruleType;
	}

	public void setTechnologyType(ClientServerConstants.ClassTechnologyType technologyType)
	{
		this.technologyType = technologyType;
	}

	public ClientServerConstants.ClassTechnologyType getTechnologyType()
	{
		return technologyType;
	}
	
	public void setMemoryRuleClassNames(Collection<String> classNames)
	{
		this.memoryRuleClassNames = classNames;
	}
	
	public Collection<String> getMemoryRuleClassNames()
	{
		return memoryRuleClassNames;
	}
	
	/**
	 * Adds to the list instead of replacing it. Two calls with {A} and then {B} leave [A, B], and
	 * the list is created on the first call.
	 */
	public void setExcludedExceptionName(Collection<ExcludeExceptionSensorRule> excludedExceptionName)
	{
		if (excludedExceptions == null)
			excludedExceptions = new ArrayList<ExcludeExceptionSensorRule>();
		// Passing a null collection throws a NullPointerException from addAll. By then the empty
		// list may already have been created.
		excludedExceptions.addAll(excludedExceptionName);
	}
	
	/**
	 * Returns null if setExcludedExceptionName was never called. Otherwise it returns the internal
	 * list itself, so changes the caller makes show up in the request.
	 */
	public List<ExcludeExceptionSensorRule> getExcludedExceptions()
	{
		return excludedExceptions;
	}
}
