/*
 * Gives each key a color that stays the same, taking colors in order from a queue of hues. When
 * the queue runs out it is refilled with evenly spaced hues that start at a random offset. The
 * random generator always uses seed 0, so every new pool produces the same series of colors.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.purepath.view;

import com.dynatrace.diagnostics.sdk.resources.colors.ColorManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public class RandomColorPool<Key> {
	
	HashMap<Key, Color> map = new HashMap<Key, Color>();
	ArrayList<Color> availableColors = new ArrayList<Color>();
	Random rnd = new Random(0);
	final int hueOffset;
	final float scale;
	
	/**
	 * Constructor
	 * @param hueOffset - nur Farben ab diesem Hue-Offset verwenden
	 * @param scale - Farben im Abstand dieser Skalierung
	 */
	public RandomColorPool(int hueOffset, float scale) {
		this.hueOffset = hueOffset;
		this.scale = scale;
	}
	
	public Color getColor(Key key) {
		Color c = map.get(key);
		if (c == null) {
			if (availableColors.isEmpty())
				fillColors();
			
			c = availableColors.remove(0);
			map.put(key, c);
		}
		
		return c;
	}
	
	private void fillColors() {
		// Requires hueOffset + scale to be below 360, so the bound is positive. The offset is
		// always below 360 - scale, so each refill adds at least one hue. Example: offset 45,
		// scale 30 gives count = (int)(315/30)+1 = 11, and i = 1..10 gives hues 75 to 345.
		int offset = hueOffset + rnd.nextInt((int) (360-hueOffset-scale));
		int count = ((int)((360 - offset)/scale))+1;

		for(int i =  1; i < count; i++) {
			// Uses RGB's hue/saturation/brightness constructor.
			Color color =  ColorManager.getInstance().getSwtColor(new RGB(offset + (i * scale), 0.66f, 1));
			this.availableColors.add(color);
		}
	}
	
	public void dispose() {
		for(Color c : availableColors)
			ColorManager.getInstance().releaseColor(c);

		availableColors.clear();
	}
};
