package com.dynatrace.diagnostics.sdk.dashboard.copypaste;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.dnd.Transfer;

/**
 * Data copied in several formats at once: each data object goes with the transfer that carries
 * it, paired by index.
 */
public class CopyDataSet {

	private final List<Object> data = new ArrayList<Object>();
	private final List<Transfer> transfers = new ArrayList<Transfer>();

	public void add(Object object, Transfer transfer) {
		data.add(object);
		transfers.add(transfer);
	}

	public Object[] getData() {
		return data.toArray();
	}

	public Transfer[] getTransfers() {
		return transfers.toArray(new Transfer[transfers.size()]);
	}
}
