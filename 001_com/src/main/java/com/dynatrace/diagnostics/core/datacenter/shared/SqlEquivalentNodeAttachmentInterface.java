package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.types.purepath.nodeattachment.AttachmentType;

/**
 * Attachment that carries a database statement, with its execution, row and round-trip counts,
 * bind data and display text.
 */
public interface SqlEquivalentNodeAttachmentInterface extends NodeAttachment {

	/** JDBC (15), SQL (22), Cassandra (39), MongoDB (42), HBase aggregate (45), statement aggregate (51). */
	AttachmentType<SqlEquivalentNodeAttachmentInterface> TYPE = AttachmentType.anyOf(15, 22, 39, 42, 45, 51);

	/**
	 * Database statement representation type.
	 */
	public enum StatementViewType {
		/**
		 * Selects the form that getDatabaseStatement returns. Only PurePathViewDatabaseSpecific
		 * depends on the database server type.
		 */
		DatabaseView,
		PurePathView,
		PurePathViewDatabaseSpecific
	}

	/**
	 * Returns row count.
	 * @return returns row count
	 */
	public int getRowCount();

	/**
	 * Returns round trips.
	 * @return returns round trips
	 */
	public int getRoundTrips();

	/**
	 * Returns database statement depending on given type and database server type.
	 * @param statementViewType statement type (requested, database statement or database statement dependent on databae server type)
	 * @param dbServerServer database server type
	 * @param cutUrl url to cut fromt eh database statement
	 * @return
	 */
	public String getDatabaseStatement(StatementViewType statementViewType, String dbServerServer, String cutUrl);

	/**
	 * Returns bind keys []
	 * @return bind keys []
	 */
	public String[] getBindKeys();

	/**
	 * Returns bind values []
	 * @return bind values []
	 */
	public String[] getBindValues();

	/**
	 * Returns number of executions
	 * @return
	 */
	public int getExecutions();

	/**
	 * returns true if the SQL statement is a JDBC statement being executed outside a batch job and therefore the execution should be part of the database dashlet's execution chart.
	 */
	public boolean isCountInDatabaseDashlet();

	/**
	 * Returns a string to display as status information for this statement (call count, row count and round memory usage where applicable)
	 */
	public String getStatusInfo();

	/**
	 * returns true if this is a JDBC statement (non-batch)
	 */
	public boolean isTraditionalJDBC();

	/**
	 * @return whether the attachment itself reports an error (a special value the agent sent);
	 *         attachments without such values report none
	 */
	public default boolean isSpecialErrorDetected() {
		return false;
	}

}
