package com.dynatrace.diagnostics.server.interfaces.sampling.data;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy({"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
		"com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory"})
public class SamplingContentFilter extends AbstractStatefulObject {

	// The ordinal is what is saved, as a byte. Reordering or inserting constants changes the
	// meaning of stored filters.
	private enum HideType {NOTHING, PACKAGES, DELEGATES };
	
    public static final long UNSET_TIME = -1;
    
    private static final String FILTER_KEY = "filter";
	private static final String ONLY_ACTIVE_KEY = "onlyActive";
	private static final String HIDE_TYPE_KEY = "hideType";
	private static final String METHOD_KEY = "method";
	
    private boolean onlyActive = true;
	
    private HideType hideType = HideType.NOTHING;
	
    // Null means no restriction to a leaf method.
    private Long leafMethodId = null;
    // restricts the shown information to the selected timeline period (From, To)
    @ExcludeFromSerializer("ANY")
    private long fromTime = UNSET_TIME;
    @ExcludeFromSerializer("ANY")
    private long toTime = UNSET_TIME;
    
	public SamplingContentFilter() {
	}

	/** only show active methods in the list
	 * @param b
	 */
	public void setOnlyActive(boolean b) {
		onlyActive = b;
	}
	
	/**
	 * @return only show active methods in the list
	 */
	public boolean isOnlyActive() {
		return onlyActive;
	}
	
	/** hides methods / threads where the leaf method is a delegate of the parent's leaf method
	 * @return true if a change in this property was made by calling this method
	 */
	public boolean setHideDelegates() {
		// Returns whether the hide mode actually changed. A second identical call returns false.
		boolean retVal = !isHideDelegates();
		hideType = HideType.DELEGATES;
		return retVal;
	}

	public boolean isHideDelegates() {
		return hideType == HideType.DELEGATES;
	}

	/** hides methods / threads where the leaf method is implemented in the same package as the parent's leaf method
	 * @return true if a change in this property was made by calling this method
	 */
	public boolean setHideSamePackage() {
		boolean retVal = !isHideSamePackage();
		hideType = HideType.PACKAGES;
		return retVal;
	}

	public boolean  isHideSamePackage() { 
		return hideType == HideType.PACKAGES; 
	}

	public boolean  isHideNothing() { 
		return hideType == HideType.NOTHING; 
	}

	/** show all methods / threads
	 * @return true if a change in this property was made by calling this method
	 */
	public boolean setHideNothing() {
		boolean retVal = !isHideNothing();
		hideType = HideType.NOTHING;
		return retVal;
	}

	/**
	 * @return the leafMethodId
	 */
	public Long getLeafMethodId() {
		return leafMethodId;
	}

	/**
	 * show only methods related to leafMethod
	 * @param leafMethodId the leafMethodId to set
	 */
	public void setLeafMethodId(Long leafMethodId) {
		this.leafMethodId = leafMethodId;
	}

	/** 
	 * @param threadInfo
	 * @return true if the threadSample should be displayed
	 */
	public boolean accept(ThreadSample threadInfo) {
		// Threads without a root or without children report -1, not 0, so this check keeps them.
		if (onlyActive) {
			if (threadInfo.getActiveCount() == 0) {
				return false;
			}
		}
		if (this.leafMethodId != null) {
			if (!threadInfo.isLeaf(this.leafMethodId)) {
				return false;
			}
		}
		return true;
	}

	public boolean show(MethodSample methodSample) {
		return show(methodSample, methodSample.getParent(), false);
    }

	/** applies the filter criteria to a method sample
	 * @param methodSample method sample that should be displayed
	 * @param leaf true if it is (considered) the leaf
	 * @return true if it is to be displayed
	 */
	public boolean show(MethodSample methodSample, MethodSample parentSample, boolean leaf) {
		// The active-count check applies even to top-level samples that have no parent.
		if (dontShowByActiveCount(methodSample)) {
			return false;
		}
		if (parentSample == null) {
			return true;
		}
		boolean retVal = true;
    	if (isHideDelegates()) {
    		// Hidden when its active count equals the parent's active count.
    		retVal = methodSample.getActiveCount() != parentSample.getActiveCount();
    		if (leaf) {
    			// leaf methods are always displayed if there are no delegate children
    			retVal |= methodSample.getChildCount() == 0;
    		}
    	} else if (isHideSamePackage()) {
    		// Hidden when its package equals the parent's package.
    		retVal = !ClassNameUtil.getPackageName(methodSample.getMethodInfo()).equals(ClassNameUtil.getPackageName(parentSample.getMethodInfo()));
    		if (leaf) {
    			// leaf methods are always displayed if there are no child methods of the same package
    			retVal |= methodSample.getChildCount() == 0;
    		}
    	}
		return retVal;
	}

	public boolean dontShowByActiveCount(MethodSample methodSample) {
		return onlyActive && methodSample.getActiveCount() == 0; 
	}

	public void setHideType(byte hideType) {
		// A byte outside 0..2, including a negative one, throws ArrayIndexOutOfBoundsException.
		this.hideType = HideType.values()[hideType];
	}

	public byte getHideType() {	return (byte) hideType.ordinal(); }

	@Override
	public String getMementoTypeId() {
		return FILTER_KEY;
	}

	protected void restoreValidatedState(MementoInterface mi,
			StatefulObjectCacheInterface soci) {
		this.onlyActive = mi.getBoolean(ONLY_ACTIVE_KEY, true);
		// A missing key falls back to NOTHING.
		this.setHideType(mi.getByte(HIDE_TYPE_KEY, (byte)HideType.NOTHING.ordinal()));
		// The id is stored as a string. An unparsable value is ignored and leaves the current id
		// unchanged.
		String methodId = mi.getString(METHOD_KEY, null);
		if (methodId != null) {
			try {
				this.setLeafMethodId(Long.valueOf(methodId));
			} catch (NumberFormatException e) {}
		}
	}

	@Override
	public void saveState(MementoInterface mi, MementoCacheInterface mci) {
		mi.putBoolean(ONLY_ACTIVE_KEY, onlyActive);
		mi.putByte(HIDE_TYPE_KEY, getHideType());
		// A null id is not written, so restoring keeps whatever id the target object already
		// holds.
		if (leafMethodId != null) {
			mi.putString(METHOD_KEY, String.valueOf(leafMethodId));
		}
	}

	public void showOnly(SimpleMethodSample simpleMethodSample) {
		this.leafMethodId = simpleMethodSample.method.getMethodId();
	}
	
	public void setTimeFilter(long from, long to) {
		this.fromTime = from;
		this.toTime = to;
	}
	
	public long getFromTime() {
		return this.fromTime;
	}
	
	public long getToTime() {
		return this.toTime;
	}
	
	public boolean accept(Sample sample) {
		// A sample passes if either endpoint lies in the range or if it spans the whole range.
		// With a range of 10..20, a sample from 5 to 25 is accepted.
		return isWithinTimeRange(sample.getStartTimeStamp()) || 
				isWithinTimeRange(sample.getEndTimeStamp()) ||
				(this.fromTime != UNSET_TIME && this.toTime != UNSET_TIME &&
						sample.getStartTimeStamp() < this.fromTime && sample.getEndTimeStamp() > this.toTime);
	}
	
	private boolean isWithinTimeRange(long timeStamp) {
		// Both bounds are inclusive, and UNSET_TIME disables that side. With a range of 10..20,
		// timestamps 10 and 20 both pass.
		if(this.fromTime != UNSET_TIME && this.fromTime > timeStamp)
			return false;
		if(this.toTime != UNSET_TIME && this.toTime < timeStamp)
			return false;
		return true;
	}
}
