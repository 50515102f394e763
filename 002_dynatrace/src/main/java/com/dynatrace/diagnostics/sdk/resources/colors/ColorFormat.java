/*
 * Converts colors to and from seven-character "#rrggbb" text for java.text formatting. format
 * appends RgbColor.toHexString, first converting an SWT RGB to an RgbColor. parseObject reads
 * exactly seven characters at the parse position.
 */
package com.dynatrace.diagnostics.sdk.resources.colors;

import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

import org.eclipse.swt.graphics.RGB;

/**
 * Formats a color ({@link RgbColor} or SWT {@link RGB}) as "#rrggbb" and parses that form back
 * to an {@link RgbColor}.
 */
public class ColorFormat extends Format {

	private static final long serialVersionUID = 1L;

	@Override
	public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
		if (obj instanceof RgbColor) {
			toAppendTo.append(((RgbColor) obj).toHexString());
		} else if (obj instanceof RGB) {
			RGB rgb = (RGB) obj;
			toAppendTo.append(new RgbColor(rgb.red, rgb.green, rgb.blue).toHexString());
		} else {
			// Null and any other type also end here, so a caller gets an exception rather than
			// empty text.
			throw new IllegalArgumentException("Cannot format given Object as a color: " + obj);
		}
		return toAppendTo;
	}

	@Override
	public Object parseObject(String source, ParsePosition pos) {
		int i = pos.getIndex();
		// Too few characters are left, for example index 3 of a 9-character string. This fails
		// without moving the index.
		if (source.length() < i + 7) {
			pos.setErrorIndex(i);
			return null;
		}
		try {
			RgbColor c = RgbColor.valueOf(source.substring(i, i + 7));
			// The index moves past the consumed text only on success, keeping the java.text.Format
			// parse contract.
			pos.setIndex(i + 7);
			return c;
		} catch (IllegalArgumentException e) {
			pos.setErrorIndex(i);
			return null;
		}
	}
}
