package com.dynatrace.diagnostics.util.modern;

public class DoubleWrapper {

	private double val;
	
	public DoubleWrapper(double val) {
		this.val = val;
	}
	
	public double getValue(){
		return val;
	}
	
	@Override
	public int hashCode() {
		// Folds the high and low 32 bits of the canonical bits into an int. The value is mutable, so
		// changing it while the wrapper is a hash key makes it unfindable.
		long bits = Double.doubleToLongBits(val == 0.0 ? 0.0 : val);
		return (int)(bits ^ (bits >>> 32));
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof DoubleWrapper)) {
			return false;
		}
		
		double other = ((DoubleWrapper)obj).val;
		return val == other || (Double.isNaN(val) && Double.isNaN(other));
	}
	
	public void setValue(double value){
		this.val = value;
	}
	
	/**
	 * Adds the given to the internally stored double. Adding 0 has no effect besides the overhead.
	 * 
	 * @param add the double to add
	 */
	public void add(double add){
		val+=add;
	}
}
