package com.dynatrace.diagnostics.agent;

/**
 * Special interface for Java Agent, that provides services from the Agent that are mainly used internally inside probes and the agents own 
 */
public interface AgentInterface {
	
	public boolean getDebugAgent();
	
	public int getAgentId();

	public void refreshKnowledgeSensorsCapture();

	public void refreshKnowledgeSensorsEntryPoint();
	
	public boolean isHiResClock();

	public void setCapture(boolean capture);

	public void setExecPathPercentage(int percentage);
	public void setCaptureDescheduledTime(boolean captureDescheduledTime);
	public void setCaptureCPUTimes(boolean setCaptureCPUTimes);
	/**
	 * Takes a short, but getSyncThreshold returns a long, so any value set here reads back widened
	 * and unchanged.
	 */
	public void setSyncThreshold(short SyncThreshold);
	public void setStringCaptureLength(short captureLength );
	public void setLicense(int license);
	public void setServerId(int serverId);

	public void initialSetupCompleted();

	public boolean isCaptureEventStatistics();

	/**
	 * @return the value set with <code>setSyncThreshold()</code> 
	 */
	public long getSyncThreshold();    

	/**
	 * @return the value set with <code>setCaptureCPUTimes()</code> 
	 */
	public boolean isCaptureCPUTimes();    

	/**
	 * @return the value set with <code>setCaptureDescheduledTime()</code> 
	 */
	public boolean isCaptureDescheduledTime();

	/**
	 * @return the value set with <code>setStringCaptureLength()</code> 
	 */
	public short getStringCaptureLength();

	/**
	 * @return the value set with <code>setSqlStringCaptureLength()</code> 
	 */
	public short getSqlStringCaptureLength();

	/**
	 * Sets the value returned by getSqlStringCaptureLength. It is a separate setting from
	 * setStringCaptureLength and getStringCaptureLength.
	 */
	public void setSqlStringCaptureLength(short captureLength) ;

	public SimpleBitSet getBlackListMethodCapture();

	public SimpleBitSet getWhiteListMethodEntryPoint();

	public int[] getBlackListGlobalSensorTypeCapture();

	public int[] getWhiteListGlobalSensorTypeEntryPoint();

	public long getCaptureBitSet();
	

	/** 
	 * Returns true if Java calls should be captured, false otherwise
	 */
	public boolean isCaptureJava();

	/** 
	 * Returns true if EJB calls should be captured, false otherwise
	 */
	public boolean isCaptureEjb();

	/**
	 * Returns true if Servlet calls should be captured, false otherwise
	 */
	public boolean isCaptureServlet();

	/**
	 * Returns true if JDBC calls should be captured, false otherwise
	 */
	public boolean isCaptureJdbc();

	/**
	 * Returns true if Remote Logger calls should be captured, false otherwise
	 */
	public boolean isCaptureLogger();

	/**
	 * Returns true if JMS calls should be captured, false otherwise
	 */
	public boolean isCaptureJms();

	/**
	 * Returns true if Web Service calls should be captured, false otherwise
	 */
	public boolean isCaptureWebservice();

	/**
	 * Returns true if JNDI calls should be captured, false otherwise
	 */
	public boolean isCaptureJndi();

	/**
	 * Returns true if RMI calls should be captured, false otherwise
	 */
	public boolean isCaptureRmi();

	/**
	 * Returns true if RMI calls should be tagged, false otherwise
	 */
	public boolean isCaptureRMITagging();

	/**
	 * Returns true if Http calls should be captured, false otherwise
	 */
	public boolean isCaptureHttp();

	/**
	 * Returns true if Exception calls should be captured, false otherwise
	 */
	public boolean isCaptureException();

	/**
	 * Returns true if Hibernate calls should be captured, false otherwise
	 */
	public boolean isCaptureHibernate();

	/**
	 * Returns true if Transaction calls should be captured, false otherwise
	 */
	public boolean isCaptureJta();

	/**
	 * Returns true if XA calls should be captured, false otherwise
	 */
	public boolean isCaptureXa();

	/**
	 * Returns true if HeapDumps calls should be captured, false otherwise
	 */
	public boolean isCaptureHeap();

	/**
	 * Returns true if AWT calls should be captured, false otherwise
	 */
	public boolean isCaptureAwt();

	public boolean isCaptureJmx();

	public boolean isCaptureThreadStart();

	public boolean isCaptureExecutor();

	public boolean isCaptureTibco();

	public boolean isCaptureTibcoTagging();


	public boolean isCaptureJmsTagging();

	public boolean isCaptureJmsReceiveEntryTagging();

	public boolean isCaptureDynaTraceRemote();
	
	public boolean isCaptureDynaTraceRemoteTagging();

	
	public boolean isCaptureEndUser();

	/**
	 * Is TestAutomation Capture Active
	 */
	public boolean isCaptureJavaTests();
	
	/**
	 * Is TomcatInternals Capture Active
	 */
	public boolean isCaptureTomcat();
	

	public long getEntryPointBitSet();

	public boolean isEntryPointJava();

	public boolean isEntryPointEjb();

	public boolean isEntryPointServlet();

	public boolean isEntryPointJdbc();

	public boolean isEntryPointLogger();

	public boolean isEntryPointJms();

	public boolean isEntryPointWebservice();

	public boolean isEntryPointJndi();

	public boolean isEntryPointRmi();

	public boolean isEntryPointDynaTraceRemote();
	
	public boolean isEntryPointException();

	public boolean isEntryPointHibernate();

	public boolean isEntryPointJta();

	public boolean isEntryPointXa();

	public boolean isEntryPointHeap();

	public boolean isEntryPointAwt();

	public boolean isEntryPointThreadStart();

	public boolean isEntryPointExecutor();

	public boolean isEntryPointTibco();

	public boolean isEntryPointJavaTests();
	
	public boolean isEntryPointTomcat();
	
	/**
	 *	Sets a key value pair to an arbitrary value.
	 */
	public void setProperty(String key, String value);
	
	
 public boolean isCaptureAndLicenseOk();

 public boolean isLicenseFeatureWebTaggingSupported();

 public boolean isLicenseFeatureWebTaggingOnlySupported();
	
	/**
	 * returns event sender that is normally used for the current thread.
	 * in case of an internal thread, the agent will return the primary event sender
	 * for this system instead of returning an events sender that will not send
	 * to the collector!
	 * 
	 */
	public EventSenderInterface getEventSender();
	public void init();
	public void initOverheadMetric();
	public String[][] getAgentProperties();
	
	public long getFreeMemory();
	public long getMaxMemory();
	public long getTotalMemory();
	
	
	/** 
	 * 
	 * Increments counter of new exec paths for current entry point. If more
	 * than a certain percentage new ExecPaths where detected, the capture will be disabled.
	 * If a executionPathBlock is detected, the KnowledgeUpdater is informed and send the 
	 * block to the server.
	 */
	public void checkBlockNewExecPath(TraceTag traceTag);
	
	
	/**
	 * Returns true if the methodid is blacklisted for capture, otherwise false.
	 */
	public boolean matchesMethodCaptureBlackList(int sensorId);
	
	/** 
	 * Returns true if the methodid is on the whitelist for entry points, otherwise false.
	 *
	 */
	public boolean matchesMethodEntryPointWhiteList(int sensorId);
	
	/**
	 * Takes a sensor type, while matchesMethodCaptureBlackList takes a single sensor id. They are
	 * separate checks with separate arguments.
	 */
	public boolean matchesGlobalSensorTypeCaptureBlackList(int sensorType);
	
	/**
	 * Type-level entry point check. The per-id check is matchesMethodEntryPointWhiteList.
	 */
	public boolean matchesGlobalSensorTypeEntryPointWhiteList(int sensorType);
	
	public int getServerID();
	
	public long lazyGetCurrentThreadCpuTime(TraceTag traceTag, long timeStamp);
	
}
