/*
 * Maps the name of a customization page to the hint text shown for it, and the public constants
 * are the page names this lookup recognizes.
 */
package com.dynatrace.diagnostics.portlets.chart.customization;

import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.ChartTypes;

public final class ChartCustomizationPage {
	
	public static final String COLORS = "Colors";
	public static final String SERIES = "Series";
	public static final String AXIS = "Axis";
	public static final String LEGEND = "Legend";
	public static final String CHART_TYPE = "Chart Type";
	public static final String RESOLUTION = "Resolution";
	public static final String SPLIT_CHART = "Split Chart";
	
	/**
	 * Built once when the class loads by merging the percentile chart type's display name into the
	 * {0} placeholder, so the note names that type by its current label.
	 */
	private static final String RESOLUTION_HINT = TextUtils.merge("Specify the chart data resolution.\nNote: The resolution is ignored if chart type is set to \"{0}\".", new Object[]{ChartTypes.PERCENTILE_CHART.getName()});

	/**
	 * Compares the argument with each page constant in turn and returns the text of the first
	 * match; an unknown name, or null, falls through every branch and gives an empty string,
	 * because each constant is the receiver of the equals call.
	 */
	public static String getHintTextFor(String page){
		String hint = "";
		if(COLORS.equals(page)){
			hint = "Use custom colors to highlight special charts within your dashboard.\nNote: Not every chart type takes use of set colors.";
		}else if(AXIS.equals(page)){
			hint = "Pinning the y-axis sets the scale factor for each series to 1x. To take effect both upper and lower bounds need to be specified. Alignment of y-axis is useful in case multiple charts are arranged one below the other";
		}else if(SERIES.equals(page)){
			hint = "By default a series inherits its settings from its measure defined in a system profile, but may be further customized."+
					"\nTo specify the drawing order of series use the Move Up/Move Down buttons.";
		}else if(LEGEND.equals(page)){
			hint = "Choose the position of the legend label as well as its textual composition.";
		}else if(CHART_TYPE.equals(page)){
			hint = "The flag 'Display Chart for each Series' creates a sub-chart for"+ 
					" each visible series which only contains the latter." + 
					" Changing the orientation not only changes the chart plot orientation it also affects"+
					" the layout of created sub-charts (if any).";
		}else if(RESOLUTION.equals(page)){
			hint = RESOLUTION_HINT;
		}else if(SPLIT_CHART.equals(page)){
			hint = "Allows to split chart into multiple sub-charts with series grouped by specified criterion.";
		}
		return hint;
	}

}
