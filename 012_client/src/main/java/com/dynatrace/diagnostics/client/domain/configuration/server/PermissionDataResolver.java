package com.dynatrace.diagnostics.client.domain.configuration.server;

import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.util.compatible.Version;

import org.eclipse.swt.graphics.Image;

/**
 * Resolves images and messages describing the risk and usage of permissions.
 */
public class PermissionDataResolver {
	
	/**
	 * ImageReference for the risc image
	 */
	
	public static final ImageReference RISK_LOW =ImageManager.instance().getImageReference("circle_big_green.gif");
	public static final ImageReference RISK_MEDIUM = ImageManager.instance().getImageReference("circle_big_orange.gif");
	public static final ImageReference RISK_HIGH =ImageManager.instance().getImageReference("circle_big_red.gif");
	
	
	/**
	 * ImageReference for the usage image 
	 */
	public static final ImageReference USAGE_MANAGEMENT = ImageManager.instance().getImageReference("dtdmetric.gif");
	public static final ImageReference USAGE_SYSTEM = ImageManager.instance().getImageReference("rule.gif");
	public static final ImageReference USAGE_MANAGEMENT_AND_SYSTEM = ImageManager.instance().getImageReference("servsys.gif");

	/**
	 * Usage Messages
	 */
	public static final String USAGE_MESSAGE_MANAGEMENT = Version.getServerName()+" "+"Management";
	public static final String USAGE_MESSAGE_SYSTEM = "System Profiles";
	/**
	 * Example result: the server name followed by " Management and System Profiles".
	 */
	public static final String USAGE_MESSAGE_MANAGEMENT_AND_SYSTEM = USAGE_MESSAGE_MANAGEMENT + " " + "and" + " " + USAGE_MESSAGE_SYSTEM;
	public static final String USAGE_MESSAGE_NONE = "none";
	
	/**
	 * @param risc risk level of a permission, may be null
	 * @return the image reference for the risk level, or null
	 */
	public static ImageReference resolvePermissionRiscImageReference(Permission.PermissionRisc risc){
		// A null risk gives no image. Any risk value other than low, medium or high also gives
		// null.
		if (risc == null){
			return null;
		}
		switch(risc){
			case low:
				return RISK_LOW;
			case medium:
				return RISK_MEDIUM;
			case high:
				return RISK_HIGH;
			default:
				return null;
		}
	}
	
	/**
	 * @param usage usage bit mask (bit 1: management, bit 2: system profiles)
	 * @return the image reference for the usage, or null
	 */
	public static ImageReference resolvePermissionUsageImageReference(int usage){
		// Bit 1 means management and bit 2 means system profiles; all other bits are ignored. For
		// example, 3 gives the combined image, 2 gives system, and 0 or 4 give null.
		boolean isManagement = ((usage & 1) != 0);
		boolean isSystem = ((usage & 2) != 0);
		
		if(isManagement && isSystem){
			return USAGE_MANAGEMENT_AND_SYSTEM;
		}else if(isManagement){
			return USAGE_MANAGEMENT;
		}else if(isSystem){
			return USAGE_SYSTEM;
		}
		else return null;
	}
	
	/**
	 * @param risc risk level of a permission, may be null
	 * @return a newly created image for the risk level, or null
	 */
	public static Image resolvePermissionRisc(Permission.PermissionRisc risc){
		
		// Returns a new image made by createImage, not a shared reference. It is null when the
		// risk has no image.
		ImageReference imageRef =  resolvePermissionRiscImageReference(risc);
		
		if (imageRef != null) {
			return ImageManager.instance().createImage(imageRef);
		}
		
		return null;
	}
	
	/**
	 * @param permission the permission to describe
	 * @return a message telling where the permission is used
	 */
	public static String resolvePermissionUsageMessage(Permission permission){
		// Uses the same bits as the image lookup. With neither bit set it returns "none", never
		// null. The permission must not be null.
		int usage = permission.getUsage();
		boolean isManagement = ((usage & 1) != 0);
		boolean isSystem = ((usage & 2) != 0);
		
		if(isManagement && isSystem){
			return USAGE_MESSAGE_MANAGEMENT_AND_SYSTEM;
		}else if(isManagement){
			return USAGE_MESSAGE_MANAGEMENT;
		}else if(isSystem){
			return USAGE_MESSAGE_SYSTEM;
		}
		else return USAGE_MESSAGE_NONE;
	}
}
