/*
 * Creates analyzer instances for an AnalyzerType, pairs each analyzer with the executor that runs
 * it, and exposes the default measures that apply to an analysis record. getAnalyzer maps a type
 * to a fresh analyzer through a fixed chain of checks, falling back to AnalyzerExtensionRegistry.
 * getAnalyzerExecutor then looks at the analyzer's runtime class to choose a pure-path, visit or
 * incident executor, and getAnylzerDataType reuses getAnalyzer to classify a type. The
 * measure-bridge methods filter a static bridge array by record and pass names or measure
 * collections to visitors supplied by the caller. The only shared state is the lazily created
 * singleton and one static VisitIndexMatcher.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.core.analytics.AbstractPurePathBasedAnalyzer;
import com.dynatrace.diagnostics.core.analytics.AbstractVisitBasedAnalyzer;
import com.dynatrace.diagnostics.core.analytics.AgentBreakdownAnalyzer;
import com.dynatrace.diagnostics.core.analytics.ApiAnalyzer;
import com.dynatrace.diagnostics.core.analytics.ApiAnalyzerMeasureBridge;
import com.dynatrace.diagnostics.core.analytics.BTConfigWebrequestAnalyzer;
import com.dynatrace.diagnostics.core.analytics.CallerCalleeAnalyzer;
import com.dynatrace.diagnostics.core.analytics.DatabaseAnalyzerMeasureBridge;
import com.dynatrace.diagnostics.core.analytics.EJBAnalyzer;
import com.dynatrace.diagnostics.core.analytics.EntryPointAnalyzer;
import com.dynatrace.diagnostics.core.analytics.ErrorDetectionAnalyzer;
import com.dynatrace.diagnostics.core.analytics.ErrorDetectionDetailsAnalyzer;
import com.dynatrace.diagnostics.core.analytics.ExceptionAnalyzer;
import com.dynatrace.diagnostics.core.analytics.ExceptionAnalyzerMeasureBridge;
import com.dynatrace.diagnostics.core.analytics.FindNodesAnalyzer;
import com.dynatrace.diagnostics.core.analytics.GUIControlAnalyzer;
import com.dynatrace.diagnostics.core.analytics.GUIControlAnalyzerMeasureBridge;
import com.dynatrace.diagnostics.core.analytics.HeapAnalyzer;
import com.dynatrace.diagnostics.core.analytics.HotspotsAnalyzer;
import com.dynatrace.diagnostics.core.analytics.IncidentsAnalyzer;
import com.dynatrace.diagnostics.core.analytics.JMSAnalyzer;
import com.dynatrace.diagnostics.core.analytics.JMSAnalyzerMeasureBridge;
import com.dynatrace.diagnostics.core.analytics.JNDIAnalyzer;
import com.dynatrace.diagnostics.core.analytics.JNDIAnalyzerMeasureBridge;
import com.dynatrace.diagnostics.core.analytics.JdbcAnalyzer;
import com.dynatrace.diagnostics.core.analytics.LoggingAnalyzer;
import com.dynatrace.diagnostics.core.analytics.LoggingAnalyzerMeasureBridge;
import com.dynatrace.diagnostics.core.analytics.MethodCallAnalyzer;
import com.dynatrace.diagnostics.core.analytics.MethodCallAnalyzerMeasureBridge;
import com.dynatrace.diagnostics.core.analytics.NewAbstractPurePathBasedAnalyzer;
import com.dynatrace.diagnostics.core.analytics.PurePathAnalyzer;
import com.dynatrace.diagnostics.core.analytics.PurePathNodeAnalyzer;
import com.dynatrace.diagnostics.core.analytics.Record;
import com.dynatrace.diagnostics.core.analytics.RemotingAnalyzer;
import com.dynatrace.diagnostics.core.analytics.RemotingAnalyzerMeasureBridge;
import com.dynatrace.diagnostics.core.analytics.SuspensionAnalyzer;
import com.dynatrace.diagnostics.core.analytics.SuspensionAnalyzerMeasureBridge;
import com.dynatrace.diagnostics.core.analytics.SynchronizationAnalyzer;
import com.dynatrace.diagnostics.core.analytics.TaggedWebRequestAnalyzer;
import com.dynatrace.diagnostics.core.analytics.TransactionAnalyzer;
import com.dynatrace.diagnostics.core.analytics.TransactionAnalyzerMeasureBridge;
import com.dynatrace.diagnostics.core.analytics.WebServiceAnalyzer;
import com.dynatrace.diagnostics.core.analytics.WebServiceAnalyzerMeasureBridge;
import com.dynatrace.diagnostics.core.analytics.WebrequestAnalyzer;
import com.dynatrace.diagnostics.core.analytics.WebrequestAnalyzerMeasureBridge;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.AbstractAnalyzer;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.AbstractAnalyzerExecutor;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.Analyzer;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.FilteringAnalyzer;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.PurePathBasedAnalyzer;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.PurePathBasedFilterAnalyzer;
import com.dynatrace.diagnostics.core.analytics.categorization.CategorizationAnalyzer;
import com.dynatrace.diagnostics.core.analytics.comparison.purepath.analyzer.PurePathStructureAnalyzer;
import com.dynatrace.diagnostics.core.analytics.executor.IncidentsAnalyzerExecutor;
import com.dynatrace.diagnostics.core.analytics.executor.NewPurePathBasedAnalyzerExecutor;
import com.dynatrace.diagnostics.core.analytics.executor.PurePathBasedAnalyzerExecutor;
import com.dynatrace.diagnostics.core.analytics.executor.VisitBasedAnalyzerExecutor;
import com.dynatrace.diagnostics.core.analytics.executor.VisitIndexMatcher;
import com.dynatrace.diagnostics.core.analytics.executor.VisitIndexMatcherImpl;
import com.dynatrace.diagnostics.core.analytics.mobileworkload.MobileWorkloadAnalyzer;
import com.dynatrace.diagnostics.core.analytics.pages.ExitPagesAnalyzer;
import com.dynatrace.diagnostics.core.analytics.pages.LandingPagesAnalyzer;
import com.dynatrace.diagnostics.core.analytics.ppng.DatabaseStatementsTableAnalyzer;
import com.dynatrace.diagnostics.core.analytics.ppng.DatabaseStatementsTreeAnalyzer;
import com.dynatrace.diagnostics.core.analytics.ppng.MethodHotspotsAnalyzer;
import com.dynatrace.diagnostics.core.analytics.ppng.MethodHotspotsDetailAnalyzer;
import com.dynatrace.diagnostics.core.analytics.puremodel.PureModelAnalyzer;
import com.dynatrace.diagnostics.core.analytics.topx.TopXTransactionResponseTimeAnalyzer;
import com.dynatrace.diagnostics.core.analytics.useractionsummary.UserActionSummaryAnalyzer;
import com.dynatrace.diagnostics.core.analytics.visitsummary.VisitSummaryAnalyzer;
import com.dynatrace.diagnostics.core.analytics.visitsummarylight.VisitSummaryLightAnalyzer;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionReaderInterface;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.MetricGroupReferenceResolver;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * Singleton factory that creates analyzers by {@link AnalyzerType} and the executors that run them.
 */
public class AnalyzerFactory {

	/**
	 * Created on the first getInstance call and guarded by that method's class lock.
	 */
	private static AnalyzerFactory instance = null;
	/**
	 * One matcher, shared by every VisitBasedAnalyzerExecutor this factory creates for all
	 * callers.
	 */
	private static VisitIndexMatcher visitIndexMatcher = new VisitIndexMatcherImpl();

	/**
	 * Classification returned by getAnylzerDataType, naming the kind of data an analyzer type
	 * reads.
	 */
	public enum AnalyzerDataType {
		PurePath, Visit, Incidents;
	}
	
	/**
	 * Protected rather than private, so subclasses can be built, but getInstance always creates
	 * this base class.
	 */
	protected AnalyzerFactory() {
	}

	/**
	 * Synchronized so that concurrent first calls cannot create two instances; later calls return
	 * the stored instance but still take the lock.
	 */
	public static synchronized AnalyzerFactory getInstance() {
		if (instance == null) {
			instance = new AnalyzerFactory();
		}
		return instance;
	}
	
	/**
	 * Passes a null filter, so the filter checks in the three-argument overload never reject this
	 * call.
	 */
	public AbstractAnalyzerExecutor<?> getAnalyzerExecutor(Analyzer requestedAnalyzer, PurePathSessionReaderInterface ppsri) {
		return getAnalyzerExecutor(requestedAnalyzer, null, ppsri);
	}
	
	/**
	 * Chooses the executor by the analyzer's runtime class, testing the types in a fixed order so
	 * that the first match wins. Each call builds a new executor bound to the given session
	 * reader. Only the older pure-path executor accepts a filter; the other three kinds throw an
	 * exception for a non-null filter, and an analyzer of none of these types also throws.
	 */
	public AbstractAnalyzerExecutor<?> getAnalyzerExecutor(Analyzer requestedAnalyzer, FilteringAnalyzer filterAnalyzer, PurePathSessionReaderInterface ppsri) {		
		
		if(requestedAnalyzer == null) {
			throw new IllegalArgumentException("Argument analyzer is not allowed to be null");
		}

		// Tested before AbstractPurePathBasedAnalyzer, so this branch wins for any analyzer that
		// matches both types.
		if(requestedAnalyzer instanceof NewAbstractPurePathBasedAnalyzer) {
			if(filterAnalyzer != null) {
				throw new UnsupportedOperationException("it's not supported to run a new analyzer with a filterAnalyzer");
			}
			return new NewPurePathBasedAnalyzerExecutor(ppsri, (NewAbstractPurePathBasedAnalyzer) requestedAnalyzer);
		}
				
		if(requestedAnalyzer instanceof AbstractPurePathBasedAnalyzer) {
			// The assertion runs only when assertions are enabled. Without them, a filter of
			// another FilteringAnalyzer type fails at the cast below with a ClassCastException. A
			// null filter passes the cast and reaches the executor as null.
			assert filterAnalyzer == null || filterAnalyzer instanceof PurePathBasedFilterAnalyzer;
			return new PurePathBasedAnalyzerExecutor(ppsri, (AbstractPurePathBasedAnalyzer) requestedAnalyzer, (PurePathBasedFilterAnalyzer) filterAnalyzer);
		}
		
		if(requestedAnalyzer instanceof AbstractVisitBasedAnalyzer) {
			if(filterAnalyzer != null) {
				throw new IllegalArgumentException("A filter analyzer is not supported for visit based analyzers");
			}
			// Every visit executor receives the same static matcher instance.
			return new VisitBasedAnalyzerExecutor(ppsri, (AbstractVisitBasedAnalyzer) requestedAnalyzer, visitIndexMatcher);
		}
		
		if(requestedAnalyzer instanceof IncidentsAnalyzer) {
			if(filterAnalyzer != null) {
				throw new IllegalArgumentException("A filter analyzer is not supported for incident based analyzers");
			}
			return new IncidentsAnalyzerExecutor(ppsri, (IncidentsAnalyzer) requestedAnalyzer);
		}

		// Reached for any analyzer outside the four supported families, including registry-created
		// analyzers that extend none of them.
		throw new IllegalArgumentException("No executor available for analyzer: " + requestedAnalyzer.getClass().getName());
		
		
	}
	
	/**
	 * Classifies a type by building a throwaway analyzer with null parameters and testing its
	 * class; that analyzer is then discarded. A null type fails at once with a
	 * NullPointerException. A type unknown to getAnalyzer yields null, fails all three checks and
	 * ends in UnknownAnalyzerTypeException.
	 */
	public AnalyzerDataType getAnylzerDataType(AnalyzerType analyzerType) {
		Objects.requireNonNull(analyzerType);
		AbstractAnalyzer analyzer = getAnalyzer(analyzerType, null);
		
		// Tests the PurePathBasedAnalyzer interface rather than the two abstract pure-path classes
		// that getAnalyzerExecutor checks. The checks run in this order, so the first matching
		// category is returned.
		if(analyzer instanceof PurePathBasedAnalyzer) {
			return AnalyzerDataType.PurePath;
		}
		if(analyzer instanceof AbstractVisitBasedAnalyzer) {
			return AnalyzerDataType.Visit;
		}
		if(analyzer instanceof IncidentsAnalyzer) {
			return AnalyzerDataType.Incidents;
		}
		
		throw new UnknownAnalyzerTypeException(analyzerType);
	}

	/**
	 * Returns a new analyzer on each call and passes the parameters through unchanged. It returns
	 * null for a null type and for any type that neither the built-in chain nor the extension
	 * registry offers. Built-in types are checked first, so the registry is consulted only for
	 * types not listed here and cannot replace a built-in mapping. For example, AnalyzerType.jdbc
	 * yields a JdbcAnalyzer, while aggregatedPurePath yields an EntryPointAnalyzer.
	 */
	public AbstractAnalyzer getAnalyzer(AnalyzerType analyzerType, AnalyzerParameters analyzerParameters) {
		// A null type returns null here, whereas getAnylzerDataType rejects it with an exception.
		if (analyzerType == null) {
			return null;
		}

		if (AnalyzerType.purePath.equals(analyzerType)) {
			return new PurePathAnalyzer(analyzerParameters);

		} else if (AnalyzerType.purePathNode.equals(analyzerType)) {
			return new PurePathNodeAnalyzer(analyzerParameters);

		} else if (AnalyzerType.aggregatedPurePath.equals(analyzerType)) {
			return new EntryPointAnalyzer(analyzerParameters);

		} else if (AnalyzerType.methodCall.equals(analyzerType)) {
			return new MethodCallAnalyzer(analyzerParameters);

		} else if (AnalyzerType.api.equals(analyzerType)) {
			return new ApiAnalyzer(analyzerParameters);

		} else if (AnalyzerType.servlet.equals(analyzerType)) {
			return new WebrequestAnalyzer(analyzerParameters);

		} else if (AnalyzerType.btConfig.equals(analyzerType)) {
			return new BTConfigWebrequestAnalyzer(analyzerParameters);
			
		} else if (AnalyzerType.jdbc.equals(analyzerType)) {
			return new JdbcAnalyzer(analyzerParameters);

		} else if (AnalyzerType.webpage.equals(analyzerType)) {
			return new TaggedWebRequestAnalyzer(analyzerParameters);

		} else if (AnalyzerType.rmi.equals(analyzerType)) {
			return new RemotingAnalyzer(analyzerParameters);

		} else if (AnalyzerType.logging.equals(analyzerType)) {
			return new LoggingAnalyzer(analyzerParameters);

		} else if (AnalyzerType.jms.equals(analyzerType)) {
			return new JMSAnalyzer(analyzerParameters);

		} else if (AnalyzerType.exception.equals(analyzerType)) {
			return new ExceptionAnalyzer(analyzerParameters);

		} else if (AnalyzerType.webservice.equals(analyzerType)) {
			return new WebServiceAnalyzer(analyzerParameters);

		} else if (AnalyzerType.jndi.equals(analyzerType)) {
			return new JNDIAnalyzer(analyzerParameters);

		} else if (AnalyzerType.ejb.equals(analyzerType)) {
			return new EJBAnalyzer(analyzerParameters);

		} else if (AnalyzerType.callerCallee.equals(analyzerType)) {
			return new CallerCalleeAnalyzer(analyzerParameters);

		} else if (AnalyzerType.incident.equals(analyzerType)) {
			return new IncidentsAnalyzer(analyzerParameters);

		} else if (AnalyzerType.heap.equals(analyzerType)) {
			return new HeapAnalyzer(analyzerParameters);

		} else if (AnalyzerType.transaction.equals(analyzerType)) {
			return new TransactionAnalyzer(analyzerParameters);

		} else if (AnalyzerType.suspension.equals(analyzerType)) {
			return new SuspensionAnalyzer(analyzerParameters);

		} else if (AnalyzerType.synchronization.equals(analyzerType)) {
			return new SynchronizationAnalyzer(analyzerParameters);

		} else if (AnalyzerType.guicontrol.equals(analyzerType)) {
			return new GUIControlAnalyzer(analyzerParameters);

		} else if (AnalyzerType.purePathStructure.equals(analyzerType)) {
			return new PurePathStructureAnalyzer(analyzerParameters);

		} else if (AnalyzerType.agentBreakdown.equals(analyzerType)) {
			return new AgentBreakdownAnalyzer(analyzerParameters);

		} else if (AnalyzerType.findNodes.equals(analyzerType)) {
			return new FindNodesAnalyzer(analyzerParameters);

		} else if (AnalyzerType.errorDetection.equals(analyzerType)) {
			return new ErrorDetectionAnalyzer(analyzerParameters);

		} else if (AnalyzerType.errorDetectionDetails.equals(analyzerType)) {
			return new ErrorDetectionDetailsAnalyzer(analyzerParameters);

		} else if (AnalyzerType.hotspots.equals(analyzerType)) {
			return new HotspotsAnalyzer(analyzerParameters);

		} else if (AnalyzerType.methodHotspots.equals(analyzerType)) {
			return new MethodHotspotsAnalyzer(analyzerParameters);
		} else if (AnalyzerType.methodHotspotDetails.equals(analyzerType)) {
			return new MethodHotspotsDetailAnalyzer(analyzerParameters);
		} else if (AnalyzerType.databaseTreeStatements.equals(analyzerType)) {
			return new DatabaseStatementsTreeAnalyzer(analyzerParameters);
		} else if (AnalyzerType.databaseTableStatements.equals(analyzerType)) {
			return new DatabaseStatementsTableAnalyzer(analyzerParameters);
		} else if (AnalyzerType.visitSummary.equals(analyzerType)) {
			return new VisitSummaryAnalyzer(analyzerParameters);
		} else if (AnalyzerType.userActionSummary.equals(analyzerType)) {
			return new UserActionSummaryAnalyzer(analyzerParameters);
		} else if (AnalyzerType.landingPages.equals(analyzerType)) {
			return new LandingPagesAnalyzer(analyzerParameters);
		} else if (AnalyzerType.exitPages.equals(analyzerType)) {
			return new ExitPagesAnalyzer(analyzerParameters);
		} else if (AnalyzerType.visitSummaryLight.equals(analyzerType)) {
			return new VisitSummaryLightAnalyzer(analyzerParameters);
		} else if ( AnalyzerType.mobileWorkload.equals(analyzerType)) {
			return new MobileWorkloadAnalyzer(analyzerParameters);
		} else if ( AnalyzerType.topXResponseTime.equals(analyzerType)) {
			return new TopXTransactionResponseTimeAnalyzer(analyzerParameters);
		} else if ( AnalyzerType.pureModel.equals(analyzerType)) {
			return new PureModelAnalyzer(analyzerParameters);
		} else if ( AnalyzerType.categorization.equals(analyzerType)) {
			return new CategorizationAnalyzer(analyzerParameters);
		} else if(AnalyzerExtensionRegistry.instance().offersAnalyzer(analyzerType)) {
			return AnalyzerExtensionRegistry.instance().createAnalyzer(analyzerType, analyzerParameters);
		} else {
			// Unknown types return null rather than throwing, so callers must check the result.
			return null;
		}
	}

	// Measure Bridges
	private static final AnalyzerMeasureBridge[] measureBridges = {
		new MethodCallAnalyzerMeasureBridge(),
		new ApiAnalyzerMeasureBridge(),
		new WebrequestAnalyzerMeasureBridge(),
		new DatabaseAnalyzerMeasureBridge(),
		new RemotingAnalyzerMeasureBridge(),
		new JMSAnalyzerMeasureBridge(),
		new WebServiceAnalyzerMeasureBridge(),
		new JNDIAnalyzerMeasureBridge(),
		new LoggingAnalyzerMeasureBridge(),
		new ExceptionAnalyzerMeasureBridge(),
		new SuspensionAnalyzerMeasureBridge(),
		new GUIControlAnalyzerMeasureBridge(),
		new TransactionAnalyzerMeasureBridge()
	};
	
	/**
	 * Callback that receives one collection of default measures for each applicable bridge.
	 */
	public interface MeasureReferenceVisitor {
		public void visitMeasureReferences(@Nonnull Collection<MeasureReference<?>> measures);
	}
	
	/**
	 * Callback that receives one metric group name for each applicable bridge that has a non-null
	 * name.
	 */
	public interface MetricGroupNameVisitor {
		public void visitMetricGroup(@Nonnull String metricGroupName);
	}

	/**
	 * Filters the static bridge array by canAnalyze into a new list and keeps the array order. A
	 * record matched by several bridges yields several entries, and a record matched by none
	 * yields an empty list.
	 */
	@Nonnull
	private List<AnalyzerMeasureBridge> getApplicableMeasureBridges(@Nonnull Record record) {
		List<AnalyzerMeasureBridge> result = new ArrayList<AnalyzerMeasureBridge>();
		for(AnalyzerMeasureBridge bridge : measureBridges) {
			if(bridge.canAnalyze(record)) result.add(bridge);
		}
		return result;
	}
	
	/**
	 * Reports, in bridge-array order, the metric group name of every bridge that accepts the
	 * record. Bridges with a null name are skipped, so the visitor may never be called.
	 */
	public void visitSupportedMetricGroups(@Nonnull Record record, @Nonnull MetricGroupNameVisitor visitor) {
		for(AnalyzerMeasureBridge bridge : getApplicableMeasureBridges(record)) {
			String metricGroupName = bridge.getMetricGroupName();
			if(metricGroupName != null) {
				visitor.visitMetricGroup(metricGroupName);
			}
		}
	}
	
	/**
	 * For each bridge that accepts the record, resolves the bridge's metric group through the
	 * resolver and asks the bridge for its default measures on that record. Non-null results go to
	 * the visitor, one collection per bridge.
	 */
	public void visitMeasureReferences(@Nonnull Record record, @Nonnull MetricGroupReferenceResolver metricGroupReferenceResolver, @Nonnull MeasureReferenceVisitor visitor) {
		for(AnalyzerMeasureBridge bridge : getApplicableMeasureBridges(record)) {
			// The resolver is called once for each applicable bridge, so each bridge's measures
			// are built against its own metric group.
			Collection<MeasureReference<?>> references = bridge.getDefaultMeasures(
				record, 
				metricGroupReferenceResolver.getSupportedMetric(bridge.getMetricGroupName())
			);
			// A bridge that returns null contributes nothing, and the visitor is not called for
			// it.
			if(references != null) visitor.visitMeasureReferences(references);
		}
	}

}
