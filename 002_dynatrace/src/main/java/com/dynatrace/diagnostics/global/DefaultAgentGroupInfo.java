/*
 * Stores a source group name, a system profile id and a list of source infos, and accepts every
 * source as matching its pattern.
 */
package com.dynatrace.diagnostics.global;

import java.util.ArrayList;
import java.util.List;

public class DefaultAgentGroupInfo implements SourceGroupInfoInterface {

    private String sourceGroupName;
    private String systemProfileId;
    private final List<SourceInfoInterface> sources = new ArrayList<SourceInfoInterface>();

    @Override
    public void addSource(SourceInfoInterface info) {
        this.sources.add(info);
    }

    @Override
    public String getSourceGroupName() {
        return this.sourceGroupName;
    }

    @Override
    public List<SourceInfoInterface> getSourceList() {
        // Returns the live list, so callers see later additions and can change the sources.
        return this.sources;

    }

    @Override
    public String getSystemProfileId() {
        return this.systemProfileId;
    }

    @Override
    public boolean matchPattern(SourceInfoInterface info) {
        // every source matches
        return true;
    }

    @Override
    public void setSourceGroupName(String name) {
        this.sourceGroupName = name;
    }

    @Override
    public void setSystemProfileId(String profileId) {
        this.systemProfileId = profileId;
    }

}
