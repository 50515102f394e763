/*
 * Checks that the server agents that served an application's health-check response are known and
 * have consistent versions. The agent ids come from the response header 'x-dtAgentId' supplied by
 * a response provider; readAgentIds splits that value on '|' into integers. Each id is then
 * resolved through the agent info provider. The check fails at the first missing or unparsable
 * header, unknown agent, missing master agent or master/sub version mismatch. Otherwise every
 * agent older than the running version adds a warning to a CheckStatusFactory, and the check ends
 * as WARNING if any warning was added, else as passed.
 */
package com.dynatrace.diagnostics.server.shared.uemhealthcheck;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.Application;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.uemhealthcheck.exception.AgentIdHeaderException;
import com.dynatrace.diagnostics.server.shared.uemhealthcheck.util.HttpHealthCheckRequestFactory;
import com.dynatrace.diagnostics.util.modern.Version;

import java.util.Collection;

import org.apache.commons.httpclient.Header;

public class AgentVersionCheck extends AppSpecificCheck {

	/**
	 * Supplies the response whose agent id header is read; if it is null, getAgentIdHeader returns
	 * null and the check fails as not supported.
	 */
	private HttpHealthCheckResponseProvider responseProvider;
	/**
	 * Resolves agent ids, and the master ids of sub agents, to AgentInfo; a null result for either
	 * ends the check as failed.
	 */
	private AgentInfoProvider agentInfoProvider;

	public AgentVersionCheck(Application app, ApplicationConfig profile,
			DocLinkProvider docLinkProvider,
			ProgressChangeCallback progressCallback,
			HttpHealthCheckRequestFactory httpFactory,
			HttpHealthCheckResponseProvider responseProvider,
			AgentInfoProvider agentInfoProvider) {
		super(Messages.AgentVersionCheck_TITLE,
				Messages.AgentVersionCheck_DESCRIPTION, app, profile,
				docLinkProvider, progressCallback, httpFactory);

		this.responseProvider = responseProvider;
		this.agentInfoProvider = agentInfoProvider;
	}

	@Override
	public CheckStatus runInternal() {
		// Gathers the outdated-agent warnings over all agents; a status is built from it only if
		// at least one warning was added.
		CheckStatusFactory f = new CheckStatusFactory(this);

		Collection<Integer> agentIds;
		try {
			// readAgentIds throws for an absent header, an empty value or any part that is not a
			// decimal integer, for example "12|ab" fails on "ab"; the exception carries the
			// header, so the catch can tell absent from malformed.
			Header agentIdHeader = getAgentIdHeader(responseProvider);
			agentIds = readAgentIds(agentIdHeader);
		} catch (AgentIdHeaderException e) {
			if (!e.hasHeader()) {
				// NO SUPPORTED AGENT
				return fireFailed(Messages.AgentVersionCheck_ERROR_NOT_SUPPORTED,
						"response header 'x-dtAgentId' not found",
						Anchors.AGENTVERSIONCHECK_INVALID_RESPONSE_HEADER);
			} else {
				// header present, but its value could not be parsed
				return fireFailed(Messages.AgentVersionCheck_ERROR_INVALID_RESPONSE,
						"invalid response header 'x-dtAgentId': "
								+ e.getHeader().getValue(),
						Anchors.AGENTVERSIONCHECK_INVALID_RESPONSE_HEADER);
			}
		}

		// Returns on the first agent that fails, so later agents are not examined and warnings
		// gathered so far are dropped. A value of just "|" splits into no ids, so the loop is
		// skipped and the check passes.
		for (Integer agentId : agentIds) {
			AgentInfo agentInfo = agentInfoProvider.getAgentInfo(agentId
					.intValue());

			// An unknown agent reuses the invalid-header anchor rather than a separate one.
			if (agentInfo == null) {
				// No Agent Info is available
				return fireFailed(Messages.AgentVersionCheck_ERROR_UNKNOWN_AGENT,
						"no agent info available for agent " + agentId,
						Anchors.AGENTVERSIONCHECK_INVALID_RESPONSE_HEADER);
			}

			// A sub agent must run exactly the same parsed version as its master; the comparison
			// is on Version objects, not on the raw strings.
			if (agentInfo.isSubAgent()) {
				AgentInfo master = agentInfoProvider.getAgentInfo(agentInfo
						.getMasterAgentId());

				if (master == null) {
					// master agent not found!
					return fireFailed(Messages.AgentVersionCheck_ERROR_MASTER_AGENT_NOT_FOUND,
							"the masteragent with id '"
									+ Integer.toHexString(agentInfo
											.getMasterAgentId())
									+ "' could not be found",
									Anchors.AGENTVERSIONCHECK_MASTERAGENT_NOT_FOUND);
				} else {
					String masterVersion = master.getAgentVersion();
					String subVersion = agentInfo.getAgentVersion();

					if (!Version.parseVersion(masterVersion).equals(
							Version.parseVersion(subVersion))) {
						return fireFailed(
								Messages.AgentVersionCheck_ERROR_MASTER_SUB_VERSION_MISMATCH,
								"Version mismatch: masteragent "
										+ master.getName()
										+ "("
										+ Integer.toHexString(master
												.getAgentId())
										+ ") vs. subagent "
										+ agentInfo.getName()
										+ "("
										+ Integer.toHexString(agentInfo
												.getAgentId()) + ")",
										Anchors.AGENTVERSIONCHECK_MASTER_SUB_VERSION_MISMATCH);
					}
				}
			}

			// Reached only by agents that passed the checks above, including sub agents whose
			// version matches their master.
			addOutdatedWarning(agentInfo, f);

		}

		// Warnings yield the factory-built status with the warnings anchor; with none, the check
		// passes.
		if (f.hasWarnings()) {
			return f.build(Messages.AgentVersionCheck_HEADER_WARNINGS,
					Anchors.AGENTVERSIONCHECK_WARNINGS);
		} else {
			return firePassed(Messages.AgentVersionCheck_MESSAGE_OK,
					"AgentVersionCheck successful");
		}
	}

	/**
	 * Adds a warning when the running version is greater than the agent's, for example when the
	 * agent reports an older release; an agent at the same or a newer version adds nothing. The
	 * user message merges the agent name into the template, and the log text also names the raw
	 * version.
	 */
	private void addOutdatedWarning(AgentInfo agentInfo, CheckStatusFactory f) {
		Version v = Version.parseVersion(agentInfo.getAgentVersion());
		if (Version.current.isVersionGreater(v)) {
			f.addWarning(
					TextUtils.merge(Messages.AgentVersionCheck_WARNING_OUTDATED,
							new Object[] { agentInfo.getName() }),
					"outdated agent found: " + agentInfo.getName()
							+ "; Version: " + agentInfo.getAgentVersion());
		}
	}
}
