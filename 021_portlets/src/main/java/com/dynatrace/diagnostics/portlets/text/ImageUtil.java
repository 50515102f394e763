package com.dynatrace.diagnostics.portlets.text;

import com.dynatrace.diagnostics.sdk.resources.colors.ColorManager;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/**
 * Util class which stores all methods which are connected to the images.
 */
public class ImageUtil {

	private static final Logger log = Logger.getLogger(ImageUtil.class.getName());
	
	/** The unicode object replacement character. */
	public static final char UNICODE_OBJECT_REPLACEMENT_CHAR = '\uFFFC';
	/**
	 * One-character string form, for comparisons against String values.
	 */
	public static final String UNICODE_OBJECT_REPLACEMENT = new String(new char[]{UNICODE_OBJECT_REPLACEMENT_CHAR});

	/**
	 * Constructs a new image (with a display and byte array as parameter) and returns it.
	 * 
	 * @param display the content of a device for the image.
	 * @param data the contents in bytes about the image.
	 * @return the new created image or <code>null</code> if the data was not successfully
	 * transformed to a image.
	 */
	public static Image createImage(Device display, byte[] data) {
		// Returns null for null data and for any decoding failure, which is logged. The caller
		// owns a returned image and must dispose it.
		Image image = null;
		if (data != null) {
			ByteArrayInputStream is = new ByteArrayInputStream(data);
			try {
				image = new Image(display, is);
			} catch (Exception e) {
				log.log(Level.WARNING, "Error while creating file from byte array stream.", e);
			}
		}

		return image;
	}

	/**
	 * Checks if the data which has the type byte are valid image data. 
	 * 
	 * @param display the content of a device for the image.
	 * @param data the contents in bytes about the image.
	 * @return <code>true</code> if the data or contents of the image are valid, otherwise <code>false</code>.
	 */
	public static boolean isValidImage(Device display, byte[] data) {
		boolean isImage = false;
		// Only checks that the bytes decode. The test image is disposed right away.
		Image test = createImage(Display.getDefault(), data);
		isImage = test != null;
		if (test != null && !test.isDisposed()) {
			test.dispose();
		}

		return isImage;
	}
	
	/**
	 * {@link #UNICODE_OBJECT_REPLACEMENT_CHAR} represents a magic character 
	 * in a text widget. It refers to images, preformated objects etc.
	 * Unfortunately, these objects normally receive zero-pixel width.
	 */
	public static boolean isUnicodeObjectReplacementCharacter(char c){
		return UNICODE_OBJECT_REPLACEMENT_CHAR==c;//\0xFFFC==65532==0xFFFC
	}

	/**
	 * {@link #UNICODE_OBJECT_REPLACEMENT_CHAR} represents a magic character 
	 * in a text widget. It refers to images, preformated objects etc.
	 * Unfortunately, these objects normally receive zero-pixel width.
	 */
	public static boolean isUnicodeObjectReplacementCharacter(String c){
		return UNICODE_OBJECT_REPLACEMENT.equals(c);
	}

	/**
	 * Read from stream (fully).
	 * 
	 * @param is The is.
	 * 
	 * @return byte[].
	 */
	public static byte[] readFromStreamFully(InputStream is) {
		// Reads 1024-byte chunks until end of stream. On an IOException the bytes read so far are
		// returned. The stream is not closed here.
		BufferedInputStream in = new BufferedInputStream(is);
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		byte buf[] = new byte[1024];
		int len;
		try {
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} catch (IOException e) {
			log.log(Level.WARNING, "Error reading from stream", e);
		}
		return out.toByteArray();
	}


	/**
	 * Renders img onto a canvas of the given bounds, filled with backColor, according to the
	 * style. The caller owns and must dispose the returned image.
	 */
	public static Image createBackgroundImage(RgbColor backColor, Image img, BackgroundImageStyle backgroundImageStyle, Rectangle bounds) {
		// Image Styles
		Image result = null;
		// Without a backColor the canvas is filled with the GC's default background.
		Image scaledImage = new Image(Display.getDefault(), bounds);
		GC gc = new GC(scaledImage);

		// Default background image style
		if (backgroundImageStyle == null) {
			backgroundImageStyle = BackgroundImageStyle.tile;
		}
		
		if (backColor != null) {
			gc.setBackground(ColorManager.getInstance().getSwtColor(backColor));
		}

		gc.fillRectangle(scaledImage.getBounds());
		if (img != null) {
			// Height over width, e.g. a 200x100 image gives 0.5.
			double aspect = (float) img.getBounds().height / img.getBounds().width;
			int width = 0;
			int height = 0;

			switch(backgroundImageStyle) {
			case topLeft:
				gc.drawImage(img, 0, 0);
				gc.dispose();
				result = scaledImage;
				break;
			case topRight:
				// Right-aligned. When the image is wider than the bounds, x is negative and the
				// left part is clipped.
				gc.drawImage(img, bounds.width - img.getBounds().width, 0);
				gc.dispose();
				result = scaledImage;
				break;
			case center:
				// E.g. bounds 400x300 and image 200x100 draw at (100, 100).
				gc.drawImage(img, bounds.width / 2 - img.getBounds().width / 2, bounds.height / 2 - img.getBounds().height / 2);
				gc.dispose();
				result = scaledImage;
				break;
			case stretchHeightWithAspectRatio:
				height = bounds.height;
				// E.g. height 300 and aspect 0.5 give width 600, which may exceed the canvas and
				// be clipped.
				width = (int)(bounds.height / aspect);
				gc.drawImage(img, 0, 0, img.getBounds().width, img.getBounds().height, 0, 0, width, height);
				gc.dispose();
				result = scaledImage;
				break;
			case stretchWidthWithAspectRatio:
				width = bounds.width;
				// E.g. width 400 and aspect 0.5 give height 200.
				height = (int)(width * aspect);
				gc.drawImage(img, 0, 0, img.getBounds().width, img.getBounds().height, 0, 0, width, height);
				gc.dispose();
				result = scaledImage;
				break;
			case stretchBoth:
				gc.drawImage(img, 0, 0, img.getBounds().width, img.getBounds().height, 0, 0, bounds.width, bounds.height);
				gc.dispose();
				result = scaledImage;
				break;
			// tile, including the null default, lands here. The canvas is discarded and an
			// unscaled copy of img is returned, so backColor and bounds are not applied.
			default:
				scaledImage.dispose();
				result = new Image(Display.getDefault(), img.getImageData());
			}
		} else {
			result = scaledImage;
		}

		// Releases the GC on the paths that did not dispose it: no image, and the default branch.
		if (!gc.isDisposed()) {
			gc.dispose();
		}

		return result;
	}
}
