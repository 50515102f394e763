/*
 * Maps each session reference to the incident rule key ids attached to it; an entry with an empty
 * collection stands for the whole session rather than single rules. addRule, removeRule,
 * addSession and removeSession change the map and fire property element events through the
 * editable-config base class. clear and the two rename methods change it without any event.
 * saveState writes one session memento per key with an "incidentrule" child per rule, and
 * restoreValidatedState rebuilds the map from those children.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.GenericMemento;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@SerializedBy("com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory")
public class IncidentRuleMap extends AbstractEditableConfig {

	public static final String MEMENTO_TYPE_ID = "incidentrules";

	private static final String INCIDENT_RULE_KEY = "incidentrule";
	private static final String KEY_ID_KEY = "keyid";
	
	private static final String INCIDENT_RULE_ADDED_EVENT = "incidentruleadded";
	private static final String INCIDENT_RULE_REMOVED_EVENT = "incidentruleremoved";
	private static final String SESSION_ADDED_EVENT = "sessionadded";
	private static final String SESSION_REMOVED_EVENT = "sessionremoved";

	private Map<SessionReference, Collection<String>> ruleMap;

	public IncidentRuleMap() {
		ruleMap = new HashMap<SessionReference, Collection<String>>();
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	public void addRule(SessionReference sessionReference, String rule) {
		boolean changed = false;

		// A session seen for the first time gets a new set. The event fires only when the rule was
		// not already present, so adding a duplicate is silent.
		Collection<String> set = ruleMap.get(sessionReference);
		if (set == null) {
			set = new HashSet<String>();
			ruleMap.put(sessionReference, set);
		}
		changed = set.add(rule);

		if (changed) {
			firePropertyElementAdded(INCIDENT_RULE_ADDED_EVENT, rule);
		}
	}

	public void removeRule(SessionReference sessionReference, String rule) {
		boolean changed = false;
		
		Collection<String> set = ruleMap.get(sessionReference);

		if (set != null) {
			changed = set.remove(rule);
			// An emptied collection is removed together with its session, because an empty entry
			// would otherwise count as a whole-session entry in containsAllSession. removeSession
			// fires its session-removed event before the rule-removed one.
			if(changed && set.isEmpty()) {
				removeSession(sessionReference);
			}
		}

		if (changed) {
			firePropertyElementRemoved(INCIDENT_RULE_REMOVED_EVENT, rule);
		}
	}

	public Map<SessionReference, Collection<String>> getInternalRuleMap() {
		// The map view is read-only, but the rule collections inside it are the live ones.
		return Collections.unmodifiableMap(ruleMap);
	}

	public boolean containsSession(SessionReference sessionReference) {
		return ruleMap.containsKey(sessionReference);
	}

	public boolean containsAllSession(SessionReference sessionReference) {
		// True only for an entry whose rule collection is empty, which is the form addSession
		// creates.
		return ruleMap.containsKey(sessionReference) && ruleMap.get(sessionReference).isEmpty();
	}

	public boolean containsRule(SessionReference sessionReference, String rule) {
		Collection<String> set = ruleMap.get(sessionReference);
		if (set != null) {
			return set.contains(rule);
		}
		return false;
	}

	public Collection<String> getSessionRules(SessionReference sessionReference) {
		// Returns the live collection, or null when the session has no entry.
		return ruleMap.get(sessionReference);
	}

	public int getSessionCount() {
		int count = 0;
		for (Map.Entry<SessionReference, Collection<String>> entry : ruleMap.entrySet()) {
			// Counts only whole-session entries: for {A: [r1, r2], B: []} this gives 1, while
			// getRuleCount gives 2.
			if (entry.getValue().isEmpty())
				count++;
		}
		return count;
	}

	public int getRuleCount() {
		int count = 0;
		for (Map.Entry<SessionReference, Collection<String>> entry : ruleMap.entrySet()) {
			count += entry.getValue().size();
		}
		return count;
	}

	/**
	 * Adds a session with an empty rule collection, replacing any existing entry.
	 * 
	 * @param sessionReference
	 */
	public void addSession(SessionReference sessionReference) {
		// Any rules the session already had are dropped, and the event fires even if the entry was
		// already present.
		ruleMap.put(sessionReference, new ArrayList<String>(0));
		firePropertyElementAdded(SESSION_ADDED_EVENT, sessionReference);
	}

	public boolean removeSession(SessionReference sessionReference) {
		Collection<String> removedItem = ruleMap.remove(sessionReference);

		if (removedItem != null) {
			firePropertyElementRemoved(SESSION_REMOVED_EVENT, sessionReference);
		}

		return removedItem != null;
	}

	public void clear() {
		ruleMap.clear();
	}

	public boolean isEmpty() {
		return ruleMap.isEmpty();
	}

	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		// The map is replaced, not merged, so entries held before the restore are lost.
		ruleMap = new HashMap<SessionReference, Collection<String>>();

		for (MementoInterface sessionReferenceMemento : memento.getChildren("session")) {
			// The reference is built from the stored type, with live as the default and a null id,
			// and then restoreState fills in the rest from the same memento.
			SessionReference sessionReference = SessionReference.createSessionReference(
					sessionReferenceMemento.getEnum("type", SessionType.live), null);
			sessionReference.restoreState(sessionReferenceMemento, cache);

			Collection<String> rules = new HashSet<String>();
			// This will not do anything if there are no children of type INCIDENT_RULE_KEY
			for (MementoInterface ruleMemento : sessionReferenceMemento.getChildren(INCIDENT_RULE_KEY)) {

				// Rule children without a "keyid" are skipped, and duplicate ids collapse into the
				// HashSet.
				String keyId = ruleMemento.getString(KEY_ID_KEY, null);
				if(keyId != null) {
					rules.add(keyId);
				}
			}
			
			ruleMap.put(sessionReference, rules);
		}
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		for (Map.Entry<SessionReference, Collection<String>> entry : ruleMap.entrySet()) {
			// The session memento comes from the cache, and the rules are attached to it as
			// children, so each session's rules are saved inside that session's memento.
			MementoInterface sessionReferenceMemento = cache.saveObjectState(entry.getKey());
			memento.addChild(sessionReferenceMemento);

			for (String rule : entry.getValue()) {
				MementoInterface incidentRuleMemento = new GenericMemento(INCIDENT_RULE_KEY);
				incidentRuleMemento.putString(KEY_ID_KEY, rule);
				
				sessionReferenceMemento.addChild(incidentRuleMemento);
			}
		}
	}

	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("IncidentRuleMap [ruleMap=");
		builder.append(ruleMap);
		builder.append("]");
		return builder.toString();
	}

	public boolean renameIncidentRule(SessionReference sessionReference, String newRuleKId, String oldRuleKId) {
		boolean removed = false;

		Collection<String> set = ruleMap.get(sessionReference);
		if (set != null) {
			// Returns false if the old id was absent or the new id already present. In the second
			// case the old id is still removed, so renaming r1 to r2 in {r1, r2} leaves {r2} and
			// returns false.
			removed = set.remove(oldRuleKId);
			if (removed) {
				removed = set.add(newRuleKId);
			}
		}		
		return removed;
	}

	public boolean renameSystemProfile(String oldSystemProfileId, String newSystemProfileId) {

		Set<SessionReference> sessionSet = ruleMap.keySet();
		SessionReference oldSessionReference = null;
		// Get the entry with the reference, which should be renamed
		for (SessionReference reference : sessionSet) {
			if (reference.getUniqueSessionId().equals(oldSystemProfileId)) {
				oldSessionReference = reference;
			}
		}

		// Remove the rule from the hashmap
		Collection<String> ruleList = ruleMap.remove(oldSessionReference);
		
		if (oldSessionReference != null && ruleList != null) {
			
			// The new reference keeps the old session type and carries the new id; no events fire
			// for the move.
			SessionReference newSess = SessionReference.createSessionReference(
					oldSessionReference.getType(), newSystemProfileId);
			
			//Add the old rules with the renamed session
			ruleMap.put(newSess, ruleList);
			
			return true;
		}

		return false;
	}

	public IncidentRuleMap clone() {
		IncidentRuleMap clone = (IncidentRuleMap) super.clone();

		// Each key is cloned and each rule collection is copied into a new HashSet, so the clone
		// shares no collections with this map; keys whose clone is null are left out.
		clone.ruleMap = new HashMap<>();
		for(Map.Entry<SessionReference, Collection<String>> entry : ruleMap.entrySet()) {
			SessionReference sessionReferenceClone = entry.getKey().clone();

			if(sessionReferenceClone != null){
				clone.ruleMap.put(sessionReferenceClone, new HashSet<String>(entry.getValue()));
			}
		}
		return clone;
	}

}
