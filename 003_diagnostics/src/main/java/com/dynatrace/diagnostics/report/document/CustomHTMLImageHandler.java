package com.dynatrace.diagnostics.report.document;

import static java.util.logging.Level.FINE;

import com.dynatrace.diagnostics.report.components.ReportComponentConstants.ImageFormat;

import java.io.File;
import java.util.logging.Logger;

import org.eclipse.birt.report.engine.api.HTMLCompleteImageHandler;
import org.eclipse.birt.report.engine.api.IImage;

/**
 * A class that controls the creation of temporary images in HTML output.
 *
 */
public class CustomHTMLImageHandler extends HTMLCompleteImageHandler {

	private static final Logger log = Logger.getLogger(CustomHTMLImageHandler.class.getName());
	private boolean deleteOnExit;
	private ImageFormat format;
	private String prefix;

	public CustomHTMLImageHandler(String prefix, ImageFormat format, boolean deleteImagesOnExit) {
		this.format = format;
		this.prefix = prefix;
		this.deleteOnExit = deleteImagesOnExit;
	}

	@Override
	protected File createUniqueFile(String imageDir, String prefix, String postfix) {
		// The prefix and postfix passed in are ignored: names start with the configured prefix
		// plus "_img" and end with "." plus the format.
		File file = super.createUniqueFile(imageDir, this.prefix + "_img", "." + format.toString());
		// The flag is read when each file is created, so changing it later does not affect files
		// already made.
		if (deleteOnExit) file.deleteOnExit();
		if (log.isLoggable(FINE)) log.fine("Created Image: " + file.getAbsolutePath());
		return file;
	}

	@Override
	public String onCustomImage(IImage image, Object context) {
		// Every image callback passes its result through adapt, so all returned paths use forward
		// slashes.
		return adapt(super.onCustomImage(image, context));
	}
	
	@Override
	public String onDesignImage(IImage image, Object context) {
		return adapt(super.onDesignImage(image, context));
	}
	
	@Override
	public String onDocImage(IImage image, Object context) {
		return adapt(super.onDocImage(image, context));
	}
	
	@Override
	public String onFileImage(IImage image, Object context) {
		return adapt(super.onFileImage(image, context));
	}
	
	@Override
	public String onURLImage(IImage image, Object context) {
		return adapt(super.onURLImage(image, context));
	}
	
	/**
	 * Replaces all backslashes in the path by slashes.
	 */
	private String adapt(String path) {
		// A null result from the superclass is returned unchanged.
		if (path != null) {
			path = path.replace('\\', '/');
		}
		return path;
	}

	/**
	 * Sets whether the image files should be deleted when the JVM exits.
	 */
	public void setDeleteOnExit(boolean deleteOnExit) {
		this.deleteOnExit = deleteOnExit;
	}

	/**
	 * Returns whether the image files will be deleted when the JVM exits.
	 */
	public boolean isDeleteOnExit() {
		return deleteOnExit;
	}

}
