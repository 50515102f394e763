package com.dynatrace.diagnostics.server.interfaces.memory.data;

import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math.stat.regression.SimpleRegression;

/**
 * A class containing the comparison of a weak reference pointing to a collection 
 * with the same weak reference in annother dump.
 */
public class DumpCollectionInstanceCompareInfo {
	
	DumpWeakRefInfo weakRefInfo;
	DumpClassInfo classInfo;
	
	private SimpleRegression sizeRegression = null;
	// used as the regression's x counter until applyStatistics() stores the slope
	private double slope = 0;
	
	private List<DumpMainIdRecord> mainIdRecords = new ArrayList<DumpMainIdRecord>(0);
	
	public int[] colSizes;
	public int colSizesIdx = 0;
	
	
	public DumpCollectionInstanceCompareInfo(DumpWeakRefInfo wf, DumpClassInfo cinfo) {
		this.weakRefInfo = wf;
		this.classInfo = cinfo;
		
		this.sizeRegression = new SimpleRegression();
		// The x values are 1, 2, 3 and so on, so the slope is the size change per update, not per
		// unit of time.
		this.sizeRegression.addData(++this.slope, this.weakRefInfo.getCollectionSize());
		
		// The constructor uses one of the 100 entries, so at most 99 update calls fit before an
		// ArrayIndexOutOfBoundsException.
		colSizes = new int[100];
		colSizes[colSizesIdx++] = this.weakRefInfo.getCollectionSize();
	}
	
	
	public DumpClassInfo getDumpClassInfo() {
		return this.classInfo;
	}
	
	public void update(DumpWeakRefInfo wf) {
		this.sizeRegression.addData(++this.slope, wf.getCollectionSize());
		colSizes[colSizesIdx++] = wf.getCollectionSize();
	}
	
	/**
	 * @return the weak reference info
	 */
	public DumpObjectInfo getObjectInstance() {
		return weakRefInfo;
	}
	
	public List<DumpMainIdRecord> getDumpMainIdRecords() {
		return this.mainIdRecords;
	}
	
	public void addDumpMainIdRecord(DumpMainIdRecord mainIdRecord) {
		this.mainIdRecords.add(mainIdRecord);
	}
	
	
	/**
	 * Sets the slope of the size increase/decrease over the time.
	 * 
	 * @param slope
	 */
	public void setSlope(double slope){
		this.slope =  slope;
	}

	/**
	 * @return slope of the size
	 */
	public double getSlope(){
		return this.slope;
	}
	
	
	/**
	 * Apply statistics: Calculate and store slopes in regression statistics.
	 */
	public void applyStatistics() {
		// After this, slope holds the regression slope (NaN with a single point) and update can no
		// longer be called.
		this.slope = this.sizeRegression.getSlope();
		this.sizeRegression = null;
	}

}
