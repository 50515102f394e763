/*
 * Converts measure definitions to and from a binary stream for client/server exchange, with the
 * layout chosen by the version this serializer is built for. Writing and reading mirror each other
 * field for field. The stream holds a type ordinal, the error detection type and severity, and a
 * block specific to the measure type. A shared tail follows: flags, display settings, description,
 * optional color, thresholds, an optional metric reference and the core measure data handled by
 * the superclass. Strings, colors, thresholds and nested measure or metric references go through
 * the emitter on write and the resolver on read. A change to field order on one side must be made
 * on the other side in the same place, or every later field is read from the wrong offset.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.measure;

import com.dynatrace.diagnostics.core.datacenter.shared.ErrorEvaluationSeverity;
import com.dynatrace.diagnostics.core.datacenter.shared.ErrorTransactionType;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.GeoDetailLevelEnum;
import com.dynatrace.diagnostics.core.realtime.measures.ActionMatcher;
import com.dynatrace.diagnostics.core.realtime.measures.ApiMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.BrowserPerformanceJavaScriptMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.BrowserPerformanceMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.BrowserPerformanceNetworkMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.BrowserPerformanceRenderingMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.BrowserPerformanceServerMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.BtValueMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.CicsTransactionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.ClientMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.CollectorMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.DbMySQLPerformanceMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.DbOraclePerformanceMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.DbSqlServerPerformanceMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.EndUserActionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.EndUserErrorMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.EndUserPageActionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.EndUserPageMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.EndUserStreamingMediaMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.EndUserVisitMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.ErrorDetectionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.ExceptionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.GarbageCollectionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.HadoopMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.HostPerformanceMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.ImsApplicationMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.ImsTransactionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.JdbcMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.JmsMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.JmxMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.JmxRateMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.JndiMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.JvmStatMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.LoggingMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MemoryPoolMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MethodMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.core.realtime.measures.MobileActionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MobileErrorMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MobileWebRequestResponseTimeMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MonitorMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.PageMatcher;
import com.dynatrace.diagnostics.core.realtime.measures.PerfMonMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.PerfMonRateMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.PhpErrorMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.PhpMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.PmiMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.PmiRateMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.ProcessPerformanceMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.RateMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.TierSubPathMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.TransactionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.VersionComparison;
import com.dynatrace.diagnostics.core.realtime.measures.ViolationMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.WebServiceMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.WebrequestMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.WebserverMeasure;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.serializer.AbstractMeasureReferenceSerializer30;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.CoreMeasure;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.global.ServiceContext;
import com.dynatrace.diagnostics.global.StaticMeasureKey;
import com.dynatrace.diagnostics.infrastructure.InfrastructureType;
import com.dynatrace.diagnostics.sdk.core.ReferenceManagerInterface;
import com.dynatrace.diagnostics.sdk.string.StringMatch;
import com.dynatrace.diagnostics.sdk.string.StringMatcher;
import com.dynatrace.diagnostics.sdk.uem.Zone;
import com.dynatrace.diagnostics.sdk.units.Rate;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.RuleConditionConfig;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.AbstractZosTransactionNodeAttachment;
import com.dynatrace.diagnostics.util.KeyValuePair;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ClientServerMeasureReferenceSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
	extends AbstractMeasureReferenceSerializer30<MeasureReference<? extends MeasureConfig>, Measure<? extends MeasureConfig>, EmitterType, ResolverType, Boolean, MeasureContext> {


	/** flag index capacity starts with 0 */
	private static final int userDefinedFlag = 1;
	/**
	 * Index in the shared flags byte that marks the metric reference as written in three key id
	 * strings rather than through the emitter. When it is set, the reader needs a metric group
	 * factory in its context. Index 0 of this byte is not used by the code here.
	 */
	private static final int metricReferenceFlag = 2;
	/**
	 * Set only when the measure has a color. It tells the reader that a color value follows the
	 * description; otherwise the reader goes straight on to the thresholds.
	 */
	private static final int rgbColorFlag = 3;

	
	/** flag index capacity starts with 0 */
	private static final int matchCaseSensitiveFlag = 0;
	/**
	 * Indices in the separate match flags byte written by JDBC, JMS and method measures. They live
	 * in a different byte from the shared flags above, so index 1 here and userDefinedFlag never
	 * meet.
	 */
	private static final int matchIgnoreWhitespacesFlag = 1;
	
	/** flag index capacity starts with 0 */
	private static final int manuallyConfiguredFlag = 2;

	/**
	 * Used only for the FINE diagnostics written when a metric reference given by key ids cannot
	 * be found while reading.
	 */
	private static final Logger logger = Logger.getLogger(ClientServerMeasureReferenceSerializer30.class.getName());

	/**
	 * Version limit (inclusive) that determines if the legacy serialization format should be
	 * used and additional fields serialized
	 */
	private static final Version legacyVersionLimit = Version.version_6_5_0_release;

	/**
	 * Both directions gate optional fields on currentVersion, so a stream must be read by an
	 * instance built for the same version that wrote it.
	 */
	public ClientServerMeasureReferenceSerializer30(Version currVersion) {
		super(currVersion);
	}

	/**
	 * Supplies an empty reference for the superclass to fill, typed with the base MeasureConfig.
	 */
	@Override
	protected MeasureReference<? extends MeasureConfig> createNewReference() {
		return new MeasureReference<MeasureConfig>();
	}

	/**
	 * Delegates to the resolver, so reference handling while reading uses whatever manager the
	 * resolver carries.
	 */
	@Override
	protected ReferenceManagerInterface getReferenceManager(ResolverType resolver) {
		return resolver.getReferenceManager();
	}
	
	/**
	 * Rebuilds a measure from exactly the bytes serializeDataObject wrote: three header values,
	 * the block for the measure type, then the shared tail. Each case constructs the concrete
	 * class and sets its fields in stream order. The measure context goes to every nested measure
	 * reference lookup. It must hold a metric group factory whenever the writer converted metric
	 * references to key ids. Types without a case throw IllegalArgumentException before any tail
	 * bytes are consumed.
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected CoreMeasure<?> deserializeDataObject(DataInputInterface input, ResolverType resolver, MeasureContext measureContext) throws IOException {

		//deserialize actual data
		MeasureType measureType = MeasureType.fromOrdinal(input.readInt());
		// The error type and severity are read here because the writer puts them right after the
		// type ordinal. They are applied to the measure only at the end, once it exists.
		ErrorTransactionType measureErrorType = ErrorTransactionType.fromOrd(input.readInt());
		ErrorEvaluationSeverity errorEvaluationSeverity = ErrorEvaluationSeverity.fromOrd(input.readByte());
		// Every case assigns this and the default throws, so the tail code below always has a
		// measure to fill.
		Measure<?> retVal = null;
		
		// Each case must read its fields in the same order and widths as the matching case in
		// serializeDataObject. For example, a JDBC measure is the SQL string, one match byte, then
		// one flags byte.
		switch(measureType) {
		case Measure: {
				retVal = new Measure<>();
			}
			break;
		case ApiMeasure: {
				ApiMeasure tmpRetVal = new ApiMeasure();
				retVal = tmpRetVal;
				// The match mode comes before the API string here, the reverse of most other
				// types, as the writer emits it.
				tmpRetVal.setApiMatchCompatible(StringMatch.fromOrd(input.readByte()));
				tmpRetVal.setApi(resolver.resolveString(input));
			}
			break;
		case CollectorMeasure: {
				retVal = new CollectorMeasure();
			}
			break;
		case ClientMeasure: {
				retVal = new ClientMeasure();
			}
			break;
		case ExceptionMeasure: {
				ExceptionMeasure tmpRetVal = new ExceptionMeasure();
				retVal = tmpRetVal;
				tmpRetVal.setThrowableClassMatch(StringMatch.fromOrd(input.readByte()));
				tmpRetVal.setThrowableClass(resolver.resolveString(input));
				tmpRetVal.setExceptionType(ExceptionMeasure.ExceptionType.fromOrd(input.readByte()));
				// Message match and message are in the stream only from version 5.1.0 on. For
				// older streams the measure keeps the values it had after construction.
				if(currentVersion.isVersionGreaterOrEqual(Version.version_5_1_0_release)) {
					tmpRetVal.setMessageMatch(StringMatch.fromOrd(input.readByte()));
					tmpRetVal.setMessage(resolver.resolveString(input));
				}
			}
			break;
		case GarbageCollectionMeasure: {
				GarbageCollectionMeasure tmpRetVal = new GarbageCollectionMeasure();
				retVal = tmpRetVal;
				// JVM and collector ids travel as raw bytes, not as enum ordinals.
				tmpRetVal.setJvmId(input.readByte());
				tmpRetVal.setGarbageCollectorId(input.readByte());
			}
			break;
		case JdbcMeasure: {
				JdbcMeasure tmpRetVal = new JdbcMeasure();
				retVal = tmpRetVal;
				tmpRetVal.setSql(resolver.resolveString(input));
				tmpRetVal.setSqlMatch(StringMatch.fromOrd(input.readByte()));
				// One byte carries both booleans. For example, a measure that is case sensitive
				// but does not ignore whitespace has only index 0 set, which reads back as true
				// and false.
				byte matchFlags = input.readByte();
				tmpRetVal.setMatchCaseSensitive(isFlagSet(matchFlags, matchCaseSensitiveFlag));
				tmpRetVal.setMatchIgnoreWhitespaces(isFlagSet(matchFlags, matchIgnoreWhitespacesFlag));
			}
			break;
		case JmsMeasure: {
				JmsMeasure tmpRetVal = new JmsMeasure();
				retVal = tmpRetVal;
				// Besides the destination and its match flags, a JMS measure carries value
				// matching, evaluation, tagged regex and used method. Each enum is one ordinal
				// byte.
				tmpRetVal.setDestinationName(resolver.resolveString(input));
				tmpRetVal.setDestinationNameMatch(StringMatch.fromOrd(input.readByte()));
				byte matchFlags = input.readByte();
				tmpRetVal.setMatchCaseSensitive(isFlagSet(matchFlags, matchCaseSensitiveFlag));
				tmpRetVal.setMatchIgnoreWhitespaces(isFlagSet(matchFlags, matchIgnoreWhitespacesFlag));
				tmpRetVal.setValueToMatch(resolver.resolveString(input));
				tmpRetVal.setMatch(Measure.Match.fromOrd(input.readByte()));
				tmpRetVal.setEvaluation(Measure.Evaluation.fromOrd(input.readByte()));
				tmpRetVal.setTaggedRegex(resolver.resolveString(input));
				tmpRetVal.setUsedMethod(Measure.UsedMethod.fromOrd(input.readByte()));
			}
			break;
		case JmxMeasure: {
				retVal = new JmxMeasure();
			}
			break;
		case ProcessPerformanceMeasure: {
				retVal = new ProcessPerformanceMeasure();
			}
			break;
		case HostPerformanceMeasure: {
				HostPerformanceMeasure tmpRetVal = new HostPerformanceMeasure();
				retVal = tmpRetVal;
				// The host filter is a boolean, then a count, then that many id and type-name
				// string pairs. A count of zero adds nothing to the set the measure returns.
				tmpRetVal.setApplyHostFilter( input.readBoolean() );
				
				int setSize = input.readInt();
				Set<HostPerformanceMeasure.InfrastructureHostFilterElement> hostFilterConfiguration = tmpRetVal.getHostFilterConfiguration();
				
				for( int i=0; i < setSize; ++i ){
					String id = resolver.resolveString( input );
					String type = resolver.resolveString( input );

					
					// The type is recovered from its tag name, the same name the writer emits with
					// getTagName, not from an ordinal.
					InfrastructureType resolveName = InfrastructureType.resolveName( type );
					hostFilterConfiguration.add( new HostPerformanceMeasure.InfrastructureHostFilterElement( id, resolveName ) );
				}
			}
			break;
		case WebserverMeasure: {
				retVal = new WebserverMeasure();
			}
			break;
		case JndiMeasure: {
				JndiMeasure tmpRetVal = new JndiMeasure();
				retVal = tmpRetVal;
				tmpRetVal.setLookupName(resolver.resolveString(input));
				tmpRetVal.setLookupNameMatch(StringMatch.fromOrd(input.readByte()));
			}
			break;
		case ViolationMeasure: {
				ViolationMeasure tmpRetVal = new ViolationMeasure();
				retVal = tmpRetVal;
				// The source is a nested measure reference read through the resolver with the same
				// measure context, followed by the threshold severity byte.
				tmpRetVal.setSourceMeasureReference(resolver.resolveMeasureReference(input, measureContext));
				tmpRetVal.setThresholdSeverity(RuleConditionConfig.ThresholdSeverityType.fromOrd(input.readByte()));
			}
			break;
		case ErrorDetectionMeasure: {
				ErrorDetectionMeasure tmpRetVal = new ErrorDetectionMeasure();
				retVal = tmpRetVal;
				// Same layout as a violation measure: nested source reference, then severity byte.
				tmpRetVal.setSourceMeasureReference(resolver.resolveMeasureReference(input, measureContext));
				tmpRetVal.setThresholdSeverity(RuleConditionConfig.ThresholdSeverityType.fromOrd(input.readByte()));
			}
			break;
		case LoggingMeasure: {
				LoggingMeasure tmpRetVal = new LoggingMeasure();
				retVal = tmpRetVal;
				// Three pattern and match pairs for level, name and message, each pattern string
				// first and its match byte after.
				tmpRetVal.setLoggingLevel(resolver.resolveString(input));
				tmpRetVal.setLoggingLevelMatch(StringMatch.fromOrd(input.readByte()));
				
				tmpRetVal.setLoggingName(resolver.resolveString(input));
				tmpRetVal.setLoggingNameMatch(StringMatch.fromOrd(input.readByte()));
				
				tmpRetVal.setLoggingMessage(resolver.resolveString(input));
				tmpRetVal.setLoggingMessageMatch(StringMatch.fromOrd(input.readByte()));
			}
			break;
		case MemoryPoolMeasure: {
				MemoryPoolMeasure tmpRetVal = new MemoryPoolMeasure();
				retVal = tmpRetVal;
				// Three raw id bytes and the auto-subscribe flag, in the writer's order.
				tmpRetVal.setJvmId(input.readByte());
				tmpRetVal.setPoolId(input.readByte());
				tmpRetVal.setPoolAttributeId(input.readByte());
				tmpRetVal.setAutoSubscribed(input.readBoolean());
			}
			break;
		case JvmStatMeasure: {
				retVal = new JvmStatMeasure();
			}
			break;
		case MethodMeasure: {
				MethodMeasure tmpRetVal = new MethodMeasure();
				retVal = tmpRetVal;
				// Unlike JDBC and JMS, the method flags byte comes first. It also uses index 2 for
				// the manually configured state.
				byte matchFlags = input.readByte();
				tmpRetVal.setMatchCaseSensitive(isFlagSet(matchFlags, matchCaseSensitiveFlag));
				tmpRetVal.setMatchIgnoreWhitespaces(isFlagSet(matchFlags, matchIgnoreWhitespacesFlag));
				tmpRetVal.setManuallyConfigured(isFlagSet(matchFlags, manuallyConfiguredFlag));
				tmpRetVal.setClassName(resolver.resolveString(input));
				tmpRetVal.setMethodName(resolver.resolveString(input));
				tmpRetVal.setArgumentNoToMatch(input.readInt());
				tmpRetVal.setValueToMatch(resolver.resolveString(input));
				tmpRetVal.setMatch(Measure.Match.fromOrd(input.readByte()));
				tmpRetVal.setEvaluation(Measure.Evaluation.fromOrd(input.readByte()));
				tmpRetVal.setClassNameMatch(StringMatch.fromOrd(input.readByte()));
				tmpRetVal.setMethodNameMatch(StringMatch.fromOrd(input.readByte()));
				tmpRetVal.setUsedMethod(Measure.UsedMethod.fromOrd(input.readByte()));
				tmpRetVal.setMethodGroupMeasurement(MethodMeasure.MethodGroupMeasurement.fromOrd(input.readByte()));
				tmpRetVal.setTaggedRegex(resolver.resolveString(input));
				tmpRetVal.setMatchAnyArgument(input.readBoolean());
				// The argument types are a count followed by that many strings. The count also
				// presizes the list, so a negative count makes the ArrayList constructor throw
				// IllegalArgumentException, and zero gives an empty list.
				final int count = input.readInt();
				List<String> argumentTypes = new ArrayList<String>(count);
				for (int i = 0; i < count; i++) {
					argumentTypes.add(resolver.resolveString(input));
				}
				tmpRetVal.setArgumentTypes(argumentTypes);
				// Agent technology is a raw byte rather than an enum ordinal.
				tmpRetVal.setAgentTechnology(input.readByte());

				// Path name, its match and the method type follow only for version 5.1.0 and
				// later, under the same test the writer uses.
				if (currentVersion.isVersionGreaterOrEqual(Version.version_5_1_0_release)) {
					tmpRetVal.setPathName(resolver.resolveString(input));
					tmpRetVal.setPathNameMatch(StringMatch.fromOrd(input.readByte()));
					tmpRetVal.setMethodType(MethodMeasure.MethodType.fromOrd(input.readByte()));
				}
			}
			break;
		case MonitorMeasure: {
				MonitorMeasure tmpRetVal = new MonitorMeasure();
				retVal = tmpRetVal;
				// A monitor measure adds just one boolean for its subscription state.
				tmpRetVal.setSubscribed(input.readBoolean());
			}
			break;
		case PerfMonMeasure: {
				retVal = new PerfMonMeasure();
			}
			break;
		case PmiMeasure: {
				retVal = new PmiMeasure();
			}
			break;
		// The ServletMeasure type is backed by a WebrequestMeasure object; the writer casts to the
		// same class.
		case ServletMeasure: {
				WebrequestMeasure tmpRetVal = new WebrequestMeasure();
				retVal = tmpRetVal;
				tmpRetVal.setUri(resolver.resolveString(input));
				tmpRetVal.setUriMatch(StringMatch.fromOrd(input.readByte()));
				
				tmpRetVal.setQuery(resolver.resolveString(input));
				tmpRetVal.setQueryMatch(StringMatch.fromOrd(input.readByte()));

				tmpRetVal.setServletArgument( resolver.resolveString( input ) );
				
				// Match comes before the value to match here, while method and JMS measures read
				// the value first. Each type follows its own writer case.
				tmpRetVal.setMatch(Measure.Match.fromOrd(input.readByte()));
				tmpRetVal.setValueToMatch(resolver.resolveString(input));
				tmpRetVal.setEvaluation(Measure.Evaluation.fromOrd(input.readByte()));
				// Case sensitivity and whitespace handling are two separate booleans here, not a
				// packed flags byte.
				tmpRetVal.setMatchCaseSensitive(input.readBoolean());
				tmpRetVal.setMatchIgnoreWhitespaces(input.readBoolean());
				tmpRetVal.setServletGroupMeasurement(WebrequestMeasure.ServletGroupMeasurement.fromOrd(input.readByte()));
				tmpRetVal.setTagging(WebrequestMeasure.Tagging.fromOrd(input.readByte()));
				tmpRetVal.setTaggedRegex(resolver.resolveString(input));
				tmpRetVal.setIncludeQuery(input.readBoolean());
				tmpRetVal.setReferrer(resolver.resolveString(input));
				tmpRetVal.setReferrerMatch(StringMatch.fromOrd(input.readByte()));
				tmpRetVal.setErrorPage(resolver.resolveString(input));
				tmpRetVal.setErrorPageMatch(StringMatch.fromOrd(input.readByte()));
				tmpRetVal.setOccurrence(WebrequestMeasure.WebrequestOccurrence.fromOrd(input.readByte()));
				tmpRetVal.setWebServer(input.readBoolean());
				// The geo detail level reads its own nested data inline, so the length of this
				// part is set by that object and not by this method.
				tmpRetVal.getGeoDetailLevel().deserializeInline(input, resolver);
				tmpRetVal.setUsedMethod(Measure.UsedMethod.fromOrd(input.readByte()));
			}
			break;
		case TransactionMeasure: {
				TransactionMeasure tmpRetVal = new TransactionMeasure();
				retVal = tmpRetVal;
				tmpRetVal.setTransactionName(resolver.resolveString(input));
				// A transaction measure is its name followed by two booleans, numerical and
				// aggregate groups.
				tmpRetVal.setNumerical(input.readBoolean());
				tmpRetVal.setAggregateGroups(input.readBoolean());
			}
			break;
		case WebServiceMeasure: {
				WebServiceMeasure tmpRetVal = new WebServiceMeasure();
				retVal = tmpRetVal;

				// End point and operation name pairs, then tagged regex and used method byte.
				tmpRetVal.setEndPoint(resolver.resolveString(input));
				tmpRetVal.setEndPointMatch(StringMatch.fromOrd(input.readByte()));
				tmpRetVal.setOperationName(resolver.resolveString(input));
				tmpRetVal.setOperationNameMatch(StringMatch.fromOrd(input.readByte()));
				tmpRetVal.setTaggedRegex(resolver.resolveString(input));
				tmpRetVal.setUsedMethod(Measure.UsedMethod.fromOrd(input.readByte()));
			}
			break;
		case EndUserActionMeasure: {
				EndUserActionMeasure tmpRetVal = new EndUserActionMeasure();
				retVal = tmpRetVal;

				// Action name and type are each a string followed by its match byte.
				tmpRetVal.setActionName(resolver.resolveString(input));
				tmpRetVal.setActionNameMatch(StringMatch.fromOrd(input.readByte()));
				tmpRetVal.setActionType(resolver.resolveString(input));
				tmpRetVal.setActionTypeMatch( StringMatch.fromOrd( input.readByte() ) );

				// The matcher and the evaluation read themselves inline, in that order, before the
				// two detail-level bytes.
				tmpRetVal.getMatcher().deserializeInline(input, resolver);
				tmpRetVal.getEvaluation().deserializeInline(input, resolver);
				tmpRetVal.setUserAgentDetailLevel(WebrequestMeasure.UserAgentDetailLevel.fromOrd(input.readByte()));
				// Here the geo detail level is one ordinal byte, while servlet and visit measures
				// read it as an inline structure.
				tmpRetVal.setGeoDetailLevel(GeoDetailLevelEnum.fromOrd(input.readByte()));
			}
			break;
		case JmxRateMeasure: {
				JmxRateMeasure tmpRetVal = new JmxRateMeasure();
				retVal = tmpRetVal;

				// Dividend and divisor are nested references read in that order. The casts are
				// unchecked and do not test the referenced measure type at run time.
				tmpRetVal.setDividend((MeasureReference<JmxMeasure>)resolver.resolveMeasureReference(input, measureContext));
				tmpRetVal.setDivisor((MeasureReference<JmxMeasure>)resolver.resolveMeasureReference(input, measureContext));
			}
			break;
		case PmiRateMeasure: {
				PmiRateMeasure tmpRetVal = new PmiRateMeasure();
				retVal = tmpRetVal;

				// Same dividend and divisor layout as the JMX rate measure.
				tmpRetVal.setDividend((MeasureReference<PmiMeasure>)resolver.resolveMeasureReference(input, measureContext));
				tmpRetVal.setDivisor((MeasureReference<PmiMeasure>)resolver.resolveMeasureReference(input, measureContext));
			}
			break;
		case PerfMonRateMeasure: {
				PerfMonRateMeasure tmpRetVal = new PerfMonRateMeasure();
				retVal = tmpRetVal;

				// Same dividend and divisor layout as the JMX rate measure.
				tmpRetVal.setDividend((MeasureReference<PerfMonMeasure>)resolver.resolveMeasureReference(input, measureContext));
				tmpRetVal.setDivisor((MeasureReference<PerfMonMeasure>)resolver.resolveMeasureReference(input, measureContext));
			}
			break;
		case EndUserPageMeasure: {

				EndUserPageMeasure tmpRetVal = new EndUserPageMeasure();
				retVal = tmpRetVal;
				
				// Title, URI and query, each a string then its match byte, followed by the apdex
				// zone byte.
				tmpRetVal.setPageTitle(resolver.resolveString(input));
				tmpRetVal.setPageTitleMatch(StringMatch.fromOrd(input.readByte()));
				tmpRetVal.setUri(resolver.resolveString(input));
				tmpRetVal.setUriMatch(StringMatch.fromOrd(input.readByte()));
				tmpRetVal.setQuery(resolver.resolveString(input));
				tmpRetVal.setQueryMatch(StringMatch.fromOrd(input.readByte()));
				tmpRetVal.setApdexZone(Zone.fromOrd((input.readByte())));
			}
			break;
		case EndUserErrorMeasure: {
				EndUserErrorMeasure tmpRetVal = new EndUserErrorMeasure();
				retVal = tmpRetVal;
				
				// Three string matchers, the severity byte, then a page matcher of three more.
				// Each matcher is a pattern string followed by its match byte, so this block is
				// six string and match pairs plus the severity.
				readStringMatcher(tmpRetVal.getActionNameMatcher(), input, resolver); 
				readStringMatcher(tmpRetVal.getActionTypeMatcher(), input, resolver);	
				readStringMatcher(tmpRetVal.getInfoMatcher(), input, resolver);
				tmpRetVal.setSeverity(ClientServerConstants.Severity.fromOrdinal(input.readByte()));
				readPageMatcher(tmpRetVal.getPageMatch(), input, resolver);
			}
			break;
		case TierSubPathMeasure: {
				TierSubPathMeasure tmpRetVal = new TierSubPathMeasure();
				retVal = tmpRetVal;
				// The tech type is a raw byte passed through unchanged.
				tmpRetVal.setTechType(input.readByte());
			}			
			break;
		case EndUserVisitMeasure: {
				EndUserVisitMeasure tmpRetVal = new EndUserVisitMeasure();

				retVal = tmpRetVal;

				// Geo detail comes first as an inline structure. The user agent and operating
				// system detail levels, experience zone and action matcher follow, then three more
				// inline structures, all in the writer's order.
				tmpRetVal.getGeoDetailLevel().deserializeInline(input, resolver);
				tmpRetVal.setUserAgentDetailLevel(WebrequestMeasure.UserAgentDetailLevel.fromOrd(input.readByte()));
				tmpRetVal.setOperatingSystemDetailLevel(WebrequestMeasure.OperatingSystemDetailLevel.fromOrd(input.readByte()));
				// The experience zone uses Zone.fromOrdinalSave, unlike the Zone.fromOrd used for
				// apdex zones in this method.
				tmpRetVal.setExperienceZone(Zone.fromOrdinalSave(input.readByte()));
				readActionMatcher(tmpRetVal.getActionMatcher(), input, resolver); 
				tmpRetVal.getMeasureMatcher().deserializeInline(input, resolver);
				tmpRetVal.getMeasureEvaluation().deserializeInline(input, resolver);
				tmpRetVal.getAppVersionLevel().deserializeInline(input, resolver);
				
				// Conversion measures exist only from 5.5.0 on: an int count, then that many
				// nested references. Each is wrapped in a StaticMeasureKey and appended to the
				// measure's list.
				if (currentVersion.isVersionGreaterOrEqual(Version.version_5_5_0_release)) {
					int len = input.readInt();
					List<StaticMeasureKey> conversionMeasures = tmpRetVal.getConversionMeasures();
					for (int i = 0; i < len; i++) {
						MeasureReferenceInterface measureReference = resolver.resolveMeasureReference(input, measureContext);
						conversionMeasures.add(new StaticMeasureKey(measureReference));
					}
				}
			}			
			break;
			
		case RateMeasure: {
				RateMeasure tmpRetVal = new RateMeasure();

				retVal = tmpRetVal;

				// A generic rate measure uses the same dividend-then-divisor layout, cast to
				// references of any measure type.
				tmpRetVal.setDividend((MeasureReference<Measure<?>>)resolver.resolveMeasureReference(input, measureContext));
				tmpRetVal.setDivisor((MeasureReference<Measure<?>>)resolver.resolveMeasureReference(input, measureContext));
			}
			break;
		case BrowserPerformanceMeasure: {
				BrowserPerformanceMeasure tmpRetVal = new BrowserPerformanceMeasure();
				// Every browser performance type begins with the shared section block of match
				// byte, name, type int and notify flag, before its own fields.
				readBrowserPerformanceSection(input,resolver,tmpRetVal );
				retVal = tmpRetVal;
			}
			break;
		case BrowserPerformanceJavaScriptMeasure: {
				BrowserPerformanceJavaScriptMeasure tmpRetVal = new BrowserPerformanceJavaScriptMeasure();
				
				readBrowserPerformanceSection(input,resolver,tmpRetVal );
				
				// Here each match byte precedes its string, the same order as in the section
				// block.
				tmpRetVal.setTriggerMatch( StringMatch.fromOrd( input.readByte() ) );
				tmpRetVal.setTrigger( resolver.resolveString( input ) );
				tmpRetVal.setFunctionNameMatch( StringMatch.fromOrd( input.readByte() ) );
				tmpRetVal.setFunctionName( resolver.resolveString( input ) );
				
				retVal = tmpRetVal;
			}
			break;
		case BrowserPerformanceNetworkMeasure: {
				BrowserPerformanceNetworkMeasure tmpRetVal = new BrowserPerformanceNetworkMeasure();
				
				readBrowserPerformanceSection(input,resolver,tmpRetVal );
				
				// Response code and content type pairs, then request and response source bytes.
				tmpRetVal.setResponseCodeMatch( StringMatch.fromOrd( input.readByte() ) );
				tmpRetVal.setResponseCode( resolver.resolveString( input ) );
				tmpRetVal.setContentTypeMatch( StringMatch.fromOrd( input.readByte() ) );
				tmpRetVal.setContentType( resolver.resolveString( input ) );
				// Request and response sources are single ordinal bytes of enums nested in the
				// network measure class.
				tmpRetVal.setRequestSource( BrowserPerformanceNetworkMeasure.RequestSource.fromOrd( input.readByte() ) );
				tmpRetVal.setResponseSource( BrowserPerformanceNetworkMeasure.ResponseSource.fromOrd( input.readByte() ) );

				retVal = tmpRetVal;
			}
			break;
		case BrowserPerformanceRenderingMeasure: {
				BrowserPerformanceRenderingMeasure tmpRetVal = new BrowserPerformanceRenderingMeasure();
				
				readBrowserPerformanceSection(input,resolver,tmpRetVal );
				
				retVal = tmpRetVal;
			}
			break;
		case BrowserPerformanceServerMeasure: {
				BrowserPerformanceServerMeasure tmpRetVal = new BrowserPerformanceServerMeasure();
				
				readBrowserPerformanceSection(input,resolver,tmpRetVal );
				
				// Class and method name pairs, each match byte before its string.
				tmpRetVal.setClassNameMatch( StringMatch.fromOrd( input.readByte() ) );
				tmpRetVal.setClassName( resolver.resolveString( input ) );
				tmpRetVal.setMethodNameMatch( StringMatch.fromOrd( input.readByte() ) );
				tmpRetVal.setMethodName( resolver.resolveString( input ) );
				
				retVal = tmpRetVal;
			}
			break;
		case EndUserPageActionMeasure: {
			
				EndUserPageActionMeasure tmpRetVal = new EndUserPageActionMeasure();
				// This is the longest layout. It holds two action matchers, a criterion byte,
				// source and target page matchers and the splitting bitset. Indexed transformation
				// regexes and the apdex zone follow, then four int-sized values, two string
				// matchers, a metadata id, an int-sized evaluation and a category byte.
				readActionMatcher( tmpRetVal.getActionMatch(), input, resolver );
				
				readActionMatcher( tmpRetVal.getCustomActionMatch(), input, resolver );
				tmpRetVal.setEvaluationCriterion( EndUserPageActionMeasure.EvaluationCriterion.fromOrd( input.readByte() ) );
				readPageMatcher( tmpRetVal.getSourcePageMatch(), input, resolver );
				readPageMatcher( tmpRetVal.getTargetPageMatch(), input, resolver );
				
				// The splitting bitset is an int passed through unchanged.
				tmpRetVal.setSplittingBitset( input.readInt() );
				// Regexes arrive as a count followed by pairs of an int index and a string, each
				// handed to setTransformationRegex. For example, a count of 2 reads int, string,
				// int, string.
				int count = input.readInt();
				for( int i = 0; i < count; ++i) {
					tmpRetVal.setTransformationRegex( input.readInt(), resolver.resolveString( input ) );
				}
				tmpRetVal.setApdexZone( Zone.fromOrd( input.readByte() ) );
				
				// These four values are full ints, matching the writer's writeInt calls. Resource
				// type, duration type and state use fromOrdinal.
				tmpRetVal.setResourceType( EndUserPageActionMeasure.ResourceType.fromOrdinal( input.readInt() ) );
				tmpRetVal.setDurationType( EndUserPageActionMeasure.DurationType.fromOrdinal( input.readInt() ) );
				tmpRetVal.setDurationThreshold( input.readInt() );
				tmpRetVal.setResourceState( EndUserPageActionMeasure.ResourceState.fromOrdinal( input.readInt() ) );
				
				readStringMatcher( tmpRetVal.getUrlMatcher(), input, resolver );
				
				readStringMatcher( tmpRetVal.getAdkValueMatcher(), input, resolver );
				tmpRetVal.setMetaDataId( resolver.resolveString( input ) );
				
				// The metadata evaluation is read as an int, while Measure.Evaluation is a byte in
				// the JMS, method and servlet layouts.
				tmpRetVal.setMetadataEvaluation( Measure.Evaluation.fromOrd( input.readInt() ) );
				// The category is a single byte decoded with fromOrdinal.
				tmpRetVal.setCategory( EndUserPageActionMeasure.Category.fromOrdinal( input.readByte() ) );
				
				retVal =  tmpRetVal;
				
			}
			break;
		case MobileActionMeasure: {
				
				MobileActionMeasure tmpRetVal = new MobileActionMeasure();
				
				// A name matcher, a root-actions-only boolean and a transformation regex string.
				readStringMatcher( tmpRetVal.getNameMatcher(), input, resolver );
				tmpRetVal.setCountOnlyRootActions( input.readBoolean() );
				tmpRetVal.setTransformationRegex( resolver.resolveString( input ) );
				
				retVal = tmpRetVal;
			}
			break;
		case CicsTransactionMeasure: {
			
				CicsTransactionMeasure tmpRetVal = new CicsTransactionMeasure(); 
				retVal = tmpRetVal;
				
				// Transaction name and match, call type byte, LPAR and job name pairs, tagged
				// regex, then group measurement byte.
				tmpRetVal.setTransactionName(resolver.resolveString(input));
				tmpRetVal.setTransactionNameMatch(StringMatch.fromOrd(input.readByte()));
				tmpRetVal.setTransactionCallType(AbstractZosTransactionNodeAttachment.TransactionCallType.fromOrd( input.readByte() ));
				tmpRetVal.setLpar(resolver.resolveString(input));
				tmpRetVal.setLparMatch(StringMatch.fromOrd(input.readByte()));
				tmpRetVal.setJobName(resolver.resolveString(input));
				tmpRetVal.setJobNameMatch(StringMatch.fromOrd(input.readByte()));
				tmpRetVal.setTaggedRegex(resolver.resolveString(input));
				tmpRetVal.setGroupMeasurement(CicsTransactionMeasure.CicsGroupMeasurement.fromOrd(input.readByte()));
			}			
			break;
		case BtValueMeasure: {
				BtValueMeasure tmpRetVal = new BtValueMeasure();
				// Evaluation is read before the matcher here, the reverse of the end user visit
				// layout, because this type's writer emits them in that order.
				tmpRetVal.setBtKey( resolver.resolveString( input ) );
				tmpRetVal.getMeasureEvaluation().deserializeInline(input, resolver);
				tmpRetVal.getMeasureMatcher().deserializeInline(input, resolver);
				retVal = tmpRetVal;
			}
			break;
		case EndUserStreamingMediaMeasure: {
				
				EndUserStreamingMediaMeasure tmpRetVal = new EndUserStreamingMediaMeasure();  
				retVal = tmpRetVal;
								
				// Media URL matcher, splitting bitset int, media type int ordinal, then
				// transformation regex.
				readStringMatcher( tmpRetVal.getMediaUrlMatch(), input, resolver );
				tmpRetVal.setSplittingBitset( input.readInt() );
				tmpRetVal.setMediaType( EndUserStreamingMediaMeasure.MediaType.fromOrdinal( input.readInt() ) );
				tmpRetVal.setTransformationRegex(resolver.resolveString( input ) );
				
			}
			break;
		case MobileErrorMeasure: {
			
				MobileErrorMeasure tmpRetVal = new MobileErrorMeasure();
				retVal = tmpRetVal;
				
				// The mobile error type is an int ordinal, not a byte.
				tmpRetVal.setMobileErrorType( MobileErrorMeasure.MobileErrorType.fromOrd( input.readInt()  ) );
				readStringMatcher( tmpRetVal.getActionNameMatcher(), input, resolver );
				
				// Each version matcher is an int compare mode followed by a pattern string, set on
				// the matcher objects the measure holds.
				tmpRetVal.getAppVersionMatcher().setCompareMode(  VersionComparison.fromOrd( input.readInt() ) );
				tmpRetVal.getAppVersionMatcher().setVersionPattern( resolver.resolveString( input ) );
				tmpRetVal.getAppShortVersionMatcher().setCompareMode(  VersionComparison.fromOrd( input.readInt() ) );
				tmpRetVal.getAppShortVersionMatcher().setVersionPattern( resolver.resolveString( input ) );
								
				readStringMatcher( tmpRetVal.getMessageMatcher(), input, resolver );
				readStringMatcher( tmpRetVal.getErrorNameMatcher(), input, resolver );
				
				// The error code is a raw int, followed by its comparison as an int ordinal.
				tmpRetVal.setErrorCodeValue( input.readInt() );
				tmpRetVal.setErrorCodeValueComparison( VersionComparison.fromOrd( input.readInt() ) );
			}
			break;
		case PhpErrorMeasure: {
			
				PhpErrorMeasure tmpRetVal = new PhpErrorMeasure();
				retVal = tmpRetVal;
				
				// Five string matchers in a fixed order: message, exception class, throwing class,
				// throwing method, error type.
				readStringMatcher( tmpRetVal.getErrorMessageMatcher(), input, resolver );
				readStringMatcher( tmpRetVal.getExceptionClassMatcher(), input, resolver );
				readStringMatcher( tmpRetVal.getThrowingClassMatcher(), input, resolver );
				readStringMatcher( tmpRetVal.getThrowingMethodMatcher(), input, resolver );
				readStringMatcher( tmpRetVal.getErrorTypeMatcher(), input, resolver );
				
			}
			break;
		case PhpMeasure: {
			
				PhpMeasure tmpRetVal = new PhpMeasure();
				retVal = tmpRetVal;
				
				// A path string followed by its match byte.
				tmpRetVal.setPath( resolver.resolveString( input ) );
				tmpRetVal.setPathMatch( StringMatch.fromOrd( input.readByte() ) );
				
			}
			break;
		case HadoopMeasure: {
				retVal = new HadoopMeasure();
			}
			break;
		case MobileWebRequestResponseTimeMeasure: {
			
				MobileWebRequestResponseTimeMeasure tmpRetVal = new MobileWebRequestResponseTimeMeasure();
				retVal = tmpRetVal;
				
				// URI matcher then response code matcher.
				readStringMatcher( tmpRetVal.getUriMatcher(), input, resolver );
				readStringMatcher( tmpRetVal.getResponseCodeMatcher(), input, resolver );
				
			}
			break;
		case ImsTransactionMeasure: {
				
				ImsTransactionMeasure tmpRetVal = new ImsTransactionMeasure(); 
				retVal = tmpRetVal;
				
				// Like the CICS layout, but with IMS name and system id in place of the LPAR.
				// Group measurement reuses CicsTransactionMeasure.CicsGroupMeasurement.
				tmpRetVal.setTransactionName(resolver.resolveString(input));
				tmpRetVal.setTransactionNameMatch(StringMatch.fromOrd(input.readByte()));
				tmpRetVal.setTransactionCallType(AbstractZosTransactionNodeAttachment.TransactionCallType.fromOrd( input.readByte() ));
				tmpRetVal.setJobName(resolver.resolveString(input));
				tmpRetVal.setJobNameMatch(StringMatch.fromOrd(input.readByte()));
				tmpRetVal.setImsName(resolver.resolveString(input));
				tmpRetVal.setImsNameMatch(StringMatch.fromOrd(input.readByte()));
				tmpRetVal.setSysId(resolver.resolveString(input));				
				tmpRetVal.setSysIdMatch(StringMatch.fromOrd(input.readByte()));
				tmpRetVal.setTaggedRegex(resolver.resolveString(input));
				tmpRetVal.setGroupMeasurement(CicsTransactionMeasure.CicsGroupMeasurement.fromOrd(input.readByte()));
					
			}			
			break;
		case ImsApplicationMeasure: {
				
				ImsApplicationMeasure tmpRetVal = new ImsApplicationMeasure(); 
				retVal = tmpRetVal;
				
				// PSB name replaces the transaction name and there is no call type. The rest
				// follows the IMS transaction layout.
				tmpRetVal.setPsbName(resolver.resolveString(input));
				tmpRetVal.setPsbNameMatch(StringMatch.fromOrd(input.readByte()));
				tmpRetVal.setJobName(resolver.resolveString(input));
				tmpRetVal.setJobNameMatch(StringMatch.fromOrd(input.readByte()));
				tmpRetVal.setImsName(resolver.resolveString(input));
				tmpRetVal.setImsNameMatch(StringMatch.fromOrd(input.readByte()));
				tmpRetVal.setSysId(resolver.resolveString(input));				
				tmpRetVal.setSysIdMatch(StringMatch.fromOrd(input.readByte()));
				tmpRetVal.setTaggedRegex(resolver.resolveString(input));
				tmpRetVal.setGroupMeasurement(CicsTransactionMeasure.CicsGroupMeasurement.fromOrd(input.readByte()));
			}			
			break;
			
		case DbOraclePerformanceMeasure: {
				// The database performance measures add no type-specific data.
				retVal = new DbOraclePerformanceMeasure();
			}
			break;
			
		case DbSqlServerPerformanceMeasure: {
				retVal = new DbSqlServerPerformanceMeasure();
			}
			break;
			
		case DbMySQLPerformanceMeasure: {
				retVal = new DbMySQLPerformanceMeasure();
			}
			break;
		default:
			// Any type not listed, CoreMeasure included, stops reading here.
			throw new IllegalArgumentException("Unable to serialize measure of type: " + measureType);
		}
		
		// The shared tail starts here. Its flags byte decides below whether a color follows and
		// how the metric reference was written.
		byte flags = input.readByte();
		
		// Streams for versions up to and including 6.5.0 carry an extra byte after the flags. Its
		// value is discarded, but it must be read to keep the following fields aligned.
		if(currentVersion.isVersionLessOrEqual(legacyVersionLimit)){
			input.readByte(); // read hidden flag and ignore its value
		}
		
		// Index 1 gives the user-defined state; indices 3 and 2 are tested further down.
		retVal.setUserdefined(isFlagSet(flags, ClientServerMeasureReferenceSerializer30.userDefinedFlag));
		// Service context, display unit and rate are single ordinal bytes, and display
		// aggregations is a full int.
		retVal.setServiceContext(ServiceContext.fromOrd(input.readByte()));
		retVal.setDisplayUnit(Unit.fromOrd(input.readByte()));
		retVal.setRate(Rate.fromOrd(input.readByte()));
		retVal.setDisplayAggregations(input.readInt());
		retVal.setDescription(resolver.resolveString(input));
		
		// A color is read only when the writer had a non-null color and set this flag.
		if(isFlagSet(flags, ClientServerMeasureReferenceSerializer30.rgbColorFlag)) {
			retVal.setRgbColor(resolver.resolveRGBColor(input));
		}
		
		// Thresholds are read unconditionally, right after the optional color.
		retVal.setThreshold(resolver.resolveThresholds(input));
		
		final boolean useFactory = isFlagSet(flags, ClientServerMeasureReferenceSerializer30.metricReferenceFlag);
		// This check runs before the presence boolean is read. A key-id stream therefore fails
		// without a factory even when the measure has no metric reference.
		if (useFactory && (measureContext == null || measureContext.getMetricGroupfactory() == null)) {
			throw new UnsupportedOperationException("Unable to deserialize measure. MetricGroupFactory has to be passed to deserialize this measure.");
		}
		MetricReferenceInterface metricReference = null;
		
		// A false presence boolean leaves the metric reference null.
		if(input.readBoolean()) {
			// With key ids, the writer emitted metric key, group key and plugin id strings in that
			// order. They are built into a probe reference that the factory uses for lookup.
			if (useFactory) {
				// resolve keyId back to metricreference
				String metricKeyId = resolver.resolveString(input);
				String metricGroupKeyId = resolver.resolveString(input);
				String pluginKeyId = resolver.resolveString(input);
				
				// create temp metric reference to find real metric reference
				MetricGroupReference metricGroupReference = new MetricGroupReference(metricGroupKeyId, null);
				// The plugin id goes onto the probe's group reference, so the first lookup matches
				// on metric key, group key and plugin id.
				metricGroupReference.setMonitorPluginId(pluginKeyId);

				MetricReference metRef = new MetricReference(metricKeyId, null, metricGroupReference);
				
				metricReference = measureContext.getMetricGroupfactory().getMetricByReference(metRef);
				
				// If the full lookup fails, a second lookup by metric and group key ids alone is
				// tried, without the plugin id. If that also fails, the measure gets a null metric
				// reference instead of an error.
				if (metricReference == null) {
					// The level test keeps the key strings from being concatenated unless FINE
					// logging is on.
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("Receiver is unaware of the measure with metric: "
								+ metricKeyId + " and metric group: "
								+ metricGroupKeyId);
						logger.fine("To remove this message delete obsolete measure " + retVal.getKey() + " from dashboards. (Measure is already marked red in dashboard)");
					}
					
					// if the metric/metricgroup combination exists, use the metric found by its key ids
					if (measureContext.getMetricGroupfactory().findMetricByMetricAndMetricGroupKeyId(metricKeyId, metricGroupKeyId) != null) {
						// Assigns the same result the condition just found.
						metricReference = measureContext.getMetricGroupfactory().findMetricByMetricAndMetricGroupKeyId(metricKeyId, metricGroupKeyId);
					}
				}
			} else {
				// Without key ids, the resolver reads the metric reference in the emitter's own
				// format.
				metricReference = resolver.resolveMetricReference(input);
			}
		}
		
		retVal.setMetricReference(metricReference);
		// The header values read at the start are applied now that the measure exists.
		retVal.setErrorDetectType(measureErrorType);
		retVal.setErrorEvaluationSeverity(errorEvaluationSeverity);
		
		// The superclass reads the core measure data last, because serializeCoreMeasure wrote it
		// last.
		deserializeCoreMeasure(retVal, input, resolver);
		
		debug(input, Measure.class);
		
		return retVal;
	}
	
	/**
	 * Reads one pattern string and then its match byte, the pair writeStringMatcher emits.
	 */
	private void readStringMatcher(StringMatcher matcher, DataInputInterface input, ResolverType resolver) throws IOException {
		matcher.setPattern(resolver.resolveString(input) );
		matcher.setMatch(StringMatch.fromOrd(input.readByte()));
	}
	
	/**
	 * Title, URI and query matchers, in the same order as writePageMatcher.
	 */
	private void readPageMatcher(PageMatcher matcher, DataInputInterface input, ResolverType resolver) throws IOException {		
		readStringMatcher(matcher.getTitleMatcher(), input, resolver);
		readStringMatcher(matcher.getUriMatcher(), input, resolver);
		readStringMatcher(matcher.getQueryMatcher(), input, resolver);	
	}
	
	/**
	 * Name matcher then type matcher, in the same order as writeActionMatcher.
	 */
	private void readActionMatcher(ActionMatcher matcher, DataInputInterface input, ResolverType resolver) throws IOException {		
		
		readStringMatcher(matcher.getNameMatcher(), input, resolver);
		readStringMatcher(matcher.getTypeMatcher(), input, resolver);
	}
	
	/**
	 * Shared prefix for browser performance types: match byte, section name, section type as an
	 * int, then the notify flag. The int goes to setSectionType unchanged.
	 */
	private void readBrowserPerformanceSection(DataInputInterface input,ResolverType resolver, BrowserPerformanceMeasure tmpResult ) throws IOException {
		tmpResult.setSectionNameMatch( StringMatch.fromOrd(input.readByte()) );
		tmpResult.setSectionName( resolver.resolveString(input ) );
		tmpResult.setSectionType( input.readInt() );
		tmpResult.setNotifyTestDataCenter( input.readBoolean() );
	}
	
	/**
	 * Writes a measure in the layout deserializeDataObject expects. converToKeyIds is unboxed in
	 * the tail, so a null value throws NullPointerException. When it is true, metric references
	 * are written as key id strings and flag index 2 tells the reader so. Nested measure
	 * references receive the same Boolean.
	 */
	@SuppressWarnings("incomplete-switch")
	@Override
	protected void serializeDataObject(CoreMeasure<?> coreMeasure, DataOutputInterface output, EmitterType emitter, Boolean converToKeyIds) throws IOException {

		// The cast is unconditional, so a CoreMeasure that is not a Measure throws
		// ClassCastException before anything is written. The type ordinal goes out first so the
		// reader can pick the concrete class before anything else.
		Measure<?> measure = (Measure<?>)coreMeasure;

		//write the type of the measure down first, then the specialized data and then the base data
		output.writeInt(measure.getMeasureType().ordinal());

		@SuppressWarnings("null")
		MeasureType measureType = measure.getMeasureType();

		// The error type is written through ordinalVersionSecure with the stream version, and the
		// severity as a plain ordinal byte. The reader takes both before the type-specific block.
		output.writeInt(measure.getErrorType().ordinalVersionSecure(currentVersion));	// error detect type
		output.writeByte((byte)measure.getErrorEvaluationSeverity().ordinal());
		
		// Cases mirror the reader. Enum values travel as ordinals, mostly cast to a byte, so
		// adding or reordering constants in these enums changes what stored bytes mean. Empty
		// cases write nothing for types without extra fields.
		switch(measureType) {
		case Measure: { }
			break;
		case ApiMeasure: {
				ApiMeasure tmpMeasure = (ApiMeasure)measure;
				// The match byte comes before the API string, as the reader expects.
				output.writeByte((byte)tmpMeasure.getApiMatchCompatible().ordinal());
				emitter.emitString(output, tmpMeasure.getApi());
			}
			break;
		case CollectorMeasure: { }
			break;
		case ClientMeasure: { }
			break;
		case ExceptionMeasure: {
				ExceptionMeasure tmpMeasure = (ExceptionMeasure)measure;
				output.writeByte((byte)tmpMeasure.getThrowableClassMatch().ordinal());
				emitter.emitString(output, tmpMeasure.getThrowableClass());
				output.writeByte((byte)tmpMeasure.getExceptionType().ordinal());
				// Same 5.1.0 gate as in the reader; older streams carry no message fields.
				if(currentVersion.isVersionGreaterOrEqual(Version.version_5_1_0_release)) {
					output.writeByte((byte)tmpMeasure.getMessageMatch().ordinal());
					emitter.emitString(output, tmpMeasure.getMessage());
				}
			}
			break;
		case GarbageCollectionMeasure: {
				GarbageCollectionMeasure tmpMeasure = (GarbageCollectionMeasure)measure;
				// Ids are written as raw bytes.
				output.writeByte(tmpMeasure.getJvmId());
				output.writeByte(tmpMeasure.getGarbageCollectorId());
			}
			break;
		case JdbcMeasure: {
				JdbcMeasure tmpMeasure = (JdbcMeasure)measure;
				emitter.emitString(output, tmpMeasure.getSql());
				output.writeByte((byte)tmpMeasure.getSqlMatch().ordinal());
				
				// Flags start at zero and each true option sets its index. A measure with both
				// options on sets indices 0 and 1, and the reader tests the same indices.
				byte matchFlags = 0;
				if(tmpMeasure.isMatchCaseSensitive()) {
					matchFlags = setFlag(matchFlags, matchCaseSensitiveFlag);
				}
				if(tmpMeasure.isMatchIgnoreWhitespaces()) {
					matchFlags = setFlag(matchFlags, matchIgnoreWhitespacesFlag);
				}
				output.writeByte(matchFlags);
			}
			break;
		case JmsMeasure: {
				JmsMeasure tmpMeasure = (JmsMeasure)measure;
				emitter.emitString(output, tmpMeasure.getDestinationName());
				output.writeByte((byte)tmpMeasure.getDestinationNameMatch().ordinal());
				
				// Same flag packing as the JDBC case, followed by the value matching and tagging
				// fields.
				byte matchFlags = 0;
				if(tmpMeasure.isMatchCaseSensitive()) {
					matchFlags = setFlag(matchFlags, matchCaseSensitiveFlag);
				}
				if(tmpMeasure.isMatchIgnoreWhitespaces()) {
					matchFlags = setFlag(matchFlags, matchIgnoreWhitespacesFlag);
				}
				output.writeByte(matchFlags);
				
				emitter.emitString(output, tmpMeasure.getValueToMatch());
				output.writeByte((byte)tmpMeasure.getMatch().ordinal());
				output.writeByte((byte)tmpMeasure.getEvaluation().ordinal());
				emitter.emitString(output, tmpMeasure.getTaggedRegex());
				output.writeByte((byte)tmpMeasure.getUsedMethod().ordinal());
			}
			break;
		case HostPerformanceMeasure: {
				HostPerformanceMeasure tmpMeasure = (HostPerformanceMeasure)measure;
				// The filter switch, then the set size before the elements, so the reader knows
				// how many pairs to resolve.
				output.writeBoolean( tmpMeasure.isApplyHostFilter() );
				
				Set<HostPerformanceMeasure.InfrastructureHostFilterElement> hostFilterConfiguration = tmpMeasure.getHostFilterConfiguration();
				output.writeInt(hostFilterConfiguration.size());
				for (HostPerformanceMeasure.InfrastructureHostFilterElement hfe : hostFilterConfiguration) {
					emitter.emitString(output, hfe.getId()); 
					// The type is sent by its tag name, which the reader maps back with
					// InfrastructureType.resolveName.
					emitter.emitString(output, hfe.getType().getTagName());
				}
			}
			break;
		case JmxMeasure: { }
			break;
		case ProcessPerformanceMeasure: { }
			break;
		case WebserverMeasure: { }
			break;
		case JndiMeasure: {
				JndiMeasure tmpMeasure = (JndiMeasure)measure;
				emitter.emitString(output, tmpMeasure.getLookupName());
				output.writeByte((byte)tmpMeasure.getLookupNameMatch().ordinal());
			}
			break;
		case ViolationMeasure: {
				ViolationMeasure tmpMeasure = (ViolationMeasure)measure;
				// The nested reference is written with the same converToKeyIds choice as the outer
				// measure.
				emitter.emitMeasureReference(output, tmpMeasure.getSourceMeasureReference(), converToKeyIds);
				output.writeByte((byte)tmpMeasure.getThresholdSeverity().ordinal());
			}
			break;
		case ErrorDetectionMeasure: {
				ErrorDetectionMeasure tmpMeasure = (ErrorDetectionMeasure)measure;
				// Same layout as a violation measure.
				emitter.emitMeasureReference(output, tmpMeasure.getSourceMeasureReference(), converToKeyIds);
				output.writeByte((byte)tmpMeasure.getThresholdSeverity().ordinal());
			}
			break;
		case LoggingMeasure: {
				LoggingMeasure tmpMeasure = (LoggingMeasure)measure;
				// Level, name and message, each string followed by its match byte.
				emitter.emitString(output, tmpMeasure.getLoggingLevel());
				output.writeByte((byte)tmpMeasure.getLoggingLevelMatch().ordinal());
				
				emitter.emitString(output, tmpMeasure.getLoggingName());
				output.writeByte((byte)tmpMeasure.getLoggingNameMatch().ordinal());
				
				emitter.emitString(output, tmpMeasure.getLoggingMessage());
				output.writeByte((byte)tmpMeasure.getLoggingMessageMatch().ordinal());
			}
			break;
		case MemoryPoolMeasure: {
				MemoryPoolMeasure tmpMeasure = (MemoryPoolMeasure)measure;
				// Raw id bytes and the auto-subscribe boolean.
				output.writeByte(tmpMeasure.getJvmId());
				output.writeByte(tmpMeasure.getPoolId());
				output.writeByte(tmpMeasure.getPoolAttributeId());
				output.writeBoolean(tmpMeasure.isAutoSubscribed());
			}
			break;
		case JvmStatMeasure: { }
			break;
		case MethodMeasure: {
				MethodMeasure tmpMeasure = (MethodMeasure)measure;
				// Three options share one byte here: case sensitivity at 0, whitespace at 1 and
				// manual configuration at 2. For example, a manually configured case-sensitive
				// measure sets indices 0 and 2.
				byte matchFlags = 0;
				if(tmpMeasure.isMatchCaseSensitive()) {
					matchFlags = setFlag(matchFlags, matchCaseSensitiveFlag);
				}
				if(tmpMeasure.isMatchIgnoreWhitespaces()) {
					matchFlags = setFlag(matchFlags, matchIgnoreWhitespacesFlag);
				}
				if (tmpMeasure.isManuallyConfigured()) {
					matchFlags = setFlag(matchFlags, manuallyConfiguredFlag);
				}
				output.writeByte(matchFlags);
				
				emitter.emitString(output, tmpMeasure.getClassName());
				emitter.emitString(output, tmpMeasure.getMethodName());
				output.writeInt(tmpMeasure.getArgumentNoToMatch());
				emitter.emitString(output, tmpMeasure.getValueToMatch());
				output.writeByte((byte)tmpMeasure.getMatch().ordinal());
				output.writeByte((byte)tmpMeasure.getEvaluation().ordinal());
				output.writeByte((byte)tmpMeasure.getClassNameMatch().ordinal());
				output.writeByte((byte)tmpMeasure.getMethodNameMatch().ordinal());
				output.writeByte((byte)tmpMeasure.getUsedMethod().ordinal());
				output.writeByte((byte)tmpMeasure.getMethodGroupMeasurement().ordinal());
				emitter.emitString(output, tmpMeasure.getTaggedRegex());
				// matchAnyArgument sits between the tagged regex and the argument type list, where
				// the reader expects it.
				output.writeBoolean(tmpMeasure.matchAnyArgument());
				final List<String> argumentTypes = tmpMeasure.getArgumentTypes();
				// The count goes first so the reader knows how many strings to resolve; an empty
				// list writes just 0.
				output.writeInt(argumentTypes.size());
				for (String argType : argumentTypes) {
					emitter.emitString(output, argType);
				}
				// Agent technology goes out as a raw byte.
				output.writeByte(tmpMeasure.getAgentTechnology());
				// Same 5.1.0 gate as in the reader.
				if (currentVersion.isVersionGreaterOrEqual(Version.version_5_1_0_release)) {
					emitter.emitString(output, tmpMeasure.getPathName());
					output.writeByte((byte) tmpMeasure.getPathNameMatch().ordinal());
					output.writeByte((byte) tmpMeasure.getMethodType().ordinal());
				}
			}
			break;
		case MonitorMeasure: {
				MonitorMeasure tmpMeasure = (MonitorMeasure)measure;
				output.writeBoolean(tmpMeasure.isSubscribed());
			}
			break;
		case PerfMonMeasure: { }
			break;
		case PmiMeasure: { }
			break;
		case ServletMeasure: {
				// Written through the WebrequestMeasure class, matching the object the reader
				// builds for this type.
				WebrequestMeasure tmpMeasure = (WebrequestMeasure)measure;
				emitter.emitString(output, tmpMeasure.getUri());
				output.writeByte((byte)tmpMeasure.getUriMatch().ordinal());				
				emitter.emitString(output, tmpMeasure.getQuery());
				output.writeByte((byte)tmpMeasure.getQueryMatch().ordinal());
				emitter.emitString(output, tmpMeasure.getServletArgument());
				// Match precedes the value to match for this type only.
				output.writeByte((byte)tmpMeasure.getMatch().ordinal());
				emitter.emitString(output, tmpMeasure.getValueToMatch());
				output.writeByte((byte)tmpMeasure.getEvaluation().ordinal());
				// Two separate booleans, not a flags byte.
				output.writeBoolean(tmpMeasure.isMatchCaseSensitive());
				output.writeBoolean(tmpMeasure.isMatchIgnoreWhitespaces());
				output.writeByte((byte)tmpMeasure.getServletGroupMeasurement().ordinal());
				output.writeByte((byte)tmpMeasure.getTagging().ordinal());
				emitter.emitString(output, tmpMeasure.getTaggedRegex());
				output.writeBoolean(tmpMeasure.isIncludeQuery());
				emitter.emitString(output, tmpMeasure.getReferrer());
				output.writeByte((byte)tmpMeasure.getReferrerMatch().ordinal());
				emitter.emitString(output, tmpMeasure.getErrorPage());
				output.writeByte((byte)tmpMeasure.getErrorPageMatch().ordinal());
				output.writeByte((byte)tmpMeasure.getOccurrence().ordinal());
				output.writeBoolean(tmpMeasure.isWebServer());
				// The geo detail object writes its own inline data.
				tmpMeasure.getGeoDetailLevel().serializeInline(output, emitter);
				output.writeByte((byte)tmpMeasure.getUsedMethod().ordinal());
			}
			break;
		case TransactionMeasure: {
				TransactionMeasure tmpMeasure = (TransactionMeasure)measure;
				// Name, then the numerical and aggregate-groups booleans.
				emitter.emitString(output, tmpMeasure.getTransactionName());
				output.writeBoolean(tmpMeasure.isNumerical());
				output.writeBoolean(tmpMeasure.isAggregateGroups());
			}
			break;
		case WebServiceMeasure: {
				WebServiceMeasure tmpMeasure = (WebServiceMeasure)measure;

				emitter.emitString(output, tmpMeasure.getEndPoint());
				output.writeByte((byte)tmpMeasure.getEndPointMatch().ordinal());
				emitter.emitString(output, tmpMeasure.getOperationName());
				output.writeByte((byte)tmpMeasure.getOperationNameMatch().ordinal());
				emitter.emitString(output, tmpMeasure.getTaggedRegex());
				output.writeByte((byte)tmpMeasure.getUsedMethod().ordinal());
			}
			break;
		case EndUserActionMeasure: {
				EndUserActionMeasure tmpMeasure = (EndUserActionMeasure)measure;

				// Action name and type, each followed by its match byte.
				emitter.emitString(output, tmpMeasure.getActionName());
				output.writeByte((byte)tmpMeasure.getActionNameMatch().ordinal());
				
				emitter.emitString(output, tmpMeasure.getActionType());
				output.writeByte((byte)tmpMeasure.getActionTypeMatch().ordinal());
				
				// Matcher, then evaluation, each writing itself inline.
				tmpMeasure.getMatcher().serializeInline(output, emitter);
				tmpMeasure.getEvaluation().serializeInline(output, emitter);
				output.writeByte((byte)tmpMeasure.getUserAgentDetailLevel().ordinal());
				// The geo detail level is a single ordinal byte in this layout.
				output.writeByte((byte)tmpMeasure.getGeoDetailLevel().ordinal());
			}
			break;
		case JmxRateMeasure: {
				JmxRateMeasure tmpMeasure = (JmxRateMeasure)measure;

				// Dividend first, divisor second, both with the same key-id choice.
				emitter.emitMeasureReference(output, tmpMeasure.getDividend(), converToKeyIds);
				emitter.emitMeasureReference(output, tmpMeasure.getDivisor(), converToKeyIds);
			}
			break;
		case PmiRateMeasure: {
				PmiRateMeasure tmpMeasure = (PmiRateMeasure)measure;

				emitter.emitMeasureReference(output, tmpMeasure.getDividend(), converToKeyIds);
				emitter.emitMeasureReference(output, tmpMeasure.getDivisor(), converToKeyIds);
			}
			break;
		case PerfMonRateMeasure: {
				PerfMonRateMeasure tmpMeasure = (PerfMonRateMeasure)measure;

				emitter.emitMeasureReference(output, tmpMeasure.getDividend(), converToKeyIds);
				emitter.emitMeasureReference(output, tmpMeasure.getDivisor(), converToKeyIds);
			}
			break;
		case EndUserPageMeasure: {
			
				EndUserPageMeasure tmpMeasure = (EndUserPageMeasure)measure;
				
				emitter.emitString(output, tmpMeasure.getPageTitle());
				output.writeByte((byte)tmpMeasure.getPageTitleMatch().ordinal());
				emitter.emitString(output, tmpMeasure.getUri());
				output.writeByte((byte)tmpMeasure.getUriMatch().ordinal());
				emitter.emitString(output, tmpMeasure.getQuery());
				output.writeByte((byte)tmpMeasure.getQueryMatch().ordinal());
				// The apdex zone closes the page measure block as one ordinal byte.
				output.writeByte((byte)tmpMeasure.getApdexZone().ordinal());	
			}
			break;
		case EndUserErrorMeasure: {
				
				EndUserErrorMeasure tmpMeasure = (EndUserErrorMeasure)measure;
				// Three string matchers, severity byte, then the page matcher's three.
				writeStringMatcher(tmpMeasure.getActionNameMatcher(), output, emitter);
				writeStringMatcher(tmpMeasure.getActionTypeMatcher(), output, emitter);
				writeStringMatcher(tmpMeasure.getInfoMatcher(), output, emitter);
				output.writeByte((byte) tmpMeasure.getSeverity().ordinal());
				writePageMatcher(tmpMeasure.getPageMatch(), output, emitter);	
			}
			break;
		case TierSubPathMeasure: {
				TierSubPathMeasure tmpMeasure = (TierSubPathMeasure)measure;
				// The tech type is a raw byte.
				output.writeByte(tmpMeasure.getTechType());
			}
			break;
		case EndUserVisitMeasure: {
				EndUserVisitMeasure userVisitMeasure = (EndUserVisitMeasure) measure;
				// Geo detail first as inline data, then the detail-level bytes and experience zone
				// as ordinals.
				userVisitMeasure.getGeoDetailLevel().serializeInline(output, emitter);
				output.writeByte((byte) userVisitMeasure.getUserAgentDetailLevel().ordinal());
				output.writeByte((byte) userVisitMeasure.getOperatingSystemDetailLevel().ordinal());
				// Written as a plain ordinal byte; the reader decodes it with
				// Zone.fromOrdinalSave.
				output.writeByte((byte) userVisitMeasure.getExperienceZone().ordinal());
				writeActionMatcher(userVisitMeasure.getActionMatcher(), output, emitter);
				userVisitMeasure.getMeasureMatcher().serializeInline(output, emitter);
				userVisitMeasure.getMeasureEvaluation().serializeInline(output, emitter);
				userVisitMeasure.getAppVersionLevel().serializeInline(output, emitter);
				// From 5.5.0 on, a count and then one nested reference per conversion key. Each
				// reference is rebuilt from the key's measure, parent, metric and metric group key
				// ids, and the reader wraps it back into a StaticMeasureKey.
				if (currentVersion.isVersionGreaterOrEqual(Version.version_5_5_0_release)) {
					List<StaticMeasureKey> conversionMeasures = userVisitMeasure.getConversionMeasures();
					output.writeInt(conversionMeasures.size());
					for (StaticMeasureKey measureKey : conversionMeasures) {
						emitter.emitMeasureReference(output, new MeasureReference<Measure<?>>(measureKey.getMeasureKeyId(), measureKey.getParentKeyId(),
								measureKey.getMetricKeyId(), measureKey.getMetricGroupKeyId()), converToKeyIds);
					}
				}
			}
			break;

		case RateMeasure: {
				RateMeasure tmpMeasure = (RateMeasure)measure;

				emitter.emitMeasureReference(output, tmpMeasure.getDividend(), converToKeyIds);
				emitter.emitMeasureReference(output, tmpMeasure.getDivisor(), converToKeyIds);
			}
			break;
		case BrowserPerformanceMeasure: {
				// Plain browser performance measures write only the shared section block.
				writeBrowserPerformanceSection(output,emitter,(BrowserPerformanceMeasure) measure );
			}
			break;
		case BrowserPerformanceJavaScriptMeasure: {
				BrowserPerformanceJavaScriptMeasure tmpMeasure = (BrowserPerformanceJavaScriptMeasure) measure;
				writeBrowserPerformanceSection(output,emitter,tmpMeasure );
		
				// JavaScript trigger and function name, each match byte before its string.
				output.writeByte( (byte)tmpMeasure.getTriggerMatch().ordinal() );
				emitter.emitString( output, tmpMeasure.getTrigger() );
				output.writeByte( (byte)tmpMeasure.getFunctionNameMatch().ordinal() );
				emitter.emitString( output, tmpMeasure.getFunctionName() );
			}
			break;
		case BrowserPerformanceNetworkMeasure: {
				BrowserPerformanceNetworkMeasure tmpMeasure = (BrowserPerformanceNetworkMeasure) measure;
				writeBrowserPerformanceSection(output,emitter,tmpMeasure );
		
				output.writeByte( (byte)tmpMeasure.getResponseCodeMatch().ordinal() );
				emitter.emitString( output, tmpMeasure.getResponseCode() );
				output.writeByte( (byte)tmpMeasure.getContentTypeMatch().ordinal() );
				emitter.emitString( output, tmpMeasure.getContentType() );
				output.writeByte( (byte)tmpMeasure.getRequestSource().ordinal() );
				output.writeByte( (byte)tmpMeasure.getResponseSource().ordinal() );
			}
			break;
		case BrowserPerformanceRenderingMeasure: {
				BrowserPerformanceRenderingMeasure tmpMeasure = (BrowserPerformanceRenderingMeasure) measure;
				
				writeBrowserPerformanceSection(output,emitter,tmpMeasure );
			}
			break;
		case BrowserPerformanceServerMeasure: {
				BrowserPerformanceServerMeasure tmpMeasure = (BrowserPerformanceServerMeasure) measure;
				writeBrowserPerformanceSection(output,emitter,tmpMeasure );
		
				output.writeByte( (byte)tmpMeasure.getClassNameMatch().ordinal() );
				emitter.emitString( output, tmpMeasure.getClassName() );
				output.writeByte( (byte)tmpMeasure.getMethodNameMatch().ordinal() );
				emitter.emitString( output, tmpMeasure.getMethodName() );
			}			
			break;
		case EndUserPageActionMeasure: {
			
				EndUserPageActionMeasure tmpMeasure = (EndUserPageActionMeasure)measure;
				// Action and custom action matchers, each a name and a type matcher.
				writeActionMatcher( tmpMeasure.getActionMatch(), output, emitter );
				
				writeActionMatcher( tmpMeasure.getCustomActionMatch(), output, emitter );
				output.writeByte( (byte)tmpMeasure.getEvaluationCriterion().ordinal() );
				writePageMatcher( tmpMeasure.getSourcePageMatch(), output, emitter );
				writePageMatcher( tmpMeasure.getTargetPageMatch(), output, emitter );
				// The bitset int is written unchanged.
				output.writeInt( tmpMeasure.getSplittingBitset() );
			
				// Each regex goes out as its int key and string value, after the count. The reader
				// hands each pair back to setTransformationRegex.
				List<KeyValuePair<Integer,String>> transformationRegexes = tmpMeasure.getTransformationRegexes();
				output.writeInt( transformationRegexes.size() );
				for( KeyValuePair<Integer,String> transformationRegex: transformationRegexes ) {
					output.writeInt( transformationRegex.getKey() );
					emitter.emitString( output, transformationRegex.getValue() );
				}

				output.writeByte( (byte) tmpMeasure.getApdexZone().ordinal() );

				// Four full ints in reader order: resource type, duration type, threshold,
				// resource state.
				output.writeInt( tmpMeasure.getResourceType().ordinal() );
				output.writeInt( tmpMeasure.getDurationType().ordinal() );
				output.writeInt( tmpMeasure.getDurationThreshold() );
				output.writeInt( tmpMeasure.getResourceState().ordinal() );
				
				writeStringMatcher( tmpMeasure.getUrlMatcher(), output, emitter );
				
				writeStringMatcher( tmpMeasure.getAdkValueMatcher(), output, emitter );
				emitter.emitString( output,  tmpMeasure.getMetaDataId() );
				// The metadata evaluation goes out as an int ordinal, matching the reader's
				// readInt.
				output.writeInt( tmpMeasure.getMetadataEvaluation().ordinal() );
				
				// The category closes the block as one byte.
				output.writeByte( (byte) tmpMeasure.getCategory().ordinal() );
			}
			
			break;
		case MobileActionMeasure: {
				MobileActionMeasure tmpMeasure = (MobileActionMeasure)measure;
				// Name matcher, root-only flag, transformation regex.
				writeStringMatcher( tmpMeasure.getNameMatcher(), output, emitter );
				output.writeBoolean( tmpMeasure.isCountOnlyRootActions() );
				emitter.emitString( output, tmpMeasure.getTransformationRegex() );
			}
			break;
			
		case CicsTransactionMeasure: {
				CicsTransactionMeasure tmpMeasure = (CicsTransactionMeasure)measure;

				// CICS fields in reader order, ending with the group measurement byte.
				emitter.emitString(output, tmpMeasure.getTransactionName());
				output.writeByte((byte)tmpMeasure.getTransactionNameMatch().ordinal());
				output.writeByte((byte)tmpMeasure.getTransactionCallType().ordinal());
				emitter.emitString(output, tmpMeasure.getLpar());
				output.writeByte((byte)tmpMeasure.getLparMatch().ordinal());
				emitter.emitString(output, tmpMeasure.getJobName());
				output.writeByte((byte)tmpMeasure.getJobNameMatch().ordinal());
				emitter.emitString(output, tmpMeasure.getTaggedRegex());
				output.writeByte((byte)tmpMeasure.getGroupMeasurement().ordinal());
			}
			break;
		case BtValueMeasure: {
				BtValueMeasure tmpMeasure = (BtValueMeasure)measure;
				// The BT key string opens this block.
				emitter.emitString( output, tmpMeasure.getBtKey() );
				// Evaluation before matcher, the order this type's reader uses.
				tmpMeasure.getMeasureEvaluation().serializeInline(output, emitter);
				tmpMeasure.getMeasureMatcher().serializeInline(output, emitter);
			}
			break;
		case EndUserStreamingMediaMeasure: {
			
				EndUserStreamingMediaMeasure tmpMeasure = (EndUserStreamingMediaMeasure)measure;								
				// URL matcher, bitset int, media type int ordinal, regex string.
				writeStringMatcher( tmpMeasure.getMediaUrlMatch(), output, emitter );
				output.writeInt( tmpMeasure.getSplittingBitset() );
				output.writeInt( tmpMeasure.getMediaType().ordinal() );
				emitter.emitString( output, tmpMeasure.getTransformationRegex() );
				
			}			
			break;
		case MobileErrorMeasure: {
			
				MobileErrorMeasure tmpMeasure = (MobileErrorMeasure)measure;
				// The error type is an int ordinal.
				output.writeInt( tmpMeasure.getMobileErrorType().ordinal() );
				writeStringMatcher( tmpMeasure.getActionNameMatcher(), output, emitter );
				
				// Each version matcher is written as an int compare mode and a pattern string.
				output.writeInt( tmpMeasure.getAppVersionMatcher().getCompareMode().ordinal() );
				emitter.emitString( output, tmpMeasure.getAppVersionMatcher().getVersionPattern() );
				output.writeInt( tmpMeasure.getAppShortVersionMatcher().getCompareMode().ordinal() );
				emitter.emitString( output, tmpMeasure.getAppShortVersionMatcher().getVersionPattern() );
				
				writeStringMatcher( tmpMeasure.getMessageMatcher(), output, emitter );
				writeStringMatcher( tmpMeasure.getErrorNameMatcher(), output, emitter );
				
				// Raw error code int, then its comparison as an int ordinal.
				output.writeInt( tmpMeasure.getErrorCodeValue() );
				output.writeInt( tmpMeasure.getErrorCodeValueComparison().ordinal() );
			}
			break;
		case PhpErrorMeasure: {
			
				PhpErrorMeasure tmpMeasure = (PhpErrorMeasure)measure;
				// Five matchers in the order the reader restores them.
				writeStringMatcher( tmpMeasure.getErrorMessageMatcher(), output, emitter );
				writeStringMatcher( tmpMeasure.getExceptionClassMatcher(), output, emitter );
				writeStringMatcher( tmpMeasure.getThrowingClassMatcher(), output, emitter );
				writeStringMatcher( tmpMeasure.getThrowingMethodMatcher(), output, emitter );
				writeStringMatcher( tmpMeasure.getErrorTypeMatcher(), output, emitter );
				
			}
			break;
		case PhpMeasure: {
			
				PhpMeasure tmpMeasure = (PhpMeasure)measure;
				// Path string then match byte.
				emitter.emitString( output, tmpMeasure.getPath() );
				output.writeByte( (byte)tmpMeasure.getPathMatch().ordinal() );
				
			}
			break;
			
		case HadoopMeasure: { 
			}
			break;
			
		case MobileWebRequestResponseTimeMeasure: { 
			
				MobileWebRequestResponseTimeMeasure tmpMeasure = (MobileWebRequestResponseTimeMeasure)measure;
				
				// URI matcher then response code matcher.
				writeStringMatcher( tmpMeasure.getUriMatcher(), output, emitter );
				writeStringMatcher( tmpMeasure.getResponseCodeMatcher(), output, emitter );
				
			}
			break;
		case ImsTransactionMeasure: {
			
				ImsTransactionMeasure tmpMeasure = (ImsTransactionMeasure)measure;

				// IMS transaction fields in reader order.
				emitter.emitString(output, tmpMeasure.getTransactionName());
				output.writeByte((byte)tmpMeasure.getTransactionNameMatch().ordinal());
				output.writeByte((byte)tmpMeasure.getTransactionCallType().ordinal());
				emitter.emitString(output, tmpMeasure.getJobName());
				output.writeByte((byte)tmpMeasure.getJobNameMatch().ordinal());
				emitter.emitString(output, tmpMeasure.getImsName());
				output.writeByte((byte)tmpMeasure.getImsNameMatch().ordinal());
				emitter.emitString(output, tmpMeasure.getSysId());
				output.writeByte((byte)tmpMeasure.getSysIdMatch().ordinal());
				emitter.emitString(output, tmpMeasure.getTaggedRegex());
				output.writeByte((byte)tmpMeasure.getGroupMeasurement().ordinal());
			}			
			break;
		case ImsApplicationMeasure: {
			
				ImsApplicationMeasure tmpMeasure = (ImsApplicationMeasure)measure;

				// IMS application fields in reader order, starting with the PSB name.
				emitter.emitString(output, tmpMeasure.getPsbName());
				output.writeByte((byte)tmpMeasure.getPsbNameMatch().ordinal());
				emitter.emitString(output, tmpMeasure.getJobName());
				output.writeByte((byte)tmpMeasure.getJobNameMatch().ordinal());
				emitter.emitString(output, tmpMeasure.getImsName());
				output.writeByte((byte)tmpMeasure.getImsNameMatch().ordinal());
				emitter.emitString(output, tmpMeasure.getSysId());
				output.writeByte((byte)tmpMeasure.getSysIdMatch().ordinal());
				emitter.emitString(output, tmpMeasure.getTaggedRegex());
				output.writeByte((byte)tmpMeasure.getGroupMeasurement().ordinal());
			}			
			break;
		// The database performance and core measure types write no type-specific data.
		case DbOraclePerformanceMeasure: {
				//nothing to do here
			}
			break;
		case DbSqlServerPerformanceMeasure: {
			//nothing to do here
		}
		break;

		case DbMySQLPerformanceMeasure: {
			//nothing to do here
		}
		break;

		case CoreMeasure: {
			//nothing to do here
		}
		break;
		
		// Types without a case stop here before the shared tail is written.
		default:
			throw new IllegalArgumentException("Unable to serialize measure of type: " + measureType);
		}

		//serialize base level data
		byte flags = 0;
		// Shared tail flags: user-defined at index 1, color at index 3, key-id conversion at index
		// 2. For example, a user-defined, colored measure written with key ids sets all three
		// indices.
		if(measure.isUserdefined()) {
			flags = setFlag(flags, ClientServerMeasureReferenceSerializer30.userDefinedFlag);
		}
		// The color is tested here for the flag and below for the value. Both tests must agree so
		// the reader reads a color exactly when one was written.
		if(measure.getRgbColor() != null) {
			flags = setFlag(flags, ClientServerMeasureReferenceSerializer30.rgbColorFlag);
		}
		// Unboxes the Boolean; it must be non-null.
		if (converToKeyIds) {
			flags = setFlag(flags, ClientServerMeasureReferenceSerializer30.metricReferenceFlag);
		}
		output.writeByte(flags);
		
		// Versions up to 6.5.0 inclusive get an extra zero byte after the flags, which the reader
		// skips.
		if(currentVersion.isVersionLessOrEqual(legacyVersionLimit)){
			output.writeByte((byte)0); // placeholder for hidden flag
		}

		// Service context, display unit and rate as ordinal bytes, display aggregations as an int.
		output.writeByte((byte)measure.getServiceContext().ordinal());
		output.writeByte((byte)measure.getDisplayUnit().ordinal());
		output.writeByte((byte)measure.getRate().ordinal());
		output.writeInt(measure.getDisplayAggregations());
		// The description is written unconditionally.
		emitter.emitString(output, measure.getDescription());
		
		if(measure.getRgbColor() != null) {
			emitter.emitRGBColor(output, measure.getRgbColor());
		}
		
		// Thresholds are written unconditionally, after the optional color.
		emitter.emitThresholds(output, measure.getThresholds());
		
		MetricReferenceInterface metricReference = measure.getMetricReference();
		// A presence boolean comes first; a null reference writes false and nothing more.
		output.writeBoolean(metricReference != null);
		if (metricReference != null) {
			// The key-id form writes metric key, group key and plugin id, in the order the reader
			// expects. getMetricGroupReference must be non-null on this path.
			if (converToKeyIds) {
				emitter.emitString(output, metricReference.getKeyId());
				emitter.emitString(output, metricReference.getMetricGroupReference().getKeyId());
				emitter.emitString(output, metricReference.getMetricGroupReference().getMonitorPluginId());
			} else {
				// Without conversion, the emitter writes the metric reference in its own format.
				emitter.emitMetricReference(output, measure.getMetricReference());
			}
		}
		
		// Core measure data is written last, where deserializeDataObject reads it.
		serializeCoreMeasure(measure, output, emitter);

		//debug out
		debug(output, Measure.class);
	}
	
	/**
	 * One string matcher is a pattern string followed by its match byte.
	 */
	private void writeStringMatcher(StringMatcher matcher, DataOutputInterface output, EmitterType emitter) throws IOException {
		
		emitter.emitString(output, matcher.getPattern());
		output.writeByte((byte) matcher.getMatch().ordinal());
	}
	
	/**
	 * Title, URI and query matchers, in the order readPageMatcher expects.
	 */
	private void writePageMatcher(PageMatcher matcher, DataOutputInterface output, EmitterType emitter) throws IOException {
		
		writeStringMatcher(matcher.getTitleMatcher(), output, emitter);
		writeStringMatcher(matcher.getUriMatcher(), output, emitter);
		writeStringMatcher(matcher.getQueryMatcher(), output, emitter);
	}
	
	/**
	 * Name matcher then type matcher.
	 */
	private void writeActionMatcher(ActionMatcher matcher, DataOutputInterface output, EmitterType emitter) throws IOException {
		
		writeStringMatcher(matcher.getNameMatcher(), output, emitter);
		writeStringMatcher(matcher.getTypeMatcher(), output, emitter);
	}
	
	/**
	 * The section type goes out as an int ordinal, while the section name match is a byte.
	 */
	private void writeBrowserPerformanceSection(DataOutputInterface output,EmitterType emitter,BrowserPerformanceMeasure tmpMeasure ) throws IOException {
		output.writeByte( (byte)tmpMeasure.getSectionNameMatch().ordinal() );
		emitter.emitString( output, tmpMeasure.getSectionName() );
		output.writeInt( tmpMeasure.getSectionType().ordinal() );
		output.writeBoolean( tmpMeasure.isNotifyTestDataCenter() );
	}
	
	/**
	 * Returns a new serializer of this class bound to the given version, so version gating follows
	 * that version.
	 */
	@Override
	public AbstractSerializer<MeasureReference<? extends MeasureConfig>, MeasureReference<? extends MeasureConfig>, ? extends EmitterType, ? extends ResolverType, Boolean, MeasureContext> newInstance(Version version) {
		return new ClientServerMeasureReferenceSerializer30<EmitterType, ResolverType>(version);
	}
	
	/**
	 * Declares MeasureContext as the context type deserializeDataObject receives.
	 */
	public Class<MeasureContext> getReadContext() {
		return MeasureContext.class;
	}	
	
	/**
	 * Declares Boolean as the write context, the converToKeyIds switch of serializeDataObject.
	 */
	public Class<Boolean> getWriteContext() {
		return Boolean.class;
	}
}
