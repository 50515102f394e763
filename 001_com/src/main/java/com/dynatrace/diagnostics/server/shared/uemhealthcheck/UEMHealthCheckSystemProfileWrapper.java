package com.dynatrace.diagnostics.server.shared.uemhealthcheck;

import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.AgentSettingsConfig;
import com.dynatrace.diagnostics.global.Application;
import com.dynatrace.diagnostics.global.UEMApplicationHealthCheckConfig;
import com.dynatrace.diagnostics.global.configuration.ApplicationPattern;
import com.dynatrace.diagnostics.ruleset.Sensor;
import com.dynatrace.diagnostics.ruleset.SensorConfig;
import com.dynatrace.diagnostics.ruleset.SensorConfigurations;
import com.dynatrace.diagnostics.ruleset.SensorProperty;
import com.dynatrace.diagnostics.ruleset.UserExperienceInjectionProperty;
import com.dynatrace.diagnostics.sdk.string.StringMatcher;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.ApplicationProfileConfig;
import com.dynatrace.diagnostics.server.shared.uemhealthcheck.exception.HttpHealthCheckRequestException;
import com.dynatrace.diagnostics.server.shared.uemhealthcheck.exception.UserExperienceInjectionPropertyException;
import com.dynatrace.diagnostics.server.shared.uemhealthcheck.util.HttpHealthCheckRequestInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import org.apache.commons.httpclient.Header;
import org.apache.commons.lang3.StringUtils;

/**
 * Answers health-check questions against one system profile, using the agent info provider to map
 * a running agent to its agent group and sensor settings.
 */
public class UEMHealthCheckSystemProfileWrapper {

	private final ApplicationConfig systemProfile;
	private final AgentInfoProvider agentInfoProvider;

	public UEMHealthCheckSystemProfileWrapper(ApplicationConfig systemProfile, AgentInfoProvider agentInfoProvider) {
		this.systemProfile = systemProfile;
		this.agentInfoProvider = agentInfoProvider;
	}

	public ApplicationConfig getSystemProfile() {
		return systemProfile;
	}

	/**
	 * @param name
	 *            name of your application
	 * @return true if there are application specific UEM settings configured in the system profile
	 */
	public boolean hasApplicationSpecificUEMSettings(String name) {
		// An unknown application name yields false. Only a non-null app UEM config counts as
		// application-specific settings.
		Application application = systemProfile.getUEMConfig().getApplication(name);
		if (application == null) {
			return false;
		}
		if (application.getAppUEMConfig() != null) {
			return true;
		}
		return false;
	}

	/**
	 * @param name
	 *            name of your application
	 * @return the URI patterns defined for the application
	 */
	public List<ApplicationPattern> getURIPatterns(String name) {
		Application application = systemProfile.getUEMConfig().getApplication(name);
		if (application == null) {
			// An unknown name gives a fresh empty list rather than null, so callers can always
			// iterate.
			return new ArrayList<>();
		}
		return application.getURIPatterns();
	}

	/**
	 * @param excludeConfigName
	 *            to exclude the current application from the eligible applications
	 * @param testURL
	 *            the uri to check for the matching
	 * @return the applications matching the given testURL
	 */
	public List<Application> getMatchingApplications(String excludeConfigName, String testURL) {
		// Order matters: only applications listed before the excluded one are tested, and the name
		// compare ignores case. If the excluded name never appears, every matching non-default
		// application is returned.
		List<Application> list = new ArrayList<>();
		for (Application application : systemProfile.getUEMConfig().getApplications()) {
			//ignore default application
			if (application.isDefault()) {
				continue;
			}
			// if exclude pattern name is reached the list return (to only return other applications without the current one)
			if (application.getName().equalsIgnoreCase(excludeConfigName)) {
				return list;
			}
			//otherwise push the matching application
			if (application.matches(testURL)) {
				list.add(application);
			}
		}
		return list;
	}

	/**
	 * @param applicationConfigName
	 *            name of your application
	 * @param testURL
	 *            testURL
	 * @return true if your testURL matches your configured application
	 */
	public boolean matchesTestURL(String applicationConfigName, String testURL) {
		Application application = systemProfile.getUEMConfig().getApplication(applicationConfigName);
		if (application == null) {
			return false;
		}
		// The default application counts as a match for any URL; the test URL is not consulted for
		// it.
		if (application.isDefault()) {
			return true;
		}
		return application.matches(testURL);
	}

	/**
	 * @return the sensor properties of the end user tagging sensor for the agent referenced by the x-dtHealthCheck httpResponse header
	 */
	public Collection<SensorProperty> getUemSensorProperties(Header healthCheckHttpHeader) {
		if (healthCheckHttpHeader == null) {
			return null;
		}
		// The agent id is taken after the last '|'. For example, "a|b|17" gives 17, and a value
		// without '|' is parsed whole. A trailing '|' or any non-numeric tail raises
		// NumberFormatException, which ends in null.
		try {
			final String headerValue = healthCheckHttpHeader.getValue();

			if (TextUtils.isNullOrEmpty(headerValue)) {
				return null;
			}

			// the agent id is the last "|"-separated part of the header value
			int agentGroupId = Integer.parseInt(headerValue.substring(headerValue.lastIndexOf("|") + 1));

			List<SensorConfig> sensorConfigs = getSensorConfigurationsForAgent(agentGroupId);
			if (sensorConfigs == null) {
				return null;
			}

			// The first sensor config with the servlet end user tagging key wins. If no config has
			// that key, the method returns null.
			for (SensorConfig s : sensorConfigs) {
				if ("com.dynatrace.diagnostics.knowledgesensor.java.servletEndUserTagging".equals(s.getKey())) {
					return s.getSensorProperties();
				}
			}
		} catch (NumberFormatException e) {
			//invalid value
			return null;
		}

		return null;
	}

	/**
	 * @return the collection of application specific health check configurations, according to the applications configured in the system profile (i.e. when application was removed from the system profile, its health
	 *         checks will not be returned here any more)
	 */
	public Collection<UEMApplicationHealthCheckConfig> getActiveConfigs() {
		return getActiveConfigs(systemProfile.getUEMConfig().getUEMHealthCheckConfig().getConfigs(), systemProfile.getUEMConfig().getApplications());
	}

	/**
	 * Each config is added at most once, because of the break, even if several eligible
	 * applications share its name. Names are compared case-sensitively here, unlike in
	 * getMatchingApplications. The eligible set is rebuilt for every config.
	 */
	public static Collection<UEMApplicationHealthCheckConfig> getActiveConfigs(Collection<UEMApplicationHealthCheckConfig> configs, Collection<Application> applications) {

		Collection<UEMApplicationHealthCheckConfig> eligible = new ArrayList<>();
		for (UEMApplicationHealthCheckConfig config : configs) {
			for (Application application : getEligibleApplications(applications)) {
				if (application.getName().equals(config.getName())) {
					eligible.add(config);
					break;
				}
			}
		}
		return eligible;
	}

	/**
	 * Drops auto-detected applications, and non-default applications that lack an app UEM config.
	 */
	private static Collection<Application> getEligibleApplications(Collection<Application> applications) {
		Collection<Application> eligible = new Vector<>();
		for (Application application : applications) {
			if (application.getAutodetectType() != Application.AutoDetectType.none) {
				continue;
			}
			//check if default application is configured or browser monitoring section is missing
			if (!application.isDefault() && application.getAppUEMConfig() == null) {
				continue;
			}
			eligible.add(application);
		}
		return eligible;
	}

	/**
	 * The parameter is compared with AgentInfo.getAgentId(). If several agent infos share that id,
	 * the last one's group wins. Returns null when no agent matches or no agent settings config
	 * references the group. The active profile config must be an ApplicationProfileConfig, or the
	 * cast throws ClassCastException.
	 */
	public List<SensorConfig> getSensorConfigurationsForAgent(int profileId) {
		String agentGroupId = null;

		for (AgentInfo ai : agentInfoProvider.getAgentInfos()) {
			if (ai.getAgentId() == profileId) {
				agentGroupId = ai.getAgentGroupId();
			}
		}

		if (agentGroupId != null) {
			for (AgentSettingsConfig c : systemProfile.getActiveProfileConfig().getAgentSettingsConfigs()) {
				SensorConfigurations sc = c.getSensorConfigurations();
				AgentGroupReference agr = c.getAgentGroup(); //check if agent group exists
				if (agr != null && agr.getKeyId().equals(agentGroupId)) {
					return sc.getSensorConfigurations();
				}
			}
		}
		return null;
	}

	/**
	 * @throws HttpHealthCheckRequestException
	 *             in case an enabled injection rule matching the request URI prevents injection, the configured html pattern is missing
	 *             in the response body, or the response body cannot be read
	 */
	public void validateUemSensorConfig(HttpHealthCheckRequestInterface requestWrapper) throws HttpHealthCheckRequestException {
		// Validation is silently skipped when the header is missing, the agent id cannot be
		// parsed, the agent is unknown, or there is no tagging sensor. Properties are checked in
		// order, and the first violation throws.
		final Collection<SensorProperty> properties = getUemSensorProperties(requestWrapper.getResponseHeader("x-dtHealthCheck"));
		if (properties == null) {
			// no sensor properties available => ignore and continue
			return;
		}
		for (SensorProperty property : properties) {
			if (!(property instanceof UserExperienceInjectionProperty)) {
				continue;
			}
			final UserExperienceInjectionProperty uxip = (UserExperienceInjectionProperty) property;
			// step 1 - is it enabled?
			if (!uxip.isEnabled()) {
				continue;
			}
			// step 2 - does it apply to our uri pattern?
			if (!new StringMatcher(uxip.getUriPattern(), Sensor.MatchType.convertToStringMatch(uxip.getUriPatternMatch())).matches(requestWrapper.getURI().toString())) {
				continue;
			}
			// step 3 - does it apply to our html pattern?
			if (uxip.getInjectionRuleType() == UserExperienceInjectionProperty.InjectionRuleType.dontinject
					|| uxip.getInjectionRuleType() == UserExperienceInjectionProperty.InjectionRuleType.donotinjectsubsequentally) {
				// A matching don't-inject rule fails the check whatever its html pattern is.
				throw new HttpHealthCheckRequestException(requestWrapper.getURI().toString(), new UserExperienceInjectionPropertyException(uxip, uxip.getInjectionRuleType()));
			}
			if (uxip.getInjectionRuleType() == UserExperienceInjectionProperty.InjectionRuleType.before
					|| uxip.getInjectionRuleType() == UserExperienceInjectionProperty.InjectionRuleType.after) {
				// A before/after rule with no html pattern cannot be verified, so it is skipped.
				if (TextUtils.isNullOrEmpty(uxip.getHtmlPattern())) {
					continue;
				}
				try {
					// The response body is read again for each matching rule, and the pattern is
					// searched without regard to case.
					if (!StringUtils.containsIgnoreCase(requestWrapper.getResponseBodyAsString(), uxip.getHtmlPattern())) {
						throw new HttpHealthCheckRequestException(requestWrapper.getURI().toString(), new UserExperienceInjectionPropertyException(uxip, uxip.getHtmlPattern()));
					}
				} catch (IOException e) {
					throw new HttpHealthCheckRequestException(requestWrapper.getURI().toString(), e);
				}
			}
		} /* injection property looper */
	}
}
