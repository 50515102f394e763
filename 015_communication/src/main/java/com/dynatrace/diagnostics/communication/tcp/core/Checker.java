package com.dynatrace.diagnostics.communication.tcp.core;

import java.util.TimerTask;

/**
 * Interface for all Checker implementations.
 */
public interface Checker {

	/**
	 * gets name of checker instance. For debug reasons
	 * @return name
	 */
	public String getName();
	
	/**
	 * performs accurate checks as defined
	 * @param immediateExecution - indicates if checker should be executed immediately
	 */
	public void check(boolean immediateExecution);
	
	/**
	 * remember run TimerTask
	 * @param timerTask - TimerTask
	 */
	public void setTimerTask(TimerTask timerTask);
	
	/**
	 * get remembered TimerTask
	 * @return TimerTask
	 */
	public TimerTask getTimerTask();
	
}
