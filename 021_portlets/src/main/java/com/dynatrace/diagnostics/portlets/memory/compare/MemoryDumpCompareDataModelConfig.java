/*
 * Holds the settings for comparing memory dumps: a table config, a chart config, a content filter
 * and the list of dump sessions being compared, and writes and reads them through mementos.
 * saveState writes the table config through the memento cache, then the five content filter flags
 * as booleans, then one child per dump session with its type, VM version, directory path and
 * profile. restoreValidatedState reads the same children back: it replaces the table config,
 * updates the existing filter in place, and appends each rebuilt session to the session list. The
 * table config is set through setClassesDataTableConfig so that its sub-config registration
 * follows it.
 */
package com.dynatrace.diagnostics.portlets.memory.compare;

import com.dynatrace.diagnostics.portlets.memory.MemoryDumpDataModelConfig;
import com.dynatrace.diagnostics.sdk.memento.GenericMemento;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface.StoredSessionType;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpContentFilter;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSessionInfo;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MemoryDumpCompareDataModelConfig extends MemoryDumpDataModelConfig {

	public static final String MEMENTO_TYPE_CONTENT_TABLE_ID = "ContentTable";

	
	
	/**
	 * These keys name the boolean entries inside the content filter memento, one per
	 * MemoryDumpContentFilter flag, and saveState and restoreValidatedState must use the same key
	 * for each flag.
	 */
	public final static String MEMENTY_TYPE_CONTENT_FILTER_SHOW_ALL_CLASSES = "FilterAllClasses";

	public final static String MEMENTY_TYPE_CONTENT_FILTER_SHOW_COLLECTIONS = "FilterCollections";

	public final static String MEMENTY_TYPE_CONTENT_FILTER_SHOW_MAPS = "FilterMaps";

	public final static String MEMENTY_TYPE_CONTENT_FILTER_SHOW_UNUSED_CLASSES = "FilterUnusedClasses";

	public final static String MEMENTY_TYPE_CONTENT_FILTER_SHOW_UNCALCED_OBJECTS = "FilterUncalced";

	
	
	public static final String MEMENTO_TYPE_CONTENT_FILTER = "ContentFilter";

	public static final String MEMENTY_TYPE_CHART_CONF_ID = "Chart";

	
	/**
	 * The instance, dynamic size and GC size series take the parent's overview colors for objects,
	 * classes and references; only shallow size gets its own color.
	 */
	public static final RgbColor COLOR_CHARTING_INSTANCES = COLOR_OVERVIEW_OBJECTS;
	
	public static final RgbColor COLOR_CHARTING_DYNSIZE = COLOR_OVERVIEW_CLASSES;

	public static final RgbColor COLOR_CHARTING_GCSIZE = COLOR_OVERVIEW_REFERENCES;

	public static final RgbColor COLOR_CHARTING_SHALLOW_SIZE = new RgbColor(50, 80, 100);
	
	/**
	 * The dump session list is stored as one DumpSessions child that holds a DumpSession child per
	 * session, each carrying the four keys below.
	 */
	public static final String MEMENTO_TYPE_DUMPSESSION_INFOS = "DumpSessions";

	public static final String MEMENTO_TYPE_DUMPSESSION_INFO = "DumpSession";

	public static final String MEMENTO_KEY_SESSIONTYPE = "SessionType";

	public static final String MEMENTO_KEY_VMVERSION = "VmVersion";

	public static final String MEMENTO_KEY_DIR = "Directory";

	public static final String MEMENTO_KEY_PROFILE = "Profile";

	
	protected MemoryDumpCompareTableConfig classesDataTableConfig = null;
	
	protected MemoryDumpCompareChartConfig chartConfig = null;
	
	protected MemoryDumpContentFilter contentFilter = null;
	
	
	/**
	 * Stays null until a session list is set or a session is added; while it is null, saveState
	 * writes no session child.
	 */
	protected List<DumpSessionInfo> dumpMainInfos = null;
	
	protected List<DumpSessionInfo> getDumpMainInfos() {
		return dumpMainInfos;
	}
	
	protected void setDumpMainInfos(List<DumpSessionInfo> dumps) {
		dumpMainInfos = dumps;
	}

	
	
	/**
	 * contentFilter may be null here; restoreValidatedState creates a default filter in that case.
	 */
	protected MemoryDumpCompareDataModelConfig(MemoryDumpCompareTableConfig tableConfig, MemoryDumpCompareChartConfig chartConfig, MemoryDumpContentFilter contentFilter) {
		super();
		setClassesDataTableConfig(tableConfig);
		this.chartConfig = chartConfig;
		this.contentFilter = contentFilter;
	}

	
	/**
	 * Removes the old table config from the sub-configs before storing and registering the new
	 * one, so a replaced config does not stay registered; passing null only removes the old one.
	 */
	protected void setClassesDataTableConfig(MemoryDumpCompareTableConfig newTableConfig) {
		MemoryDumpCompareTableConfig oldTableConfig = this.classesDataTableConfig;
		if (oldTableConfig != null) {
			removeSubConfig(oldTableConfig);
		}
		
		this.classesDataTableConfig = newTableConfig;
		if (newTableConfig != null) {
			addSubConfig(newTableConfig);
		}
	}
	
	public MemoryDumpCompareTableConfig getTableConfig() { 
		return classesDataTableConfig; 
	}
	public MemoryDumpCompareChartConfig getChartConfig() {
		return chartConfig;
	}
	public MemoryDumpContentFilter getContentFilter() {
		return contentFilter;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
		// A missing table config is created at save time so that a table child is always written.
		if (classesDataTableConfig == null) {
			setClassesDataTableConfig(new MemoryDumpCompareTableConfig());
		}
		// Unlike the filter and session children, which are built inline, the table's memento is
		// produced by the memento cache.
		MementoInterface tableMemento = mementoCache.saveObjectState(classesDataTableConfig);
		memento.addChild(tableMemento);
		
		GenericMemento contentFilterMemento = new GenericMemento(MEMENTO_TYPE_CONTENT_FILTER);
		contentFilterMemento.putBoolean(MEMENTY_TYPE_CONTENT_FILTER_SHOW_ALL_CLASSES, contentFilter.isShowAllClasses());
		contentFilterMemento.putBoolean(MEMENTY_TYPE_CONTENT_FILTER_SHOW_COLLECTIONS, contentFilter.isShowCollections());
		contentFilterMemento.putBoolean(MEMENTY_TYPE_CONTENT_FILTER_SHOW_MAPS, contentFilter.isShowMaps());
		contentFilterMemento.putBoolean(MEMENTY_TYPE_CONTENT_FILTER_SHOW_UNUSED_CLASSES, contentFilter.isShowUnusedClasses());
		// This flag is read with isShowOnlyDnySizeCalculatedObjects, stored under the uncalced
		// key, and restored with setShowOnlyDynSizeCalculatedObjects.
		contentFilterMemento.putBoolean(MEMENTY_TYPE_CONTENT_FILTER_SHOW_UNCALCED_OBJECTS, contentFilter.isShowOnlyDnySizeCalculatedObjects());
		memento.addChild(contentFilterMemento);

		
		if (dumpMainInfos != null) {
			MementoInterface allSessionsMemento = new GenericMemento(MEMENTO_TYPE_DUMPSESSION_INFOS);

			for (DumpSessionInfo cur : dumpMainInfos) {
				StoredSessionType type = cur.getType();
				byte vmVersion = cur.getVMVersion();
				File dir = cur.getDirectory();
				String profile = cur.getSystemProfileId();
				
				GenericMemento sessionInfoMemento = new GenericMemento(MEMENTO_TYPE_DUMPSESSION_INFO);
				allSessionsMemento.addChild(sessionInfoMemento);
				
				sessionInfoMemento.putEnum(MEMENTO_KEY_SESSIONTYPE, type);
				sessionInfoMemento.putByte(MEMENTO_KEY_VMVERSION, vmVersion);
				// Only the directory's path string is stored; restore builds a new File from it.
				sessionInfoMemento.putString(MEMENTO_KEY_DIR, dir.getPath());
				sessionInfoMemento.putString(MEMENTO_KEY_PROFILE, profile);
			}
			
			memento.addChild(allSessionsMemento);
		}
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache) {
		
		// With no such child a fresh default table config is set, and the same kind of fresh
		// config is the default handed to restoreObjectState.
		MementoInterface tableConfigMemento = memento.getChild("comparetableconfig");
		if (tableConfigMemento != null) {
			setClassesDataTableConfig(statefulObjectCache.restoreObjectState(tableConfigMemento, new MemoryDumpCompareTableConfig()));
		} else {
			setClassesDataTableConfig(new MemoryDumpCompareTableConfig());
		}

		MementoInterface contentFilterMemento = memento.getChild(MEMENTO_TYPE_CONTENT_FILTER);
		// The existing filter object is kept and only its flags are overwritten; each getBoolean
		// falls back to the flag's current value, so a missing key leaves that flag as it was.
		if (contentFilter == null) {
			contentFilter = new MemoryDumpContentFilter();
		}
		if (contentFilterMemento != null) {
			contentFilter.setShowAllClasses(contentFilterMemento.getBoolean(MEMENTY_TYPE_CONTENT_FILTER_SHOW_ALL_CLASSES, contentFilter.isShowAllClasses()));
			contentFilter.setShowCollections(contentFilterMemento.getBoolean(MEMENTY_TYPE_CONTENT_FILTER_SHOW_COLLECTIONS, contentFilter.isShowCollections()));
			contentFilter.setShowMaps(contentFilterMemento.getBoolean(MEMENTY_TYPE_CONTENT_FILTER_SHOW_MAPS, contentFilter.isShowMaps()));
			contentFilter.setShowUnusedClasses(contentFilterMemento.getBoolean(MEMENTY_TYPE_CONTENT_FILTER_SHOW_UNUSED_CLASSES, contentFilter.isShowUnusedClasses()));
			contentFilter.setShowOnlyDynSizeCalculatedObjects(contentFilterMemento.getBoolean(MEMENTY_TYPE_CONTENT_FILTER_SHOW_UNCALCED_OBJECTS, contentFilter.isShowOnlyDnySizeCalculatedObjects()));
		}

		
		
		MementoInterface allSessionsMemento = memento.getChild(MEMENTO_TYPE_DUMPSESSION_INFOS);
		if (allSessionsMemento != null) {
			
			MementoInterface[] childs = allSessionsMemento.getChildren(MEMENTO_TYPE_DUMPSESSION_INFO);
			// The null check on childs sits in the loop condition, so a list child with no session
			// entries adds nothing.
			for (int t = 0; childs != null && t < childs.length; t++) {
				StoredSessionType type = childs[t].getEnum(MEMENTO_KEY_SESSIONTYPE, StoredSessionType.purepath);
				// entries without a stored dump session type fall back to purepath and are skipped
				if (type != StoredSessionType.purepath) {
					// Missing keys default to a VM version of 0 and an empty directory or profile
					// string.
					byte vmVersion = childs[t].getByte(MEMENTO_KEY_VMVERSION, (byte) 0);
					String dirStr = childs[t].getString(MEMENTO_KEY_DIR, "");
					File dir = new File(dirStr);
					String profile = childs[t].getString(MEMENTO_KEY_PROFILE, "");
					
					// Each restored entry is a MemoryDumpSessionInfo, whatever concrete
					// DumpSessionInfo type was saved.
					DumpSessionInfo si = new MemoryDumpSessionInfo(type, vmVersion, dir, profile);
					addDumpMainInfo(si);
				}
			}
		}
	}

	/**
	 * Creates the list on first use and appends to it; duplicates are kept, and since
	 * restoreValidatedState never clears the list, restoring into a config that already has
	 * sessions extends it. For example, two saved sessions restored onto a config holding one give
	 * three entries.
	 */
	protected void addDumpMainInfo(DumpSessionInfo si) {
		if (dumpMainInfos == null) {
			dumpMainInfos = new ArrayList<DumpSessionInfo>();
		}
		dumpMainInfos.add(si);
	}

}
