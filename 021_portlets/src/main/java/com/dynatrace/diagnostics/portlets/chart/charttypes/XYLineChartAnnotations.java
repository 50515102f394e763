/*
 * Adds JFreeChart annotations to an XYPlot: red arrows when every series' points inside the
 * visible domain lie wholly above or below the dataset's range bounds, translucent threshold bands
 * or dashed threshold lines built from a series' ChartThresholdRecord list, and dashed markers at
 * local midnights. All members are static and no state is kept between calls; each public method
 * reads dataset values and axis bounds and adds annotations or markers to the plot passed in. For
 * thresholds, addThresholds chooses a renderer by chart type, and both renderers go through
 * createPolygons, which calls connect once per record in list order and connectLast after the
 * final record, building one flat x/y coordinate array per threshold type. Polygon points are
 * derived from the plot's current axis bounds, so the axes must already hold their ranges when
 * addThresholds runs.
 */
package com.dynatrace.diagnostics.portlets.chart.charttypes;

import com.dynatrace.diagnostics.portlets.chart.core.ChartThresholdRecord;
import com.dynatrace.diagnostics.portlets.chart.core.XYPolyLineAnnotation;
import com.dynatrace.diagnostics.portlets.chart.dataset.ChartSeriesDataset;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartType;
import com.dynatrace.diagnostics.server.shared.ChartTypes;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jfree.chart.annotations.XYAnnotation;
import org.jfree.chart.annotations.XYPointerAnnotation;
import org.jfree.chart.annotations.XYPolygonAnnotation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.Range;
import org.jfree.ui.Layer;

/**
 * Never instantiated in the shown code; every method and field is static.
 */
public class XYLineChartAnnotations {

	/**
	 * Keys of the map returned by createPolygons, one polygon or polyline per key.
	 */
	private enum ThresholdType {
		lowerWarning, lowerSevere, upperWarning, upperSevere
	}

	/**
	 * One-unit dashed stroke (5 on, 5 off, starting 2.5 into the pattern), used for the day
	 * markers.
	 */
	public static final Stroke DEFAULT_THIN_LINE_STROKE_THRESHOLD =
		new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1.0f, new float[] {5.0f}, 2.5f);

	/**
	 * Same dash pattern at width 2, used for the threshold polylines.
	 */
	public static final Stroke DEFAULT_LINE_STROKE_THRESHOLD =
		new BasicStroke(2.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1.0f, new float[] {5.0f}, 2.5f);

	/**
	 * Line colors use alpha 200 of 255; the area fill colors below use 75 and 50 so the bands stay
	 * translucent over the series.
	 */
	private static final Color DEFAULT_LINE_THRESHOLD_WARNING_COLOR = new Color(255, 255, 0, 200);

	private static final Color DEFAULT_LINE_THRESHOLD_SEVERE_COLOR = new Color(255, 0, 0, 200);

	private static final Color DEFAULT_AREA_SEVERE_THRESHOLD_COLOR = new Color(255, 100, 0, 75);

	private static final Color DEFAULT_AREA_WARNING_THRESHOLD_COLOR = new Color(255, 255, 0, 50);

	/**
	 * Adds arrows at the top and/or bottom of the data range when a series falls entirely outside
	 * it; returns early with no series so the bounds below are never read for an empty dataset.
	 */
	public static void addSeriesOutOfRangeAnnotations(XYPlot plot, ChartSeriesDataset dataset) {
		if (dataset.getSeriesCount() == 0) {
			return;
		}

		// Index 0 reports a series below the range, index 1 a series above it.
		boolean[] upperLower = evaluateBounds(dataset);
		boolean upper = upperLower[1];
		boolean lower = upperLower[0];
		boolean addAnnotation = upper || lower;

		Range domainBounds = dataset.getDomainBounds(false);
		Range rangeBounds = dataset.getRangeBounds(false);

		if (addAnnotation) {
			// Arrows sit at the centre of the data's domain, with their tips on the violated range
			// bound.
			double centerX = domainBounds.getCentralValue();
			double domainLength = domainBounds.getLength();

			if (upper) {
				addPointerAnnotation(plot, centerX, rangeBounds.getUpperBound(), domainLength, true);
			}
			if (lower) {
				addPointerAnnotation(plot, centerX, rangeBounds.getLowerBound(), domainLength, false);
			}
		}
	}

	private static void addPointerAnnotation(
			XYPlot plot,
			double x,
			double y,
			double domainAxisLength,
			boolean up) {
		// Degrees here; createArrow converts to radians, so the flag alone chooses between the two
		// opposite arrow directions.
		double angle = up ? 90d : 270d;

		// Side arrows are offset by 10% of the domain length; for a domain of 0..1000 the three
		// tips are at x 400, 500 and 600, and only the middle one carries the label.
		XYPointerAnnotation anno1 = createArrow("", x - domainAxisLength * 0.1, y, angle);
		plot.addAnnotation(anno1);
		XYPointerAnnotation anno2 = createArrow("Series out of range", x, y, angle);
		plot.addAnnotation(anno2);
		XYPointerAnnotation anno3 = createArrow("", x + domainAxisLength * 0.1, y, angle);
		plot.addAnnotation(anno3);
	}

	/**
	 * Scans each series for its min and max y over points strictly inside the dataset's domain
	 * bounds and compares them with the dataset's own range bounds.
	 */
	private static boolean[] evaluateBounds(ChartSeriesDataset dataset) {
		boolean[] bounds = new boolean[2];

		Range calcRange = dataset.getRangeBounds(false);
		double calcLowerBound = calcRange.getLowerBound();
		double calcUpperBound = calcRange.getUpperBound();

		Range domainBounds = dataset.getDomainBounds(false);
		// Casting truncates the bounds toward zero, so fractional domain bounds are compared as
		// whole numbers.
		long from = (long)domainBounds.getLowerBound();
		long to = (long)domainBounds.getUpperBound();

		int seriesCount = dataset.getSeriesCount();
		for (int i = 0; i < seriesCount; i++) {

			// Empty series contribute nothing and cannot set either flag.
			int itemCount = dataset.getItemCount(i);
			if(itemCount == 0) {
				continue;
			}

			double min = Double.POSITIVE_INFINITY;
			double max = Double.NEGATIVE_INFINITY;

			for (int j = 0; j < itemCount; j++) {
				double yValue = dataset.getYValue(i, j);
				double xValue = dataset.getXValue(i, j);
				// Strict comparisons exclude points lying exactly on the first or last domain
				// value.
				if (xValue > from && xValue < to) {
					min = Math.min(min, yValue);
					max = Math.max(max, yValue);
				}
			}

			// min is still positive infinity only when no point fell inside the domain, so such a
			// series is skipped.
			if(Double.isInfinite(min)){
				continue;
			}

			// A series whose largest value is under the lower bound sets the lower flag; one
			// series is enough, and the flags are never cleared.
			if (max < calcLowerBound) {
				bounds[0] = true;
			}

			if (min > calcUpperBound) {
				bounds[1] = true;
			}
		}
		return bounds;
	}

	private static XYPointerAnnotation createArrow(String text, double x, double y, double angle) {
		// Tip radius 0 puts the arrow tip exactly on (x, y); base radius 15 gives the arrow's
		// length in Java2D units, and the label is drawn 7 units beyond the base.
		XYPointerAnnotation anno = new XYPointerAnnotation(text, x, y, 0);
		anno.setAngle(Math.toRadians(angle));
		anno.setArrowPaint(Color.red);
		anno.setArrowWidth(7d);
		anno.setArrowLength(7d);
		anno.setArrowStroke(new BasicStroke(2.0f));
		anno.setTipRadius(0d);
		anno.setBaseRadius(15d);
		anno.setLabelOffset(7d);
		anno.setPaint(Color.red);
		return anno;
	}

	/**
	 * Only the first series with a non-empty threshold list is drawn; each loop returns right
	 * after it, so thresholds of later series are ignored.
	 */
	public static void addThresholds(XYPlot plot, ChartConfiguration chartConfig, ChartSeriesDataset dataset) {
		int seriesCount = dataset.getSeriesCount();
		ChartType charttype = chartConfig.getChartType();
		// Line and step charts get filled bands.
		if (ChartTypes.LINE_CHART.equals(charttype) || ChartTypes.STEP_CHART.equals(charttype)) {

			for (int i = 0; i < seriesCount; i++) {
				List<ChartThresholdRecord> threshold = dataset.getThreshold(i);
				if(threshold == null || threshold.isEmpty()) {
					continue;
				}
				addAreaThresholdAnnotations(threshold, plot);
				return;
			}
		}

		else if (ChartTypes.AREA_CHART.equals(charttype) || ChartTypes.CLUSTERED_BAR_CHART.equals(charttype)) {

			// Area and clustered bar charts get dashed threshold lines instead of bands.
			for (int i = 0; i < seriesCount; i++) {
				List<ChartThresholdRecord> threshold = dataset.getThreshold(i);
				if(threshold == null || threshold.isEmpty()) {
					continue;
				}
				addLineThresholdAnnotations(threshold, plot);
				return;
			}
		}

		else if (ChartTypes.PERCENTILE_CHART.equals(charttype)) {
			// Percentile charts use only the last threshold record of the first series that has
			// one.
			for (int i = 0; i < seriesCount; i++) {
				List<ChartThresholdRecord> thresholds = dataset.getThreshold(i);
				if (thresholds == null || thresholds.isEmpty()) {
					continue;
				}
				ChartThresholdRecord last = thresholds.get(thresholds.size() - 1);
				List<ChartThresholdRecord> threshold = new ArrayList<>(1);
				// Moving the record's timestamp to the domain axis lower bound lets connect and
				// connectLast stretch the single record across the whole visible domain.
				ChartThresholdRecord current =
					new ChartThresholdRecord((long)plot.getDomainAxis().getLowerBound(), last.getLowerSevere(),
						last.getLowerWarning(), last.getUpperSevere(), last.getUpperWarning());
				threshold.add(current);
				addAreaThresholdAnnotations(threshold, plot);
				return;
			}
		}
	}

	/**
	 * Builds polygons for the four threshold types by walking the records in order; the line flag
	 * changes where warning values are capped against severe ones.
	 */
	private static Map<ThresholdType, double[]> createPolygons(List<ChartThresholdRecord> thresholds, XYPlot plot, boolean line) {
		// An empty map makes every callers' map lookup return null, so nothing is drawn.
		if (thresholds.isEmpty()) {
			return Collections.emptyMap();
		}

		List<Double> lowerWarningPolygonList = new ArrayList<Double>();
		List<Double> lowerSeverePolygonList = new ArrayList<Double>();
		List<Double> upperWarningPolygonList = new ArrayList<Double>();
		List<Double> upperSeverePolygonList = new ArrayList<Double>();

		boolean hasUpperSevere = false;
		boolean hasUpperWarning = false;
		boolean hasLowerSevere = false;
		boolean hasLowerWarning = false;

		for (int i = 0; i < thresholds.size(); i++) {

			ChartThresholdRecord record = thresholds.get(i);
			ChartThresholdRecord prevRecord = null;

			// Remembers whether any record sets each type; all four lists are filled regardless,
			// with off-axis values where a threshold is unset.
			if (record.isUpperSevereSet()) {
				hasUpperSevere = true;
			}
			if (record.isUpperWarningSet()) {
				hasUpperWarning = true;
			}
			if (record.isLowerSevereSet()) {
				hasLowerSevere = true;
			}
			if (record.isLowerWarningSet()) {
				hasLowerWarning = true;
			}

			if (i > 0) {
				prevRecord = thresholds.get(i - 1);
			}

			// Adds two points per type at this record's timestamp, forming a vertical step from
			// the previous record's value to this one.
			connect(prevRecord, record,
				lowerWarningPolygonList,
				lowerSeverePolygonList,
				upperWarningPolygonList,
				upperSeverePolygonList,
				plot, line);

			// After the last record the shapes are extended to the right of the domain axis and
			// back out past the range bound.
			if (i == thresholds.size() - 1) {
				connectLast(record,
					lowerWarningPolygonList,
					lowerSeverePolygonList,
					upperWarningPolygonList,
					upperSeverePolygonList,
					plot, line);
			}
		}

		double[] lowerSeverePolygon = toDoubleArray(lowerSeverePolygonList);
		double[] lowerWarningPolygon = toDoubleArray(lowerWarningPolygonList);
		double[] upperWarningPolygon = toDoubleArray(upperWarningPolygonList);
		double[] upperSeverePolygon = toDoubleArray(upperSeverePolygonList);

		// Types never set in any record are left out, so their off-axis polygons are not drawn.
		Map<ThresholdType, double[]> map = new HashMap<ThresholdType, double[]>(4);

		if (hasLowerWarning) {
			map.put(ThresholdType.lowerWarning, lowerWarningPolygon);
		}

		if (hasLowerSevere) {
			map.put(ThresholdType.lowerSevere, lowerSeverePolygon);
		}

		if (hasUpperWarning) {
			map.put(ThresholdType.upperWarning, upperWarningPolygon);
		}

		if (hasUpperSevere) {
			map.put(ThresholdType.upperSevere, upperSeverePolygon);
		}

		return map;
	}

	/**
	 * Draws each threshold as a dashed polyline, severe in red and warning in yellow, by trimming
	 * the outer legs off the area polygon.
	 */
	private static void addLineThresholdAnnotations(List<ChartThresholdRecord> thresholds, XYPlot plot) {

		Map<ThresholdType, double[]> polygons = createPolygons(thresholds, plot, false);

		double[] lowerSeverePolygon = polygons.get(ThresholdType.lowerSevere);
		double[] lowerWarningPolygon = polygons.get(ThresholdType.lowerWarning);
		double[] upperSeverePolygon = polygons.get(ThresholdType.upperSevere);
		double[] upperWarningPolygon = polygons.get(ThresholdType.upperWarning);

		// Requires at least three points so at least one survives trimming; a single record at
		// t=10 with upper severe 80 gives 8 values and leaves the line (10,80) to the right edge.
		if (lowerWarningPolygon != null && lowerWarningPolygon.length > 4) {
			lowerWarningPolygon = adaptForPolyLineAnnotation(lowerWarningPolygon);
			XYAnnotation lowerWarningAnnotation = new XYPolyLineAnnotation(lowerWarningPolygon, DEFAULT_LINE_STROKE_THRESHOLD, DEFAULT_LINE_THRESHOLD_WARNING_COLOR);
			plot.addAnnotation(lowerWarningAnnotation);
		}

		if (lowerSeverePolygon != null && lowerSeverePolygon.length > 4) {
			lowerSeverePolygon = adaptForPolyLineAnnotation(lowerSeverePolygon);
			XYAnnotation lowerSevereAnnotation = new XYPolyLineAnnotation(lowerSeverePolygon, DEFAULT_LINE_STROKE_THRESHOLD, DEFAULT_LINE_THRESHOLD_SEVERE_COLOR);
			plot.addAnnotation(lowerSevereAnnotation);
		}

		if (upperSeverePolygon != null && upperSeverePolygon.length > 4) {
			upperSeverePolygon = adaptForPolyLineAnnotation(upperSeverePolygon);
			XYAnnotation upperSevereAnnotation = new XYPolyLineAnnotation(upperSeverePolygon, DEFAULT_LINE_STROKE_THRESHOLD, DEFAULT_LINE_THRESHOLD_SEVERE_COLOR);
			plot.addAnnotation(upperSevereAnnotation);
		}

		if (upperWarningPolygon != null && upperWarningPolygon.length > 4) {
			upperWarningPolygon = adaptForPolyLineAnnotation(upperWarningPolygon);
			XYAnnotation upperWarningAnnotation = new XYPolyLineAnnotation(upperWarningPolygon, DEFAULT_LINE_STROKE_THRESHOLD, DEFAULT_LINE_THRESHOLD_WARNING_COLOR);
			plot.addAnnotation(upperWarningAnnotation);
		}
	}

	// drops the first and the last point (x/y pair) of the polygon
	private static double[] adaptForPolyLineAnnotation(double[] polygon) {
		// Arrays shorter than four values are returned unchanged; exactly four yields an empty
		// array.
		if (polygon.length < 4) {
			return polygon;
		}
		double[] tmp = new double[polygon.length - 4];
		System.arraycopy(polygon, 2, tmp, 0, polygon.length - 4);
		polygon = tmp;
		return polygon;
	}

	/**
	 * Fills each set threshold type as a translucent polygon, with severe and warning each sharing
	 * one fill color across upper and lower.
	 */
	private static void addAreaThresholdAnnotations(List<ChartThresholdRecord> thresholds, XYPlot plot) {

		Map<ThresholdType, double[]> polygons = createPolygons(thresholds, plot, false);

		double[] lowerSeverePolygon = polygons.get(ThresholdType.lowerSevere);
		double[] lowerWarningPolygon = polygons.get(ThresholdType.lowerWarning);
		double[] upperSeverePolygon = polygons.get(ThresholdType.upperSevere);
		double[] upperWarningPolygon = polygons.get(ThresholdType.upperWarning);

		if (lowerWarningPolygon != null) {
			// Null stroke and outline paint draw the fill only, with no border.
			XYAnnotation lowerWarningAnnotation = new XYPolygonAnnotation(lowerWarningPolygon, null, null, DEFAULT_AREA_WARNING_THRESHOLD_COLOR);
			plot.addAnnotation(lowerWarningAnnotation);
		}

		if (lowerSeverePolygon != null) {
			XYAnnotation lowerSevereAnnotation = new XYPolygonAnnotation(lowerSeverePolygon, null, null, DEFAULT_AREA_SEVERE_THRESHOLD_COLOR);
			plot.addAnnotation(lowerSevereAnnotation);
		}

		if (upperWarningPolygon != null) {
			XYAnnotation upperWarningAnnotation = new XYPolygonAnnotation(upperWarningPolygon, null, null, DEFAULT_AREA_WARNING_THRESHOLD_COLOR);
			plot.addAnnotation(upperWarningAnnotation);
		}

		// Added after the upper warning polygon, which also covers the severe region, so the
		// severe fill is drawn over it where they overlap.
		if (upperSeverePolygon != null) {
			XYAnnotation upperSevereAnnotation = new XYPolygonAnnotation(upperSeverePolygon, null, null, DEFAULT_AREA_SEVERE_THRESHOLD_COLOR);
			plot.addAnnotation(upperSevereAnnotation);
		}
	}

	/**
	 * Appends two points per threshold type at record's timestamp; unset thresholds are replaced
	 * by values just outside the range axis so the polygon edge runs off screen.
	 */
	private static void connect(
			ChartThresholdRecord prevRecord,
			ChartThresholdRecord record,
			List<Double> lowerWarningPolygonList,
			List<Double> lowerSeverePolygonList,
			List<Double> upperWarningPolygonList,
			List<Double> upperSeverePolygonList,
			XYPlot plot,
			boolean line) {

		// With a range axis of 0..100 the outside values are 120 above and -1 below.
		double rangeUpperOutside = plot.getRangeAxis().getUpperBound() * 1.2;
		double rangeLowerOutside = plot.getRangeAxis().getLowerBound() - 1;

		// First point uses the previous record's value and second uses this record's, so
		// thresholds change as steps at each timestamp.
		if (prevRecord != null) {
			//upper lines
			double upperSevereX1 = !ChartThresholdRecord.isThresholdSet(prevRecord.getUpperSevere())  ? rangeUpperOutside : prevRecord.getUpperSevere();
			add(upperSeverePolygonList, record.getTimestamp(), upperSevereX1);
			double upperSevereX2 = !ChartThresholdRecord.isThresholdSet(record.getUpperSevere()) ? rangeUpperOutside : record.getUpperSevere();
			add(upperSeverePolygonList, record.getTimestamp(), upperSevereX2);

			double upperWarningX1 = !ChartThresholdRecord.isThresholdSet(prevRecord.getUpperWarning()) ? rangeUpperOutside : prevRecord.getUpperWarning();
			// Caps the warning value at the severe value so the upper warning edge is never above
			// the upper severe edge.
			upperWarningX1 = Math.min(upperWarningX1, upperSevereX1);
			add(upperWarningPolygonList, record.getTimestamp(), upperWarningX1);
			double upperWarningX2 = !ChartThresholdRecord.isThresholdSet(record.getUpperWarning()) ? rangeUpperOutside : record.getUpperWarning();
			// With line false the second warning point is capped the same way.
			if (!line) {
				upperWarningX2 = Math.min(upperWarningX2, upperSevereX2);
			}
			add(upperWarningPolygonList, record.getTimestamp(), upperWarningX2);

			//lower lines
			double lowerSevereX1 = !ChartThresholdRecord.isThresholdSet(prevRecord.getLowerSevere()) ? rangeLowerOutside : prevRecord.getLowerSevere();
			add(lowerSeverePolygonList, record.getTimestamp(), lowerSevereX1);
			double lowerSevereX2 = !ChartThresholdRecord.isThresholdSet(record.getLowerSevere()) ? rangeLowerOutside : record.getLowerSevere();
			add(lowerSeverePolygonList, record.getTimestamp(), lowerSevereX2);

			double lowerWarningX1 = !ChartThresholdRecord.isThresholdSet(prevRecord.getLowerWarning()) ? rangeLowerOutside : prevRecord.getLowerWarning();
			// Lower thresholds mirror the upper ones with max, keeping the lower warning edge at
			// or above the lower severe edge.
			if (!line) {
				lowerWarningX1 = Math.max(lowerWarningX1, lowerSevereX1);
			}
			add(lowerWarningPolygonList, record.getTimestamp(), lowerWarningX1);
			double lowerWarningX2 = !ChartThresholdRecord.isThresholdSet(record.getLowerWarning()) ? rangeLowerOutside : record.getLowerWarning();
			lowerWarningX2 = Math.max(lowerWarningX2, lowerSevereX2);
			add(lowerWarningPolygonList, record.getTimestamp(), lowerWarningX2);
		} else {
			//upper lines
			double upperSevereX1 = rangeUpperOutside;
			// With no previous record the shape starts off the axis, so the first record opens as
			// a vertical edge from outside down to its threshold.
			add(upperSeverePolygonList, record.getTimestamp(), upperSevereX1);
			double upperSevereX2 = !ChartThresholdRecord.isThresholdSet(record.getUpperSevere()) ? rangeUpperOutside : record.getUpperSevere();
			add(upperSeverePolygonList, record.getTimestamp(), upperSevereX2);

			double upperWarningX1 = rangeUpperOutside;
			if (!line) {
				upperWarningX1 = Math.min(upperWarningX1, upperSevereX1);
			}
			add(upperWarningPolygonList, record.getTimestamp(), upperWarningX1);

			double upperWarningX2 = !ChartThresholdRecord.isThresholdSet(record.getUpperWarning()) ? rangeUpperOutside : record.getUpperWarning();
			upperWarningX2 = Math.min(upperWarningX2, upperSevereX2);
			add(upperWarningPolygonList, record.getTimestamp(), upperWarningX2);

			//lower lines
			double lowerSevereX1 = rangeLowerOutside;
			add(lowerSeverePolygonList, record.getTimestamp(), lowerSevereX1);
			double lowerSevereX2 = !ChartThresholdRecord.isThresholdSet(record.getLowerSevere()) ? rangeLowerOutside : record.getLowerSevere();
			add(lowerSeverePolygonList, record.getTimestamp(), lowerSevereX2);

			double lowerWarningX1 = rangeLowerOutside;
			if (!line) {
				lowerWarningX1 = Math.max(lowerWarningX1, lowerSevereX1);
			}
			add(lowerWarningPolygonList, record.getTimestamp(), lowerWarningX1);

			double lowerWarningX2 = !ChartThresholdRecord.isThresholdSet(record.getLowerWarning()) ? rangeLowerOutside : record.getLowerWarning();
			lowerWarningX2 = Math.max(lowerWarningX2, lowerSevereX2);
			add(lowerWarningPolygonList, record.getTimestamp(), lowerWarningX2);
		}
	}

	private static void connectLast(
			ChartThresholdRecord record,
			List<Double> lowerWarningPolygonList,
			List<Double> lowerSeverePolygonList,
			List<Double> upperWarningPolygonList,
			List<Double> upperSeverePolygonList,
			XYPlot plot,
			boolean line) {

		// Multiplying the domain upper bound by 1.2 places the closing edge well to the right of
		// the visible data, for example 1200 for an upper bound of 1000.
		double domainUpperOutside = plot.getDomainAxis().getUpperBound() * 1.2;
		double rangeUpperOutside = plot.getRangeAxis().getUpperBound() * 1.2;
		double rangeLowerOutside = plot.getRangeAxis().getLowerBound() - 1;

		// Example: last record upper severe 80, range upper 100 gives points (xOut,80) and
		// (xOut,120), closing a band from 80 up past the axis.
		double upperSevereY1 = !ChartThresholdRecord.isThresholdSet(record.getUpperSevere()) ? rangeUpperOutside : record.getUpperSevere();
		double upperSevereY2 = rangeUpperOutside;
		// With line false both closing points are always added; otherwise only for a threshold the
		// last record sets.
		if (!line || (line && ChartThresholdRecord.isThresholdSet(record.getUpperSevere()))) {
			add(upperSeverePolygonList, domainUpperOutside, upperSevereY1);
			add(upperSeverePolygonList, domainUpperOutside, upperSevereY2);
		}

		double upperWarningY1 = !ChartThresholdRecord.isThresholdSet(record.getUpperWarning()) ? rangeUpperOutside : record.getUpperWarning();
		double upperWarningY2 = rangeUpperOutside;
		if (!line || (line && ChartThresholdRecord.isThresholdSet(record.getUpperWarning()))) {
			add(upperWarningPolygonList, domainUpperOutside, upperWarningY1);
			add(upperWarningPolygonList, domainUpperOutside, upperWarningY2);
		}

		double lowerSevereY1 = !ChartThresholdRecord.isThresholdSet(record.getLowerSevere()) ? rangeLowerOutside : record.getLowerSevere();
		double lowerSevereY2 = rangeLowerOutside;
		if (!line || (line && ChartThresholdRecord.isThresholdSet(record.getLowerSevere()))) {
			add(lowerSeverePolygonList, domainUpperOutside, lowerSevereY1);
			add(lowerSeverePolygonList, domainUpperOutside, lowerSevereY2);
		}

		double lowerWarningY1 =  !ChartThresholdRecord.isThresholdSet(record.getLowerWarning()) ? rangeLowerOutside : record.getLowerWarning();
		double lowerWarningY2 = rangeLowerOutside;
		if (!line || (line && ChartThresholdRecord.isThresholdSet(record.getLowerWarning()))) {
			add(lowerWarningPolygonList, domainUpperOutside, lowerWarningY1);
			add(lowerWarningPolygonList, domainUpperOutside, lowerWarningY2);
		}
	}

	/**
	 * Stores the point as consecutive x and y values, the flat layout the polygon and polyline
	 * annotations take.
	 */
	private static void add(List<Double> polygonList, double x, double y) {
		polygonList.add(x);
		polygonList.add(y);
	}

	/**
	 * Unboxes into a primitive array; list elements always come from add and so are never null
	 * here.
	 */
	private static double[] toDoubleArray(List<Double> list) {
		double[] array = new double[list.size()];
		for (int i = 0; i < list.size(); i++) {
			array[i] = list.get(i);
		}
		return array;
	}

	/**
	 * Draws a light gray dashed background marker at each local midnight inside the current domain
	 * axis range, so it must run after the axis range is set.
	 */
	public static void addDayAnnotations(XYPlot plot) {
		Set<Long> days = getDays(plot.getDomainAxis().getRange());
		for (long day : days) {
			plot.addDomainMarker(new ValueMarker(day, Color.LIGHT_GRAY, DEFAULT_THIN_LINE_STROKE_THRESHOLD), Layer.BACKGROUND);
		}
	}

	/**
	 * Steps one day at a time from the midnight at or before the range start to the midnight of
	 * the range end, keeping only instants inside the range.
	 */
	private static Set<Long> getDays(Range domainRange) {
		long from = (long)domainRange.getLowerBound();
		long to = (long)domainRange.getUpperBound();
		long alignedFrom = alignToDay(from, 0);
		long alignedTo = alignToDay(to, 0);
		Set<Long> set = new HashSet<Long>(7);
		// 86,400,000 ms is one day; for a range from 10:00 on day one to 15:00 on day three,
		// midnight of day one falls before from and is dropped, leaving the midnights of days two
		// and three.
		for (long l = alignedFrom; l <= alignedTo; l += 86400000L) {
			if (l >= from && l <= to) {
				set.add(Long.valueOf(l));
			}
		}

		return set;
	}

	/**
	 * Returns the start of the calendar day holding date, shifted by dayOffset days, in the
	 * default time zone.
	 */
	private static long alignToDay(long date, int dayOffset) {
		Calendar c = Calendar.getInstance();

		c.setTimeInMillis(date);

		// Calendar is lenient by default, so an offset past the month's end rolls into the next
		// month; the shown callers pass 0.
		c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) + dayOffset);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);

		return c.getTimeInMillis();
	}
}
