/*
 * Holds the UEM settings of a profile: a list of configured applications whose first entry is one
 * default application, a set of autodetected applications, the default per-application
 * configuration, an autodetect mode, a health-check config, a domain config with a saved snapshot,
 * and two agent names. The default application and the default configuration are tied together
 * through setDefaultApplicationUEMConfig. Restore, setApplications and clone add entries through
 * addApplication, so an equal application is not added a second time and a default entry only
 * overwrites the kept default's state. saveState and restoreValidatedState write and read the same
 * memento keys, and clone gives the copy its own collections and cloned applications.
 */
package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.global.configuration.pathcategorization.PathCategorizationConfig;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * UEM Configuration object
 */
@SerializedBy(value = {"com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory","com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory"})
public class UEMConfig extends AbstractEditableConfig {

	// The four application fields below carry an exclusion for the client-server serialization
	// factory, while the two categorization fields carry the value "ANY".
	@ExcludeFromSerializer(value="com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private CopyOnWriteArrayList<Application> applications = new CopyOnWriteArrayList<>();

	@ExcludeFromSerializer(value="com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private Application defaultApplication;

	// Autodetected applications are kept apart from the configured list; getApplication searches
	// them second, and createAppUEMConfig adds one to the list when it gets its own configuration.
	@ExcludeFromSerializer(value="com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private CopyOnWriteArraySet<Application> autodetectedApplications = new CopyOnWriteArraySet<Application>();

	// The same object as the default application's own configuration, because
	// setDefaultApplicationUEMConfig sets both.
	@ExcludeFromSerializer(value="com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private ApplicationUEMConfiguration defaultApplicationUEMConfig;

	@ExcludeFromSerializer("ANY")
	private boolean categorizationEnabled = true;

	@ExcludeFromSerializer("ANY")
	private PathCategorizationConfig defaultCategorizationConfig = new PathCategorizationConfig();

	private String javaScriptAgentName;

	private String monitorRequestName;

	public final static String MEMENTO_TYPE_ID = "uemconfiguration";
	// Property keys written by saveState and read back by restoreValidatedState; the two DEFAULT
	// names are also the restore fallbacks when a key is missing.
	public final static String PROPERTY_AUTODETECT_TYPE = "autodetecttype";
	public final static String PROPERTY_JAVASCRIPT_AGENT_NAME = "javascriptagentname";
	public final static String PROPERTY_MONITOR_REQUEST_NAME = "monitorrequestname";
	public final static String PROPERTY_DEFAULT_EXHAUSTED = "defaultexhausted";
	public final static String DEFAULT_JAVASCRIPT_AGENT_NAME = "dtagent";
	public final static String DEFAULT_MONITOR_REQUEST_NAME = "dynaTraceMonitor";

	public Collection<Application> getAutodetectedApplications() {
		// Returns the live set, not a copy, unlike getApplications.
		return autodetectedApplications;
	}

	// Null is ignored; otherwise the set is replaced by a new copy, so later changes to the
	// argument do not reach this object.
	public void setAutodetectedApplications(Collection<Application> newAutoApps) {
		if (newAutoApps == null) {
			return;
		}
		autodetectedApplications = new CopyOnWriteArraySet<Application>(newAutoApps);
	}

	public UEMConfig() {
		javaScriptAgentName = DEFAULT_JAVASCRIPT_AGENT_NAME;
		monitorRequestName = DEFAULT_MONITOR_REQUEST_NAME;
		defaultApplication = Application.createDefault();
		applications.add(defaultApplication); // Default Application is always the first in list
		// defaultApplication must exist before this call, since the setter writes the
		// configuration into it.
		setDefaultApplicationUEMConfig(ApplicationUEMConfiguration.createDefault());
	}

	void clearNonDefaultApplications() {
		// Keeps only the entry identical to defaultApplication; the others are collected first and
		// then removed in one removeAll call. The capacity size()-1 counts every entry but the
		// default one.
		List<Application> toRemove = new ArrayList<Application>(applications.size() - 1);
		for (Application app : applications) {
			if (app != defaultApplication) {
				toRemove.add(app);
			}
		}
		applications.removeAll(toRemove);
	}

	public Collection<Application> getApplications() {
		return new ArrayList<Application>(applications);
	}

	// Returns a copy of the list split into two runs that each keep their relative order: entries
	// whose autodetect type is none first, then all others. Example: [default, A(none), B(auto),
	// C(none)] becomes [default, A, C, B] when the default's type is none.
	private Collection<Application> getApplicationsAutodetectLast() {
		List<Application> copy = new ArrayList<Application>(applications);
		List<Application> autodetectedApplications = new ArrayList<Application>();
		
		for(Application app: copy){
			if(app.getAutodetectType() != Application.AutoDetectType.none){
				autodetectedApplications.add(app);
			}
		}
		
		if(!autodetectedApplications.isEmpty()){
			copy.removeAll(autodetectedApplications);
			copy.addAll(autodetectedApplications);
		}

		return copy;
	}

	public void sortApplicationsByType() {
		// Rebuilding through setApplications keeps the default in front, because
		// clearNonDefaultApplications leaves it in place and a default entry only has its state
		// copied.
		setApplications(getApplicationsAutodetectLast()); // re-adding them is enough for auto-sorting
	}

	public void setApplications(Collection<Application> applications) {
		// A null argument leaves the list unchanged. Otherwise every non-default entry is dropped
		// and the given ones are re-added in order through addApplication, which skips duplicates.
		if (applications == null) {
			return;
		}
		clearNonDefaultApplications();
		for (Application app : applications) {
			addApplication(app);
		}
	}

	/**
	 * Adds an application, if not already contained in system profile.
	 * Returns the contained instance if an equal application already exists.
	 */
	public Application addApplication(Application application) {
		// A null argument is returned as null and nothing changes.
		if (application != null) {
			// For a default entry the argument itself is returned, not the kept
			// defaultApplication.
			if (application.isDefault()) {
				// replace state of default application, don't add new one
				defaultApplication.restoreState(application.saveState());
			} else {
				// indexOf compares with equals, so an equal but distinct instance resolves to the
				// one already held, and that one is returned.
				int contains = applications.indexOf(application);
				// overwrite the identical app
				if (contains != -1) {
					application = applications.get(contains);
				} else {
					applications.add(application);
				}
			}
		}
		return application;
	}

	public void removeApplication(Application application) {
		// Default application must not be removed
		if (application != null && application != defaultApplication) {
			applications.remove(application);
		}
	}

	// Looks up by exact name, searching the configured list first and then the autodetected set;
	// the first hit wins, and a null or unknown name gives null.
	public Application getApplication(String name) {
		if (name != null) {
			for (Application application : applications) {
				if (application.getName().equals(name)) {
					return application;
				}
			}
			for (Application application : autodetectedApplications) {
				if (application.getName().equals(name)) {
					return application;
				}
			}
		}
		return null;
	}

	// Unlike getApplication, only the configured list is searched and each application decides
	// through matches; the first match in list order, starting with the default, is returned.
	public Application getMatchingApplication(String name) {
		if (name != null) {
			for (Application application : applications) {
				if (application.matches(name)) {
					return application;
				}
			}
		}
		return null;
	}

	public Application getDefaultApplication() {
		return defaultApplication;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public void saveState(MementoInterface parent, MementoCacheInterface cache) {
		// default config is mandatory
		if (getDefaultApplicationUEMConfig() == null) {
			setDefaultApplicationUEMConfig(ApplicationUEMConfiguration.createDefault());
		}

		// The default configuration is written directly under parent, and the default application
		// is not written as an entry of its own; only its exhausted flag is kept, as a boolean
		// property.
		cache.addMementoChild(parent, getDefaultApplicationUEMConfig());
		if (getDefaultApplication() != null) {
			parent.putBoolean(PROPERTY_DEFAULT_EXHAUSTED, getDefaultApplication().isUemVolumeExhausted());
		}

		// Only non-default applications go under the "applications" child, which
		// restoreValidatedState reads back.
		MementoInterface applicationsChild = parent.createChild("applications");
		for (Application application : applications) {
			if (!application.isDefault()) {
				cache.addMementoChild(applicationsChild, application);
			}
		}

		parent.putEnum(PROPERTY_AUTODETECT_TYPE, getAutodetect_type());
		parent.addChild(healthCheckConfig.saveState());
		parent.addChild(domainConfig.saveState());
		parent.putString(PROPERTY_JAVASCRIPT_AGENT_NAME, getJavaScriptAgentName());
		parent.putString(PROPERTY_MONITOR_REQUEST_NAME, getMonitorRequestName());
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {

		// Without this child the default configuration set by the constructor stays in place.
		MementoInterface defaultChild = memento.getChild("uemappconfig");
		if (defaultChild != null) {
			setDefaultApplicationUEMConfig(cache.restoreObjectState(defaultChild,
					new ApplicationUEMConfiguration()));
		}
		// A missing exhausted flag keeps the current value.
		if (getDefaultApplication() != null) {
			getDefaultApplication().setUemVolumeExhausted(
					memento.getBoolean(PROPERTY_DEFAULT_EXHAUSTED, getDefaultApplication().isUemVolumeExhausted()));
		}

		MementoInterface appsChild = memento.getChild("applications");
		if (appsChild != null) {
			MementoInterface[] applicationChildren = appsChild.getChildren("application");
			// The custom list is reset only when the stored node holds application children;
			// otherwise the present entries stay.
			if (applicationChildren != null) {
				// reset the custom application list
				clearNonDefaultApplications();
				for (MementoInterface applicationMemento : applicationChildren) {
					Application application = cache.restoreObjectState(applicationMemento, new Application());
					if (application.isDefault()) {
						// a stored default application carries the default config
						if (application.getAppUEMConfig() != null) {
							setDefaultApplicationUEMConfig(application.getAppUEMConfig());
							getDefaultApplication().setUemVolumeExhausted(
									application.isUemVolumeExhausted());
						}
					} else {
						// addApplication drops an entry equal to one already restored.
						addApplication(application);
					}
				}
			}
		}

		// A missing property yields autodetect_none, which differs from the field's initial
		// autodetect_domain.
		autodetectType= memento.getEnum(PROPERTY_AUTODETECT_TYPE, AutoDetectType.autodetect_none);
		MementoInterface healthCheckConfigMemento = memento.getChild(UEMHealthCheckConfig.MEMENTO_TYPE_ID);
		if (healthCheckConfigMemento != null) {
			healthCheckConfig.restoreState(healthCheckConfigMemento);
		}
		MementoInterface domainMemento = memento.getChild(UEMDomainConfig.MEMENTO_TYPE_ID);
		if (domainMemento != null) {
			// Restoring into both domain objects makes the saved snapshot equal the restored
			// config.
			domainConfig.restoreState(domainMemento);
			savedDomainConfig.restoreState(domainMemento);
		}
		setJavaScriptAgentName(memento.getString(PROPERTY_JAVASCRIPT_AGENT_NAME, DEFAULT_JAVASCRIPT_AGENT_NAME));
		setMonitorRequestName(memento.getString(PROPERTY_MONITOR_REQUEST_NAME, DEFAULT_MONITOR_REQUEST_NAME));

		assert getDefaultApplicationUEMConfig() != null : "No Default ApplicationUEMConfiguration could be read";
	}

	@Override
	public UEMConfig clone() {
		// super.clone copies fields shallowly, so each collection and sub-config is replaced below
		// so the copy does not share them with this object.
		UEMConfig result = (UEMConfig) super.clone();

		result.applications = new CopyOnWriteArrayList<Application>();
		result.defaultApplication = defaultApplication.clone();

		if (autodetectedApplications != null) {
			result.autodetectedApplications = new CopyOnWriteArraySet<Application>();
			for (Application autodetectedApplication : this.autodetectedApplications) {
				result.autodetectedApplications.add(autodetectedApplication.clone());
			}
		}

		// Setting the cloned default config also stores it in result.defaultApplication, which
		// must already be the clone assigned just above.
		result.setDefaultApplicationUEMConfig(defaultApplicationUEMConfig.clone());
		// The list is rebuilt with the cloned default first; each cloned entry then passes through
		// addApplication, so a clone that reports isDefault only copies its state into the
		// result's default.
		result.applications.add(result.defaultApplication);

		for (Application applicationUEMConfiguration : this.applications) {
			result.addApplication(applicationUEMConfiguration.clone());
		}

		result.healthCheckConfig = healthCheckConfig.clone();
		result.domainConfig = (UEMDomainConfig) domainConfig.clone();
		result.savedDomainConfig = (UEMDomainConfig) savedDomainConfig.clone();
		result.javaScriptAgentName = javaScriptAgentName;
		result.monitorRequestName = monitorRequestName;

		return result;
	}

	public void replaceMeasureKey(StaticMeasureKey old, StaticMeasureKey newOne) {
		// Swaps the key in the default configuration and in every application that has its own
		// configuration; getApplications gives a copy of the list to iterate.
		defaultApplicationUEMConfig.replaceKey(old, newOne);
		for (Application application : getApplications()) {
			if(application.getAppUEMConfig() != null){
				application.getAppUEMConfig().replaceKey(old, newOne);
			}
		}
	}

	/**
	 * @param autodetectType the autodetectType to set
	 */
	public void setAutodetect_type(AutoDetectType autodetectType) {
		this.autodetectType = autodetectType;
	}

	/**
	 * @return the autodetectType
	 */
	public AutoDetectType getAutodetect_type() {
		return autodetectType;
	}


	public void setDefaultApplicationUEMConfig(ApplicationUEMConfiguration uemConfig) {
		// Both the field and the default application end up holding the same object, so changes
		// made through either are seen by both.
		defaultApplicationUEMConfig = uemConfig;
		defaultApplication.setAppUEMConfig(uemConfig);
	}

	public ApplicationUEMConfiguration getDefaultApplicationUEMConfig() {
		return defaultApplicationUEMConfig;
	}

	/** Whether the paths of this profile are categorized at all. */
	public boolean isCategorizationEnabled() {
		return categorizationEnabled;
	}

	/** The categorization each application starts with. */
	public PathCategorizationConfig getDefaultCategorizationConfig() {
		return defaultCategorizationConfig;
	}

	/**
	 * Create an ApplicationUEMConfig for an application. This means an UEMConfig from the defaults is
	 * created
	 */
	public ApplicationUEMConfiguration createAppUEMConfig(Application application) {
		// Null is rejected with an exception; the assertion, when enabled, also requires that the
		// application has no configuration yet and is known as configured or autodetected.
		if (application == null) {
			throw new IllegalArgumentException("Parameter application must not be null.");
		}
		assert application.getAppUEMConfig() == null && (applications.contains(application) || autodetectedApplications.contains(application)) : "Application not defined in System Profile";

		// The new configuration starts as a clone of the default one, so later edits do not reach
		// the default.
		ApplicationUEMConfiguration emptyConfig = getDefaultApplicationUEMConfig().clone();

		// An autodetected application becomes a configured one here; contains compares with
		// equals.
		if (!applications.contains(application)) {
			applications.add(application);
		}
		application.setAppUEMConfig(emptyConfig);
		return emptyConfig;
	}

	public String getTestUrl(String appName) {
		return healthCheckConfig.getTestUrl(appName);
	}

	public void settTestUrl(String appName, String url) {
		// Delegates to the health-check config, which ignores a null name or URL.
		healthCheckConfig.setTestUrl(appName, url);
	}
	
	public enum AutoDetectType {
		autodetect_none,
		autodetect_domain,
		autodetect_appId,
		autodetect_appIdAndDomain
	}

	private AutoDetectType autodetectType = AutoDetectType.autodetect_domain; 

	public void setHealthCheckConfig(UEMHealthCheckConfig healthCheckConfig) {
		this.healthCheckConfig = healthCheckConfig;
	}

	public UEMHealthCheckConfig getUEMHealthCheckConfig() {
		return healthCheckConfig;
	}

	// Field initializers run in textual order before the constructor body, so this and the domain
	// objects exist by the time any method uses them.
	private UEMHealthCheckConfig healthCheckConfig = new UEMHealthCheckConfig();

	public void setUEMDomainConfig(UEMDomainConfig domainConfig) {
		// The saved snapshot is a clone taken at set time, so later edits to domainConfig only
		// reach it through saveUEMDomainConfig.
		this.domainConfig = domainConfig;
		this.savedDomainConfig = (UEMDomainConfig) domainConfig.clone();
	}

	public void saveUEMDomainConfig() {
		this.savedDomainConfig = (UEMDomainConfig) domainConfig.clone();
	}

	public UEMDomainConfig getUEMDomainConfig() {
		return domainConfig;
	}
	private UEMDomainConfig domainConfig = new UEMDomainConfig();
	// Must follow domainConfig, as its initializer clones it; the snapshot starts equal to the
	// initial domain config.
	private UEMDomainConfig savedDomainConfig = (UEMDomainConfig)domainConfig.clone();

	public String getJavaScriptAgentName() {
		return javaScriptAgentName;
	}

	public void setJavaScriptAgentName(String javaScriptAgentName) {
		this.javaScriptAgentName = javaScriptAgentName;
	}

	public String getMonitorRequestName() {
		return monitorRequestName;
	}

	public void setMonitorRequestName(String monitorRequestName) {
		this.monitorRequestName = monitorRequestName;
	}
}
