/*
 * Records a runtime suspension as a node attachment: a reason byte plus a StatCounter of
 * durations. The four constructors seed the counter from a single duration, from a total split
 * over a count, from precomputed aggregates, or from start and end times. getDuration and getCount
 * then report the counter's sum and count. The reason byte is turned into readable text by a fixed
 * switch.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.types.purepath.nodeattachment.AttachmentType;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.Serializable;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class RuntimeSuspensionNodeAttachment extends AbstractNodeAttachment implements Serializable {

	public static final AttachmentType<RuntimeSuspensionNodeAttachment> TYPE = AttachmentType.create(29);

	static {
		// The class is registered under two numeric keys, one of them 29, the same value used for
		// TYPE and returned by getId.
		AbstractNodeAttachment.registerAttachement(RuntimeSuspensionNodeAttachment.class, 1347638611);
		AbstractNodeAttachment.registerAttachement(RuntimeSuspensionNodeAttachment.class, 29);
	}
	

	private static final long serialVersionUID = 1;

	private final byte reason;
	
	private StatCounter durationStat;

	public RuntimeSuspensionNodeAttachment(double duration, byte reason) {
		this.durationStat = new StatCounter();
		// add is final, so calling it from a constructor cannot run a subclass override before the
		// object is complete.
		this.add(duration);
		this.reason = reason;
	}

	public RuntimeSuspensionNodeAttachment(double duration, int count, byte reason) {
		
		// Only a total is known, so the average also stands in for min and max. For example, 30
		// over count 3 records average 10, sum 30, min 10, max 10, count 3. A zero count makes the
		// double division give NaN or infinity rather than throw.
		double tmpDurationAverage = duration/count;
		durationStat = new StatCounter();
		durationStat.update(tmpDurationAverage, duration, tmpDurationAverage, tmpDurationAverage, count);
		this.reason = reason;
	}


	/**
	 * Aggregation constructor RuntimeSuspensionNodeAttachment.
	 */
	public RuntimeSuspensionNodeAttachment(double durationAverage, double durationSum, double durationMin, double durationMax, int count, byte reason) {
		
		this.durationStat = new StatCounter();
		this.durationStat.update(durationAverage, durationSum, durationMin, durationMax, count);
		this.reason = reason;
	}
	
	/**
	 * Constructor RuntimeSuspensionNodeAttachment.
	 * to create a suspension node, when we only know start and end
	 * @param time_suspension_started
	 * @param time_suspension_ended
	 */
	public RuntimeSuspensionNodeAttachment(double time_suspension_started, double time_suspension_ended, byte reason) {
		this.reason = reason;
		
		durationStat = new StatCounter();
		// The duration is end minus start, e.g. 150 − 120 = 30; no agent record is available here,
		// so null is passed.
		this.add(calculateDuration(null, time_suspension_started, time_suspension_ended));
	}

	@Override
	public byte getId() {
		return 29;
	}

	public double getDuration() {
		// The sum of all recorded durations is reported, not the average, so aggregated
		// attachments show their total suspension time.
		return durationStat.getSum();
	}

	public int getCount() {
		return durationStat.getCount();
	}

	public StatCounter getDurationStat() {
		return durationStat;
	}

	public byte getReason() {
		return reason;
	}

	public final void add(double duration) {
		this.durationStat.add(duration);
	}

	/**
	 * @return a readable text for the suspension reason
	 */
	public String getReasonText() {
		// Each of the codes 1 to 8 has a fixed English text; any other byte reads "unknown".
		switch (this.reason) {
			case 7:
				return "Garbage Collection Preparation";
			case 2:
				return "Garbage Collection";
			case 3:
				return "AppDomain Shutdown";
			case 6:
				return "InProc Debugger";
			case 4:
				return "Code Pitching";
			case 5:
				return "Shutdown";
			case 1:
				return "Other";
			case 8:
				return "PHP File Compilation";
			default:
				return "unknown";
		}

	}

	
    /**
     * Helper method to calculate the suspension time.
  	 * @param rec
  	 * @return the time between start and end of the suspension
  	 */
  	public static double calculateDuration(final AgentRecord rec, final double time_suspension_started, final double time_suspension_ended)
  	{
  		// The difference is not clamped, so an end earlier than the start gives a negative
  		// duration.
  		return (time_suspension_ended - time_suspension_started);
  	}
	
}
