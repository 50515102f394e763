/*
 * Lazily builds and hands out a fixed ladder of 12 pooled SWT colours of one hue, running from
 * pale to saturated, and clamps out-of-range keys to the ends. dispose returns the colours to the
 * ColorManager.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.purepath.view;

import com.dynatrace.diagnostics.sdk.resources.colors.ColorManager;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public class GradientColorPool {

	ArrayList<Color> availableColors;
	final float hue;
	
	public GradientColorPool(int hue) {
		this.hue = hue;
	}
	
	/**
	 * 
	 * @param key index into the gradient, clamped to the available range
	 * @return the pooled color for the given key
	 */
	public Color getColor(int key) {
		
		// The list is filled on first use, and again after dispose has cleared it.
		if (availableColors == null) {
			fillColors();
		}
		
		if (key >= availableColors.size()) {
			return availableColors.get(availableColors.size() - 1);
		}
		
		if(key < 0) {
			return availableColors.get(0);
		}
		
		return availableColors.get(key);
	}

	private void fillColors() {
		// These are HSB values: saturation runs 0.40, 0.45 ... 0.95 for i = 0..11, at full
		// brightness.
		float satOffset = .4f;
		float incr = .05f;
		int count = 12;
		availableColors = new ArrayList<Color>(count);
		for (int i = 0; i < count; i++) {
			Color color = ColorManager.getInstance().getSwtColor(new RGB(hue, satOffset +  i * incr, 1f));
			availableColors.add(color);
		}
	}

	public void dispose() {
		try {
			if (availableColors != null) {
				for (Color c : availableColors) {
					ColorManager.getInstance().releaseColor(c);
				}
				// Cleared so that a later getColor refills the pool instead of handing out
				// released colours.
				availableColors = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
