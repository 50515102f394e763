/*
 * Walks a root execution path depth-first and drives two consumers with the same event sequence:
 * an ExecPathStack listener and a CommunicationMatchAnalyzer. The order is start of root, then for
 * each sub-path enter, visit each node, recurse into the child and linked paths of link nodes,
 * leave, and finally end of root. The analyzer decides once at root start whether it takes part;
 * the listener receives every event regardless. Recursion depth is bounded by
 * RootExecPath.MAX_SUBPATH_DEPTH.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.datacenter.RootExecPath;
import com.dynatrace.diagnostics.server.interfaces.MeasureCenterInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathLinkNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.core.common.SystemIdAware;

import java.util.List;
import java.util.logging.Logger;

public final class PurePathWalker {

    private static final Logger LOGGER = Logger.getLogger(PurePathWalker.class.getName());

    /**
     * Receives every push and pop event, even when the analyzer has decided not to analyze the
     * current path.
     */
    private final ExecPathStack listener = new ExecPathStack<>();
    private final CommunicationMatchAnalyzer analyzer;

    public PurePathWalker(SystemIdAware systemIdProvider, MeasureCenterInterface measureCenter) {

        // Only the system ID provider and measure center are supplied; the other context parts are
        // null.
        AnalyzerContext configuration = new AnalyzerContext(null, null, systemIdProvider, measureCenter, null);

        // the communication analyzer
        analyzer = new CommunicationMatchAnalyzer(configuration);
    }

    /**
     * Analyze the given purepath.
     */
    public final void analyzePath(ProcessibleRootExecPath rootPath) {
        // isFiltered always returns false here, so every path is walked.
        if (isFiltered(rootPath))
            return;

        startPath(rootPath);
        // A StackOverflowError from deep recursion is caught and logged, and endPath still runs so
        // the root end is reported to both consumers.
        try {
            walkSubPath(rootPath.getEntryPath(), null, 0);
        } catch (StackOverflowError e) {
            // print a more meaningful warning, the source of the error is the recursion depth
            String sovMessage = "Analyzing a very deep PurePath resulted in a StackOverflowError. This could be avoided by either increasing -XX:ThreadStackSize or by decreasing 'com.dynatrace.diagnostics.maxSubPathDepth'";
            LOGGER.warning(sovMessage);
        }
        endPath(rootPath);
    }

    /**
     * iterate recursively through the sub paths of the root path
     */
    private final void walkSubPath(ProcessibleExecPath execPath, ProcessibleExecPathNode parentNode, int currentDepth) {
        // begin walking sub path execution
        enterSubPath(execPath, parentNode);

        // go the sub nodes of the given execPath
        List<? extends ProcessibleExecPathNode> childNodes = execPath.getNodes();

        int nodeCount = childNodes.size();

        for (int i = 0; i < nodeCount; i++) {
            ProcessibleExecPathNode childNode = childNodes.get(i);

            visitNode(childNode);

            // The entry path has depth 0, and links are followed only while the depth is below the
            // limit: with a limit of 2, paths at depths 0, 1 and 2 are walked but link nodes in
            // depth-2 paths are not expanded.
            if (childNode.isLinkNode() && currentDepth < RootExecPath.MAX_SUBPATH_DEPTH) {
                ProcessibleExecPathLinkNode linkNode = (ProcessibleExecPathLinkNode) childNode;

                List<? extends ProcessibleExecPath> children = linkNode.getChildAndLinkedPaths();

                int childCount = children.size();

                for (int i2 = 0; i2 < childCount; i2++) {
                    ProcessibleExecPath childPath = children.get(i2);

                    walkSubPath(childPath, childNode, currentDepth + 1);
                }
            }
        }

        // finally, leave the processed subpath
        leaveSubPath(execPath, parentNode);
    }

    private final void startPath(ProcessibleRootExecPath rootPath) {
        if (rootPath == null) return;

        listener.onRootStart(rootPath);

        // The result of the start callback is stored in the analyzer and gates every later
        // analyzer call for this root path.
        analyzer.setDoAnalyzePath(analyzer.analyzeExecPathStart(rootPath));
    }

    private final void enterSubPath(ProcessibleExecPath subPath, ProcessibleExecPathNode node) {
        if (subPath == null) return;
        listener.pushPath(subPath, node);

        if (analyzer.doAnalyzePath()) {
            analyzer.analyzeSubPathStart(subPath, node);
        }
    }

    private final void visitNode(ProcessibleExecPathNode node) {
        if (node == null) return;
        // Inactive nodes reach neither consumer, but the walk loop still follows their child paths
        // if they are link nodes.
        if (!node.isActive()) return;

        listener.pushNode(node);

        if (analyzer.doAnalyzePath()) {
            analyzer.analyzeExecPathNode(node);
        }
    }

    private final void leaveSubPath(ProcessibleExecPath subPath, ProcessibleExecPathNode node) {
        if (subPath == null) return;

        // Pops with the same path and node that enterSubPath pushed, keeping the listener's stack
        // balanced for each sub-path.
        listener.popPath(subPath, node);

        if (analyzer.doAnalyzePath()) {
            analyzer.analyzeSubPathEnd(subPath, node);
        }
    }

    private final void endPath(ProcessibleRootExecPath rootPath) {
        listener.onRootEnd(rootPath);

        if (analyzer.doAnalyzePath()) {
            // Called only when the start callback enabled analysis for this root path.
            analyzer.analyzeExecPathEnd();
        }
    }

    private final boolean isFiltered(ProcessibleRootExecPath p) {
        return false;
    }
}
