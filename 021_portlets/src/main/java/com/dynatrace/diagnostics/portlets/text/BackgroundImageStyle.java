package com.dynatrace.diagnostics.portlets.text;

/**
 * Enum which contains all needed properties for the different image styles. 
 *
 */
public enum BackgroundImageStyle {
	/** The image will be centered on the background. */
	center("Center"),
	/** The image will be located on the top left side of the background. */
	topLeft("Top left"),
	/** The image will be located on the top right side of the background. */
	topRight("Top right"),
	/** The image will be tiled on the background. */
	tile("Tile"),
	/** The image will be streched by width but the ratio of the images will always be preserved. */
	stretchWidthWithAspectRatio("Auto Width (Maintain aspect ratio)"),
	/** The image will be streched by height but the ratio of the images will always be preserved. */
	stretchHeightWithAspectRatio("Auto Height (Maintain aspect ratio)"),
	/** The image will be streched by height and by the width but the ratio of the images will not preserved. */
	stretchBoth("Auto Size");
	
	/**
	 * Constructor with an attribute for the text of a enum type as string.
	 * 
	 * @param text a text which describes the function of the enum.
	 */
	BackgroundImageStyle(String text) {
		// The text is the label shown to users. Logic such as the switch in ImageUtil uses the
		// constants, not this text.
		this.text = text;
	}

	/**
	 * tile is also the style ImageUtil uses when none is given.
	 */
	private String text;
	
	/**
	 * The method returns a string which describes the function of the type of the enum. 
	 * 
	 * @return a string which describes the function of the type of the enum.
	 */
	public String getText() {
		return text;
	}
}
