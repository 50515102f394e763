package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.iterables.FixedFileEntryIntOffsetIterable;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.types.purepath.CasUemDimensionDataInterface;

import java.util.Iterator;

/**
 * Iterable over stored CAS records, filtered by the given timeframe when iterated.
 */
class SessionFileReader$24 implements Iterable<CasUemDimensionDataInterface> {
    FixedFileEntryIntOffsetIterable.EntryIterator<CasUemDimensionDataInterface> entryIterator;

    final FixedFileEntryIntOffsetIterable iterable;

    final LocationIndependentTimeframe timeframe;

    final SessionFileReader reader;

    SessionFileReader$24(SessionFileReader reader, FixedFileEntryIntOffsetIterable iterable, LocationIndependentTimeframe timeframe) {
        this.reader = reader;

        this.iterable = iterable;
        this.timeframe = timeframe;

        // The entry iterator is created once here and shared. Every iterator() call continues
        // where the previous one stopped, so the records can only be walked once.
        this.entryIterator = this.iterable.iterator();
    }

    @Override
    public Iterator<CasUemDimensionDataInterface> iterator() {
        return new SessionFileReader$24$1(this);
    }
}
