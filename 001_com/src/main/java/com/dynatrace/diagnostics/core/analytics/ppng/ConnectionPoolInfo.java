/*
 * Connection pool details for a database statement record, copied field by field from a connection
 * pool node attachment or filled in through setters. getSource derives a single source value from
 * a subset of these fields through ConnectionPoolRecord.
 */
package com.dynatrace.diagnostics.core.analytics.ppng;

import com.dynatrace.diagnostics.core.analytics.ConnectionPoolRecord;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.ConnectionPoolInfoInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.ConnectionPoolNodeAttachment;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ConnectionPoolInfo implements ConnectionPoolInfoInterface {

	private String username;
	private String url;
	private int poolSize;
	private String poolName;
	private String poolUsername;
	private String dbType;
	private String dbName;
	private String dbHost;
	private String path;
	private int type;

	/**
	 * Leaves every string field null and both int fields zero until the setters fill them.
	 */
	public ConnectionPoolInfo() {
	}

	/**
	 * All fetched data is copied from the ConnectionPoolNodeAttachment.
	 */
	public ConnectionPoolInfo(final ConnectionPoolNodeAttachment attachment) {
		// Each value is read from the attachment once here, so later changes to the attachment do
		// not reach this object.
		username = attachment.getUsername();
		url = attachment.getUrl();
		poolSize = attachment.getPoolSize();
		poolName = attachment.getPoolName();
		poolUsername = attachment.getPoolUsername();
		dbType = attachment.getDbType();
		dbName = attachment.getDbName();
		dbHost = attachment.getDbHost();
		path = attachment.getPath();
		type = attachment.getType();
	}

	@Override
	public String getUsername() {
		return username;
	}

	public void setUsername(final String username) {
		this.username = username;
	}

	@Override
	public String getUrl() {
		return url;
	}

	public void setUrl(final String url) {
		this.url = url;
	}

	public int getPoolSize() {
		return poolSize;
	}

	public void setPoolSize(final int poolSize) {
		this.poolSize = poolSize;
	}

	@Override
	public String getPoolName() {
		return poolName;
	}

	public void setPoolName(final String poolName) {
		this.poolName = poolName;
	}

	@Override
	public String getPoolUsername() {
		return poolUsername;
	}

	public void setPoolUsername(final String poolUsername) {
		this.poolUsername = poolUsername;
	}

	@Override
	public String getDbType() {
		return dbType;
	}

	public void setDbType(final String dbType) {
		this.dbType = dbType;
	}

	@Override
	public String getDbName() {
		return dbName;
	}

	public void setDbName(final String dbName) {
		this.dbName = dbName;
	}

	@Override
	public String getDbHost() {
		return dbHost;
	}

	public void setDbHost(String dbHost) {
		this.dbHost = dbHost;
	}

	@Override
	public String getPath() {
		return path;
	}

	public void setPath(final String path) {
		this.path = path;
	}

	@Override
	public int getType() {
		return type;
	}

	public void setType(final int type) {
		this.type = type;
	}

	public String getSource() {
		// Only type, poolUsername, dbName, dbHost, poolName and url feed the source; username,
		// path and poolSize do not affect it, so two pools differing only there yield the same
		// source.
		return ConnectionPoolRecord.getSource(type, poolUsername, dbName, dbHost, poolName,
				url);
	}
}
