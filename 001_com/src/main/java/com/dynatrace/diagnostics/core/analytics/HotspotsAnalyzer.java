/*
 * Gathers response-time statistics over analyzed purepaths and passes the same path, sub-path and
 * node callbacks on to an API analyzer driver and an agent breakdown analyzer. For each path the
 * calls run as analyzeExecPathStart, then the sub-path and node callbacks, then
 * analyzeExecPathEnd. getRecords then folds the count, average, failures, extremes, a ten-bin
 * duration histogram and the delegates' records into one HotspotRecord. When a percentile is set,
 * the data requirement asks for three passes: one counts paths, one keeps the configured top or
 * bottom share by duration, and one analyzes only those paths.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.IntegerDebugProperty;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.BaseRecordFriend;
import com.dynatrace.diagnostics.core.datacenter.ExecPathMetaInfo;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataUpdater;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionReadingOptions;
import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.core.datacenter.shared.PurePathState;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.server.shared.ExecPathSelector;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.util.collections.CollectionUtil;
import com.dynatrace.diagnostics.util.collections.PrimitiveDoubleList;
import com.dynatrace.diagnostics.util.collections.TopXList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Analyzer used to analyze response time hotspots
 */
public class HotspotsAnalyzer extends AbstractPurePathBasedAnalyzer {

	/**
	 * Caps how many path infos are copied into the hotspot record; it can be overridden as a debug
	 * property and defaults to 500000. The check runs before each API record is added, so one
	 * record's identifiers can still push the total past the cap.
	 */
	private static final IntegerDebugProperty pathIdentifierLimit = DebugFlagUtils.getIntegerProperty("com.dynatrace.diagnostics.analyzer.responsetimehotspots.pathIdentifierLimit", 500000);

	/**
	 * Passed as both constructor arguments of the durations list, which gets one entry per
	 * analyzed path.
	 */
	private static final int initialSampleCapacity = 100000; 
	
	/**
	 * Number of ranges used in the response time distribution
	 */
	public static final int NUM_DISTRIBUTION_RANGES = 10;

	// underlaying analyzers
	private ApiAnalyzerDriver apiDriver;
	/**
	 * Gets the same callbacks as the API driver and supplies the agent and agent-group breakdown
	 * records.
	 */
	private AgentBreakdownAnalyzer agentBreakdownAnalyzer;

	// statistical data
	private int execPathCount;
	private int failingTransactionCount;
	private double totalDuration;
	private double maxDuration;
	/**
	 * Starts at Double.MAX_VALUE so the first duration always replaces it; if no path is seen it
	 * stays there and goes into the record unchanged.
	 */
	private double minDuration;
	/**
	 * Every duration is kept because the histogram range is only known after the last path, once
	 * min and max are final.
	 */
	private final PrimitiveDoubleList durations = new PrimitiveDoubleList(initialSampleCapacity, initialSampleCapacity);
	
	/**
	 * Both parameter objects are built in the constructor, not taken from the caller, so the
	 * sub-analyzers' settings come only from there.
	 */
	private final ApiBreakdownAnalyzerParameters apiParameters;
	private final AgentBreakdownAnalyzerParameters agentParameters;
	
	/**
	 * Creates a new HotspotsAnalyzer
	 * 
	 * @param analyzerParameters
	 *            this analyzer's parameters
	 */
	public HotspotsAnalyzer(AnalyzerParameters analyzerParameters) {
	    super(analyzerParameters);
	    this.apiParameters = new ApiBreakdownAnalyzerParameters();
	    this.agentParameters = new AgentBreakdownAnalyzerParameters();
	    agentParameters.setRequireDrilldownData(false);
		// Drill-down data is requested from the API analyzer only when a percentile is set; the
		// agent analyzer never requests it. The cast throws ClassCastException for any other
		// parameters type.
		boolean requireDrilldownData = (((HotspotsAnalyzerParameters)analyzerParameters).getPercentile() != HotspotsAnalyzerParameters.PERCENTILE.NONE);
		apiParameters.setRequireDrilldownData(requireDrilldownData); // only as necessary
		apiDriver = new ApiAnalyzerDriver(new ApiAnalyzer(apiParameters));
		agentBreakdownAnalyzer = new AgentBreakdownAnalyzer(agentParameters);
		execPathCount = 0;
		failingTransactionCount = 0;
		totalDuration = 0.0D;
		maxDuration = 0.0D;
		minDuration = Double.MAX_VALUE;
    }

    @Override
    public void applyExternalFilters(FilterConfigInterface fci) {
        // Only the API driver gets the external filter; the agent breakdown and the statistics
        // here still see every path.
        apiDriver.setApiFilter(fci);
    }
	
    @Override
    public boolean analyzeExecPathStart(RootExecPathInterface purePath, SessionBasedPurePathDataProvider purePathDataProvider) throws IOException {
        apiDriver.analyzeExecPathStart(purePath, apiParameters, null);
        agentBreakdownAnalyzer.analyzeExecPathStart(purePath, null);
        execPathCount++;
        if (PurePathState.isPurePathErrorFailingTransactionDetected(purePath.getPurePathState()))
            failingTransactionCount++;
        // Negative durations are clamped to 0, so min, total and the histogram never see values
        // below zero.
        double duration = Math.max(0,purePath.getDuration());
        totalDuration += duration;
        if (duration > maxDuration)
            maxDuration = duration;
        if (duration < minDuration) {
            minDuration = duration;
        }
        durations.add(duration);
        return false;
	}

    @Override
    public void analyzeExecPathEnd(RootExecPathInterface purePath, SessionBasedPurePathDataProvider purePathDataProvider, SessionBasedPurePathDataUpdater purePathDataUpdater) {
        agentBreakdownAnalyzer.analyzeExecPathEnd(purePath, null, null);
        apiDriver.analyzeExecPathEnd(purePath, null, null);
	}
	
    @Override
    protected boolean analyzeSubPathStart(ExecPathInterface execPath, ExecPathNodeInterface node,
	        SessionBasedNodeDataProvider nodeDataProvider, boolean readArguments)throws IOException {
	    agentBreakdownAnalyzer.callAnalyzeSubPathStart(execPath, node, nodeDataProvider, readArguments);
	    apiDriver.analyzeSubPathStart(execPath, node);
	    return false;
	}

    @Override
    protected void analyzeSubPathEnd(ExecPathInterface execPath, ExecPathNodeInterface node,
	        SessionBasedNodeDataProvider nodeDataProvider) throws IOException {
	    agentBreakdownAnalyzer.callAnalyzeSubPathEnd(execPath, node, nodeDataProvider);
	    apiDriver.analyzeSubPathEnd(execPath, node, apiParameters);
	}
	
    @Override
    public void analyzeExecPathNode(ExecPathNodeInterface node, SessionBasedNodeDataProvider nodeDataProvider) throws IOException {
		agentBreakdownAnalyzer.callAnalyzeExecPathNode(node, nodeDataProvider);
		apiDriver.analyzeExecPathNode(node, apiParameters);
	}

	/**
	 * Returns this analyzer's parameters
	 */
    @Override
    public HotspotsAnalyzerParameters getAnalyzerParameters() {
        return (HotspotsAnalyzerParameters) super.getAnalyzerParameters();
    }

	@Override
	public int getCurrentNumberOfResultRecords() {
		// Always 0, however many paths have been analyzed.
		return 0;
	}
	
    @Override
    public Collection<HotspotRecord> getRecords() {
        int[] responseTimeDistributionRanges = new int[NUM_DISTRIBUTION_RANGES];
        Arrays.fill(responseTimeDistributionRanges, 0);
        
        // Example: min 37 and max 412 give offset 30 (3.7 rounds down to 3) and step 40 (width
        // 38.2, and 3.82 rounds up to 4). The bins then run 30-70, 70-110 and on up to 390-430,
        // and 412 lands in bin 9.
        double offset = roundDownToNice(minDuration);
        double step = bucketWidth(offset, maxDuration);
        
        // Only durations up to histogramMax are counted. A duration equal to it goes in the last
        // bin, and no duration is counted when step is 0 (no paths, or all durations equal).
        double histogramMax = offset + step * NUM_DISTRIBUTION_RANGES;
        for(int i = 0; i < durations.size() ; i++){
            double x = durations.get(i);
            if(step > 0 && x <= histogramMax){
                // x is at least minDuration, and the offset never exceeds that, so bin is never
                // negative; with the numbers above, x = 37 gives floor(7/40) = 0.
                int bin = ((int)Math.floor(((x-offset)/step)));
                // Keeps a duration equal to histogramMax, or floating point rounding just below it,
                // from producing an index past the last bin.
                if ( bin == NUM_DISTRIBUTION_RANGES )
                    bin--;
                responseTimeDistributionRanges[bin] ++;
            }
        }

        Collection<ApiRecord> apiHotspots = apiDriver.getRecords();
        Collection<AgentBreakdownAnalyzer.AggregateableAgentBreakdownRecord> agentHotspots = agentBreakdownAnalyzer.getRecords();
        Collection<AgentBreakdownAnalyzer.AggregateableAgentGroupBreakdownRecord> agentGroupHotspots = agentBreakdownAnalyzer.getAgentGroupBreakdownRecords();
        
        // The average falls back to 0 when no path was seen. Offset and step are passed along so a
        // reader can rebuild bin i as offset + i*step up to offset + (i+1)*step.
        HotspotRecord hotspotRecord = new HotspotRecord(execPathCount,
                execPathCount > 0 ? totalDuration / execPathCount : 0, failingTransactionCount,
                maxDuration, minDuration, offset, step, responseTimeDistributionRanges,
                apiHotspots, agentHotspots, agentGroupHotspots);
                
        // Each API record's identifiers are copied while the hotspot record holds fewer infos than
        // the limit. Then the record's path list is set to null, including records that were
        // skipped. Copying must come first, because clearing drops the identifiers.
        for (ApiRecord apiHotspot : apiHotspots) {
            if(CollectionUtil.getSize(hotspotRecord.getExecPathInfos()) < pathIdentifierLimit.getValue() ){
                BaseRecordFriend.addExecPathInfos(hotspotRecord, apiHotspot.getExtendedPathIdentifiers());
            }
            apiHotspot.setExecPaths((Collection<ExtendedPathIdentifier>) null);
        }

        return Collections.singleton(hotspotRecord);
    }

    /**
     * Find a nicely rounded bin-width for the given range (end-start), with the given number of bins
     */
    private double bucketWidth(double start, double end) {
        // An empty or reversed range returns 0, which getRecords reads as no histogram. This
        // happens when no path was seen (max 0) or every duration is 0.
        if (end <= start)
            return 0;
        
        double width = (end - start) / NUM_DISTRIBUTION_RANGES; 
        // Scales the width into [1, 10), rounds it up and scales it back, which also works for
        // widths below 1: 0.38 has magnitude -1, scales to 3.8, rounds to 4 and returns 0.4.
        double magnitude = Math.floor(Math.log10(width));
        double niceWidth = niceRound(width / Math.pow(10, magnitude), true);
        return niceWidth * Math.pow(10, magnitude);
    }
    
    /**
     * Finds a nicely rounded previous multiple of a power of 10 of the given value.
     * If this value is smaller then 10, the method returns 0.
     */
    private double roundDownToNice(double x) {
        // Minimums below 10 start the histogram at 0. Larger ones drop to a lower nice value of
        // the same power of ten; for example 100 scales to 1.0, which rounds down to 0, so the
        // offset is 0.
        if (x < 10) 
            return 0;
        
        double magnitude = Math.floor(Math.log10(x));
        double niceX = niceRound(x / Math.pow(10, magnitude), false);
        return niceX * Math.pow(10, magnitude);
    }
    
    /**
     * Finds a new value in a sequence nice-values (i.e. 1,2,2.5,3,4,5,6,7,7.5,8,9,10) between 0 and 10.
     * If roundUp is true, the next nice value; if false the previous value, eg:
     * <pre>
     * niceRound(4.6, false) = 4
     * niceRound(4.6, true) = 5
     * niceRound(5.3, true) = 6
     * </pre>
     * If x is smaller <= 1 niceRound returns 0 if roundUp is false and 1 otherwise.
     */
    private double niceRound(double x, boolean roundUp) {
        // Rounding up returns x itself when x is already a nice value, and 10 for anything above
        // 9, so a scaled width of 9.2 becomes a step of 10 times the magnitude.
        if (roundUp) {
            if (x <= 1) return 1;
            else if (x <= 2) return 2;
            else if (x <= 2.5) return 2.5;
            else if (x <= 3) return 3;
            else if (x <= 4) return 4;
            else if (x <= 5) return 5;
            else if (x <= 6) return 6;
            else if (x <= 7) return 7;
            else if (x <= 7.5) return 7.5;
            else if (x <= 8) return 8;
            else if (x <= 9) return 9;
            else return 10;
        } else {
            // Rounding down uses strict comparisons, so an exact nice value drops to the next
            // lower one: a min of 40 scales to 4.0 and gives offset 30, not 40. The largest
            // possible result is 9.
            if (x > 9) return 9;
            else if (x > 8) return 8;
            else if (x > 7.5) return 7.5;
            else if (x > 7) return 7;
            else if (x > 6) return 6;
            else if (x > 5) return 5;
            else if (x > 4) return 4;
            else if (x > 3) return 3;
            else if (x > 2.5) return 2.5;
            else if (x > 2) return 2;
            else if (x > 1) return 1;
            else return 0;
        }
    }
	
    @Override
    public PathAnalyzerDataRequirement getPathDataRequirement() {
        // Builds a new requirement object from the current parameters on each call.
        HotspotsAnalyzerParameters p = getAnalyzerParameters();
        return new ResponseTimeHotspotsAnalyzerDataRequirement(p);
    }
	
    /**
     * Orders path meta infos by duration through CompareUtils.compareDouble; the selecting pass
     * reverses it for bottom percentiles.
     */
    private final static Comparator<ExecPathMetaInfo> durationComparator = new Comparator<ExecPathMetaInfo>() {
        public int compare(ExecPathMetaInfo a, ExecPathMetaInfo b) {
            return CompareUtils.compareDouble(a.getDuration(), b.getDuration());
        }
    };
    
    private final static class ResponseTimeHotspotsAnalyzerDataRequirement extends DefaultPathAnalyzerDataRequirement {
        private final HotspotsAnalyzerParameters parameters;
        
        private ResponseTimeHotspotsAnalyzerDataRequirement(HotspotsAnalyzerParameters p) {
            this.parameters = p;
        }
        
        @Override
        public int getNumberOfPasses() {
            // Without a percentile one ordinary pass is enough; otherwise counting, selecting and
            // analyzing each take their own pass.
            return parameters.getPercentile() == HotspotsAnalyzerParameters.PERCENTILE.NONE ? 1 : 3;
        }
        
        @Override
        public MultiPassDataHandler getMultiPassDataHandler() {
            // Each call returns a new handler with its own pass counter, count and selection.
            return new MultiPassDataHandlerImplementation(parameters);
        }
        
        @Override
        public boolean alwaysPassLinkNodes() {
            return true;
        }
        @Override
        public SessionReadingOptions getDeserializationOptions() {
            SessionReadingOptions options = new SessionReadingOptions();
            options.readArguments = false;
            return options;
        }
        
    }
    
    /**
     * Drives the percentile selection across passes. Pass 1 counts paths in onPurePath, and
     * startPass(2) sizes a TopXList from that count, which pass 2 then fills. endPass(2) points
     * the selector at the chosen identifiers with analysis rate 1, and endPass(3) restores the
     * saved rate. startPass(2) must run before any pass-2 onPurePath call, since topPaths is null
     * until then.
     */
    private static class MultiPassDataHandlerImplementation implements MultiPassDataHandler {
        /**
         * Starts at 1 so pass-1 counting works even if startPass(1) is never called.
         */
        private int currentPass = 1;
        private long totalPathCount;
        private TopXList<ExecPathMetaInfo> topPaths;
        private final HotspotsAnalyzerParameters parameters;
        /**
         * Holds the selector's rate from endPass(2) until endPass(3) puts it back.
         */
        private int savedPathAnalysisRate;
        
        public MultiPassDataHandlerImplementation(HotspotsAnalyzerParameters p) {
            this.parameters = p;
        }

        public void startPass(int pass) {
            this.currentPass = pass;
            if (pass == 2) {
                // top pass -> calculate the number of paths we need
                byte percentileB = parameters.getPercentile().getPercentile();
                // Computed in float and truncated: 2345 paths with TOP5 give 2345/100*5 = 117.25,
                // so 117 paths; BOTTOM90 gives 2110.
                int topCount = (int)((float)totalPathCount / 100 * percentileB);
                // Small totals truncate to 0 (19 paths with TOP5 give 0.95), so this keeps at
                // least one path.
                if (topCount == 0)
                    topCount = 1;
                
                Comparator<ExecPathMetaInfo> comparator;
                // Reversing the comparator makes the same TopXList keep the opposite end of the
                // duration order.
                if (parameters.getPercentile().isTop()) {
                    comparator = durationComparator;
                } else {
                    comparator = Collections.reverseOrder(durationComparator);
                }
                topPaths = new TopXList<ExecPathMetaInfo>(topCount, comparator);
            }
        }
        
        public void endPass(int pass, DefaultExecPathSelector execPathSelector) {
            if (pass == 2) {
                // The selection is copied out before topPaths is dropped, which releases the list
                // once the identifiers are extracted.
                List<ExecPathMetaInfo> selectedPaths = new ArrayList<ExecPathMetaInfo>(topPaths.getAll());
                topPaths = null;
                List<PathIdentifier> selectedPathIdentifiers = new ArrayList<PathIdentifier>(selectedPaths.size());
                for (ExecPathMetaInfo ex : selectedPaths) {
                    selectedPathIdentifiers.add(ex.getPathIdentifier());
                }
                execPathSelector.setPathIdentifiers(selectedPathIdentifiers);
                execPathSelector.setMode(ExecPathSelector.Mode.pathSelection);
                savedPathAnalysisRate = execPathSelector.getPathAnalysisRate();
                execPathSelector.setPathAnalysisRate(1);
            } else if (pass == 3) {
                execPathSelector.setPathAnalysisRate(savedPathAnalysisRate);
            }
        }
        
        public void onPurePath(ExecPathMetaInfo p) {
            // With no percentile both checks are false, and in pass 3 neither applies, so those
            // calls change nothing.
            if (isCountingPass()) {
                totalPathCount++;
            } else if (isSelectingPass()) {
                topPaths.add(p);
            }
        }

        private boolean isCountingPass() {
            if (parameters.getPercentile() == HotspotsAnalyzerParameters.PERCENTILE.NONE)
                return false;
            
            return currentPass == 1;
        }
        
        private boolean isSelectingPass() {
            if (parameters.getPercentile() == HotspotsAnalyzerParameters.PERCENTILE.NONE)
                return false;
            
            return currentPass == 2;
        }
    }

}
