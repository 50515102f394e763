/*
 * Holds XPath-style path strings that address elements and attributes of the server and repository
 * configuration XML; it declares only constants.
 */
package com.dynatrace.diagnostics.cmd.migration.util;

public abstract class ServerConfigXmlHelper {
	private static final String EMBEDDED_REPO_PATH_ATTR_NAME = "embededdatapath";
	public static final String COLLECTOR_LOGPATH = "/dynatrace/serverconfig/collectorconfig/loggingconfig/@path";
	public static final String LOGGINGPATH = "/dynatrace/serverconfig/loggingconfig/@path";
	public static final String INSTANCE_ELEM = "/dynatrace/serverconfig/settings/server";
	public static final String INSTANCE_ATTR_NAME = "instancename";
	/**
	 * Spells out INSTANCE_ELEM + "/@" + INSTANCE_ATTR_NAME literally, so a change to either must
	 * be repeated here.
	 */
	public static final String INSTANCE_NAME = "/dynatrace/serverconfig/settings/server/@instancename";
	public static final String OOPA_LOGPATH = "/dynatrace/serverconfig/settings/oopanalyzer/@logpath";

	private static final String CONNECTION_ELEM = "/dynatrace/repositoryconfig/repository/connection";
	public static final String EMBEDDED_REPO_PATH =  CONNECTION_ELEM + "/@" + EMBEDDED_REPO_PATH_ATTR_NAME;
}
