/*
 * Defines default host labels for the supported warehouse database types, each showing its
 * database name.
 */
package com.dynatrace.diagnostics.infrastructure;

import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

public enum RepositoryHostLabel implements HostLabel {

	DB2("DB2"),
	ORACLE("Oracle"),
	SQLSERVER("Microsoft SQL Server"),
	POSTGRES("PostgreSQL"),
	AZURE_SQL("Microsoft SQL Azure");

	private final String dbName;

	private final String description;

	/**
	 * @param dbName
	 */
	private RepositoryHostLabel(final String dbName) {
		this.dbName = dbName;
		// The description is built once per constant by passing the database name to
		// TextUtils.merge with the shared warehouse host group message.
		description = TextUtils.merge(Messages.CmdbConfigManager_PERFORMANCE_WAREHOUSE_HOST_GROUP_DESCRIPTION, dbName);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		return dbName;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDescription() {
		return description;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getId() {
		// Returns the constant identifier, such as SQLSERVER, rather than the display name
		// Microsoft SQL Server.
		return name();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isDefault() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public InfrastructureType getType() {
		return InfrastructureType.Label;
	}

}
