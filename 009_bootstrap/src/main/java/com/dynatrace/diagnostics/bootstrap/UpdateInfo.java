package com.dynatrace.diagnostics.bootstrap;

import java.util.Collection;

import org.osgi.framework.Version;

/**
 * Provides information about a given fixpack. Based on this information the
 * update-service will decide what to do with a given fixpack.
 * 
 */
public interface UpdateInfo {

	/**
	 * The type of the update.
	 * 
	 * @return The type of the update.
	 */
	UpdateType getUpdateType();

	/**
	 * If this is set to true then the fixpack is not only deleted during the
	 * next update but also removed from the bootstrap directories cycles and
	 * the info shall never be returned again.
	 * 
	 * @return true if the given fixpack shall be deleted on the next update
	 */
	boolean shouldBeDeleted();

	/**
	 * The id of the given fixpack.
	 * 
	 * @return see {@link UpdateResult#getTargetId()} for expected ids
	 * 
	 */
	String getId();

	/**
	 * If this is set to true then this fixpack is currently active by the
	 * current agent. The active cycle is not handled by the {@link Updater} and
	 * should thus be ignored.
	 * 
	 * @return true if this fixpack is the active fixpack.
	 */
	boolean isActive();

	/**
	 * Describes whether the installation of this fixpack has failed.
	 * 
	 * @return true if the last installation failed
	 */
	boolean hasInstallationFailed();

	/**
	 * All update-resources of bundles contained in this fixpack. This includes
	 * the main fixpack as well as all FragmentBundle-Resource based bundles.
	 * 
	 * @return all update-resources of bundles which are part of this bundle -
	 *         never-empty
	 */
	Collection<UpdateBundle> getAllUpdateResources();

	/**
	 * The version of this fixpack. This is the version of all bundles
	 * contained. (Note that hot-fixes and jvm-dependent fixpacks
	 * (FragmentBundle-Resource bundles) do not influence this)
	 * 
	 * @return the version of this fixpack - never null
	 */
	Version getVersion();

	/**
	 * All bundles that are part of this update-info. This includes all
	 * hotfixes.
	 * 
	 * @return all bundles which are part of this fixpack - never-empty
	 */
	Collection<UpdateBundle> getUpdates();

	/**
	 * All agent-resources of bundles contained in this fixpack. This includes
	 * the main fixpack as well as all FragmentBundle-Resource based bundles.
	 * 
	 * @return all agent-resources of bundles which are part of this
	 *         update-info - never-empty
	 */
	Collection<AgentResBundle> getAgentResources();

	/**
	 * Checks whether this bundle contains a bundle with the given symbolic-name
	 * and the given version exactly.
	 * 
	 * @param symbolicName
	 * @param version
	 * @return true if the given bundle is contained, false otherwise.
	 */
	boolean hasBundle(String symbolicName, Version version);

	/**
	 * If this is set to true then the fixpack is used by some agent-cycle
	 * (possible to be the active fixpack or a fixpack of some particular
	 * downstream agent cycle) - note that this does not guarantee that the
	 * fixpack is used by an existent cycle; this is only a updated local
	 * variable.
	 * 
	 * @return true if the given fixpack is used by some cycle.
	 */
	boolean isUsed();

}
