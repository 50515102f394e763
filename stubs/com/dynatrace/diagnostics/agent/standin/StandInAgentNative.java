package com.dynatrace.diagnostics.agent.standin;

import com.dynatrace.diagnostics.agent.AgentNativeInterface;

import java.io.ByteArrayOutputStream;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * A stand-in for the native agent library's side of AgentNative, installed with
 * AgentNative.setInstance. It is no agent: clocks and counters come from the platform MXBeans
 * (ticks are System.nanoTime, so 10^9 ticks per second), and what the agent sends to the native
 * side (log lines, overhead lines, weak reference dumps, metric browse packets) is kept here for
 * a reader.
 */
public class StandInAgentNative implements AgentNativeInterface {

	private final long connectTickCount = System.nanoTime();
	private final long connectTimeStamp = System.currentTimeMillis();

	/** "level message" lines handed to logNative. */
	public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	public final List<String> overheadLog = Collections.synchronizedList(new ArrayList<String>());
	/** Packets of the metric browse, each a copy of the bytes sent. */
	public final List<byte[]> browsePackets = Collections.synchronizedList(new ArrayList<byte[]>());
	/** "start mode count", "abort reason", "end" in the order the browse calls came. */
	public final List<String> browseCalls = Collections.synchronizedList(new ArrayList<String>());
	public final Properties nativeProperties = new Properties();
	public final ByteArrayOutputStream weakRefDump = new ByteArrayOutputStream();
	public volatile boolean echoLog = false;
	public volatile BitSet processPerformanceSubscriptions;
	public volatile int logLevel, nativeLogLevel;
	private boolean weakRefDumpRunning = false;
	public volatile boolean loggedOff = false;

	public long getCurrentThreadCpuTime() {
		return ManagementFactory.getThreadMXBean().getCurrentThreadCpuTime();
	}

	public int getCurrentThreadCount() {
		return ManagementFactory.getThreadMXBean().getThreadCount();
	}

	public long getTickFrequency() {
		return 1000000000L;
	}

	public long getConnectTickCount() {
		return connectTickCount;
	}

	public long getConnectTimeStamp() {
		return connectTimeStamp;
	}

	public long getUnloadedClassesJVMPI() {
		return ManagementFactory.getClassLoadingMXBean().getUnloadedClassCount();
	}

	public long getTotalLoadedClassesJVMPI() {
		return ManagementFactory.getClassLoadingMXBean().getTotalLoadedClassCount();
	}

	public long getGCActivationsJVMPI() {
		long n = 0;
		for (Iterator<GarbageCollectorMXBean> it = ManagementFactory.getGarbageCollectorMXBeans().iterator(); it.hasNext();) {
			n += Math.max(0, it.next().getCollectionCount());
		}
		return n;
	}

	public long getGCCollectionTimeJVMPI() {
		long n = 0;
		for (Iterator<GarbageCollectorMXBean> it = ManagementFactory.getGarbageCollectorMXBeans().iterator(); it.hasNext();) {
			n += Math.max(0, it.next().getCollectionTime());
		}
		return n;
	}

	public void logNative(int lvl, String msg) {
		log.add(lvl + " " + msg);
		if (echoLog) {
			System.err.println("[agent " + lvl + "] " + msg);
		}
	}

	public void logOverheadNative(String msg, boolean record) {
		overheadLog.add(msg);
	}

	public void testJNIOverhead() {
	}

	public long testJNIOverheadWithReturn() {
		return 0;
	}

	public void testJNIGetStringUTFCharsOverhead(String name) {
	}

	public void testJNIGetStringCharsOverhead(String name) {
	}

	public long tickCount() {
		return System.nanoTime();
	}

	public int getLoadedClassesJVMPI() {
		return ManagementFactory.getClassLoadingMXBean().getLoadedClassCount();
	}

	public int getAbiBits() {
		try {
			return Integer.parseInt(System.getProperty("sun.arch.data.model"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public String getOperatingSystem() {
		return System.getProperty("os.name");
	}

	public String getArchitecture() {
		return System.getProperty("os.arch");
	}

	public String getNativeProperty(String key) {
		return nativeProperties.getProperty(key);
	}

	public void setNativeLoglevels(int loglevel, int nativeLoglevel) {
		this.logLevel = loglevel;
		this.nativeLogLevel = nativeLoglevel;
	}

	public synchronized boolean startWeakRefDump() {
		if (weakRefDumpRunning) {
			return false;
		}
		weakRefDumpRunning = true;
		weakRefDump.reset();
		return true;
	}

	public synchronized void writeWeakRefDump(byte[] buffer, long weakRefNum) {
		weakRefDump.write(buffer, 0, buffer.length);
	}

	public synchronized void finishWeakRefDump() {
		weakRefDumpRunning = false;
	}

	public boolean isInstrumentorConnected() {
		return true;
	}

	public void setProcessPerformanceSubscriptions(BitSet bitSet) {
		processPerformanceSubscriptions = bitSet;
	}

	/**
	 * {class name, method name, line number} of the caller's frame at depth (0 the caller of the
	 * agent method that asks), fewer elements beyond the stack.
	 */
	public String[] getStackTraceElement(int depth, boolean alsoGetFullMethodName) {
		StackTraceElement[] trace = new Throwable().getStackTrace();
		int i = depth + 2;
		if (i >= trace.length) {
			return new String[0];
		}
		return new String[] { trace[i].getClassName(), trace[i].getMethodName(), Integer.toString(trace[i].getLineNumber()) };
	}

	public int getPublicLibraryStatus() {
		return 1;
	}

	public boolean sendMetricBrowseData(ByteBuffer directBuffer, int length) {
		byte[] copy = new byte[length];
		directBuffer.duplicate().get(copy);
		browsePackets.add(copy);
		return true;
	}

	public void sendStartMetricBrowse(int browseId, int packetCount) {
		browseCalls.add("start " + browseId + " " + packetCount);
	}

	public void sendAbortMetricBrowse(byte reason) {
		browseCalls.add("abort " + reason);
	}

	public void sendEndMetricBrowse() {
		browseCalls.add("end");
	}

	public void logOff() {
		loggedOff = true;
	}
}
