package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.core.datacenter.shared.AbstractCommunicationNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.AttachmentType;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.CommunicationSideAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.SqlEquivalentNodeAttachmentInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * Node-attachment for database requests (Cassandra)
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public final class CassandraNodeAttachment extends AbstractCommunicationNodeAttachment implements SqlEquivalentNodeAttachmentInterface { 

	/** Attachment type. */
	public static final AttachmentType<CassandraNodeAttachment> TYPE = AttachmentType.create( 39 );

	/**
	 * Each keyword carries a leading and trailing space so it can sit directly between command and
	 * column family, e.g. "add TO users".
	 */
	private static final String FROM_KEYWORD = " FROM ";
	private static final String INTO_KEYWORD = " INTO ";
	private static final String TO_KEYWORD = " TO ";
	
	private static final String USING_KEYWORD = " USING ";

	public static final String BATCH_MUTATE ="batch_mutate";
	
	public static final String ADD = "add";
	public static final String INSERT = "insert";
	
	private static final String INVALID_CONSISTENCY_MESSAGE = "invalid ConsistencyLevel";

	/**
	 * Derived only from whether a query string was passed at construction: a query means Datastax,
	 * none means Thrift.
	 */
	protected static enum ClientType{
		Datastax, Thrift;
	}

	/**
	 * The no-arg constructor leaves Thrift. setQuery does not change the client type afterwards.
	 */
	private CassandraNodeAttachment.ClientType clientType = ClientType.Thrift;
	
	
	/**
	 * Consistency level enumeration, this mirrors what is set for cassandra.
	 * Each level has a numeric value and a display name.
	 */
	public static enum ConsistencyLevel {
		/**
		 * The numeric values are what setConsistency(int) stores and what getConsistencyName
		 * matches, so renumbering changes the name shown for already stored values.
		 */
		ONE(1, "ONE"),
		QUORUM(2, "QUORUM"),
		LOCAL_QUORUM(3, "LOCAL_QUORUM"),
		EACH_QUORUM(4, "EACH_QUORUM"),
		ALL(5, "ALL"),
		ANY(6, "ANY"),
		TWO(7, "TWO"),
		THREE(8, "THREE");

		public final int value;
		public final String name;

		private ConsistencyLevel(int value, String name) {
			this.value = value;
			this.name = name;
		}
	}

	private static final long serialVersionUID = 1L;

	/** Required consistency level. */
	private int consistency;

	/** Name of the column family */
	private String columnFamily;

	/** Amount of affected entries/rows. */
	private int count;
	
	/** the query string */
	private String query;
	
	/** The side on which the query occurred */
	private byte querySide;

	/** the given bind values */
	private BindValues bindValues;
	
	/** Type for the storage of the bind values */
	private static class BindValues {
		private String[] keys;
		private String[] values;
		private BindValues() {}
		private BindValues(String[] keys, String[] values) {
			// Arrays are kept only when both are non-null and of equal length. Otherwise keys and
			// values both stay null, and the bind getters return null rather than mismatched
			// arrays.
			if (keys == null || values == null || keys.length != values.length) {
				return;
			}
			this.keys = keys;
			this.values = values;
		}
		private String[] getKeys() { return keys; }
		private String[] getValues() { return values; }
	}
	
	/**
	 * Constructor.
	 */
	public CassandraNodeAttachment() {
		super( TYPE );
	}

	/**
	 * Creates a new Cassandra node attachment
	 * @param columnFamily name of the column family
	 * @param consistency the consistency of the query
	 * @param count return count of the query
	 */
	public CassandraNodeAttachment( String columnFamily, int consistency, int count) {
		// A null query makes this a Thrift attachment, with an empty bind-value holder.
		this( columnFamily, consistency, count, null, (byte) 0);
	}

	/**
	 * Creates a new Cassandra node attachment
	 * @param columnFamily name of the column family
	 * @param consistency the consistency of the query
	 * @param count return count of the query
	 * @param query query string, if null the thrift remote call is assumed
	 * @param communicationSide communication side of the query
	 */	
	public CassandraNodeAttachment( String columnFamily, int consistency, int count, String query, byte communicationSide) {
		this(columnFamily, consistency, count, query, communicationSide, new BindValues());
	}

	/**
	 * Creates a new Cassandra node attachment
	 * @param columnFamily name of the column family
	 * @param consistency the consistency of the query
	 * @param count return count of the query
	 * @param query query string, if null the thrift remote call is assumed
	 * @param communicationSide communication side of the query
	 * @param bindKeys keys of the bind values
	 * @param bindValues the bind values
	 */	
	public CassandraNodeAttachment(String columnFamily, int consistency, int count, String query, byte communicationSide, String[] bindKeys, String[] bindValues) {
		this(columnFamily, consistency, count, query, communicationSide, new BindValues(bindKeys, bindValues));
	}
	
	/**
	 * Creates a new Cassandra node attachment
	 * @param columnFamily name of the column family
	 * @param consistency the consistency of the query
	 * @param count return count of the query
	 * @param query query string, if null the thrift remote call is assumed
	 * @param communicationSide communication side of the query
	 * @param bindValues the bind values, may be null
	 */
	private CassandraNodeAttachment(String columnFamily, int consistency, int count, String query, byte communicationSide, BindValues bindValues) {
		super( TYPE );

		this.consistency = consistency;
		this.columnFamily = columnFamily;
		this.count = count;
		this.query = query;
		this.querySide = communicationSide;
		if (this.query != null) {
			this.clientType = ClientType.Datastax;
		} else {
			this.clientType = ClientType.Thrift;
		}
		// After these constructors bindValues is never null. The no-arg constructor leaves it
		// null, which is why the bind getters check for it.
		this.bindValues = bindValues == null ? new BindValues() : bindValues;
	}

	public int getConsistency() {
		return consistency;
	}

	/**
	 * Get the name of this Cassandra consistency level. See the
	 * {@link ConsistencyLevel} enum for the implementation list.
	 * @return The name of this consistency level or CassandraNodeAttachment.INVALID_CONSISTENCY_MESSAGE
	 * if none could be found.
	 */
	private String getConsistencyName() {
		// Linear scan over the enum. An unmatched value, such as the 0 left by the no-arg
		// constructor, falls through to INVALID_CONSISTENCY_MESSAGE.
		for (int i=0; i<ConsistencyLevel.values().length; i++) {			
			if (consistency==ConsistencyLevel.values()[i].value) {
				return ConsistencyLevel.values()[i].name;
			}
		}
		// Returns the constant itself, so callers can detect it by reference.
		return INVALID_CONSISTENCY_MESSAGE;
	}
	
	/**
	 * Set the consistency value. Be careful, there is no checking for if this is a valid
	 * consistency level. A {@link ConsistencyLevel} implementation is preferred if it is
	 * known, which level should be set.
	 * @param consistency The numeric value of the consistency level to set for Cassandra
	 */
	public void setConsistency( int consistency ) {
		this.consistency = consistency;
	}

	/**
	 * Set the consistency value to a enum value. See the list of implemented
	 * {@link ConsistencyLevel} in this node attachment class.
	 * @param consistency The value of the consistency level enumeration
	 */
	public void setConsistency(ConsistencyLevel consistency) {
		// A null level throws NullPointerException.
		this.consistency = consistency.value;
	}
	
	public String getColumnFamily() {
		return columnFamily;
	}

	/**
	 * Set the columnFamily name which is used for the request
	 * @param columnFamily
	 */
	public void setColumnFamily( String columnFamily ) {
		this.columnFamily = columnFamily;
	}
	
	/**
	 * Retrieve the query string
	 * @return query
	 */
	public String getQuery() {
		return query;
	}

	/**
	 * Set the query string
	 * @param query
	 */
	public void setQuery( String query ) {
		this.query = query;
	}
	
	@Override
	public int getRowCount() {
		return count;
	}
	
	@Override
	public int getRoundTrips() {
		return 1;
	}

	/**
	 * Set the amount of rows/columns which is affected by the request.
	 * @param count
	 */
	public void setCount( int count ) {
		this.count = count;
	}
	
	public byte getCommunicationSide() {
		return querySide;
	}

	public void setQuerySide( byte side) {		
		this.querySide = side;
	}	
	
	public byte getQuerySide() {
		return querySide;
	}
		
	public CommunicationSideAttachment.CommunicationTechnology getCommunicationTechnology() {
		if (clientType == ClientType.Datastax) {
			return CommunicationSideAttachment.CommunicationTechnology.Datastax;
		}
		return CommunicationSideAttachment.CommunicationTechnology.Thrift;
	}

	/**
	 * Examples: "add" gives "add TO ", "insert" gives "insert INTO ", "get" gives "get FROM ",
	 * "batch_mutate" gives just "batch_mutate". A null command appends nothing.
	 */
	protected void appendSqlEquivalentCommand(final StringBuilder sb, final String command) {
		if (command != null) {
			sb.append(command);
			if (!command.equals(BATCH_MUTATE)) {
				if (command.equals(ADD)) {
					sb.append(TO_KEYWORD);
				}
				else if (command.equals(INSERT)) {
					sb.append(INTO_KEYWORD);
				}
				else {
					sb.append(FROM_KEYWORD);
				}
			}
		}
	}
	
	/**
	 * Nothing is appended for a null or batch_mutate command. Otherwise, e.g. subject "ks" and
	 * column family "users" give "ks.users"; a null subject gives just "users".
	 */
	protected void appendSqlEquivalentSubject(final StringBuilder sb, final String command, final String subjectName) {
		if (command == null || command.equals(BATCH_MUTATE)) {
			return;
		}
		if (subjectName != null) {
			sb.append(subjectName).append(".");
		}
		sb.append(columnFamily);
	}

	protected void appendSqlEquivalentSuffix(final StringBuilder sb, final String command) {
		// The command is ignored. An unknown level still produces " USING invalid
		// ConsistencyLevel" here.
		sb.append(USING_KEYWORD).append(getConsistencyName());
	}

	@Override
	public String getDatabaseStatement(final StatementViewType type, final String command, final String subjectName) {
		// A query string is shown as given, plus " USING QUORUM" only for a known level. Without a
		// query the statement is assembled, e.g. "get FROM ks.users USING QUORUM" in the database
		// view and "ks.users USING QUORUM" otherwise.
		StringBuilder sb = new StringBuilder(64);
		
		if (query != null) {
			sb.append(query);
			// Reference comparison holds because getConsistencyName returns the constant itself
			// when no level matches.
			if (getConsistencyName() != INVALID_CONSISTENCY_MESSAGE) {
				appendSqlEquivalentSuffix(sb, null);
			}

		} else {
			// The command and its keyword appear only in the database view.
			if (type == StatementViewType.DatabaseView) {
				appendSqlEquivalentCommand(sb, command);
			}
			appendSqlEquivalentSubject(sb, command, subjectName);
			appendSqlEquivalentSuffix(sb, command);
		}
		return sb.toString();		
	}

	@Override
	public String[] getBindKeys() {
		if (bindValues == null) {
			return null;
		}
		return bindValues.getKeys();
	}

	@Override
	public String[] getBindValues() {
		if (bindValues == null) {
			return null;
		}
		return bindValues.getValues();
	}

	/**
	 * Cassandra database calls always count as one execution in the database.
	 */
	@Override
	public int getExecutions() {
		return 1;
	}

	/**
	 * Cassandra database calls force to count as database execution.
	 */
	@Override
	public boolean isCountInDatabaseDashlet() {
		// Always true, since getExecutions always returns 1.
		return (getExecutions() > 0);
	}
	
	/**
	 * Cassandra attachments carry no status info.
	 * 
	 * @return null
	 */
	public String getStatusInfo() {
		return null;
	}
	
	/**
	 * Cassandra calls are not traditional JDBC, so simply return false.
	 */
	public boolean isTraditionalJDBC() {
		return false;
	}

	/**
	 * Null or unequal-length arrays leave both keys and values null.
	 */
	public void setBindValues(String[] bindKeys, String[] bindValues) {
		this.bindValues = new BindValues(bindKeys, bindValues);
	}

	/**
	 * Assigns keys directly and skips the length check that the BindValues constructor applies, so
	 * keys and values may differ in length.
	 */
	public void test_setBindKeys(String[] bindKeys) {
		if (bindValues == null) {
			bindValues = new BindValues();
		}
		bindValues.keys = bindKeys;
	}
	
	public void test_setBindValues(String[] bindValues) {
		if (this.bindValues == null) {
			this.bindValues = new BindValues();
		}
		this.bindValues.values = bindValues;
	}
	
	/**
	 * Cassandra does not implement special error detection.
	 */
	@Override
	public boolean isSpecialErrorDetected() {
		return false;
	}

}
