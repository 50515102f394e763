package com.dynatrace.diagnostics.portlets.diagnostics.purepath.view;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;

public class ScaleRenderer {
	private Font font;

	/**
	 * Minimaler Abstand zwischen zwei grossen Skalenstrichen
	 */
	private static final int MIN_MAJOR_SCALE_SPACE = 20;
	
	/**
	 * Hoehe der groesseren Skalenstriche 
	 */
	private static final int MAJOR_SCALE_HEIGHT = 2;
	
	/**
	 * Hoehe der kleineren Skalenstriche 
	 */
	private static final int MINOR_SCALE_HEIGHT = 1;
	
	/**
	 * Abstand zwischen Texten 
	 */
	private static final int SCALE_DESCR_BUFFER = 2;
	
	/**
	 * Anzahl der angezeigten Skalenbeschreibungen 
	 */
	private final int SCALE_DESCRIPTION_COUNT;
	
	private Scale scale;
	
	/**
	 * Konstruktor
	 * @param scale
	 */
	public ScaleRenderer(Scale scale) {
		// Integer.MAX_VALUE lets every major mark get a label.
		this(scale, Integer.MAX_VALUE); // Anzeige ohne Ausdünnung
	}
	
	/**
	 * Konstruktor
	 * @param scale 
	 * @param sd - die Anzahl der anzuzeigenden Skalenbeschreibungen
	 */
	public ScaleRenderer(Scale scale, int sd) {
		this.scale = scale;
		SCALE_DESCRIPTION_COUNT = sd;
	}
	
	/**
	 * Render the Scale beginning at x, y with the length availableWidth.
	 * 
	 * The scale will display
	 * + the rounded Minimum
	 * + the rounded Maximum
	 * + Major Units as bigger scale marks
	 * + Minor Units as smaller scale marks.
	 *  
	 * @param gc
	 * @param x Beginning of the Scale
	 * @param y Beginning of the Scale
	 * @param availableWidth Width of the Scale
	 * @param availableHeight
	 */
	public void renderScale(GC gc, int x, int y, int availableWidth, int availableHeight) {
		if (availableWidth < 3) return;

		Font regular = gc.getFont();

		// Built once from the first GC's font with height 5, and reused until dispose.
		if (font == null) {
			FontData template = regular.getFontData()[0];
			template.height = 5;
			this.font = new Font(gc.getDevice(), template);
		}
		
		int max = (int) Math.floor(scale.getMax());
		int min = (int) Math.floor(scale.getMin());
		
		// Value units per major mark, chosen so marks are at least 20 px apart. Example: width
		// 200, range 0..1000 gives 0.2 px per unit, so majorScale is 100 and minorScale is 20.
		// When max equals min the ratio is infinite and majorScale becomes 0, so no marks are
		// drawn.
		int majorScale = (int) Math.ceil(MIN_MAJOR_SCALE_SPACE / ((double) availableWidth / (double) (max - min)));
		
		int minorScale = (int) Math.ceil(majorScale / 5d);
		
		int textUpperLimit = x + availableWidth;
		int textLowerLimit = x;
		
		// paint scale descriptors and marks
		gc.setFont(font);
		
		//	render highest value
		int pos = x + (int) scale.getWidth(max);
		gc.drawLine(pos, y, pos, y + MAJOR_SCALE_HEIGHT + MINOR_SCALE_HEIGHT);
		int textExtent = gc.textExtent(String.format("%d", max)).x;
		// Shifts the max label left so it ends inside the scale. Its left edge then caps the other
		// labels.
		pos = Math.min(pos, x + availableWidth - textExtent);
		textUpperLimit = pos;
		gc.drawText(Integer.toString(max), pos, y + MAJOR_SCALE_HEIGHT + SCALE_DESCR_BUFFER, true);
		
		if (majorScale > 0)	{		
			//	render major scale marks
			for (int i = min; scale.getWidth(i) <= availableWidth; i += majorScale) {
				pos = x + (int) scale.getWidth(i);
				
				//	render major scale mark
				gc.drawLine(pos, y, pos, y + MAJOR_SCALE_HEIGHT);
				
				//	render major descriptors
				if (i / majorScale < SCALE_DESCRIPTION_COUNT) {
					textExtent = gc.textExtent(String.format("%d ", i)).x;
					// A label is drawn only if it does not overlap the previous label or the max
					// label.
					if (pos >= textLowerLimit && pos + textExtent < textUpperLimit) {
						textLowerLimit = pos + textExtent;
						
						gc.drawText(Integer.toString(i), pos, y + MAJOR_SCALE_HEIGHT + SCALE_DESCR_BUFFER, true);
					}
				}
			}
			// Minor marks are drawn only within the first major interval.
			int minor_limit = (int) Math.ceil(scale.getWidth(min+majorScale));
			
			//	render minor scale marks
			for (int i = min; scale.getWidth(i) < minor_limit; i += minorScale) {
				pos = x + (int) scale.getWidth(i);
				gc.drawLine(pos, y, pos, y + MINOR_SCALE_HEIGHT);
			}
		}

		// Restores the caller's font.
		gc.setFont(regular);
	}

	/**
	 * Releases the SWT-Resources of this Renderer.
	 */
	public void dispose() {
		if (font != null) {
			font.dispose();
			font = null;
		}
	}
}
