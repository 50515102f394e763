package com.dynatrace.diagnostics.portlets.session.browser;

import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeController;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeControllerSelectionListener;
import com.dynatrace.diagnostics.util.collections.IdentityHashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Exposes the tree selection in three cached views: raw, without group entries, and
 * identity-deduplicated. All three are dropped on every tree selection change and rebuilt lazily
 * by the getters.
 */
public class SelectionProvider {

	/**
	 * the tree to use as selection provider
	 */
	private TreeController<StoredSessionMetaData>		tree			= null;

	/**
	 * the cached selected artifacts within the tree; we use a set because we have to ensure that every item is once in the chain only
	 * this set does not contain the group entries; only real artifacts
	 */
	private Set<StoredSessionMetaData>	artifacts = null;

	/**
	 * the cached list containing all the result values (including the group entries)
	 */
	private Collection<StoredSessionMetaData> artifactCollection = null;

	/**
	 * the cached list of artifacts in the list. group entries are eliminated
	 */
	private Collection<StoredSessionMetaData> nonGroupArtifacts = null;

	// listeners for selection changes
	/**
	 * initial size of the listener list
	 */
	private static final int							INIT_LISTENER_SIZE	= 3;

	/**
	 * holds all the selection listeners; the listeners will be notified as soon the selection is changed in the tree (clearing this objects cache)
	 * the listeners should use this objects getters to get the actual selection information
	 */
	private final Collection<SelectionChangedListener>	listeners			= new HashSet<SelectionChangedListener>(INIT_LISTENER_SIZE);

	/**
	 * constructor
	 * @param tree the tree to base selection information on; listens to selection changes in the tree
	 */
	public SelectionProvider(TreeController<StoredSessionMetaData> tree) {
		this.tree = tree;
		// Caches are cleared before listeners are notified, so listeners calling the getters see
		// the new selection.
		tree.addSelectionListener(new TreeControllerSelectionListener<StoredSessionMetaData>() {

			@Override
			public void notifySelectionChanged(Collection<StoredSessionMetaData> selection) {
				// clear cached selection information iff they were set
				if(SelectionProvider.this.artifacts != null) {
					// clear() empties the instance itself, so any collection a getter returned
					// earlier becomes empty too. Callers must not keep returned collections across
					// selection changes.
					SelectionProvider.this.artifacts.clear();
					SelectionProvider.this.artifacts = null;
				}
				if(SelectionProvider.this.artifactCollection != null) {
					SelectionProvider.this.artifactCollection.clear();
					SelectionProvider.this.artifactCollection = null;
				}
				if(SelectionProvider.this.nonGroupArtifacts != null) {
					SelectionProvider.this.nonGroupArtifacts.clear();
					SelectionProvider.this.nonGroupArtifacts = null;
				}
				SelectionProvider.this.notifySelectionChangedListeners();
			}
		});
	}

	/**
	 * @return <code>true</code> iff only one single artifact is selected
	 */
	public boolean isExactlyOneArtifactSelected() {
		// Both counts must be 1. This means one non-group artifact and no group entry; a single
		// selected group gives false.
		return getArtifactsWithGroupEntries().size() == 1 && this.getArtifactCollection().size() == 1;
	}

	/**
	 * @return first artifact in the selection or <code>null</code>
	 */
	public StoredSessionMetaData getFirstArtifact() {
		return getFirstArtifact(this.getArtifactsWithGroupEntries());
	}

	/**
	 * @return first none group artifact in the selection or <code>null</code>
	 * @see #getArtifactCollection()
	 */
	public StoredSessionMetaData getFirstSelectedNoneGroupArtifact() {
		return getFirstArtifact(this.getArtifactCollection());
	}

	/**
	 * @return the collection of selected artifacts including group entries; not <code>null</code>
	 */
	public Collection<StoredSessionMetaData> getArtifactsWithGroupEntries() {
		// Without a tree, or if the tree returns null, an empty list is cached and returned.
		if(artifactCollection == null && tree != null)
			artifactCollection = tree.getSelectedObjects();
		if(artifactCollection == null)
			artifactCollection = new ArrayList<StoredSessionMetaData>(0);
		return artifactCollection;
	}

	/**
	 * @return the collection of selected artifacts without group entries; not <code>null</code>
	 */
	public Collection<StoredSessionMetaData> getArtifactCollection() {
		if(nonGroupArtifacts == null) {
			nonGroupArtifacts = eliminateSelectedGroupEntries(this.getArtifactsWithGroupEntries());
		}
		return nonGroupArtifacts;
	}

	/**
	 * @return the set of artifacts selected; not <code>null</code>; excludes group entries
	 */
	public Set<StoredSessionMetaData> getArtifacts() {
		if (artifacts == null) {
			// Identity-based set: the same object selected twice is kept once, but distinct
			// objects that are equal are all kept.
			artifacts = new IdentityHashSet();
			artifacts.addAll(this.getArtifactCollection());
		}
		return artifacts;
	}
	
	/**
	 * @param selectedArtifacts list of selected artifacts
	 * @return the first artifact within the given list or <code>null</code> if there is none
	 */
	public static StoredSessionMetaData getFirstArtifact(Collection<StoredSessionMetaData> selectedArtifacts){
		if(selectedArtifacts != null && !selectedArtifacts.isEmpty())
			return selectedArtifacts.iterator().next();
		return null;
	}

	/**
	 * eliminate every group entry from given selection list
	 * @param artifacts list with group entries
	 * @return given list without group entries; not <code>null</code>
	 * @see ArtifactGroupMetaData
	 */
	public static Collection<StoredSessionMetaData> eliminateSelectedGroupEntries(Collection<StoredSessionMetaData> artifacts){
		ArrayList<StoredSessionMetaData> nonGroupArtifacts = new ArrayList<StoredSessionMetaData>();
		if(artifacts != null) {
			for (StoredSessionMetaData artifact : artifacts) {
				// Group entries are recognised only by being ArtifactGroupMetaData instances.
				if (!(artifact instanceof ArtifactGroupMetaData)){
					nonGroupArtifacts.add(artifact);
				}
			}
		}
		return nonGroupArtifacts;
	}

	// -----------------------------------------
	// DETAIL SELECTION INFORMATION
	// -----------------------------------------

	/**
	 * @return the number of selected artifacts within the tree; excludes GroupArtifacts
	 */
	public int getArtifactCount() {
		// Counts identity-distinct artifacts, so this can be lower than getArtifactCollectionCount
		// when one object appears twice.
		return this.getArtifacts().size();
	}

	/**
	 * @return the number of selected artifacts within an artifact collection; excludes GroupArtifacts
	 */
	private int getArtifactCollectionCount() {
		return this.getArtifactCollection().size();
	}

	/**
	 * @return the number of selected artifacts within an artifact collection; includes GroupArtifacts
	 */
	public int getArtifactWithGroupEntriesCount() {
		return this.getArtifactsWithGroupEntries().size();
	}

	/**
	 * @return <code>true</code> iff there is at least one artifact selected (excluding the group artifacts)
	 */
	public boolean isArtifactSelected() {
		return this.getArtifactCount() > 0;
	}

	/**
	 * @return if there are any group nodes selected
	 */
	public boolean areGroupsSelected() {
		// Groups are detected by the count difference. For example, 3 selected entries with 2
		// non-group ones gives true.
		return getArtifactCollectionCount() != getArtifactWithGroupEntriesCount();
	}

	// -----------------------------------------
	// LISTENER METHODS
	// -----------------------------------------
	
	/**
	 * removes given listener
	 * @param listener listener to remove
	 * @return iff the listener was removed
	 */
	public boolean removeListener(SelectionChangedListener listener){
		return listeners.remove(listener);
	}

	/**
	 * adds given listener to handle selection changes within the tree
	 * @param listener listener to notify as soon the tree selection changes
	 * @return <code>true</code> iff the listener was added
	 */
	public boolean addListener(SelectionChangedListener listener){
		// Null listeners are rejected. Adding the same listener again returns false because the
		// backing collection is a HashSet.
		if(listener != null)
			return listeners.add(listener);
		return false;
	}
	/**
	 * sends notification to all listeners that the tree selection has changed
	 * @see #addListener(SelectionChangedListener)
	 */
	private void notifySelectionChangedListeners(){
		// Notification order is unspecified. A listener must not add or remove listeners during
		// notification, since the HashSet iterator is fail-fast.
		for (Iterator<SelectionChangedListener> iterator = listeners.iterator(); iterator.hasNext();) {
			iterator.next().notifySelectionChanged();
		}
	}

	// -----------------------------------------
	// GENERAL SELECTION INFORMATION INTERPRETATIONS
	// -----------------------------------------

	/**
	 * @param states the states to look for
	 * @return if at least one selected artifact is in one of the given states
	 */
	public boolean hasArtifactInState(SessionMetaDataInterface.State... states) {
		// ensure existence of elements
		if (states == null)
			return false;
		Collection<StoredSessionMetaData> selectedArtefacts = null;
		// iterate over selected states
		for (SessionMetaDataInterface.State state : states) {
			// Null states are skipped, and a null array returns false. An empty selection also
			// returns false.
			if (state == null)
				continue;
			selectedArtefacts = getArtifacts();
			// iterate over selected artefacts
			for (StoredSessionMetaData storedSessionMetaData : selectedArtefacts) {
				if(state.equals(storedSessionMetaData.getState()))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * simple interface to ensure acting upon selection changes
	 */
	public interface SelectionChangedListener{

		void notifySelectionChanged();
	}
}
