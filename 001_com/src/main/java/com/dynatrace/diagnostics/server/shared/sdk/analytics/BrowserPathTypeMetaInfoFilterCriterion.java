package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.core.analytics.ria.NodeKind;
import com.dynatrace.diagnostics.core.datacenter.SessionBasedPurePathMetadataDataProvider;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.core.datacenter.ExecPathMetaInfo;
import com.dynatrace.diagnostics.util.modern.Version;

import java.beans.PropertyChangeEvent;

/**
 * Filters execution paths by browser path type (JavaScript, Network, Rendering).
 */
public class BrowserPathTypeMetaInfoFilterCriterion extends ExecPathMetaInfoFilterCriterion implements BrowserPathTypeFilterCriterionInterface {

	/**
	 * The ID of the criterion type
	 */
	private static final String TYPE_ID = "browserpathtype";

	/**
	 * These strings serve both as memento keys and as change event names, so renaming one stops
	 * older saved mementos from being read back.
	 */
	public static final String PROPERTY_SHOW_JAVASCRIPT = "showJavaScript";
	public static final String PROPERTY_SHOW_NETWORK = "showNetwork";
	public static final String PROPERTY_SHOW_RENDERING = "showRendering";
	public static final String PROPERTY_ACTIVE = "isActive";

	private final static Version REQUIRED_SESSION_VERSION = new Version(1, 15, 0, 0);
	
	private boolean showJavaScript = true;
	private boolean showNetwork = true;
	private boolean showRendering = true;
	/**
	 * Not written to the memento, so a restored criterion keeps the value it was constructed with.
	 */
	private boolean browserPathOnly = false;
	private boolean active = true;

	public BrowserPathTypeMetaInfoFilterCriterion() {
	}

	public BrowserPathTypeMetaInfoFilterCriterion(boolean browserPathOnly) {
		super();
		this.browserPathOnly = browserPathOnly;
	}

	public BrowserPathTypeMetaInfoFilterCriterion(boolean browserPathOnly, boolean showJavaScript, boolean showNetwork, boolean showRendering) {
		this(browserPathOnly);
		this.showJavaScript = showJavaScript;
		this.showNetwork = showNetwork;
		this.showRendering = showRendering;
	}

	@Override
	public Version getRequiredSessionVersion() {
		return REQUIRED_SESSION_VERSION;
	}

	@Override
	public boolean matches(ExecPathMetaInfo execPathInfo, @SuppressWarnings("unused") SessionBasedPurePathMetadataDataProvider helper) throws SerializationException {
		return matches(execPathInfo, this);
	}

	public static boolean matches(ExecPathMetaInfo execPathInfo, BrowserPathTypeFilterCriterionInterface criterion) throws SerializationException {
		// A non-RIA path matches only when browserPathOnly is false. A RIA path is decided by the
		// kind of its first node, and any SerializationException from reading that kind
		// propagates.
		if (! execPathInfo.isRiaPath()) {
			return ! criterion.isBrowserPathOnly();
		}

		return matches(execPathInfo.getFirstNodeKind(), criterion);
	}

	protected static boolean matches(NodeKind nodeKind, BrowserPathTypeFilterCriterionInterface criterion) {
		// A missing first node kind never matches.
		if (nodeKind == null) {
			return false;
		}

		boolean nodeMatches = false;
		// The five JavaScript kinds follow showJavaScript, NETWORK and RENDERING follow their own
		// switches, and every other kind leaves nodeMatches false. With showNetwork false, a
		// NETWORK node gives false while a JAVASCRIPT_PARSING node still gives showJavaScript,
		// which is true by default.
		switch (nodeKind) {
		case JAVASCRIPT:
		case JAVASCRIPT_ERROR:
		case JAVASCRIPT_EXECUTION:
		case JAVASCRIPT_INSTRUMENTATION:
		case JAVASCRIPT_PARSING:
			nodeMatches = criterion.isShowJavaScript();
			break;

		case NETWORK:
			nodeMatches = criterion.isShowNetwork();
			break;

		case RENDERING:
			nodeMatches = criterion.isShowRendering();
			break;

		default:
		}
		return nodeMatches;
	}

	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		// Returns a default instance: every kind shown, not browser-only, active.
		return new BrowserPathTypeMetaInfoFilterCriterion();
	}

	@Override
	public String getTypeId() {
		return TYPE_ID;
	}

	@Override
	protected void saveConfiguration(MementoInterface memento, @SuppressWarnings("unused") MementoCacheInterface cache) {
		// Writes the three show switches and the active flag under the public keys.
		memento.putBoolean(PROPERTY_SHOW_JAVASCRIPT, isShowJavaScript());
		memento.putBoolean(PROPERTY_SHOW_NETWORK, isShowNetwork());
		memento.putBoolean(PROPERTY_SHOW_RENDERING, isShowRendering());
		memento.putBoolean(PROPERTY_ACTIVE, isActive());
	}

	@Override
	protected void restoreConfiguration(MementoInterface memento, @SuppressWarnings("unused") StatefulObjectCacheInterface cache) {
		// Each read falls back to the current value when its key is absent, so an empty memento
		// leaves the settings unchanged. The three show setters fire change events.
		setShowJavaScript(memento.getBoolean(PROPERTY_SHOW_JAVASCRIPT, isShowJavaScript()));
		setShowNetwork(memento.getBoolean(PROPERTY_SHOW_NETWORK, isShowNetwork()));
		setShowRendering(memento.getBoolean(PROPERTY_SHOW_RENDERING, isShowRendering()));
		setActive(memento.getBoolean(PROPERTY_ACTIVE, isActive()));
	}

	/**
	 * No property event is reported as changing either the summary or the state.
	 */
	public boolean changesSummary(@SuppressWarnings("unused") PropertyChangeEvent event) {
		return false;
	}

	@Override
	public boolean changesState(@SuppressWarnings("unused") PropertyChangeEvent event) {
		return false;
	}

	@Override
	public boolean isActive() {
		return this.active;
	}

	/**
	 * Plain field write with no change event, unlike the show setters.
	 */
	public void setActive(boolean active) {
		this.active = active;
	}

	@Override
	public String getSummary() {
		// A fixed message, independent of the current switches.
		return Messages.BrowserPathTypeFilterCriterion_SUMMARY;
	}

	@Override
	public boolean isReportable() {
		return false;
	}

	/**
	 * The criterion holds no agent group, business transaction or incident rule name, so every
	 * rename hook reports no change.
	 */
	@Override
	public boolean renameAgentGroup(@SuppressWarnings("unused") AgentGroupReference agentGroup, @SuppressWarnings("unused") String oldName, @SuppressWarnings("unused") String newName) {
		return false;
	}

	@Override
	public boolean renameBusinessTransaction(@SuppressWarnings("unused") String oldName, @SuppressWarnings("unused") String newName) {
		return false;
	}

	@Override
	public boolean renameIncidentRule(@SuppressWarnings("unused") String oldIncidentRuleName, @SuppressWarnings("unused") String newIncidentRuleName) {
		return false;
	}

	@Override
	public boolean isApplicableForDashboards() {
		return true;
	}

	@Override
	public boolean isShowJavaScript() {
		return showJavaScript;
	}
	
	@Override
	public boolean isBrowserPathOnly() {
		return browserPathOnly;
	}

	/**
	 * Stores the value first, then fires the event with the previous and new values;
	 * setShowNetwork and setShowRendering do the same.
	 */
	public void setShowJavaScript(boolean showJavaScript) {
		boolean old = this.showJavaScript;
		this.showJavaScript = showJavaScript;
		firePropertyChange(PROPERTY_SHOW_JAVASCRIPT, old, showJavaScript);
	}

	@Override
	public boolean isShowNetwork() {
		return showNetwork;
	}

	public void setShowNetwork(boolean showNetwork) {
		boolean old = this.showNetwork;
		this.showNetwork = showNetwork;
		firePropertyChange(PROPERTY_SHOW_NETWORK, old, showNetwork);
	}

	@Override
	public boolean isShowRendering() {
		return showRendering;
	}

	public void setShowRendering(boolean showRendering) {
		boolean old = this.showRendering;
		this.showRendering = showRendering;
		firePropertyChange(PROPERTY_SHOW_RENDERING, old, showRendering);
	}

	@Override
	public String toString() {
		// With the defaults this gives: BrowserPathTypeMetaInfoFilterCriterion: active,
		// browserPathOnly=false, showJavaScript=true, showNetwork=true, showRendering=true.
		StringBuilder sb = new StringBuilder();
		sb.append(getClass().getSimpleName() + ": ");
		sb.append(isActive() ? "active" : "inactive");
		sb.append(", browserPathOnly=" + browserPathOnly);
		sb.append(", showJavaScript=" + showJavaScript);
		sb.append(", showNetwork=" + showNetwork);
		sb.append(", showRendering=" + showRendering);
		return sb.toString();
	}

	/**
	 * Creates an execution path filter representation of this criterion.
	 * 
	 * @return an execution path filter equivalent to this criterion
	 */
	@Override
	public ExecPathFilterCriterion getExecPathFilter() {
		// Copies browserPathOnly and the three show switches. The active flag is not passed, so
		// the new criterion starts active.
		return new BrowserPathTypeFilterCriterion(browserPathOnly, showJavaScript, showNetwork, showRendering);
	}
}
