package com.dynatrace.diagnostics.core.timeseries;

import java.util.Objects;

/**
 * HostTimeSeriesIdentifier identifies a timeseries kept by the host performance metrics center.
 * <p>
 */
public class HostTimeSeriesIdentifier {

	/**
	 * 0 means not yet computed; a hash that truly equals 0 is recomputed on each call, with the
	 * same result.
	 */
	private volatile int cachedHash = 0;
	
	private final String hostName;
	private final String agentName;
	private final String keyId;
	private final String tagKey;
	private final String tagValue;

	public HostTimeSeriesIdentifier(final String hostName, final String agentName, final String keyId, final String tagKey, final String tagValue) {
		assert hostName != null : "hostName must not be null";
		assert agentName != null : "agentName must not be null";
		assert keyId != null : "keyId must not be null";
		this.hostName = hostName;
		this.agentName = agentName;
		this.keyId = keyId;
		// tagKey and tagValue may be null; equals and hashCode treat null tags as values.
		this.tagKey = tagKey;
		this.tagValue = tagValue;
	}
	
	public HostTimeSeriesIdentifier(final String hostName, final String agentName, final String keyId) {
        // Identifiers without tags, with both tag fields null.
        this(hostName, agentName, keyId, null, null);
    }
	
	/**
	 * Returns host name.
	 * @return host name
	 */
	public String getHostName() {
		assert hostName != null;
		return this.hostName;
	}
	
	/**
	 * Returns the name of the agent that sent the values.
	 * @return name of the agent that sent the values
	 */
	public String getAgentName() {
		assert agentName != null;
		return this.agentName;
	}
	
	/**
	 * Returns the host performance measure key id.
	 */
	public String getKeyId() {
		assert keyId != null;
		return this.keyId;
	}

	public String getTagKey() {
		return this.tagKey;
	}

	public String getTagValue() {
		return this.tagValue;
	}

	@Override
	public int hashCode() {
		if (cachedHash == 0) {
			// Built from the same five fields that equals compares, so equal identifiers share one
			// hash.
			cachedHash = Objects.hash(keyId, hostName, agentName, tagKey, tagValue);
		}
		return cachedHash;
	}
	
	/** 
	 * Returns true if the key has the same host name, agent name, key id and tags;
	 * otherwise, returns false.
	 * @param o the object to compare this key with
	 * @return true if the keys are equal; otherwise, false
	 */
	@Override 
	public boolean equals (Object o) {
		// Requires the same host, agent, key id and tags.
		return ((o != null) && (o instanceof HostTimeSeriesIdentifier) && isSameAs((HostTimeSeriesIdentifier) o));
	}
	
	/** 
	 * Returns true if the specified key has the same host name, agent name,
	 * key id and tags as this key; otherwise, returns false.
	 * @param id the key to compare this key with
	 * @return true if the keys are equal; otherwise, false
	 */
	private boolean isSameAs(HostTimeSeriesIdentifier id) {
		assert id != null;
		assert hostName != null;
		assert agentName != null;
		assert keyId != null;

		assert id.hostName != null;
		assert id.agentName != null;
		assert id.keyId != null;
		
		// The identity check skips the field comparisons when comparing an instance with itself.
		return (this == id) ||
				hostName.equals(id.hostName) && agentName.equals(id.agentName) && keyId.equals(id.keyId) && tagsEqual(id);
	}
	

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("HPMTimeSeriesIdentifier(");
		buf.append("hostName=").append(hostName).append(", ");
		buf.append("agentName=").append(agentName).append(", ");
		buf.append("keyId=").append(keyId).append(", ");
		buf.append("tagKey=").append(tagKey).append(", ");
		buf.append("tagValue=").append(tagValue);
		buf.append(')');
		return buf.toString();
	}

	private boolean tagsEqual(HostTimeSeriesIdentifier id) {
		return stringsEqual(tagKey, id.tagKey) && stringsEqual(tagValue, id.tagValue);
	}

	private static boolean stringsEqual(String str1, String str2) {
		// Two null tags count as equal; null never equals a non-null tag.
		return ((str1 == null) ? str2 == null : str1.equals(str2));
	}


}
