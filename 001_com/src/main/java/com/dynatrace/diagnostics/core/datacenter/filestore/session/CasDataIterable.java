/*
 * Iterable over fixed-size CAS user-experience dimension records addressed by int offsets. It adds
 * no behaviour of its own: it binds the element type and passes every argument to the fixed-file
 * iterable base, which does the matching, skipping and directional reading.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileAccess;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FixedSizePoolFileReaderProvider;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.iterables.FixedFileEntryIntOffsetIterable;
import com.dynatrace.diagnostics.core.datacenter.serapi.MatchEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.PathAnalysisSkipHandler;
import com.dynatrace.diagnostics.core.dcrum.CasUemDimensionDataInterface;

public class CasDataIterable extends FixedFileEntryIntOffsetIterable<CasUemDimensionDataInterface> {

    public CasDataIterable(
            FileAccess fileAccess,
            FixedSizePoolFileReaderProvider<CasUemDimensionDataInterface, Integer> provider,
            MatchEntryInterface<CasUemDimensionDataInterface> matchInterface,
            int maxIgnoredResults,
            PoolFileReader.Direction direction, PathAnalysisSkipHandler pathSkipHandler
    ) {
        // The base constructor takes the skip handler before the direction, which is the reverse
        // of this constructor's parameter order.
        super(fileAccess, provider, matchInterface, maxIgnoredResults, pathSkipHandler, direction);
    }
}
