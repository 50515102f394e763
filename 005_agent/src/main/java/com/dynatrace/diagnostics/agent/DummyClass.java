/*
 * Holds volatile fields of several kinds with plain accessors. invokeReturnBool ignores its
 * argument and always returns true, and testField is a public static slot.
 */
package com.dynatrace.diagnostics.agent;

class DummyClass {
	volatile boolean isSmth;
	static volatile boolean isFalse = false;
	volatile long val;
	volatile Object obj;

	public long getVal() {
		return val;
	}

	public void setVal(long val) {
		this.val = val;
	}

	public boolean isSmth() {
		return isSmth;
	}

	public void setSmth(boolean smth) {
		this.isSmth = smth;
	}

	public boolean invokeReturnBool(int x) {
		return true;
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}

	public static Object testField;
}
