/*
 * Serves chart-type icons in three sizes, 16, 32 and 64 pixels, from static maps shared by every
 * caller in the process. Each size has its own map. That map is filled from the image manager with
 * a fixed list of chart types on the first request for that size, and later requests only read
 * from it. The sizes load independently, so asking for one size never loads another. A chart type
 * outside the fixed list, or null, gets null back.
 */
package com.dynatrace.diagnostics.portlets.chart.swt;

import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.server.shared.ChartType;
import com.dynatrace.diagnostics.server.shared.ChartTypes;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

/**
 * Image pool with some helper methods to access and reuse
 * images in chart representations inside the portlet.
 */
public class ChartImages {
	
	/**
	 * Keyed by the ChartTypes constants, so a lookup only hits when the given ChartType is equal
	 * to one of them under ChartType's equals and hashCode.
	 */
	private static final Map<ChartType, Image> image16Map = new HashMap<ChartType, Image>();
	private static final Map<ChartType, Image> image32Map = new HashMap<ChartType, Image>();
	private static final Map<ChartType, Image> image64Map = new HashMap<ChartType, Image>();
	
	public static Image getImageForChartType16(final ChartType chartType) {
		// Emptiness serves as the loaded flag. The block always adds entries, even if an image
		// comes back null, so the map is empty only before the first call, and the image manager
		// is asked once per type for this size.
		if (image16Map.isEmpty()) {
			// Resource paths are names resolved by the image manager. The same types appear in all
			// three methods, so each listed type has an icon entry in every size.
			image16Map.put(ChartTypes.AREA_CHART, ImageManager.instance().getImage("charts/area_16x16.png"));
			image16Map.put(ChartTypes.STACKED_AREA_CHART, ImageManager.instance().getImage("charts/stacked_area_16x16.png"));
			image16Map.put(ChartTypes.CLUSTERED_BAR_CHART, ImageManager.instance().getImage("charts/clustered_bar_16x16.png"));
			image16Map.put(ChartTypes.LINE_CHART, ImageManager.instance().getImage("charts/line_16x16.png"));
			image16Map.put(ChartTypes.METER_CHART, ImageManager.instance().getImage("charts/meter_16x16.png"));
			image16Map.put(ChartTypes.PIE_CHART, ImageManager.instance().getImage("charts/pie_16x16.png"));
			image16Map.put(ChartTypes.PIE_CHART_3D, ImageManager.instance().getImage("charts/pie_3d_16x16.png"));
			image16Map.put(ChartTypes.STACKED_BAR_CHART, ImageManager.instance().getImage("charts/stacked_bar_16x16.png"));
			image16Map.put(ChartTypes.PERCENTILE_CHART, ImageManager.instance().getImage("charts/percentile_16x16.png"));
			image16Map.put(ChartTypes.STACKED_PCT_BAR_CHART, ImageManager.instance().getImage("charts/stacked_percentage_bar_16x16.png"));
			image16Map.put(ChartTypes.TRAFFIC_LIGHT_CHART, ImageManager.instance().getImage("charts/traffic_light_16x16.png"));
			image16Map.put(ChartTypes.STEP_CHART, ImageManager.instance().getImage("charts/step_16x16.png"));
		}
		// HashMap allows a null key in get, so a null chartType returns null instead of throwing,
		// just like an unlisted type.
		return image16Map.get(chartType);
	}
	
	/**
	 * Same scheme as the 16-pixel method, with _32x32 resources. This map is filled separately, so
	 * an earlier 16-pixel request does not load these images.
	 */
	public static Image getImageForChartType32(final ChartType chartType) {
		// True only on the first request for the 32-pixel size, for the same reason as in the
		// 16-pixel method.
		if (image32Map.isEmpty()) {
			image32Map.put(ChartTypes.AREA_CHART, ImageManager.instance().getImage("charts/area_32x32.png"));
			image32Map.put(ChartTypes.STACKED_AREA_CHART, ImageManager.instance().getImage("charts/stacked_area_32x32.png"));
			image32Map.put(ChartTypes.CLUSTERED_BAR_CHART, ImageManager.instance().getImage("charts/clustered_bar_32x32.png"));
			image32Map.put(ChartTypes.LINE_CHART, ImageManager.instance().getImage("charts/line_32x32.png"));
			image32Map.put(ChartTypes.METER_CHART, ImageManager.instance().getImage("charts/meter_32x32.png"));
			image32Map.put(ChartTypes.PIE_CHART, ImageManager.instance().getImage("charts/pie_32x32.png"));
			image32Map.put(ChartTypes.PIE_CHART_3D, ImageManager.instance().getImage("charts/pie_3d_32x32.png"));
			image32Map.put(ChartTypes.STACKED_BAR_CHART, ImageManager.instance().getImage("charts/stacked_bar_32x32.png"));
			image32Map.put(ChartTypes.PERCENTILE_CHART, ImageManager.instance().getImage("charts/percentile_32x32.png"));
			image32Map.put(ChartTypes.STACKED_PCT_BAR_CHART, ImageManager.instance().getImage("charts/stacked_percentage_bar_32x32.png"));
			image32Map.put(ChartTypes.TRAFFIC_LIGHT_CHART, ImageManager.instance().getImage("charts/traffic_light_32x32.png"));
			image32Map.put(ChartTypes.STEP_CHART, ImageManager.instance().getImage("charts/step_32x32.png"));
		}
		return image32Map.get(chartType);
	}

	/**
	 * Same scheme again, with _64x64 resources and its own separately filled map.
	 */
	public static Image getImageForChartType64(final ChartType chartType) {
		if (image64Map.isEmpty()) {
			image64Map.put(ChartTypes.AREA_CHART, ImageManager.instance().getImage("charts/area_64x64.png"));
			image64Map.put(ChartTypes.STACKED_AREA_CHART, ImageManager.instance().getImage("charts/stacked_area_64x64.png"));
			image64Map.put(ChartTypes.CLUSTERED_BAR_CHART, ImageManager.instance().getImage("charts/clustered_bar_64x64.png"));
			image64Map.put(ChartTypes.LINE_CHART, ImageManager.instance().getImage("charts/line_64x64.png"));
			image64Map.put(ChartTypes.METER_CHART, ImageManager.instance().getImage("charts/meter_64x64.png"));
			image64Map.put(ChartTypes.PIE_CHART, ImageManager.instance().getImage("charts/pie_64x64.png"));
			image64Map.put(ChartTypes.PIE_CHART_3D, ImageManager.instance().getImage("charts/pie_3d_64x64.png"));
			image64Map.put(ChartTypes.STACKED_BAR_CHART, ImageManager.instance().getImage("charts/stacked_bar_64x64.png"));
			image64Map.put(ChartTypes.PERCENTILE_CHART, ImageManager.instance().getImage("charts/percentile_64x64.png"));
			image64Map.put(ChartTypes.STACKED_PCT_BAR_CHART, ImageManager.instance().getImage("charts/stacked_percentage_bar_64x64.png"));
			image64Map.put(ChartTypes.TRAFFIC_LIGHT_CHART, ImageManager.instance().getImage("charts/traffic_light_64x64.png"));
			image64Map.put(ChartTypes.STEP_CHART, ImageManager.instance().getImage("charts/step_64x64.png"));
		}
		// Returns null for any type that is missing from the list above, just as the smaller sizes
		// do.
		return image64Map.get(chartType);
	}
}
