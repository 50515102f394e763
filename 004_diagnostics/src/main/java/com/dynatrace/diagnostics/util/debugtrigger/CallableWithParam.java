package com.dynatrace.diagnostics.util.debugtrigger;

/** Command same as Callable but with setter right now only support String<->String */
public interface CallableWithParam
{
	/**
	 * Through DebugTriggerUtils the parameter is never null; it is "" when fired without one.
	 */
	String call(String parameter);
}
