package com.dynatrace.diagnostics.portlets.chart.swt;

import com.dynatrace.diagnostics.util.ui.RgbColor;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;

public final class SWTColorUtils {

	private SWTColorUtils() {
	}

	/**
	 * Transform a {@link RgbColor} to a SWT Color object
	 * 
	 * @param color
	 *            the dashboard color
	 * @param device
	 *            the device the color should be bound to
	 * @return swt color
	 */
	public static Color rgbColorToSwt(RgbColor color, Device device) {
		// Each call creates a new SWT Color that the caller owns and must dispose. Two calls give
		// two separate resources.
		return new Color(device, color.getRed(), color.getGreen(), color
				.getBlue());
	}

	/**
	 * Transform a java.awt.Color to a SWT Color object
	 * 
	 * @param color
	 *            the awt color
	 * @param device
	 *            the device the color should be bound to
	 * @return swt color
	 */
	public static Color awtToSwt(java.awt.Color color, Device device) {
		// The AWT alpha channel is dropped, and only red, green and blue are copied.
		return new Color(device, color.getRed(), color.getGreen(), color
				.getBlue());
	}

	/**
	 * Convert a swt color to a dashboard rgb color object
	 * 
	 * @param color
	 *            the swt color
	 * @return dashboard rgb color
	 */
	public static RgbColor swtToRgbColor(Color color) {
		return new RgbColor(color.getRed(), color.getGreen(), color.getBlue());
	}

}
