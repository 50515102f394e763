package com.dynatrace.diagnostics.sdk.resources.images;

import java.io.Serializable;

import org.osgi.framework.Bundle;

/**
 * Names an image: its path (for the SDK bundle relative to "icons/", for other bundles from the
 * bundle root), the bundle it comes from and how it is shown ({@link ImageType}). Holds no
 * toolkit resource, so it can be made anywhere; {@link ImageManager} loads it.
 */
public class ImageReference implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String SDK_BUNDLE = "com.dynatrace.diagnostics.sdk"; //$NON-NLS-1$

	/** Path of the image shown where an image cannot be found. */
	public static final String DEFAULT_IMAGE = "default_16x16.png"; //$NON-NLS-1$

	public enum ImageType {
		simple, disabled, grayScale
	}

	private final String bundleName;
	private final String path;
	private final ImageType type;

	/** An image of the SDK bundle. */
	public ImageReference(String path) {
		this(SDK_BUNDLE, path, ImageType.simple);
	}

	public ImageReference(String bundleName, String path) {
		this(bundleName, path, ImageType.simple);
	}

	public ImageReference(Bundle bundle, String path) {
		this(bundle.getSymbolicName(), path, ImageType.simple);
	}

	/** The same image shown in another way. */
	public ImageReference(ImageReference ref, ImageType type) {
		this(ref.getBundleName(), ref.getPath(), type);
	}

	protected ImageReference(String bundleName, String path, ImageType type) {
		this.bundleName = bundleName;
		this.path = path;
		this.type = type;
	}

	public String getBundleName() {
		return bundleName;
	}

	public String getPath() {
		return path;
	}

	public ImageType getType() {
		return type;
	}

	@Override
	public int hashCode() {
		int h = path == null ? 0 : path.hashCode();
		h = 31 * h + (bundleName == null ? 0 : bundleName.hashCode());
		return 31 * h + (type == null ? 0 : type.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		ImageReference o = (ImageReference) obj;
		return eq(path, o.path) && eq(bundleName, o.bundleName) && type == o.type;
	}

	private static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public String toString() {
		return bundleName + ":" + path + (type == ImageType.simple ? "" : " (" + type + ")");
	}
}
