package com.dynatrace.diagnostics.core.analytics.mobileworkload;

import com.dynatrace.diagnostics.core.analytics.AbstractPurePathBasedAnalyzer;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.EuMobileNodeAttachment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Properties;

/**
 * Analyzer that examines PurePaths of sessions. If these paths are mobile
 * traffic and come from a z/OS agent, the analyzer checks if they have the
 * required LPAR and product properties. The PurePaths are aggregated using the
 * {@link MobileWorkloadAggregator} class and (when the session finishes) the
 * Analyzer is creating {@link MobileWorkloadRecord}s.
 *
 */

public class MobileWorkloadAnalyzer extends AbstractPurePathBasedAnalyzer {

    /**
     * Records are filled only when a session finishes, so this list is empty before that.
     */
    private final List<MobileWorkloadRecord> records = new ArrayList<MobileWorkloadRecord>();
    private long entryCount;
    private final MobileWorkloadAggregator aggregator = new MobileWorkloadAggregator();
    private boolean isMobileSession;

    public MobileWorkloadAnalyzer(final AnalyzerParameters parameters) {
        super(parameters);
    }

    @Override
    public Collection<MobileWorkloadRecord> getRecords() {
        return records;
    }

    public long getEntries() {
        return entryCount;
    }

    @Override
    protected void analyzeSessionFinished() {
        buildRecords();
    }

    private void buildRecords() {
        // Only the first record carries products and headers; every later record holds null for
        // both. Column labels must therefore be taken from the first record.
        aggregator.aggregate();
        String[] products, headers;

        // products and headers are attached to the first record only
        MobileWorkloadAggregator.ProductCell[] productRow = aggregator .getProductRow();
        products = new String[productRow.length];
        int n = 0;
        for (MobileWorkloadAggregator.ProductCell c : productRow) {
            products[n++] = c.toDisplayString();
        }

        MobileWorkloadAggregator.HeaderCell[] headerRow = aggregator.getHeaderRow();
        headers = new String[headerRow.length];
        n = 0;
        for (MobileWorkloadAggregator.HeaderCell c : headerRow) {
            headers[n++] = c.toDisplayString();
        }

        MobileWorkloadAggregator.DataCell[][] rows = aggregator.getDataRows();

        n = 0;
        for (MobileWorkloadAggregator.DataCell[] row : rows) {
            // Every row has at least one cell, because each hour key comes from an entry that has
            // an LPAR.
            String time = row[0].getTime();

            double[] cpuTimes = new double[row.length];
            for (MobileWorkloadAggregator.DataCell dataCell : row) {
                // n is reused here as the column index and reset after each row, so cpuTimes[k]
                // lines up with headers[k].
                cpuTimes[n++] = dataCell.getCpuTime();
            }
            n = 0;

            records.add(new MobileWorkloadRecord(products, headers, time, cpuTimes));
            products = headers = null;
        }

    }

    @Override
    public int getCurrentNumberOfResultRecords() {
        return records.size();
    }

    @Override
    protected boolean analyzeExecPathStart(RootExecPathInterface repi, SessionBasedPurePathDataProvider provider) throws IOException {

        // A path counts as mobile if its HTTP tag starts with "MT" or its first node has a mobile
        // attachment. The flag then applies to every node of that path.
        isMobileSession = (repi.getHttpTag() != null && repi.getHttpTag().startsWith("MT")) || (provider.readFirstNode().getFirstNodeAttachment(EuMobileNodeAttachment.TYPE) != null);
        return false;
    }

    @Override
    public void analyzeExecPathNode(ExecPathNodeInterface epni, SessionBasedNodeDataProvider provider) {
        if (!isMobileSession) {
            return;
        }

        Properties tagProps = epni.getExecPath().getTagAgent().getProperties();
        // Calling equals on the constant also handles a missing os.name, which is skipped like any
        // non-z/OS value.
        if (!"z/OS".equals(tagProps.getProperty("os.name"))) {
            return;
        }

        // At this point we know we have a mobile z/OS purepath
        final String lparName = MainframePropertyLogic.buildLparName(tagProps);
        final String productId = MainframePropertyLogic.lookupProductId(tagProps);

        // Nodes without complete LPAR or product properties are dropped, and a warning is logged
        // for each such node.
        if (lparName == null || productId == null) {
            return;
        }

        // Generate a new Workload Entry and add it to the aggregator
        // Get the start time
        long start = (long) epni.getExecPath().getStartTime();
        MobileWorkloadEntry mwe = new MobileWorkloadEntry();
        mwe.setMethodCallTime(new Date(start));
        mwe.setLpar(lparName);
        mwe.setProductId(productId);
        mwe.setCpuTime(epni.getCachedExeCPUTime());
        // This counts every entry handed to the aggregator, including those it ignores for
        // negative CPU time.
        entryCount++;

        aggregator.add(mwe);

    }

}
