package com.dynatrace.diagnostics.sdk.dashboard;

import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.dashboard.internal.DiagnosticsCategory;
import com.dynatrace.diagnostics.sdk.dashboard.internal.PortletType;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The portlet types, by id. They are read from the portlet type files ({@value #TYPE_FILE}) that
 * the parts holding portlets ship; each line of such a file is one type, its fields separated by
 * tabs:
 * 
 * <pre>
 * id  name  description  icon  flags  config  viewer  dataProvider  requestHandler  tableConfig  reporter  [summaryProvider
 *   category  analyzer  analyticsDescriptor  filterCriteria  xmlTag]
 * </pre>
 * 
 * "-" stands for an empty field, lines starting with "#" are comments. The icon is
 * "bundle:path" or a path of the SDK bundle; the flags (see {@link PortletType}) are separated by
 * commas; the class fields name the classes created for the type. Types can be ignored by id
 * (e.g. in simple client mode); an ignored type is not found.
 */
public class PortletTypeRegistry implements PortletTypeRegistryInterface {

	private static final Logger logger = Logger.getLogger(PortletTypeRegistry.class.getName());

	public static final String TYPE_FILE = "META-INF/portlettypes.tsv"; //$NON-NLS-1$

	private static PortletTypeRegistry instance;

	private final Map<String, PortletTypeInterface> types = new LinkedHashMap<String, PortletTypeInterface>();
	private final Set<String> ignored = new HashSet<String>();
	private final Set<String> readFiles = new HashSet<String>();
	private String[] explicitSystemPortletTypes = new String[0];

	/** An empty registry; {@link #getInstance()} gives the one filled from the type files. */
	public PortletTypeRegistry() {
	}

	public static synchronized PortletTypeRegistry getInstance() {
		if (instance == null) {
			PortletTypeRegistry registry = new PortletTypeRegistry();
			// first, so that a type file the context loader sees too keeps this loader (its bundle contributes the type)
			registry.loadTypeFiles(PortletTypeRegistry.class.getClassLoader());
			ClassLoader context = Thread.currentThread().getContextClassLoader();
			if (context != null && context != PortletTypeRegistry.class.getClassLoader()) {
				registry.loadTypeFiles(context);
			}
			instance = registry;
		}
		return instance;
	}

	/**
	 * Reads every type file the class loader sees and that no loader read before (a context loader
	 * may find the same files); its classes are loaded by that loader.
	 */
	public void loadTypeFiles(ClassLoader classLoader) {
		try {
			Enumeration<URL> urls = classLoader.getResources(TYPE_FILE);
			while (urls.hasMoreElements()) {
				URL url = urls.nextElement();
				if (!readFiles.add(url.toString())) {
					continue;
				}
				try (InputStream in = url.openStream()) {
					load(in, classLoader);
				} catch (IOException e) {
					logger.log(Level.WARNING, "Cannot read dashlet types from " + url, e);
				}
			}
		} catch (IOException e) {
			logger.log(Level.WARNING, "Cannot look up dashlet type files", e);
		}
	}

	/**
	 * Registers the types of one type file; a type of an id already registered replaces it.
	 * 
	 * @throws IOException if the file cannot be read or a line is not a type
	 */
	public synchronized void load(InputStream in, ClassLoader classLoader) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		String line;
		int lineNr = 0;
		while ((line = reader.readLine()) != null) {
			lineNr++;
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\t", -1);
			if (f.length < 11 || f.length > 17 || value(f[0]) == null) {
				throw new IOException("line " + lineNr + ": a dashlet type needs 11 to 17 fields separated by tabs, starting with its id: " + line);
			}
			String flags = value(f[4]);
			PortletType type = new PortletType(f[0].trim(), value(f[1]) != null ? value(f[1]) : f[0].trim(), value(f[2]), icon(value(f[3])),
					flags == null ? new String[0] : flags.split(" *, *"), value(f[5]), value(f[6]), value(f[7]), value(f[8]), value(f[9]),
					value(f[10]), f.length > 11 ? value(f[11]) : null, classLoader);
			String category = f.length > 12 ? value(f[12]) : null;
			String analyzer = f.length > 13 ? value(f[13]) : null;
			String filterCriteria = f.length > 15 ? value(f[15]) : null;
			try {
				type.setAnalysis(category == null ? null : DiagnosticsCategory.valueOf(category), analyzer == null ? null : AnalyzerType.fromAnalyzerID(analyzer),
						f.length > 14 ? value(f[14]) : null, filterCriteria == null ? null : filterCriteria.split(" *, *"));
			} catch (IllegalArgumentException e) {
				throw new IOException("line " + lineNr + ": no such cockpit category: " + category, e);
			}
			type.setXmlTagName(f.length > 16 ? value(f[16]) : null);
			register(type);
		}
	}

	private static String value(String field) {
		String v = field.trim();
		return v.isEmpty() || "-".equals(v) ? null : v;
	}

	private static ImageReference icon(String icon) {
		if (icon == null) {
			return null;
		}
		int colon = icon.indexOf(':');
		return colon < 0 ? new ImageReference(icon) : new ImageReference(icon.substring(0, colon), icon.substring(colon + 1));
	}

	public synchronized void register(PortletTypeInterface type) {
		types.put(type.getId(), type);
	}

	@Override
	public synchronized PortletTypeInterface getPortletType(String id) {
		return ignored.contains(id) ? null : types.get(id);
	}

	/** All types that are not ignored. */
	@Override
	public synchronized Collection<PortletTypeInterface> getPortletTypes() {
		List<PortletTypeInterface> result = new ArrayList<PortletTypeInterface>();
		for (PortletTypeInterface type : types.values()) {
			if (!ignored.contains(type.getId())) {
				result.add(type);
			}
		}
		return Collections.unmodifiableList(result);
	}

	/** The types users may add themselves. */
	@Override
	public synchronized Collection<PortletTypeInterface> getUserPortletTypes() {
		List<PortletTypeInterface> result = new ArrayList<PortletTypeInterface>();
		for (PortletTypeInterface type : getPortletTypes()) {
			if (type.isUserType()) {
				result.add(type);
			}
		}
		return Collections.unmodifiableList(result);
	}

	/** The type shown in place of a portlet that failed; <code>null</code> if no type is flagged so. */
	public synchronized PortletTypeInterface getErrorPortletType() {
		for (PortletTypeInterface type : types.values()) {
			if (type instanceof PortletType && ((PortletType) type).hasFlag(PortletType.FLAG_ERROR)) {
				return type;
			}
		}
		return null;
	}

	/** Replaces the ids of the types to ignore. */
	public synchronized void setPortletTypesToIgnore(String[] ids) {
		ignored.clear();
		addPortletTypesToIgnore(ids);
	}

	public synchronized void addPortletTypesToIgnore(String[] ids) {
		Collections.addAll(ignored, ids);
	}

	public synchronized void setExplicitSystemPortletTypes(String[] ids) {
		explicitSystemPortletTypes = ids.clone();
	}

	public synchronized String[] getExplicitSystemPortletTypes() {
		return explicitSystemPortletTypes.clone();
	}
}
