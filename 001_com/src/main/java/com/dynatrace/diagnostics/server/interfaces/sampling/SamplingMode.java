package com.dynatrace.diagnostics.server.interfaces.sampling;

import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.concurrent.TimeUnit;

/**
 * Represents information about method call sampling settings
 * 
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class SamplingMode implements StatefulObjectInterface
{
	
	/** Memento type identifier */
	public static final String MEMENTO_TYPE_ID = "samplingmode";
	
	/**
	 * These keys must match between saveState and restoreState; renaming one makes stored mementos
	 * fall back to the default for that field.
	 */
	private static final String MEMENTO_INTERVAL_KEY = "interval";
	private static final String MEMENTO_SENDCOUNT_KEY = "sendCount";
	private static final String MEMENTO_DURATION_KEY = "duration";
	
	public static final long DEFAULT_INTERVAL = 50;
	public static final int DEFAULT_SENDCOUNT = 50;
	/**
	 * 1000 * 60 = 60,000 ms, which is one minute.
	 */
	public static final long DEFAULT_DURATION = 1000 * 60;
	
	private long interval;
	private int sendCount;
	private long duration;
	
	/**
	 * Both interval and duration are taken as milliseconds here.
	 */
	public SamplingMode(long interval, int sendCount, long duration)
	{
		this(interval, sendCount, TimeUnit.MILLISECONDS, duration, TimeUnit.MILLISECONDS);
	}
	
	/**
	 * Interval and duration are stored in milliseconds, so 2 SECONDS becomes 2000; sendCount has
	 * no unit. TimeUnit.toMillis clamps to Long.MIN_VALUE or Long.MAX_VALUE on overflow.
	 */
	public SamplingMode(long interval, int sendCount, TimeUnit intervalTimeUnit, long duration, TimeUnit durationTimeUnit)
	{
		this.interval = intervalTimeUnit.toMillis(interval);
		this.sendCount = sendCount;
		this.duration = durationTimeUnit.toMillis(duration);
	}

	/**
	 * Empty constructor for dynamic object creation
	 */
	public SamplingMode(long interval, long duration)
	{
		this(interval, DEFAULT_SENDCOUNT, duration);
	}

	public SamplingMode()
	{
		this(DEFAULT_INTERVAL, DEFAULT_SENDCOUNT, DEFAULT_DURATION);
	}
	
	/**
	 * @return gets the interval between two samples in milliseconds
	 */
	public long getInterval()
	{
		return interval;
	}
	
	/**
	 * @return gets the duration in milliseconds for which CPU sampling is activated at an agent. 
	 */
	public long getDuration()
	{
		return duration;
	}

	/**
	 * @return gets the count of samples that are send at once from the agent to the server.
	 */
	public int getSendCount()
	{
		return sendCount;
	}

	/**
	 * Sets the interval between two samples in milliseconds
	 */
	public void setInterval(long interval)
	{
		// Setters store values as given, with no unit conversion, so callers must pass
		// milliseconds.
		this.interval = interval;
	}
	
	/**
	 * Sets the count of samples that are send at once from the agent to the server.
	 * @param sendCount
	 */
	public void setSendCount(int sendCount)
	{
		this.sendCount = sendCount;
	}
	
	/**
	 * Sets the duration for which CPU sampling is activated at an agent in milliseconds
	 * @param duration
	 */
	public void setDuration(long duration)
	{
		this.duration = duration;
	}

	public String getMementoTypeId()
	{
		return MEMENTO_TYPE_ID;
	}

	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache) 
		throws IllegalArgumentException
	{
		// Any key missing from the memento restores that field's default, such as an interval of
		// 50 ms.
		this.interval = memento.getLong(MEMENTO_INTERVAL_KEY, DEFAULT_INTERVAL);
		this.sendCount = memento.getInteger(MEMENTO_SENDCOUNT_KEY, DEFAULT_SENDCOUNT);
		this.duration = memento.getLong(MEMENTO_DURATION_KEY, DEFAULT_DURATION);
	}

	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) 
	{
		// Written under the same keys that restoreState reads.
		memento.putLong(MEMENTO_INTERVAL_KEY, this.interval);
		memento.putInteger(MEMENTO_SENDCOUNT_KEY, this.sendCount);
		memento.putLong(MEMENTO_DURATION_KEY, this.duration);
	}
	
}
