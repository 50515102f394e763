/*
 * A migration strategy that is run once after it has been built.
 */
package com.dynatrace.diagnostics.cmd.migration.entity;

public interface Migrator {
	
	public void run() throws Exception;
}
