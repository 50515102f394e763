/*
 * Stateful configuration that keeps a collection of KPI categories and persists it as
 * "sotwkpicategory" child mementos. restoreState rebuilds the categories through the object cache,
 * saveState writes each one as a child, and the getter exposes them read-only. clone gives the
 * copy its own list.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.sdk.sotw.SotwKpiCategory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class BrowserDiagnosticsConfig implements StatefulObjectInterface {

	/**
	 * Type id returned by getMementoTypeId, under which this object's memento is stored.
	 */
	public static final String MEMENTO_TYPE_ID = "browserdiagnosticsconfig";

	private Collection<SotwKpiCategory> sotwKpiCategories; // must be considered in clone() method 

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache)
			throws IllegalArgumentException {

		MementoInterface[] childMementos = memento.getChildren("sotwkpicategory");
		// With no child mementos the field is left as it was, so an earlier value or null survives
		// the restore.
		if (childMementos.length > 0) {
			sotwKpiCategories = new ArrayList<SotwKpiCategory>();
			for (MementoInterface mem : childMementos) {
				SotwKpiCategory cat = statefulObjectCache.restoreObjectState(mem, new SotwKpiCategory());
				sotwKpiCategories.add(cat);
			}
		}
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
		// A null collection writes no children, which restoreState reads back as leaving the field
		// unchanged.
		if (sotwKpiCategories != null) {
			for (SotwKpiCategory category : sotwKpiCategories) {
				mementoCache.addMementoChild(memento, category);
			}
		}
	}

	public void setSotwKpiCategories(Collection<SotwKpiCategory> sotwKpiCategories) {
		this.sotwKpiCategories = sotwKpiCategories;
	}

	public Collection<SotwKpiCategory> getSotwKpiCategories() {
		// Callers always get a non-null view; the unmodifiable wrapper keeps them from altering
		// the stored collection.
		if (sotwKpiCategories == null) {
			return Collections.emptyList();
		}
		return Collections.unmodifiableCollection(sotwKpiCategories);
	}
	
	@Override
	protected BrowserDiagnosticsConfig clone() {
		try {
			BrowserDiagnosticsConfig result = (BrowserDiagnosticsConfig) super.clone();
			if (sotwKpiCategories != null) {
				// The list is new but holds the same category objects, so changing a category
				// affects both instances.
				result.sotwKpiCategories = new ArrayList<SotwKpiCategory>(sotwKpiCategories);
			}
			return result;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.getMessage());
		}
	}
}
