package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.core.datacenter.filestore.dcrum.CasDataStorageRecord;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.ExecPathSelectorMatcher;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.PathMetaIndexInfo1;
import com.dynatrace.diagnostics.types.purepath.CasUemDimensionDataInterface;
import com.dynatrace.diagnostics.util.LogUtil;

import java.io.IOException;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.logging.Level;

/**
 * Yields only the CAS records whose path falls inside the requested timeframe. Filtering happens
 * in hasNext(), which reads ahead and holds at most one matching record in nextRecord.
 */
class SessionFileReader$24$1 implements Iterator<CasUemDimensionDataInterface> {
    CasUemDimensionDataInterface nextRecord;

    final SessionFileReader$24 outer;

    SessionFileReader$24$1(SessionFileReader$24 outer) {
        this.outer = outer;
        nextRecord = null;
    }

    @Override
    public boolean hasNext() {
        if (nextRecord != null)
            return true;
        if (!this.outer.entryIterator.hasNext()) {
            return false;
        }
        // skip records whose path lies outside the requested timeframe
        while ((nextRecord == null) && (this.outer.entryIterator.hasNext())) {
            CasDataStorageRecord record = (CasDataStorageRecord) this.outer.entryIterator.next();
            try {
                int pathIndexLocation = record.getPathIndexLocation();
                PathMetaIndexInfo1 info = this.outer.reader.loadPathMetaIndexInfo(pathIndexLocation);
                if (ExecPathSelectorMatcher.matchTimeframe(this.outer.timeframe, info.getPurePathStartTime(), info
                        .getPurePathEndTime())) {
                    record.setPathIndexLocation(pathIndexLocation);
                    // The record handed out carries the path identifier taken from the meta index.
                    record.setPathIdentifier(info.getPathIdentifier());
                    nextRecord = record;
                }
            } catch (IOException e) {
                // A record whose path meta index cannot be read is logged and skipped, and the
                // loop moves on. One bad entry never ends the iteration.
                LogUtil.logThrottledErrorMessage(SessionFileReader.logger6, Level.WARNING,
                        this.outer.reader.accessCounter, "error reading cas-data", e);
            }
        }

        return nextRecord != null;
    }

    @Override
    public CasUemDimensionDataInterface next() {
        // next() never advances on its own. Without a prior hasNext() call it throws even when
        // entries remain.
        if (nextRecord == null) {
            throw new NoSuchElementException();
        }
        CasUemDimensionDataInterface result = nextRecord;
        // Clearing the buffer makes the next hasNext() fetch a new record. Without it the same
        // record would be returned forever.
        nextRecord = null;
        return result;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("remove not allowed on file-iterator");
    }
}
