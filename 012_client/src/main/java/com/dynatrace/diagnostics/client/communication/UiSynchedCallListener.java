package com.dynatrace.diagnostics.client.communication;

import com.dynatrace.diagnostics.client.Client;

/**
 * Call listener which forwards its notifications to the UI thread.
 *
 */
public abstract class UiSynchedCallListener<T> extends DefaultCallListener<T> {
	
	/**
	 * handles return value in UI thread.
	 * @param result
	 */
	protected abstract void handleReturnValueInUI(T result);
	
	/**
	 * handles cancel in UI thread.
	 * @param result
	 */
	protected void handleCancelInUI(T result) {
		// The default cancel and error handling ends in handleCallDoneInUI. An override that skips
		// super loses that step.
		handleCallDoneInUI();
	}
	
	/**
	 * handles error in UI thread.
	 * @param t
	 */
	protected void handleErrorInUI(Throwable t) {
		handleCallDoneInUI();
	}
	
	/**
	 * will be called when the call was finished either via ReturnValue, Error or Cancel.
	 * define any code which shall be executed afterwards synchronous to GUI thread
	 */
	protected void handleCallDoneInUI() {
		//allow overwrite
	}
	
	
	/**
	 * UI thread access to previously received return value
	 */
	@Override
	public final void handleReturnValue(final T result) {
		// Final, so every notification reaches subclasses only on the display thread. runAsyncInUI
		// decides whether it runs synchronously or asynchronously.
		Client.runInDisplayThread(new Runnable() {
			@Override
			public void run() {
				handleReturnValueInUI(result);
			}
		}, runAsyncInUI());
	}
	
	/**
	 * UI thread access to cancel.
	 */
	@Override
	public final void handleCancel(final T result) {
		Client.runInDisplayThread(new Runnable() {
			@Override
			public void run() {
				handleCancelInUI(result);
			}
		}, runAsyncInUI());
	}

	/**
	 * UI thread access to cause of error.
	 */
	@Override
	public final void handleError(final Throwable t) {
		Client.runInDisplayThread(new Runnable() {
			@Override
			public void run() {
				handleErrorInUI(t);
			}
		}, runAsyncInUI());
	}
	
	/**
	 * overwrite in case synchronous access is required.
	 * @return true in case this call shall be performed asynchronous
	 */
	protected boolean runAsyncInUI() {
		// Defaults to asynchronous. Return false when the UI handler must run synchronously.
		return true;
	}
	
	/**
	 * call is done. Implemented by DefaultCallListener.
	 */
	@Override
	protected final void callDone() {
		// Final, so completion logic belongs in handleCallDoneInUI, which also runs on the display
		// thread.
		Client.runInDisplayThread(new Runnable() {
			@Override
			public void run() {
				handleCallDoneInUI();
			}
		}, runAsyncInUI());
	}

}
