/*
 * Older execution-path filter that keeps or drops a path according to the kind of its first
 * browser node, which it reads from session data through the helper. It has the same switches as
 * BrowserPathTypeMetaInfoFilterCriterion, and its matches call reuses that class's static
 * node-kind check, so both decide alike once the kind is known. Memento save and restore throw, so
 * this type cannot persist itself. The meta-info criterion's getExecPathFilter builds instances of
 * it from its own settings.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.core.analytics.ria.NodeKind;
import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.core.datacenter.RootExecPath;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionReadingOptions;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

import java.beans.PropertyChangeEvent;
import java.io.IOException;

@Deprecated
public class BrowserPathTypeFilterCriterion extends ExecPathFilterCriterion implements BrowserPathTypeFilterCriterionInterface {

	/**
	 * The ID of the criterion type
	 */
	private static final String TYPE_ID = "browserpathtype";

	protected static final String PROPERTY_SHOW_JAVASCRIPT = "showJavaScript";
	protected static final String PROPERTY_SHOW_NETWORK = "showNetwork";
	protected static final String PROPERTY_SHOW_RENDERING = "showRendering";
	protected static final String PROPERTY_ACTIVE = "isActive";

	/**
	 * Defaults: every kind is shown, non-browser paths pass, and the criterion is active.
	 */
	private boolean showJavaScript = true;
	private boolean showNetwork = true;
	private boolean showRendering = true;
	private boolean browserPathOnly = false;
	private boolean active = true;

	protected BrowserPathTypeFilterCriterion() {
	}

	protected BrowserPathTypeFilterCriterion(boolean browserPathOnly) {
		super();
		this.browserPathOnly = browserPathOnly;
	}

	/**
	 * Chains to the one-flag constructor, then sets the three show switches by plain field writes,
	 * so no change events are fired here.
	 */
	protected BrowserPathTypeFilterCriterion(boolean browserPathOnly, boolean showJavaScript, boolean showNetwork, boolean showRendering) {
		this(browserPathOnly);
		this.showJavaScript = showJavaScript;
		this.showNetwork = showNetwork;
		this.showRendering = showRendering;
	}

	@Deprecated
	@Override
	public boolean matches(RootExecPathInterface execPath, SessionBasedPurePathDataProvider helper) throws IOException {
		// A non-RIA path has no browser node to check. It matches exactly when browserPathOnly is
		// false: a server path passes with the defaults and is dropped by a browser-only
		// criterion.
		if (! execPath.isRiaPath()) {
			return ! this.browserPathOnly;
		}

		ExecPathNodeInterface firstNode = helper.readFirstNode();
		// A browser path whose first node cannot be read never matches.
		if (firstNode == null) {
			return false;
		}

		// The kind comes from the first node's meta method, and the shared check maps it onto one
		// switch; for example, a NETWORK node passes only while isShowNetwork is true.
		return BrowserPathTypeMetaInfoFilterCriterion.matches(NodeKind.get(firstNode.getMetaMethod()), this);
	}

	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		return new BrowserPathTypeFilterCriterion();
	}

	@Override
	public String getTypeId() {
		return TYPE_ID;
	}

	/**
	 * Both memento methods refuse to run and throw UnsupportedOperationException naming the
	 * meta-info criterion.
	 */
	protected void saveConfiguration(MementoInterface memento, @SuppressWarnings("unused") MementoCacheInterface cache) {
		throw new UnsupportedOperationException("BrowserPathTypeMetaInfoFilterCriterion has to be used");
	}

	protected void restoreConfiguration(MementoInterface memento, @SuppressWarnings("unused") StatefulObjectCacheInterface cache) {
		throw new UnsupportedOperationException("BrowserPathTypeMetaInfoFilterCriterion has to be used");
	}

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
	 * Plain field write; unlike the show setters, it fires no change event.
	 */
	public void setActive(boolean active) {
		this.active = active;
	}

	@Override
	public String getSummary() {
		return Messages.BrowserPathTypeFilterCriterion_SUMMARY;
	}

	public boolean isReportable() {
		return false;
	}

	/**
	 * The criterion holds no agent group, business transaction or incident rule name, so every
	 * rename hook reports no change.
	 */
	@Override
	public boolean renameAgentGroup(@SuppressWarnings("unused") AgentGroupReference agentGroupReference, @SuppressWarnings("unused") String oldAgentGroupName, @SuppressWarnings("unused") String newAgentGroupName) {
		return false;
	}

	@Override
	public boolean renameBusinessTransaction(@SuppressWarnings("unused") String oldBusinessTransactionName, @SuppressWarnings("unused") String newBusinessTransactionName) {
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

	/**
	 * Stores the new value, then fires a change event with the old and new values; the network and
	 * rendering setters follow the same order.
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
	public SessionReadingOptions getSessionReadingOptions() {
		// Only readMethod is set, because the kind check in matches goes by the first node's meta
		// method.
		SessionReadingOptions result = new SessionReadingOptions();
		result.readMethod = true;
		return result;
	}

	@Override
	public boolean isBrowserPathOnly() {
		return browserPathOnly;
	}
}
