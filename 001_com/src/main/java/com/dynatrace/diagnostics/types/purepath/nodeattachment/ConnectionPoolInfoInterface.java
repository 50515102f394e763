package com.dynatrace.diagnostics.types.purepath.nodeattachment;

/**
 * What identifies the connection pool (or database connection) a database call went through.
 */
public interface ConnectionPoolInfoInterface {

	String getUsername();

	String getUrl();

	String getPoolName();

	String getPoolUsername();

	String getDbType();

	String getDbName();

	String getDbHost();

	String getPath();

	int getType();
}
