package com.dynatrace.diagnostics.server.shared.util;

public class PermissionCheckResult {
	
	/**
	 * Separate from PermissionType, though both declare CONNECTIVITY.
	 */
	public enum PermissionCategory {
		CONNECTIVITY, SCHEMA_CREATION, NORMAL_OPERATION
	}
	
	private PermissionCategory category;
	
	/**
	 * Field initializers run before this body even though they are declared below, so the passed
	 * type and dbms replace the null defaults. Category stays null until setCategory.
	 */
	public PermissionCheckResult(
			PermissionType type,
			DBMS dbms) {

		this.type = type;
		this.dbms = dbms;
	}
	
	/// Query to be executed during the check
	private String sqlStatement = "";
	
	// Flag which shows if the operation has been successful
	private boolean successful = false;
	
	// The dbms being used
	private DBMS dbms;
	
	// Additional remark about the check
	private String remark = "";
	
	// The type of the test performed
	private PermissionType type = null;
	
	// The result containing the state of the repository database
	private RepositoryStateInfo result = null;

	public String getSqlStatement() {
		return sqlStatement;
	}

	public void setSqlStatement(String sqlStatement) {
		this.sqlStatement = sqlStatement;
	}

	/**
	 * False until setSuccessful(true) is called.
	 */
	public boolean isSuccessful() {
		return successful;
	}

	public void setSuccessful(boolean successful) {
		this.successful = successful;
	}

	public DBMS getDbms() {
		return dbms;
	}

	public void setDbms(DBMS dbms) {
		this.dbms = dbms;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public PermissionType getType() {
		return type;
	}

	public void setType(PermissionType type) {
		this.type = type;
	}

	public RepositoryStateInfo getResult() {
		return result;
	}

	public void setResult(RepositoryStateInfo result) {
		this.result = result;
	}
	
	public PermissionCategory getCategory() {
		return category;
	}

	public void setCategory(PermissionCategory category) {
		this.category = category;
	}

	public static enum PermissionType {
		CONNECTIVITY, READ_DATA, WRITE_DATA, CREATE_TABLE, DROP_TABLE, TRUNCATE_TABLE, CREATE_FUNCTION, DROP_FUNCTION, CREATE_TEMP_TABLE, TRUNCATE_TEMP_TABLE, DROP_TEMP_TABLE, CREATE_INDEX, DROP_INDEX, UTF16,
		PAGESIZE, USER_TEMP_SPACE, COLLATION, DBMS_VERSION, MULTIPLE_SERVERS;
		
		/**
		 * Returns the number of constants, 19 here, so it changes whenever a constant is added.
		 * Each call builds a new values() array.
		 */
		public static int getCount() {
			return PermissionType.values().length;
		}
	}
}
