package com.dynatrace.diagnostics.sdk.resources.images;

import java.util.Arrays;

/**
 * A base image with up to four overlays in its corners. {@link #getOverlays()} holds the overlay
 * paths in the order of the quadrants ({@link Quadrant#ordinal()}), <code>null</code> where a
 * corner has none. Its path is made of the base path and the overlay paths, so that each
 * combination is cached on its own.
 */
public class OverlayImageReference extends ImageReference {

	private static final long serialVersionUID = 1L;

	/** The corners, in the order that the overlay decorator expects. */
	public enum Quadrant {
		topLeft, topRight, bottomLeft, bottomRight
	}

	private final String baseImage;
	private final String[] overlays;

	/** The SDK image <code>baseImage</code> with the SDK image <code>overlay</code> in the given corner. */
	public OverlayImageReference(String baseImage, String overlay, Quadrant quadrant) {
		this(baseImage, SDK_BUNDLE, quadrantArray(overlay, quadrant), ImageType.simple);
	}

	public OverlayImageReference(String baseImage, String bundleName, String topRight, String bottomLeft, String topLeft) {
		this(baseImage, bundleName, new String[] { topLeft, topRight, bottomLeft, null }, ImageType.simple);
	}

	/** The same overlay image shown in another way. */
	public OverlayImageReference(OverlayImageReference ref, ImageType type) {
		this(ref.baseImage, ref.getBundleName(), ref.overlays, type);
	}

	private OverlayImageReference(String baseImage, String bundleName, String[] overlays, ImageType type) {
		super(bundleName, buildPath(baseImage, overlays), type);
		this.baseImage = baseImage;
		this.overlays = overlays;
	}

	private static String[] quadrantArray(String overlay, Quadrant quadrant) {
		String[] result = new String[Quadrant.values().length];
		result[quadrant.ordinal()] = overlay;
		return result;
	}

	private static String buildPath(String baseImage, String[] overlays) {
		StringBuilder sb = new StringBuilder(String.valueOf(baseImage));
		for (String overlay : overlays) {
			sb.append('|').append(overlay == null ? "" : overlay);
		}
		return sb.toString();
	}

	public String getBaseImage() {
		return baseImage;
	}

	public String[] getOverlays() {
		return overlays.clone();
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj) && Arrays.equals(overlays, ((OverlayImageReference) obj).overlays);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}
}
