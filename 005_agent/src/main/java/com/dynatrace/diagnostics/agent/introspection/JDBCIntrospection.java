package com.dynatrace.diagnostics.agent.introspection;

/**
 * Settings of the JDBC sensor as the server sends them.
 */
public class JDBCIntrospection {

	public static class Properties {
		/**
		 * whether the values bound to prepared statements are captured
		 */
		public boolean enableBindValueCapturing = false;
	}

	public static Properties properties = new Properties();
}
