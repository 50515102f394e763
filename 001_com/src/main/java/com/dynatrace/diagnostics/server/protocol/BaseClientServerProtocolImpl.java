/*
 * Implements the basic client-server exchanges over a pair of data streams: the login request and
 * its int reply, the plugin-list handshake, and the list of serialization caches for a connection.
 * Each write method has a read counterpart, and the order of fields must match on both sides. The
 * plugin handshake writes the local list first and then blocks reading the remote one. The cache
 * list depends on the protocol version and on the reference manager given at construction, which
 * stays null when only the version constructor is used.
 */
package com.dynatrace.diagnostics.server.protocol;

import com.dynatrace.diagnostics.core.plugins.infrastructure.PluginDesc;
import com.dynatrace.diagnostics.core.serialization.cache.AgentGroupReferenceCache;
import com.dynatrace.diagnostics.core.serialization.cache.AgentInfoCache;
import com.dynatrace.diagnostics.core.serialization.cache.AgentInstanceReferenceCache;
import com.dynatrace.diagnostics.core.serialization.cache.AgentSettingsConfigCache;
import com.dynatrace.diagnostics.core.serialization.cache.ExtendedPathIdentifierCache;
import com.dynatrace.diagnostics.core.serialization.cache.MementoCache;
import com.dynatrace.diagnostics.core.serialization.cache.MetaMethodCache;
import com.dynatrace.diagnostics.core.serialization.cache.PathIdentifierCache;
import com.dynatrace.diagnostics.core.serialization.cache.ScheduleReferenceCache;
import com.dynatrace.diagnostics.core.serialization.cache.SerializationCache;
import com.dynatrace.diagnostics.core.serialization.cache.SerializationCache.ReferenceType;
import com.dynatrace.diagnostics.core.serialization.cache.StringCache;
import com.dynatrace.diagnostics.core.serialization.cache.TaskReferenceCache;
import com.dynatrace.diagnostics.sdk.core.ReferenceManagerInterface;
import com.dynatrace.diagnostics.sdk.io.DataInput;
import com.dynatrace.diagnostics.sdk.io.DataOutput;
import com.dynatrace.diagnostics.sdk.security.LoginCredentials;
import com.dynatrace.diagnostics.server.serialization.BaseRoleCache;
import com.dynatrace.diagnostics.server.serialization.ChartSeriesCache;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.serialization.IncidentDowntimeConfigReferenceCache;
import com.dynatrace.diagnostics.server.serialization.MasterMonitorConfigReferenceCache;
import com.dynatrace.diagnostics.server.serialization.MeasureReferenceCache;
import com.dynatrace.diagnostics.server.serialization.MetricCache;
import com.dynatrace.diagnostics.server.serialization.MetricGroupCache;
import com.dynatrace.diagnostics.server.serialization.RuleConfigReferenceCache;
import com.dynatrace.diagnostics.server.serialization.ServerTaskReferenceCache;
import com.dynatrace.diagnostics.server.serialization.TierKeyCache;
import com.dynatrace.diagnostics.server.serialization.TransactionConfigReferenceCache;
import com.dynatrace.diagnostics.server.serialization.UserGroupCache;
import com.dynatrace.diagnostics.server.serialization.serializer.analyzer.AgentBreakdownRecordCache;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BaseClientServerProtocolImpl implements BaseClientServerProtocol {
	protected final Version currentVersion;
	/**
	 * Stays null when the protected version-only constructor is used; getLocalCaches then passes
	 * null to every reference-based cache.
	 */
	private ReferenceManagerInterface referenceManager;

	protected BaseClientServerProtocolImpl(Version currentVersion) {
		this.currentVersion = currentVersion;
	}

	public BaseClientServerProtocolImpl(Version protocolVersion, ReferenceManagerInterface referenceManager) {
		this(protocolVersion);
		this.referenceManager = referenceManager;
	}

	/**
	 * Client side of the login: emits the user name and then the password through the emitter,
	 * flushes so the server gets them, then blocks on a single int reply code.
	 */
	@Override
	public int doLoginUserRequest(DataOutput output, DataInput input, ClientServerEmitterInterface csei, String userName,
			String password) throws IOException {			
		csei.emitString(output, userName);
		csei.emitString(output, password);
		output.flush();			
		return input.readInt();
	}

	/**
	 * Server-side counterpart of doLoginUserRequest; it resolves the two strings in the same order
	 * they were emitted, name first, then password.
	 */
	@Override
	public LoginCredentials readLoginUserRequest(DataInput input, ClientServerResolverInterface csri) throws IOException {		
		final String userName = csri.resolveString(input);
		final String password = csri.resolveString(input);
		return new LoginCredentials(userName, password);
	}

	/**
	 * Writes the reply code only and does not flush, so the caller must flush before the client's
	 * readInt in doLoginUserRequest can return.
	 */
	@Override
	public void writeLoginUserResponse(DataOutput output, int loginResponse) throws IOException {
		output.writeInt(loginResponse);
	}

	@Override
	public void writePlugins(DataOutput output, ClientServerEmitterInterface csei, List<PluginDesc> plugins) throws IOException {
		// This branch flushes before returning.
		if (plugins == null) {
			output.writeInt(0);
			output.flush();
			return;
		}

		// A count prefix followed by one descriptor per plugin; for example, three plugins give
		// the int 3 and then three emitted descriptors.
		output.writeInt(plugins.size());
		for (PluginDesc p : plugins) {
			csei.emitPluginDesc(output, p);
		}
		output.flush();
	}

	@Override
	public List<PluginDesc> readPlugins(DataInput input, ClientServerResolverInterface csri) throws IOException {
		// A null local list arrives here as count 0, so the reader gets an empty list rather than
		// null.
		final int l = input.readInt();
		// A negative count can only come from a corrupt or mismatched stream, so it fails with an
		// IOException instead of quietly returning an empty list.
		if (l < 0) {
			throw new IOException("invalid plugin count: " + l);
		}
		final List<PluginDesc> plugins = new ArrayList<PluginDesc>();
		for (int i = 0; i < l; i++) {
			plugins.add(csri.resolvePluginDesc(input));
		}
		return plugins;
	}

	/**
	 * Write-then-read, so the remote side must read the list before writing its own, or both sides
	 * would block. It returns the remote side's list unchanged.
	 */
	@Override
	public List<PluginDesc> doApplyPluginVersionHandshake(DataOutput output, DataInput input, ClientServerResolverInterface csri, ClientServerEmitterInterface csei, List<PluginDesc> localPlugins) throws IOException {

		// write locally verified plugins
		writePlugins(output, csei, localPlugins);

		// read the plugins sent back by the remote side
		final List<PluginDesc> remotePlugins = readPlugins(input, csri);
		return remotePlugins;
	}

	/**
	 * Uses the reference manager stored at construction, which may be null.
	 */
	public Collection<SerializationCache<?, ?, ?>> getLocalCaches(Version version) {
		return getClientServerCaches(this.referenceManager, version);
	}

	/**
	 * Builds a new list of new cache instances on each call. The reference width (SHORT or INT) is
	 * fixed per cache type, and only the reference-based caches receive the reference manager.
	 */
	public static Collection<SerializationCache<?, ?, ?>> getClientServerCaches(ReferenceManagerInterface referenceManager, Version protocolVersion) {
		final Collection<SerializationCache<?, ?, ?>> caches = new ArrayList<SerializationCache<?, ?, ?>>();

		caches.add(new BaseRoleCache(ReferenceType.SHORT));
		caches.add(new UserGroupCache(ReferenceType.SHORT));
		caches.add(new StringCache(ReferenceType.INT, 10240));
		caches.add(new MementoCache(ReferenceType.INT));
		caches.add(new MetaMethodCache(ReferenceType.INT));
		caches.add(new MetricCache(ReferenceType.SHORT));
		caches.add(new MetricGroupCache(ReferenceType.SHORT));
		caches.add(new ScheduleReferenceCache(ReferenceType.SHORT, referenceManager));
		caches.add(new TaskReferenceCache(ReferenceType.SHORT, referenceManager));
		caches.add(new ServerTaskReferenceCache(ReferenceType.SHORT, referenceManager));
		caches.add(new MasterMonitorConfigReferenceCache(ReferenceType.SHORT, referenceManager));
		caches.add(new MeasureReferenceCache(ReferenceType.INT, referenceManager));
		caches.add(new ChartSeriesCache(ReferenceType.INT));
		caches.add(new RuleConfigReferenceCache(ReferenceType.SHORT, referenceManager));
		caches.add(new TransactionConfigReferenceCache(ReferenceType.SHORT, referenceManager));
		caches.add(new AgentInstanceReferenceCache(ReferenceType.SHORT, referenceManager));
		caches.add(new AgentSettingsConfigCache(ReferenceType.SHORT));
		caches.add(new AgentGroupReferenceCache(ReferenceType.SHORT, referenceManager));
		caches.add(new ExtendedPathIdentifierCache(ReferenceType.INT));
		caches.add(new PathIdentifierCache(ReferenceType.INT));
		caches.add(new AgentInfoCache(ReferenceType.SHORT));
		caches.add(new SamplingMethodInfoCache(ReferenceType.INT));	
		caches.add(new IncidentDowntimeConfigReferenceCache(ReferenceType.SHORT, referenceManager));
		caches.add(new SessionReferenceCache(ReferenceType.INT));
		// The agent breakdown record cache is only included for protocol version 4.2.0 release or
		// later, so older peers get a list without it.
		if (protocolVersion.isVersionGreaterOrEqual(Version.version_4_2_0_release)) {
			caches.add(new AgentBreakdownRecordCache(ReferenceType.INT));
		}
		caches.add(new TierKeyCache(ReferenceType.SHORT));

		return caches;
	}
}
