/*
 * Models one recorded MongoDB operation as a node attachment and renders it as a shell-like
 * statement of the form db.collection.operation(query , flags) using <concern>. The constructor
 * and setters store raw ordinals and flags. Node type, and either write concern or read preference
 * depending on whether the node is a modify node, are decoded from those ordinals on the first
 * getter call and then cached. fillInQuery must run before rendering for a captured query to
 * appear; without it a placeholder or an empty argument list is shown. replaceResolve swaps
 * cursor-based nodes for counter-backed subclasses, which reuse countCursorId as a counter id and
 * take row and round-trip figures from attached CounterValue entries.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.sdk.agent.shared.CounterValue;
import com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.AttachmentType;
import com.dynatrace.diagnostics.core.datacenter.shared.GenericCounterInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.SqlEquivalentNodeAttachmentInterface;
import com.dynatrace.diagnostics.util.modern.FlagUtils;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.Arrays;

/**
 * Represents a single MongoDB operation request.
 * 
 * Cursor based nodes are replaced by the helper classes
 * MongoDBNodeAttachment.CallNode and MongoDBNodeAttachment.FindNode, see
 * {@link #replaceResolve()}.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class MongoDBNodeAttachment extends AbstractNodeAttachment
		implements SqlEquivalentNodeAttachmentInterface {

	public static final AttachmentType<MongoDBNodeAttachment> TYPE = AttachmentType
			.create(42);

	public static final String FIND = "find";

	public static final String FIND_ONE = "findOne";

	public static final String DISTINCT = "distinct";

	public static final String GET_COUNT = "getCount";

	public static final String FIND_AND_REMOVE = "findAndRemove";

	public static final String FIND_AND_MODIFY = "findAndModify";

	public static final String REMOVE = "remove";

	public static final String INSERT = "insert";

	public static final String SAVE = "save";

	public static final String UPDATE = "update";

	/**
	 * Fragments of the rendered statement; appendDatabaseCommandMain and
	 * appendDatabaseCommandSuffix show how they combine.
	 */
	private static final String UPSERT_CLAUSE = "upsert : true";

	private static final String MULTI_CLAUSE = "multi : true";

	private static final String QUERY_KEY = "query";

	private static final String QUERY_PLACEHOLDER = "{ ? }";

	private static final String USING_CLAUSE = " using ";

	private static final String DEFAULT_DATABASE_NAME = "db";

	private static final String CLAUSE_SEPARATOR = " , ";

	/**
	 * Flag identifiers checked against opTypeFlags through FlagUtils.isFlagSet by isUpsert,
	 * isMulti, isQueryAny and isNoDatabaseAccess.
	 */
	public static final int OP_TYPE_UPSERT = 0;

	public static final int OP_TYPE_MULTI = 1;

	public static final int OP_TYPE_QUERY_ANY = 2;

	public static final int OP_TYPE_NO_DB_ACCESS = 3;

	private static final long serialVersionUID = 1L;

	/**
	 * Stored as ordinals, so constant order matters, and modify must stay ordinal 0 for the
	 * write-concern versus read-preference choice. fromOrdinal throws
	 * ArrayIndexOutOfBoundsException outside 0 to 5, including -1, which is why the getters check
	 * for -1 first.
	 */
	public enum NodeType {
		modify, query, findAndModify, findWithCursor, callWithCursor, authenticate;

		public static NodeType fromOrdinal(final int i) {
			return NodeType.values()[i];
		}
	}

	/**
	 * Decoded from readWriteOrdinal only for modify nodes; reordering these constants changes how
	 * already stored ordinals are read.
	 */
	public enum WriteConcern {
		NONE, NORMAL, SAFE, MAJORITY, FSYNC_SAFE, JOURNAL_SAFE, REPLICAS_SAFE, ACKNOWLEDGED, UNACKNOWLEDGED, REPLICA_ACKNOWLEDGED, ERRORS_IGNORED, FSYNCED, JOURNALED;

		public static WriteConcern fromOrdinal(final int i) {
			return WriteConcern.values()[i];
		}
	}

	/**
	 * Decoded from the same readWriteOrdinal for every node type other than modify; valid ordinals
	 * are 0 to 4.
	 */
	public enum ReadPreference {
		Primary, Secondary, PrimaryPreferred, SecondaryPreferred, Nearest;

		public static ReadPreference fromOrdinal(final int i) {
			return ReadPreference.values()[i];
		}
	}

	/**
	 * Default constructor.
	 */
	public MongoDBNodeAttachment() {
		super(TYPE);
	}

	/**
	 * Public full params constructor
	 * 
	 * @param nodeTypeOrdinal
	 * @param readWriteOrdinal
	 * @param opTypeFlags
	 * @param countCursorId
	 * @param operationName
	 * @param collectionName
	 * @param bindKeys
	 * @param bindValues
	 */
	public MongoDBNodeAttachment(byte nodeTypeOrdinal,
			byte readWriteOrdinal, byte opTypeFlags,
			int countCursorId, String operationName,
			String collectionName, String[] bindKeys, String[] bindValues) {
		super(TYPE);
		this.nodeTypeOrdinal = nodeTypeOrdinal;
		this.readWriteOrdinal = readWriteOrdinal;
		this.opTypeFlags = opTypeFlags;
		this.countCursorId = countCursorId;
		this.operationName = operationName;
		this.collectionName = collectionName;
		// Goes through setBindValues so the equal-length check applies here too.
		this.setBindValues(bindKeys, bindValues);
	}

	/**
	 * -1 marks the node type as unset; getNodeType then returns null and getReadPreference treats
	 * the node as non-modify.
	 */
	private byte nodeTypeOrdinal = -1;

	/**
	 * Shared ordinal: a WriteConcern index for modify nodes and a ReadPreference index otherwise;
	 * -1 means neither is set.
	 */
	private byte readWriteOrdinal = -1;

	private byte opTypeFlags;

	/**
	 * Row count and special-error marker for plain nodes; counter subclasses reuse it as counter
	 * and cursor id. It is protected so they can read it directly.
	 */
	protected int countCursorId;

	private String operationName;

	private String collectionName;

	private String[] bindKeys;

	private String[] bindValues;

	/**
	 * Set only by fillInQuery; while it is null, rendering falls back to the placeholder or to an
	 * empty argument list.
	 */
	private String croppedQueryString;

	// runtime fields
	private NodeType nodeType;

	/**
	 * Lazily decoded caches that start null and are filled by the matching getters.
	 */
	private WriteConcern writeConcern;

	private ReadPreference readPreference;

	/**
	 * Returns the operation name of this node attachment.
	 * 
	 * @return the operationName
	 */
	public String getOperationName() {
		return operationName;
	}

	/**
	 * Sets the operation name, see {@link #getOperationName()}
	 * 
	 * @param operationName
	 *            the operationName to set
	 */
	public void setOperationName(final String operationName) {
		this.operationName = operationName;
	}

	/**
	 * Returns the name of the collection which is the target of the current
	 * MongoDB operation
	 * 
	 * @return the collectionName
	 */
	public String getCollectionName() {
		return collectionName;
	}

	/**
	 * Returns the node type (may be null).
	 * 
	 * @return NodeType
	 */
	public NodeType getNodeType() {
		// Decoded once and cached, so a later setNodeTypeOrdinal does not change the value already
		// returned.
		if (nodeType == null && nodeTypeOrdinal != -1) {
			nodeType = NodeType.fromOrdinal(nodeTypeOrdinal);
		}
		return nodeType;
	}

	/**
	 * Returns the WriteConcern value. Only set for modify nodes.
	 * 
	 * @return WriteConcern value. null if not set.
	 */
	public WriteConcern getWriteConcern() {
		// Example: nodeTypeOrdinal 0 (modify) with readWriteOrdinal 2 gives SAFE. For any other
		// node type this stays null, and getReadPreference reads the same ordinal instead.
		if (writeConcern == null && readWriteOrdinal != -1
				&& nodeTypeOrdinal == MongoDBNodeAttachment.NodeType.modify.ordinal()) {
			writeConcern = WriteConcern.fromOrdinal(readWriteOrdinal);
		}
		return writeConcern;
	}

	/**
	 * Returns the ReadPreference value. Only set for nodes other than modify
	 * nodes.
	 * 
	 * @return ReadPreference or null if not set
	 */
	public ReadPreference getReadPreference() {
		// An unset node type (-1) also counts as non-modify here, so a set readWriteOrdinal is
		// read as a ReadPreference.
		if (readPreference == null && readWriteOrdinal != -1
				&& nodeTypeOrdinal != MongoDBNodeAttachment.NodeType.modify.ordinal()) {
			readPreference = ReadPreference.fromOrdinal(readWriteOrdinal);
		}
		return readPreference;
	}

	/**
	 * Update the collectionName
	 * 
	 * @param collectionName
	 */
	public void setCollectionName(final String collectionName) {
		this.collectionName = collectionName;
	}

	/**
	 * @return the readWriteOrdinal
	 */
	public byte getReadWriteOrdinal() {
		return readWriteOrdinal;
	}

	/**
	 * @param readWriteOrdinal
	 *            the readWriteOrdinal to set
	 */
	public void setReadWriteOrdinal(final byte readWriteOrdinal) {
		this.readWriteOrdinal = readWriteOrdinal;
	}

	/**
	 * @return the opTypeFlags
	 */
	public byte getOpTypeFlags() {
		return opTypeFlags;
	}

	/**
	 * @param opTypeFlags
	 *            the opTypeFlags to set
	 */
	public void setOpTypeFlags(final byte opTypeFlags) {
		this.opTypeFlags = opTypeFlags;
	}

	/**
	 * @return the countCursorId
	 */
	public int getCountCursorId() {
		return countCursorId;
	}

	/**
	 * @param countCursorId
	 *            the countCursorId to set
	 */
	public void setCountCursorId(final int countCursorId) {
		this.countCursorId = countCursorId;
	}

	/**
	 * @return the nodeTypeOrdinal
	 */
	public byte getNodeTypeOrdinal() {
		return nodeTypeOrdinal;
	}

	/**
	 * @param nodeTypeOrdinal
	 *            the nodeTypeOrdinal to set
	 */
	public void setNodeTypeOrdinal(final byte nodeTypeOrdinal) {
		this.nodeTypeOrdinal = nodeTypeOrdinal;
	}

	public boolean isUpsert() {
		return FlagUtils.isFlagSet(opTypeFlags, OP_TYPE_UPSERT);
	}

	/**
	 * @return whether this MongoDB call touched multiple objects in the
	 *         database
	 */
	public boolean isMulti() {
		return FlagUtils.isFlagSet(opTypeFlags, OP_TYPE_MULTI);
	}

	/**
	 * @return whether this MongoDB call was querying any row fulfilling the
	 *         given filters
	 */
	public boolean isQueryAny() {
		return FlagUtils.isFlagSet(opTypeFlags, OP_TYPE_QUERY_ANY);
	}

	/**
	 * @return whether this MongoDB call was not touching the database
	 */
	public boolean isNoDatabaseAccess() {
		return FlagUtils.isFlagSet(opTypeFlags, OP_TYPE_NO_DB_ACCESS);
	}

	/**
	 * @return true if a special value below -1 was stored in the affected
	 *         count field
	 */
	@Override
	public boolean isSpecialErrorDetected() {
		// Only values below -1 count; -1 and all non-negative counts are not flagged.
		return this.countCursorId < -1;
	}

	@Override
	public final String getDatabaseStatement(StatementViewType viewType,
			String dbType, String dbName) {
		// The three overridable hooks always run in the order prefix, main, suffix; because this
		// method is final, subclasses change the output only through them.
		StringBuilder statementBuilder = new StringBuilder(64);
		appendDatabaseCommandPrefix(statementBuilder, viewType, dbType, dbName);
		appendDatabaseCommandMain(statementBuilder, viewType, dbType, dbName);
		appendDatabaseCommandSuffix(statementBuilder, viewType, dbType, dbName);
		return statementBuilder.toString();
	}

	protected void appendDatabaseCommandPrefix(StringBuilder sb,
			StatementViewType viewType, String dbType, String dbName) {
		// NOP for this class, but show affected items as a prefix for helper
		// classes
	}

	protected void appendDatabaseCommandMain(StringBuilder sb,
			StatementViewType viewType, String dbType, String dbName) {
		// A missing database name falls back to "db"; a missing collection just drops that
		// segment.
		sb.append(dbName != null ? dbName : DEFAULT_DATABASE_NAME);
		if (collectionName != null) {
			sb.append(".").append(collectionName);
		}

		// The operation name falls back to dbType. If both are null, no parentheses are written
		// and the result is only, for example, db.users.
		String myOperationName = (operationName != null ? operationName : dbType);
		if (myOperationName != null) {
			// The separator starts empty so the first clause has no leading comma; each appended
			// clause switches it to " , ".
			String separator = "";

			sb.append(".").append(myOperationName).append("(");
			if (croppedQueryString != null) {
				sb.append(separator).append(croppedQueryString);
				separator = CLAUSE_SEPARATOR;
			} else if (!isQueryAny()) {
				sb.append(separator).append(QUERY_PLACEHOLDER);
				separator = CLAUSE_SEPARATOR;
			}

			// Worked example: collection users, operation update, no cropped query, and upsert and
			// multi set give db.users.update({ ? } , upsert : true , multi : true).
			if (isUpsert()) {
				sb.append(separator).append(UPSERT_CLAUSE);
				separator = CLAUSE_SEPARATOR;
			}

			if (isMulti()) {
				sb.append(separator).append(MULTI_CLAUSE);
				separator = CLAUSE_SEPARATOR;
			}
			sb.append(")");
		}
	}

	protected void appendDatabaseCommandSuffix(StringBuilder sb,
			StatementViewType viewType, String dbType, String dbName) {
		// The getter calls fill the cached fields that the appends read, so the field reads must
		// stay after them. At most one clause is written: a modify node with readWriteOrdinal 2
		// appends " using SAFE".
		if (getReadPreference() != null) {
			sb.append(USING_CLAUSE).append(readPreference);
		} else if (getWriteConcern() != null) {
			sb.append(USING_CLAUSE).append(writeConcern);
		}
	}

	/**
	 * @param bindKeys
	 *            the bindKeys array
	 * @param bindValues
	 *            the bindValues array
	 */
	public void setBindValues(final String[] bindKeys,
			final String[] bindValues) {
		// Mismatched lengths are rejected only when both arrays are present, so either may be
		// null. The arrays are stored as given, not copied.
		if (bindKeys != null && bindValues != null
				&& bindKeys.length != bindValues.length) {
			throw new IllegalArgumentException(
					"bindKeys[] and bindValues[] must be of equal length");
		}
		this.bindKeys = bindKeys;
		this.bindValues = bindValues;
	}

	/**
	 * Looks up the bind value stored under the "query" key and keeps a copy of
	 * it with its primitive values cropped.
	 * 
	 * @return this node attachment
	 */
	public MongoDBNodeAttachment fillInQuery() {
		if (bindKeys != null && bindValues != null) {

			String queryString = null;
			// There is no break, so if several keys equal "query" the last one wins. The indexes
			// line up because setBindValues enforces equal lengths.
			for (int i = 0; i < bindKeys.length; i++) {
				if (bindKeys[i] != null && bindKeys[i].equals(QUERY_KEY)) {
					queryString = bindValues[i];
				}
			}
			// Without a query key, any earlier croppedQueryString stays as it was.
			if (queryString != null) {
				croppedQueryString = SqlEquivalentUtils
						.cropJsonPrimitiveValues(queryString);
			}
		}

		return this;
	}

	@Override
	public String[] getBindKeys() {
		return bindKeys;
	}

	@Override
	public String[] getBindValues() {
		return bindValues;
	}

	@Override
	public int getRowCount() {
		return countCursorId;
	}

	@Override
	public int getRoundTrips() {
		// Zero when the no-database-access flag is set, otherwise one round trip per node.
		return isNoDatabaseAccess() ? 0 : 1;
	}

	@Override
	public int getExecutions() {
		return 1;
	}

	public Integer getCursorId() {
		return null;
	}

	public MongoDBNodeAttachment replaceResolve() {
		// Cursor node types get a new CallNode or FindNode built from the constructor fields only,
		// so croppedQueryString and the cached enums start unset in the copy. Every other node
		// type returns itself.
		return nodeTypeOrdinal == NodeType.callWithCursor.ordinal() ? new CallNode(
				this) : nodeTypeOrdinal == NodeType.findWithCursor.ordinal() ? new FindNode(
				this) : this;
	}

	/**
	 * Counter-backed node: countCursorId becomes the counter and cursor id, and row count and
	 * round trips come from the CounterValue array set through setValues.
	 */
	public static abstract class AbstractCounterNode extends
			MongoDBNodeAttachment implements GenericCounterInterface {

		private static final long serialVersionUID = 1L;

		protected CounterValue[] values;

		protected AbstractCounterNode(MongoDBNodeAttachment baseAttachment) {
			super(baseAttachment.nodeTypeOrdinal,
					baseAttachment.readWriteOrdinal,
					baseAttachment.opTypeFlags, baseAttachment.countCursorId,
					baseAttachment.operationName,
					baseAttachment.collectionName, baseAttachment.bindKeys,
					baseAttachment.bindValues);
		}

		@Override
		public int getCounterId() {
			return countCursorId;
		}

		@Override
		public Integer getCursorId() {
			return getCounterId();
		}

		@Override
		public int getRowCount() {
			return getSumValue(values);
		}

		@Override
		public int getRoundTrips() {
			return getCountValue(values);
		}

		@Override
		public CounterValue[] getValues() {
			return values;
		}

		@Override
		public void setValues(CounterValue[] values) {
			this.values = values;
		}

		/**
		 * Only a first entry with typeId 1 is read; a null array, an empty array or another type
		 * gives -1. Example: count 3 and sum 120 give 3 round trips and a row count of 120.
		 */
		private static int getCountValue(CounterValue[] values) {
			if (values != null && values.length > 0
					&& values[0].typeId == 1) {
				return values[0].count;
			}
			return -1;
		}

		private static int getSumValue(CounterValue[] values) {
			if (values != null && values.length > 0
					&& values[0].typeId == 1) {
				// The long sum is narrowed to int.
				return (int) values[0].sum;
			}
			return -1;
		}

		@Override
		protected void appendDatabaseCommandPrefix(StringBuilder sb,
				StatementViewType viewType, String dbType, String dbName) {
			// Only the PurePath view gets the id prefix, for example "#7 db.users.find({ ? })".
			if (viewType == StatementViewType.PurePathView) {
				sb.append("#").append(countCursorId).append(" ");
			}
		}
	}

	/**
	 * Renders as db.<collection>.connector.call() with no query, flags or using clause. It reports
	 * zero executions, so isCountInDatabaseDashlet excludes it.
	 */
	protected static class CallNode extends AbstractCounterNode {
		private static final long serialVersionUID = 1L;

		private static final String CONNECTOR_CALL_SUFFIX = ".connector.call()";

		protected CallNode(MongoDBNodeAttachment baseAttachment) {
			super(baseAttachment);
		}

		@Override
		public int getExecutions() {
			return 0;
		}

		@Override
		protected void appendDatabaseCommandMain(StringBuilder sb,
				StatementViewType viewType, String dbType, String dbName) {
			sb.append(dbName != null ? dbName : DEFAULT_DATABASE_NAME);
			if (getCollectionName() != null) {
				sb.append(".").append(getCollectionName());
			}
			sb.append(CONNECTOR_CALL_SUFFIX);
		}

		@Override
		protected void appendDatabaseCommandSuffix(StringBuilder sb,
				StatementViewType viewType, String dbType, String dbName) {
		}
	}

	/**
	 * Keeps the base rendering, including the query and the using clause, and adds the counter-id
	 * prefix from AbstractCounterNode.
	 */
	protected static class FindNode extends AbstractCounterNode {
		private static final long serialVersionUID = 1L;

		protected FindNode(MongoDBNodeAttachment baseAttachment) {
			super(baseAttachment);
		}
	}

	@Override
	public boolean isCountInDatabaseDashlet() {
		// Base nodes and FindNode report one execution and are counted; CallNode reports zero and
		// is not.
		return getExecutions() > 0;
	}

	public String getStatusInfo() {
		return null;
	}

	public boolean isTraditionalJDBC() {
		return false;
	}

	@Override
	public String toString() {
		return "MongoDBNodeAttachment [nodeTypeOrdinal=" + nodeTypeOrdinal + ", readWriteOrdinal=" + readWriteOrdinal
				+ ", opTypeFlags=" + opTypeFlags + ", countCursorId=" + countCursorId + ", operationName="
				+ operationName + ", collectionName=" + collectionName + ", bindKeys=" + Arrays.toString(bindKeys)
				+ ", bindValues=" + Arrays.toString(bindValues) + ", croppedQueryString=" + croppedQueryString
				+ ", nodeType=" + nodeType + ", writeConcern=" + writeConcern + ", readPreference=" + readPreference
				+ "]";
	}
	

}
