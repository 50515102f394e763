/*
 * Lets a record carry a PathIdentifier that callers can read and replace.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.pathidentifier;

import com.dynatrace.diagnostics.global.PathIdentifier;

public interface RecordWithPathIdentifier {

	void setPathIdentifier(PathIdentifier pathIdentifier);
	PathIdentifier getPathIdentifier();
}
