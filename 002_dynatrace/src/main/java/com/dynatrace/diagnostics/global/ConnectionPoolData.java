/*
 * Holds the description of one database connection pool: its name, database, URL, host, type text,
 * user, a numeric type, and an id, size and path. Setters and getters are plain field access with
 * no checks. copy() goes through the protected copy constructor to produce a separate object
 * carrying all ten fields. equals and hashCode agree on the same seven fields and leave out id,
 * poolSize and path, so two pools with different ids but the same connection details compare equal
 * and hash alike.
 */
package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.util.serializer.Confidential;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy("com.dynatrace.diagnostics.collector.shared.protocol.server.CollectorEventChannelSerializationFactory")
public class ConnectionPoolData {

	/**
	 * Starts at -1 until setId is called. ConnectionPoolTable.removeAndPut stores the entry under
	 * this value. It is transient, so Java serialization skips it.
	 */
	@ExcludeFromSerializer("ANY")
	private transient int id = -1;

	@ExcludeFromSerializer("ANY")
	private transient int poolSize = -1;

	/**
	 * Transient like id and poolSize, yet marked confidential. It appears in toString but takes no
	 * part in equals or hashCode.
	 */
	@Confidential
	private transient String path;

	@Confidential
	private String poolName;

	@Confidential
	private String dbName;

	@Confidential
	private String url;

	@Confidential
	private String dbHost;

	private String dbType;

	@Confidential
	private String username;

	/**
	 * Numeric pool type with default 0. Unlike the string fields, it is compared with != and added
	 * raw into the hash.
	 */
	private int type;

	public ConnectionPoolData() {
	}

	/**
	 * Copies every field, including the transient ones, so a copy keeps id, poolSize and path even
	 * where serialization would drop them. String values are immutable, so sharing them leaves the
	 * two objects independent.
	 */
	protected ConnectionPoolData(ConnectionPoolData other) {
		this.id = other.id;
		this.poolName = other.poolName;
		this.dbName = other.dbName;
		this.url = other.url;
		this.dbHost = other.dbHost;
		this.dbType = other.dbType;
		this.username = other.username;
		this.path = other.path;
		this.type = other.type;
		this.poolSize = other.poolSize;
	}

	/**
	 * Always builds a plain ConnectionPoolData, even when called on a subclass, because it calls
	 * this class's constructor directly.
	 */
	public ConnectionPoolData copy() {
		return new ConnectionPoolData(this);
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return this.id;
	}

	public String getPoolName() {
		return this.poolName;
	}

	public String getDbName() {
		return this.dbName;
	}

	public String getUrl() {
		return this.url;
	}

	public int getPoolSize() {
		return this.poolSize;
	}

	public String getDbHost() {
		return this.dbHost;
	}

	public String getDbType() {
		return this.dbType;
	}

	public String getUsername() {
		return this.username;
	}

	public void setPoolName(String poolName) {
		this.poolName = poolName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setPoolSize(int poolSize) {
		this.poolSize = poolSize;
	}

	public void setDbHost(String dbHost) {
		this.dbHost = dbHost;
	}

	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getType() {
		return this.type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPath() {
		return this.path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	@Override
	public int hashCode() {
		// Folds the same seven fields that equals compares with multiplier 31, counting null
		// strings as 0. Overflow in the int arithmetic simply wraps.
		final int prime = 31;
		int result = 1;
		result = prime * result + (this.dbHost == null ? 0 : this.dbHost.hashCode());
		result = prime * result + (this.dbName == null ? 0 : this.dbName.hashCode());
		result = prime * result + (this.dbType == null ? 0 : this.dbType.hashCode());
		result = prime * result + (this.poolName == null ? 0 : this.poolName.hashCode());
		result = prime * result + this.type;
		result = prime * result + (this.url == null ? 0 : this.url.hashCode());
		result = prime * result + (this.username == null ? 0 : this.username.hashCode());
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
		// Uses an exact class comparison rather than instanceof, so a subclass instance never
		// equals a plain ConnectionPoolData even when its fields are identical.
		if (getClass() != obj.getClass()) {
			return false;
		}
		ConnectionPoolData other = (ConnectionPoolData) obj;
		// Each string field is compared null-safely: two nulls count as equal, a single null does
		// not.
		if (this.poolName == null) {
			if (other.poolName != null) {
				return false;
			}
		} else if (!this.poolName.equals(other.poolName)) {
			return false;
		}
		if (this.dbHost == null) {
			if (other.dbHost != null) {
				return false;
			}
		} else if (!this.dbHost.equals(other.dbHost)) {
			return false;
		}
		if (this.dbName == null) {
			if (other.dbName != null) {
				return false;
			}
		} else if (!this.dbName.equals(other.dbName)) {
			return false;
		}
		if (this.dbType == null) {
			if (other.dbType != null) {
				return false;
			}
		} else if (!this.dbType.equals(other.dbType)) {
			return false;
		}
		if (this.type != other.type) {
			return false;
		}
		if (this.url == null) {
			if (other.url != null) {
				return false;
			}
		} else if (!this.url.equals(other.url)) {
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
	public String toString() {
		// Lists all ten fields, including the transient and confidential ones. Null fields print
		// as the text null.
		StringBuilder sb = new StringBuilder();
		sb.append(ConnectionPoolData.class.getSimpleName()).append("[");
		sb.append("id=").append(this.id).append(", ");
		sb.append("url=").append(this.url).append(", ");
		sb.append("dbHost=").append(this.dbHost).append(", ");
		sb.append("dbName=").append(this.dbName).append(", ");
		sb.append("dbType=").append(this.dbType).append(", ");
		sb.append("type=").append(this.type).append(", ");
		sb.append("username=").append(this.username).append(", ");
		sb.append("path=").append(this.path).append(", ");
		sb.append("poolName=").append(this.poolName).append(", ");
		sb.append("poolSize=").append(this.poolSize);
		sb.append("]");
		return sb.toString();
	}
}
