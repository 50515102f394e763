/*
 * Derives a tier for each exec path from the agent that tagged it, and also serves as its own
 * detection handler. detectTier reads the agent's name, host and group label and picks a TierType
 * from the agent's technology type and properties. The shared TierKeyFactory turns these into a
 * key, and the resulting Tier is never a root tier. The handler callbacks delegate to
 * DefaultTierDetectionHandler, except for end-user path nodes that carry an action attachment: for
 * those, the client duration and error flags are added to the tier directly.
 */
package com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.detectors;

import com.dynatrace.diagnostics.core.analytics.puremodel.TierKey;
import com.dynatrace.diagnostics.core.analytics.puremodel.TierKeyFactory;
import com.dynatrace.diagnostics.core.analytics.puremodel.TierType;
import com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.DefaultTierDetectionHandler;
import com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.Tier;
import com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.TierCreationContext;
import com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.TierDetectionHandler;
import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AnalyzableAgentRecord;
import com.dynatrace.diagnostics.global.TechnologyType;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.google.common.base.Optional;

import java.util.Objects;
import java.util.Properties;

public class AgentTierDetector extends AbstractTierDetector implements TierDetectionHandler {

	/**
	 * Fallback label used by detectTier when the agent group is null, which can only happen when
	 * assertions are disabled.
	 */
	private static final String unknownGroupLabel = "<unknown>";

	private final TierKeyFactory tierKeyFactory;

	/**
	 * Each mapper turns agent properties into a TierType, and determineTierType consults them in a
	 * fixed order that depends on the technology type.
	 */
	private final PropertiesToTierTypeMapper mainFramePropertyMapper = new MainFramePropertyToTierTypeMapper();
	private final PropertiesToTierTypeMapper webserverPropertyMapper = new WebserverPropertyToTierTypeMapper();
	private final PropertiesToTierTypeMapper browserNameMapper = new BrowserNameToTierTypeMapper();
	private final PropertiesToTierTypeMapper oneAgentTechnologyMapper = new OneAgentTechnologyToTierTypeMapper();
	private final PropertiesToTierTypeMapper messageBrokerSubTechMapper = new MessageBrokerSubTechTypeMapper();
	private final PropertiesToTierTypeMapper cassandraPropertiesMapper = new CassandraPropertiesToTierTypeMapper();


	public AgentTierDetector(TierKeyFactory tierKeyFactory) {
		this.tierKeyFactory = Objects.requireNonNull(tierKeyFactory);
	}

	@Override
	public Optional<Tier> detectTier(ExecPathInterface epi) {
		AnalyzableAgentRecord agent = epi.getTagAgent();

		String agentName = agent.getName();
		String agentHostName = agent.getHostName();
		AgentGroupReference agentGroup = agent.getAgentGroup();
		// The assert runs only with assertions enabled; otherwise a null group falls through to
		// the "<unknown>" label on the next line.
		assert agentGroup != null : "Agentgroup must not be null (agent: " + agent + ")";
		String agentGroupLabel = agentGroup == null ? unknownGroupLabel : agentGroup.getDisplayName();

		TierType tierType = determineTierType(agent, epi.getRootPath());
		TierKey key = tierKeyFactory.createTierKey(agentName, agentGroupLabel, agentHostName, tierType);
		// false marks the tier as not a root tier, and the context wraps the exec path the tier
		// was found on.
		return Optional.of(createTier(key, new TierCreationContext(epi), false));
	}

	@Override
	public TierDetectionHandler getTierDetectionHandler() {
		// Returning this makes the onTier, onTierNode and onTierDropped overrides below the
		// handler for this detector.
		return this;
	}

	@Override
	public void onTier(Tier tier) {
		DefaultTierDetectionHandler.INSTANCE.onTier(tier);
	}

	@Override
	public void onTierNode(Tier tier, ExecPathNodeInterface epni) {
		// Client duration comes from the action attachment only on end-user paths; any other node,
		// or an end-user node without the attachment, gets the default accumulation.
		EuActionNodeAttachment euActionNodeAttachment = epni.getFirstNodeAttachment(EuActionNodeAttachment.TYPE);
		if(epni.getExecPath().getRootPath().isEndUserPath() && euActionNodeAttachment != null) {
			// Negative client durations are clamped to 0, so a tier at 120.0 that sees a duration
			// of -5.0 stays at 120.0 instead of falling to 115.0.
			tier.setExecTime(tier.getExecTime() + Math.max(0.0, euActionNodeAttachment.getClientDuration()));
			// The error flag is sticky: once it is true, later nodes cannot clear it.
			tier.setHasError(tier.hasError()
					|| epni.isErrorFailingTransactionDetected()
					|| epni.isErrorFailingUEMActionDetected());
		} else {
			DefaultTierDetectionHandler.INSTANCE.onTierNode(tier, epni);
		}
	}

	@Override
	public void onTierDropped(Tier tier, Tier droppedTier) {
		DefaultTierDetectionHandler.INSTANCE.onTierDropped(tier, droppedTier);
	}

	/**
	 * Java is checked first and yields either Cassandra or plain Java. Every non-Java agent then
	 * tries the OneAgent technology mapper before the fixed technology checks, so a OneAgent match
	 * takes precedence over, for example, PHP or .NET.
	 */
	private TierType determineTierType(AnalyzableAgentRecord agent, RootExecPathInterface rootPath) {
		Properties agentProperties = agent.getProperties();
		assert agentProperties != null; // this should never happen for analyzable agents

		int technologyType = agent.getTechnologyType();
		if (TechnologyType.isJava((byte) technologyType)) {

			TierType tierType = cassandraPropertiesMapper.map(agentProperties);
			if (tierType != null) {
				return tierType;
			}

			return TierType.AGENT_JAVA;
		}

		TierType tierType = oneAgentTechnologyMapper.map(agentProperties);
		if (tierType != null) {
			return tierType;
		}

		if (TechnologyType.isPHP((byte) technologyType)) {
			return TierType.AGENT_PHP;
		}
		// Browser agents first map the browser.name property, and the transformer may then refine
		// a JavaScript result using the root path's visit or its first action.
		if (TechnologyType.isRIA((byte) technologyType)) {
			TierType browserTierType = browserNameMapper.map(agentProperties);
			return BrowserTierTypeTransformer.from(rootPath).transform(browserTierType);
		}
		if (TechnologyType.isWebserver((byte) technologyType)) {
			// The webserver mapper's result is returned as is, with no null check and no fallback.
			return webserverPropertyMapper.map(agentProperties);
		}
		if (TechnologyType.isDotnet((byte) technologyType)) {
			return TierType.AGENT_DOTNET;
		}
		// SDK agents try the mainframe mapper, then the message broker sub-technology mapper, and
		// only then the generic SDK type.
		if (TechnologyType.isSDK((byte) technologyType)) {
			tierType = mainFramePropertyMapper.map(agentProperties);
			if (tierType != null) {
				return tierType;
			}
			tierType = messageBrokerSubTechMapper.map(agentProperties);
			if (tierType != null) {
				return tierType;
			}
			return TierType.AGENT_SDK;
		}
		if (TechnologyType.isNodeJS((byte) technologyType)) {
			return TierType.AGENT_NODEJS;
		}

		// Reached for any technology type that none of the checks above matched.
		return TierType.UNKNOWN;
	}

}
