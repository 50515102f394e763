package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.types.purepath.nodeattachment.AttachmentType;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.ConnectionPoolInfoInterface;

import com.dynatrace.diagnostics.global.ConnectionPoolData;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public final class ConnectionPoolNodeAttachment extends AbstractNodeAttachment implements ConnectionPoolInfoInterface {

	private static final long serialVersionUID = 1L;

	public static final AttachmentType<ConnectionPoolNodeAttachment> TYPE = AttachmentType.create(12);
	
	/**
	 * Created lazily by getData, so every delegating getter and setter works on a fresh, empty
	 * ConnectionPoolData when none was given. hashCode, equals and toString read this field
	 * directly and see null until then.
	 */
	private ConnectionPoolData data;
	
	/** Occupied size of the pool; -1 if not set. */ 
	private int occupiedPoolSize = -1;
	
	/** User name that takes precedence over the pool data's user name, if set. */ 
	private String username;
	
	
	
	static {
		// Registered under 12, the same value getId returns.
		registerAttachement(ConnectionPoolNodeAttachment.class, 12);
	}
		
	public ConnectionPoolNodeAttachment() {
	}
	
	public ConnectionPoolNodeAttachment(final ConnectionPoolData i_data) {
		this.data = i_data;
	}
	
	public ConnectionPoolData getData() {
		if (this.data == null) {
			this.data = new ConnectionPoolData();
		}
		return this.data;
	}
	
	public void setData(final ConnectionPoolData data) {
		// Null is ignored, so once data is set it cannot be cleared back to null.
		if (data != null) {
			this.data = data;
		}
	}

	/**
	 * 
	 * @return the type of the connection pool data
	 */
	public int getType() {
		return getData().getType();
	}
	
	public void setType(int type) {
		getData().setType(type);
	}
	
	public String getPath() {
		return this.getData().getPath();
	}
	
	public void setPath(String path) {
		this.getData().setPath(path);
	}
	
	public String getPoolName() {
		return this.getData().getPoolName();
	}
	
	public void setPoolName(String poolName) {
		this.getData().setPoolName(poolName);
	}
	
	public String getDbName() {
		return this.getData().getDbName();
	}
	
	public void setDbName(String dbname) {
		this.getData().setDbName(dbname);
	}
		
	public String getUrl() {
		return this.getData().getUrl();
	}
	
	public void setUrl(String i_url) {
		this.getData().setUrl(i_url);
	}
	
	public int getPoolSize() {
		return this.getData().getPoolSize();
	}

	public int getPoolId() {
		return this.getData().getId();
	}

	public void setPoolId(int poolId) {
		this.getData().setId(poolId);
	}
	
	public void setPoolSize(int poolSize) {
		this.getData().setPoolSize(poolSize);
	}
	
	/**
	 * 
	 * @param host name or IP address of the database's host
	 */
	public void setDbHost(String host) {
		this.getData().setDbHost(host);
	}
	
	/**
	 * 
	 * @return the name or IP address of the database's host; can be null
	 */
	public String getDbHost() {
		return this.getData().getDbHost();
	}

	/**
	 * Sets the connection pool's database type, like MSSQL or Oracle.
	 * 
	 * @param dbType identifier for the database management system
	 */
	public void setDbType(String dbType) {
		this.getData().setDbType(dbType);
	}
	
	/**
	 * 
	 * @return the  connection pool's database type, like MSSQL or Oracle; can be null
	 */
	public String getDbType() {
		return this.getData().getDbType();
	}
	
	/**
	 * Sets the user name of the underlying pool data {@link #data}.
	 * @param poolId user name of the pool
	 */
	public void setPoolUsername(String poolId) {
		this.getData().setUsername(poolId);
	}
	
	/**
	 * Returns the user name of the underlying pool data.
	 * @return user name of the pool; may be <code>null</code>
	 */
	public String getPoolUsername() {
		return this.getData().getUsername();
	}
	
	/**
	 * The attachment's own username takes precedence. The pool data's name is used only when that
	 * username is null.
	 */
	public String getActiveUsername() {
		if (this.username != null) {
			return this.username;
		}
		return this.getData().getUsername();
	}
	
	public String getUsername() {
		return this.username;
	}
	
	public void setUsername(final String username) {
		this.username = username;
	}
	
	public int getOccupiedPoolSize() {
		return this.occupiedPoolSize;
	}
	
	public void setOccupiedPoolSize(final int occupiedPoolSize) {
		this.occupiedPoolSize = occupiedPoolSize;
	}

	/**
	 * Only data and username take part. occupiedPoolSize is left out of both hashCode and equals,
	 * which keeps the two consistent.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.data == null) ? 0 : this.data.hashCode());
		result = prime * result + ((this.username == null) ? 0 : this.username.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final ConnectionPoolNodeAttachment other = (ConnectionPoolNodeAttachment) obj;
		if (this.data == null) {
			if (other.data != null) {
				return false;
			}
		} else if (!this.data.equals(other.data)) {
			return false;
		}
		if (this.username == null) {
			if (other.username != null) {
				return false;
			}
		} else if (!this.username.equals(other.username)) {
			return false;
		}
		return true;
	}

	@Override
	public byte getId() {
		return 12;
	}
	
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment#toString()
	 */
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder(128);
		builder.append("ConnectionPoolNodeAttachment").append(" [");
		builder.append("data=");
		builder.append(this.data==null?"null":this.data.toString());
		builder.append(", occupiedPoolSize=").append(this.occupiedPoolSize);
		builder.append(", username=").append(this.username);
		builder.append("]");
		return builder.toString();
	}

}
