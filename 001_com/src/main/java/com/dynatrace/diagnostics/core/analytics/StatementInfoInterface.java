package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.types.purepath.nodeattachment.ConnectionPoolInfoInterface;

/**
 * Database statement related data.
 */
public interface StatementInfoInterface {

	/**
	 * @return
	 *  The database statement bind keys.
	 */	
	public String[] getBindKeys();

	/**
	 * @return
	 *  The database statement bind values.
	 */
	public String[] getBindValues();

    /**
     * These replace the arrays that getBindKeys and getBindValues return.
     */
    void setBindKeys(String[] bindKeys);
    void setBindValues(String[] bindValues);

    /**
	 * @return
	 *  The internal database statement.
	 */	
	String getInternalDatabaseStatement();

	/**
	 * Connection pool data for the statement.
	 */
	ConnectionPoolInfoInterface getConnectionPoolInfo();
	
}
