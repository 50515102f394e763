package com.dynatrace.diagnostics.util.debugtrigger;

import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/** handler for trigger DebugTilities  */
public class DebugTriggerUtils 
{
	private static final Logger log = LoggerFactory.make();
	/**
	 * All methods except getSize access this map while holding the class lock.
	 */
	private static final Map<String, CallableWithParam> debugTriggerMap = new HashMap<>();
	/** Register debugTrigger <p> use by register call and unregister call <p>  use unique id as key (use getter) 
	 * If same key  already found there will an assertion exception, otherwise cast problem not register <p> 
	 * Call returning a String and have a String as Parameter
	 */
	public synchronized static void registerDebugTrigger(String key, CallableWithParam call)
	{
		Objects.requireNonNull(key);
                Objects.requireNonNull(call);
		// A duplicate key keeps the first registration; the second is logged and, with assertions
		// enabled, raises AssertionError.
		if (!debugTriggerMap.containsKey(key))
		    debugTriggerMap.put(key, call);
		else {
		    log.severe("Key \""+key+"\" already registered");
		    assert false: "Key \""+key+"\" already registered";
                }
	}
	/** Calls a debugtrigger commands, for runtime parameter and internal return value	
	 * @return the return value
	 */
	public synchronized static String fireDebugTrigger(final String key, final String parameter) throws NoSuchElementException
	{
	    Objects.requireNonNull(key);
            Objects.requireNonNull(parameter);

	    final CallableWithParam callableWithParam = debugTriggerMap.get(key);
	    if (callableWithParam != null)
	    {
	        log.log(Level.INFO, "Calling key:\""+key+"\". Setted parameter:\""+parameter+"\"");
	        // The callable runs while the class lock is held, so it must not wait on another
	        // thread that registers, fires or removes triggers.
	        return callableWithParam.call(parameter);
	    }
	    // An unknown key throws instead of returning null.
	    throw new NoSuchElementException("Debug trigger " + key + " not found");
	}
	/** Calls a debugtrigger command without parameter
	 * @return the return value
	 */
	public synchronized static String fireDebugTrigger(String key)
	{
		return fireDebugTrigger(key, "");
	}
	
	/** unregistrate debugtrigger
	 */
	public synchronized static void removeDebugTrigger(String key)
	{
		// Removing a key that is not registered does nothing.
		debugTriggerMap.remove(key);
	}
	
	/** get Size of DebugTriggerMap */
	public static int getSize()
	{
		return debugTriggerMap.size();
	}
}
