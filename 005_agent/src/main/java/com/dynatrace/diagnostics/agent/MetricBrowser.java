package com.dynatrace.diagnostics.agent;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

/**
 * Thread that lists the metrics the server can subscribe to and hands them to the native agent
 * in packets: sendStartMetricBrowse(browse mode, packet count), one sendMetricBrowseData per
 * packet, sendEndMetricBrowse. Browse mode 0 lists the readable attributes of every MBean of the
 * platform MBeanServer and of the servers MBeanServerFactory knows, one item per attribute
 * (canonical object name, attribute name, attribute type, each as modified UTF-8). Other modes
 * have no source here and are aborted.
 * BootstrapAgent.browseMaxItems caps the number of items and browseMaxData the bytes of one
 * packet (0 for no limit). Abort reasons: 1 cancelled, 2 the native agent refused a packet,
 * 3 unsupported browse mode.
 */
class MetricBrowser extends Thread {

	static final byte ABORT_CANCELLED = 1;
	static final byte ABORT_SEND_FAILED = 2;
	static final byte ABORT_UNSUPPORTED_MODE = 3;

	private static final int DEFAULT_PACKET_SIZE = 65536;

	private final int browseMode;
	private volatile boolean cancelled = false;

	MetricBrowser(int browseMode) {
		super(Agent.dynaTraceThreadGroup, "MetricBrowser");
		this.browseMode = browseMode;
		setDaemon(true);
	}

	void cancelBrowsing() {
		cancelled = true;
	}

	public void run() {
		AgentNativeInterface agentNative = AgentNative.getInstance();
		if (browseMode != 0) {
			Logger.getInstance().log(5, "metric browsing mode " + browseMode + " is not supported");
			agentNative.sendAbortMetricBrowse(ABORT_UNSUPPORTED_MODE);
			return;
		}
		List packets;
		try {
			packets = collectJmxPackets();
		} catch (IOException e) {
			Logger.getInstance().log(5, "metric browsing failed: " + ExceptionHelper.getMessage(e));
			agentNative.sendAbortMetricBrowse(ABORT_SEND_FAILED);
			return;
		}
		agentNative.sendStartMetricBrowse(browseMode, packets.size());
		for (Iterator it = packets.iterator(); it.hasNext();) {
			if (cancelled) {
				agentNative.sendAbortMetricBrowse(ABORT_CANCELLED);
				return;
			}
			byte[] packet = (byte[]) it.next();
			ByteBuffer direct = ByteBuffer.allocateDirect(packet.length);
			direct.put(packet);
			direct.flip();
			if (!agentNative.sendMetricBrowseData(direct, packet.length)) {
				agentNative.sendAbortMetricBrowse(ABORT_SEND_FAILED);
				return;
			}
		}
		agentNative.sendEndMetricBrowse();
	}

	private List collectJmxPackets() throws IOException {
		List servers = new ArrayList();
		servers.add(ManagementFactory.getPlatformMBeanServer());
		for (Iterator it = MBeanServerFactory.findMBeanServer(null).iterator(); it.hasNext();) {
			Object server = it.next();
			if (!servers.contains(server)) {
				servers.add(server);
			}
		}
		long maxItems = BootstrapAgent.browseMaxItems;
		int maxData = BootstrapAgent.browseMaxData > 0 ? (int) Math.min(BootstrapAgent.browseMaxData, Integer.MAX_VALUE) : DEFAULT_PACKET_SIZE;

		List packets = new ArrayList();
		ByteArrayOutputStream packet = new ByteArrayOutputStream();
		long items = 0;
		for (Iterator s = servers.iterator(); s.hasNext();) {
			MBeanServer server = (MBeanServer) s.next();
			for (Iterator n = server.queryNames(null, null).iterator(); n.hasNext();) {
				ObjectName name = (ObjectName) n.next();
				MBeanAttributeInfo[] attributes;
				try {
					attributes = server.getMBeanInfo(name).getAttributes();
				} catch (Exception e) {
					// unregistered meanwhile or not introspectable
					continue;
				}
				for (int i = 0; i < attributes.length; i++) {
					if (!attributes[i].isReadable()) {
						continue;
					}
					if (cancelled || (maxItems > 0 && items >= maxItems)) {
						break;
					}
					ByteArrayOutputStream item = new ByteArrayOutputStream();
					DataOutputStream out = new DataOutputStream(item);
					out.writeUTF(name.getCanonicalName());
					out.writeUTF(attributes[i].getName());
					out.writeUTF(attributes[i].getType());
					out.flush();
					if (packet.size() > 0 && packet.size() + item.size() > maxData) {
						packets.add(packet.toByteArray());
						packet.reset();
					}
					item.writeTo(packet);
					items++;
				}
			}
		}
		if (packet.size() > 0) {
			packets.add(packet.toByteArray());
		}
		return packets;
	}
}
