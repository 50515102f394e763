/*
 * Finalizes a batch of visits in a stored session. Each writer hook passes the visits together
 * with the visit store that getVisitStore resolves for the given session. Neither hook touches the
 * reader, so needsReader reports false.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.updater;

import com.dynatrace.diagnostics.core.common.ApplicationSessionResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.ApplicationSessionWriter;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionFileWriter;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.types.visit.VisitInterface;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

public class VisitFinalizer extends BaseVisitUpdater {

    public VisitFinalizer(Collection<VisitInterface> l, ApplicationSessionResolverInterface r) {
        super(l, r);
    }

    @Override
    public void doUpdateUsingNewWriter(List<VisitInterface> visits, StoredSessionReference session, SessionFileWriter writer, SessionFileReader reader) throws IOException {
        // The visit store is looked up on every call from the session reference, so each batch is
        // finalized against the store of its own session.
        writer.finalizeVists(visits, this.getVisitStore(session));
    }

    @Override
    public void doUpdateUsingOpenWriter(List<VisitInterface> visits, StoredSessionReference session, ApplicationSessionWriter writer, SessionFileReader reader)
            throws IOException {
        // The open-writer path calls finishVisits rather than finalizeVists, but receives the same
        // visits and the same per-session store.
        writer.finishVisits(visits, this.getVisitStore(session));
    }

    @Override
    public boolean needsReader() {
        return false;
    }
}
