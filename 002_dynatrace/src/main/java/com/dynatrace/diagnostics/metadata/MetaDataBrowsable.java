/*
 * Contract exposing an enabled flag that callers can set and query.
 */
package com.dynatrace.diagnostics.metadata;

public interface MetaDataBrowsable {

	public void setEnabled(boolean enabled);

	public boolean isEnabled();

}
