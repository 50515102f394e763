package com.dynatrace.diagnostics.cmd.migration;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * User UI for command line interface.
 * 
 *
 */
public class UIImpl implements Constants, UI {
	private static final Logger log = Logger.getLogger(UIImpl.class.getSimpleName());
	private final InputStream is;
	private final PrintStream os;
	private BufferedReader br;
	/**
	 * Counts the characters printed since the last newline. overwriteToOut uses it to know how
	 * many spaces are needed to blank the current line.
	 */
	private int lastPrintLineCharCount = 0;
	
	/**
	 * A single static instance bound to System.in and System.out. setInstance replaces it for
	 * every later get().
	 */
	private static UI instance = new UIImpl();
	public static UI get() {
		return instance;
	}
	/**
	 * Useful for e.g. unittests using another UI.
	 * @param impl
	 * @return Previous instance
	 */
	public static UI setInstance(final UI impl) {
		// Null is rejected so that get() never returns null.
		if (impl == null) {
			throw new IllegalArgumentException("impl cannot be null!");
		}
		final UI oldInstance = UIImpl.instance;
		UIImpl.instance = impl;
		return oldInstance;
	}
	
	public UIImpl() {
		this.is = System.in;
		this.os = System.out;
	}
	
	public UIImpl(final InputStream is) {
		if (is == null) {
			throw new IllegalArgumentException("is cannot be null!");
		}
		this.is = is;
		this.os = System.out;
	}
	
	/**
	 * Prints an error message and a newline.
	 * @param message error message
	 */
	@Override
	public void printlnErrorMessage(final String message) {	
		this.printToOut(message + NEW_LINE);
		log.severe(message);
	}
	
	/**
	 * Prints a Throwable, with its text message and the stack trace.
	 * @param throwable
	 */
	@Override
	public void printlnThrowable(final Throwable throwable) {
		if (throwable == null) {
			throw new IllegalArgumentException("throwable cannot be null!");
		}
		throwable.printStackTrace(this.os);
		log.log(Level.SEVERE, "Error", throwable);
	}
	
	/**
	 * Prints a success message and a newline; empty messages are skipped.
	 * @param message success message
	 */
	@Override
	public void printlnSuccessMessage(final String message) {
		// Empty messages print and log nothing.
		if (message.length() <= 0) {
			return;
		}
		this.printToOut(message + NEW_LINE);
		log.info(message);
	}
	
	/**
	 * informational message
	 * @param infoMessage Message
	 */
	@Override
	public void printlnInfo(final String infoMessage) {		
		this.printToOut(infoMessage + NEW_LINE);
		log.info(infoMessage);
	}
	
	/**
	 * Prints a warning message and a newline.
	 * @param message warning message
	 */
	@Override
	public void printlnWarning(final String message) {		
		this.printToOut(message + NEW_LINE);
		log.warning(message);
	}
	
	/**
	 * Prints information, no newline char added.
	 * Logs on info level.
	 * @param infoMessage
	 */
	@Override
	public void printInfo(final String infoMessage) {
		this.printToOut(infoMessage);
		log.info(infoMessage);
	}
	
	/**
	 * Prints information, no newline char added.
	 * Does not log.
	 * @param message
	 */
	@Override
	public void printInfoNoLog(final String message) {
		this.printToOut(message);
	}
	
	/**
	 * Output <code>message</code> at the current print position.
	 * @param message
	 */
	private void printToOut(final String message) {
		this.os.print(message);
		
		this.messageWasOutput(message);
	}
	
	/**
	 * Goto cursor 0 by \r, overwrite current line with whitespace, 
	 * print \r again, then message.
	 * @param message
	 */
	private void overwriteToOut(final String message) {
		// For example, after "Copying 40%" (11 characters), overwriting with "Done" prints "\r",
		// 11 spaces, "\r" and then "Done". The loop resets the count to 0, so messageWasOutput
		// then sets it to 4.
		final StringBuffer sb = new StringBuffer(this.lastPrintLineCharCount);
		sb.append("\r");
		while (this.lastPrintLineCharCount != 0) {
			sb.append(" ");
			this.lastPrintLineCharCount--;
		}
		sb.append("\r");
		sb.append(message);
		this.os.print(sb.toString());
		
		this.messageWasOutput(message);
	}
	
	/**
	 * Keep track of number of chars output since the last \n.
	 * @param message
	 */
	private void messageWasOutput(final String message) {
		// A null String prints as "null", so four characters are counted.
		if (message == null) {
			this.lastPrintLineCharCount += "null".length();
			
		} else {
			// If the message has no newline, its length is added to the count. Otherwise only the
			// text after the last newline counts. For example, "abc" followed by "de" leaves a
			// count of 5.
			final int lastNewLine = message.lastIndexOf(UIImpl.NEW_LINE);
			if (lastNewLine == -1) {
				this.lastPrintLineCharCount += message.length();	
				
			} else {
				final String msgAfterNewline = message.substring(lastNewLine + 1);
				this.lastPrintLineCharCount = msgAfterNewline.length();
			}
		}
	}
	
	/**
	 * Goto cursor 0 by \r, overwrite current line with whitespace, 
	 * print \r again, then message.
	 * 
	 * @param message
	 */
	@Override
	public void overwriteInfoNoLog(final String message) {
		this.overwriteToOut(message);
	}
	
	/**
	 * Reads a line of input from stdin and returns it.
	 * @return The read line without line terminator, or null at end of input or on a read error.
	 */
	@Override
	public String readLine(final String message) {
		// The prompt is printed and logged only when it is longer than one character.
		if (message != null && message.length() > 1) {
			this.printInfo(message);
		}
		
		return this.readIn();
	}

	/**
	 * 
	 * @param yesNoQuestion
	 * @return true if the user replied with 'yes', false if the user replied with 'no'.
	 */
	@Override
	public boolean askYesNo(final String yesNoQuestion) {
		if (yesNoQuestion == null || yesNoQuestion.isEmpty()) {
			throw new IllegalArgumentException("yesNoQuestion cannot be null or empty!");
		}
		
		// The question is asked again until the answer starts with y or n, in any case and after
		// trimming. For example, "Yes" gives true and "nope" gives false. Null input, meaning end
		// of input or a read error, throws instead of asking again.
		while (true) {
			final String input = this.readLine(yesNoQuestion + 
					Constants.NEW_LINE + 
					"Press <Y> or <N>: ");
			if (input == null) {
				throw new IllegalArgumentException("Invalid input, aborting.");
			}
			final String answer = input.trim().toLowerCase();
			
			if (answer.startsWith("y")) {
				return true;
				
			} else if (answer.startsWith("n")) {
				return false;
				
			} else {
				continue;
				
			}
		}
	}
	
	/**
	 * Reads a line from the input
	 * @return read input
	 */
	private String readIn() {
		// Returns null at end of input or on an IOException. In the IOException case, the
		// exception message is printed as info.
		if (this.br == null) {
			this.br = new BufferedReader(new InputStreamReader(is));
		}
		try {
			final String readLine = br.readLine();
			log.info("Read from stdin: " + readLine);
			return readLine;
		} catch (final IOException io) {
			this.printlnInfo(io.getMessage());
		}
		return null;
	}
}
