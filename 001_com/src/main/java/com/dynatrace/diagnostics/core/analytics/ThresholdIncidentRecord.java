package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.core.datacenter.RootExecPath;
import com.dynatrace.diagnostics.core.datacenter.shared.PathInfo;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.server.shared.RuleConfig;
import com.dynatrace.diagnostics.util.TimeProvider;
import com.dynatrace.diagnostics.util.serializer.IgnoredBySerializers;

import java.text.DecimalFormat;

/**
 * ThresholdIncidentRecord derives from IncidentRecord. In addition to the pure
 * incident string, it adds a measurement value to the incident, which was
 * exceeding a severity level. ThresholdIncidentRecord extends IncidentRecord
 * to provide this additional information to other components.
 */
@Deprecated
@IgnoredBySerializers("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ThresholdIncidentRecord extends IncidentRecord {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays -1 unless a measurement is passed in, so records built by the five-argument
	 * constructor (and by the create...ThresholdIncidentRecord factories) report -1.
	 */
	private double measurement = -1d;

	// incident attributes
	private String className = null;
	private String methodName = null;
	private String[] arguments = null;
	private String api = null;
	private String mostSignificantApi = null;

	/**
	 * Instantiates a new threshold incident record.
	 * Warning: ThresholdIncidentRecords constructed with this constructor will lack PurePath information, as there is not execPath supplied!
	 *
	 * @param measurement the measurement
	 * @param severity
	 * {@link com.dynatrace.diagnostics.global.ClientServerConstants.Severity}
	 */
	public ThresholdIncidentRecord(double measurement, ClientServerConstants.Severity severity) {
		// Short message and description start out null and are filled in later through
		// setShortMessage and setDescriptionValues.
		super(null, null, MessageSource.Threshold, severity, TimeProvider.currentTimeMillis());
		this.measurement = measurement;
	}

	/**
	 * Instantiates a new threshold incident record with a RuleConfig and the PurePathInfo of the supplied execPath
	 *
	 * @param measurement
	 * 		the measurement
	 * @param severity
	 * 		{@link com.dynatrace.diagnostics.global.ClientServerConstants.Severity}
	 * @param ruleConfig
	 * 		the RuleConfig of the incident
	 * @param execPath
	 * 		the RootExecPath containing PurePath information
	 */
	public ThresholdIncidentRecord(double measurement, ClientServerConstants.Severity severity, RuleConfig ruleConfig, RootExecPath execPath) {
		super(null, null, MessageSource.Threshold, severity, TimeProvider.currentTimeMillis());
		this.measurement = measurement;
		// The rule config is stored even without an exec path; getRuleConditions returns null only
		// when it is missing.
		super.setRuleConfig(ruleConfig);
		if (execPath != null) {
			PathInfo pathInfo = execPath.getPurePathInfo(false, true);
			if (pathInfo != null) {
				// pathInfo is null, if the path did not contain server side information
				super.setPathInfo(pathInfo);
				// Tag agent id and tag id come from the same PathInfo, so they always describe the
				// same path.
				super.setPathTagAgentId(pathInfo.getTagAgentId());
				super.setPathTagId(pathInfo.getTagId());
			}
		}
	}
	
	public ThresholdIncidentRecord(String shortMessage, String description, MessageSource messageSource, ClientServerConstants.Severity severity, long timestamp) {
		super(shortMessage, description, messageSource, severity, timestamp);
	}

	/**
	 * Instantiates a new threshold incident record.
	 *
	 * @param measurement the measurement
	 * @param severity the severity
	 * {@link com.dynatrace.diagnostics.global.ClientServerConstants.Severity}
	 * @param node the node
	 * @deprecated Deprecated. PurePath is not supplied. Use {@link #ThresholdIncidentRecord(double, com.dynatrace.diagnostics.global.ClientServerConstants.Severity, com.dynatrace.diagnostics.server.shared.RuleConfig, com.dynatrace.diagnostics.core.datacenter.RootExecPath)} instead.
	 */
	@Deprecated
	public ThresholdIncidentRecord(double measurement, ClientServerConstants.Severity severity,
			ExecPathNode node, String mapi, String apiString) {

		super(null, null, MessageSource.Threshold, severity, TimeProvider.currentTimeMillis());
		this.measurement = measurement;

		// node must not be null. Without a meta method no method attributes are kept,
		// hasNodeMethod() stays false, and no path info is attached even if the node has an exec
		// path.
		if (node.getMetaMethod() != null) {
			// TODO write class io serializer for MetaMethods!
			this.className = node.getMetaMethod().getClassName();
			this.methodName = node.getMetaMethod().getName();
			this.arguments = node.getMetaMethod().getArgumentTypeStrings();
			this.api = apiString;
			this.mostSignificantApi = mapi;
			if (node.getExecPath() != null) {
				// Path info is taken from the root path of the node's exec path, not from the node
				// itself.
				PathInfo pathInfo = node.getExecPath().getRootPath()
						.getPurePathInfo(false, true);
				if (pathInfo != null) {
					// pathInfo is null, if the path did not contain server side information
					super.setPathInfo(pathInfo);
					super.setPathTagAgentId(pathInfo.getTagAgentId());
					super.setPathTagId(pathInfo.getTagId());
				}
			}
		}
		
	}

	/**
	 * Gets the measurement.
	 * 
	 * @return the measurement
	 */
	public double getMeasurement() {
		return measurement;
	}

	/**
	 * Sets the time and date when this record was created
	 * 
	 * @param timestamp
	 */
	public void setTimestamp(long timestamp) {
		// Replaces the timestamp taken from TimeProvider at construction.
		super.timestamp = timestamp;
	}

	/**
	 * Sets the short message, appending the node method if one is present
	 * 
	 * @param shortMessage
	 */
	public void setShortMessage(String shortMessage) {
		// With method info the result is e.g. "High CPU - com.Foo.bar(int, String)". The suffix is
		// appended to the passed message, so calling this twice does not stack suffixes.
		String descr = "";
		if (this.hasNodeMethod()) {
			descr = " - " + this.methodToString();
		}
		super.shortMessage = shortMessage + descr;
	}

	/**
	 * The description is only ever set through setDescriptionValues.
	 */
	private void setDescription(String description) {
		super.description = description;
	}

	/**
	 * Sets the long description containing values for the boundaries during the
	 * measurement.
	 * 
	 * @param defaultUpperSevere
	 * @param defaultUpperWarning
	 * @param defaultLowerWarning
	 * @param defaultLowerSevere
	 */
	@Deprecated
	public void setDescriptionValues(double defaultUpperSevere,
			double defaultUpperWarning, double defaultLowerWarning,
			double defaultLowerSevere) {
		StringBuilder sb = new StringBuilder();
		// "0.00" always gives two decimals, e.g. 1234.5 becomes "1234.50" and an unset measurement
		// "-1.00". The decimal separator follows the default locale.
		DecimalFormat df = new DecimalFormat("0.00");
		sb.append("Measured peak value: ").append(df.format(measurement))
				.append(", ");
		sb.append("Upper Severe Bound: ").append(
				df.format(defaultUpperSevere)).append(", ");
		sb.append("Upper Warning Bound: ").append(
				df.format(defaultUpperWarning)).append(", ");
		sb.append("Lower Warning Bound: ").append(
				df.format(defaultLowerWarning)).append(", ");
		sb.append("Lower Severe Bound: ").append(
				df.format(defaultLowerSevere));
		setDescription(sb.toString());
	}

	public void setDescriptionValues(Measure<?> measure) {
		StringBuilder sb = new StringBuilder();
		DecimalFormat df = new DecimalFormat("0.00");
		// The unit is written in brackets, e.g. "[ms]", or "[-]" when the measure has no metric.
		String unit = measure.getMetric() == null ? "[-]" : "["
				+ measure.getMetric().getUnit() + "]";
		sb.append("Measured peak value: ").append(df.format(measurement))
				.append(" ").append(unit).append(", ");
		sb.append("Upper Severe Bound: ").append(
				df.format(measure.getThresholdUpperSevere())).append(", ");
		sb.append("Upper Warning Bound: ").append(
				df.format(measure.getThresholdUpperWarning())).append(", ");
		sb.append("Lower Warning Bound: ").append(
				df.format(measure.getThresholdLowerWarning())).append(", ");
		sb.append("Lower Severe Bound: ").append(
				df.format(measure.getThresholdLowerSevere()));
		setDescription(sb.toString());
	}

	/**
	 * Checks for node method.
	 * 
	 * @return true, if successful
	 */
	public boolean hasNodeMethod() {
		// methodName is only set together with className and arguments, so this also tells whether
		// methodToString can run.
		return this.methodName != null;
	}

	/**
	 * Returns the most relevant incident attributes - className.methodname(argument types)
	 * @return
	 */
	public String methodToString() {

		StringBuilder sb = new StringBuilder();
		sb.append(this.className);
		sb.append('.');
		sb.append(this.methodName);
		sb.append("(");
		// The separator goes only between arguments, so no arguments give "Foo.bar()" and two give
		// "Foo.bar(int, String)".
		boolean isComma = false;
		for (String argument : this.arguments) {
			if (isComma) {
				sb.append(", ");
			}
			sb.append(argument);
			isComma = true;
		}
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Gets the api.
	 * 
	 * @return the api string
	 */
	public String getApi() {
		return api;
	}

	/**
	 * Returns the most significant API of the incident record
	 * 
	 * @return the most significant api
	 */
	public String getMostSignificantApi() {
		return mostSignificantApi;
	}

	public String[] getArguments() {
		return arguments;
	}

	public String getClassName() {
		return className;
	}

	public String getMethodName() {
		return methodName;
	}

	public String getRuleConditions() {

		RuleConfig ruleConfig = getRuleConfig();
		
		if (ruleConfig == null) {
			return null;
		}

		return ruleConfig.getRuleConditionConfigsAsString();
		
	}

	/**
	 * Creates an IncidentRecord with IncidentAction.raised based on an old one
	 * 
	 * @param incidentRecord
	 * @return
	 */
	public static ThresholdIncidentRecord createRaisedThresholdIncidentRecord(
			IncidentRecord incidentRecord) {
		// Only message, description, source, severity and timestamp are copied. Measurement stays
		// -1, and method attributes, rule config and path info are left unset.
		ThresholdIncidentRecord newRaisedIncidentRecord = new ThresholdIncidentRecord(
				incidentRecord.getShortMessage(),
				incidentRecord.getDescription(),
				incidentRecord.getMessageSource(), incidentRecord.getSeverity(),
				incidentRecord.getTimestamp());
		newRaisedIncidentRecord.setIncidentAction(IncidentAction.raised);
		return newRaisedIncidentRecord;
	}

	/**
	 * Creates an IncidentRecord with IncidentAction.ended based on an old one
	 * 
	 * @param incidentRecord
	 * @return
	 */
	public static ThresholdIncidentRecord createEndedThresholdIncidentRecord(
			IncidentRecord incidentRecord) {
		ThresholdIncidentRecord newEndedIncidentRecord = new ThresholdIncidentRecord(
				incidentRecord.getShortMessage(),
				incidentRecord.getDescription(),
				incidentRecord.getMessageSource(), incidentRecord.getSeverity(),
				incidentRecord.getTimestamp() + 1l); // as timestamps must be
														// different if sorted
														// timestamp ascending
														// ('ended' is always
														// one ms after
														// 'raised')
		newEndedIncidentRecord.setIncidentAction(IncidentAction.ended);
		return newEndedIncidentRecord;
	}
}
