package com.dynatrace.diagnostics.server.shared.reporting;

import com.dynatrace.diagnostics.sdk.dashboard.reporting.ReportType;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.Activator;
import com.dynatrace.diagnostics.server.shared.reporting.exception.ReportException;
import com.dynatrace.diagnostics.server.shared.reporting.exception.ReportNotFoundException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

/**
 * The factory class to access the available report renderers.
 * 
 */
public class ReportRendererFactory {

	/**
	 * Loads the logos, and lists every renderer of the type when building the not-found message.
	 */
	private static final Logger logger = Logger.getLogger(ReportRendererFactory.class.getName());
	private static final String COMPANY_LOGO_PATH = "img/companyLogo.png";
	private static final String VENDOR_LOGO_PATH = "img/compuwareLogo.png";
	private static volatile ReportRendererFactory instance;
	private volatile byte[] companyLogoImage;
	private volatile byte[] vendorLogoImage;

	private ReportRendererFactory() {
		// singleton
	}

	/**
	 * Get the singleton instance.
	 * 
	 * @return Returns the singleton instance of the ReportRendererFactory.
	 */
	public static ReportRendererFactory getInstance() {
		// Created lazily on first call.
		if (instance == null) {
			instance = new ReportRendererFactory();
		}
		return instance;
	}

	/**
	 * Returns all available render formats for a given report type.
	 * 
	 * @param type
	 *            The report type to get available rendered formats.
	 * @return A map linking a render format name to a
	 *         {@link ReportRendererDescription}.
	 */
	public Map<String, ReportRendererDescription> getRenderFormats(ReportType type) {
		// Keyed by name in a TreeMap, so results iterate in name order. If two renderers share a
		// name, the later one from getRenderers() replaces the earlier.
		Map<String, ReportRendererDescription> formats = new TreeMap<String, ReportRendererDescription>();
		for (ReportRendererDescription desc : Activator.getDefault().getRenderers()) {
			if (desc.getType().equals(type)) {
				formats.put(desc.getName(), desc);
			}
		}
		return formats;
	}

	/**
	 * Returns all available render formats for a given report supertype.
	 * 
	 * @param type
	 *            The report supertype to get available rendered formats.
	 * @return A map linking a render format name to a
	 *         {@link ReportRendererDescription}.
	 */
	public Map<String, ReportRendererDescription> getRenderFormatsForSupertype(ReportType type) {
		Map<String, ReportRendererDescription> formats = new TreeMap<String, ReportRendererDescription>();
		for (ReportRendererDescription desc : Activator.getDefault().getRenderers()) {
			if (desc.getSuperType().equals(type)) {
				formats.put(desc.getName(), desc);
			}
		}
		return formats;
	}

	/**
	 * This no-argument form includes hidden formats.
	 */
	public Map<String, ReportRendererDescription> getAllRenderFormats() {
		return getAllRenderFormats(true);
	}

	/**
	 * Returns all available render formats for all report types.
	 * 
	 * @param showHiddenFormats
	 *            If true, hidden formats are returned as well.
	 * @return A map linking a render format name to a
	 *         {@link ReportRendererDescription}.
	 */
	public Map<String, ReportRendererDescription> getAllRenderFormats(boolean showHiddenFormats) {
		Map<String, ReportRendererDescription> formats = new TreeMap<String, ReportRendererDescription>();
		for (ReportRendererDescription desc : Activator.getDefault().getRenderers()) {
			if (desc.isHidden() && !showHiddenFormats) {
				continue;
			}
			formats.put(desc.getName(), desc);
		}
		return formats;
	}

	/**
	 * Same filtering as getAllRenderFormats, but keyed by id instead of name.
	 */
	public Map<String, ReportRendererDescription> getAllRenderFormatsById(boolean showHiddenFormats) {
		Map<String, ReportRendererDescription> formats = new TreeMap<String, ReportRendererDescription>();
		for (ReportRendererDescription desc : Activator.getDefault().getRenderers()) {
			if (desc.isHidden() && !showHiddenFormats) {
				continue;
			}
			formats.put(desc.getId(), desc);
		}
		return formats;
	}

	/**
	 * Returns null when there is no Activator. A null or unmatched id falls back to the name of
	 * this type's first format in name order. If the type has no formats, formatId is returned
	 * unchanged, possibly null.
	 */
	public String getFormatNameForId(ReportType type, String formatId) {
		if (Activator.getDefault() == null) {
			return null;
		}

		Map<String, ReportRendererDescription> formats = getRenderFormats(type);

		if (formatId == null) {
			if (formats.size() > 0) {
				return formats.values().iterator().next().getName();
			} else {
				logger.info("Could not find report format with id '" + formatId + "' for report type '" + type.toString() + "'");
				return formatId;
			}
		}
		// Looked up across all types, hidden ones included. An id that belongs to another type
		// therefore takes the fallback branch.
		ReportRendererDescription description = getAllRenderFormatsById(true).get(formatId);
		if (description != null && description.getType().equals(type)) {
			return description.getName();
		} else {
			if (formats.size() > 0) {
				return formats.values().iterator().next().getName();
			} else {
				logger.info("Could not find report format with id '" + formatId + "' for report type '" + type.toString() + "'");
				return formatId;
			}
		}
	}

	/**
	 * Mirrors getFormatNameForId. For an unmatched name it prefers the type's default format
	 * before the first one by name; a null name skips that preference.
	 */
	public String getFormatIdForName(ReportType type, String formatName) {
		if (Activator.getDefault() == null) {
			return null;
		}

		Map<String, ReportRendererDescription> formats = getRenderFormats(type);

		if (formatName == null) {
			if (formats.size() > 0) {
				return formats.values().iterator().next().getId();
			} else {
				logger.info("Could not find report format with name '" + formatName + "' for report type '" + type.toString() + "'");
				return formatName;
			}
		}
		// This map is keyed by name across all types. When two types share a format name only one
		// entry survives, and the other type takes the fallback.
		ReportRendererDescription description = getAllRenderFormats(true).get(formatName);
		if (description != null && description.getType().equals(type)) {
			return description.getId();
		} else {
			if (formats.size() > 0) {
				for (ReportRendererDescription value : formats.values()) {
					if (value.isDefault()) {
						return value.getId();
					}
				}
				return formats.values().iterator().next().getId();
			} else {
				logger.info("Could not find report format with name '" + formatName + "' for report type '" + type.toString() + "'");
				return formatName;
			}
		}
	}

	/**
	 * Returns the renderer for the given format.
	 * 
	 * @param type
	 *            The report type to get the renderer instance.
	 * @param format
	 *            The format to get the renderer instance.
	 * @return The renderer instance to render a report
     *
     * @throws ReportNotFoundException
     *             Thrown if there is no {@link ReportRenderer} for a report
     *             type
	 */
	public ReportRenderer getRenderer(ReportType type, String format) throws ReportException {
		String formatDetailString;

		// load logo images
		if (companyLogoImage == null) {
			// A failed load leaves the field null, so loading is retried on the next call.
			// Renderers then receive null for that image.
			companyLogoImage = loadImage(COMPANY_LOGO_PATH);
		}
		if (vendorLogoImage == null) {
			vendorLogoImage = loadImage(VENDOR_LOGO_PATH);
		}

		// 1st: try to find the default renderer if no format was provided or we
		// couldn't find the provided one
		// we want to use the default renderer if different renderers are able
		// to render the same formats
		for (ReportRendererDescription desc : Activator.getDefault().getRenderers()) {
			// A null or empty format matches every renderer of the type; otherwise the match is on
			// id, not name.
			if (desc.getType().equals(type) && (format == null || format.isEmpty() || desc.getId().equals(format))) {
				// use the default renderer
				if (desc.isDefault()) {
					ReportRenderer renderer = desc.getRenderer();
					renderer.setDefaultImages(companyLogoImage, vendorLogoImage);
					logger.fine("Found default report renderer: '" + desc.getName() + "' for report type: '" + type + "' using implementation '" + renderer.getClass().getSimpleName() + "'");
					return renderer;
				}
			}
		}

		// 2nd: get the first matching renderer; hidden ones only if a format
		// was explicitly given
		for (ReportRendererDescription desc : Activator.getDefault().getRenderers()) {
			if (desc.getType().equals(type) && (format == null || format.isEmpty() || desc.getId().equals(format))) {
				// && binds tighter than ||. The condition reads "format given, or renderer not
				// hidden", so without a format hidden renderers are skipped here.
				if (format != null && !format.isEmpty() || !desc.isHidden()) {
					ReportRenderer renderer = desc.getRenderer();
					renderer.setDefaultImages(companyLogoImage, vendorLogoImage);
					logger.fine("Found report renderer: '" + desc.getName() + "' for report type: '" + type + "' using implementation '" + renderer.getClass().getSimpleName() + "'");
					return renderer;
				}
			}
		}

		// 3rd: hidden renderer case
		for (ReportRendererDescription desc : Activator.getDefault().getRenderers()) {
			// Reached only when no format was given and every renderer of the type is hidden. An
			// explicit format that matched already returned above.
			if (desc.getType().equals(type) && (format == null || format.isEmpty() || desc.getId().equals(format))) {
				ReportRenderer renderer = desc.getRenderer();
				renderer.setDefaultImages(companyLogoImage, vendorLogoImage);
				logger.fine("Found hidden report renderer: '" + desc.getName() + "' for report type: '" + type + "' using implementation '" + renderer.getClass().getSimpleName() + "'");
				return renderer;
			}
		}

		// there is no renderer that can render that report + format, throw
		// exception
		List<String> formats = new ArrayList<String>();
		List<String> formatDetailList = new ArrayList<String>();
		for (ReportRendererDescription desc : Activator.getDefault().getRenderers()) {
			if (desc.getType().equals(type)) {
				if (desc.isHidden() && desc.isDefault()) {
					formats.add(TextUtils.merge("{0}/{1} (Hidden) (Default)", desc.getId(), desc.getName()));
					formatDetailList.add(TextUtils.merge(Messages.ReportRendererFactory_HIDDEN_DEFAULT_RENDER_DESCRIPTION, desc.getId(), desc.getName()));
				} else {
					if (desc.isHidden()) {
						formats.add(TextUtils.merge("{0}/{1} (Hidden)", desc.getId(), desc.getName()));
						formatDetailList.add(TextUtils.merge(Messages.ReportRendererFactory_HIDDEN_RENDER_DESCRIPTION, desc.getId(), desc.getName()));
					} else if (desc.isDefault()) {
						formats.add(TextUtils.merge("{0}/{1} (Default)", desc.getId(), desc.getName()));
						formatDetailList.add(TextUtils.merge(Messages.ReportRendererFactory_DEFAULT_RENDER_DESCRIPTION, desc.getId(), desc.getName()));
					} else {
						formats.add(desc.getName());
						formatDetailList.add(desc.getName());
					}
				}
			}
		}
		String formatString;
		// An empty format takes this branch and is reported as unknown.
		if (format != null) {
			formatString = TextUtils.merge("Format ''{0}'' is unknown for report type ''{1}'', known formats for this report type are: {2}", format, type, TextUtils.enumerate(formats));
			formatDetailString = TextUtils.merge(Messages.ReportRendererFactory_EXCEPTION_MESSAGE_FORMAT_IS_UNKOWN_FOR_REPORT_TYPE, format, type, TextUtils.enumerate((formatDetailList)));
		} else {
			formatString = TextUtils.merge("No suitable format found for report type ''{0}'', known formats for this report type are: {1}", type, TextUtils.enumerate((formats)));
			formatDetailString = TextUtils.merge(Messages.ReportRendererFactory_EXCEPTION_MESSAGE_NO_SUITABLE_FORMAT_FOUND_FOR_REPORT_TYPE, type, TextUtils.enumerate((formatDetailList)));
		}
		throw new ReportNotFoundException(formatString, formatDetailString);
	}

	/**
	 * Returns whether a report for a given report type is page oriented or
	 * not.
	 * 
	 * @param type
	 *            The report type to get the page orientation information.
	 * @return Returns true if the renderer for the given type supports page
	 *         oriented output.
	 */
	public boolean isPageOriented(ReportType type) {
		// The type's default renderer decides. Otherwise the first renderer of the type decides,
		// and false is returned when the type has none.
		for (ReportRendererDescription desc : Activator.getDefault().getRenderers()) {
			if (desc.getType().equals(type)) {
				if (desc.isDefault()) {
					return desc.isPageOriented();
				}
			}
		}

		for (ReportRendererDescription desc : Activator.getDefault().getRenderers()) {
			if (desc.getType().equals(type)) {
				return desc.isPageOriented();
			}
		}

		return false;
	}

	/**
	 * Loads an image with a given path from the bundle as PNG bytes.
	 * 
	 * @param path
	 * @return byte[]
	 */
	private static byte[] loadImage(String path) {
		try {
			// The bundle image is re-encoded as PNG bytes.
			return LayoutComponentUtils.createByteArrayFromImage(ImageIO.read(Activator.getDefault().getBundle().getEntry(path)), "png");
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Could not read image " + path + ": " + e.getMessage() + ". Check the server's temp dir and its permissions.", e);
			return null;
		}
	}

}
