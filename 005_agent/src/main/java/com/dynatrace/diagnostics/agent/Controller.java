/*
 * Turns numbered commands from the server into agent settings. handleCommand takes a command code,
 * an int value and a byte payload, wraps the payload in a DataInputStream, and switches on the
 * code to one private handler. Each handler either uses the value directly or has
 * AgentServerProtocol parse the payload, then pushes the result into the Agent singleton,
 * ServletIntrospection, SubscriptionManager, AgentNative or Logger. Many handlers then re-log the
 * overhead options when AgentOverhead.doMeasureOverhead is set. Handled codes answer 200, unknown
 * codes answer 400, and any IOException from reading the payload propagates to the caller.
 */
package com.dynatrace.diagnostics.agent;

import com.dynatrace.diagnostics.agent.introspection.JMSIntrospection;
import com.dynatrace.diagnostics.agent.introspection.ServletIntrospection;
import com.dynatrace.diagnostics.agent.introspection.TibcoIntrospection;
import com.dynatrace.diagnostics.agent.introspection.jmx.JmxSubscription;
import com.dynatrace.diagnostics.agent.introspection.jmx.PmiSubscription;
import com.dynatrace.diagnostics.agent.introspection.jmx.SubscriptionManager;
import com.dynatrace.diagnostics.agent.shared.Constants;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.BitSet;

/**
 * Holds only static members, so every call works on the shared singletons and static fields named
 * in each handler.
 */
public class Controller {

	/**
	 * Enables debug logging of the commands received by the controller.
	 * May produce a lot of output!
	 */
	public final static boolean debugController = DebugFlags.debugControllerJava;

	/**
	 * Each code maps to exactly one handler, and the int the handler returns is passed straight
	 * back as the status. An IOException from a truncated payload is not caught here.
	 */
	public static int handleCommand(int command, int value, ByteBuffer buffer) throws IOException {

		// The range check keeps a negative or too-large code from indexing past
		// COMMANDS_STRING_REPRESENTATION; such codes are simply not logged here.
		if (debugController && command >= 0 && command < Constants.COMMANDS_STRING_REPRESENTATION.length) {
			Logger.getInstance().log(7, "Controller received: " + Constants.COMMANDS_STRING_REPRESENTATION[command] + ", " + value + ", size=" + buffer.remaining());
		}

		// One stream is built per command. Handlers that use only the value leave the payload
		// unread.
		DataInputStream in = new DataInputStream(new ByteBufferInputStream(buffer));

		switch (command) {
		case 1:
			return capture(value, in);

		case 37:
			return methodCapture(value, in);

		case 38:
			return whiteListMethodEntryPoint(value, in);

		case 39:
			return globalSensorTypeCapture(value, in);

		case 40:
			return  globalSensorTypeEntryPoint(value, in);

		case 41:
			return syncThreshold(value, in);

		case 42:
			return stringCaptureLength(value, in);

		case 33:
			return execPathPercentage(value, in);


		case 14:
			return servletInfo(value, in);

		case 31:
			return webserviceInfo(value, in);

		case 19:
			return exceptionInfo(value, in);

		case 20:
			return loggingInfo(value, in);

		case 24:
			return ejbInfo(value, in);

		case 26:
			return jmsInfo(value, in);

		case 28:
			return tibcoInfo(value, in);

		case 25:
			return jdbcInfo(value, in);
		case 29:
			return heapInfo(value, in);

		case 34:
			return sessionRecordingStart(value, in);

		case 35:
			return sessionRecordingStop(value, in);

		case 49:
			return captureCpuTimes(value, in);

		case 50:
			return syncEnabled(value, in);

		case 51:
			return initialSetupCompleted(value, in);

		case 52:
			return overrideLogLevels(value, in);

		case 54:
			return extendedAddJmxSubscription(value, in);

		case 55:
			return extendedAddPmiSubscription(value, in);

		case 56:
			return extendedRemoveSubscriptions(value, in);

		case 57:
			return extendedRemoveAllSubscriptions(value, in);

		case 58:
			return extendedAddPerfMonSubscription(value, in);

		case 59:
			return extendedAddBulkSubscriptions(value, in);

		case 60:
			return licenseOk(value, in);

		case 63:
			return serverId(value, in);

		case 64:
			return measureOverhead(value, in);

		case 65:
			return configureMeasureOverhead(value, in);

		case 78:
			return endUserTagging(value, in);

		// An unknown code is logged at level 6 and answered with 400, without reading the payload.
		default:
			if (Logger.getInstance().isLoggable(6)) {
				Logger.getInstance().log(6, "Received unknown command " + command);
			}
			return 400;
		}
	}

	/**
	 * Any nonzero value turns capture on, so 2 counts as true just like 1; the payload is ignored.
	 */
	private final static int capture(int value, DataInputStream in) {

		final boolean capture = value != 0;
		Agent.getInstance().setCapture(capture);

		// With debug on, the message goes out at level 7; otherwise it is written only if level 4
		// is loggable.
		if (debugController || Logger.getInstance().isLoggable(4)) {
			Logger.getInstance().log(debugController ? 7 : 4, "Capture = " + capture);
		}

		if (AgentOverhead.doMeasureOverhead) {
			AgentOverhead.logOverheadOptionsAndProperties();
		}

		return 200;
	}

	/**
	 * The reader stores the parsed blacklist in Agent, and the debug line reads it back from
	 * there, so the log shows what was actually stored.
	 */
	private final static int methodCapture(int value, DataInputStream in) throws IOException {

		AgentServerProtocol.readBlackListMethodCapture(in);

		if (debugController) {
			Logger.getInstance().log(7, "Blacklist (capture) = "
					+ Agent.getInstance().getBlackListMethodCapture().toString());
		}

		if (AgentOverhead.doMeasureOverhead) {
			AgentOverhead.logOverheadOptionsAndProperties();
		}

		return 200;
	}

	private final static int whiteListMethodEntryPoint(int value, DataInputStream in) throws IOException {

		AgentServerProtocol.readWhiteListMethodEntryPoint(in);

		if (debugController) {
			Logger.getInstance().log(7, "Whitelist (entrypoint) = "
					+ Agent.getInstance().getWhiteListMethodEntryPoint().toString());
		}

		if (AgentOverhead.doMeasureOverhead) {
			AgentOverhead.logOverheadOptionsAndProperties();
		}

		return 200;
	}


	/**
	 * The refresh runs only after the new sensor-type blacklist has been stored, so it works on
	 * the updated list.
	 */
	private final static int globalSensorTypeCapture(int value, DataInputStream in) throws IOException {

		AgentServerProtocol.readBlackListGlobalSensorTypeCapture(in);

		if (debugController) {
			Logger.getInstance().log(7, "Blacklist (capture sensors) = "
					+ intArrayToString(Agent.getInstance().getBlackListGlobalSensorTypeCapture()));
		}

		Agent.getInstance().refreshKnowledgeSensorsCapture();

		if (AgentOverhead.doMeasureOverhead) {
			AgentOverhead.logOverheadOptionsAndProperties();
		}

		return 200;
	}


	/**
	 * Mirrors globalSensorTypeCapture for the entry-point whitelist, with its own refresh call
	 * after the read.
	 */
	private final static int globalSensorTypeEntryPoint(int value, DataInputStream in) throws IOException {

		AgentServerProtocol.readWhiteListGlobalSensorTypeEntryPoint(in);

		if (debugController) {
			Logger.getInstance().log(7, "Whitelist (entrypoint sensors) = "
					+ intArrayToString(Agent.getInstance().getWhiteListGlobalSensorTypeEntryPoint()));
		}

		Agent.getInstance().refreshKnowledgeSensorsEntryPoint();

		if (AgentOverhead.doMeasureOverhead) {
			AgentOverhead.logOverheadOptionsAndProperties();
		}

		return 200;
	}

	/**
	 * The value is stored unscaled; the log divides by 1000.0, so 50000 prints as "50.0 %".
	 */
	private final static int execPathPercentage(int execPathPercentage, DataInputStream in) {

		Agent.getInstance().setExecPathPercentage(execPathPercentage);

		if (debugController || Logger.getInstance().isLoggable(4)) {
			Logger.getInstance().log(
					debugController ? 7 : 4,
							"PurePath Percentage = " + execPathPercentage / 1000.0 + " %");
		}

		if (AgentOverhead.doMeasureOverhead) {
			AgentOverhead.logOverheadOptionsAndProperties();
		}

		return 200;
	}

	/**
	 * Like the other *Info handlers below, the protocol reader parses the payload and applies the
	 * properties; this class only adds the overhead log.
	 */
	private final static int servletInfo(int value, DataInputStream in) throws IOException {

		AgentServerProtocol.readServletProperties(in);

		if (AgentOverhead.doMeasureOverhead) {
			AgentOverhead.logOverheadOptionsAndProperties();
		}

		return 200;
	}

	/**
	 * Unlike the other property handlers, this one does not re-log the overhead options.
	 */
	private static int endUserTagging(int value, DataInputStream in) throws IOException {
		AgentServerProtocol.readEndUserTaggingProperties(in);
		return 200;
	}

	private final static int webserviceInfo(int value, DataInputStream in) throws IOException {

		AgentServerProtocol.readWebserviceProperties(in);

		if (AgentOverhead.doMeasureOverhead) {
			AgentOverhead.logOverheadOptionsAndProperties();
		}

		return 200;
	}

	private final static int exceptionInfo(int value, DataInputStream in) throws IOException {

		AgentServerProtocol.readExceptionProperties(in);

		if (AgentOverhead.doMeasureOverhead) {
			AgentOverhead.logOverheadOptionsAndProperties();
		}

		return 200;
	}

	private final static int loggingInfo(int value, DataInputStream in) throws IOException {

		AgentServerProtocol.readLoggingProperties(in);

		if (AgentOverhead.doMeasureOverhead) {
			AgentOverhead.logOverheadOptionsAndProperties();
		}

		return 200;
	}

	private final static int ejbInfo(int value, DataInputStream in) throws IOException {

		AgentServerProtocol.readEjbProperties(in);

		if (AgentOverhead.doMeasureOverhead) {
			AgentOverhead.logOverheadOptionsAndProperties();
		}

		return 200;
	}

	private final static int jmsInfo(int value, DataInputStream in) throws IOException {

		AgentServerProtocol.readJMSProperties(in);

		if (debugController) {
			Logger.getInstance().log(7, "Jms capturing contents = " + JMSIntrospection.properties.captureContents);
		}

		if (AgentOverhead.doMeasureOverhead) {
			AgentOverhead.logOverheadOptionsAndProperties();
		}

		return 200;
	}

	private final static int tibcoInfo(int value, DataInputStream in) throws IOException {

		AgentServerProtocol.readTibcoProperties(in);

		if (debugController) {
			Logger.getInstance().log(7, "Tibco messaging capturing contents = " + TibcoIntrospection.properties.captureContents);
		}

		if (AgentOverhead.doMeasureOverhead) {
			AgentOverhead.logOverheadOptionsAndProperties();
		}

		return 200;
	}

	private final static int jdbcInfo(int value, DataInputStream in) throws IOException {

		AgentServerProtocol.readJDBCProperties(in);

		if (AgentOverhead.doMeasureOverhead) {
			AgentOverhead.logOverheadOptionsAndProperties();
		}

		return 200;
	}

	private final static int heapInfo(int value, DataInputStream in) throws IOException {

		AgentServerProtocol.readHeapProperties(in);

		if (AgentOverhead.doMeasureOverhead) {
			AgentOverhead.logOverheadOptionsAndProperties();
		}

		return 200;
	}

	private final static int sessionRecordingStart(int value, DataInputStream in) throws IOException {

		// readUTF expects a two-byte length prefix followed by modified UTF-8. The string is
		// stored in a static field until sessionRecordingStop clears it.
		ServletIntrospection.recordingSession = in.readUTF();

		return 200;
	}

	private final static int sessionRecordingStop(int value, DataInputStream in) {

		// Setting the field to null ends recording; the value and payload are ignored.
		ServletIntrospection.recordingSession = null;

		return 200;
	}

	private final static int captureCpuTimes(int value, DataInputStream in) {

		// Only exactly 1 enables this, unlike capture, so a value of 2 gives false here.
		final boolean isCaptureCPUTimes = value == 1;
		Agent.getInstance().setCaptureCPUTimes(isCaptureCPUTimes);

		if (debugController) {
			Logger.getInstance().log(7, "Capture cpu times = " + isCaptureCPUTimes);
		}

		if (AgentOverhead.doMeasureOverhead) {
			AgentOverhead.logOverheadOptionsAndProperties();
		}

		return 200;
	}

	private final static int syncEnabled(int value, DataInputStream in) {

		// The flag is derived only for the log message below.
		final boolean isSyncEnabled = value == 1;

		if (Logger.getInstance().isLoggable(4)) {
			Logger.getInstance().log(4, "Synchronization diagnosis ..... "
					+ (isSyncEnabled ? "enabled" : "disabled"));
		}

		if (AgentOverhead.doMeasureOverhead) {
			AgentOverhead.logOverheadOptionsAndProperties();
		}

		return 200;
	}

	private final static int syncThreshold(int value, DataInputStream in) {

		// The cast keeps the low 16 bits: 70000 becomes 4464 and 40000 becomes -25536, while the
		// log still prints the uncast value.
		Agent.getInstance().setSyncThreshold((short) value);

		if (Logger.getInstance().isLoggable(4)) {
			Logger.getInstance().log(4, "Synchronization threshold ..... " + value + "ns");
		}

		if (AgentOverhead.doMeasureOverhead) {
			AgentOverhead.logOverheadOptionsAndProperties();
		}

		return 200;
	}

	private final static int stringCaptureLength(int value, DataInputStream in) {

		// The same 16-bit narrowing as syncThreshold applies to the stored length.
		Agent.getInstance().setStringCaptureLength((short) value);

		if (debugController) {
			Logger.getInstance().log(7, "Max. string capture length = " + value);
		}

		if (AgentOverhead.doMeasureOverhead) {
			AgentOverhead.logOverheadOptionsAndProperties();
		}

		return 200;
	}

	private final static int extendedAddBulkSubscriptions(int value, DataInputStream in) throws IOException {

		// The value gives the number of entries. Each entry in the payload is an int type, an int
		// value, and then a type-specific body.
		int nrOfSubscriptions = value;

		if (debugController) {
			Logger.getInstance().log(7, "Controller receives subscriptions: " + nrOfSubscriptions);
		}

		boolean gotProcPerfSubscriptions = false;

		for (int i = 0; i < nrOfSubscriptions; i++) {
			int encapsulatedCommandType = in.readInt();

			if (debugController) {
				Logger.getInstance().log(7, "Controller received encapsulated command: " + encapsulatedCommandType);
			}

			// This per-entry value is read only to move the stream onto the body.
			in.readInt(); // dummy: value

			switch (encapsulatedCommandType) {
			case 54:
				readCommandAddExtendedJmxSubscription(in);
				break;
			case 55:
				readCommandAddExtendedPmiSubscription(in);
				break;
			case 58:
				AgentServerProtocol.readCommandAddExtendedPerfMonSubscription(in);
				break;
			case 62:
				gotProcPerfSubscriptions = true;
				int count = readCommandAddExtendedProcessPerformanceSubscriptions(in);

				if (debugController) {
					Logger.getInstance().log(7, "Received " + count + " set subscriptions");
				}

				// After a type-62 entry the loop always stops. For example, with n=5, i=0 and
				// count=3, i becomes 2, is forced to 4, and i++ makes it 5. If i already equals n,
				// i++ makes it n+1. Either way, later entries are not read.
				i += count - 1;
				if (i != nrOfSubscriptions) {
					if (debugController) {
						Logger.getInstance().log(7, "missing " + (nrOfSubscriptions - i - 1) + " subscriptions - probably doubly set bits - assuming command end");
					}
					i = nrOfSubscriptions - 1;
				}
				break;
			default:
				// An unknown type is logged at level 5 and the loop goes on to the next entry.
				Logger.getInstance().log(5, "Controller received unknown encapsulated subscription command: " + encapsulatedCommandType);
				break;
			}
		}

		// A bulk command without a process-performance entry replaces any earlier set in
		// AgentNative with an empty BitSet.
		if (!gotProcPerfSubscriptions) {
			AgentNative.getInstance().setProcessPerformanceSubscriptions(new BitSet());
		}

		return 200;
	}

	private final static int extendedRemoveAllSubscriptions(int value, DataInputStream in) {

		SubscriptionManager.removeAllSubscriptions();

		if (debugController) {
			Logger.getInstance().log(7, "Cleared all jmx subscriptions ");
		}

		return 200;
	}

	private final static int extendedRemoveSubscriptions(int value, DataInputStream in) throws IOException {

		// The runtime id comes from the payload, not from the value argument.
		int runtimeId = in.readInt();

		SubscriptionManager.removeSubscription(runtimeId);

		if (debugController) {
			Logger.getInstance().log(7, "Removed JMX or PMI subscription");
		}

		return 200;
	}

	private final static int extendedAddPerfMonSubscription(int value, DataInputStream in) throws IOException {

		AgentServerProtocol.readCommandAddExtendedPerfMonSubscription(in);

		return 200;
	}

	private final static int extendedAddJmxSubscription(int value, DataInputStream in) throws IOException {

		readCommandAddExtendedJmxSubscription(in);

		return 200;
	}

	private final static int extendedAddPmiSubscription(int value, DataInputStream in) throws IOException {

		readCommandAddExtendedPmiSubscription(in);

		return 200;
	}

	private final static int initialSetupCompleted(int value, DataInputStream in) {

		// Delegates to Agent and ignores both the value and the payload.
		Agent.getInstance().initialSetupCompleted();

		return 200;
	}

	private final static int overrideLogLevels(int value, DataInputStream in) throws IOException {

		// The override flag is true only for value 1. The two ints must be read in this order:
		// console level first, then logfile level.
		final boolean override = value == 1;
		final int console = in.readInt();
		final int logfile = in.readInt();

		Logger.getInstance().overrideLoglevels(override, console, logfile);

		if (debugController) {
			Logger.getInstance().log(7, "Override agent loglevels: " + override + ", console:  " + console +", logfile: " + logfile);
		}

		if (AgentOverhead.doMeasureOverhead) {
			AgentOverhead.logOverheadOptionsAndProperties();
		}

		return 200;
	}


	private final static int licenseOk(int value, DataInputStream in) {

		// The raw value is stored. The log shows Agent's text for it at level 7 in debug mode, or
		// at level 4 when that is loggable.
		Agent.getInstance().setLicense(value);

		if (debugController) {
			Logger.getInstance().log(7, "License = " + Agent.getLicenseText(value));
		} else if (Logger.getInstance().isLoggable(4)) {
			Logger.getInstance().log(4, "License = " + Agent.getLicenseText(value));
		}

		return 200;
	}

	private final static int serverId(int value, DataInputStream in) {

		// Stored as given; the debug log labels it ServerNameHash.
		Agent.getInstance().setServerId(value);

		if (debugController) {
			Logger.getInstance().log(7, "ServerNameHash = " + value);
		}

		return 200;
	}

	private final static int measureOverhead(int value, DataInputStream in) {

		// The flag is computed from any nonzero value and only reported in the debug log.
		final boolean enabled = value != 0;

		if (debugController) {
			Logger.getInstance().log(7, "MeasureOverhead = " + enabled);
		}

		return 200;
	}

	private final static int configureMeasureOverhead(int value, DataInputStream in) throws IOException {

		// The count returned by the helper is discarded here.
		readCommandConfigureMeasureOverhead(in);

		return 200;
	}

	private static String intArrayToString(int[] values) {
		// Output stops at the first zero element: {3,7,0,5} gives "[3,7]", and an empty array or
		// one starting with 0 gives "[]". A null array throws NullPointerException on
		// values.length.
		StringBuffer buf = new StringBuffer();

		buf.append("[");

		for (int i = 0; i < values.length; i++) {

			if (values[i] == 0) {
				break;
			}

			buf.append(values[i]);

			// A comma is added only when the next element exists and is nonzero, so no trailing
			// comma appears before a terminating zero.
			if (i < values.length -1 && values[i + 1] != 0) {
				buf.append(",");
			}
		}

		buf.append("]");

		return buf.toString();
	}

	/**
	 * Read the add commands from the server
	 */
	private static void readCommandAddExtendedJmxSubscription(DataInputStream in) throws IOException {

		// The parsed subscription goes to SubscriptionManager as a whole, whereas the PMI path
		// passes its fields one by one.
		JmxSubscription jmxSubscription = AgentServerProtocol.readJmxSubscription(in);
		SubscriptionManager.addJMXSubscription(jmxSubscription);

		if (debugController) {
			Logger.getInstance().log(7, "Added JMX subscription ");
		}
	}

	private static void readCommandAddExtendedPmiSubscription(DataInputStream in) throws IOException {

		// Module path, data name, statistic value and runtime id are handed over separately, in
		// that order.
		PmiSubscription pmiSubscription = AgentServerProtocol.readPmiSubscription(in);

		// get and set subscription
		SubscriptionManager.addPmiSubscription(pmiSubscription.getModulePath(),
				pmiSubscription.getDataName(), pmiSubscription.getStatisticValue(),
				pmiSubscription.getRuntimeId());

		if (debugController) {
			Logger.getInstance().log(7, "Added PMI subscription ");
		}
	}

	private static int readCommandAddExtendedProcessPerformanceSubscriptions(DataInputStream in) throws IOException {

		BitSet bs = new BitSet();
		// readBitSet fills bs and returns a count, which extendedAddBulkSubscriptions uses to move
		// its loop index.
		int count = AgentServerProtocol.readBitSet(in, bs);

		if (debugController) {
			Logger.getInstance().log(7, "Added process performance subscriptions: " + bs.toString());
		}

		// The new set replaces whatever process-performance subscriptions AgentNative held before.
		AgentNative.getInstance().setProcessPerformanceSubscriptions(bs);

		return count;
	}

	private static int readCommandConfigureMeasureOverhead(DataInputStream in) throws IOException {

		BitSet bs = new BitSet();

		// The bit set is parsed and logged but not passed on anywhere; only its count is returned.
		int count = AgentServerProtocol.readBitSet(in, bs);

		if (debugController) {
			Logger.getInstance().log(7, "Configure Overhead: " + bs.toString());
		}

		return count;
	}

}
