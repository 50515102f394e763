/*
 * Holds documentation link strings; getInstanceMigrationLink returns one fixed instance-migration
 * guide address.
 */
package com.dynatrace.diagnostics.cmd.migration;

public abstract class DocLinks {

	public static String getInstanceMigrationLink() {
		return "https://www.vendor.example/support/doc/appmon/installation/upgrade-and-migration-guide/migration-tool/migrating-server-instances-to-separate-installations/";
	}

}
