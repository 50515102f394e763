package com.dynatrace.diagnostics.sdk.ui.components.notification;

import org.eclipse.swt.graphics.RGB;

/**
 * The type of a notification.
 * These are used for displaying the icon image in the notification.
 */
public enum NotificationType {
  
  /** Fix pack available notification */
  FIXPACK("notification/fixpack_available.png", "notification/fixpack_available_16x16.png"),
  
  /** Error notification */
  ERROR("notification/error.png", "notification/error_16x16px.png"),
  
  /** Warning notification */
  WARN("notification/warn2.png", "notification/warn_16x16px.png"),
  
  /** Successful (ok) notification */
  OK("notification/ok.png", "notification/ok_16x16px.png"), 
  
  /** Information notification */
  INFO("notification/info.png", "notification/info_16.png"),
  
  /** Retrieving data (progress) notification */
  RETRIEVING("notification/connecting.png", "notification/connecting_16x16px.png"),
  
  /** Hint/tip notification */
  IGNORE("notification/hint.png", "notification/hint_16x16.png"),
  
  /** Skipped notification */
  SKIPPED("notification/skipped_32x32.png", "notification/skipped_16x16.png"),

  /** Notification without an image or color */
  NONE(),

  /** Red notification */
  RED(new RGB(0xBF, 0x13, 0x21)),

  /** Blue notification */
  BLUE(new RGB(0x0F, 0x62, 0x87)),

  /** Green notification */
  GREEN(new RGB(0x22, 0x8B, 0x22)),
  
  /** Yellow notification */
  YELLOW(new RGB(0xFF, 0xFF, 0x00)),

  /** Orange notification */
  ORANGE(new RGB(0xFF, 0xA5, 0x00)),
  
  /** Grey notification */
  GRAY(new RGB(0xCD, 0xC9, 0xC9)),
  
  /**
   * Ends the constant list; the trailing comma before it is legal Java.
   */
  ;
  
  
  /** The image used. */
  private String _image;
  
  /** The image used in small size. */
  private String _image_16;
  
  /** RGB Color */
  private RGB color;
  
  /** Creates a notification type without an image or color. */
  NotificationType() {
  }

  /**
   * Creates a notification type for an image.
   * @param image the image for the notification using the notification icon. 
   */
  NotificationType(String image) {
    _image = image;
  }
  
  /**
   * Sets the large image first, then the 16-pixel variant; these types have no color.
   */
  NotificationType(String image, String image_sml) {
    this(image);
    _image_16 = image_sml;
  }
  
  /**
   * Creates a notification type with corresponding color
   * @param rgb RGB color
   */
  NotificationType(RGB rgb) {
    // Color types have no images, so getImage and getSmallImage return null for them.
    color = rgb;
  }
  
  public String getImage() {
    return _image;
  }
  
  public String getSmallImage() {
    return _image_16;
  }
  
  public RGB getColor() {
    return color;
  }
  
  /**
   * Maps each image type to one of the color constants; FIXPACK and ERROR share red. SKIPPED and
   * all color types throw IllegalArgumentException, as does null.
   */
  public static RGB getColorForType(NotificationType type) {
    if (type == null)
      throw new IllegalArgumentException("Empty image provided, cannot get related color.");
    
    // color related to this image named NotificationType
    if (type.equals(FIXPACK))
      return RED.color;
    else if (type.equals(ERROR))
      return RED.color;
    else if (type.equals(WARN))
      return YELLOW.color;
    else if (type.equals(INFO))
      return BLUE.color;
    else if (type.equals(OK)) 
      return GREEN.color;
    else if (type.equals(RETRIEVING))
      return ORANGE.color;
    else if (type.equals(IGNORE))
      return GRAY.color;
    
    // types without a related color
    else throw new IllegalArgumentException("Image without related color: " + type.getImage());
  }
  
}
