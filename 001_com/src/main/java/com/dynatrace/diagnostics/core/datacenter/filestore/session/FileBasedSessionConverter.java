/*
 * Converts a stored session by running it through the inherited export, with a few changes.
 * initCopy widens every selector mode except time selection to allSelection and keeps the
 * application config it is given. createWriteSessionInfo labels the new session with the source
 * file format version and marks it in progress. At the start and end of each root path and
 * subpath, applySystemProfileMatch replaces the tag agent's system-profile match info using that
 * config. applicationConfig is set only in initCopy, so the path callbacks depend on initCopy
 * having run first.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionInterface;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentMappingReference;
import com.dynatrace.diagnostics.global.CoreApplicationConfig;
import com.dynatrace.diagnostics.global.configuration.SystemProfileMatchInfo;
import com.dynatrace.diagnostics.global.transactionsampling.api.MethodApiMap;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.server.shared.ExecPathSelector;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

public class FileBasedSessionConverter extends FileBasedSessionExporter {
	/**
	 * Version label used when the read session info carries no file format version.
	 */
	public static final String VERSION_2X = "2.x";

	/**
	 * Set in initCopy and read by every path and subpath callback below.
	 */
	private ApplicationConfig applicationConfig;

	public FileBasedSessionConverter(PurePathSessionInterface session, PurePathSessionInfo sessionInfo, Collection<MethodApiMap> methodApiMaps) {
		super(session, sessionInfo, methodApiMaps);
	}

	@Override
	protected boolean allowSessionInfoModifications() {
		return false;
	}

	@Override
	protected DefaultExecPathSelector initCopy(ApplicationConfig agThreads, DefaultExecPathSelector selector) throws IOException {
		DefaultExecPathSelector newSelector = super.initCopy(agThreads, selector);

		// every selection mode other than time selection is switched to "allSelection"
		if (!newSelector.getMode().equals(ExecPathSelector.Mode.timeSelection)) {
			newSelector.setMode(ExecPathSelector.Mode.allSelection);
		}
		// Kept so the path callbacks can resolve agent group and mapping without being handed the
		// config again.
		applicationConfig = agThreads;
		return newSelector;
	}

	@Override
	protected PurePathSessionInfo createWriteSessionInfo(File sessionDirectory,
													  String sessionDescription, String producerDetail, DefaultExecPathSelector selector) {
		PurePathSessionInfo writeSessionInfo = super.createWriteSessionInfo(sessionDirectory, sessionDescription, producerDetail, selector);
		// A source session without a format version yields the label "Converted from 2.x".
		String oldVersion = readSessionInfo.getFileFormatVersion() == null ? VERSION_2X : readSessionInfo.getFileFormatVersion().getVersionUIString();

		writeSessionInfo.addLabel("Converted from " + oldVersion);
		writeSessionInfo.setState(SessionMetaDataInterface.State.inprogress);
		return writeSessionInfo;
	}


	@Override
	protected void pathStarted(ProcessibleRootExecPath linkedRootExecPath) {
		super.pathStarted(linkedRootExecPath);
		// This runs after the superclass callback, so the match info set here is what the tag
		// agent carries when the override returns.
		applySystemProfileMatch(linkedRootExecPath.getEntryPath(), applicationConfig);
	}

	@Override
	protected void pathEnded(ProcessibleRootExecPath linkedRootExecPath) {
		super.pathEnded(linkedRootExecPath);
		applySystemProfileMatch(linkedRootExecPath.getEntryPath(), applicationConfig);
	}

	@Override
	protected void subpathStarted(ProcessibleExecPath linkedSubExecPath) {
		super.subpathStarted(linkedSubExecPath);
		applySystemProfileMatch(linkedSubExecPath, applicationConfig);
	}

	@Override
	protected void subpathEnded(ProcessibleExecPath linkedSubExecPath) {
		super.subpathEnded(linkedSubExecPath);
		applySystemProfileMatch(linkedSubExecPath, applicationConfig);
	}

	/**
	 * Looks up the matching agent instance by the tag agent's name and host name, then builds a
	 * new match info with empty group and mapping references. Each reference is replaced only
	 * where the match supplies a non-null one. For example, a match with a group but a null
	 * mapping gives that group plus an empty AgentMappingReference. If there is no match, both
	 * references stay empty.
	 */
	private void applySystemProfileMatch(ProcessibleExecPath execPath, ApplicationConfig agTs) {
		CoreApplicationConfig.MatchingAgentInfo matchingAI = agTs.getMatchingAgentInstanceConfig(execPath.getTagAgent().getName(), execPath.getTagAgent().getHostName());
		SystemProfileMatchInfo pmi = new SystemProfileMatchInfo();

		pmi.setAgentGroup(new AgentGroupReference());
		pmi.setAgentMapping(new AgentMappingReference());

		if (matchingAI != null) {
			if (matchingAI.agentGroupReference != null) {
				pmi.setAgentGroup(matchingAI.agentGroupReference);
			}
			if (matchingAI.agentMappingReference != null) {
				pmi.setAgentMapping(matchingAI.agentMappingReference);
			}
		}

		// A new match info object is built and set on every call, so the start and end callbacks
		// both write values derived from the same config.
		execPath.getTagAgent().setSystemProfileMatchInfo(pmi);
	}
}
