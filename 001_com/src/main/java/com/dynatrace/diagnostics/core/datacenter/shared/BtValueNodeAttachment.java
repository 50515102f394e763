package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.AttachmentType;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * NodeAttachment for user specific values
 * 
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class BtValueNodeAttachment extends AbstractNodeAttachment {

	private static final long serialVersionUID = 1L;

	public static final AttachmentType<BtValueNodeAttachment> TYPE = AttachmentType.create(40);

	static {
		registerAttachement(BtValueNodeAttachment.class, 40);
	}

	private String[] keys;
	private String[] values;

	/**
	 * Sets the given keys and values. Keys are converted to lower case, null keys become empty strings.
	 * Both arrays must have the same length.
	 * @param keys
	 * @param values
	 * @throws IllegalArgumentException if {@code keys.length != values.length}
	 * @throws NullPointerException if one of the arrays is null
	 */
	public void setKeyValues(String[] keys, String[] values) {
		if (keys == null || values == null) {
			throw new NullPointerException();
		}
		if (keys.length != values.length) {
			throw new IllegalArgumentException();
		}
		for (int i = 0; i < keys.length; i++) {
			if (keys[i] == null) {
				keys[i] = "";
			} else {
				keys[i] = keys[i].toLowerCase();
			}
		}
		this.keys = keys;
		this.values = values;
	}
	
	/**
	 * Returns all values stored under the given lower case key.
	 * @param key
	 * @return the matching values, or null if there are none
	 */
	public List<String> getValues(String key) {
		if (key == null) {
			throw new NullPointerException();
		}
		if (keys == null) {
			return null;
		}
		// Stored keys are lower case, so a mixed-case key never matches. The check runs only with
		// assertions enabled.
		assert key.equals(key.toLowerCase());
		List<String> values = new ArrayList<>();
		for (int i = 0; i < keys.length; i++) {
			if (keys[i] != null && keys[i].equals(key)) {
				values.add(this.values[i]);
			}
		}
		// With no match this returns null, not an empty list; callers must check for null.
		return (!values.isEmpty()) ? values : null;
	}

	/**
	 * Gives all unique keys that are within this attachment.
	 * @return
	 */
	public String[] getUniqueKeys() {
		// get all the keys in a hashset, so we get all unique keys
		HashSet<String> unique = new HashSet<String>();
		// Duplicate keys collapse to one; the order of the result is not defined.
		unique.addAll(Arrays.asList(keys));
		return unique.toArray(new String[unique.size()]);
	}
	
	public String[] getKeys() {
		return keys;
	}
	
	public String[] getValues() {
		return values;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public byte getId() {
		return 40;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void applyOnExit(ExecPathNode currentNode, AgentRecord record) {
		// Appends this attachment's pairs after those of the next one of the same class and keeps
		// their order. For example, 2 existing pairs plus 3 of these give 5, with these at indexes
		// 2 to 4. Without a successor this attachment stays as it is.
		BtValueNodeAttachment single = currentNode.getNextNodeAttachmentWithSameClass(this);
		if (single != null) {
			// is there another entry, combine both and then remove this from the current node
			int oldKeyLength = single.keys.length;
			int oldValLength = single.values.length;
			single.keys = Arrays.copyOf(single.keys, oldKeyLength + this.keys.length);
			single.values = Arrays.copyOf(single.values, oldValLength + this.values.length);
			System.arraycopy(this.keys, 0, single.keys, oldKeyLength, this.keys.length);
			System.arraycopy(this.values, 0, single.values, oldValLength, this.values.length);
			// remove this attachment from the current node
			currentNode.removeNodeAttachment(this);
		}
	}

}
