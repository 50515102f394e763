package com.dynatrace.diagnostics.communication.tcp.progress;

import com.dynatrace.diagnostics.communication.tcp.connection.Connection;
import com.dynatrace.diagnostics.communication.tcp.core.MutedRequest;
import com.dynatrace.diagnostics.sdk.io.DataIOUtil;
import com.dynatrace.diagnostics.sdk.io.DataInput;
import com.dynatrace.diagnostics.sdk.io.DataOutput;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A Request which is split into different phases.
 */
public abstract class LongTermRequest<R> implements MutedRequest<R> {
	
	private static final Logger logger = Logger.getLogger(LongTermRequest.class.getName());
	
	private int maxProgress;
	private int progress;
	private String progressMessage;
	
	/**
	 * Cancellation is checked only when the server sends progress (43) or a ping (42). A cancel
	 * during writeRequest or readResponse has no effect on that phase.
	 */
	private volatile boolean canceled;
	
	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}
	
	public boolean isCanceled() {
		return canceled;
	}
	
	public void cancel() {
		setCanceled(true);
	}
	
	public int getMaxProgress() {
		return maxProgress;
	}
	
	public String getProgressMessage() {
		return progressMessage;
	}
	
	public int getProgress() {
		return progress;
	}
	
	@Override
	public R executeRequestResponse(Connection connection) throws IOException {
		DataOutput output = connection.getDataOutput();
		DataInput input = connection.getDataInput();
		
		writeRequest(connection);
		// Flushing is required so the server receives the request before this side blocks in
		// readByte.
		output.flush();
		
		if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, "client reading state...");
		byte state = input.readByte();
		if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, "client read state=" + state);
		
		// 41: max progress follows
		if (state == 41) {
			
			// max progress
			if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, "client reading max...");
			// maxProgress stays 0 if the server never sends state 41.
			maxProgress = input.readInt();
			if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, "client read max=" + maxProgress);
			
			notifyMaxProgressUpdated();
			
			// read next execution state
			if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, "client reading state...");
			state = input.readByte();
			if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, "client read state=" + state);
			
			// 43: progress info, 42: ping; each is answered with CANCELED or CONTINUE
			while (state == 43 || state == 42) {
				if (state == 43) {
					// receive INFO message
					if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, "client reading progress...");
					progress = input.readInt();
					if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, "client read INFO=" + progress);
					progressMessage = DataIOUtil.readString(input);
					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE, "client read INFOMESSAGE=" + progressMessage);
						logger.log(Level.FINE, "client writing state " + (isCanceled() ? "CANCELED" : "CONTINUE"));
					}
					// true tells the server to cancel and false to continue. The flush keeps the
					// server from waiting on a buffered answer.
					output.writeBoolean(isCanceled());
					output.flush();
					
					if (isCanceled()) {
						// On cancel, progress jumps to maxProgress so listeners see completion.
						// Nothing more is read from the connection.
						progress = maxProgress;
						notifyProgressUpdated();
						return getCancelResult();
					}
					
					notifyProgressUpdated();
				} else {
					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE, "client received PING...");
						logger.log(Level.FINE, "client writing state " + (isCanceled() ? "CANCELED" : "CONTINUE"));
					}
					// A ping has no payload but needs the same boolean answer, which lets the
					// server poll for cancellation between progress messages.
					output.writeBoolean(isCanceled());
					output.flush();
					
					if (isCanceled()) {
						progress = maxProgress;
						notifyProgressUpdated();
						
						return getCancelResult();
					}
				}
				
				// read next execution state
				if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, "client reading state...");
				state = input.readByte();
				if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, "client read state=" + state);
			}
		}
		
		// 44: finished, 45: error
		if (state == 44) {
			if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, "client read FINISHED");
			return readResponse(connection);
		} else if (state == 45) {
			if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, "client read ERROR");
			// read ERROR MESSAGE
			String errorMessage = DataIOUtil.readString(input);
			return handleErrorMessage(errorMessage);
		} else {
			// States 42 and 43 that arrive without a preceding 41 also end up here.
			throw new IOException("unknown response state: " + state);
		}
	}
	
	/**
	 * Implement this method and write your request-information to the connection in order to allow the server to read your request
	 */
	public abstract void writeRequest(Connection connection) throws IOException;
	
	/**
	 * Called after maxProgress has been read from the server
	 */
	public void notifyMaxProgressUpdated() {}
	
	/**
	 * Called after each accepted INFO message, and once more on cancel with progress equal to
	 * maxProgress.
	 */
	public void notifyProgressUpdated() {}
	
	/**
	 * Implement this method to read the request-response
	 */
	public abstract R readResponse(Connection connection) throws IOException;
	
	/**
	 * Override this method to return a meaningful result when the request gets canceled
	 */
	public R getCancelResult() {
		if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, LongTermRequest.class.getSimpleName() + " has been canceled...");
		return null;
	}
	
	/**
	 * Override this method to handle error-messages returned by the server
	 */
	public R handleErrorMessage(String errorMessage) throws IOException {
		if (logger.isLoggable(Level.WARNING)) logger.log(Level.WARNING, "error while executing " + LongTermRequest.class.getSimpleName() + " (ERROR MESSAGE): " + errorMessage);
		return null;
	}
	
	/**
	 * Override this method to handle exceptions which occur during the request
	 */
	@Override
	public R handleException(Exception e) {
		if (logger.isLoggable(Level.WARNING)) logger.log(Level.WARNING, "error while executing " + LongTermRequest.class.getSimpleName() + " (EXCEPTION): " + e.getMessage(), e);
		return null;
	}
	
}
