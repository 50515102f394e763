package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.BtValueNodeAttachment;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * Measure for BT-attachment values looked up by a BT key.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class BtValueMeasure extends ServerPathBasedMeasure<MeasureConfig>
{
	/** this typeId also goes into the memento */
	private static final String MEMENTO_TYPE_ID = "btvaluemeasure";

	private static final String BT_KEY_KEY = "btkey";
	
	// the name of the BT whose values are looked up
	private String btKey = "";
	
	public String getBtKey()
	{
		return this.btKey;
	}
	
	public void setBtKey(String key)
	{
		// Null is rejected, so btKey never becomes null through this setter.
		if (null == key)
		{
			throw new NullPointerException();
		}
		// toLowerCase() without a locale follows the JVM default locale. The constructor that
		// takes a key stores it as given.
		this.btKey = key.toLowerCase(); // keys set here are stored in lower case
	}

	private MeasureEvaluation measureEvaluation = new MeasureEvaluation();
	public MeasureEvaluation getMeasureEvaluation()
	{
		return this.measureEvaluation;
	}

	private MeasureMatcher measureMatcher = new MeasureMatcher();
	public MeasureMatcher getMeasureMatcher()
	{
		return this.measureMatcher;
	}
	
	public BtValueMeasure()
	{
		super();
	}
	
	public BtValueMeasure(MetricReferenceInterface mri)
	{
		super(mri);
	}

	/**
	 * @param mri MRI of a metric which is associated with this object.
	 * @param btKey the dictionary key of a BT or an USQL 'alias'.
	 */
	public BtValueMeasure(MetricReferenceInterface mri, String btKey)
	{
		super(mri);

		// Null is rejected here as well, but the key is kept in its original case.
		if (null == btKey)
		{
			throw new NullPointerException();
		}

		this.btKey = btKey;
	}
	
	/**
	 * This id is also written into the memento.
	 */
	public String getMementoTypeId()
	{
		return MEMENTO_TYPE_ID;
	}

	@Override
	public void saveState(MementoInterface mi, MementoCacheInterface mci)
	{
		super.saveState(mi, mci);
		
		mi.putString(BT_KEY_KEY, this.btKey);
		// Evaluation and matcher state go into the same memento as btKey, and restoreState reads
		// them back in this order.
		this.measureEvaluation.saveStateInline(mi, mci);
		this.measureMatcher.saveStateInline(mi, mci);
	}

	@Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface cache)
			throws IllegalArgumentException
	{
		super.restoreState(memento, cache);

		this.btKey = memento.getString(BT_KEY_KEY, this.btKey);
		this.measureEvaluation.restoreStateInline(memento, cache);
		this.measureMatcher.restoreStateInline(memento, cache);
	}

	@Override
	public BtValueMeasure clone()
	{
		// The evaluation and matcher are replaced with clones, so the copy and the original hold
		// separate instances of both.
		BtValueMeasure ret = (BtValueMeasure)super.clone();
		
		ret.measureEvaluation = this.measureEvaluation.clone();
		ret.measureMatcher = this.measureMatcher.clone();
		
		return ret;
	}

	@Override
	public MeasureType getInitialMeasureType()
	{
		return MeasureType.BtValueMeasure;
	}

	/** point where to fetch the BT query result itself */
	@ExcludeFromSerializer("ANY") 
	private BtValueNodeAttachment queryAttachment;

	public void setQueryAttachment(BtValueNodeAttachment attachment)
	{
		this.queryAttachment = attachment;
	}
	
	/**
	 * Matching reads the other measure's queryAttachment, so the argument must have had
	 * setQueryAttachment called. The match depends only on the attachment returning non-null
	 * values for this object's key.
	 */
	@Override
	public boolean matchesConfig(MeasureInterface<?> mi)
	{
		if (!(mi instanceof BtValueMeasure))
		{
			return false;
		}
		if (null == this.btKey)
		{
			return false;
		}
		
		// looks up this measure's key in the other measure's attachment
		return (null != ((BtValueMeasure)mi).queryAttachment.getValues(this.btKey));
	}
}
