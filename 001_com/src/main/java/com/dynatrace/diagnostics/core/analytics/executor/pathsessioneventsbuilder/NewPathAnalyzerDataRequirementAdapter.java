/*
 * Adapts a plain PathAnalyzerDataRequirement by forwarding every query to it. It extends
 * NeedAllPathAnalyzerDataRequirement, but all seven methods are overridden, so none of that
 * parent's fixed answers remain; the parent serves only as the implementing type.
 */
package com.dynatrace.diagnostics.core.analytics.executor.pathsessioneventsbuilder;

import com.dynatrace.diagnostics.core.analytics.MultiPassDataHandler;
import com.dynatrace.diagnostics.core.analytics.NewPathAnalyzerDataRequirement;
import com.dynatrace.diagnostics.core.analytics.PathAnalyzerDataRequirement;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionReadingOptions;

import java.util.Objects;

class NewPathAnalyzerDataRequirementAdapter extends NeedAllPathAnalyzerDataRequirement {

    private final PathAnalyzerDataRequirement delegate;

    public NewPathAnalyzerDataRequirementAdapter(PathAnalyzerDataRequirement requirement) {
        // A null requirement fails at once with NullPointerException. When assertions are enabled,
        // wrapping a requirement that already is a NewPathAnalyzerDataRequirement is rejected.
        this.delegate = Objects.requireNonNull(requirement);
        assert !(requirement instanceof NewPathAnalyzerDataRequirement);
    }

    @Override
    public SessionReadingOptions getDeserializationOptions() {
        return delegate.getDeserializationOptions();
    }

    @Override
    public boolean requiresExcludedNodes() {
        return delegate.requiresExcludedNodes();
    }

    @Override
    public boolean alwaysPassLinkNodes() {
        return delegate.alwaysPassLinkNodes();
    }

    @Override
    public boolean followLinkedPaths() {
        return delegate.followLinkedPaths();
    }

    @Override
    public boolean applySubPathFiltersToRootPath() {
        return delegate.applySubPathFiltersToRootPath();
    }

    @Override
    public int getNumberOfPasses() {
        return delegate.getNumberOfPasses();
    }

    @Override
    public MultiPassDataHandler getMultiPassDataHandler() {
        return delegate.getMultiPassDataHandler();
    }

}
