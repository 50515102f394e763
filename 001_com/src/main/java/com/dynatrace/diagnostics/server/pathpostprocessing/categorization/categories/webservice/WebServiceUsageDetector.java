/*
 * Walks an execution path and records one usage for each web service call found in node
 * attachments. A client-side attachment is held back as pending: a following server-side
 * attachment merges with it into a client-server usage, while another client attachment or the end
 * of the client's own sub-path records it alone as a client usage. Server attachments with no
 * pending client become server usages. Usages accumulate in one list until reset is called.
 */
package com.dynatrace.diagnostics.server.pathpostprocessing.categorization.categories.webservice;

import com.dynatrace.diagnostics.server.pathpostprocessing.AbstractPathPostProcessor;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.core.datacenter.shared.WebserviceCallNodeAttachment;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WebServiceUsageDetector extends AbstractPathPostProcessor {

	/**
	 * One recorded call: its side, endpoint, operation, request and response sizes in bytes, and
	 * its time.
	 */
	public static class WebServiceUsage {
		public enum Side {
			Client, Server, ClientServer;
		}

		private final Side side;
		private final int requestBytes;
		private final int responseBytes;
		private final double totalTime;
		private final String endPoint;
		private final String operation;

		public WebServiceUsage(Side side, String endPoint, String operation, int requestBytes, int responseBytes, double totalTime) {
			this.side = Objects.requireNonNull(side);
			this.endPoint = endPoint;
			this.operation = operation;
			// Negative sizes and times are clamped to 0, so getPayloadBytes and getTotalTime never
			// return negatives.
			this.requestBytes = Math.max(0, requestBytes);
			this.responseBytes = Math.max(0, responseBytes);
			this.totalTime = Math.max(0d, totalTime);
		}

		public int getPayloadBytes() {
			return requestBytes + responseBytes;
		}

		public double getTotalTime() {
			return totalTime;
		}

		public Side getSide() {
			return side;
		}

		public String getEndPoint() {
			return this.endPoint;
		}

		public String getOperation() {
			return this.operation;
		}

		@Override
		public String toString() {
			// Gives, for example, "Client[1.50 kb, 12.0 ms]: " followed by endpoint and operation
			// joined without a separator, for a 1536-byte call taking 12 ms.
			return new StringBuilder(this.side.name()).append("[")
					.append(String.format("%.2f", this.getPayloadBytes()/1024d))
					.append(" kb, ")
					.append(this.totalTime).append(" ms").append("]: ")
					.append(this.endPoint).append(this.operation).toString();
		}
	}

	private static final Logger LOG = Logger.getLogger(WebServiceUsageDetector.class.getName());

	/**
	 * A client call waiting for a matching server call; it keeps the node to read its time and its
	 * sub-path later.
	 */
	private static class Client {
		private final ExecPathNodeInterface node;
		private final WebserviceCallNodeAttachment attachment;
		Client(ExecPathNodeInterface node, WebserviceCallNodeAttachment attachment) {
			this.node = Objects.requireNonNull(node);
			this.attachment = Objects.requireNonNull(attachment);
		}
	}

	private final List<WebServiceUsage> usages = new ArrayList<>();
	/**
	 * At most one client waits at a time; null means none is pending.
	 */
	private Client pendingClient;

	@Override
	public boolean analyzeExecPathStart(final ProcessibleRootExecPath execPath) {
		return true;
	}

	@Override
	public void analyzeExecPathNode(final ProcessibleExecPathNode node) {
		super.analyzeExecPathNode(node);
		analyzeCallNode(node);
	}

	private void analyzeCallNode(ProcessibleExecPathNode node) {
		final WebserviceCallNodeAttachment attachment =
				(WebserviceCallNodeAttachment) node.getFirstNodeAttachment(WebserviceCallNodeAttachment.TYPE);
		if (attachment == null) {
			return;
		}
		if (attachment.getEndpoint() == null || attachment.getOperationName() == null) {
			// attachments without endpoint or operation are skipped
			return;
		}
		final byte side = attachment.getCommunicationSide();
		final double totalTime = node.getTotalTime();
		// Sides 0, 1 and 2 are client, server and client-server; other values are logged and
		// ignored.
		switch (side) {
			case 0: // client
				// A second client before any server flushes the first one as a plain client usage,
				// so it is not lost when replaced.
				if (hasPendingClient()) {
					addUsage(WebServiceUsage.Side.Client, pendingClient.attachment, pendingClient.node.getTotalTime());
				}
				// cache the client for the server request
				pendingClient = new Client(node, attachment);
				break;
			case 1: // server
				// The merged usage takes the server's attachment and node time, and the pending
				// client's own sizes and time are dropped.
				if (hasPendingClient()) {
					addUsage(WebServiceUsage.Side.ClientServer, attachment, totalTime);
					pendingClient = null;
				} else {
					addUsage(WebServiceUsage.Side.Server, attachment, totalTime);
				}
				break;
			// With assertions disabled this case records nothing.
			case 2: // client-server
				// this should not happen
				assert false : "Shouldn't find a client-server attachment";
				break;
			default:
				LOG.log(Level.WARNING, String.format("Unknown webservice communication side %d", side));
		}
	}

	@Override
	public void analyzeSubPathEnd(final ProcessibleExecPath subPath, final ProcessibleExecPathNode placeholder) {
		super.analyzeSubPathEnd(subPath, placeholder);
		// check for a client request we may have cached
		if (hasPendingClient() && isSamePath(pendingClient.node, subPath)) {
			addUsage(WebServiceUsage.Side.Client, pendingClient.attachment, pendingClient.node.getTotalTime());
			pendingClient = null;
		}
	}

	private void addUsage(WebServiceUsage.Side side, WebserviceCallNodeAttachment attachment, double totalTime) {
		// Sizes come from the attachment while the time is passed in, so a merged usage can use
		// the server node's time.
		addWebService(new WebServiceUsage(side, attachment.getEndpoint(), attachment.getOperationName(), attachment.getBytesRequest(), attachment.getBytesResponse(), totalTime));
	}

	protected void addWebService(final WebServiceUsage usage) {
		usages.add(usage);
	}


	private static boolean isSamePath(ExecPathNodeInterface node, ProcessibleExecPath subPath) {
		return node.getExecPath().equals(subPath);
	}

	private boolean hasPendingClient() {
		return pendingClient != null;
	}

	/**
	 * Returns the live internal list, not a copy, so reset empties what callers hold; read it
	 * before resetting.
	 */
	public List<WebServiceUsage> getDetectedWebServiceUsages() {
		return usages;
	}

	/**
	 * Also drops any pending client, so a half-matched call cannot leak into the next path.
	 */
	public void reset() {
		this.usages.clear();
		this.pendingClient = null;
	}
}
