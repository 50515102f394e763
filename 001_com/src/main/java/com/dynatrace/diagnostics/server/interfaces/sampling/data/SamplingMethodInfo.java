package com.dynatrace.diagnostics.server.interfaces.sampling.data;

import com.dynatrace.diagnostics.metadata.MethodDescription;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * Stores meta information about a method. Instances of this class are
 * always threadsafe.
 * 
 */
@SerializedBy({"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
		"com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.DumpSerializationFactory",
		"com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory"})
public class SamplingMethodInfo extends MethodDescription
{
	
	// Specifies if the method is instrumented
	public static final byte FLAG_ISINSTRUMENTED = 1;
	
	// Specifies if there is a class key assigned
	public static final byte FLAG_HASMETACLASSKEY = 1 << 1;
	
	/** Unique signature for this method */
	private final long methodId;
	
	/** Indicates for this method if instrumented or not */
	private final boolean instrumented;
	
	/** Indicates if the method belongs to the agent */
	@ExcludeFromSerializer({"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
			"com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.DumpSerializationFactory"})
	private final boolean agentMethod;
	
	public SamplingMethodInfo(long methodId, String methodName, String className, boolean instrumented, byte[] md5sum)
	{
		// className must not be null, because the startsWith call below dereferences it.
		super(className, methodName, md5sum);
		this.methodId = methodId;
		this.instrumented = instrumented;
		// Derived from the class name by prefix; "com.dynatrace.diagnostics.agent.Foo" gives true.
		// The client-server and dump serializers leave this field out, so on their side it is only
		// what this constructor computed.
		this.agentMethod = className.startsWith("com.dynatrace.diagnostics.agent");
	}
	
	/**
	 * @return Returns the method signature of this method call
	 * which uniquely identifies the method.
	 */
	public long getMethodId()
	{
		// Identifies the method uniquely, according to the getter's contract.
		return this.methodId;
	}
	
	/**
	 * @return Returns if this method is instrumented.
	 */
	public boolean isInstrumented()
	{
		return this.instrumented;
	}
	
	/**
	 * @return Returns if this method belongs to the agent.
	 */
	public boolean isAgentMethod()
	{
		return this.agentMethod;
	}
	
}
