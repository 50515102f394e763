package com.dynatrace.diagnostics.core.datacenter.events.uem.mobile;

import com.dynatrace.diagnostics.sdk.logging.ThrottlingLogger;
import com.dynatrace.diagnostics.util.modern.logging.LogHelper;

import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Agent to server time conversion with an estimated signal latency.
 * <p>
 * If the agent sends no latency, the signal latency is estimated from the number of signals,
 * assuming 200 ms per 2000 signals, limited by the distance between signalReceivedServerTime and sendingSignalAgentTime.
 */
public class MobileAgentToServerTimeConverter63 implements MobileAgentToServerTimeConverterInterface {
    /**
     * Used for the detailed debug output.
     */
    private static final Logger logger = Logger.getLogger(MobileAgentToServerTimeConverter63.class.getName());
    /**
     * Used for the short future-time warning when debugging is off, so repeated bad device clocks
     * produce few log lines.
     */
    private static final ThrottlingLogger throttledLogger = ThrottlingLogger.useLoggerOfThisClass().throttleInterval(10, TimeUnit.MINUTES).throttleUpToLevel(Level.WARNING)
        .consideredMessages(10).create();

    @Override
    public int getEstimatedSignalLatency() {
        return estimatedSignalLatency;
    }

    private final double sendingSignalAgentTime;
	private final double signalReceivedServerTime;
	private final int estimatedSignalLatency;
	private final int latency;
	
	/**
	 * Divisor of the estimate: 200 ms per 2000 signals.
	 */
	protected static final int MAX_QUERY_SIZE = 2000; 
	
	/**
	 * @param sendingSignalAgentTime time when the current signal is sent, based on the clock of the mobile device
	 * @param signalReceivedServerTime time when the current signal was received, based on the clock of the issuing server
	 * @param signalCount number of signals  
	 * @param latency latency value sent by agent; 0 or negative if not available
	 */
	public MobileAgentToServerTimeConverter63(final double sendingSignalAgentTime, final double signalReceivedServerTime, final int signalCount, final int latency) {
        super();

		this.sendingSignalAgentTime = sendingSignalAgentTime;
		this.signalReceivedServerTime = signalReceivedServerTime;
		
		this.latency = latency;
		
		// with small signal count the estimate may be out of bounds
		final int signalLatencyDurationPerSignal = 200;
		
		// Without an agent latency, the estimate grows with the signal count using integer
		// division. For example, 1000 signals give 200*1000/2000 = 100 ms. Fewer than 10 signals
		// give 0.
		int estimated = (latency > 0 ? latency : (signalLatencyDurationPerSignal*signalCount / MAX_QUERY_SIZE));
	
		// limit the estimate to the distance between receiving and sending, if that distance is not negative
		if (signalReceivedServerTime >= sendingSignalAgentTime && signalReceivedServerTime - sendingSignalAgentTime < estimated) {
			estimated = (int)(signalReceivedServerTime - sendingSignalAgentTime);
		}
		
		this.estimatedSignalLatency = estimated;		
	}
	
	@Override
	public double convert(final double agentTime) {
		// Written as !(>=) so that NaN is rejected as well as negative times.
		if (!(agentTime >= 0)) {
			return -1;
		}

		final int GRACE = 60000; // 1 min
		// Example: receive 10000, estimate 100, latency 0, send 9000, agentTime 8500 gives 10000 -
		// 100 - 500 = 9400.
		final double convertedTime = signalReceivedServerTime - estimatedSignalLatency + (agentTime - sendingSignalAgentTime);
		
		final double now = System.currentTimeMillis();
		// Results up to one minute ahead of the server clock are accepted. Anything later means
		// the device clock is inconsistent.
		if (convertedTime > (now + GRACE)) {
			if (DEBUG_MOBILE_CORRELATION) {
	            // TODO: use LogHelper.appendLines(StringBuilder builder, Object[][] keyAndValues)
	            logger.warning("start time is in the future!\n" +
                    "device clock might have been changed during active visit (or within 1 week after original crash if this is a crash timestamp conversion)" +
                    "\n\tSystem.currentTimeMillis(): " + DATEFORMAT.format(new Date((long)now)) + 
              		"\n\tresult:                     " + DATEFORMAT.format(new Date((long)convertedTime)) + 
                	"\n\tagentTime:                  " + DATEFORMAT.format(new Date((long)agentTime)) + 
                    "\n\tsendingSignalAgentTime:     " + DATEFORMAT.format(new Date((long)sendingSignalAgentTime)) + 
                    "\n\tsignalReceivedServerTime:   " + DATEFORMAT.format(new Date((long)signalReceivedServerTime)) + 
                    "\n\testimatedSignalLatency:     " + estimatedSignalLatency + 
                    "\n\tlatency:                    " + latency + 
                	"\n\tgrace:                      " + GRACE);
			} else {
                throttledLogger.warning("start time is in the future!\n" +
                "device clock might have been changed during active visit (or within 1 week after original crash if this is a crash timestamp conversion)");
			}
			// -1 is the error value defined by the interface.
			return -1;
		}
		
		// Logs at INFO level, but only when the debug property is set and FINEST is enabled.
		if (DEBUG_MOBILE_CORRELATION) {
			if (logger.isLoggable(Level.FINEST)) {
				logTimeConversion((long)agentTime, (long)convertedTime);
			}
		}
		
		return convertedTime;
	}

    /**
     * Writes one aligned block of all conversion inputs and the result, with times formatted by
     * DATEFORMAT.
     */
    private void logTimeConversion(final long agentTime, final long convertedAgentTime) {

        String[][] toLog = new String[][]{
                {"  sendingSignalAgentTime", DATEFORMAT.format(new Date((long)sendingSignalAgentTime))},
                {"signalReceivedServerTime", DATEFORMAT.format(new Date((long)signalReceivedServerTime))},
                {"               agentTime", DATEFORMAT.format(new Date(agentTime))},
                {"      convertedAgentTime", DATEFORMAT.format(new Date(convertedAgentTime))},
                {"  estimatedSignalLatency", Integer.toString(estimatedSignalLatency)},
                {"                 latency", Integer.toString(latency)}
        };

        // output
        StringBuilder sb = new StringBuilder();
        LogHelper.appendLines(sb, toLog);
        sb.append("\n--------------------------------------");
        logger.info(sb.toString());
    }
}
