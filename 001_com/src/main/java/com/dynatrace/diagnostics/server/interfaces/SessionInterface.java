/*
 * Declares what a session object offers: its reference, its metadata, and an export into a target
 * directory that can fail with a permission or I/O exception. It also defines four boolean
 * constants that name kinds of session trigger.
 */
package com.dynatrace.diagnostics.server.interfaces;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.security.PermissionDeniedException;
import com.dynatrace.diagnostics.sdk.sessions.AbstractSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.server.shared.util.ExportSingleSessionResult;

import java.io.File;
import java.io.IOException;

public interface SessionInterface {

	/**
	 * SESSION_USER_TRIGGERED and SESSION_USER_TRIGGERED_NO_DIALOG are both true, so a boolean
	 * holding either one cannot tell them apart.
	 */
	public static final boolean SESSION_USER_TRIGGERED = true;
	
	public static final boolean SESSION_USER_TRIGGERED_NO_DIALOG = true;
	
	/**
	 * SESSION_AUTO_TRIGGERED and SESSION_EXPORTED are both false, so they likewise share one
	 * value.
	 */
	public static final boolean SESSION_AUTO_TRIGGERED = false;
	
	public static final boolean SESSION_EXPORTED = false;
	
	/**
	 * @return SessionReference for this session.
	 */
	public SessionReference getSessionReference();
	
	public AbstractSessionMetaData getSessionMetaData();
	
	/**
	 * Exports this session into the given target directory.
	 * @param progress 
	 * @param selector 
	 * @param baseTargetDirectory 
	 * @param label 
	 * @param tag
	 * @return
	 * @throws PermissionDeniedException 
	 */
	public abstract ExportSingleSessionResult export(
			ProgressInfoInterface progress, DefaultExecPathSelector selector, File baseTargetDirectory, String label, String tag) throws PermissionDeniedException, IOException;
	
}
