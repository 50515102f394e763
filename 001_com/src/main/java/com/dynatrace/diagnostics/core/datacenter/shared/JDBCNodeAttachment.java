/*
 * Carries the row count of a JDBC call on an execution path node, and when the node is exited it
 * copies that count into the node's SQLNodeAttachment and removes itself from the node. The static
 * block registers the class under two ids, 1128416330 and 15, and getId reports 15.
 * wrapSqlEquivalent exposes the same count through the SQL equivalent interface: the row count and
 * JDBC status come from the stored value, and the other members return fixed values of -1, null or
 * false.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Legacy node attachment carrying the number of rows returned by a JDBC call.
 * On exit the row count is transferred to the node's SQLNodeAttachment.
 * 
 * @deprecated Superseded by SQLNodeAttachment.
 */
@SerializedBy(value = "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
@Deprecated
public final class JDBCNodeAttachment extends AbstractNodeAttachment {

	private static final Logger logger = LoggerFactory.make();
	private static final long serialVersionUID = 1L;

	static {
		registerAttachement(JDBCNodeAttachment.class, 1128416330);
		registerAttachement(JDBCNodeAttachment.class, 15);
	}

	/**
	 * Stays -1 until setRowsReturned is called, and wrapSqlEquivalent and applyOnExit pass that
	 * value on unchanged.
	 */
	private int rowsReturned = -1;

	public int getRowsReturned() {
		return rowsReturned;
	}

	public void setRowsReturned(final int rowsReturned) {
		this.rowsReturned = rowsReturned;
	}

	@Override
	public byte getId() {
		return 15;
	}

	public SqlEquivalentNodeAttachmentInterface wrapSqlEquivalent() {
		// The wrapper gets a copy of the int, so a later setRowsReturned does not change a wrapper
		// that was already returned.
		return new WrappedSqlAttachment(rowsReturned);
	}

	/**
	 * Wrapper that exposes the row count of a JDBCNodeAttachment as an SQL
	 * equivalent attachment.
	 */
	public static class WrappedSqlAttachment extends AbstractNodeAttachment implements SqlEquivalentNodeAttachmentInterface {

		private static final long serialVersionUID = 1L;

		private final int rowCount;

		/**
		 * Private, so wrappers are created only through wrapSqlEquivalent.
		 */
		private WrappedSqlAttachment(int rowCount) {
			this.rowCount = rowCount;
		}

		@Override
		public int getRowCount() {
			return rowCount;
		}

		@Override
		public String getStatusInfo() {
			// The status text is derived from the row count by SQLNodeAttachment, so a wrapped
			// count of -1 is passed there as well.
			return SQLNodeAttachment.getJDBCStatus(rowCount);
		}

		@Override
		public boolean isTraditionalJDBC() {
			return true;
		}

		@Override
		public int getRoundTrips() {
			return -1;
		}

		@Override
		public String getDatabaseStatement(StatementViewType viewType, String acquirePoolName, String originalSQL) {
			return null;
		}

		@Override
		public String[] getBindKeys() {
			return null;
		}

		@Override
		public String[] getBindValues() {
			return null;
		}

		@Override
		public byte getId() {
			return 15;
		}

		@Override
		public int getExecutions() {
			return -1;
		}

		@Override
		public boolean isCountInDatabaseDashlet() {
			return false;
		}

	}

	@Override
	public void applyOnExit(ExecPathNode node, AgentRecord record) {
		// Only the first SQLNodeAttachment found on the node receives the count.
		SQLNodeAttachment sqlNodeAttachment = node.getFirstNodeAttachmentOfClass(SQLNodeAttachment.class);

		if (sqlNodeAttachment != null) {
			sqlNodeAttachment.setRowCount(rowsReturned);
			// The attachment is removed only after a successful transfer; without an
			// SQLNodeAttachment it stays on the node and only a warning is logged.
			node.removeNodeAttachment(this);

			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "Transferred row count to SQLNodeAttachment: " + rowsReturned);
			}
		} else if (logger.isLoggable(Level.WARNING)) {
			logger.log(Level.WARNING, "Having a JDBCNodeAttachment without SQLNodeAttachment. " + "Please fix this in the agent.");
		}
	}
}
