/*
 * Iterable over DC-RUM index records held in a fixed-size pool file and addressed by int offsets.
 * It binds the element type to DcRumIndex and forwards every argument to the fixed-file iterable
 * base, which does the reading and matching.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileAccess;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FixedSizePoolFileReaderProvider;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.iterables.FixedFileEntryIntOffsetIterable;
import com.dynatrace.diagnostics.core.datacenter.filestore.dcrum.DcRumIndex;
import com.dynatrace.diagnostics.core.datacenter.serapi.MatchEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.PathAnalysisSkipHandler;

public class DCRumMetaIndexIterable extends FixedFileEntryIntOffsetIterable<DcRumIndex>{
    public DCRumMetaIndexIterable( FileAccess fileAccess
    		,FixedSizePoolFileReaderProvider<DcRumIndex, Integer> dcrumIndexProvider
    		,MatchEntryInterface<? super DcRumIndex> readMatching
    		, int maxIgnoredResults
    		,PoolFileReader.Direction direction
    		, PathAnalysisSkipHandler pathSkipHandler
    		)
    {
        // The raw cast lets a matcher typed for any supertype of DcRumIndex pass where the base
        // expects one typed for DcRumIndex itself. As in the other subclasses, the skip handler
        // and direction swap order here.
        super( fileAccess, dcrumIndexProvider, (MatchEntryInterface) readMatching, maxIgnoredResults, pathSkipHandler, direction );

    }    
}
