package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Holds threshold data
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class Thresholds implements StatefulObjectInterface {

	private static final String UPPER_SEVERE_KEY               = "uppersevere"; 
	private static final String UPPER_WARNING_KEY              = "upperwarning";
	private static final String LOWER_SEVERE_KEY               = "lowersevere"; 
	private static final String LOWER_WARNING_KEY              = "lowerwarning";
	// marks a threshold that is not set
	public static final double THRESHOLD_UNDEF                 = Double.NaN;
	
	private double upperSevere                                 = THRESHOLD_UNDEF;
	private double lowerSevere                                 = THRESHOLD_UNDEF;
	private double lowerWarning                                = THRESHOLD_UNDEF;
	private double upperWarning                                = THRESHOLD_UNDEF;
	
	/**
	 * Default Constructor. Initializes the threshold values to NaN
	 */
	public Thresholds() {}

	/**
	 * Constructor 
	 * 
	 * @param upperSevere The upper severe threshold
	 * @param lowerSevere The lower severe threshold
	 * @param lowerWarning The lower warning threshold
	 * @param upperWarning The upper warning threshold
	 */
	public Thresholds(double upperSevere, double lowerSevere, double lowerWarning, double upperWarning) {
		
		this.upperSevere = upperSevere;
		this.lowerSevere = lowerSevere;
		this.lowerWarning = lowerWarning;
		this.upperWarning = upperWarning;
	}
	
	/**
	 * Is set method which checks whether any of the thresholds have
	 * been set or are undefined, indicated by NaN
	 * 
	 * @return boolean indicating whether the thresholds have been set
	 */
	public boolean isSet() {

		// Check if upperSevere is set
	    if(!Thresholds.isThresholdUndef(this.upperSevere)) {
	    	return true;
	    }
	    
		// Check if lowerSevere is set
	    if(!Thresholds.isThresholdUndef(this.lowerSevere)) {
	    	return true;
	    }
	    
		// Check if upperWarning is set
	    if(!Thresholds.isThresholdUndef(this.upperWarning)) {
	    	return true;
	    }
	    
		// Check if lowerWarning is set
	    if(!Thresholds.isThresholdUndef(this.lowerWarning)) {
	    	return true;
	    }
		
		// Nothing is set, all thresholds are undefined
		return false;
	}

	/**
	 * @return the upperSevere
	 */
	public double getUpperSevere() {
		return upperSevere;
	}

	/**
	 * @param upperSevere the upperSevere to set
	 */
	public void setUpperSevere(double upperSevere) {
		this.upperSevere = upperSevere;
	}

	/**
	 * @return the lowerSevere
	 */
	public double getLowerSevere() {
		return lowerSevere;
	}

	/**
	 * @param lowerSevere the lowerSevere to set
	 */
	public void setLowerSevere(double lowerSevere) {
		this.lowerSevere = lowerSevere;
	}

	/**
	 * @return the lowerWarning
	 */
	public double getLowerWarning() {
		return lowerWarning;
	}

	/**
	 * @param lowerWarning the lowerWarning to set
	 */
	public void setLowerWarning(double lowerWarning) {
		this.lowerWarning = lowerWarning;
	}

	/**
	 * @return the upperWarning
	 */
	public double getUpperWarning() {
		return upperWarning;
	}

	/**
	 * @param upperWarning the upperWarning to set
	 */
	public void setUpperWarning(double upperWarning) {
		this.upperWarning = upperWarning;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + roundedHash(this.lowerSevere);
		result = prime * result + roundedHash(this.lowerWarning);
		result = prime * result + roundedHash(this.upperSevere);
		result = prime * result + roundedHash(this.upperWarning);
		return result;
	}

	/**
	 * Hash of a threshold consistent with nanSafeEquals (rounded to 7 decimal places)
	 */
	private static int roundedHash(double x) {
		if (Double.isNaN(x) || Double.isInfinite(x)) {
			return Double.valueOf(x).hashCode();
		}
		return new BigDecimal(x).setScale(7, RoundingMode.HALF_UP).hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final Thresholds other = (Thresholds) obj;

		if( ! nanSafeEquals(lowerSevere, other.lowerSevere) ) {
			return false;
		}

		if( ! nanSafeEquals(lowerWarning, other.lowerWarning) ) {
			return false;
		}

		if( ! nanSafeEquals(upperSevere, other.upperSevere) ) {
			return false;
		}

		if( ! nanSafeEquals(upperWarning, other.upperWarning) ) {
			return false;
		}

		return true;
	}

	/**
	 * Compares two double values, treating NaN as equal to NaN
	 * 
	 * @param x Double value 1
	 * @param y Double value 2
	 * @return true if both are NaN or both are equal when rounded to 7 decimal places
	 */
	private boolean nanSafeEquals(double x, double y)
	{
		boolean isXNaN = Double.isNaN(x);
		boolean isYNaN = Double.isNaN(y);

		return isXNaN && isYNaN || !isXNaN && !isYNaN && new BigDecimal(x).setScale(7, RoundingMode.HALF_UP).equals(new BigDecimal(y).setScale(7, RoundingMode.HALF_UP));
	}

	public String getMementoTypeId() {
		return "thresholds";
	}

	/**
	 * A missing key keeps the current value, so restoring into a fresh object leaves omitted
	 * thresholds at NaN.
	 */
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface objectCache) throws IllegalArgumentException {
		this.upperSevere = memento.getDouble(UPPER_SEVERE_KEY, this.upperSevere);
		this.upperWarning = memento.getDouble(UPPER_WARNING_KEY, this.upperWarning);
		this.lowerSevere = memento.getDouble(LOWER_SEVERE_KEY, this.lowerSevere);
		this.lowerWarning = memento.getDouble(LOWER_WARNING_KEY, this.lowerWarning);
	}
	
	/**
	 * Unset thresholds are not written; restoreState then keeps the target's own value for them.
	 */
	public void saveState(MementoInterface memento, MementoCacheInterface memoCache) {
		if(!Thresholds.isThresholdUndef(this.upperSevere))
			memento.putDouble(UPPER_SEVERE_KEY, this.upperSevere);
		if(!Thresholds.isThresholdUndef(this.upperWarning))
			memento.putDouble(UPPER_WARNING_KEY, this.upperWarning);
		if(!Thresholds.isThresholdUndef(this.lowerSevere))
			memento.putDouble(LOWER_SEVERE_KEY, this.lowerSevere);
		if(!Thresholds.isThresholdUndef(this.lowerWarning))
			memento.putDouble(LOWER_WARNING_KEY, this.lowerWarning);
	}

	@Override 
	public Thresholds clone() {
		Thresholds clonedThresholds = null;
		try {
			// Only primitive fields exist, so the field copy is already independent of the
			// original.
			clonedThresholds = (Thresholds) super.clone();
		}
		catch (CloneNotSupportedException e) {
			throw new InternalError(e.getMessage());
		}
		return clonedThresholds;
	}
	
	public static boolean isThresholdUndef(double threshold) {
		return Double.isNaN(threshold);
	}

	@Override 
	public String toString() {
		return "Thresholds [upperSevere=" + this.upperSevere + ", lowerSevere=" + this.lowerSevere 
				+ ", lowerWarning=" + this.lowerWarning + ", upperWarning=" + this.upperWarning + "]";
	}
	
}
