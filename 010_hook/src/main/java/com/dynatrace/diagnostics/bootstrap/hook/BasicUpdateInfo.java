/*
 * Queries and marks one installed update: version, id, type, directory and bundles, plus in-use,
 * active, failure and deletion-marker state.
 */
package com.dynatrace.diagnostics.bootstrap.hook;

import java.io.File;
import java.util.Collection;

import org.osgi.framework.Version;

public interface BasicUpdateInfo {

	Version getVersion();

	boolean isInUse();

	File getDirectory();

	Collection<BaseBundle> getUpdateBundles();

	boolean setToBeDeleted();

	boolean shouldBeDeleted();

	boolean hasInstallationFailed();

	boolean isActive();

	void setIsInUse();

	String getId();
	
	String getUpdateType();

}
