package com.dynatrace.diagnostics.global;

import java.util.List;

/**
 * A named group of sources within a system profile; a source joins when it matches the group.
 */
public interface SourceGroupInfoInterface {

	void addSource(SourceInfoInterface info);

	String getSourceGroupName();

	void setSourceGroupName(String name);

	List<SourceInfoInterface> getSourceList();

	String getSystemProfileId();

	void setSystemProfileId(String profileId);

	boolean matchPattern(SourceInfoInterface info);
}
