package com.dynatrace.diagnostics.sdk.resources.images;

import com.dynatrace.diagnostics.sdk.resources.IdleUiThreadChecker;
import com.dynatrace.diagnostics.sdk.resources.UiThreadChecker;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference.ImageType;
import com.dynatrace.diagnostics.sdk.resources.images.OverlayImageReference.Quadrant;
import com.dynatrace.diagnostics.util.modern.ChannelUtils;
import com.dynatrace.diagnostics.util.modern.EncodingTools;

import java.awt.image.BufferedImage;
import java.awt.image.DirectColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;

import sun.awt.image.ToolkitImage;

/**
 * Class for managing images and their resources. Just like most {@code *Resources} classes in SWT/JFace (in particular, for example {@link org.eclipse.jface.resource.JFaceResources JFaceResources}),
 * it is not considered thread safe.<br>
 * <br>
 * This class reference counts all images that are loaded with the methods {@link #createImage(ImageReference)} and {@link #createImage(OverlayImageReference)}
 * (see method-docs for details). Each <i>non-shared</i> image <b>has to be removed</b> when it is no longer required by using {@link #releaseImage(ImageReference)}
 * or {@link #releaseImage(OverlayImageReference)}. Otherwise, the image will remain cached and unusable until the application terminates.<br>
 * <br>
 * <b>Shared resources</b><br>
 * By default, <u>all</u> resources are shared resources. That means
 * all requests to images go to the same (internal) {@code ResourceManager} instance. An image loaded using {@link #createImage(ImageReference)} will
 * not be removed/disposed if the same image is loaded again using this method.<br>
 * <br>
 * Instead of <i>unloading</i>/<i>disposing</i> all resources right after loading them, use {@link #releaseImage(ImageReference)}/{@link #releaseImage(OverlayImageReference)}.
 * This will decrement the internal reference counter <i>and only</i> unload the image when no other instance of this class has a matching, open reference. This is possible due to how the
 * (internal) {@code ResourceManager} instance works, by mantaining each requested {@code Image} in a cache.<br>
 * <br>
 * Should you require <i>non-shared</i> resources, use {@link #createLocalManager()} or {@link #createLocalManager(Control)} to create a (local) instance that takes care of your resources.<br>
 * By doing so, you can make sure that the <u>same</u> ResourceManager from which you're loading images is also responsible for disposing them.
 * 
 */
public final class ImageManager extends BaseImageManager implements ImageManagerInterface {
	private static final Logger log = Logger.getLogger(ImageManager.class.getName());

	/**
	 * Created lazily and without synchronization. Like the rest of this class, it is meant for a
	 * single UI thread.
	 */
	private static ImageManager instance;

	/**
	 * Maps keys from buildCacheKey to descriptors, including overlay decorators. An entry is
	 * removed only when this manager's count for it drops to zero.
	 */
	private final Map<String, ImageDescriptor> descriptorCache = new HashMap<String, ImageDescriptor>();
	private final ResourceManager localResources;
	/**
	 * Shared global resources. All of the managers created with this class must use the same global cache. Otherwise, image resources will be disposed prematurely.
	 */
	private static ResourceManager sharedResources;

	/**
	 * List of all existing managers, will be used for sanity checking in the end
	 */
	private static final Collection<ImageManager> managers = new HashSet<ImageManager>();
	/**
	 * List of currently opened image references. References will be added when creating a new image (within each manager) and removed when unloading
	 */
	private final Collection<ImageReference> references = new HashSet<ImageReference>();

	/**
	 * The default checker performs no check until setUiThreadChecker installs another one.
	 */
	private UiThreadChecker uiChecker = new IdleUiThreadChecker();

	private static Display getCurrentDisplay() {
		Display display = Display.getCurrent();
		if (display == null) {
			// Called from a thread without a display, this creates a new Display, and that thread
			// becomes its UI thread.
			display = new Display();
		}

		return display;
	}

	private ImageManager() {
		// The shared manager belongs to the current display and is fetched only once. Later
		// managers, including local ones, take it as their parent.
		if (sharedResources == null) {
			sharedResources = JFaceResources.getResources(getCurrentDisplay());
		}
		// The singleton also loads through its own local child manager, so its counts can be
		// dropped without affecting other users of the shared JFace resources.
		localResources = new LocalResourceManager(sharedResources);

		// Only the singleton registers this hook. It runs when the shared manager is disposed,
		// together with its display, and it reports references still registered in every manager
		// at that point.
		sharedResources.disposeExec(new Runnable() {
			@Override
			public void run() {
				Collection<ImageReference> allReferences = new HashSet<ImageReference>();
				for (ImageManager mgr : managers) {
					allReferences.addAll(mgr.references);
				}

				log.info("Looking for unreleased images ...");
				if (allReferences.size() == 0) {
					log.info("No unreleased images found.");
				} else {
					log.warning(allReferences.size() + " unreleased, non-shared images found.");
					for (ImageReference ref : allReferences) {
						boolean isOverlay = ref instanceof OverlayImageReference;
						log.warning("Resource for image reference: " + ref.getPath() + " in bundle: " + ref.getBundleName() + " has not been released!"
								+ (isOverlay ? " Image was created for an overlay! Usually a LocalImageManager should be used for overlay images!" : ""));
					}
				}
			}
		});
	}

	private ImageManager(LocalResourceManager localResourceManager) {
		this.localResources = localResourceManager;
	}

	public static ImageManager instance() {
		if (instance == null) {
			instance = new ImageManager();
		}
		return instance;
	}

	/**
	 * Resetting sharedResources makes the next instance() fetch the JFace resources for the
	 * then-current display again.
	 */
	public static void destroyInstance() {
		instance().releaseAllImages();

		instance = null;
		sharedResources = null;
	}

	@Override
	public Image createImage(ImageReference imgRef) {
		// Overlay references take their own path, which builds a decorator and counts the base
		// image, so they must not be loaded as plain paths.
		if (imgRef instanceof OverlayImageReference) {
			return createImage((OverlayImageReference) imgRef);
		}

		uiChecker.assertUiThread();

		// A null bundle yields the default descriptor. The finally block then skips registration,
		// so there is nothing to release.
		Bundle bundle = findBundle(imgRef.getBundleName());
		ImageDescriptor descriptor = getCachedDescriptor(bundle, imgRef.getPath(), imgRef.getType());

		// Registration sits in the finally block, so it runs even when creating the image throws.
		// The reference set is a HashSet, so repeated creates of the same reference keep a single
		// entry while localResources counts each one.
		try {
			return createImageFromDescriptor(descriptor);
		} finally {
			// register the reference unless it is a simple image of the SDK bundle or the default image
			if (bundle != null && (!"com.dynatrace.diagnostics.sdk".equals(bundle.getSymbolicName()) || imgRef.getType() != ImageType.simple)
					&& !getImageDescriptor("default_16x16.png").equals(descriptor)) {
				registerReference(imgRef);
			}
		}
	}

	@Override
	public Image createImage(OverlayImageReference overlayImageRef) {
		uiChecker.assertUiThread();

		if (overlayImageRef == null) {
			throw new IllegalArgumentException("'ref' is null.");
		}

		ImageDescriptor descriptor = getImageDescriptor(overlayImageRef);
		Image image = createImageFromDescriptor(descriptor);

		// register only if it isn't the default image (may have been replaced with default while loading)
		if (!getImageDescriptor("default_16x16.png").equals(descriptor)) {
			registerReference(overlayImageRef);
		}
		return image;
	}

	/**
	 * Retrieves an image from the default bundle, i.e. from the SDK. If the image cannot be found, the default image is loaded. If even that cannot
	 * be found (i.e. because it is not existent), returns the <i>missing image</i> icon.<br>
	 * <br>
	 * The {@link Image} instance returned from this method must not be disposed! To remove the image, use {@link #releaseImage(ImageReference)} with an instance for the
	 * default path and for the com.dynatrace.diagnostics.sdk bundle.
	 * 
	 * @param path
	 *            path to the image, relative to icons/, just like {@link ImageReference#ImageReference(String)}
	 * @return An {@link Image} for the given path, or a default image if not found
	 * @see #createImage(ImageReference)
	 */
	@Override
	public Image getImage(String path) {
		ImageDescriptor descr = getImageDescriptor(path);
		if (descr == null) {
			descr = loadDescriptor(findBundle("com.dynatrace.diagnostics.sdk"), path, ImageType.simple);
		}

		return createImageFromDescriptor(descr);
	}

	/**
	 * @return the symbol of an agent type, icons/default/&lt;type&gt;.png of the SDK bundle, or the tier
	 *         symbol where the type has none; shared, must not be disposed
	 */
	public static Image getDefaultImageForAgent(String agentType) {
		return getSymbolOrTier("default/" + agentType + ".png");
	}

	/**
	 * @return the symbol of a detected application server, icons/default/&lt;brand&gt;.png of the SDK
	 *         bundle, or the tier symbol where the brand has none; shared, must not be disposed
	 */
	public static Image getImageForAppServer(String appServerBrand) {
		return getSymbolOrTier("default/" + appServerBrand + ".png");
	}

	private static Image getSymbolOrTier(String path) {
		ImageManager manager = instance();
		return manager.getImage(manager.hasImage(path, "com.dynatrace.diagnostics.sdk") ? path : "default/tier.png");
	}

	private Bundle findBundle(String bundleName) {
		return Platform.getBundle(bundleName);
	}

	/**
	 * Checks if a given resource is available. Only returns <code>true</code> if the resource exists and could actually be resolved!
	 * 
	 * @param path
	 *            resource to check. For the SDK bundle, the path is resolved relative to "icons/".
	 * @param bundleName
	 *            bundle to check
	 * @return true if the resource can be resolved.
	 */
	public boolean hasImage(String path, String bundleName) {
		Bundle bundle = findBundle(bundleName);
		if (bundle == null) {
			return false;
		}

		if (bundle.getSymbolicName().equals("com.dynatrace.diagnostics.sdk")) {
			// This uses the same "icons/" prefix rule as loadDescriptor, so it answers true
			// exactly when loading would find the resource.
			path = "icons/" + path; //$NON-NLS-1$
		}

		return bundle.getResource(path) != null;
	}

	/**
	 * Retrieves an {@link ImageDescriptor} from the given bundle. If the given bundle does not exist, returns the <i>missing image</i> descriptor;
	 * if the image cannot be found, returns the descriptor of the default image.
	 * 
	 * @param path
	 *            path to the image, relative to the bundle
	 * @param bundleName
	 *            identifier of the bundle
	 * @return an image descriptor from the given bundle for the image at the specified path
	 */
	public ImageDescriptor getImageDescriptor(String path, String bundleName) {
		Bundle bundle = findBundle(bundleName);
		if (bundle == null) {
			return ImageDescriptor.getMissingImageDescriptor();
		}

		return getCachedDescriptor(bundle, path, ImageType.simple);
	}

	/**
	 * Same as {@link #getImageDescriptor(String, String)} with the {@code bundleName} being the SDK bundle
	 * 
	 * @param path
	 *            path to the image, relative to the bundle
	 * @return an image descriptor for the image at the specified path, or the default image descriptor (image cannot be found)
	 */
	@Override
	public ImageDescriptor getImageDescriptor(String path) {
		return getImageDescriptor(path, "com.dynatrace.diagnostics.sdk"); //$NON-NLS-1$
	}

	/**
	 * Retrieves an image descriptor for the given image
	 * 
	 * @param ref
	 *            the image reference to get a descriptor for
	 * @return an image descriptor for the image that the reference describes
	 */
	@Override
	public ImageDescriptor getImageDescriptor(ImageReference ref) {
		return getCachedDescriptor(Platform.getBundle(ref.getBundleName()), ref.getPath(), ref.getType());
	}

	/**
	 * Retrieves an image descriptor for the given overlay image.
	 * <p>
	 * This method requires that the base image loads <i>successfully</i>, and {@link #createImage(ImageReference)} does not return the
	 * default image; otherwise, it cannot work correctly.
	 * 
	 * @param overlayRef
	 *            the overlay image which the descriptor is to be created for
	 * @return an image descriptor for the given overlayed image
	 */
	@Override
	public ImageDescriptor getImageDescriptor(OverlayImageReference overlayRef) {
		String baseImage = overlayRef.getBaseImage();
		String[] overlays = overlayRef.getOverlays();

		// get base image
		ImageReference baseImageRef = new ImageReference(baseImage);
		if (ImageType.simple != overlayRef.getType()) {
			baseImageRef = new ImageReference(baseImageRef, overlayRef.getType());
		}
		// This takes a count on the base image, and may register it, every time an overlay
		// descriptor is built. releaseOverlayImage gives that count back when the overlay is
		// released.
		Image image = createImage(baseImageRef);

		// determine overlays
		ImageDescriptor[] overlayDescs = new ImageDescriptor[4];
		// The overlay slots hold at most four entries, so a longer overlays array would throw
		// ArrayIndexOutOfBoundsException. Null entries leave their position undecorated.
		for (int idx = 0; idx < overlays.length; idx++) {
			if (overlays[idx] != null) {
				overlayDescs[idx] = getImageDescriptor(overlays[idx]);
			}
		}

		// create decorator
		DecorationOverlayIcon deco = new DecorationOverlayIcon(image, overlayDescs);

		// put in cache
		String target = buildCacheKey(Platform.getBundle(overlayRef.getBundleName()), overlayRef.getPath(), overlayRef.getType());
		// A new decorator is built on every call. It is stored under the overlay's own key so that
		// releaseDescriptor and unregisterImage can find it again.
		descriptorCache.put(target, deco);

		return deco;
	}

	/**
	 * Releases the given image reference and unloads it from memory if required. Calling this method only unloads the image if no further (open) reference to it exists.<br>
	 * <b>The reference count is increased by {@link #createImage(ImageReference)}!</b> Each call should therefore have a matching call to {@link #releaseImage(ImageReference)}, otherwise the image
	 * stays loaded until the application terminates.
	 * 
	 * @param imgRef
	 *            image reference to unload
	 * @see #createImage(ImageReference)
	 */
	@Override
	public void releaseImage(ImageReference imgRef) {
		if (imgRef instanceof OverlayImageReference) {
			releaseOverlayImage((OverlayImageReference) imgRef);
			return;
		}
		if (releaseDescriptor(Platform.getBundle(imgRef.getBundleName()), imgRef.getPath(), imgRef.getType())) {
			unregisterReference(imgRef);
		}
	}

	/**
	 * Calls {@link #releaseImage(ImageReference)} for the given overlay, and then also calls {@link #releaseImage(ImageReference)} for the <i>underlying base</i> image.
	 * 
	 * @param imgRef
	 *            image reference to release
	 */
	public void releaseImage(OverlayImageReference imgRef) {
		releaseOverlayImage(imgRef);
	}

	/**
	 * Usual handling for an overlay image, as well as additional release of the overlay's base image
	 * 
	 * @param imgRef
	 *            image to release
	 */
	private void releaseOverlayImage(OverlayImageReference imgRef) {
		if (releaseDescriptor(Platform.getBundle(imgRef.getBundleName()), imgRef.getPath(), imgRef.getType())) {
			unregisterReference(imgRef);
		}

		// also, we have to release the base image
		ImageReference baseRef = new ImageReference(imgRef.getBaseImage());
		if (ImageType.simple != imgRef.getType()) {
			baseRef = new ImageReference(baseRef, imgRef.getType());
		}

		// Gives back the count that getImageDescriptor(OverlayImageReference) took on the base
		// image through createImage. Its type matches the overlay's type, just as when the base
		// was loaded.
		releaseImage(baseRef);
	}

	@Override
	public void releaseAllImages() {
		// Only references whose cached descriptor was found and destroyed are removed. The others
		// stay registered and keep this manager in the managers set.
		for (Iterator<ImageReference> refIt = references.iterator(); refIt.hasNext();) {
			ImageReference imgRef = refIt.next();

			if (unregisterImage(imgRef)) {
				refIt.remove();
			}
		}

		if (references.isEmpty()) {
			// A manager stays in the static managers set only while it holds registered
			// references. The dispose check below reports only those managers.
			managers.remove(this);
		}
	}

	/**
	 * Disposes the internally held image instance and unloads the image descriptor from cache (must be invoked for each active reference!)
	 * 
	 * @param ref
	 *            image to unload
	 * @return <code>true</code> if the reference could be successfully removed, or <code>false</code> if not (possibly, because it wasn't created with this manager?)
	 */
	private boolean unregisterImage(ImageReference ref) {
		Bundle bundle = Platform.getBundle(ref.getBundleName());

		// This mirrors the registration rule in createImage. Simple images of the SDK bundle are
		// never registered and are never torn down here.
		if (!bundle.getSymbolicName().equals("com.dynatrace.diagnostics.sdk") || ref.getType() != ImageType.simple) { //$NON-NLS-1$
			String cacheKey = buildCacheKey(bundle, ref.getPath(), ref.getType());

			ImageDescriptor cachedImg = descriptorCache.get(cacheKey);
			if (cachedImg != null) {
				// sanity check
				while (localResources.find(cachedImg) != null) {
					localResources.destroyImage(cachedImg);
				}

				descriptorCache.remove(cacheKey);
				return true;
			}
		}
		return false;
	}

	private Image createImageFromDescriptor(ImageDescriptor descriptor) {
		Image image = localResources.createImage(descriptor);
		managedImages.add(image);
		return image;
	}

	/** The images the managers handed out; they are released through the managers, never disposed directly. */
	private static final Set<Image> managedImages = Collections.newSetFromMap(new WeakHashMap<Image, Boolean>());

	/** Whether the image may be disposed by its user: true unless a manager handed it out. */
	public static boolean imageIsDisposeable(Image image) {
		return !managedImages.contains(image);
	}

	private ImageDescriptor getCachedDescriptor(Bundle bundle, String path, ImageType type) {
		// Any null part falls back to the default descriptor, which is neither cached under this
		// key nor registered by createImage.
		if (bundle == null || path == null || type == null) {
			return getImageDescriptor("default_16x16.png");
		}

		String cacheKey = buildCacheKey(bundle, path, type);

		ImageDescriptor img = descriptorCache.get(cacheKey);
		if (img == null) {
			img = loadDescriptor(bundle, path, type);
		}

		return img;
	}

	private String buildCacheKey(Bundle bundle, String path, ImageType type) {
		// The key format is bundle id, path and type joined by "/". For example, bundle id 12 and
		// path "run.png" give "12/run.png/" followed by the type's string form. The same path in
		// different bundles or types gets separate entries.
		return bundle.getBundleId() + "/" + path + "/" + type; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Loads the image descriptor from the bundle, falling back to the default image if the resource is missing, and caches it
	 * 
	 * @param bundle
	 *            the bundle from which the image is to be loaded
	 * @param path
	 *            image path (relative to icons/ when in the SDK bundle)
	 * @param type
	 *            desired image type
	 * @return descriptor for the requested image
	 */
	private ImageDescriptor loadDescriptor(Bundle bundle, String path, ImageType type) {
		String cacheKey = buildCacheKey(bundle, path, type);

		ImageDescriptor desc;

		// Paths in the SDK bundle are resolved under "icons/", and paths in other bundles from the
		// bundle root. The cache key keeps the path without the prefix.
		String targetPath = bundle.getSymbolicName().equals("com.dynatrace.diagnostics.sdk") ? ("icons/" + path) : path; //$NON-NLS-1$ //$NON-NLS-2$
		URL url = bundle.getResource(targetPath);
		if (url == null) {
			// Stops the fallback from recursing. When the default image is itself missing, loading
			// it would otherwise ask for the default image again.
			if ("default_16x16.png".equals(path)) {
				desc = ImageDescriptor.getMissingImageDescriptor();
			} else {
				desc = getImageDescriptor("default_16x16.png");
			}
		} else {
			desc = ImageDescriptor.createFromURL(url);
		}

		// The disabled and grayscale flags are also applied to a fallback default descriptor, so a
		// missing image still shows in the requested style.
		if (type == ImageType.disabled) {
			desc = ImageDescriptor.createWithFlags(desc, SWT.IMAGE_DISABLE);
		} else if (type == ImageType.grayScale) {
			desc = ImageDescriptor.createWithFlags(desc, SWT.IMAGE_GRAY);
		}

		// cache and return
		descriptorCache.put(cacheKey, desc);
		return desc;
	}

	/**
	 * Releases the given descriptor
	 * 
	 * @param bundle
	 *            the bundle of the image
	 * @param path
	 *            the path of the image
	 * @param type
	 *            the type of the image
	 * @return <code>true</code> if descriptor could be removed, <code>false</code> if not (possibly, because it wasn't initially loaded by this manager?)
	 */
	private boolean releaseDescriptor(Bundle bundle, String path, ImageType type) {
		if (bundle == null) {
			return false;
		}

		if (!bundle.getSymbolicName().equals("com.dynatrace.diagnostics.sdk") || type != ImageType.simple) { // simple SDK images are never released //$NON-NLS-1$
			// still have to release the image? do it.
			String cacheKey = buildCacheKey(bundle, path, type);

			ImageDescriptor img = descriptorCache.get(cacheKey);
			if (img != null) {
				// Each destroyImage call drops one count that createImage took in localResources.
				// The cache entry and the registered reference are only removed once that count
				// reaches zero, so n calls to createImage need n calls to releaseImage before the
				// image is unloaded.
				localResources.destroyImage(img);

				// still in cache? then, keep it! (can't remove an image until reference count falls to 0)
				if (localResources.find(img) == null) {
					descriptorCache.remove(cacheKey);
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public ImageManager createLocalManager() {
		// sharedResources is only set by the private no-argument constructor, so instance() must
		// have run first, and must have run again after destroyInstance().
		return new ImageManager(new LocalResourceManager(sharedResources));
	}

	@Override
	public ImageManager createLocalManager(Control c) {
		final ImageManager mgr = new ImageManager(new LocalResourceManager(sharedResources, c));

		// The local manager created with the control as owner is disposed with the control. This
		// listener also clears this manager's references and its entry in the managers set.
		c.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent event) {
				mgr.releaseAllImages();
			}
		});
		return mgr;
	}

	private void registerReference(ImageReference ref) {
		references.add(ref);
		managers.add(this);
	}

	private void unregisterReference(ImageReference ref) {
		references.remove(ref);

		// save some memory
		if (references.isEmpty()) {
			managers.remove(this);
		}
	}

	/**
	 * Loads an image from the given file path.
	 * 
	 * @param path the path of the image file
	 * @return the loaded image, or <code>null</code> if it cannot be loaded
	 */
	public static Image loadExternal(String path) {
		// Any failure, such as a missing file or unreadable data, is logged and gives null. The
		// caller owns and disposes a returned image.
		try {
			return new Image(null, path);
		} catch (Exception e) {
			log.log(Level.WARNING, "Cannot load image data.", e);
			return null;
		}
	}

	/**
	 * Reads the contents of <code>file</code> into a byte array, encodes it as a Base64 string and returns it.<br/>
	 * In case an error occurs during reading the contents from <code>file</code>, the error is logged
	 * and <code>null</code> is returned.
	 * 
	 * @param file the file to read the byte (image) contents from
	 * 
	 * @return the Base64 string representation of the given <code>file</code>s byte contents
	 */
	public static String encodeBinaryToBase64(File file) {
		String image = null;
		FileInputStream fis = null;
		FileChannel channel = null;
		
		try {
			fis = new FileInputStream(file);
			// The whole file is read into one buffer sized from file.length(), so its length must
			// fit in an int.
			ByteBuffer bbuf = ByteBuffer.allocate((int) file.length());
			
			channel = fis.getChannel();
			ChannelUtils.readFully(channel, bbuf);
			
			// Any failure while opening, reading or encoding is logged, and null is returned.
			image = new String(EncodingTools.encodeBase64(bbuf.array()));
		} catch (Exception e) {
			log.log(Level.SEVERE, "An internal system error occurred.: " + "The given base64 string cannot be decoded.", e); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					if (log.isLoggable(Level.FINE)) {
						log.log(Level.FINE, "error while closing fileinputstream: " + e.getMessage(), e); //$NON-NLS-1$ 
					}
				}
			}
			if (channel != null) {
				try {
					channel.close();
				} catch (IOException e) {
					if (log.isLoggable(Level.FINE)) {
						log.log(Level.FINE, "error while closing filechannel: " + e.getMessage(), e); //$NON-NLS-1$
					}
				}
			}
		}

		return image;
	}
	
	/**
	 * Converts the given <code>imageData</code> into PNG data, encodes it as a Base64 string and returns it.<br/>
	 * 
	 * @param image the image to convert to PNG and encode as Base64 String
	 * 
	 * @return the Base64 string representation of the given <code>imageData</code>
	 */
	public static String encodeBinaryToBase64(Image image) {
	
		String returnString = null;
		ImageLoader loader = new ImageLoader();
		// Only this one ImageData frame is saved, and it is always written as PNG.
		loader.data = new ImageData[] {image.getImageData()};
	
		// convert to single PNG image data
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		loader.save(stream, SWT.IMAGE_PNG);
	
		returnString = new String(EncodingTools.encodeBase64(stream.toByteArray()));
	
		return returnString;
	}

	
	/**
	 * Decodes the given Base64 String representation of a pixel image
	 * into an image and returns it.<br/>
	 * 
	 * @param base64String the Base64 String representation of the encoded pixel image 
	 * 
	 * @return the decoded image, or <code>null</code> if it cannot be decoded
	 */
	public static Image decodeBase64ToBinary(String base64String) {
		Image image = null;
		
		DataInputStream in = null;
		BufferedInputStream bis = null;
		try {

			// A null argument throws here, and that exception is caught below, so the method
			// returns null for it as well.
			byte[] data = EncodingTools.decodeBase64(base64String.getBytes());

			if (data == null) {
				return null;
			} else {
				in = new DataInputStream(new ByteArrayInputStream(data));
				bis = new BufferedInputStream(in);
				// A null device lets SWT pick the display. Data that is not a readable image
				// format throws, is logged, and gives null.
				image = new Image(null, new ImageData(bis));
			}
		} catch (Exception e) {
			log.log(Level.SEVERE, "An internal system error occurred.: " + "The given base64 string cannot be decoded.", e); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					if (log.isLoggable(Level.FINE)) {
						log.log(Level.FINE, "error while closing " + bis.getClass().getSimpleName() + ": " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					if (log.isLoggable(Level.FINE)) {
						log.log(Level.FINE, "error while closing " + in.getClass().getSimpleName() + ": " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
		}

		return image;
	}

	/**
	 * <p>Creates an {@link Image} that is derived of the given {@code image} with the size
	 * of <code>image</code> and <code>percent</code> multiplied together; that means, the new
	 * image is <code>percent</code> percent bigger (or smaller, if <code>percent</code> is
	 * negative) than the original one. The original image will not be manipulated or disposed.</p>
	 * 
	 * <p>Please note that you are responsible for disposing the returned {@link Image}
	 * if no longer needed.</p> 
	 * 
	 * <p>The scaling algorithm is applied, i.e. information in original image may be lost when
	 * upscaling and a certain quality loss may result.</p>
	 * 
	 * 
	 * @param imgRef a reference to an {@code Image} to scale
	 * @param percent an integer that determines the amount of increased (positive integers) or decreased
	 * 					(negative integers) size of the new image based on the original image size
	 * 
	 * @return a new {@code Image} representing the scaled variant of the given {@code Image}
	 */
	public Image resizeImage(String imgRef, int percent) {
		return resizeImage(getImage(imgRef), percent);
	}
	
	/**
	 * <p>Creates an {@link Image} that is derived of the given {@code image} with the size
	 * of <code>image</code> and <code>percent</code> multiplied together; that means, the new
	 * image is <code>percent</code> percent bigger (or smaller, if <code>percent</code> is
	 * negative) than the original one. The original image will not be manipulated or disposed.</p>
	 * 
	 * <p>Please note that you are responsible for disposing the returned {@link Image}
	 * if no longer needed.</p> 
	 * 
	 * <p>The scaling algorithm is applied, i.e. information in original image may be lost when
	 * upscaling and a certain quality loss may result.</p>
	 * 
	 * 
	 * @param image the {@code Image} to scale
	 * @param percent an integer that determines the amount of increased (positive integers) or decreased
	 * 					(negative integers) size of the new image based on the original image size
	 * 
	 * @return a new {@code Image} representing the scaled variant of the given {@code Image}
	 */
	public Image resizeImage(Image image, int percent) {
		Rectangle r = image.getBounds();
		int width = r.width;
		int height = r.height;
		// For example, a 16 pixel side with percent 50 gives round(16 + 8) = 24, and with -50
		// gives 8. A percent of -100 or less yields a size of zero or below, which the next method
		// rejects.
		return resizeImage(image, Math.round(width + width * ( (float) percent / 100f)), Math.round(height + height * ( (float) percent / 100f)));
	}
	
	/**
	 * <p>Creates an {@link Image} that is a copy of the given {@code image} with the
	 * given {@code width} (in pixels) and {@code height} (in pixels). The original
	 * image will not be manipulated or disposed.</p>
	 * 
	 * <p>For {@code width} or {@code height} (but not both) you may enter {@code -1}
	 * to keep aspect ratio. E.g., resizing a 100x100 pixels {@link Image} to a 
	 * 30x50 pixels {@link Image} by specifying {@code 30} and {@code -1} as
	 * arguments will result in the {@link Image} being scaled to a size of 30x30 pixels.</p> 
	 * 
	 * <p>Please note that you are responsible for disposing the returned {@link Image}
	 * if no longer needed.</p> 
	 * 
	 * <p>The scaling algorithm is applied, i.e. information in original image may be lost when
	 * upscaling and a certain quality loss may result.</p>
	 * 
	 * 
	 * @param imgRef a reference to an {@code Image} to scale
	 * @param width the width (in pixels) to scale the the {@code image} to
	 * @param height the height (in pixels) to scale the {@code image} to
	 * 
	 * @return a new {@code Image} representing the scaled variant of the given {@code Image}, or {@code null} if the size is unchanged
	 * 
	 * @exception IllegalArgumentException <ul><li>in case <code>width</code> is {@code -1} and {@code height} is {@code -1}</li></ul>
	 */
	public Image resizeImage(String imgRef, int width, int height) {
		return resizeImage(getImage(imgRef), width, height);
	}

	/**
	 * <p>Creates an {@link Image} that is a copy of the given {@code image} with the
	 * given {@code width} (in pixels) and {@code height} (in pixels). The original
	 * image will not be manipulated or disposed.</p>
	 * 
	 * <p>For {@code width} or {@code height} (but not both) you may enter {@code -1}
	 * to keep aspect ratio. E.g., resizing a 100x100 pixels {@link Image} to a 
	 * 30x50 pixels {@link Image} by specifying {@code 30} and {@code -1} as
	 * arguments will result in the {@link Image} being scaled to a size of 30x30 pixels.</p> 
	 * 
	 * <p>Please note that you are responsible for disposing the returned {@link Image}
	 * if no longer needed.</p> 
	 * 
	 * <p>The scaling algorithm is applied, i.e. information in original image may be lost when
	 * upscaling and a certain quality loss may result.</p>
	 * 
	 * 
	 * @param image the {@code Image} to scale
	 * @param width the width (in pixels) to scale the the {@code image} to
	 * @param height the height (in pixels) to scale the {@code image} to
	 * 
	 * @return a new {@code Image} representing the scaled variant of the given {@code Image}, or {@code null} if the size is unchanged
	 * 
	 * @exception IllegalArgumentException <ul><li>in case <code>width</code> is {@code -1} and {@code height} is {@code -1}</li></ul>
	 */
	public Image resizeImage(Image image, int width, int height) {
		// -1 asks for that side to be derived from the aspect ratio. Any other value of zero or
		// below, such as 0 or -2, is rejected.
		if (width == -1 && height == -1) {
			throw new IllegalArgumentException();
		}
		else if ((width != -1 && width <= 0) || (height != -1 && height <= 0)) {
			throw new IllegalArgumentException();
		}
		else {
			// fetch the original image data, as to not change the original image
			ImageData originalImageData = image.getImageData();
			
			// width/height -1 equals to keep aspect ratio
			if (width == -1) {
				// Integer division rounds down. For example, 10x200 scaled to height 10 gives
				// 10*10/200 = 0, which is raised to the minimum of 1 pixel.
				width = originalImageData.width * height / originalImageData.height;
				if (width == 0) width = 1;
			}
			else if (height == -1) {
				// For example, 200x100 scaled to width 30 gives height 100*30/200 = 15.
				height = originalImageData.height * width / originalImageData.width;
				if (height == 0) height = 1;
			}
			
			// if scaled size equals the original size, there is no need to resize
			// since there would be no difference; this avoids hassles
			if (originalImageData.width == width && originalImageData.height == height) {
				// Callers have to handle null here and keep using the original image. It is
				// neither copied nor disposed.
				return null;
			}
			else {
				// have JFace scale the image
				ImageData scaledImageData = image.getImageData().scaledTo(width, height);
				ImageDescriptor scaledImageDesc = ImageDescriptor.createFromImageData(scaledImageData);
				return scaledImageDesc.createImage();
			}
		}
	}
	
	/**
	 * Converts the given {@link Icon} (<code>icon</code> parameter) into an {@link Image} instance.<br>
	 * <br>
	 * <b>Attention!</b> This instance must be disposed of manually once it isn't needed anymore!
	 * 
	 * @param icon the icon or image that should be converted into an {@code Image} instance
	 * @return the converted {@code Image} instance
	 */
	public Image convertIcon(Icon icon) {
		return convertIcon(icon, null);
	}
	
	/**
	 * Converts the given {@link Icon} (<code>icon</code> parameter) into an {@link Image} instance.<br>
	 * <br>
	 * <b>Attention!</b> This instance must be disposed of manually once it isn't needed anymore!
	 * 
	 * @param icon the icon or image that should be converted into an {@code Image} instance
	 * @param device a specific {@link Device} on which to create the {@code Image}
	 * @return the converted {@code Image} instance
	 */
	public Image convertIcon(Icon icon, Device device) {
		BufferedImage bufferedImage = null;

		if(icon instanceof ImageIcon) {
			java.awt.Image iconImage = ((ImageIcon)icon).getImage();

			if(iconImage instanceof BufferedImage) {
				bufferedImage = (BufferedImage) iconImage;
			}
			else if (iconImage instanceof ToolkitImage) {
				// This stays null when the toolkit image has no buffered form, which leads to the
				// painting fallback below.
				bufferedImage = ((ToolkitImage) iconImage).getBufferedImage();
			}
		}

		// Any other icon is painted into a new buffer. On Mac OS X the buffer carries an alpha
		// channel, and on other systems it is opaque RGB.
		if(bufferedImage == null) {
			if (Platform.getOS().equals(Platform.OS_MACOSX)) {
				bufferedImage = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
			} else {
				bufferedImage = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_RGB);
			}
			icon.paintIcon(null, bufferedImage.createGraphics(), 0, 0);
		}

		ImageData imageData = convertBufferedImage(bufferedImage);
		// The conversion returns null for color models that are neither direct nor indexed, and
		// then no Image is created.
		if (imageData == null) {
			return null;
		}
		return new Image(device, imageData);
	}
	
	/**
	 * Creates an {@link ImageData} from the given {@link BufferedImage}.
	 * 
	 * @param bufferedImage the image that should be converted
	 * @return the same image as ImageData
	 */
	public static ImageData convertBufferedImage(BufferedImage bufferedImage) {
		ImageData result = null;

		// Only DirectColorModel and IndexColorModel are handled. Every other model leaves the
		// result null.
		if(bufferedImage.getColorModel() instanceof DirectColorModel) {
			DirectColorModel cm = (DirectColorModel)bufferedImage.getColorModel();

			PaletteData   paletteData   = new PaletteData(cm.getRedMask(), cm.getGreenMask(), cm.getBlueMask());
			result = new ImageData(bufferedImage.getWidth(), bufferedImage.getHeight(), cm.getPixelSize(), paletteData);

			WritableRaster alphaRaster  = bufferedImage.getAlphaRaster();

			if(alphaRaster == null) {
				WritableRaster rgbaRaster  = bufferedImage.getRaster();
				int[]          pixelArray  = new int[3];
				RGB            pixelRgb    = new RGB(0, 0, 0);
				
				for(int y = 0; y < result.height; ++y) {
					for(int x = 0; x < result.width; ++x) {
						rgbaRaster.getPixel(x, y, pixelArray);
						pixelRgb.red   = pixelArray[0];
						pixelRgb.green = pixelArray[1];
						pixelRgb.blue  = pixelArray[2];
						// Packs the samples through the masks. With masks 0xFF0000, 0xFF00 and
						// 0xFF, RGB(1, 2, 3) becomes 0x010203.
						int pixelIndex = paletteData.getPixel(pixelRgb);
						result.setPixel(x, y, pixelIndex);
					}
				}
			}
			else {
				int[] rgbArray = new int[(((bufferedImage.getWidth() * 3) + 3) * 4) / 4];
				byte[] alphaArray = new byte[bufferedImage.getWidth()];

				for(int y = 0; y < bufferedImage.getHeight(); ++y) {

					rgbArray  = bufferedImage.getRGB(0, y, bufferedImage.getWidth(), 1, null, 0, rgbArray.length);
					// getRGB returns default sRGB ARGB ints. They are written as raw pixel values,
					// which are read through the palette masks taken from the color model.
					result.setPixels(0, y, bufferedImage.getWidth(), rgbArray, 0);

					int[] pixels = alphaRaster.getPixels(0, y, bufferedImage.getWidth(), 1, (int[])null);
					for(int i = 0; i < bufferedImage.getWidth(); ++i) {
						// Alpha samples from 0 to 255 are narrowed to bytes. Values above 127
						// become negative bytes but keep their low 8 bits.
						alphaArray[i] = (byte)pixels[i];
					}

					result.setAlphas(0, y, bufferedImage.getWidth(), alphaArray, 0);
				}
			}
		}
		else if(bufferedImage.getColorModel() instanceof IndexColorModel) {
			IndexColorModel cm = (IndexColorModel)bufferedImage.getColorModel();

			byte[] reds  = new byte[cm.getMapSize()];
			byte[] greens	 = new byte[cm.getMapSize()];
			byte[] blues  = new byte[cm.getMapSize()];

			cm.getReds(reds);
			cm.getGreens(greens);
			cm.getBlues(blues);

			RGB[]        cmRgbs         = new RGB[cm.getMapSize()];

			for(int i = 0; i < cmRgbs.length; ++i) {
				// Masking undoes Java's signed bytes. For example, a stored byte of -56 becomes
				// 200.
				cmRgbs[i] = new RGB(reds[i] & 0xFF, greens[i] & 0xFF, blues[i] & 0xFF);
			}

			PaletteData   paletteData   = new PaletteData(cmRgbs);
			result = new ImageData(bufferedImage.getWidth(), bufferedImage.getHeight(), cm.getPixelSize(), paletteData);
			// Both AWT and SWT use -1 to mean that no palette index is transparent.
			result.transparentPixel = cm.getTransparentPixel();

			WritableRaster alphaRaster  = bufferedImage.getRaster();

			int[]          pixelArray   = new int[1];
			for(int y = 0; y < result.height; ++y) {
				for(int x = 0; x < result.width; ++x) {
					alphaRaster.getPixel(x, y, pixelArray);
					result.setPixel(x, y, pixelArray[0]);
				}
			}
		}
		// The result is null when the color model is of an unsupported kind.
		return result;
	}
	
	/**
	 * Converts an {@link ImageData} instance to a {@link BufferedImage} instance.
	 * 
	 * @param imageData the image to convert
	 * @return the BufferedImage instance
	 */
	public static BufferedImage convertToAWT(ImageData imageData) {
		BufferedImage result = null;

		PaletteData palette  = imageData.palette;
		if(palette.isDirect) {
			// Every bit that is not a color bit becomes alpha. For example, masks 0xFF0000, 0xFF00
			// and 0xFF leave 0xFF000000 for the alpha channel.
			DirectColorModel cm    = new DirectColorModel
					(32, palette.redMask, palette.greenMask, palette.blueMask, (~(palette.redMask | palette.greenMask | palette.blueMask)) & ( ~ 0));
			result     = new BufferedImage(cm, cm.createCompatibleWritableRaster(imageData.width, imageData.height), false, null);
			WritableRaster raster = result.getRaster();

			int[]  pixelArray     = new int[4];

			for(int y = 0; y < imageData.height; ++y) {
				for(int x = 0; x < imageData.width; ++x) {
					int      pixel     = imageData.getPixel(x, y);
					int      alpha     = imageData.getAlpha(x, y);

					RGB      rgb       = palette.getRGB(pixel);
					pixelArray[0] = rgb.red;
					pixelArray[1] = rgb.green;
					pixelArray[2] = rgb.blue;
					pixelArray[3] = alpha;
					// Samples go in band order red, green, blue and alpha, which is the order of
					// the masks given to the DirectColorModel.
					raster.setPixels(x, y, 1, 1, pixelArray);
				}
			}
		}
		else {
			RGB[] rgbs = palette.getRGBs();
			byte[] reds  = new byte[rgbs.length];
			byte[] greens  = new byte[rgbs.length];
			byte[] blues  = new byte[rgbs.length];

			for(int i = 0; i < rgbs.length; ++i) {
				RGB rgb = rgbs[i];
				// The cast keeps the low 8 bits. For example, 200 is stored as -56, and
				// IndexColorModel reads it back as 200.
				reds[i] = (byte)rgb.red;
				greens[i] = (byte)rgb.green;
				blues[i] = (byte)rgb.blue;
			}

			IndexColorModel cm;
			// -1 means no transparent index, so the constructor without a transparent pixel is
			// used.
			if(imageData.transparentPixel != (-1)) {
				cm = new IndexColorModel(imageData.depth, rgbs.length, reds, greens, blues, imageData.transparentPixel);
			}
			else {
				cm = new IndexColorModel(imageData.depth, rgbs.length, reds, greens, blues);
			}

			result = new BufferedImage(cm, cm.createCompatibleWritableRaster(imageData.width, imageData.height), false, null);

			WritableRaster raster     = result.getRaster();
			int[]          pixelArray = new int[1];

			for(int y = 0; y < imageData.height; ++y) {
				for(int x = 0; x < imageData.width; ++x) {
					int pixel     = imageData.getPixel(x, y);
					pixelArray[0] = pixel;
					raster.setPixel(x, y, pixelArray);
				}
			}
		}
		return result;
	}

	/**
	 * Transfers data from {@link BufferedImage} to the given {@link ImageData}
	 * instance.
	 * 
	 * @param bufferedImage
	 *            the source image
	 * @param imageDataOut
	 *            the target image (has to have the right dimensions)
	 */
	public static void transferImage(BufferedImage bufferedImage,	ImageData imageDataOut) {
		// imageDataOut must have the same width and height as the source. Pixel values are
		// computed with the source's masks, so its palette should use those masks too.
		if(bufferedImage.getColorModel() instanceof DirectColorModel) {
			DirectColorModel cm = (DirectColorModel)bufferedImage.getColorModel();

			PaletteData   paletteData   = new PaletteData(cm.getRedMask(), cm.getGreenMask(), cm.getBlueMask());

			WritableRaster alphaRaster  = bufferedImage.getAlphaRaster();
			if(alphaRaster == null) {
				WritableRaster rgbaRaster  = bufferedImage.getRaster();
				int[]          pixelArray  = new int[3];
				RGB            pixelRgb    = new RGB(0, 0, 0);
				for(int y = 0; y < imageDataOut.height; ++y) {
					for(int x = 0; x < imageDataOut.width; ++x) {
						rgbaRaster.getPixel(x, y, pixelArray);
						pixelRgb.red   = pixelArray[0];
						pixelRgb.green = pixelArray[1];
						pixelRgb.blue  = pixelArray[2];
						int pixelIndex = paletteData.getPixel(pixelRgb);
						imageDataOut.setPixel(x, y, pixelIndex);
					}
				}
			}
			else {

				int[] rgbArray  = new int[(((bufferedImage.getWidth() * 3) + 3) * 4) / 4];
				byte[] alphaArray  = new byte[bufferedImage.getWidth()];
				for(int y = 0; y < bufferedImage.getHeight(); ++y) {

					rgbArray  = bufferedImage.getRGB(0, y, bufferedImage.getWidth(), 1, null, 0, rgbArray.length);
					imageDataOut.setPixels(0, y, bufferedImage.getWidth(), rgbArray, 0);

					int[] pixels = alphaRaster.getPixels(0, y, bufferedImage.getWidth(), 1, (int[])null);
					for(int i = 0; i < bufferedImage.getWidth(); ++i) {
						alphaArray[i] = (byte)pixels[i];
					}

					imageDataOut.setAlphas(0, y, bufferedImage.getWidth(), alphaArray, 0);
				}
			}
		}
		else if(bufferedImage.getColorModel() instanceof IndexColorModel) {
			IndexColorModel cm = (IndexColorModel)bufferedImage.getColorModel();

			byte[] reds  = new byte[cm.getMapSize()];
			byte[] greens	 = new byte[cm.getMapSize()];
			byte[] blues  = new byte[cm.getMapSize()];

			cm.getReds(reds);
			cm.getGreens(greens);
			cm.getBlues(blues);

			// In the indexed branch only raw palette indices and the transparent index are copied.
			// imageDataOut's palette has to fit those indices already.
			imageDataOut.transparentPixel = cm.getTransparentPixel();

			WritableRaster alphaRaster  = bufferedImage.getRaster();
			int[]          pixelArray   = new int[1];

			for(int y = 0; y < imageDataOut.height; ++y) {
				for(int x = 0; x < imageDataOut.width; ++x) {
					alphaRaster.getPixel(x, y, pixelArray);
					imageDataOut.setPixel(x, y, pixelArray[0]);
				}
			}
		}
	}
	
	/**
	 * Returns an overlayed image, based on the given base image path and for the specified quadrant.
	 * <br>
	 * <br>
	 * <b>Attention!</b> The {@link #releaseImage(ImageReference)} or {@link #releaseImage(OverlayImageReference)} methods must
	 * also be used when the image is no longer needed after usage of this method. If {@link #releaseAllImages()} is used,
	 * all images, including those overlayed once, but not released manually, will be disposed as well.<br>
	 * The base image of the overlay is automatically released afterwards when releasing the overlay image!
	 * 
	 * @param baseImage the base image onto which all overlays are to be added
	 * @param bundleName name of the bundle where both the base image and all overlays are originating from
	 * @param quadrant the quadrant (0-3) to insert the overlay to
	 * @return an image merged from base image and the given overlay
	 */
	public Image getOverlayImage(String baseImage, String bundleName, int quadrant) {
		return createImage(getOverlayImageReference(baseImage, bundleName, quadrant));
	}
	
	/**
	 * @see #getOverlayImage(String, String, int)
	 * @param baseImage the base image onto which all overlays are to be added
	 * @param bundleName name of the bundle where both the base image and all overlays are originating from
	 * @param quadrant the quadrant (0-3) to insert the overlay to
	 * @return a reference to the overlay image
	 */
	public ImageReference getOverlayImageReference(String baseImage, String bundleName, int quadrant) {
		if (quadrant < 0 || quadrant > 3) {
			throw new IllegalArgumentException("quadrant out of range");
		}

		// Quadrant.values() is indexed directly, so 0 to 3 follow the order in which Quadrant
		// declares its constants.
		return new OverlayImageReference(baseImage, bundleName, Quadrant.values()[quadrant]);
	}

	/**
	 * Returns an overlayed image, based on the given base image path and the given overlays.
	 * <br>
	 * <br>
	 * <b>Attention!</b> The {@link #releaseImage(ImageReference)} or {@link #releaseImage(OverlayImageReference)} methods must
	 * also be used when the image is no longer needed after usage of this method. If {@link #releaseAllImages()} is used,
	 * all images, including those overlayed once, but not released manually, will be disposed as well.<br>
	 * The base image of the overlay is automatically released afterwards when releasing the overlay image!
	 * 
	 * @param baseImage the base image onto which all overlays are to be added
	 * @param bundleName name of the bundle where both the base image and all overlays are originating from
	 * @param upperLeft path to the overlay that is to be inserted into the upper left corner
	 * @param upperRight path to the overlay is to be inserted into the upper right corner
	 * @param lowerLeft path to the overlay is to be inserted into the lower left corner
	 * @return an image merged from base image and the given overlays
	 */
	public Image getOverlayImage(String baseImage, String bundleName, String upperLeft, String upperRight, String lowerLeft) {
		return createImage(getOverlayImageReference(baseImage, bundleName, upperLeft, upperRight, lowerLeft));
	}
	
	/**
	 * @see #getOverlayImage(String, String, String, String, String)
	 * @param baseImage the base image onto which all overlays are to be added
	 * @param bundleName name of the bundle where both the base image and all overlays are originating from
	 * @param upperLeft path to the overlay that is to be inserted into the upper left corner
	 * @param upperRight path to the overlay is to be inserted into the upper right corner
	 * @param lowerLeft path to the overlay is to be inserted into the lower left corner
	 * @return a reference to the overlay image
	 */
	public ImageReference getOverlayImageReference(String baseImage, String bundleName, String upperLeft, String upperRight, String lowerLeft) {
		return new OverlayImageReference(baseImage, bundleName, upperRight, lowerLeft, upperLeft);
	}
	
	/**
	 * Sets an UI check to be done during image loading to make sure that the loading thread is the SWT event thread. The default checker ({@link IdleUiThreadChecker}) does nothing.
	 * 
	 * @param uiChecker instance of the checker to be set
	 * @throws NullPointerException if uiChecker is null
	 */
	public void setUiThreadChecker(UiThreadChecker uiChecker) {
		// The checker is never null, so image loading can call assertUiThread without a null
		// check.
		if (uiChecker == null) {
			throw new NullPointerException();
		}

		this.uiChecker = uiChecker;
	}
}
