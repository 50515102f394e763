/*
 * Labels File elements through Swing's FileSystemView: the text is the system display name, or the
 * path when that is empty, and the image is the system icon converted to an SWT Image. Converted
 * images are cached per Icon and live until disposeImages, which FileChooserComponent calls when
 * its tree is disposed. getText and getImage are final, so subclasses customise labels by
 * overriding getTextForFile or getImageForFile.
 */
package com.dynatrace.diagnostics.client.dashboard.configuration.location;

import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.filechooser.FileSystemView;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider for a FileChooser
 */
public class FileChooserLabelProvider extends LabelProvider {

	
	private FileSystemView fileSystemView;
	/**
	 * Files whose system icons are equal Icon keys share one converted Image.
	 */
	private HashMap<Icon, Image> iconImageMap = new HashMap<Icon, Image>(); 


	public FileChooserLabelProvider() {
		 fileSystemView = FileSystemView.getFileSystemView();
	}
	

	/**
	 * get the text for a file
	 * @see org.eclipse.jface.viewers.LabelProvider#getText(java.lang.Object)
	 */
	@Override
	public final String getText(Object element) {
		File file = (File)element;
		return getTextForFile(file);
	}
	
	
	/**
	 * get the image for a file
	 * @see org.eclipse.jface.viewers.LabelProvider#getImage(java.lang.Object)
	 */
	@Override
	public final Image getImage(Object element) {
		File file = (File)element;
		return getImageForFile(file);
	}
	
	
	/**
	 * override this method to return the image
	 */
	protected Image getImageForFile(File file) {
		// Any Throwable from the icon lookup or the conversion gives null, so the item shows no
		// image.
		try {
			Icon systemIcon = fileSystemView.getSystemIcon(file);
			Image image = iconImageMap.get(systemIcon);
			if (image != null) {
				return image;
			}
			
			image = convertIconToImage(systemIcon);
			// A null conversion result is not cached, so the next call tries again.
			if (image != null) {
				iconImageMap.put(systemIcon, image);
			}
			return image;
		}
		catch (Throwable t) {
			return null;
		}		
	}	
	private Image convertIconToImage(Icon icon) {
		return ImageManager.instance().convertIcon(icon);
	}	
	
	/**
	 * override this method to return the text
	 */
	protected String getTextForFile(File file) {
		  String name = fileSystemView.getSystemDisplayName(file);
	      // Falls back to the raw path when the display name is null or empty.
	      if (name == null || name.length() == 0) {
	        name = file.getPath();
	      }
	      return name;
	}
	
	
	public void disposeImages() {
		// Disposes every cached Image but leaves the map entries in place.
		Collection<Image> values = iconImageMap.values();
        for (Image image : values) {
			image.dispose();
		}
	}
}
