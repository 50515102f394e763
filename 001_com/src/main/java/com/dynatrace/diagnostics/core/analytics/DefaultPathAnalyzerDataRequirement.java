package com.dynatrace.diagnostics.core.analytics;

/**
 * Default implementation of the PathAnalyzer requirement specification interface.
 * Subclasses may override arbitrary methods to specify a certain requirement.
 *
 * The default implementation does not require any additional information at
 * all and just follows linked paths.
 */
public abstract class DefaultPathAnalyzerDataRequirement implements PathAnalyzerDataRequirement {

    @Override
    public boolean requiresExcludedNodes() {
        return false;
    }

    @Override
    public boolean alwaysPassLinkNodes() {
        return false;
    }

    @Override
    public boolean followLinkedPaths() {
        // Linked paths are followed by default. All other requirement flags default to off.
        return true;
    }

    @Override
    public boolean applySubPathFiltersToRootPath() {
        return false;
    }

    @Override
    public int getNumberOfPasses() {
        // One pass by default.
        return 1;
    }

    @Override
    public MultiPassDataHandler getMultiPassDataHandler() {
        // Null matches the single default pass, which needs no multi-pass data handler.
        return null;
    }

}
