/*
 * Groups the items to update by each stored session reference they point to, then updates one
 * session at a time when a caller passes that session's reference with a writer. Each update call
 * takes that session's items and lets a subclass drop those that need no change. It adds the kept
 * and dropped counts to two counters and hands the kept items to the matching subclass hook. The
 * counters build up across calls until the caller reads and zeroes them. They also count the null
 * session references met while grouping.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.updater;

import com.dynatrace.diagnostics.core.datacenter.ApplicationSessionWriter;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionStorageQueueListener;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionFileWriter;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.core.datacenter.access.SessionLocationProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class FileEntryUpdater<T extends SessionLocationProvider> implements FileEntryUpdateInterface {
	/**
	 * Stays null when the constructor gets a null collection, and the accessors below then return
	 * empty results.
	 */
	protected Map<StoredSessionReference, List<T>> itemsToUpdate;
	/**
	 * Set only by the two-argument constructor, null otherwise.
	 */
	protected SessionStorageQueueListener listener;
	
	private int updatedRecordCount = 0;
	private int nonUpdatedRecordCount = 0;
	
	public FileEntryUpdater(Collection<T> items, SessionStorageQueueListener listener){
		this(items);
		this.listener = listener;
	}
	
	protected void incUpdateCount(int upCount){
		updatedRecordCount += upCount;
	}
	
	protected final void incNonUpdatedCount(int upCount){
		nonUpdatedRecordCount += upCount;
	}	
	
	public final void updateUsingOpenWriter(StoredSessionReference storedSessionReference, ApplicationSessionWriter appSessionWriter, SessionFileReader currentReader) throws IOException {
		List<T> currentSessionItems = getItemsToUpdate(storedSessionReference);
		
		List<T> filteredCurrentSessionItems = filterRecordsThatDontRequireUpdate(currentSessionItems);		
		
		incUpdateCount(filteredCurrentSessionItems.size());
		// Counts add up across sessions; for example, 5 items of which the filter keeps 3 add 3 to
		// the updated count and 2 to the non-updated count.
		incNonUpdatedCount(currentSessionItems.size() - filteredCurrentSessionItems.size());
		
		doUpdateUsingOpenWriter(filteredCurrentSessionItems, storedSessionReference, appSessionWriter, currentReader);		
	}
	
	public final void updateUsingNewWriter(StoredSessionReference storedSessionReference, SessionFileWriter newWriter, SessionFileReader currentReader) throws IOException{
		List<T> currentSessionItems = getItemsToUpdate(storedSessionReference);
		
		List<T> filteredCurrentSessionItems = filterRecordsThatDontRequireUpdate(currentSessionItems);		
		
		incUpdateCount(filteredCurrentSessionItems.size());
		incNonUpdatedCount(currentSessionItems.size() - filteredCurrentSessionItems.size());
		
		doUpdateUsingNewWriter(filteredCurrentSessionItems, storedSessionReference, newWriter, currentReader);		
	}
	
	/**
	 * To be overridden by {@link FileEntryUpdater} implementations if some of the records 
	 * don't need updating for some reasons
	 * @param currentItemsToUpdate the items of the current session
	 * @return the items that need updating
	 */
	protected List<T> filterRecordsThatDontRequireUpdate(List<T> currentItemsToUpdate){
		return currentItemsToUpdate;
	}
	
	protected abstract void doUpdateUsingOpenWriter(List<T> currentSessionItems, StoredSessionReference storedSessionReference, ApplicationSessionWriter appSessionWriter, SessionFileReader currentReader) throws IOException;
	
	protected abstract void doUpdateUsingNewWriter(List<T> currentSessionItems, StoredSessionReference storedSessionReference, SessionFileWriter newWriter, SessionFileReader currentReader) throws IOException;
	
	public FileEntryUpdater(Collection<T> items){
		if(items != null){
			itemsToUpdate = new HashMap<StoredSessionReference, List<T>>();
			
			for(T item : items){
				// An item with several session references is added to the list of each one, so it
				// can be updated once per session.
				Collection<StoredSessionReference> sessionRefs = (Collection<StoredSessionReference>) (Collection) item.getStoredSessionReferences();
				innerLoop:
				for(StoredSessionReference currentRef : sessionRefs){
					// Null references are counted as non-updated at construction, before any
					// update call. The counter fields are already initialised to zero when the
					// constructor body runs.
					if(currentRef == null){
						incNonUpdatedCount(1);						
						continue innerLoop;
					}

					/*
					 * Skip PurePath sessions that are in the store; their offsets need not be updated here.
					 */
					StoredSessionMetaData sessionMetaData = currentRef.getSessionMetaData();
					// Such references are skipped without being counted in either counter.
					if(sessionMetaData instanceof PurePathSessionInfo
							&& ((PurePathSessionInfo) sessionMetaData).getSessionOrigin() == PurePathSessionInfo.SessionOrigin.store){
						continue innerLoop;
					}

					List<T> currentSessionRecords = itemsToUpdate.get(currentRef);
					if(currentSessionRecords == null){
						currentSessionRecords = new ArrayList<T>();
						itemsToUpdate.put(currentRef, currentSessionRecords);
					}
					
					currentSessionRecords.add(item);
				}
			}
		}
	}
	
	/**
	 * A session with no grouped items, or any session when the items were null, yields an
	 * immutable empty list.
	 */
	public List<T> getItemsToUpdate(StoredSessionReference sessionReference){
		if(itemsToUpdate == null){
			return Collections.emptyList();
		}
		List<T> itemList = itemsToUpdate.get(sessionReference);
		if(itemList != null){
			return itemList;
		} else{
			return Collections.emptyList();
		}
	}

	@Override
	public Set<StoredSessionReference> getAffectedSessions() {
		if(itemsToUpdate == null){
			return Collections.emptySet();
		}
		// This is the map's own key set, not a copy.
		return itemsToUpdate.keySet();
	}
	
	@Override
	public int getAndResetUpdatedRecordCount(){
		int currentUpdCnt = updatedRecordCount;
		updatedRecordCount = 0;
		return currentUpdCnt;
	}

	@Override
	public int getAndResetNonUpdatedRecordCount(){
		int currentNonUpdCnt = nonUpdatedRecordCount;
		nonUpdatedRecordCount = 0;
		return currentNonUpdCnt;
	}
}
