/*
 * Supplies the current time that journal entries use as their timestamp prefix.
 */
package com.dynatrace.diagnostics.cmd.migration.journal;

import java.util.Date;

public interface TimeProvider {

	public Date getDateTime();
}
