/*
 * Keeps the path category detectors for each system profile, keyed by profile and then by
 * application, and serves lookups through DetectorProvider. Profile events rebuild, rename or drop
 * a profile's whole inner map. Building walks the profile's UEM applications, converts their
 * enabled persisted categories through CategoryMapper, and asks each runtime category for its
 * detector. Applications with categorization switched off at profile or application level get an
 * empty list instead of being absent, so a lookup for them does not fall back to the default
 * application's detectors.
 */
package com.dynatrace.diagnostics.server.pathpostprocessing.categorization.config;

import com.dynatrace.diagnostics.global.Application;
import com.dynatrace.diagnostics.global.configuration.pathcategorization.base.PersistentBaseCategory;
import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.base.PathCategory;
import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.base.PathCategoryDetector;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DetectorManager implements DetectorProvider {

	private static final Logger logger = Logger.getLogger("DetectorManager");

	private final CategoryMapper categoryMapper = new CategoryMapper();

	// profile name -> application name -> detectors
	private final Map<String,Map<String,List<PathCategoryDetector>>> detectorsByProfile = new HashMap<>();

	public void createDetectorsForSystemProfile(ApplicationConfig newConfig) {
		Map<String, List<PathCategoryDetector>> detectorsByApp = buildProfileDetectors(newConfig);
		// Replaces any map already stored under this name, so repeated change events do not pile
		// up detectors.
		detectorsByProfile.put(newConfig.getName(), detectorsByApp);
	}

	public void changeProfileName(String oldName, ApplicationConfig config) {
		String newName = config.getName();
		// The entry is removed under the old name before being put under the new one, so a rename
		// to the same name simply puts the entry back.
		Map<String, List<PathCategoryDetector>> detectorsByApp = detectorsByProfile.remove(oldName);
		if (detectorsByApp == null) {
			logger.log(Level.WARNING, String.format("No detectors found for system profile '%s' changing profile name to '%s'. " +
					"Generating new detectors for profile '%s'",oldName, newName, newName));
			// If nothing was stored under the old name, the detectors are rebuilt from the config
			// so the renamed profile still gets entries.
			detectorsByApp = buildProfileDetectors(config);
		}
		detectorsByProfile.put(newName,detectorsByApp);
	}

	private Map<String, List<PathCategoryDetector>> buildProfileDetectors(ApplicationConfig newConfig) {
		Map<String, List<PathCategoryDetector>>   detectorsByApp = new HashMap<>();
		for (Application app : (Collection<Application>) (Collection) newConfig.getUEMConfig().getApplications()) {
			// The profile-wide switch is checked per application, so with it off every application
			// still gets an entry, and each entry is empty.
			if (!newConfig.getUEMConfig().isCategorizationEnabled() || !app.getCategorizationConfig().isCategorizationEnabled()) {
				detectorsByApp.put(app.getName(), Collections.emptyList());
			} else {
				Collection<PersistentBaseCategory> categories = app.getCategorizationConfig().getCategories().values();
				List<PathCategory<?>> categoriesInLogic = categoryMapper.createCategories(categories); // convert from persistent to logic

				// Made unmodifiable because getDetectors returns this same list object to every
				// caller.
				List<PathCategoryDetector> detectors = Collections.unmodifiableList(createDetectors(categoriesInLogic));
				detectorsByApp.put(app.getName(), detectors);
			}
		}
		return detectorsByApp;
	}

	private List<PathCategoryDetector> createDetectors(List<PathCategory<?>> categoriesInLogic) {
		List<PathCategoryDetector> detectors = new ArrayList<>();
		for (PathCategory<?> cat : categoriesInLogic) {
			detectors.add(cat.createDetector());
		}
		return detectors;
	}

	public void removeDetectorsForSystemProfile(ApplicationConfig removedProfile) {
		String removedName = removedProfile.getName();
		Map<String, List<PathCategoryDetector>> purged = detectorsByProfile.remove(removedName);
		if (purged == null) {
			// Removing an unknown profile only logs a warning and leaves the map unchanged.
			logger.log(Level.WARNING, String.format("No detectors found for system profile '%s' when removing system profile", removedName));
		}
	}

	@Override
	public List<PathCategoryDetector> getDetectors(String profileName, String applicationName) {
		Map<String, List<PathCategoryDetector>> detectorsByApp = detectorsByProfile.get(profileName);
		if (detectorsByApp == null) {
			// An unknown profile yields an empty list.
			return Collections.emptyList();
		}
		List<PathCategoryDetector> detectors = detectorsByApp.get(applicationName);
		// If the application is unknown and the profile has no entry named Default Application,
		// the result is null.
		if (detectors == null) {
			// unknown applications fall back to the 'Default Application' detectors
			detectors = detectorsByApp.get("Default Application");
		}
		return detectors;
	}

}
