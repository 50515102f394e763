package com.dynatrace.diagnostics.sdk.resources.images;

/**
 * Makes image references; needs no display, so code without a UI can name images too.
 */
public class BaseImageManager {

	private static BaseImageManager instance;

	protected BaseImageManager() {
	}

	/**
	 * The manager that makes references (the UI uses {@link ImageManager#instance()}).
	 */
	public static synchronized BaseImageManager instance() {
		if (instance == null) {
			instance = new BaseImageManager();
		}
		return instance;
	}

	/** A reference to the image at the given path of the SDK bundle. */
	public ImageReference getImageReference(String path) {
		return new ImageReference(path);
	}
}
