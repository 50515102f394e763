package com.dynatrace.diagnostics.sdk.dashboard.internal;

import com.dynatrace.diagnostics.sdk.analytics.AnalyticsDescriptorInterface;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.DataProviderInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractPortletViewer;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInitializationException;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.ViewerControllerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletReporterInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.RequestResponseHandlerInterface;
import com.dynatrace.diagnostics.sdk.resources.BaseConstants;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.BundleReference;

/**
 * A portlet type described by one line of a portlet type file (see
 * {@link com.dynatrace.diagnostics.sdk.dashboard.PortletTypeRegistry}): it names the classes of
 * its parts, which are loaded and created by reflection when asked for.
 */
public class PortletType implements PortletTypeInterface {

	private static final Logger log = Logger.getLogger(PortletType.class.getName());

	public static final String FLAG_USER = "user";
	public static final String FLAG_SESSION = "session";
	public static final String FLAG_COMPARE = "compare";
	public static final String FLAG_REPORT = "report";
	public static final String FLAG_SERVER_SESSIONS = "serverSessions";
	public static final String FLAG_DRILLDOWN = "drilldown";
	public static final String FLAG_ERROR = "error";
	/** A dashboard holds at most one dashlet of the type. */
	public static final String FLAG_SINGLE = "single";

	private final String id;
	private final String name;
	private final String description;
	private final ImageReference icon;
	private final Set<String> flags;
	private final String configClass;
	private final String viewerClass;
	private final String dataProviderClass;
	private final String handlerClass;
	private final String tableConfigClass;
	private final String reporterClass;
	private final String summaryProviderClass;
	private final ClassLoader classLoader;
	private DiagnosticsCategory diagnosticsCategory;
	private AnalyzerType analyzerType;
	private String analyticsDescriptorClass;
	private String[] filterCriterionClasses = new String[0];
	private String xmlTagName;

	public PortletType(String id, String name, String description, ImageReference icon, String[] flags, String configClass, String viewerClass,
			String dataProviderClass, String handlerClass, String tableConfigClass, String reporterClass, String summaryProviderClass,
			ClassLoader classLoader) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.icon = icon;
		this.flags = new HashSet<String>(Arrays.asList(flags));
		this.configClass = configClass;
		this.viewerClass = viewerClass;
		this.dataProviderClass = dataProviderClass;
		this.handlerClass = handlerClass;
		this.tableConfigClass = tableConfigClass;
		this.reporterClass = reporterClass;
		this.summaryProviderClass = summaryProviderClass;
		this.classLoader = classLoader;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String getXmlTagName() {
		return xmlTagName;
	}

	public void setXmlTagName(String xmlTagName) {
		this.xmlTagName = xmlTagName;
	}

	@Override
	public ImageReference getIcon() {
		return icon;
	}

	public boolean hasFlag(String flag) {
		return flags.contains(flag);
	}

	@Override
	public boolean isUserType() {
		return flags.contains(FLAG_USER);
	}

	@Override
	public boolean requiresSessionReference() {
		return flags.contains(FLAG_SESSION);
	}

	@Override
	public boolean isComparable() {
		return flags.contains(FLAG_COMPARE);
	}

	@Override
	public boolean supportsReporting() {
		return flags.contains(FLAG_REPORT) && reporterClass != null;
	}

	@Override
	public boolean supportsServerSessions() {
		return flags.contains(FLAG_SERVER_SESSIONS);
	}

	@Override
	public boolean getAllowMultipleInstances() {
		return !flags.contains(FLAG_SINGLE);
	}

	/** The symbolic name of the bundle whose class loader loads the type's classes. */
	@Override
	public String getContributor() {
		return classLoader instanceof BundleReference ? ((BundleReference) classLoader).getBundle().getSymbolicName() : null;
	}

	@Override
	public boolean isAvailableInDrillDownMenu() {
		return flags.contains(FLAG_DRILLDOWN);
	}

	public String getConfigClassName() {
		return configClass;
	}

	public String getViewerClassName() {
		return viewerClass;
	}

	@Override
	public String getDataProviderClassName() {
		return dataProviderClass;
	}

	public String getRequestResponseHandlerClassName() {
		return handlerClass;
	}

	public String getTableConfigClassName() {
		return tableConfigClass;
	}

	public String getReporterClassName() {
		return reporterClass;
	}

	@Override
	public PortletConfig<?> createPortletConfig() throws PortletInitializationException {
		PortletConfig<?> config = create(configClass, "configuration", PortletConfig.class, new Class<?>[] { PortletTypeInterface.class }, this);
		// a new dashlet's filter holds a criterion of each type it supports, which its filter editors and its data read
		for (Class<? extends AbstractFilterCriterion> criterionType : getSupportedFilterCriterionTypes()) {
			try {
				config.getFilterConfig().addCriterion(AbstractFilterCriterion.createNewInstance(criterionType));
			} catch (InstantiationException | IllegalAccessException e) {
				log.log(Level.WARNING, "Dashlet type '" + id + "' cannot create its filter criterion " + criterionType.getName(), e);
			}
		}
		return config;
	}

	@Override
	public DataProviderInterface createDataProvider(PortletConfig<?> config) throws PortletInitializationException {
		return create(dataProviderClass, "data provider", DataProviderInterface.class, new Class<?>[] { PortletConfig.class }, config);
	}

	@Override
	public RequestResponseHandlerInterface createRequestResponseHandler() throws PortletInitializationException {
		return create(handlerClass, "request handler", RequestResponseHandlerInterface.class, new Class<?>[0]);
	}

	/** A data provider of a new configuration of the type makes its requests and responses. */
	@Override
	public com.dynatrace.diagnostics.sdk.dashboard.requests.RequestResponseCreatorInterface createRequestResponseCreator() throws PortletInitializationException {
		return createDataProvider(createPortletConfig());
	}

	/** Types of a plug-in write in the serializer space of their bundle; the client's own types in the default one. */
	@Override
	public String getPluginSerializerSpaceID() {
		String contributor = getContributor();
		return BaseConstants.ID_CLIENT.equals(contributor) ? null : contributor;
	}

	@Override
	public AbstractPortletViewer<?, ?> createViewer(PortletInterface portlet, ViewerControllerInterface controller) throws PortletInitializationException {
		return create(viewerClass, "viewer", AbstractPortletViewer.class, new Class<?>[] { PortletInterface.class, ViewerControllerInterface.class },
				portlet, controller);
	}

	/** The reporter of the type's dashlets. */
	public PortletReporterInterface createReporter() throws PortletInitializationException {
		return create(reporterClass, "reporter", PortletReporterInterface.class, new Class<?>[0]);
	}

	@Override
	public TableConfiguration<?> createTableConfig() throws PortletInitializationException {
		return create(tableConfigClass, "table configuration", TableConfiguration.class, new Class<?>[0]);
	}

	/** The provider of the summary tooltips and details of the type's rows; a plain one if the type names none. */
	@Override
	public SummaryDetailsProvider<?> createSummaryContentProvider() throws PortletInitializationException {
		if (summaryProviderClass == null) {
			return new SummaryDetailsProvider<Object>();
		}
		return create(summaryProviderClass, "summary provider", SummaryDetailsProvider.class, new Class<?>[0]);
	}

	/**
	 * Creates an instance of the named class with the constructor that takes the given parameter
	 * types.
	 */
	protected <X> X create(String className, String part, Class<X> expected, Class<?>[] parameterTypes, Object... arguments)
			throws PortletInitializationException {
		if (className == null) {
			throw new PortletInitializationException("Dashlet type '" + id + "' has no " + part);
		}
		try {
			Class<?> clazz = Class.forName(className, true, classLoader);
			if (!expected.isAssignableFrom(clazz)) {
				throw new PortletInitializationException("The " + part + " class " + className + " of dashlet type '" + id + "' is no "
						+ expected.getSimpleName());
			}
			Constructor<?> constructor = clazz.getConstructor(parameterTypes);
			return expected.cast(constructor.newInstance(arguments));
		} catch (InvocationTargetException e) {
			throw new PortletInitializationException("Failed to create the " + part + " of dashlet type '" + id + "'", e.getCause());
		} catch (ReflectiveOperationException | LinkageError e) {
			throw new PortletInitializationException("Failed to create the " + part + " of dashlet type '" + id + "'", e);
		}
	}

	/**
	 * Sets what the type's analysis is: its cockpit group, its analyzer, the class of its analytics
	 * descriptor and the classes of the filter criteria it supports (each may be null).
	 */
	public void setAnalysis(DiagnosticsCategory diagnosticsCategory, AnalyzerType analyzerType, String analyticsDescriptorClass,
			String[] filterCriterionClasses) {
		this.diagnosticsCategory = diagnosticsCategory;
		this.analyzerType = analyzerType;
		this.analyticsDescriptorClass = analyticsDescriptorClass;
		this.filterCriterionClasses = filterCriterionClasses == null ? new String[0] : filterCriterionClasses.clone();
	}

	@Override
	public DiagnosticsCategory getDiagnosticsCategory() {
		return diagnosticsCategory;
	}

	@Override
	public AnalyzerType getAnalyzerType() {
		return analyzerType;
	}

	/** A new descriptor of the class the type names; null if it names none or it cannot be made. */
	@Override
	public AnalyticsDescriptorInterface getAnalyticsDescriptor() {
		if (analyticsDescriptorClass == null) {
			return null;
		}
		try {
			return create(analyticsDescriptorClass, "analytics descriptor", AnalyticsDescriptorInterface.class, new Class<?>[0]);
		} catch (PortletInitializationException e) {
			log.log(Level.WARNING, e.getMessage(), e);
			return null;
		}
	}

	/** The filter criterion classes the type names; those that cannot be loaded are left out. */
	@Override
	public Set<Class<? extends AbstractFilterCriterion>> getSupportedFilterCriterionTypes() {
		Set<Class<? extends AbstractFilterCriterion>> types = new HashSet<Class<? extends AbstractFilterCriterion>>();
		for (String className : filterCriterionClasses) {
			try {
				types.add(Class.forName(className, false, classLoader).asSubclass(AbstractFilterCriterion.class));
			} catch (ClassNotFoundException | ClassCastException | LinkageError e) {
				log.log(Level.WARNING, "Dashlet type '" + id + "' names the filter criterion " + className + " that cannot be used", e);
			}
		}
		return types;
	}

	@Override
	public String toString() {
		return id;
	}
}
