package com.dynatrace.diagnostics.sdk.memento.diff;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The changes that turn one revision of a memento into another, in the order they apply.
 */
public class MementoDiff {

	private final List<MementoChange> changes;
	private final UUID baseRevision;

	/**
	 * @param baseRevision the revision the changes apply to; null if any
	 */
	public MementoDiff(List<? extends MementoChange> changes, UUID baseRevision) {
		this.changes = Collections.unmodifiableList(new ArrayList<MementoChange>(changes));
		this.baseRevision = baseRevision;
	}

	public List<MementoChange> getChanges() {
		return changes;
	}

	public UUID getBaseRevision() {
		return baseRevision;
	}
}
