package com.dynatrace.diagnostics.core.realtime.measures;

import java.util.ArrayList;

/**
 * This class represents a time-series of a <b>one</b> values with one of the following varialbe types: avg, max, min, sum, count. One time-series for each type has to get created!
 *
 */
@Deprecated
public class SingleTimeSeries extends AbstractTimeSeries {

	private static final long serialVersionUID = 1L;
	// data store
	private ArrayList<double[]> list = null;
	
	/**
	 * Slots hold at most 1000 values; a buffer smaller than that uses a single slot of the
	 * buffer's size.
	 */
	private int slotSize = 1000;
	// number of elements written so far
	private int insertedElements = 0;
	
	private double theOneAnyOnlyMeasurment = 0; 
	/**
	 * Create a time series with the given bufferSize.
	 * 
	 */
	public SingleTimeSeries(Measure<?> measure, int bufferSize, long intervalSize) {
		super(measure, bufferSize, intervalSize);
		init(bufferSize);

	}
	
	
	
	




	private void init(int bufferSize) {
		this.insertedElements = 0;
		list = new ArrayList<double[]>(neededSlots());

		if (bufferSize < 1000) {
			this.slotSize = bufferSize;
		}
		
			// Only the first slot is allocated here; write() appends the others the first time it
			// reaches them.
			list.add(new double[slotSize]);
	}




	/**
	 * This signature is ignored by this class.
	 * @see com.dynatrace.diagnostics.core.realtime.measures.AbstractTimeSeries#add(double, double, long, double)
	 */
	@Override
	public void add(double min, double max, long count, double sum) {
		
	}




	@Override
	public void add(double value) {
		// Only the last value since the previous flush is kept; earlier values in the same
		// interval are overwritten.
		this.theOneAnyOnlyMeasurment = value;
		
	}






	/**
	 * The write methods decides in which part of the inner data array the value needs to get stored.
	 * 
	 * @param measurement
	 */
	public void write(double measurement) {

		if (currentSlot() >= this.list.size()) {

			// When bufferSize is not a multiple of slotSize the last slot is shorter, e.g. 2500
			// gives slots of 1000, 1000 and 500.
			if (currentSlot() >= neededSlots() - 1
					&& this.bufferSize % this.slotSize != 0) {

				// when a new slot needs to get created
				if (currentSlot() == neededSlots() - 1) {
					list.add(new double[this.bufferSize % this.slotSize]);
				}
			} else {
				list.add(new double[this.slotSize]);
			}
		}

		// insertedElements keeps counting past bufferSize, so after the first round this
		// overwrites the oldest value in place.
		list.get(currentSlot())[currentIndex()] = measurement;

		insertedElements++;

	}

	
	/**
	 * Writes the buffered measurement and resets the buffer.
	 */
	@Override
	public void flush() {

		// After the write the buffer drops back to 0, so an interval with no add() records 0.
		write(this.theOneAnyOnlyMeasurment);
		this.theOneAnyOnlyMeasurment = 0;
	
	}
	
	private int currentOffset() {
		// Position in the ring, e.g. bufferSize 2500 and 2600 values written gives offset 100,
		// which is slot 0, index 100.
		return insertedElements % bufferSize;
	}

	private int currentIndex() {
		return currentOffset() % this.slotSize;
	}

	private int currentSlot() {
		return currentOffset() / this.slotSize;
	}

	private int neededSlots() {
		// Rounds up: 2500 with slots of 1000 needs 3 slots.
		if (bufferSize % slotSize == 0) {
			return bufferSize / slotSize;
		}
		return (bufferSize / slotSize) + 1;
	}

	
	
	/**
	 * Obtain the element at the given position, counted from the oldest element.
	 * 
	 * @param index
	 * @return
	 */
	public double get(int index) {

		if (index < 0 || index >= bufferSize) {
			throw new IllegalArgumentException("Index " + index
					+ " is out of range. (0 <= index < buffersize("
					+ bufferSize + "))");
		}
		
		
		int offset = 0;
		
		// Once the buffer has wrapped, index 0 maps to the oldest value, the one after the write
		// cursor.
		if(insertedElements > bufferSize){
			offset = insertedElements;
		}
		
		// E.g. bufferSize 5 with 7 values written: index 0 maps to position 2, the oldest value
		// still held.
		int finalIdx = (offset + index) % bufferSize;
		return list.get(finalIdx/slotSize)[finalIdx % slotSize];
	}
	
	
	/**
	 * Obtain the latest written element from the time series.
	 * 
	 * @return the last element added to the time series. Note that this is not the "youngest" element in the time series but the last item inserted!
	 */
	double getLatest() {

		// With nothing written this asks for index -1, which get() rejects with
		// IllegalArgumentException.
		if (this.insertedElements < this.bufferSize) {
			return get(this.insertedElements - 1);
		} else {
			return get(this.bufferSize - 1);
		}
	}

	
	private SingleTimeSeries transferObject = null;
	/**
	 * Warning: this method is for internal use only:
	 * This time series object provides a transfer object which can be used to transfer the latest measurement from one time series to another time series object. 
	 * This method should not be used outside of the core package, since it has no internal memory allocation and 
	 * it provides an "internal state". In this case the internal state is that all values are 0 but the first one represented by <code>transferObject.get[Avg,Max,Min,Sum](0)</code>.
	 * This operation is therefore used to transfer 0-runs back into the settings object.
	 * @return the reused transfer object
	 */
	@Override
	SingleTimeSeries getLatestTimeSeries() {
		if (this.transferObject == null) {
			// The transfer object has a buffer of 1 and is reused on every call; its start time is
			// copied only when it is first created.
			this.transferObject = new SingleTimeSeries(measure, 1, intervalSize);
			this.transferObject.startTime = startTime;
		}
		this.transferObject.insertedElements = insertedElements;
		this.transferObject.list.get(0)[0] = getLatest();
		return this.transferObject;
	}

	/**
	 * Returns the number of values written to the time series.
	 * @see com.dynatrace.diagnostics.core.realtime.measures.AbstractTimeSeries#countedElements()
	 */
	@Override
	public int countedElements() {
		return insertedElements;
	}
	
	/**
	 * Returns the number of values currently held, at most the buffer size.
	 */
	@Override
	public int size() {
		if(countedElements() < bufferSize){
			return insertedElements;
		}
		return bufferSize;
	}

	@Override
	public boolean hasValueForTime(int i) {
		return getIndex(i) != -1;
	}

	@Override
	public long getTime(int i) {
		if (i < 0 || i >= bufferSize)
			return -1;
		
		// do not use super.getTime(int) here, because this time series represents a data structure.
		long s = intervalSize;
		
		int offset = 0;
		if(insertedElements > bufferSize){
			offset = insertedElements;
		}
		
		// transfer the position to a circular array.
		int finalIdx = (offset + i) % bufferSize;
		
		// round counts completed passes through the buffer. E.g. bufferSize 3, interval 10, start
		// 0, 4 values written: i = 0 is position 1 at time 10, i = 2 is position 0 at time 30.
		int round = insertedElements / bufferSize;
		if(round==0){
			// all values are single in their rounds 
			return startTime + round*bufferSize*s + i*s;
		} else {
			/// ok, here we have more than one round.
			// find out, which round is the current round

			if(finalIdx >= currentOffset()){
				// this is not the current round. we will need to move one round back:
				return startTime + (round-1)*bufferSize*s + finalIdx*s;
			} else {
				// current round
				return startTime + round*bufferSize*s + finalIdx*s;
			}
			
			
		}
		
	}

	@Override
	public int getIndex(long millis) {
		
		long succTime = 0;
		int i = 0; 
		for (i = 0; i < size(); i++) {
			long timeByIndex = getTime(i);
			succTime = timeByIndex+intervalSize;
			if(millis >= timeByIndex && millis < succTime){
				return i;
			}
		}
		
		// A time up to one interval past the last held value maps to size(), the next position to
		// be written.
		if(millis >= succTime && millis < succTime+intervalSize){
			return i;
		}

		return -1;
	}

	public static void main(String[] args){
		
		for(int ii=2; ii<10; ii++){
			
			System.out.println("bufferSize:"+ii);
			SingleTimeSeries singleTimeSeries = new SingleTimeSeries(null, (short) ii, 10);
			singleTimeSeries.setStartTime(23);
			singleTimeSeries.add(1);
			singleTimeSeries.flush();
			singleTimeSeries.add(2);
			singleTimeSeries.flush();
			singleTimeSeries.add(3);
			singleTimeSeries.flush();
			
			int count = 33- 10;
			
			System.out.println("t0:"+singleTimeSeries.getTime(0));
			
			count += 10;
			System.out.println(2.0 == singleTimeSeries.get(singleTimeSeries.getIndex(count)));
			count += 10;
			System.out.println(3.0 == singleTimeSeries.get(singleTimeSeries.getIndex(count)));
		}
	}
	


	@Override
	public long getLatestTime() {
		if(insertedElements == 0){
			return startTime;
		}
		
		return getTime(size()-1);
	}





	/**
	 * @see com.dynatrace.diagnostics.core.realtime.measures.AbstractTimeSeries#getAvg(int)
	 */
	@Override
	public double getAvg(int i) {
		return get(i);
	}

	/**
	 * @see com.dynatrace.diagnostics.core.realtime.measures.AbstractTimeSeries#getCount(int)
	 */
	@Override
	public double getCount(int i) {
		return getAvg(i);
	}

	/**
	 * @see com.dynatrace.diagnostics.core.realtime.measures.AbstractTimeSeries#getLastestAvg()
	 */
	@Override
	public double getLastestAvg() {
		return getLatest();
	}

	/**
	 * @see com.dynatrace.diagnostics.core.realtime.measures.AbstractTimeSeries#getLastestCount()
	 */
	@Override
	public double getLastestCount() {
		return getLastestAvg();
	}

	/**
	 * @see com.dynatrace.diagnostics.core.realtime.measures.AbstractTimeSeries#getLastestMax()
	 */
	@Override
	public double getLastestMax() {
		return getLastestAvg();
	}

	/**
	 * @see com.dynatrace.diagnostics.core.realtime.measures.AbstractTimeSeries#getLastestMin()
	 */
	@Override
	public double getLastestMin() {
		return getLastestAvg();
	}

	/**
	 * @see com.dynatrace.diagnostics.core.realtime.measures.AbstractTimeSeries#getLastestSum()
	 */
	@Override
	public double getLastestSum() {
		return getLastestAvg();
	}

	/**
	 * @see com.dynatrace.diagnostics.core.realtime.measures.AbstractTimeSeries#getMax(int)
	 */
	@Override
	public double getMax(int i) {
		return getAvg(i);
	}

	/**
	 * @see com.dynatrace.diagnostics.core.realtime.measures.AbstractTimeSeries#getMin(int)
	 */
	@Override
	public double getMin(int i) {
		return getAvg(i);
	}

	/**
	 * @see com.dynatrace.diagnostics.core.realtime.measures.AbstractTimeSeries#getSum(int)
	 */
	@Override
	public double getSum(int i) {
		return getAvg(i);
	}
	
	public int getInsertedElements() {
		return insertedElements;
	}



	public void setInsertedElements(int insertedElements) {
		this.insertedElements = insertedElements;
	}


	
	
	
	@Override
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}


	@Override
	public int getEndIndex() {
		if(this.insertedElements <= getBufferSize()){
			return this.insertedElements;
		}
		return getBufferSize();
	}


	@Override
	public int getStartIndex() {
		return 0;
	}

	
	
	
	public double getValueBuffer() {
		return theOneAnyOnlyMeasurment;
	}
 
	@Override
	public long getRecalculatedStarttime() {
		if(this.insertedElements <= size()){
			return this.startTime;
		} else {
			// After wrapping, the start moves forward by the overwritten intervals, e.g.
			// bufferSize 3, 5 values and interval 10 give startTime + 20.
			return this.startTime + (this.insertedElements - size()) * this.intervalSize;
		}
	}
	
	@Override
	public boolean isStarttimeToRecalculate() {
		
		// True only after more values have been written than the buffer holds.
		return this.insertedElements > size();
	}
}
