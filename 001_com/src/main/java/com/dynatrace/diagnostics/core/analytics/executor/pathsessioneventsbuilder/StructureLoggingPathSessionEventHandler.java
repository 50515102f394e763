/*
 * Logs the shape of a path tree, writing one severe-level line per callback, indented by the
 * current nesting depth. Root path starts and sub-path starts log first and then increase the
 * depth. Their ends decrease the depth first and then log, so a start and its matching end print
 * at the same indentation. Node lines list each attachment's simple class name and, for stored
 * attachments, whether a declared field named resolver is null. logStart logs a given throwable
 * with a fixed message.
 */
package com.dynatrace.diagnostics.core.analytics.executor.pathsessioneventsbuilder;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.PathSessionEventHandler;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataUpdater;
import com.dynatrace.diagnostics.core.datacenter.filestore.attachments.StoredAttachmentInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeAttachment;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StructureLoggingPathSessionEventHandler implements PathSessionEventHandler {

	private static final Logger logger = LoggerFactory.make();
	
	/**
	 * Nesting level shared by all callbacks of this instance; it is never reset between paths, so
	 * unbalanced start and end calls shift every later line.
	 */
	private int depth;
	
	private String indent(int depth) {
		StringBuilder sb = new StringBuilder();
		// Produces one character per unit of depth: a space when depth is positive and "<" when it
		// is negative. Depth 2 gives two spaces and depth -2 gives "<<", which makes extra end
		// calls visible.
		for (int i = 0; i < Math.abs(depth); i++) {
			sb.append(depth < 0 ? "<" : " ");
		}
		return sb.toString();
	}

	@Override
	public void callAnalyzeExecPathNode(ExecPathNodeInterface epni, SessionBasedNodeDataProvider nodeDataProvider) throws IOException {
		StringBuilder info = new StringBuilder();
		// Attachments are joined with commas; an attachment A that is stored and resolved,
		// followed by a plain attachment B, yields " A(resolved), B".
		Iterable<? extends NodeAttachment> readNodeAttachments = nodeDataProvider.readNodeAttachments();
		for (Iterator<? extends NodeAttachment> iterator = readNodeAttachments.iterator(); iterator.hasNext();) {
			NodeAttachment nodeAttachment = iterator.next();
			
			info.append(" ").append(nodeAttachment.getClass().getSimpleName());
			
			
			if (nodeAttachment instanceof StoredAttachmentInterface) {
				String state = "unknown";
				try {
					// getDeclaredField looks only at the attachment's own class, not at its
					// superclasses; on any reflection failure the state stays "unknown".
					Field resolverField = nodeAttachment.getClass().getDeclaredField("resolver");
					resolverField.setAccessible(true);
					Object object = resolverField.get(nodeAttachment);
					// A null resolver is reported as resolved, and any other value as unresolved.
					state = object == null ? "resolved" : "unresolved";
				} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e1) {
					//state stays "unknown"
				}
				
				info.append("(").append(state).append(")");
			}
			
			if (iterator.hasNext()) {
				info.append(",");
			}
		}
		// Line format is the indent, a colon, the node's meta method, then the attachment list.
		logger.severe(indent(depth) + ": " + epni.getMetaMethod() + info.toString());
		
		
	}

	@Override
	public void callAnalyzeSubPathEnd(ExecPathInterface epi, ExecPathNodeInterface epni, SessionBasedNodeDataProvider nodeDataProvider)
			throws IOException {
		depth--;
		logger.severe(indent(depth) + ": Sub-path ended: " + epi);
	}

	@Override
	public boolean callAnalyzeSubPathStart(ExecPathInterface epi, ExecPathNodeInterface epni, SessionBasedNodeDataProvider nodeDataProvider,
			boolean isLastSibling) throws IOException {
		logger.severe(indent(depth) + ": Sub-path started: " + epi);
		depth++;
		return false;
	}

	@Override
	public void callAnalyzeExecPathEnd(RootExecPathInterface repi, SessionBasedPurePathDataProvider dataProvider, SessionBasedPurePathDataUpdater dataUpdater)
			throws IOException {
		depth--;
		// Also logs the path identifier, so the start line and end line of one root path can be
		// matched.
		logger.severe(indent(depth) + ": Root-path ended: " + repi + " " + repi.getPathIdentifier());
		
	}

	@Override
	public boolean callAnalyzeExecPathStart(RootExecPathInterface repi, SessionBasedPurePathDataProvider dataProvider) throws IOException {
		logger.severe(indent(depth) + ": Root-path started: " + repi + " " + repi.getPathIdentifier());
		depth++;
		return false;
	}

	@Override
	public void callAnalyzeSessionStarted(int estimatedNumberOfPurePaths) {
	}

	@Override
	public void callAnalyzeSessionFinished() {
	}

	public void logStart(Throwable t) {
		logger.log(Level.SEVERE, "Error while handling events. Dumping tree structure", t);
	}

	
}
