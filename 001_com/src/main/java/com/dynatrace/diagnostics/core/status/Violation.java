/*
 * Pairs an entity with the threshold it violated, persisted through a memento as two string
 * entries and compared by value. saveState writes both under fixed keys and restoreValidatedState
 * reads them back under the same keys, so renaming a key stops earlier saved state from restoring.
 */
package com.dynatrace.diagnostics.core.status;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

import java.util.Objects;

/**
 * A violation has the ability to store a threshold and an entity which
 * violated that threshold.
 */

public class Violation extends AbstractStatefulObject {

	private static final String ENTITY_KEY = "entity";

	private static final String THRESHOLD_KEY = "threshold";

	private String entity;

	private String threshold;

	/**
	 * Leaves both fields null until state is restored into them.
	 */
	public Violation() {

	}

	public Violation(String entity, String threshold) {
		this.entity = entity;
		this.threshold = threshold;
	}

	public String getEntity() {
		return this.entity;
	}

	public String getThreshold() {
		return this.threshold;
	}

	@Override
	public void saveState(MementoInterface state, MementoCacheInterface cache) {
		state.putString(ENTITY_KEY, this.entity);
		state.putString(THRESHOLD_KEY, this.threshold);
	}

	/**
	 * Each current value is passed as the default, so an entry missing from the memento leaves
	 * that field unchanged.
	 */
	protected void restoreValidatedState(MementoInterface state, StatefulObjectCacheInterface cache) {
		this.entity = state.getString(ENTITY_KEY, this.entity);
		this.threshold = state.getString(THRESHOLD_KEY, this.threshold);
	}

	@Override
	public String getMementoTypeId() {
		return "violation";
	}

	@Override
	public int hashCode() {
		return Objects.hash(entity, threshold);
	}
	
	/**
	 * Compares both fields null-safely, the same fields hashCode uses; the getClass check keeps a
	 * subclass instance from equaling a plain Violation.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Violation other = (Violation) obj;
		if (entity == null) {
			if (other.entity != null)
				return false;
		} else if (!entity.equals(other.entity))
			return false;
		if (threshold == null) {
			if (other.threshold != null)
				return false;
		} else if (!threshold.equals(other.threshold))
			return false;
		return true;
	}
}
