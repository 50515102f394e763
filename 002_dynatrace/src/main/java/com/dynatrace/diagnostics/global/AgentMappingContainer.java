package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.sdk.core.ReferenceObjectInterface;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The agent mappings of an agent group, in the order they were added. The container keeps no
 * revision of its own.
 */
public class AgentMappingContainer extends AbstractCollection<AgentMappingReference> {

	private final List<AgentMappingReference> references = new ArrayList<AgentMappingReference>();

	@Override
	public boolean add(AgentMappingReference reference) {
		return references.add(reference);
	}

	/**
	 * Adds a reference that must be an {@link AgentMappingReference}.
	 */
	public boolean add(ReferenceObjectInterface<?> reference) {
		return add((AgentMappingReference) reference);
	}

	public void addWithoutRevisionChange(AgentMappingReference reference) {
		references.add(reference);
	}

	/**
	 * @return the mapping with the given key id, <code>null</code> if there is none
	 */
	public AgentMappingReference get(String keyId) {
		for (AgentMappingReference reference : references) {
			if (keyId == null ? reference.getKeyId() == null : keyId.equals(reference.getKeyId())) {
				return reference;
			}
		}
		return null;
	}

	public Iterator<AgentMappingReference> referenceIterator() {
		return references.iterator();
	}

	@Override
	public Iterator<AgentMappingReference> iterator() {
		return references.iterator();
	}

	@Override
	public int size() {
		return references.size();
	}
}
