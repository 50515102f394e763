/*
 * Maps a device timestamp to server time by shifting it with the offset between when the signal
 * was received on the server and when it was sent on the device, with no latency correction.
 * convert returns -1 for negative or NaN input. It also returns -1 for results more than one
 * minute past the current server clock. Such future results are logged in full when debug
 * correlation is on, otherwise through the throttled logger. The agent latency is stored only for
 * log output.
 */
package com.dynatrace.diagnostics.core.datacenter.events.uem.mobile;

import com.dynatrace.diagnostics.sdk.logging.ThrottlingLogger;
import com.dynatrace.diagnostics.util.modern.logging.LogHelper;

import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Agent to server time conversion without an estimated signal latency.
 */
public class MobileAgentToServerTimeConverter65 implements MobileAgentToServerTimeConverterInterface  {

    private static final Logger logger = Logger.getLogger(MobileAgentToServerTimeConverter65.class.getName());
    /**
     * Used for the future-time warning when debug correlation is off, so repeated warnings pass
     * through the throttling configured here instead of the plain logger.
     */
    private static final ThrottlingLogger throttledLogger = ThrottlingLogger.useLoggerOfThisClass().throttleInterval(10, TimeUnit.MINUTES).throttleUpToLevel(Level.WARNING)
        .consideredMessages(10).create();

    @Override
    public int getEstimatedSignalLatency() {
        return estimatedSignalLatency;
    }

    private final double sendingSignalAgentTime;
	private final double signalReceivedServerTime;
	private final int estimatedSignalLatency; // always 0 in this implementation
	private final int latency;
	
	/**
	 * @param sendingSignalAgentTime time when the current signal is sent, based on the clock of the mobile device
	 * @param signalReceivedServerTime time when the current signal was received, based on the clock of the issuing server
	 * @param latency latency value sent by agent; 0 or negative if not available
	 */
	public MobileAgentToServerTimeConverter65(final double sendingSignalAgentTime, final double signalReceivedServerTime, final int latency) {
        super();

		this.sendingSignalAgentTime = sendingSignalAgentTime;
		this.signalReceivedServerTime = signalReceivedServerTime;
		
		this.latency = latency;

		// Fixed at 0 so getEstimatedSignalLatency reports no correction, matching convert, which
		// subtracts none.
		this.estimatedSignalLatency = 0;		
	}
	
	@Override
	public double convert(final double agentTime) {
		// The negated >= rejects NaN as well as negative times, since every comparison with NaN is
		// false; -1 is the error value the interface defines.
		if (!(agentTime >= 0)) {
			return -1;
		}

		final int GRACE = 60000; // 1 min
		// Example: received 10000, sent 9000 and agentTime 8500 give 10000 + (8500 - 9000) = 9500.
		final double convertedTime = signalReceivedServerTime + (agentTime - sendingSignalAgentTime);
		
		final double now = System.currentTimeMillis();
		// Results up to 60000 ms ahead of the server clock are accepted; anything later is treated
		// as a changed device clock and yields -1.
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
			return -1;
		}

		// Per-conversion detail needs both the debug flag and FINEST enabled, although
		// logTimeConversion itself writes at INFO.
		if (DEBUG_MOBILE_CORRELATION) {
			if (logger.isLoggable(Level.FINEST)) {
				logTimeConversion((long)agentTime, (long)convertedTime);
			}
		}
		
		return convertedTime;
	}

    /**
     * Takes times already cast to long, so fractional milliseconds are dropped before formatting.
     */
    private void logTimeConversion(final long agentTime, final long convertedAgentTime) {

        // DATEFORMAT is one shared instance whose format is synchronized, so concurrent converters
        // can use it here.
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
