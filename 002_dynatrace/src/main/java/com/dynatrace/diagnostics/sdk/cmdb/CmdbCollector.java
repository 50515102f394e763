package com.dynatrace.diagnostics.sdk.cmdb;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * A collector of the CMDB configuration: the host it runs on, whether it is embedded in the
 * server, and its last known state.
 */
public class CmdbCollector extends AbstractStatefulObject {

	public static final String MEMENTO_TYPE_ID = "cmdbcollector";

	private static final String HOST_KEY = "host";
	private static final String EMBEDDED_KEY = "embedded";
	private static final String STATE_KEY = "state";

	/** Whether the collector is connected. Sent by ordinal. */
	public enum State {
		unknown, connected, disconnected;

		/** The state of the ordinal, unknown for an ordinal no state has. */
		public static State fromOrd(int ordinal) {
			State[] values = values();
			return ordinal >= 0 && ordinal < values.length ? values[ordinal] : unknown;
		}
	}

	private String host;
	private boolean embedded;
	private State state = State.unknown;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public boolean isEmbedded() {
		return embedded;
	}

	public void setEmbedded(boolean embedded) {
		this.embedded = embedded;
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putString(HOST_KEY, host);
		memento.putBoolean(EMBEDDED_KEY, embedded);
		memento.putEnum(STATE_KEY, state);
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		host = memento.getString(HOST_KEY, null);
		embedded = memento.getBoolean(EMBEDDED_KEY, false);
		state = memento.getEnum(STATE_KEY, State.class, State.unknown);
	}
}
