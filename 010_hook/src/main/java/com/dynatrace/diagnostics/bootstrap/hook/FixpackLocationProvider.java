/*
 * Maps a version string to a fixpack folder; callers treat null as not found.
 */
package com.dynatrace.diagnostics.bootstrap.hook;

import java.io.File;

public interface FixpackLocationProvider {
	File getFolderForFixpack(String versionStr);
}
