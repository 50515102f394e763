/*
 * Adds to the schedules data model configuration a ResourceDumpTableConfig, registered as a
 * sub-config, and a list of external session references, and persists both through mementos.
 * saveState and restoreValidatedState call their superclass first and then handle the
 * "resourcedump" section and the external references section. Each reference is stored as a
 * "sessionsreference" child holding a session type and an id. The restore side skips entries that
 * lack either value.
 */
package com.dynatrace.diagnostics.portlets.resourcedump;

import com.dynatrace.diagnostics.portlets.scheduling.SchedulesDataModelConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;

import java.util.ArrayList;
import java.util.List;

public abstract class ResourceDumpDataModelConfig extends SchedulesDataModelConfig {
	
	/**
	 * Leaves the table config null until a restore supplies one.
	 */
	protected ResourceDumpDataModelConfig() {
	}

	/**
	 * Registers the given table config as a sub-config through setResourceDumpTableConfig.
	 */
	public ResourceDumpDataModelConfig(ResourceDumpTableConfig resourceDumpTableConfig) {
		setResourceDumpTableConfig(resourceDumpTableConfig);
	}

	// ------------------------------------------------------------------------------------------------------------------------

	private static final String MEMENTO_SECTION_RESOURCE_DUMP = "resourcedump";

	/**
	 * Save and restore both use these keys; renaming one makes state written under the old name
	 * unreadable.
	 */
	private static final String MEMENTO_SECTION_EXTERNAL_SESSIONREFS = "externalsessionsreferences";
	private static final String MEMENTO_SECTION_EXTERNAL_SESSIONREF = "sessionsreference"; // singular
	private static final String MEMENTO_SECTION_EXTERNAL_SESSIONREFS_TYPE = "type";
	private static final String MEMENTO_SECTION_EXTERNAL_SESSIONREFS_ID = "id";

	// ------------------------------------------------------------------------------------------------------------------------
	
	protected ResourceDumpTableConfig resourceDumpTableConfig = null;
	
	/**
	 * Null means no references; saveState then writes no section for them.
	 */
	protected List<SessionReference>	externalSessionReferences = null;

	// ------------------------------------------------------------------------------------------------------------------------

	public ResourceDumpTableConfig getResourceDumpTableConfig() {
		return resourceDumpTableConfig;
	}

	public void setExternalSessionReferences(List<SessionReference> refs) {
		this.externalSessionReferences = refs;
	}
	
	public List<SessionReference> getExternalSessionReferences() {
		return externalSessionReferences;
	}
	
	// ------------------------------------------------------------------------------------------------------------------------

	private void setResourceDumpTableConfig(ResourceDumpTableConfig newTableConfig) {
		// Unregisters the old table config before registering the new one, so only the current one
		// stays a sub-config; passing null only unregisters.
		ResourceDumpTableConfig oldTableConfig = resourceDumpTableConfig;
		if (oldTableConfig != null) {
			removeSubConfig(oldTableConfig);
		}

		resourceDumpTableConfig = newTableConfig;

		if (newTableConfig != null) {
			addSubConfig(newTableConfig);
		}
	}

	// ------------------------------------------------------------------------------------------------------------------------

	@Override
	public void saveState(MementoInterface configMemento, MementoCacheInterface mementoCache) {
		super.saveState(configMemento, mementoCache);
		
		// resource dump configuration
		if (resourceDumpTableConfig != null) {
			// The section is written only when a table config exists; restore treats a missing
			// section as nothing to restore.
			MementoInterface resourceDumpMemento = configMemento.createChild(MEMENTO_SECTION_RESOURCE_DUMP);
			mementoCache.addMementoChild(resourceDumpMemento, resourceDumpTableConfig);
		}
		if (externalSessionReferences != null) {
			MementoInterface externalRefsMemento = configMemento.createChild(MEMENTO_SECTION_EXTERNAL_SESSIONREFS);
			// One child per reference, written in list order, which restore reads back into the
			// same order.
			for (SessionReference cur : externalSessionReferences) {
				SessionType type = cur.getType();
				String uniqueSessionId = cur.getUniqueSessionId();
				MementoInterface externalRefMemento = externalRefsMemento.createChild(MEMENTO_SECTION_EXTERNAL_SESSIONREF);
				externalRefMemento.putEnum(MEMENTO_SECTION_EXTERNAL_SESSIONREFS_TYPE, type);
				externalRefMemento.putString(MEMENTO_SECTION_EXTERNAL_SESSIONREFS_ID, uniqueSessionId);
			}
		}
	}

	// ------------------------------------------------------------------------------------------------------------------------

	@Override
	protected void restoreValidatedState(MementoInterface configMemento, StatefulObjectCacheInterface statefulObjectCache) {
		super.restoreValidatedState(configMemento, statefulObjectCache);
		
		// resource dump configuration
		MementoInterface resourceDumpMemento = configMemento.getChild(MEMENTO_SECTION_RESOURCE_DUMP);
		if (resourceDumpMemento != null) {
			// Restore expects the table state in a child named "table" under the resource dump
			// section.
			MementoInterface resourceDumpTableMemento = resourceDumpMemento.getChild("table");
			if (resourceDumpTableMemento != null) {
				// The current config, which may be null, is handed to restoreObjectState, and the
				// result is re-registered as the sub-config.
				setResourceDumpTableConfig(statefulObjectCache.restoreObjectState(resourceDumpTableMemento, getResourceDumpTableConfig()));
			}
		}
		
		MementoInterface externalSessionRefsMemento = configMemento.getChild(MEMENTO_SECTION_EXTERNAL_SESSIONREFS);
		if (externalSessionRefsMemento != null) {
			// When the section exists the list is replaced, even if no entry turns out valid; when
			// it is absent the existing list is kept.
			externalSessionReferences = new ArrayList<SessionReference>();
			MementoInterface[] children = externalSessionRefsMemento.getChildren(MEMENTO_SECTION_EXTERNAL_SESSIONREF);
			for (int t = 0; children != null && t < children.length; t++) {
				SessionType type = children[t].getEnum(MEMENTO_SECTION_EXTERNAL_SESSIONREFS_TYPE, SessionType.untyped);
				String id = children[t].getString(MEMENTO_SECTION_EXTERNAL_SESSIONREFS_ID, null);
				// An entry missing its type (defaulting to untyped) or its id is skipped rather
				// than creating a reference.
				if (type != SessionType.untyped && id != null) {
					SessionReference ref = SessionReference.createSessionReference(type, id);
					externalSessionReferences.add(ref);
				}
			}
		}
	}

	// ------------------------------------------------------------------------------------------------------------------------
	
}
