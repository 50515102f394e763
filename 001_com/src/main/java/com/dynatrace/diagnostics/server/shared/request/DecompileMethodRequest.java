package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.TransformationInfo;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractivePortletRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveRequestResponseIdentifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

/**
 * dedicated request for decompile messages.
 */
public class DecompileMethodRequest extends InteractivePortletRequest {

	/*
	 * Decompiled Bytecode mode, does not include instrumentation
	 */
	public final static byte DECOMPILE_BYTECODE = 0x00;

	/*
	 * Decompiled Sourcecode mode, does not include instrumentation
	 */
	public final static byte DECOMPILE_SOURCECODE = 0x01;

	/*
	 * Decompiled mixed mode (Sourcecode + Bytecode), does not include
	 * instrumentation
	 */
	public final static byte DECOMPILE_MIXED = 0x02;

	/*
	 * save a method as class file
	 */
	public final static byte SAVE_BYTECODE = 0x03;

	public final static byte DECOMPILE_ILCODE = 0x04;

	public final static byte DECOMPILE_ASSEMBLY_REFLECTOR = 0x0a;

	/**
	 * Starts at 0x00. setMode stores any byte without checking it against the constants above, so
	 * readers must cope with values outside that set.
	 */
	private byte mode = DECOMPILE_BYTECODE;

	/**
	 * if the method is instrumented and instrumentation markers are supposed to
	 * be included.
	 */
	private boolean instrumented = false;

	private AgentInfo agentInfo = null;

	private List<TransformationInfo> transformationInfos = null;

	/**
	 * Held as a collection, but getMetaMethod and setMetaMethod only ever read or write a single
	 * element. setMetaMethods replaces the whole collection.
	 */
	private Collection<MetaMethod> metaMethods = null;

	public DecompileMethodRequest(UUID requestID) {
		super(requestID, InteractiveRequestResponseIdentifier.DecompileMethod);
	}

	/**
	 * @return the decompiler mode
	 */
	public byte getMode() {
		return mode;
	}

	/**
	 * Sets the mode for decompiling
	 * 
	 * @param mode
	 */
	public void setMode(byte mode) {
		this.mode = mode;
	}

	/**
	 * @return the resulting MetaMethod if available
	 */
	public MetaMethod getMetaMethod() {
		// Returns null both when nothing was set and when an empty collection was set. For a
		// collection without a defined order, such as a set, its iterator decides which element
		// comes first.
		if (metaMethods != null && !metaMethods.isEmpty()) {
			return metaMethods.iterator().next();
		}
		return null;
	}

	/**
	 * Accessor for a single MetaMethod
	 * 
	 * @param meta
	 */
	public void setMetaMethod(MetaMethod meta) {
		// Replaces any collection set earlier with a new one-element list. Passing null gives a
		// list holding null, so getMetaMethod then returns null although the list is not empty.
		metaMethods = new ArrayList<MetaMethod>(1);
		metaMethods.add(meta);
	}

	/**
	 * @return the instrumentation flag
	 */
	public boolean isInstrumented() {
		return instrumented;
	}

	/**
	 * sets the instrumentation flag
	 * 
	 * @param instrumented
	 */
	public void setInstrumented(boolean instrumented) {
		this.instrumented = instrumented;
	}

	/**
	 * @return the agent info
	 */
	public AgentInfo getAgentInfo() {
		return agentInfo;
	}

	/**
	 * @return the instrumented method info if available
	 */
	public TransformationInfo getTransformationInfo() {
		// Returns only the first entry. Any further entries set through setTransformationInfos can
		// be reached only through getTransformationInfos.
		if (transformationInfos != null && !transformationInfos.isEmpty()) {
			return transformationInfos.get(0);
		}
		return null;
	}

	/**
	 * Sets the agent info
	 * 
	 * @param agentInfo
	 */
	public void setAgentInfo(AgentInfo agentInfo) {
		this.agentInfo = agentInfo;
	}

	/**
	 * Accessor for single transformation info. This sets the only entry in the
	 * transformations list
	 * 
	 * @param transformationinfo
	 */
	public void setTransformationInfo(TransformationInfo transformationinfo) {
		// Discards any list set earlier, including one passed to setTransformationInfos.
		transformationInfos = new ArrayList<TransformationInfo>(1);
		transformationInfos.add(transformationinfo);
	}

	public List<TransformationInfo> getTransformationInfos() {
		return transformationInfos;
	}

	public void setTransformationInfos(List<TransformationInfo> transformationInfos) {
		// The caller's list is stored as given, so later changes the caller makes to it show up
		// here.
		this.transformationInfos = transformationInfos;
	}

	public void setMetaMethods(Collection<MetaMethod> methods) {
		this.metaMethods = methods;
	}

}
