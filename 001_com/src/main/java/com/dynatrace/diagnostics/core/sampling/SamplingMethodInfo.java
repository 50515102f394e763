package com.dynatrace.diagnostics.core.sampling;

import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.Arrays;

/**
 * A method seen by method call sampling: its id (unique per method), names, access flags, whether
 * it is instrumented and the MD5 sum of its class, if known. Instances are immutable and so
 * thread-safe; two infos are equal when their method ids are.
 */
@SerializedBy({"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
		"com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.DumpSerializationFactory"})
public class SamplingMethodInfo {

	private static final String AGENT_PACKAGE = "com.dynatrace.diagnostics.agent";

	private final long methodId;

	private final String methodName;

	private final String className;

	private final byte accessFlags;

	private final boolean instrumented;

	private final byte[] md5Sum;

	/** whether the method belongs to the agent, from its class name */
	private final boolean agentMethod;

	public SamplingMethodInfo(long methodId, String methodName, String className, byte accessFlags, boolean instrumented, byte[] md5Sum) {
		this.methodId = methodId;
		this.methodName = methodName;
		this.className = className;
		this.accessFlags = accessFlags;
		this.instrumented = instrumented;
		this.md5Sum = md5Sum;
		this.agentMethod = className != null && className.startsWith(AGENT_PACKAGE);
	}

	/** The id that tells this method apart from every other. */
	public long getMethodId() {
		return methodId;
	}

	public String getMethodName() {
		return methodName;
	}

	public String getClassName() {
		return className;
	}

	public byte getAccessFlags() {
		return accessFlags;
	}

	public boolean isInstrumented() {
		return instrumented;
	}

	public byte[] getMd5Sum() {
		return md5Sum;
	}

	public boolean isAgentMethod() {
		return agentMethod;
	}

	/** A copy under other class and method names, e.g. after decloaking. */
	public SamplingMethodInfo cloneWithChange(String newClassName, String newMethodName) {
		return new SamplingMethodInfo(methodId, newMethodName, newClassName, accessFlags, instrumented, md5Sum);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof SamplingMethodInfo && ((SamplingMethodInfo) obj).methodId == methodId;
	}

	@Override
	public int hashCode() {
		return (int) (methodId ^ (methodId >>> 32));
	}

	@Override
	public String toString() {
		return className + "." + methodName + (md5Sum != null ? " " + Arrays.toString(md5Sum) : "");
	}
}
