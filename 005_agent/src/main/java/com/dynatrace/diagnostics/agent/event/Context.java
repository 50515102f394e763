/*
 * Holds one trace event's data in generic slots: two booleans, two ints, two longs, three strings
 * and one object. Providers fill and read the slots, and clear() resets them all so the instance
 * can be reused.
 */
package com.dynatrace.diagnostics.agent.event;

public class Context {
	protected boolean boolean0;
	protected boolean boolean1;
	protected long long0;
	protected int int0;
	protected String string2;
	protected String string1;
	protected String string0;
	protected int int1;
	protected long long1;
	protected Object object0;
	  
	  public void clear()
	  {
	    this.boolean1 = false;
	    this.boolean0 = false;
	    this.object0 = null;
	    // The chained assignment zeroes int0, long0 and long1, then casts that 0 to int for int1.
	    this.int1 = (int)(long1 = this.long0 = this.int0 = 0);
	    this.string2 = (this.string1 = this.string0 = null);
	  }
}
