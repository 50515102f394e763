/*
 * Holds the display options for listing a memory dump's classes: kind flags, a class-name list
 * used in include-only or exclude mode, and object ids. saveState writes them into a memento, with
 * each class name as its own child. restoreValidatedState reads them back, using the current field
 * values as defaults. Include-only and exclude are kept apart by their setters.
 * showOnlyDynSizeCalculatedObjects lives only in memory.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.data;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.List;

@SerializedBy(value = {"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
					   "com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory"})
public class MemoryDumpContentFilter extends AbstractStatefulObject{
	
		// Type id that getMementoTypeId reports for this stored state.
		public static final String MEMENTO_TYPE_ID = "memorydumpcontentfilter";
		
		// Keys shared by saveState and restoreValidatedState; a value only comes back if both
		// methods use the same key.
		private static final String KEY_SHOW_ALL_CLASSES = "showallclasses";
		private static final String KEY_SHOW_COLLECTIONS = "showcollections";
		private static final String KEY_SHOW_MAPS = "showmaps";
		private static final String KEY_SHOW_ARRAYS = "showarrays";
		private static final String KEY_SHOW_UNUSED_CLASSES = "showunusedclasses";
		private static final String KEY_INCLUDE_ONLY_FILTERED = "includeonlyfiltered";
		private static final String KEY_EXCLUDE_FILTERED = "excludefiltered";
		// Each class name is stored as a separate child under this key, with the name itself under
		// KEY_NAME.
		private static final String KEY_FILTER = "filter";
		private static final String KEY_NAME = "name";
		private static final String KEY_OBJECT_IDS = "objectids";
		
		// A fresh filter shows every class kind, hides unused classes and has neither filter mode
		// active.
		private boolean showAllClasses = true;
		private boolean showCollections = true;
		private boolean showMaps = true;
		private boolean showArrays = true;
		private boolean showUnusedClasses = false;
		private boolean includeOnlyFilterClasses = false;
		private boolean excludeFilterClasses = false;
		// Names for the include-only or exclude modes; addClassFilter keeps it free of duplicates,
		// but setClassFilter stores any list as given.
		private List<String> classFilter = new ArrayList<String>(0);
		
		
		private int[] objectIds;
		
		// Set by the dump viewer and read when a dump's classes are listed; neither serialized nor stored
		// in the memento.
		private boolean showOnlyDynSizeCalculatedObjects = false;
		

		
		@Override
		public String toString() {
			StringBuilder buffer = new StringBuilder();
			// A null array is reported as -1 so it can be told apart from an empty one, which
			// gives 0.
			int numObjIds = (objectIds != null ? objectIds.length : -1);
			
			buffer.append("MemotyDumpContentFilter: ");
			buffer.append("allClasses=").append(showAllClasses);
			buffer.append(", collections=").append(showCollections);
			buffer.append(", maps=").append(showMaps);
			buffer.append(", arrays=").append(showArrays);
			buffer.append(", unused=").append(showUnusedClasses);
			buffer.append(", onlyFilterClasses=").append(includeOnlyFilterClasses);
			buffer.append(", excludeFilterClasses=").append(excludeFilterClasses);
			buffer.append(", numObjIds=").append(numObjIds);
			buffer.append(", classFilter: ").append(classFilter);
			return buffer.toString();
		}
		
		
		
		
		public boolean isShowAllClasses() {
			return showAllClasses;
		}
		
		public void setShowAllClasses(boolean showAllClasses) {
			this.showAllClasses = showAllClasses;
		}
		
		public boolean isShowCollections() {
			return showCollections;
		}
		
		public void setShowCollections(boolean showCollections) {
			this.showCollections = showCollections;
		}
		
		public boolean isShowMaps() {
			return showMaps;
		}
		
		public void setShowMaps(boolean showMaps) {
			this.showMaps = showMaps;
		}
		   
		public boolean isShowArrays() {
			return showArrays;
		}
	
		public void setShowArrays(boolean showArrays) {
			this.showArrays = showArrays;
		}
		   
		public boolean isShowUnusedClasses() {
			return showUnusedClasses;
		}
	
		public void setShowUnusedClasses(boolean showUnusedClasses) {
			this.showUnusedClasses = showUnusedClasses;
		}
		
		// Keeps the caller's list itself, so later addClassFilter calls add to that list and it
		// must accept add.
		public void setClassFilter(List<String> classFilter) {
			this.classFilter = classFilter;
		}
		
		// Skips a name already present, found by a linear contains scan; adding "A" twice leaves
		// one entry.
		public void addClassFilter(String classname){
			if (classFilter.contains(classname)){
				return;
			}
			classFilter.add(classname);
		}
		
		// Returns the live list, not a copy.
		public List<String> getClassFilter() {
			return classFilter;
		}
		
		public boolean classFilterContains(String classname) {
			return classFilter.contains(classname);
		}
		
		public boolean isIncludeOnlyFilterClasses() {
			return includeOnlyFilterClasses;
		}
		
		// Turning include-only on switches exclude off, so these setters never leave both true;
		// turning it off leaves exclude as it is.
		public void setIncludeOnlyFilterClasses(boolean includeOnlyFilterClasses) {
			if (includeOnlyFilterClasses){
				excludeFilterClasses = false;
			}
			this.includeOnlyFilterClasses = includeOnlyFilterClasses;
		}
		
		public boolean isExcludeFilterClasses() {
			return excludeFilterClasses;
		}
		
		// Mirrors setIncludeOnlyFilterClasses: turning exclude on clears include-only.
		public void setExcludeFilterClasses(boolean excludeFilterClasses) {
			if (excludeFilterClasses){
				includeOnlyFilterClasses = false;
			}
			this.excludeFilterClasses = excludeFilterClasses;
		}
		
		public void setObjectIds(int[] objectIds) {
			this.objectIds = objectIds;
		}
		
		public int[] getObjectIds() {
			return objectIds;
		}
		
		public boolean isShowOnlyDnySizeCalculatedObjects() {
			return showOnlyDynSizeCalculatedObjects;
		}
		
		public void setShowOnlyDynSizeCalculatedObjects(boolean showOnlyDynSizeCalculatedObjects) {
			this.showOnlyDynSizeCalculatedObjects = showOnlyDynSizeCalculatedObjects;
		}

		@Override
		public String getMementoTypeId() {
			return MEMENTO_TYPE_ID;
		}



		protected void restoreValidatedState(
				MementoInterface memento,
				StatefulObjectCacheInterface statefulObjectCache) {
			setShowAllClasses(memento.getBoolean(KEY_SHOW_ALL_CLASSES, isShowAllClasses()));
			setShowCollections(memento.getBoolean(KEY_SHOW_COLLECTIONS, isShowCollections()));
			setShowMaps(memento.getBoolean(KEY_SHOW_MAPS, isShowMaps()));
			setShowArrays(memento.getBoolean(KEY_SHOW_ARRAYS, isShowArrays()));
			setShowUnusedClasses(memento.getBoolean(KEY_SHOW_UNUSED_CLASSES, isShowUnusedClasses()));
			// Include-only is applied before exclude, so a memento with both true ends with
			// exclude on and include-only off.
			setIncludeOnlyFilterClasses(memento.getBoolean(KEY_INCLUDE_ONLY_FILTERED, isIncludeOnlyFilterClasses()));
			setExcludeFilterClasses(memento.getBoolean(KEY_EXCLUDE_FILTERED, isExcludeFilterClasses()));
			setObjectIds(memento.getIntegerArray(KEY_OBJECT_IDS, getObjectIds()));
	
			
			// Names are appended through addClassFilter without clearing the list, so names
			// already held stay and are not doubled; children without a name entry are skipped.
			MementoInterface[] classFilterMementos = memento.getChildren(KEY_FILTER);
			for (MementoInterface classFilterMemento : classFilterMementos) {
				String classFilterStr = classFilterMemento.getString(KEY_NAME, null);
				if (classFilterStr != null) {
					addClassFilter(classFilterStr);
				}
			}
			
		}




		@Override
		public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
			memento.putBoolean(KEY_SHOW_ALL_CLASSES, isShowAllClasses());
			memento.putBoolean(KEY_SHOW_COLLECTIONS, isShowCollections());
			memento.putBoolean(KEY_SHOW_MAPS, isShowMaps());
			memento.putBoolean(KEY_SHOW_ARRAYS, isShowArrays());
			memento.putBoolean(KEY_SHOW_UNUSED_CLASSES, isShowUnusedClasses());
			memento.putBoolean(KEY_INCLUDE_ONLY_FILTERED, isIncludeOnlyFilterClasses());
			memento.putBoolean(KEY_EXCLUDE_FILTERED, isExcludeFilterClasses());
			memento.putIntegerArray(KEY_OBJECT_IDS, getObjectIds());
			
			List<String> classFilterList = getClassFilter();
			for (String classname : classFilterList) {
				// One child per name in list order, which restoreValidatedState walks in the same
				// order.
				MementoInterface classMemento = memento.createChild(KEY_FILTER);
				classMemento.putString(KEY_NAME, classname);
			}	
		}
}
