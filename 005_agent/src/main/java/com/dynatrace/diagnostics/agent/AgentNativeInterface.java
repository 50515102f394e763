package com.dynatrace.diagnostics.agent;

import java.nio.ByteBuffer;
import java.util.BitSet;

/**
 * AgentNative implements this interface and calls into the loaded library. AgentNative.setInstance
 * accepts any other implementation in its place.
 */
public interface AgentNativeInterface {

	public abstract long getCurrentThreadCpuTime();

	public abstract int getCurrentThreadCount();

	public abstract long getTickFrequency();

	public abstract long getConnectTickCount();

	public abstract long getConnectTimeStamp();

	public abstract long getUnloadedClassesJVMPI();

	public abstract long getTotalLoadedClassesJVMPI();

	public abstract long getGCActivationsJVMPI();

	public abstract long getGCCollectionTimeJVMPI();

	public abstract void logNative(int lvl, String msg);

	public abstract void logOverheadNative(String msg, boolean record);

	public abstract void testJNIOverhead();

	public abstract long testJNIOverheadWithReturn();

	public abstract void testJNIGetStringUTFCharsOverhead(String name);

	public abstract void testJNIGetStringCharsOverhead(String name);

	public abstract long tickCount();

	/**
	 * getLoadedClassesJVMPI Number of all loaded classes.
	 * 
	 * @return -1 If load count could not be retrieved from jvm, else that
	 *         number
	 */
	public abstract int getLoadedClassesJVMPI();

	/**
	 * Get the number of ABI bits of the current process
	 * 
	 * @return 0 for errors, else 32 or 64;
	 */
	public abstract int getAbiBits();

	public abstract String getOperatingSystem();

	public abstract String getArchitecture();

	public abstract String getNativeProperty(String key);

	/**
	 * Takes two separate levels, one named for Java-side logging and one for native logging.
	 */
	public abstract void setNativeLoglevels(int Loglevel, int NativeLoglevel);

	/**
	 * startet den dump der weakrefs an den server. Davor muss aber der
	 * AgentPropertyList in jedem thread durchgelaufen und die einzelnen
	 * propertys zerstört werden.
	 * 
	 * @return true, wenn der dump an den server geschickt werden darf. false,
	 *         wenn der dump auf grund des instrumentierungs status nicht
	 *         erlaubt ist
	 */
	public abstract boolean startWeakRefDump();

	/**
	 * @param weakRefNum
	 *            sollte immer 0 sein
	 */
	public abstract void writeWeakRefDump(byte[] buffer, long weakRefNum);

	public abstract void finishWeakRefDump();

	public abstract boolean isInstrumentorConnected();

	public abstract void setProcessPerformanceSubscriptions(BitSet bitSet);

	/**
	 * returns 0,1 or 2 elemtns, if the depth is not reached. first element is
	 * the classname, second element is the methodname, third is the line number
	 */
	public abstract String[] getStackTraceElement(int depth,
			boolean alsoGetFullMethodName);

	/**
	 * In AgentNative this is the status stored by the constructor. A 0 there exits the JVM, so
	 * callers never see it.
	 */
	int getPublicLibraryStatus();

	/**
	 * Returns a boolean that callers can check after each send.
	 */
	boolean sendMetricBrowseData(ByteBuffer directBuffer, int length);

	void sendStartMetricBrowse(int browseId, int packetCount);

	void sendAbortMetricBrowse(byte reason);

	void sendEndMetricBrowse();

	void logOff();

}
