package com.dynatrace.diagnostics.agent;

public class DebugFlags {
	// the length of bind values or SQL strings captured for JDBC sensor
	public static final int JDBCBindValueStringLengthJava = 500;
	
	public static boolean debugAgentJava = false;				// agent java debug
	public static boolean debugControllerJava = false;			// controller java debug
	public static boolean debugEventSenderJava = false;			// event sender java debug
	public static boolean debugIntrospectionJava = false;		// introspection java debug
	public static boolean debugRMIIntrospectionJava = false;	// rmi introspection java debug
	public static boolean debugT3TaggingIntrospectionJava = false;	// t3 tagging introspection debug
	public static boolean debugIIOPTaggingIntrospectionJava = false;	// iiop tagging introspection debug
	public static boolean debugJRMPTaggingIntrospectionJava = false;	// jrmp tagging introspection debug
	public static boolean debugTibcoIntrospectionJava = false;	// tibco introspection debug
	public static boolean debugServletIntrospectionJava = false;	// servlet introspection debug
	public static boolean debugLogIntrospectionJava = false;	// logging introspection debug
	public static boolean debugJMSIntrospectionJava = false;	// jms introspection debug
	public static boolean debugHeapIntrospectionJava = false;
	public static boolean debugExceptionIntrospectionJava = false;
	public static boolean debugWebserviceIntrospectionJava = false;
	public static boolean debugPathCorrelationJava = false;
	public static boolean debugDynaTraceRemoteIntrospectionJava = false;
	public static boolean debugDynaTraceRemoteTaggingIntrospectionJava = false;
	public static boolean debugJDBCIntrospectionJava = false;	// jdbc introspection
	public static boolean debugDisableChannelInterruptorJava = false;	// if true, InterruptChannel interceptor is not enabled
	public static boolean debugTestIntrospectionJava = false;

}
