package com.dynatrace.diagnostics.types.purepath;

/**
 * Identifies the link node where a sub path or linked PurePath hangs: agent, tag and link id, and
 * whether it is the fallback link of that node. Used as a map key.
 */
public final class LinkIdentifier {

	private final int agentId;
	private final int tagId;
	private final int linkId;
	private final boolean fallbackLink;

	public LinkIdentifier(int agentId, int tagId, int linkId, boolean fallbackLink) {
		this.agentId = agentId;
		this.tagId = tagId;
		this.linkId = linkId;
		this.fallbackLink = fallbackLink;
	}

	public int getAgentId() {
		return agentId;
	}

	public int getTagId() {
		return tagId;
	}

	public int getLinkId() {
		return linkId;
	}

	public boolean isFallbackLink() {
		return fallbackLink;
	}

	@Override
	public int hashCode() {
		int result = 31 * agentId + tagId;
		result = 31 * result + linkId;
		return 31 * result + (fallbackLink ? 1 : 0);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof LinkIdentifier)) {
			return false;
		}
		LinkIdentifier other = (LinkIdentifier) obj;
		return agentId == other.agentId && tagId == other.tagId && linkId == other.linkId && fallbackLink == other.fallbackLink;
	}

	@Override
	public String toString() {
		return "LinkIdentifier [agentId=" + agentId + ", tagId=" + tagId + ", linkId=" + linkId + ", fallbackLink=" + fallbackLink + "]";
	}
}
