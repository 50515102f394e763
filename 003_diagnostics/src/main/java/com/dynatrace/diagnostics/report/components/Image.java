package com.dynatrace.diagnostics.report.components;

import java.util.UUID;
import java.util.logging.Level;

import org.eclipse.birt.report.model.api.ImageHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.ReportElementHandle;
import org.eclipse.birt.report.model.api.ReportItemHandle;
import org.eclipse.birt.report.model.api.StructureFactory;
import org.eclipse.birt.report.model.api.StyleHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.eclipse.birt.report.model.api.elements.structures.EmbeddedImage;

/**
 * An image to be included into the report.
 */
public class Image extends AbstractReportComponent {
	/**
	 * The RFC mime type for SVG images
	 */
	public static final String MIME_SVG 	= "image/svg+xml";
	/**
	 * The RFC mime type for JPEG images
	 */
	public static final String MIME_JPG 	= "image/jpeg";
	/**
	 * The RFC mime type for GIF images
	 */
	public static final String MIME_GIF 	= "image/gif";
	/**
	 * The RFC mime type for PNG images
	 */	
	public static final String MIME_PNG 	= "image/png";
	/**
	 * Both fields are set in createHandle and have no initializers, so they keep the values set
	 * during the super constructor.
	 */
	private ImageHandle image;
	
	private EmbeddedImage embImage;
	
	/**
	 * Creates a new image from the specified byte array.
	 * @param handle the report design handle
	 * @param imageData image bytes
	 */
	public Image(ReportDesignHandle handle, byte[] imageData) {
		super(handle, imageData);
	}

	@Override
	protected ReportElementHandle createHandle(Object... data) throws SemanticException {
		// The element name and the embedded image name use separate random UUIDs, so images stay
		// distinct within one design.
		byte[] imageData = (byte[])data[0];
		ReportDesignHandle handle = getDesignHandle();
		embImage = StructureFactory.createEmbeddedImage();
		embImage.setData(imageData);
		embImage.setName(UUID.randomUUID().toString());
		
		image = getElementFactory().newImage("image_"+UUID.randomUUID().toString());
	
		// The embedded image is added to the module before the element refers to it by name with
		// the "embed" source.
		handle.getModuleHandle().addImage(embImage);
		image.setSource("embed");
		image.setImageName(embImage.getName());
		
		return image;
	}
	
	/**
	 * Replaces the image data using the specified bytes.
	 * @param data
	 */
	public void setImageData(byte[] data){
		// Replaces the bytes on the same embedded structure; its name is unchanged, so the image
		// element keeps referring to it.
		embImage.setData(data);
	}

	/** 
	 * Replaces the image data using the specified bytes and explicit
	 * mime type.
	 * @param data
	 * @param mime
	 */
	public void setImageData(byte[] data, String mime){
		embImage.setData(data);
		// The mime string sets the embedded image type, for example MIME_PNG.
		embImage.setType(mime);
	}
	
	/**
	 * Indicates whether this image should have a border or not.
	 * @param border <em>true</em> if a border is desired, <em>false</em> if the border should be transparent
	 */
	public void setBorder(boolean border){
		try {
			if(border){
				applyBorder(image.getPrivateStyle(), "solid", "RGB(200,200,200)", "1px");
			} else {
				// Turning the border off sets a white, 0px solid border on all four sides; it does
				// not clear the border properties.
				applyBorder(image.getPrivateStyle(), "solid", "white", "0px");
			}
		} catch (SemanticException e) {
			if (log.isLoggable(Level.WARNING)) {
	    		log.log(Level.WARNING, "Error while setting border of report component.", e);
	    	}
		}
	}
	
	/**
	 * Gives all four sides the same style, colour and width, like the helper in
	 * StyledComponentFactory.
	 */
	private void applyBorder(StyleHandle styleHandle, String borderStyle,
			String borderColor, String borderWidth) throws SemanticException
	{
		styleHandle.setBorderBottomStyle(borderStyle);
		styleHandle.getBorderBottomColor().setStringValue(borderColor);
		styleHandle.getBorderBottomWidth().setStringValue(borderWidth);
		styleHandle.setBorderLeftStyle(borderStyle);
		styleHandle.getBorderLeftColor().setStringValue(borderColor);
		styleHandle.getBorderLeftWidth().setStringValue(borderWidth);
		styleHandle.setBorderRightStyle(borderStyle);
		styleHandle.getBorderRightColor().setStringValue(borderColor);
		styleHandle.getBorderRightWidth().setStringValue(borderWidth);
		styleHandle.setBorderTopStyle(borderStyle);
		styleHandle.getBorderTopColor().setStringValue(borderColor);
		styleHandle.getBorderTopWidth().setStringValue(borderWidth);
	}
	
	@Override
	public ReportItemHandle getHandle() {
		return image;
	}

	@Override
	public ReportComponentType getType() {
		return ReportComponentType.IMAGE;
	}
}
