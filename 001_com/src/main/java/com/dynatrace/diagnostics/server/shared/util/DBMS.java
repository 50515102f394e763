/*
 * Enumerates the supported repository databases. Each constant carries a display name, an optional
 * minimum version string with its numeric major/minor parts, a default port and a connection
 * validation query. The constructor validates the name and version text, fromOrd maps an ordinal
 * back to a constant, and toDatabaseType maps each constant to the REST connection config's
 * database type.
 */
package com.dynatrace.diagnostics.server.shared.util;

import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.service.data.RESTRepositoryConnectionConfig;

/**
 * List of supported database management systems.
 * 
 */
public enum DBMS {
	/**
	 * Declaration order fixes the ordinals that fromOrd resolves, so reordering or inserting
	 * constants changes which constant a given ordinal returns. embedded has no minimum version,
	 * so hasMinVersion is false for it and getMinVersionMessage returns "".
	 */
	embedded(Messages.RepositoryConfig_DBMS_EMBEDDED, null, "53337", 0, 0, "values 1"),// NOLS
	Oracle(Messages.RepositoryConfig_DBMS_ORACLE, "10g", "1521", 10, 0, "select 1 from dual"),// NOLS
	DB2(Messages.RepositoryConfig_DBMS_DB2, "9.7", "50000", 9, 7, "select 1 from sysibm.sysdummy1"),// NOLS
	SQLServer(Messages.RepositoryConfig_DBMS_SQL_SERVER, "2008", "1433", 10, 0, "select 1"),// NOLS
	PostgreSQL(Messages.RepositoryConfig_DBMS_POSTGRE_SQL, "9.1", "5432", 9, 1, "select 1");// NOLS

	private static final String ORACLE_VALIDATION_QUERY = "select 1 from dual";
	private static final String SQL_SERVER_VALIDATION_QUERY = "select 1";
	private static final String DB2_VALIDATION_QUERY = "select 1 from sysibm.sysdummy1";
	private static final String POSTGRESQL_VALIDATION_QUERY = "select 1";
	private static final String EMBEDDED_VALIDATION_QUERY = "values 1";

	private final String displayName;
	private final String minSupportedVersion;
	private final String defaultPort;
	private int minSupportedMajorVersion = 0;
	private int minSupportedMinorVersion = 0;
	private final String validationQuery;


	private DBMS(String displayName, String minVersion, String defaultPort,
			int minSupportedMajorVersion, int minSupportedMinorVersion,
			String validationQuery) {

		// Enum constructors run when the class initializes, so a null or empty display name here
		// fails initialization of the whole enum, not just one constant.
		if (displayName != null && !displayName.isEmpty()) {
			this.displayName = displayName;
		} else {
			throw new IllegalArgumentException("Illegal DBMS display name");// NOLS
		}

		// Null is allowed and means no minimum version; only an empty string is rejected.
		if (minVersion == null || !minVersion.isEmpty()) {
			this.minSupportedVersion = minVersion;
		} else {
			throw new IllegalArgumentException("Illegal DBMS minimum version");// NOLS
		}

		this.defaultPort = defaultPort;
		this.minSupportedMajorVersion = minSupportedMajorVersion;
		this.minSupportedMinorVersion = minSupportedMinorVersion;
		this.validationQuery = validationQuery;
	}

	public static DBMS fromOrd( int ord ) {
		// The explicit check turns a bad ordinal, such as -1 or 5, into an
		// IndexOutOfBoundsException with a fixed message.
		if (ord < 0 || ord >= values().length) {
			throw new IndexOutOfBoundsException("Invalid ordinal");
		}

		return values()[ord];
	}
	
	public RESTRepositoryConnectionConfig.DatabaseType toDatabaseType() {
		switch (this) {
		case embedded:
			return RESTRepositoryConnectionConfig.DatabaseType.embedded;
		case Oracle:
			return RESTRepositoryConnectionConfig.DatabaseType.oracle;
		case DB2:
			return RESTRepositoryConnectionConfig.DatabaseType.db2;
		case SQLServer:
			return RESTRepositoryConnectionConfig.DatabaseType.sqlserver;
		case PostgreSQL:
			return RESTRepositoryConnectionConfig.DatabaseType.postgresql;
		default:
			return null;
		}
	}
	
	public String getDisplayName() {
		return displayName;
	}

	public String getMinVersion() {
		return minSupportedVersion;
	}

	public boolean hasMinVersion() {
		return minSupportedVersion != null;
	}

	public String getMinVersionMessage() {
		// For Oracle this merges the message template with its display name and "10g".
		if (hasMinVersion()) {
			return TextUtils.merge(Messages.RepositoryConfig_MIN_SUPPORTED_DBMS_VERSION_MESSAGE,
					new Object[] { getDisplayName(), getMinVersion() });
		}
		return "";
	}

	public String getDefaultPort() {
		return defaultPort;
	}

	public int getMinSupportedMajorVersion() {
		return minSupportedMajorVersion;
	}

	public int getMinSupportedMinorVersion() {
		return minSupportedMinorVersion;
	}

	public String getValidationQuery() {
		return validationQuery;
	}
}
