/*
 * Requirement that asks for everything: null deserialization options, link nodes always passed,
 * linked paths followed, no sub-path filters on the root path and no excluded nodes. It asks for a
 * single pass with no multi-pass handler. It is the default of the two-argument
 * FullyResolvingPathSessionEventsProvider constructor and the base class of the requirement
 * adapter.
 */
package com.dynatrace.diagnostics.core.analytics.executor.pathsessioneventsbuilder;

import com.dynatrace.diagnostics.core.analytics.MultiPassDataHandler;
import com.dynatrace.diagnostics.core.analytics.PathAnalyzerDataRequirement;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionReadingOptions;

class NeedAllPathAnalyzerDataRequirement implements PathAnalyzerDataRequirement {

    @Override
    public SessionReadingOptions getDeserializationOptions() {
        return null;
    }

    @Override
    public boolean requiresExcludedNodes() {
        return false;
    }

    @Override
    public boolean alwaysPassLinkNodes() {
        return true;
    }

    @Override
    public boolean followLinkedPaths() {
        return true;
    }

    @Override
    public boolean applySubPathFiltersToRootPath() {
        return false;
    }

    @Override
    public int getNumberOfPasses() {
        return 1;
    }

    @Override
    public MultiPassDataHandler getMultiPassDataHandler() {
        return null;
    }
}
