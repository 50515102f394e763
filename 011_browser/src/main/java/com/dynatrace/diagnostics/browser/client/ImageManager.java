package com.dynatrace.diagnostics.browser.client;

import static com.dynatrace.diagnostics.browser.client.ImageConstants.*;

import com.dynatrace.diagnostics.browser.server.model.Activity;
import com.dynatrace.diagnostics.browser.server.model.ActivityKind;
import com.dynatrace.diagnostics.browser.server.model.NetworkActivity;
import com.dynatrace.diagnostics.browser.server.model.NetworkRequest;
import com.dynatrace.diagnostics.browser.server.model.NetworkRequest.ContentType;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.resources.images.OverlayImageReference;
import com.dynatrace.diagnostics.sdk.resources.images.OverlayImageReference.Quadrant;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;

/**
 * All state is static and shared. Images are cached for the lifetime of the class and are not
 * disposed here.
 */
public class ImageManager {

	private static final String IMAGES_DIR = "/resources/images/";
	private static Display display;
	private static Map<String, Image> images = new HashMap<String, Image>();

	/**
	 * Must run before the first getImage call, because new images are created on this display.
	 */
	public static void initialize(Display display) {
		ImageManager.display = display;
	}

	/**
	 * The leading slash makes the lookup absolute from the classpath root. Returns null when the
	 * resource is absent.
	 */
	private static InputStream getInputStream(String name) {
		return ImageManager.class.getResourceAsStream(IMAGES_DIR + name);
	}

	/**
	 * Get Image from cache or from resources folder.
	 * 
	 * When image was once returned, we keep a reference to it so it won't get disposed untill Display gets disposed. 
	 * 
	 * @param name the name of the image
	 * @return the Image from cache or if not found the newly create image object, or null if it could not be loaded
	 */
	public static Image getImage(String name) {
		Image res = images.get(name);
		if (res == null) {
			InputStream in = getInputStream(name);
			if (in != null) {
				try {
					res = new Image(display, in);
				} finally {
					IOUtils.closeQuietly(in);
				}
				images.put(name, res);
			} else { // fall back to loading from the file system
				try {
					// Path is relative to the working directory. On failure the stack trace is
					// printed and null is returned; nothing is cached, so the next call retries.
					res = new Image(display, "resources/images/"+name);
					images.put(name, res);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return res;
	}

	
	/**
	 * Load image data from resources folder
	 * 
	 * @param name the name of the image
	 * @return the ImageData or null if not found
	 */
	public static ImageData getImageData(String name) {
		// Not cached and needs no display; every call decodes the resource again.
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

	/**
	 * get an ImageReference to the specified image
	 * 
	 * @param img
	 *            the location within the images folder
	 * 
	 * @return a reference to the specified image
	 */
	public static ImageReference getReference(String img) {
		// Builds a reference from the plugin id and the path inside that bundle; the file's
		// existence is not checked here.
		return new ImageReference("com.dynatrace.diagnostics.browser", IMAGES_DIR + img);

	}

	/**
	 * Get the overlay image for the response code of the specified request
	 * 
	 * @param request
	 * @return the overlay image location or null if no overlay is to be applied
	 */
	private static String getOverlay(NetworkRequest request) {
		// Classifies by first digit only: "200" gives ok, "304" gives warning, "404" or "500"
		// gives severe. A null code or any other leading digit, such as "1", gives no overlay.
		String responseCode = request.getResponseCode();
		if (responseCode != null) {
			if (responseCode.startsWith("2")) {
				return "overlays/ok.gif";
			}
			if (responseCode.startsWith("3")) {
				return "overlays/warning.gif";
			}
			if (responseCode.startsWith("4") || responseCode.startsWith("5")) {
				return "overlays/severe.gif";
			}
		}
		return null;
	}

	/**
	 * get an ImageReference to the image used to represent the given activity
	 * 
	 * @param activity
	 *            the activity
	 * 
	 * @return a reference to the specified image
	 */
	public static ImageReference getReference(Activity activity) {
		// For network activities, an unknown content type keeps the WEB base image, and a status
		// overlay goes in the top-right quadrant. Other activities use their kind's image without
		// an overlay.
		if (activity instanceof NetworkActivity) {
			NetworkActivity net = (NetworkActivity) activity;
			String contentTypeName = net.getRequest().getContentType();
			ContentType contentType = ContentType.forName(contentTypeName);
			String baseImage = WEB;
			if (contentType != null) {
				baseImage = getImageForContentType(contentType, net.getRequest().isFromCache());
			}

			String overlay = getOverlay(net.getRequest());
			if (overlay != null) {
				return new OverlayImageReference(baseImage, overlay, Quadrant.topRight);
			} else {
				return new ImageReference(baseImage);
			}

		} else {
			// Throws for kinds that have no case in getImage(ActivityKind).
			return getReference(getImage(activity.getKind()));
		}
	}

	/**
	 * Both maps cover the same eight content types. Any other type falls back in
	 * getImageForContentType.
	 */
	private static Map<ContentType, String> contentTypeImageMap = new HashMap<ContentType, String>();
	static {
		contentTypeImageMap.put(ContentType.HTML, "network/webrequest_htm.gif");
		contentTypeImageMap.put(ContentType.CSS, "network/webrequest_css.gif");
		contentTypeImageMap.put(ContentType.XML, "network/webrequest_xml.gif");
		contentTypeImageMap.put(ContentType.JAVASCRIPT, "network/webrequest_js.gif");
		contentTypeImageMap.put(ContentType.GIF, "network/webrequest_gif.gif");
		contentTypeImageMap.put(ContentType.JPEG, "network/webrequest_jpg.gif");
		contentTypeImageMap.put(ContentType.PNG, "network/webrequest_png.gif");
		contentTypeImageMap.put(ContentType.SWF, "network/webrequest_swf.gif");
	}

	private static Map<ContentType, String> cachedContentTypeImageMap = new HashMap<ContentType, String>();
	static {
		cachedContentTypeImageMap.put(ContentType.HTML, "network/cached_htm.gif");
		cachedContentTypeImageMap.put(ContentType.CSS, "network/cached_css.gif");
		cachedContentTypeImageMap.put(ContentType.XML, "network/cached_xml.gif");
		cachedContentTypeImageMap.put(ContentType.JAVASCRIPT, "network/cached_js.gif");
		cachedContentTypeImageMap.put(ContentType.GIF, "network/cached_gif.gif");
		cachedContentTypeImageMap.put(ContentType.JPEG, "network/cached_jpg.gif");
		cachedContentTypeImageMap.put(ContentType.PNG, "network/cached_png.gif");
		cachedContentTypeImageMap.put(ContentType.SWF, "network/cached_swf.gif");
	}

	/**
	 * Get image for content type.
	 * 
	 * @param contentType
	 *            the content type
	 * @param isFromCache
	 *            true if the request was answered from browser cache
	 * @return the image location
	 */
	public static String getImageForContentType(ContentType contentType, boolean isFromCache) {
		String res;
		if (isFromCache) {
			res = cachedContentTypeImageMap.get(contentType);
		} else {
			res = contentTypeImageMap.get(contentType);
		}
		// Unmapped types get the generic cached or web icon, so the result is never null.
		if (res == null) {
			res = isFromCache ? "network/cached.gif" : WEB;
		}
		return res;
	}

	/**
	 * 
	 * @param activity
	 * @return the image id
	 */
	public static String getImage(Activity activity) {
		// Unlike getReference, no overlay is applied, and an unknown content type falls through to
		// the kind's image.
		if (activity instanceof NetworkActivity) {
			NetworkActivity net = (NetworkActivity) activity;
			String contentTypeName = net.getRequest().getContentType();
			ContentType contentType = ContentType.forName(contentTypeName);
			if (contentType != null) {
				return getImageForContentType(contentType, net.getRequest().isFromCache());
			}
		}
		return getImage(activity.getKind());
	}

	/**
	 * 
	 * @param kind
	 * @return the image id
	 */
	public static String getImage(ActivityKind kind) {
		// A null kind throws NullPointerException. Any kind without a case throws, so a new
		// ActivityKind needs an entry here.
		switch (kind) {
		case JAVASCRIPT_INSTRUMENTATION:
			return GRAY;
		case JAVASCRIPT_PARSING:
			return GREEN;
		case JAVASCRIPT_EXECUTION:
			return GREEN;
		case JAVASCRIPT_CALL:
			return FUNCTION;
		case JAVASCRIPT_DOM_CALL:
			return DOWN;
		case JAVASCRIPT_DOM_GET:
			return LEFT;
		case JAVASCRIPT_DOM_SET:
			return RIGHT;
		case JAVASCRIPT_ERROR:
			return ERROR;
		case LINK:
			return LEFT_RIGHT;
		case NETWORK:
			return WEB;
		case ROOT:
			return WEB;
		case RENDERING:
			return RENDER;
		case MARK:
			return MARK;
		case MOZ_AFTER_PAINT:
			return EVENTS_MOZ_AFTER_PAINT;
		default:
			throw new RuntimeException("No image available for " + kind);
		}
	}

	/**
	 * Resolved through the SDK ImageManager with this plugin's id, separately from this class's
	 * image cache.
	 */
	public static ImageDescriptor getImageDescriptor(String image) {
		return com.dynatrace.diagnostics.sdk.resources.images.ImageManager.instance()
			.getImageDescriptor(IMAGES_DIR + image, "com.dynatrace.diagnostics.browser");
	}
}
