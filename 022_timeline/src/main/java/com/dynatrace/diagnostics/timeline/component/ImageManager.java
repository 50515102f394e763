/*
 * Loads SWT images by file name and caches them in a static map shared by all callers. initialize
 * must run first, because each Image is created on the stored Display.
 */
package com.dynatrace.diagnostics.timeline.component;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;

public class ImageManager {

	private static final String IMAGES_DIR = "/resources/images/";
	private static Display display;

	private static Map<String, Image> images = new HashMap<String, Image>();

	public static void initialize(Display display) {
		ImageManager.display = display;
	}

	private static InputStream getInputStream(String name) {
		return ImageManager.class.getResourceAsStream(IMAGES_DIR + name);
	}

	public static Image getImage(String name) {
		Image res = images.get(name);
		// Looks on the classpath under IMAGES_DIR first, then falls back to a relative file path.
		// If both fail, the error is printed, null is returned and nothing is cached, so a later
		// call tries again.
		if (res == null) {
			InputStream in = getInputStream(name);
			if (in != null) {
				try {
					res = new Image(display, in);
				} finally {
					IOUtils.closeQuietly(in);
				}
				images.put(name, res);
			} else
				try {
					res = new Image(display, "resources/images/" + name);
					images.put(name, res);
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		return res;
	}

	/**
	 * Replaces any cached image stored under the same name.
	 */
	public static void put(String name, Image image) {
		images.put(name, image);
	}

	/**
	 * Image data is read fresh from the classpath on every call and is never cached; a missing
	 * resource yields null.
	 */
	public static ImageData getImageData(String name) {
		ImageData res = null;
		InputStream in = getInputStream(name);
		if (in != null) {
			try {
				res = new ImageData(in);
			} finally {
				IOUtils.closeQuietly(in);
			}
		}
		return res;
	}

}
