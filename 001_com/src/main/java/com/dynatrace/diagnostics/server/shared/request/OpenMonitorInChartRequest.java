/*
 * Asks for one or more monitors to be opened in a chart, optionally in a new dashboard that
 * carries the sender's dashboard config. Each monitor is a MonitorIdentifier made of session, key
 * id and host. Its equals and hashCode cover all three fields, so the HashSet holding them
 * collapses identifiers whose fields are equal. MonitorIdentifier also offers two checks against a
 * UniqueMeasureIdentifier: one that includes the host and one that ignores it.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractivePortletRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveRequestResponseIdentifier;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

import java.util.Collection;
import java.util.HashSet;
import java.util.UUID;

public class OpenMonitorInChartRequest extends InteractivePortletRequest {
	public static class MonitorIdentifier {
		final SessionReference session;
		/** for static monitors this is the keyId, for dynamic monitors it is the aggregatorId */
		final String keyId;
		/** host name (empty for static monitors) */
		final String host;

		public MonitorIdentifier(SessionReference session, String host, String keyId) {
			this.session = session;
			this.keyId = keyId;
			this.host = host;
		}

		/**
		 * This is the static-monitor form: host becomes the empty string, so isDynamicMonitor
		 * returns false for it.
		 */
		public MonitorIdentifier(SessionReference session, String keyId) {
			this.session = session;
			this.keyId = keyId;
			this.host = "";
		}

		public SessionReference getSession() {
			return session;
		}

		public String getKeyId() {
			return keyId;
		}

		/** for dynamic monitors the host name is returned, for static monitors an empty string */
		public String getHost() {
			return host;
		}
		
		/**
		 * A null host and an empty host both count as static; only a host with at least one
		 * character makes the monitor dynamic.
		 */
		public boolean isDynamicMonitor() {
			return host != null && !host.isEmpty();
		}

		/**
		 * Combines host, keyId and session with multiplier 31, with a null field adding 0. It
		 * covers the same fields as equals, which keeps the HashSet in the outer class consistent.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((host == null) ? 0 : host.hashCode());
			result = prime * result + ((keyId == null) ? 0 : keyId.hashCode());
			result = prime * result + ((session == null) ? 0 : session.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			MonitorIdentifier other = (MonitorIdentifier) obj;
			if (host == null) {
				if (other.host != null)
					return false;
			} else if (!host.equals(other.host))
				return false;
			if (keyId == null) {
				if (other.keyId != null)
					return false;
			} else if (!keyId.equals(other.keyId))
				return false;
			if (session == null) {
				if (other.session != null)
					return false;
			} else if (!session.equals(other.session))
				return false;
			return true;
		}

		/**
		 * A match needs three things: the measure's agent name equals keyId, its agent host equals
		 * host, and the session's unique id equals the measure's system id.
		 */
		public boolean matches(UniqueMeasureIdentifier measureID) {
			return measureID.getMeasureReference().getAgentName().equals(keyId)
					&& measureID.getMeasureReference().getAgentHost().equals(host)
					&& session.getUniqueSessionId().equals(measureID.getSystemId());
		}

		/**
		 * Same as matches but without the host comparison, so one identifier matches the key on
		 * every host within the session.
		 */
		public boolean matchesMeasureTemplate(UniqueMeasureIdentifier measureID) {
			return measureID.getMeasureReference().getAgentName().equals(keyId)
					&& session.getUniqueSessionId().equals(measureID.getSystemId());
		}

	}

	/**
	 * Owned by this request: setMonitorIdentifiers clears it and copies the given entries in, so
	 * later changes to the caller's collection are not seen here; the getter returns this live
	 * set.
	 */
	private Collection<MonitorIdentifier> monitorIdentifiers = new HashSet<MonitorIdentifier>();
	private boolean openInNewDashboard = false;
	private DashboardConfig dashboardConfig;

	/**
	 * 
	 * @param uuid
	 *            the unique {@link UUID} uniquely identifying that request
	 */
	public OpenMonitorInChartRequest(UUID uuid) {
		super(uuid, InteractiveRequestResponseIdentifier.OpenMonitorInChart);
	}

	/**
	 * The only way to set the flag; once set to true it stays true, and the config passed here is
	 * what getDashboardConfigOfRequestSender returns.
	 */
	public void setOpenInNewDashboard(DashboardConfig requestSenderDashboardConfig) {
		openInNewDashboard = true;
		dashboardConfig = requestSenderDashboardConfig;
	}

	public DashboardConfig getDashboardConfigOfRequestSender() {
		return dashboardConfig;
	}

	public void setMonitorIdentifiers(Collection<MonitorIdentifier> entries) {
		monitorIdentifiers.clear();
		monitorIdentifiers.addAll(entries);
	}

	public Collection<MonitorIdentifier> getMonitorIdentifiers() {
		return monitorIdentifiers;
	}

	public boolean isOpenInNewDashboard() {
		return openInNewDashboard;
	}
}
