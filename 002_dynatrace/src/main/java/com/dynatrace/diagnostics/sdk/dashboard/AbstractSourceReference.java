package com.dynatrace.diagnostics.sdk.dashboard;

import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;

/**
 * Names the source of a dashboard's data: the local client or a server (by its name). Two
 * references are equal when type and id are.
 */
public abstract class AbstractSourceReference implements StatefulObjectInterface {

	public static final String MEMENTO_TYPE = "source"; //$NON-NLS-1$
	public static final String ATTRIBUTE_TYPE = "type"; //$NON-NLS-1$
	public static final String ATTRIBUTE_ID = "id"; //$NON-NLS-1$

	/**
	 * The reference of the type with the id; the id is ignored for the local source. A type
	 * without references yields null.
	 */
	public static AbstractSourceReference createSourceReference(SourceType type, String id) {
		switch (type) {
		case local:
			return LocalSourceReference.getInstance();
		case server:
			return ServerReference.createFromName(id);
		default:
			return null;
		}
	}

	/**
	 * The source of the dashboards at the location: the local client for a local location, else
	 * the location's server.
	 */
	public static AbstractSourceReference createFromLocation(DashboardLocation location) {
		ServerReference serverReference = location.getServerReference();
		return serverReference == null ? LocalSourceReference.getInstance() : serverReference;
	}

	/**
	 * The reference saved in the memento; null if its type has no references.
	 */
	public static AbstractSourceReference restoreStateStatically(MementoInterface memento, StatefulObjectCacheInterface cache) {
		SourceType type = memento.getEnum(ATTRIBUTE_TYPE, SourceType.unknown);
		return createSourceReference(type, memento.getString(ATTRIBUTE_ID, "")); //$NON-NLS-1$
	}

	public abstract SourceType getType();

	/** The id of the source within its type (e.g. the server's name). */
	public abstract String getId();

	/** The name the source is known by; the id unless a subclass says otherwise. */
	public String getAlias() {
		return getId();
	}

	/** The text shown to the user for the source. */
	public String getPresentableString() {
		return getId();
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putEnum(ATTRIBUTE_TYPE, getType());
		memento.putString(ATTRIBUTE_ID, getId());
	}

	/** References are immutable; see {@link #restoreStateStatically}. */
	@Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface cache) throws IllegalArgumentException {
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AbstractSourceReference)) {
			return false;
		}
		AbstractSourceReference other = (AbstractSourceReference) obj;
		return getType() == other.getType() && (getId() == null ? other.getId() == null : getId().equals(other.getId()));
	}

	@Override
	public int hashCode() {
		return getType().hashCode() * 31 + (getId() == null ? 0 : getId().hashCode());
	}

	@Override
	public String toString() {
		return getType() + ":" + getId(); //$NON-NLS-1$
	}
}
