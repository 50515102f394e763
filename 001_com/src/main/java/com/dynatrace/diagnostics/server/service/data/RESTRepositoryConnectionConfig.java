/*
 * Connection settings for a database repository, bound to XML under the root element
 * "pwhconnectionconfiguration". Because field access is used, the XML names come from the field
 * annotations, while the getters and setters serve Java callers. The nested DatabaseType enum
 * names the supported database kinds and maps each one to the DBMS value used elsewhere.
 */
package com.dynatrace.diagnostics.server.service.data;

import com.dynatrace.diagnostics.server.shared.util.DBMS;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "pwhconnectionconfiguration")
@XmlAccessorType(XmlAccessType.FIELD)
public class RESTRepositoryConnectionConfig {

	/**
	 * Only user and password are marked required in the schema; the other elements are optional.
	 */
	@XmlElement(name = "user", required = true, nillable = false)
	private String user;

	@XmlElement(name = "password", required = true, nillable = false)
	private String password;

	/**
	 * dbname, host and port are optional elements; an absent one leaves the field null.
	 */
	@XmlElement(name = "dbname", required = false, nillable = true)
	private String dbname;

	@XmlElement(name = "dbms", required = false, nillable = true)
	private DatabaseType dbms;

	@XmlElement(name = "host", required = false, nillable = true)
	private String host;

	@XmlElement(name = "port", required = false, nillable = true)
	private String port;

	/**
	 * The two primitive flags default to false when their elements are absent.
	 */
	@XmlElement(name = "useurl", required = false, nillable = true)
	private boolean useUrl;

	@XmlElement(name = "usessl", required = false, nillable = true)
	private boolean useSsl;

	@XmlElement(name = "url", required = false, nillable = true)
	private String url;

	/**
	 * The constant names are used as the XML values as they are, for example
	 * <dbms>postgresql</dbms>.
	 */
	@XmlEnum
	public enum DatabaseType {
		embedded,
		sqlserver,
		oracle,
		db2,
		postgresql;

		/**
		 * Maps each constant to the DBMS value of the same kind, for example sqlserver to
		 * DBMS.SQLServer.
		 */
		public DBMS toDBMS() {
			switch (this) {
				case embedded:
					return DBMS.embedded;
				case sqlserver:
					return DBMS.SQLServer;
				case oracle:
					return DBMS.Oracle;
				case db2:
					return DBMS.DB2;

				case postgresql:
					return DBMS.PostgreSQL;
				// Every constant has its own case, so this branch exists only to satisfy the
				// compiler's need for a return.
				default:
					return null;
			}
		}
	}

	public String getDbname() {
		return dbname;
	}

	public void setDbname(String dbname) {
		this.dbname = dbname;
	}

	/**
	 * These accessor names differ from the field names, but XML binding uses the field names
	 * ("useurl" and "usessl").
	 */
	public boolean isUseurl() {
		return useUrl;
	}

	public void setUseurl(boolean useURL) {
		this.useUrl = useURL;
	}

	public boolean isUsessl() {
		return useSsl;
	}

	public void setUsessl(boolean useSSL) {
		this.useSsl = useSSL;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public DatabaseType getDbms() {
		return dbms;
	}

	public void setDbms(DatabaseType dbms) {
		this.dbms = dbms;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

}
