/*
 * Describes a chart kind by its id, display name, preferred report size and the split modes it
 * offers. The nested Dimension is an immutable, serializable width and height pair, compared by
 * value.
 */
package com.dynatrace.diagnostics.server.shared;

import java.io.Serializable;
import java.util.Collection;

/**
 * A kind of chart (line, area, pie, ...) with its preferred size in reports.
 */
public interface ChartType extends Serializable {

	/**
	 * A width and height in pixels.
	 */
	final class Dimension implements Serializable {

		private static final long serialVersionUID = 1L;

		private final int width;
		private final int height;

		public Dimension(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof Dimension)) {
				return false;
			}
			Dimension other = (Dimension) obj;
			return width == other.width && height == other.height;
		}

		@Override
		public int hashCode() {
			// Equal dimensions hash alike, as equals requires; for 800x600 the hash is 31*800+600
			// = 25400.
			return 31 * width + height;
		}

		@Override
		public String toString() {
			return width + "x" + height;
		}
	}

	ChartTypeId getId();

	String getName();

	Dimension getPreferedReportSize();

	Collection<SplitConfig.SplitMode> getSupportedSplitModes();
}
