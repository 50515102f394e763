/*
 * Collects timing and CPU-cost totals for instrumented agent methods and writes them at a fixed
 * interval to the native overhead log. init must run first: it derives the tick-to-time factors,
 * reads the microbenchmark and log-interval system properties, and, when overhead measuring is
 * enabled, starts a timer that calls periodicLog. Instrumented code registers an OverheadMeasure
 * once, then brackets each call with overheadMeasureBegin (or its sampling variant) and
 * overheadMeasureEnd. The timer thread and the measuring threads share each measure's totals,
 * guarded by the measure's own lock. logOverheadOptionsAndProperties writes the agent's settings
 * to the same log.
 */
package com.dynatrace.diagnostics.agent;

import com.dynatrace.diagnostics.agent.introspection.EJBIntrospection;
import com.dynatrace.diagnostics.agent.introspection.ExceptionIntrospection;
import com.dynatrace.diagnostics.agent.introspection.HeapIntrospection;
import com.dynatrace.diagnostics.agent.introspection.JDBCIntrospection;
import com.dynatrace.diagnostics.agent.introspection.JMSIntrospection;
import com.dynatrace.diagnostics.agent.introspection.LogIntrospection;
import com.dynatrace.diagnostics.agent.introspection.ServletIntrospection;
import com.dynatrace.diagnostics.agent.introspection.TibcoIntrospection;
import com.dynatrace.diagnostics.agent.introspection.WebserviceIntrospection;
import com.dynatrace.diagnostics.agent.shared.OverheadMeasure;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Sensor for Agent overhead.
 */
public class AgentOverhead {

    /**
     * A value of "logger" (any case) turns on microbenchmarks; a value starting with "file" also
     * writes them to a file, with an optional "=name" suffix choosing the file.
     */
    public static final String PROPERTY_DO_MICROMEASURE = "com.dynatrace.diagnostics.microbenchmarks";
    /**
     * Parsed as milliseconds and used as both the first delay and the repeat period of the log
     * timer.
     */
    public static final String PROPERTY_LOG_INTERVAL = "com.dynatrace.diagnostics.overheadLogInterval";

    /**
     * Set to true by init only when BootstrapAgent.enableMeasureOverhead is on;
     * logOverheadOptionsAndProperties writes nothing while it is false.
     */
    public static boolean doMeasureOverhead = false;
    public static boolean measureMemoryOverhead = true;
    public static boolean measureUsingSampling = true;
    /**
     * Used as a modulus divisor, so it must not be zero; with 10, only the 10th, 20th, 30th and
     * later multiples of ten calls on a measure are timed.
     */
    public static int samplingInterval = 10;                // measure just every Nth call

    // default: overhead-logperiod is 5 seconds
    private static int overheadLogPeriod = 5000;

    public static boolean doMicroMeasure = false;
    public static boolean doPercentagedMethodMeasures = false;

    /**
     * Until init runs, every factor is 0, so the ticks2 conversions return 0 for any tick count.
     */
    private static double ticksPerSec = 1;
    private static double millisFactor = 0;
    private static double microsFactor = 0;
    private static double nanosFactor = 0;

    public static boolean initialSetupCompleted = true;

    /**
     * The array doubles whenever measureIdx reaches its length, and measureIdx is the next free
     * slot; slots from measureIdx on stay null.
     */
    private static int INIT_SIZE = 200; //initial array size, will be dynamically increased if needed
    private static OverheadMeasure[] overheadMeasures = new OverheadMeasure[INIT_SIZE];
    private static int measureIdx = 0;

    private static int numCreatedTraceTags = 0; // counters are not synchronized
    private static int numFreedTraceTags = 0;
    /**
     * When true, each elapsed tick count has the minimum measured cost of a tickCount call
     * subtracted, and init measures that cost unless microbenchmarks already ran.
     */
    public static boolean subtractMeasureDuration = true;


    /**
     * Reads configuration once at startup; the conversion factors must be set before any ticks2
     * method or periodic log can give non-zero times.
     */
    public static void init() {
        Logger.getInstance().log(2, "Initializing Agent Overhead Sensor");

        // Example: a frequency of 2,000,000 ticks per second gives microsFactor 0.5, so 10 ticks
        // convert to 5 us.
        ticksPerSec = AgentNative.getInstance().getTickFrequency();
        millisFactor = 1000.0 / ticksPerSec;
        microsFactor = 1000000.0 / ticksPerSec;
        nanosFactor = 1000000000.0 / ticksPerSec;

        //check if we should generate microbenchmarks
        String doMM = (String) AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                return System.getProperty(PROPERTY_DO_MICROMEASURE, null);
            }
        });
        String logInterval = (String) AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                return System.getProperty(PROPERTY_LOG_INTERVAL, null);
            }
        });

        if ((doMM != null) && doMM.equalsIgnoreCase("logger")) {
            doMicroMeasure = true;
        } else if ((doMM != null) && doMM.startsWith("file")) {
            doMicroMeasure = true;
            MicroMeasurements.writeToFile = true;
            // For "file=out.txt" the output name becomes "out.txt"; plain "file" keeps
            // MicroMeasurements' existing name.
            int idx = doMM.indexOf("="); //maybe extra filename was passed
            if (idx != -1) {
                MicroMeasurements.outfileName = doMM.substring(idx + 1);
            }
        }

        if ((logInterval != null)) {
            try {
                // A value that does not parse leaves the 5000 ms default in place. The parse must
                // happen before the timer is scheduled, because the value is used as both delay
                // and period. Zero or a negative number would make scheduleAtFixedRate throw
                // IllegalArgumentException, so it is treated as invalid too.
                int parsedPeriod = Integer.parseInt(logInterval);
                if (parsedPeriod <= 0) {
                    throw new NumberFormatException(logInterval);
                }
                overheadLogPeriod = parsedPeriod;
            } catch (Exception ex) {
                LoggerInterface logger = Logger.getInstance();
                if (logger.isLoggable(5))
                    logger.log(5, "Invalid overhead-log interval:" + logInterval + ", defaulting to " +
                            overheadLogPeriod + "ms");
            }
        }

        // Microbenchmarks run here, before the log timer exists, and are given the agent
        // properties.
        if (doMicroMeasure) {
            MicroMeasurements.init();

            MicroMeasurements.measure(Agent.getInstance().getAgentProperties());
        }

        if (BootstrapAgent.enableMeasureOverhead) {
            AgentOverhead.doMeasureOverhead = true;

            //calculate and log overhead-measurements every X milliseconds
            Timer timerExecLog = new Timer();
            // The timer's first run comes overheadLogPeriod ms after scheduling and then repeats
            // every overheadLogPeriod ms on the timer's own thread.
            timerExecLog.scheduleAtFixedRate(new TimerTask() {
                public void run() {
                    AgentOverhead.periodicLog();
                }
            }, overheadLogPeriod, overheadLogPeriod);

            // measure the cost of the timing calls so it can be subtracted later
            if (!doMicroMeasure && subtractMeasureDuration) {
                MicroMeasurements.measureTickCount_CpuTime_FunctionGetTime();
            }
        }
    }

    /** return format: long[0]= startTime in ticks, long[1]=cpuTime */
    public static long[] overheadMeasureBegin() {
        // -1 marks both slots as unset; null is returned when the agent is not running, and
        // overheadMeasureEnd accepts either form.
        long[] rets = new long[2];
        rets[0] = -1;
        rets[1] = -1;

        //no measurements unless the agent reports status 1
        if (!BootstrapAgent.checkStatus(BootstrapAgent.STATUS_AGENT_RUNNING)) {
            return null;
        }

        // CPU time is read before the tick count here, and after it in overheadMeasureEnd, so the
        // tick interval excludes the CPU-time reads at both ends.
        rets[1] = AgentNative.getInstance().getCurrentThreadCpuTime();
        rets[0] = AgentNative.getInstance().tickCount();

        return rets;
    }

    public static long[] overheadMeasureBegin_Sampling(OverheadMeasure measure) {
        // Example with samplingInterval 10: counters 1 to 9 return null, and counter 10 starts a
        // real measurement.
        measure.samplingCounter++;
        if ((measure.samplingCounter % samplingInterval) != 0) {
            return null;
        }

        return overheadMeasureBegin();
    }

    public static void overheadMeasureEnd(OverheadMeasure measure,
                                          long[] beginTimes) {
        //no measurements unless the agent reports status 1
        if (!BootstrapAgent.checkStatus(BootstrapAgent.STATUS_AGENT_RUNNING)) {
            return;
        }

        // A null array means the call was skipped by sampling or made while the agent was not
        // running, so nothing is recorded, not even the call count.
        if (beginTimes == null || beginTimes[0] == -1 || measure == null) {
            return;
        }

        // Tick count is read before CPU time, mirroring the begin order.
        long execDiff =
                AgentNative.getInstance().tickCount() - beginTimes[0];
        long cpuDiff =
                AgentNative.getInstance().getCurrentThreadCpuTime() - beginTimes[1];

        if (subtractMeasureDuration) {
            // Example: a raw diff of 50 ticks with a minimum of 20 leaves 30; if the minimum is
            // larger, the diff drops to zero or below and no time is added.
            execDiff -= MicroMeasurements.minExecTimeForTickCount;
        }

        // Locks the measure because the timer thread reads and zeros these same fields in
        // periodicOverheadLog.
        synchronized (measure) {
            // only positive durations are accumulated, every call is counted
            if (execDiff > 0) {
                measure.execTicks += execDiff;
                // The CPU difference is divided by 1000 so the stored value matches the "us" unit
                // printed in the log line.
                measure.cpuTime += cpuDiff / 1000;
            }
            measure.callCount++;
        }
    }

    /**
     * Each call registers a new object and nothing removes it, so two calls with the same name
     * give two separate log lines.
     */
    public static OverheadMeasure createAndRegisterMeasureObject(String methodName) {
        OverheadMeasure measure = new OverheadMeasure();
        measure.methodName = methodName;
        // Example: when all 200 slots are full, the next registration copies them into a 400-slot
        // array before storing the new measure.
        if (measureIdx >= (overheadMeasures.length)) {
            //dynamically increase array
            OverheadMeasure[] newArray = new OverheadMeasure[overheadMeasures.length * 2];
            for (int t = 0; t < overheadMeasures.length; t++) {
                newArray[t] = overheadMeasures[t];
            }
            overheadMeasures = newArray;
        }

        overheadMeasures[measureIdx++] = measure;

        return measure;
    }

    public static void traceTagAllocated() {
        numCreatedTraceTags++;
    }

    public static void traceTagFreed() {
        numFreedTraceTags++;
    }

    /**
     * Runs on the timer thread that init schedules, once per log period.
     */
    private static void periodicLog() {
        periodicOverheadLog();
        periodicMemoryLog();
    }

    private static void periodicOverheadLog() {
        // Walks the whole array, not just up to measureIdx, so unused null slots must be skipped.
        for (int t = 0; t < overheadMeasures.length; t++) {
            if (overheadMeasures[t] == null) // unused array slot
            {
                continue;
            }
            // In microbenchmark mode only the measure named "MicroMeasure" is reported.
            if (doMicroMeasure && !overheadMeasures[t].methodName.equals("MicroMeasure"))
                continue;

            long tick = 0;
            long calls = 0;
            long cpu = 0;

            // Totals are copied and zeroed under the lock, so each line covers only calls since
            // the previous run, and a measure with no calls in that window writes no line.
            synchronized (overheadMeasures[t]) {
                if (overheadMeasures[t].callCount == 0)
                    continue;
                tick = overheadMeasures[t].execTicks;
                calls = overheadMeasures[t].callCount;
                cpu = overheadMeasures[t].cpuTime;

                overheadMeasures[t].execTicks = 0;
                overheadMeasures[t].callCount = 0;
                overheadMeasures[t].cpuTime = 0;
            }

            StringBuffer buf = new StringBuffer();
            // Example line: "ExecOverhead|name|1500us|1200us|42", giving wall time, CPU time and
            // call count.
            buf.append("ExecOverhead|").
                    append(overheadMeasures[t].methodName).append("|").
                    append(String.valueOf(ticks2MicroSecs(tick))).append("us|"). //real time spent waiting
                    append(cpu).append("us").append("|").   //pure cpu time spent
                    append(calls);
            AgentNative.getInstance().
                    logOverheadNative(buf.toString(), true);
        }

        StringBuffer buf = new StringBuffer();
        // Thread.activeCount gives an estimate of the live threads in the current thread group,
        // here the timer thread's group.
        buf.append("AdditionalInformation|#Threads:").append(Thread.activeCount());
        AgentNative.getInstance().
                logOverheadNative(buf.toString(), true);

        //and the trace tag counters
        AgentNative.getInstance().
                logOverheadNative("AdditionalInformation|#createdTags:" + numCreatedTraceTags, true);
        AgentNative.getInstance().
                logOverheadNative("AdditionalInformation|#freedTags:" + numFreedTraceTags, true);

        // Zeroing after logging makes the tag counts per period, like the measure totals.
        numCreatedTraceTags = 0;
        numFreedTraceTags = 0; //reset
    }

    private static void periodicMemoryLog() {
    }

    /**
     * Zero or negative input returns 0; the cast truncates, so a product of 0.9 becomes 0.
     */
    public static long ticks2NanoSecs(long ticks) {
        if (ticks <= 0) {
            return 0;
        }
        return (long) (ticks * nanosFactor);
    }

    /**
     * Uses microsFactor, so the result depends on init having set it; periodicOverheadLog uses
     * this method for wall time.
     */
    public static long ticks2MicroSecs(long ticks) {
        if (ticks <= 0) {
            return 0;
        }
        return (long) (ticks * microsFactor);
    }

    public static long ticks2MilliSecs(long ticks) {
        if (ticks <= 0) {
            return 0;
        }
        return (long) (ticks * millisFactor);
    }

    /**
     * Non-periodic messages pass false as the second argument, while periodicOverheadLog passes
     * true.
     */
    public static void logOverhead(String msg) {
        AgentNative.getInstance().logOverheadNative(msg, false);
    }

    /**
     * Writes nothing unless the agent is running, initial setup has completed and overhead
     * measuring is on; the output is framed by Begin and End marker lines.
     */
    public static void logOverheadOptionsAndProperties() {
        //no output unless the agent reports status 1
        if (!BootstrapAgent.checkStatus(BootstrapAgent.STATUS_AGENT_RUNNING)) {
            return;
        }
        if (!initialSetupCompleted) {
            return;
        }

        if (!doMeasureOverhead) {
            return;
        }

        // Helper method to dump out certain agent properties and option values
        // only used if overhead measure is enabled
        try {
            logOverhead("<Settings>|<Begin>");

            //CaptureOn information
            logOverhead("<Settings>|capture=" +
                    Agent.getInstance().isCaptureAndLicenseOk());

            // Values are joined with a trailing space, which trim removes; an empty array gives
            // "sensorCaptures=".
            int[] blackListGlobalSensorTypeCapture =
                    Agent.getInstance().getBlackListGlobalSensorTypeCapture();
            String sensorCaptures = new String();

            for (int i = 0; i < blackListGlobalSensorTypeCapture.length; i++) {
                sensorCaptures += blackListGlobalSensorTypeCapture[i] + " ";
            }
            logOverhead("<Settings>|sensorCaptures=" + sensorCaptures.trim());

            //EntryPoint information
            int[] whiteListGlobalSensorTypeEntryPoint =
                    Agent.getInstance().getWhiteListGlobalSensorTypeEntryPoint();
            String sensorEntryPoints = new String();
            for (int i = 0; i < whiteListGlobalSensorTypeEntryPoint.length; i++) {
                sensorEntryPoints += whiteListGlobalSensorTypeEntryPoint[i] + " ";
            }
            logOverhead("<Settings>|entryPoints=" + sensorEntryPoints.trim());

            logOverhead("<Settings>|EJBIntrospection:ignoreGetters=" +
                    String.valueOf(EJBIntrospection.properties.ignoreGetters) +
                    ":ignoreSetters=" +
                    String.valueOf(EJBIntrospection.properties.ignoreSetters));
            logOverhead("<Settings>|ExceptionIntrospection:includeAllProps=" +
                    String.valueOf(ExceptionIntrospection.properties.includeAllProperties) +
                    ":patternCount=" +
                    String.valueOf(ExceptionIntrospection.properties.patternCount));

            StringBuffer buf = new StringBuffer();

            buf.append("<Settings>|HeapIntrospection:isHeapEventSendingEnabled=");
            // The line is skipped entirely when propList or innerProps is null; otherwise each
            // value is followed by a colon, for example "true:false:".
            if (HeapIntrospection.propList != null && HeapIntrospection.propList.innerProps != null) {
                for (int t = 0; t < HeapIntrospection.propList.innerProps.length; t++) {
                    buf.append(String.valueOf(((HeapIntrospection.InnerProperties) HeapIntrospection.propList.innerProps[t]).isHeapEventSendingEnabled)).
                            append(":");
                }
                logOverhead(buf.toString());
            }

            buf = new StringBuffer();
            buf.append("<Settings>|HeapIntrospection:includeAllProps=");
            if (HeapIntrospection.propList != null && HeapIntrospection.propList.innerProps != null) {
                for (int t = 0; t < HeapIntrospection.propList.innerProps.length; t++) {
                    buf.append(String.valueOf(((HeapIntrospection.InnerProperties) HeapIntrospection.propList.innerProps[t]).
                            includeAllProperties)).
                            append(":");
                }
                logOverhead(buf.toString());
            }

            logOverhead("<Settings>|JDBCIntrospection:enableBindValueCapturing=" +
                    String.valueOf(JDBCIntrospection.properties.enableBindValueCapturing));
            logOverhead("<Settings>|JMSIntrospection:captureContents=" +
                    String.valueOf(JMSIntrospection.properties.captureContents));
            logOverhead("<Settings>|LogIntrospection:includeAllProperties=" +
                    String.valueOf(LogIntrospection.properties.includeAllProperties) +
                    ":patternCount=" +
                    String.valueOf(LogIntrospection.properties.patternCount));

            //print out logger-names
            if (LogIntrospection.properties != null && LogIntrospection.properties.isEnabled != null &&
                    LogIntrospection.properties.loggerNamePatterns != null &&
                    LogIntrospection.properties.severityPatterns != null) {
                for (int t = 0; t < LogIntrospection.properties.isEnabled.length; t++) {
                    if (LogIntrospection.properties.isEnabled[t]) {
                        logOverhead("<Settings>|LogIntrospection:name=" +
                                LogIntrospection.properties.loggerNamePatterns[t] +
                                ";severity=" +
                                LogIntrospection.properties.severityPatterns[t]);
                    }
                }
            }

            logOverhead("<Settings>|ServletIntrospection:includeAllProps=" +
                    String.valueOf(ServletIntrospection.properties.includeAllProperties) +
                    ":patternCount=" +
                    String.valueOf(ServletIntrospection.properties.patternCount));
            logOverhead("<Settings>|ServletIntrospection:accessorsSize=" +
                    String.valueOf(ServletIntrospection.properties.accessors.size()) +
                    ":headerNamesToCap" + "Size=" +
                    ServletIntrospection.properties.headerNamesToCapture.size() +
                    ":paramNamesToCap" + "Size=" +
                    ServletIntrospection.properties.parameterNamesToCapture.size());
            logOverhead("<Settings>|ServletIntrospection:reqAttNamesToCapSize=" +
                    ServletIntrospection.properties.requestAttributeNamesToCapture.size() +
                    ":sessAttNamesToCapSize=" +
                    ServletIntrospection.properties.sessionAttributeNamesToCapture.size() +
                    ":servletContextAttNamesToCapSize=" +
                    ServletIntrospection.properties.sessionAttributeNamesToCapture.size());
            logOverhead("<Settings>|TibcoIntrospection:captureContents=" +
                    TibcoIntrospection.properties.captureContents);
            logOverhead("<Settings>|WebServiceIntrospection:isCaptureBytes=" +
                    WebserviceIntrospection.getProperties().getIsCaptureBytes());

            // 	 MoreProperties
            String[][] props = Agent.getInstance().getAgentProperties();
            if (props != null) {
                for (int prop = 0; prop < props.length; prop++) {
                    logOverhead("<Settings>|Property:" + props[prop][0] + "=" +
                            props[prop][1]);
                }
            }

            logOverhead("<Settings>|Agent:consoleLogLevel=" +
                    Logger.getInstance().getCurrentConsoleLoglevel());
            logOverhead("<Settings>|Agent:logFileLogLevel=" +
                    Logger.getInstance().getCurrentLogfileLoglevel());

            logOverhead("<Settings>|OverheadAgent:subtractMeasureDuration=" +
                    subtractMeasureDuration);

            logOverhead("<Settings>|<End>");
        } catch (Exception ex) {
            LoggerInterface logger = Logger.getInstance();
            if (logger.isLoggable(5)) {
                logger.log(5, "error writing properties and settings to overhead-log");
            }
        }
    }
}
