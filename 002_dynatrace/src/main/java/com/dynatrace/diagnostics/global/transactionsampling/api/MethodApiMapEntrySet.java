package com.dynatrace.diagnostics.global.transactionsampling.api;

import java.util.ArrayList;

/**
 * The {@link MethodApiMapEntry entries} of one session, named by its sequence number.
 */
public class MethodApiMapEntrySet extends ArrayList<MethodApiMapEntry> {

	private static final long serialVersionUID = 1L;

	private final int sessionSequenceNumber;

	public MethodApiMapEntrySet(int sessionSequenceNumber) {
		this.sessionSequenceNumber = sessionSequenceNumber;
	}

	public int getSessionSequenceNumber() {
		return sessionSequenceNumber;
	}
}
