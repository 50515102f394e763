package com.dynatrace.diagnostics.agent;

import java.io.File;
import java.nio.ByteBuffer;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.BitSet;

/**
 * The agent native provides access to the agent specific native calls. These
 * calls are different from the ABT layer calls. They include functionality of
 * the agent (e.g. get a sensor) but not a general ABT functionality
 * Implements <code>AgentNativeInterface</code>
 */

public class AgentNative implements AgentNativeInterface {

    /**
     * Declared as the interface type so setInstance can install any AgentNativeInterface.
     * getInstance builds an AgentNative only while this is null.
     */
    private static AgentNativeInterface agentNative;
	
    /**
     * Read once in the constructor. getPublicLibraryStatus returns this stored value and does not
     * call native code again.
     */
    private final int libraryStatus;
	
	static {
        // Runs when the class initializes, before any native method here can be bound. The path
        // comes from BootstrapAgent.
        final String libpath = BootstrapAgent.nativeLibraryPath;
		try {
            // With a null path nothing is loaded here, and the loadLibrary fallback is not tried
            // either. Only a LinkageError thrown by System.load reaches the fallback.
            if (null != libpath) {
                final File f = new File(libpath);
                Logger.logStatic(2, "checking library file: " + libpath);
                                
                // PRIVILEGE PRIVATE 
                AccessController.doPrivileged(
                    new PrivilegedAction() {
                        // Inside doPrivileged, the exists check and System.load are checked
                        // against this class's protection domain only. Callers further up the
                        // stack do not restrict them.
                        public Object run() {
                            String path = libpath;
                            // System.load needs an absolute path. If the file is missing, the raw
                            // path is passed on unchanged. When that path is relative, System.load
                            // throws UnsatisfiedLinkError, which is a LinkageError and leads to
                            // the fallback.
                            if (f.exists()) {
                                path = f.getAbsolutePath();
                            }
                            Logger.logStatic(4, "Attaching to library:  " + path);	
                            System.load(path);
                            return null;
                        }}
                    );
                // END PRIVILEGE PRIVATE
			}
		} catch(LinkageError e) {
			// System.loadLibrary searches java.library.path for the platform name of "dtagent",
			// for example libdtagent.so on Linux or dtagent.dll on Windows.
			try {
				// use the fallback
				System.loadLibrary("dtagent");
			} catch(LinkageError ne) {
				// libpath may be null here, which shows up as "null" in the message.
				final String msg = "native lib '" + libpath + "' cannot be found";
				Logger.logStatic(6, msg);
				// Rethrowing makes class initialization fail. Later uses of AgentNative then fail
				// with NoClassDefFoundError instead of reaching native methods.
				throw ne;
			}
		}
	}

    /**
     * getLibraryStatus is native, so it can run only after the static block has linked the
     * library.
     */
    public AgentNative() {
		libraryStatus = getLibraryStatus();
		// 0 means the library was already loaded from a different location
		if (libraryStatus == 0) {
            System.out.println("Diagnostics.JavaAgent: library \"" + System.mapLibraryName("dtagent") + "\" loaded twice from different directories.");
			System.out.println("Diagnostics.JavaAgent: please adjust the paths to point only to a single agent library.");
			System.out.println("Diagnostics.JavaAgent: exiting application...");
			// System.exit ends the whole JVM, including the monitored application, not just the
			// agent.
			System.exit(-1);
		}
	}
	
	/**
	 * Returns the only instance of the AgentNative class in the system.
	 * @return The only instance of the AgentNative class.
	 */
	public static AgentNativeInterface getInstance() {
		// Creates the instance on first use unless setInstance already supplied one.
		if(agentNative == null) {
			agentNative = new AgentNative();
		}
		return agentNative;
	}
	
	/**
	 * The next getInstance returns this object. Passing null makes the next getInstance construct
	 * a fresh AgentNative.
	 */
	public static void setInstance(AgentNativeInterface newAgentNative) {
		agentNative = newAgentNative;
	}
	
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.agent.AgentNativeInterface#getCurrentThreadCpuTime()
	 */
	@Override
	public native long getCurrentThreadCpuTime();

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.agent.AgentNativeInterface#getCurrentThreadCount()
	 */
	@Override
	public native int getCurrentThreadCount();


	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.agent.AgentNativeInterface#getTickFrequency()
	 */
	@Override
	public native long getTickFrequency();

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.agent.AgentNativeInterface#getConnectTickCount()
	 */
	@Override
	public native long getConnectTickCount();
	
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.agent.AgentNativeInterface#getConnectTimeStamp()
	 */
	@Override
	public native long getConnectTimeStamp();


	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.agent.AgentNativeInterface#getUnloadedClassesJVMPI()
	 */
	@Override
	public native long getUnloadedClassesJVMPI();
	
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.agent.AgentNativeInterface#getTotalLoadedClassesJVMPI()
	 */
	@Override
	public native long getTotalLoadedClassesJVMPI();

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.agent.AgentNativeInterface#getGCActivationsJVMPI()
	 */
	@Override
	public native long getGCActivationsJVMPI();
	
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.agent.AgentNativeInterface#setProcessPerformanceSubscriptions(java.util.BitSet)
	 */
	@Override
	public native void setProcessPerformanceSubscriptions(BitSet bitSet);
	
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.agent.AgentNativeInterface#getGCCollectionTimeJVMPI()
	 */
	@Override
	public native long getGCCollectionTimeJVMPI();
	
	
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.agent.AgentNativeInterface#logNative(int, java.lang.String)
	 */
	@Override
	public native void logNative( int lvl, String msg);

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.agent.AgentNativeInterface#logOverheadNative(java.lang.String, boolean)
	 */
	@Override
	public native void logOverheadNative( String msg, boolean record);

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.agent.AgentNativeInterface#testJNIOverhead()
	 */
	@Override
	public native void testJNIOverhead();	
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.agent.AgentNativeInterface#testJNIOverheadWithReturn()
	 */
	@Override
	public native long testJNIOverheadWithReturn();	
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.agent.AgentNativeInterface#testJNIGetStringUTFCharsOverhead(java.lang.String)
	 */
	@Override
	public native void testJNIGetStringUTFCharsOverhead(String name);
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.agent.AgentNativeInterface#testJNIGetStringCharsOverhead(java.lang.String)
	 */
	@Override
	public native void testJNIGetStringCharsOverhead(String name);	
	
	
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.agent.AgentNativeInterface#tickCount()
	 */
	@Override
	public native long tickCount();

	/**
	 * Package-private. The constructor treats a result of 0 as the library having been loaded from
	 * two directories.
	 */
	static native int getLibraryStatus();
	
	/** 
	 * getLoadedClassesJVMPI
	 * Number of all loaded classes. 
	 * 
	 * @return -1 If load count could not be retrieved from jvm, else that number 
	 */
	public native int getLoadedClassesJVMPI();
	
	/** 
	 * Get the number of ABI bits of the current process
	 * 
	 * @return 0 for errors, else 32 or 64;
	 */
	public native int getAbiBits();

	public native String getOperatingSystem ();
	public native String  getArchitecture();
	public native String  getNativeProperty(String key);
	
	public native void setNativeLoglevels(int Loglevel, int NativeLoglevel);

	public static native void getMetadataProperties();

	
	
	/** startet den dump der weakrefs an den server. Davor muss aber der 
	 * AgentPropertyList in jedem thread durchgelaufen und die einzelnen propertys 
	 * zerstört werden.
	 * @return true, wenn der dump an den server geschickt werden darf. 
	 * 		false, wenn der dump auf grund des instrumentierungs status nicht erlaubt ist
	 */
	public native boolean startWeakRefDump(); 
	
	/**
	 * @param weakRefNum sollte immer 0 sein
	 */
	public native void writeWeakRefDump(byte []buffer, long weakRefNum);
	
	public native void finishWeakRefDump();
	
	
	/** returns 0,1 or 2 elemtns, if the depth is not reached.
	 *  first element is the classname, second element is the methodname, third is the line number
	 */
	public synchronized native String[] getStackTraceElement(int depth, boolean alsoGetFullMethodName);
	
	
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.agent.AgentNativeInterface#isInstrumentorConnected()
	 */
	@Override
	public native boolean isInstrumentorConnected();

	
	/**
	 * For any AgentNative whose constructor returned, this is never 0, because a 0 status ends the
	 * process with System.exit.
	 */
	public int getPublicLibraryStatus() {
		return libraryStatus;
	}

	@Override
	public native boolean sendMetricBrowseData(ByteBuffer buffer, int length);

	@Override
	public native void sendStartMetricBrowse(int postponedCount, int packetCount);

	@Override
	public native void sendAbortMetricBrowse(byte reason);

	@Override
	public native void sendEndMetricBrowse();

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.agent.AgentNativeInterface#logOff()
	 */
	@Override
	public native void logOff();
	
}
