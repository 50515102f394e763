package com.dynatrace.diagnostics.server.shared.license.ws.licensews;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for licenseAgentsConfigDWObject complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "licenseAgentsConfigDWObject", propOrder = { "autoAdk", "autoDB", "autoHadoop", "autoHost",
		"autoJava", "autoMessageBroker", "autoNoSql", "autoNodeJs", "autoPhp", "autoWebBrowser", "autoWebServer",
		"autoWindows", "autoZOS", "devAdk", "devJava", "devPhp", "devWebBrowser", "devWebServer", "devWindows", "id" })
public class LicenseAgentsConfigDWObject {

	// With field access, JAXB binds each field below to an element of the same name. propOrder
	// must list exactly these fields, so adding, removing or renaming one without updating
	// propOrder makes JAXB context creation fail. The fields are primitive ints, so an element
	// missing from the XML unmarshals as 0. That is indistinguishable from an explicit zero count.
	// No range is enforced, and negative values pass through unchanged.
	protected int autoAdk;
	protected int autoDB;
	protected int autoHadoop;
	protected int autoHost;
	protected int autoJava;
	protected int autoMessageBroker;
	protected int autoNoSql;
	protected int autoNodeJs;
	protected int autoPhp;
	protected int autoWebBrowser;
	protected int autoWebServer;
	protected int autoWindows;
	protected int autoZOS;
	protected int devAdk;
	protected int devJava;
	protected int devPhp;
	protected int devWebBrowser;
	protected int devWebServer;
	protected int devWindows;
	// The id is an int here, unlike the String id on LicenseDWObject. An absent id therefore reads
	// as 0, not null.
	protected int id;

	/**
	 * Gets the value of the autoAdk property.
	 * 
	 */
	public int getAutoAdk() {
		return autoAdk;
	}

	/**
	 * Sets the value of the autoAdk property.
	 * 
	 */
	public void setAutoAdk(int value) {
		this.autoAdk = value;
	}

	/**
	 * Gets the value of the autoDB property.
	 * 
	 */
	public int getAutoDB() {
		return autoDB;
	}

	/**
	 * Sets the value of the autoDB property.
	 * 
	 */
	public void setAutoDB(int value) {
		this.autoDB = value;
	}

	/**
	 * Gets the value of the autoHadoop property.
	 * 
	 */
	public int getAutoHadoop() {
		return autoHadoop;
	}

	/**
	 * Sets the value of the autoHadoop property.
	 * 
	 */
	public void setAutoHadoop(int value) {
		this.autoHadoop = value;
	}

	/**
	 * Gets the value of the autoHost property.
	 * 
	 */
	public int getAutoHost() {
		return autoHost;
	}

	/**
	 * Sets the value of the autoHost property.
	 * 
	 */
	public void setAutoHost(int value) {
		this.autoHost = value;
	}

	/**
	 * Gets the value of the autoJava property.
	 * 
	 */
	public int getAutoJava() {
		return autoJava;
	}

	/**
	 * Sets the value of the autoJava property.
	 * 
	 */
	public void setAutoJava(int value) {
		this.autoJava = value;
	}

	/**
	 * Gets the value of the autoMessageBroker property.
	 * 
	 */
	public int getAutoMessageBroker() {
		return autoMessageBroker;
	}

	/**
	 * Sets the value of the autoMessageBroker property.
	 * 
	 */
	public void setAutoMessageBroker(int value) {
		this.autoMessageBroker = value;
	}

	/**
	 * Gets the value of the autoNoSql property.
	 * 
	 */
	public int getAutoNoSql() {
		return autoNoSql;
	}

	/**
	 * Sets the value of the autoNoSql property.
	 * 
	 */
	public void setAutoNoSql(int value) {
		this.autoNoSql = value;
	}

	/**
	 * Gets the value of the autoNodeJs property.
	 * 
	 */
	public int getAutoNodeJs() {
		return autoNodeJs;
	}

	/**
	 * Sets the value of the autoNodeJs property.
	 * 
	 */
	public void setAutoNodeJs(int value) {
		this.autoNodeJs = value;
	}

	/**
	 * Gets the value of the autoPhp property.
	 * 
	 */
	public int getAutoPhp() {
		return autoPhp;
	}

	/**
	 * Sets the value of the autoPhp property.
	 * 
	 */
	public void setAutoPhp(int value) {
		this.autoPhp = value;
	}

	/**
	 * Gets the value of the autoWebBrowser property.
	 * 
	 */
	public int getAutoWebBrowser() {
		return autoWebBrowser;
	}

	/**
	 * Sets the value of the autoWebBrowser property.
	 * 
	 */
	public void setAutoWebBrowser(int value) {
		this.autoWebBrowser = value;
	}

	/**
	 * Gets the value of the autoWebServer property.
	 * 
	 */
	public int getAutoWebServer() {
		return autoWebServer;
	}

	/**
	 * Sets the value of the autoWebServer property.
	 * 
	 */
	public void setAutoWebServer(int value) {
		this.autoWebServer = value;
	}

	/**
	 * Gets the value of the autoWindows property.
	 * 
	 */
	public int getAutoWindows() {
		return autoWindows;
	}

	/**
	 * Sets the value of the autoWindows property.
	 * 
	 */
	public void setAutoWindows(int value) {
		this.autoWindows = value;
	}

	/**
	 * Gets the value of the autoZOS property.
	 * 
	 */
	public int getAutoZOS() {
		return autoZOS;
	}

	/**
	 * Sets the value of the autoZOS property.
	 * 
	 */
	public void setAutoZOS(int value) {
		this.autoZOS = value;
	}

	/**
	 * Gets the value of the devAdk property.
	 * 
	 */
	public int getDevAdk() {
		return devAdk;
	}

	/**
	 * Sets the value of the devAdk property.
	 * 
	 */
	public void setDevAdk(int value) {
		this.devAdk = value;
	}

	/**
	 * Gets the value of the devJava property.
	 * 
	 */
	public int getDevJava() {
		return devJava;
	}

	/**
	 * Sets the value of the devJava property.
	 * 
	 */
	public void setDevJava(int value) {
		this.devJava = value;
	}

	/**
	 * Gets the value of the devPhp property.
	 * 
	 */
	public int getDevPhp() {
		return devPhp;
	}

	/**
	 * Sets the value of the devPhp property.
	 * 
	 */
	public void setDevPhp(int value) {
		this.devPhp = value;
	}

	/**
	 * Gets the value of the devWebBrowser property.
	 * 
	 */
	public int getDevWebBrowser() {
		return devWebBrowser;
	}

	/**
	 * Sets the value of the devWebBrowser property.
	 * 
	 */
	public void setDevWebBrowser(int value) {
		this.devWebBrowser = value;
	}

	/**
	 * Gets the value of the devWebServer property.
	 * 
	 */
	public int getDevWebServer() {
		return devWebServer;
	}

	/**
	 * Sets the value of the devWebServer property.
	 * 
	 */
	public void setDevWebServer(int value) {
		this.devWebServer = value;
	}

	/**
	 * Gets the value of the devWindows property.
	 * 
	 */
	public int getDevWindows() {
		return devWindows;
	}

	/**
	 * Sets the value of the devWindows property.
	 * 
	 */
	public void setDevWindows(int value) {
		this.devWindows = value;
	}

	/**
	 * Gets the value of the id property.
	 * 
	 */
	public int getId() {
		return id;
	}

	/**
	 * Sets the value of the id property.
	 * 
	 */
	public void setId(int value) {
		this.id = value;
	}

}
