/*
 * Puts a string on the SWT clipboard or drag source as UTF-8 bytes under the native format name
 * "XML Spreadsheet", so targets that accept that format can receive it. Reading is passed to the
 * byte-array transfer unchanged, so a drop or paste yields raw bytes, not a string.
 */
package com.dynatrace.diagnostics.portlets.dnd;

import java.io.UnsupportedEncodingException;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

public class XMLSpreadsheetTransfer extends ByteArrayTransfer {
	
	public final static String XMLWORKSHEET_TYPENAME = "XML Spreadsheet";
	
	private static XMLSpreadsheetTransfer _instance = null;
	
	/**
	 * Built on the first call and reused on every later call.
	 */
	public static XMLSpreadsheetTransfer getInstance() {
		if (_instance == null) {
			_instance = new XMLSpreadsheetTransfer();
		}
		return _instance;
	}
	
	@Override
	protected int[] getTypeIds() {
		return new int[] { registerType(XMLWORKSHEET_TYPENAME) };
	}
	
	@Override
	protected String[] getTypeNames() {
		return new String[] { XMLWORKSHEET_TYPENAME };
	}
	
	@Override
	protected Object nativeToJava(TransferData transferData) {
		return super.nativeToJava(transferData);
	}
	
	@Override
	protected void javaToNative(Object object, TransferData transferData) {
		try {
			// The object must be a String; anything else fails this cast with a ClassCastException
			// before any bytes are handed on.
			byte[] data = ((String) object).getBytes("utf-8");	
			super.javaToNative(data, transferData);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
}
