package com.dynatrace.diagnostics.portlets.chart.charttypes;

import com.dynatrace.diagnostics.portlets.chart.ChartColorsConfig;
import com.dynatrace.diagnostics.portlets.chart.core.Chart;
import com.dynatrace.diagnostics.portlets.chart.dataset.ChartSeriesDataset;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartType;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * This class is the API for computing images out of datasets
 * The actual implementation to save and serialize images or the like is not in here, but some basics like 
 * buffered images and the like
 * 
 */
public class ChartPlotter {

	/**
	 * Enumerates all currently supported image formats
	 */
	public enum ImageType {
		/**
		 * The constant names double as the ImageIO format names passed to ImageIO.write.
		 */
		png, jpg;
	}
	
	/**
	 * Charts are re-used per chart type
	 */
	private Map<ChartType, Chart<ChartSeriesDataset>> cache = new HashMap<ChartType, Chart<ChartSeriesDataset>>() ;
	 
	/**
	 * The static instance of this class will be unique
	 */
	private static ChartPlotter instance ;

	/**
	 * Constructor. Creates default structures
	 */
	private ChartPlotter() {
	}
	
	/**
	 * @return The singleton instance of the chart plotter
	 */
	public static ChartPlotter getInstance() {
		// Creation is lazy and unlocked, so the first calls must come from one thread.
		if (instance == null)
			instance = new ChartPlotter();
		return instance;
	}

	/**
	 * Creates a suitable buffered image instance for the given dataset
	 */
	public BufferedImage createBufferedImage(ChartSeriesDataset dataset, int width, int height) {
		return createBufferedImage(dataset, null, width, height);
	}
	
	/**
	 * Creates a suitable buffered image instance for the given dataset
	 */
	public BufferedImage createBufferedImage(ChartSeriesDataset dataset, ChartColorsConfig colorsConfig, int width, int height) {
		Chart<ChartSeriesDataset> chart = createChartPlot(dataset) ;
		chart.init(dataset, dataset.getConfig(), dataset);
		
		if (colorsConfig != null)
			chart.applyColorsConfig(colorsConfig);
		
		// Rechart runs last so the image reflects init and any colour settings applied before it.
		chart.rechart(); // initial chart creation

		return chart.getJayFreeChart().createBufferedImage(width, height);
	}
	
	/**
	 * Creates a suitable buffered image instance for the given dataset
	 */
	public BufferedImage createBufferedImage(ChartSeriesDataset dataset, int width, int height, Color foreground, Color background) {
		Chart<ChartSeriesDataset> chart = createChartPlot(dataset) ;
		chart.init(dataset, dataset.getConfig(), dataset);
		chart.setBackground(background);
		chart.setForeground(foreground);
		// The plot background is set as well as the chart background, so the plot area also gets
		// the given colour.
		chart.getJayFreeChart().getPlot().setBackgroundPaint(background);
		
		chart.rechart(); // initial chart creation
		
		return chart.getJayFreeChart().createBufferedImage(width, height);
	}
	
	/**
	 * @return A bytearray of the buffered image which is an image of the spcified type
	 */
	public byte[] createImage(ChartSeriesDataset dataset, ImageType type, int width, int height) {
		return createImage(dataset, null, type, width, height);
	}

	/**
	 * @return A bytearray of the buffered image which is an image of the spcified type
	 */
	public byte[] createImage(ChartSeriesDataset dataset, ChartColorsConfig colorsConfig, ImageType type, int width, int height) {
		BufferedImage image = createBufferedImage(dataset, colorsConfig, width, height) ;
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// On IOException the bytes written so far are returned, which may be an empty array.
		try {
			ImageIO.write(image, type.toString(), baos);
		} catch (IOException e) {
		}
		
		return baos.toByteArray() ;
	}
	
	/**
	 * Saves the image in the given format
	 */
	public void saveImage(ChartSeriesDataset dataset, ImageType type, File file, int width, int height) throws IOException {
		// Saving uses no colours config, and IOException reaches the caller, unlike createImage.
		BufferedImage image = createBufferedImage(dataset, width, height);
		ImageIO.write(image, type.toString(), file);
	}

	/**
	 * Saves the image in the given format
	 */
	public void saveImage(ChartSeriesDataset dataset, ImageType type, OutputStream stream, int width, int height) throws IOException {
		BufferedImage image = createBufferedImage(dataset, width, height);
		ImageIO.write(image, type.toString(), stream);
	}
	
	/**
	 * Returns the cached chart for the chart type of the dataset, creating it if needed
	 */
	private Chart<ChartSeriesDataset> createChartPlot(ChartSeriesDataset dataset) {
		ChartConfiguration config = dataset.getConfig();
		// Charts are keyed by type only. The first config seen for a type decides how that chart
		// is built, and later configs of the same type reuse it.
		Chart<ChartSeriesDataset> chart = cache.get(config.getChartType());
		if (chart == null) {
			chart = ChartFactory.createChartFromConfig(config);
			cache.put(config.getChartType(), chart); 
		}
		return chart;
	}
	
}
