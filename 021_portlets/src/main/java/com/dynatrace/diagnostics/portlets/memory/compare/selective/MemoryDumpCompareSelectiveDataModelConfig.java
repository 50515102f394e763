/*
 * Saves and restores the selective dump comparison settings as a memento tree made of three parts:
 * the table configuration, five content filter flags and the list of compared dump sessions.
 * saveState writes one child per part, and restoreValidatedState reads them back by child names
 * and keys, so a key renamed on one side must change on the other. Both methods install a fresh
 * MemoryDumpCompareSelectiveTableConfig when none is available to save or restore.
 */
package com.dynatrace.diagnostics.portlets.memory.compare.selective;

import com.dynatrace.diagnostics.portlets.memory.compare.MemoryDumpCompareChartConfig;
import com.dynatrace.diagnostics.portlets.memory.compare.MemoryDumpCompareDataModelConfig;
import com.dynatrace.diagnostics.portlets.memory.compare.MemoryDumpCompareTableConfig;
import com.dynatrace.diagnostics.sdk.memento.GenericMemento;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpContentFilter;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSessionInfo;

import java.io.File;

public class MemoryDumpCompareSelectiveDataModelConfig extends MemoryDumpCompareDataModelConfig {
	
	/**
	 * Package-private; MemoryDumpCompareSelectiveDataProvider creates it with default parts.
	 */
	MemoryDumpCompareSelectiveDataModelConfig(MemoryDumpCompareSelectiveTableConfig tableConfig, MemoryDumpCompareChartConfig chartConfig, MemoryDumpContentFilter contentFilter) {
		super(tableConfig, chartConfig, contentFilter);
	}
	
	@Override
	public void saveState(final MementoInterface memento, final MementoCacheInterface mementoCache) {
		if (classesDataTableConfig == null) {
			/*
			 * provide a default table config so that no null state is saved
			 */
			setClassesDataTableConfig(new MemoryDumpCompareSelectiveTableConfig());
		}
		// The cache produces the table's own memento, which is attached as a child of this
		// memento.
		MementoInterface tableMemento = mementoCache.saveObjectState( classesDataTableConfig);
		memento.addChild( tableMemento);
		
		// Each filter flag is stored as a boolean under a fixed key that restoreValidatedState
		// reads by the same name.
		GenericMemento contentFilterMemento = new GenericMemento("ContentFilter");
		contentFilterMemento.putBoolean("FilterAllClasses", contentFilter.isShowAllClasses());
		contentFilterMemento.putBoolean("FilterCollections", contentFilter.isShowCollections());
		contentFilterMemento.putBoolean("FilterMaps", contentFilter.isShowMaps());
		contentFilterMemento.putBoolean("FilterUnusedClasses",contentFilter.isShowUnusedClasses());
		contentFilterMemento.putBoolean("FilterUncalced", contentFilter.isShowOnlyDnySizeCalculatedObjects());
		memento.addChild( contentFilterMemento );
		
		// With no session list the DumpSessions child is left out, and restore then adds no
		// sessions.
		if( dumpMainInfos != null ){
			MementoInterface allSessionsMemento = new GenericMemento("DumpSessions");
			
			// Each session is stored as its type, VM version, directory path and system profile
			// id, the four values from which a MemoryDumpSessionInfo is rebuilt on restore.
			for(DumpSessionInfo cur : dumpMainInfos ){
				SessionMetaDataInterface.StoredSessionType type = cur.getType();
				byte vmVersion = cur.getVMVersion();
				File dir = cur.getDirectory();
				String profile = cur.getSystemProfileId();
				
				GenericMemento sessionInfoMemento = new GenericMemento("DumpSession");
				allSessionsMemento.addChild( sessionInfoMemento);
				sessionInfoMemento.putEnum("SessionType",type);
				sessionInfoMemento.putByte("VmVersion", vmVersion);
				sessionInfoMemento.putString("Directory",dir.getPath());
				sessionInfoMemento.putString("Profile", profile);				
			}
			
			memento.addChild(allSessionsMemento);
		}
	
	}
	
	@Override
	protected void restoreValidatedState(final MementoInterface memento, final StatefulObjectCacheInterface statefulObjectCache) {
		// Without a saved table child, a default configuration is installed so that one is always
		// set here.
		MementoInterface tableConfigMemento = memento.getChild("selectivecomparetableconfig");
		if (tableConfigMemento != null) {
			setClassesDataTableConfig((MemoryDumpCompareTableConfig)statefulObjectCache.restoreObjectState(tableConfigMemento, new MemoryDumpCompareSelectiveTableConfig()));
		}else{
			/*
			 * make sure a default table config is set
			 */
			setClassesDataTableConfig(new MemoryDumpCompareSelectiveTableConfig());
		}
		
		MementoInterface contentFilterMemento = memento.getChild("ContentFilter");
		// Creates the filter if missing. Each flag then keeps its current value when its key is
		// absent from the memento.
		if( contentFilter == null ){
			contentFilter = new MemoryDumpContentFilter();
		}
		if( contentFilterMemento != null){
			contentFilter.setShowAllClasses(contentFilterMemento.getBoolean("FilterAllClasses",contentFilter.isShowAllClasses()));
			contentFilter.setShowCollections(contentFilterMemento.getBoolean("FilterCollections",contentFilter.isShowCollections()));
			contentFilter.setShowMaps(contentFilterMemento.getBoolean("FilterMaps",contentFilter.isShowMaps()));
			contentFilter.setShowUnusedClasses(contentFilterMemento.getBoolean("FilterUnusedClasses", contentFilter.isShowUnusedClasses()));
			contentFilter.setShowOnlyDynSizeCalculatedObjects(contentFilterMemento.getBoolean("FilterUncalced",contentFilter.isShowOnlyDnySizeCalculatedObjects()));
		}
		
		MementoInterface allSessionsMemento = memento.getChild("DumpSessions");
		if( allSessionsMemento != null){
			MementoInterface[] childs = allSessionsMemento.getChildren("DumpSession");
			// The null check in the loop condition makes a missing child array mean zero sessions.
			for(int t=0;childs != null && t < childs.length;t++){
				// A missing SessionType defaults to purepath, so such entries are skipped along
				// with real purepath sessions.
				SessionMetaDataInterface.StoredSessionType type = childs[t].getEnum("SessionType", SessionMetaDataInterface.StoredSessionType.purepath);
				if (type == SessionMetaDataInterface.StoredSessionType.purepath) {
					/*
					 * purepath sessions are not memory dumps
					 */
					continue;
				}
				// Absent fields fall back to version 0, an empty directory path and an empty
				// profile id.
				byte vmVersion = childs[t].getByte("VmVersion", (byte)0);
				String dirStr = childs[t].getString("Directory", "");
				File dir = new File( dirStr);
				String profile = childs[t].getString("Profile", "");
				
				DumpSessionInfo si = new MemoryDumpSessionInfo(type,vmVersion,dir,profile);
				// Restored sessions are passed one by one to addDumpMainInfo, in memento order.
				addDumpMainInfo( si);
			}
		}
	}
	
	
	
}
