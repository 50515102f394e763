package com.dynatrace.diagnostics.server.pathpostprocessing;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.core.datacenter.SystemProfileChangeListener;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathLinkNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Worker that actually runs the post-processing and distributes configuration change
 * events to the registered listeners.
 */
public class PathPostProcessingWorker implements SystemProfileChangeListener {
	/**
	 * Toggle for adding End-to-End Path parts to CustomTagging
	 */
	private static final DebugFlag endToEndPathsFlag = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.postprocessing.end2endpaths", false);

	/**
	 * Copied at construction and kept in list order, which is the order the processors run in.
	 */
	private final List<PathPostProcessor> processors;
	private final List<SystemProfileChangeListener> profileChangeListeners;

	/**
	 * Creates the processor.
	 *
	 * @param processors The processors to use. They will be executed in the order in which they are passed.
	 */
	public PathPostProcessingWorker(List<PathPostProcessor> processors) {
		// Defensive copy, so later changes to the caller's list do not alter which processors run.
		this.processors = new ArrayList<>(processors);
		profileChangeListeners = new ArrayList<>();
		// Listeners are collected once, here; a processor that offers a listener only after
		// construction is never notified.
		for (PathPostProcessor processor : processors) {
			Optional<SystemProfileChangeListener> listener = processor.getSystemProfileChangeListener();
			if (listener.isPresent()) {
				profileChangeListeners.add(listener.get());
			}
		}
	}

	/**
	 * Runs the post-processing.
	 *
	 * @param rootPath The path to process.
	 */
	public void postProcess(ProcessibleRootExecPath rootPath) {
		// Paths that are already custom-tagged are skipped entirely, and they do not get the
		// Finished attachment.
		if (rootPath.isCustomTagged()) {
			return;
		}
		// Processor-major order: each processor walks the whole tree before the next one starts,
		// so later processors see what earlier ones wrote.
		for (PathPostProcessor processor : processors) {
			if (processor.analyzeExecPathStart(rootPath)) {
				// The end callback runs even if the traversal throws, but only for processors
				// whose start returned true.
				try {
					analyzeSubPath(rootPath.getEntryPath(), null, processor, 0);
				} finally {
					processor.analyzeExecPathEnd(rootPath);
				}
			}
		}
		//postProcess stateAttachment
		rootPath.addTransactionAttachment(new PostProcessingStateAttachment(PostProcessingStateAttachment.PostProcessingState.Finished));
	}
	
	/**
	 * Offers re-Analyzing of {@link ProcessibleRootExecPath} to the processors.
	 *  
	 * @param rootPath the path
	 */
	public void reAnalyzeRootPathStart(ProcessibleRootExecPath rootPath) {
		// The start result is ignored here, so every processor takes part in a re-analysis.
		for (PathPostProcessor processor : processors) {
			processor.analyzeExecPathStart(rootPath);
		}
	}

	/**
	 * Offer re-Analyzing of subPaths of {@link ProcessibleRootExecPath} to the processors.
	 * 
	 * @param path
	 * @param parentNode
	 */
	public void reAnalyzeSubPathStart(ProcessibleExecPath path, ProcessibleExecPathNode parentNode) {
		for (PathPostProcessor processor : processors) {
			processor.analyzeSubPathStart(path, parentNode);
		}
	}
	
	/**
	 * Offer re-Analyzing a single {@link ProcessibleExecPathNode} to all processors.
	 * The node is expected to be active.
	 * 
	 * @param execPathNode
	 */
	public void reAnalyzeNode(ProcessibleExecPathNode execPathNode) {

		// With assertions disabled, an inactive node is silently skipped for every processor.
		for (PathPostProcessor processor : processors) {
            if (execPathNode.isActive()) {
                processor.analyzeExecPathNode(execPathNode);
            } else {
                assert false: "Found an inactive node: " + execPathNode;
            }
		}
	}
	
	public void reAnalyzeSubPathEnd(ProcessibleExecPath path, ProcessibleExecPathNode parentNode) {
		for (PathPostProcessor processor : processors) {
			processor.analyzeSubPathEnd(path, parentNode);
		}
	}
	
	public void reAnalyzeRootPathEnd(ProcessibleRootExecPath rootPath) {
		for (PathPostProcessor processor : processors) {
			processor.analyzeExecPathEnd(rootPath);
		}
	}

	/**
	 * Runs post-processing for a single {@link ProcessibleExecPath}.
	 *
	 * @param execPath
	 * @param parentNode
	 * @param processor
	 */
	private void analyzeSubPath(ProcessibleExecPath execPath, @Nullable ProcessibleExecPathNode parentNode, PathPostProcessor processor, int depth) {
		// Root call passes a null parent and depth 0; every start is matched by an end through the
		// finally block.
		processor.analyzeSubPathStart(execPath, parentNode);
		try {
			for (ProcessibleExecPathNode node : execPath.getAllNodes()) {
                // process the link node first, then all associated child paths
                if (node.isActive()) {
                    processor.analyzeExecPathNode(node);
                    // Depth is capped: a link node at MAX_SUBPATH_DEPTH is still analyzed, but its
                    // child paths are not followed.
                    if (node.isLinkNode() && (depth < ProcessibleRootExecPath.MAX_SUBPATH_DEPTH)) {
                        final List<? extends ProcessibleExecPath> childAndLinkedPaths;
                        // The flag widens traversal from custom-tagging paths to all child and
                        // linked paths.
                        if (endToEndPathsFlag.getValue()) {
                            childAndLinkedPaths = ((ProcessibleExecPathLinkNode) node).getChildAndLinkedPaths();
                        } else {
                            childAndLinkedPaths = ((ProcessibleExecPathLinkNode) node).getChildAndLinkedCustomTaggingPaths();
                        }
                        for (ProcessibleExecPath linkedExecPath : childAndLinkedPaths) {
                            analyzeSubPath(linkedExecPath, node, processor, depth + 1);
                        }
                    }
                }
			}
		} finally {
			processor.analyzeSubPathEnd(execPath, parentNode);
		}
	}

	// Simply forward to all listeners the profile-change messages

	@Override
	public void systemProfileRemoved(ApplicationConfig oldProfile) {
		for (SystemProfileChangeListener profileChangeListener : profileChangeListeners) {
			profileChangeListener.systemProfileRemoved(oldProfile);
		}
	}

	@Override
	public void activeProfileConfigurationChanged(ApplicationConfig activeProfileConfigurationContainer) {
		for (SystemProfileChangeListener profileChangeListener : profileChangeListeners) {
			profileChangeListener.activeProfileConfigurationChanged(activeProfileConfigurationContainer);
		}
	}

	@Override
	public void systemProfileActivated(ApplicationConfig activeProfile) {
		for (SystemProfileChangeListener profileChangeListener : profileChangeListeners) {
			profileChangeListener.systemProfileActivated(activeProfile);
		}
	}

	@Override
	public void systemProfileDeactivated(ApplicationConfig activeProfileConfigurationContainer) {
		for (SystemProfileChangeListener profileChangeListener : profileChangeListeners) {
			profileChangeListener.systemProfileDeactivated(activeProfileConfigurationContainer);
		}
	}

	@Override
	public void systemProfileRenamed(String oldProfileName, ApplicationConfig renamedProfile) {
		for (SystemProfileChangeListener profileChangeListener : profileChangeListeners) {
			profileChangeListener.systemProfileRenamed(oldProfileName, renamedProfile);
		}
	}

	@Override
	public void systemProfileChanged(ApplicationConfig newProfile, ApplicationConfig oldProfile) {
		for (SystemProfileChangeListener profileChangeListener : profileChangeListeners) {
			profileChangeListener.systemProfileChanged(newProfile, oldProfile);
		}
	}
}
