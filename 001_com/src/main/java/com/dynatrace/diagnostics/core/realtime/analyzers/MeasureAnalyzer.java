package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.common.GroupingUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.ReHashableFactory;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

/**
 * <b>Base class for all measure analyzers.</b>
 *
 * The user must implement the following methods:
 * <ul>
 * <li>{@link #getDefaultMeasures(NodeInfoInterface, boolean, MetricGroupReferenceInterface)}</li>
 * <li>{@link #canAnalyzeNode(ProcessibleExecPathNode)} and/or {@link #canAnalyzeNodeInfo(com.dynatrace.diagnostics.types.purepath.NodeInfoInterface)}</li>
 * <li>{@link #startPath(ProcessibleRootExecPath)}, if needed</li>
 * <li>{@link #analyzeNode(ProcessibleExecPathNode)}</li>
 * <li>{@link #endPath()}, if needed</li>
 * </ul>
 *
 *
 */
public abstract class MeasureAnalyzer {

	/**
	 * The logger
	 */
	protected final Logger logger;

	/**
	 * All bookings go to the owner; an analyzer keeps no measurements of its own apart from
	 * bookedMeasures.
	 */
	protected final TransactionGroupingAnalyzer owner;

	/**
	 * Measures that has been booked on the current {@link ExecPath}.<br/>
	 * This {@link Set} is cleared in {@link #startPath(ProcessibleRootExecPath)} and can be used
	 * to find out which measures have been booked yet.<br/>
	 * If you want to add measures here use {@link #bookMeasure(UniqueMeasureIdentifierInterface, double, boolean)}
	 * or {@link #bookMeasureWithGroups(UniqueMeasureIdentifierInterface, double, double, String, int, boolean)}.
	 */
	protected Set<UniqueMeasureIdentifierInterface> bookedMeasures = ReHashableFactory.<UniqueMeasureIdentifierInterface>createReHashSet(null);

	/**
	 * Create a new {@link MeasureAnalyzer}.
	 *
	 * @param owner the owning {@link TransactionGroupingAnalyzer}
	 */
	public MeasureAnalyzer(TransactionGroupingAnalyzer owner) {
		// The logger is named after the runtime subclass, so each analyzer logs under its own
		// class name.
		this.logger = Logger.getLogger(getClass().getName());
		this.owner = owner;
	}

	/**
	 * Book a new measure.
	 *
	 * @param umi the {@link UniqueMeasureIdentifierInterface} to book the new measure against
	 * @param dValue the measurement to book
	 * @param addToBooked if <code>true</code> then the given UMI is recorded as a booked measure, see {@link #bookedMeasures}
	 */
	protected void bookMeasure(UniqueMeasureIdentifierInterface umi, double dValue, boolean addToBooked) {
		// Plain numeric booking with no grouping text.
		owner.addPathMeasurement(umi, dValue);
		if (addToBooked) {
			bookedMeasures.add(umi);
		}
	}

	/**
	 * Book a new {@link ExtendedStatCounter2} for a transaction grouping measure.
	 *
	 * @param umi the {@link UniqueMeasureIdentifierInterface} to book the new measure against
	 * @param group the {@link ExtendedStatCounter2} to book
	 * @param addToBooked if <code>true</code> then the given UMI is recorded as a booked measure, see {@link #bookedMeasures}
	 */
	protected void bookGroupedMeasure(UniqueMeasureIdentifierInterface umi, ExtendedStatCounter2 group, boolean addToBooked) {
		// Books a whole aggregated counter instead of a single value.
		owner.addPathMeasurement(umi, group);
		if (addToBooked) {
			bookedMeasures.add(umi);
		}
	}

	/**
	 * Book a new measure with a transaction grouping value.
	 *
	 * @param umi the {@link UniqueMeasureIdentifierInterface} to book the new measure against
	 * @param dValue the measurement to book
	 * @param groupingValue the value to be grouped on if filter groups (other than filter <b>All</b>) are selected
	 * @param addToBooked if <code>true</code> then the given UMI is recorded as a booked measure, see {@link #bookedMeasures}
	 */
	protected void bookTextMeasure(UniqueMeasureIdentifierInterface umi, double dValue, String groupingValue, boolean addToBooked) {
		// Books the value together with the grouping text used by filter groups other than All.
		owner.addPathMeasurement(umi, dValue, groupingValue);
		if (addToBooked) {
			bookedMeasures.add(umi);
		}
	}

	/**
	 * Book a new measure at the current root-{@link ExecPath}. <br/>
	 * This method is equivalent to calling {@link #bookMeasureWithGroups(UniqueMeasureIdentifierInterface, double, double, String, int, boolean)}
	 * with the same argument but specifying the node depth as <code>0</code>.
	 * @param umi the {@link UniqueMeasureIdentifierInterface} to book the new measure against
	 * @param dValue the value that is usually aggregated over time
	 * @param time the time field - usually the time stamp if the event happens
	 * @param textValue the grouping value if filter groups other than <b>All</b> is selected as aggregation method for the measure
	 * @param addToBooked if <code>true</code> then the given UMI is recorded as a booked measure, see {@link #bookedMeasures}
	 */
	protected void bookMeasureAtRoot(UniqueMeasureIdentifierInterface umi, double dValue, double time, String textValue, boolean addToBooked) {
		// Depth 0 is the root of the path.
		bookMeasureWithGroups(umi, dValue, time, textValue, 0, addToBooked);
	}

	/**
	 * Book a new measure at the given context {@link ProcessibleExecPathNode}.<br/>
	 * This method is equivalent to calling {@link #bookMeasureWithGroups(UniqueMeasureIdentifierInterface, double, double, String, int, boolean)}
	 * with the same argument but using the depth of the given {@link ProcessibleExecPathNode}.
	 * @param umi the {@link UniqueMeasureIdentifierInterface} to book the new measure against
	 * @param dValue the value that is usually aggregated over time
	 * @param time the time field - usually the time stamp if the event happens
	 * @param textValue the grouping value if filter groups other than <b>All</b> is selected as aggregation method for the measure
	 * @param node the node where the measurement took place
	 * @param addToBooked if <code>true</code> then the given UMI is recorded as a booked measure, see {@link #bookedMeasures}
	 */
	protected void bookMeasureAtNode(UniqueMeasureIdentifierInterface umi, double dValue, double time, String textValue, ProcessibleExecPathNode node, boolean addToBooked) {
		bookMeasureWithGroups(umi, dValue, time, textValue, node.getDepth(), addToBooked);
	}

	/**
	 * Book a new measure. This method also takes care about the aggregation logic for previous
	 * measurements in respect to the selected <code>filter group</code> in a dashlet.
	 *
	 * @param umi the {@link UniqueMeasureIdentifierInterface} to book the new measure against
	 * @param dValue the value that is usually aggregated over time
	 * @param time the time field - usually the time stamp if the event happens
	 * @param textValue the grouping value if filter groups other than <b>All</b> is selected as
	 *              aggregation method for the measure
	 * @param nodeDepth the depth of the node the measure was taken on
	 * @param addToBooked if <code>true</code> then the given UMI is recorded as a booked measure, see {@link #bookedMeasures}
	 */
	protected void bookMeasureWithGroups(UniqueMeasureIdentifierInterface umi, double dValue, double time, String textValue, int nodeDepth, boolean addToBooked) {
		// Passes 0 as the end depth; when the owner is an AnalyzerGroup, that value is replaced by
		// its current sub-path depth.
		List<ExtendedStatCounter2> result = owner.checkTransactionsGroups(umi, dValue, time, textValue, 0, nodeDepth);
		if (result != null && !result.isEmpty()) {
			int size = result.size();
			for (int i = 0; i < size; ++i) {
				ExtendedStatCounter2 group = result.get(i);
				// Null entries are skipped. Each group is booked under its own
				// GroupingUniqueMeasureIdentifier, carrying that group's key and value, so it
				// stays separate from the plain UMI.
				if (group != null) {
					bookGroupedMeasure(new GroupingUniqueMeasureIdentifier(umi, group.getSplittingCriteria(), group.getKeyId()), group, addToBooked);
				}
			}
		}

		// The plain booking runs even when no group matched. A NaN time books dValue, and any
		// other time is booked in place of dValue. For example, dValue 1.0 with time NaN books
		// 1.0, while dValue 1.0 with time 250.0 books 250.0.
		if (textValue == null) {
			bookMeasure(umi, Double.isNaN(time) ? dValue : time, addToBooked);
		} else {
			bookTextMeasure(umi, Double.isNaN(time) ? dValue : time, textValue, addToBooked);
		}
	}

	/**
	 * Informs this analyzer, that its analysis is going to start.
	 * Clears the {@link #bookedMeasures}.
	 *
	 * <p><b>The user is responsible to call this method at the start of an {@link com.dynatrace.diagnostics.types.purepath.ExecPath}</b></p>
	 *
	 */
	public void startPath(ProcessibleRootExecPath execPath) {

		// Only this method clears bookedMeasures; an override that does not call super leaves the
		// previous path's entries in place.
		bookedMeasures.clear();
	}

	/**
	 * Informs this analyzer, that its analysis at the current {@link ExecPath} has ended
	 *
	 * <p><b>The user is responsible to call this method at the end of an {@link com.dynatrace.diagnostics.types.purepath.ExecPath}</b></p>
	 *
	 */
	public void endPath() {
	}

	/**
	 * Informs this analyzer, that a new sub-path of the current {@link ExecPath} are analyzed from this
	 * point on<br/>
	 * Probably should be overwritten
	 *
	 * <p><b>The user is responsible to call this method at the start of a sub-path</b></p>
	 *
	 * @param subExecPath
	 *            the Path that is analyzed in this call
	 * @param parent
	 *            the node that spawned the sub-path
	 */
	public void startSubPath(ProcessibleExecPath subExecPath, ProcessibleExecPathNode parent) {
	}

	/**
	 * Informs this analyzer, that a sub-path of the current {@link ExecPath} has ended
	 * Probably should be overwritten
	 *
	 * <p><b>The user is responsible to call this method at the end of a sub-path</b></p>
	 *
	 * @param subExecPath
	 *            the Path that is analyzed in this call
	 * @param parent
	 *            the node that spawned the sub-path
	 */
	public void endSubPath(ProcessibleExecPath subExecPath, ProcessibleExecPathNode parent) {
	}

	/**
	 * analyses the given node (depth first) via the saved path that defined the analysis
	 *
	 * @param node
	 *            the node to analyze
	 */
	public abstract void analyzeNode(ProcessibleExecPathNode node);

	/**
	 * @param node
	 *            the node that is gonna be analyzed
	 * @return true if node can be analyzed by this object
	 */
	public abstract boolean canAnalyzeNode(ProcessibleExecPathNode node);

	/**
	 * {@link NodeInfoInterface} specific version of {@link #canAnalyzeNode(ProcessibleExecPathNode)}
	 * @param info the {@link NodeInfoInterface} to check
	 * @return true if node can be analyzed by this analyzer
	 */
	public abstract boolean canAnalyzeNodeInfo(NodeInfoInterface info);

	/**
	 * @return a list of default measures for a node, if the users has not selected measures in RTA.
	 * @param noNodeInfo info of the node these measures are to be booked for.
	 * @param withTraces whether the shortpaths of the traces are available
	 * @param metricGroupReference the metric group reference of the owning analyzer group
	 */
	public abstract Collection<? extends MeasureReferenceInterface<?>> getDefaultMeasures(NodeInfoInterface noNodeInfo, boolean withTraces, MetricGroupReferenceInterface metricGroupReference);
}
