/*
 * Writes changed visit data into a stored session through whichever writer type the hook receives.
 * Unlike VisitFinalizer, it passes only the visits, with no visit store. Neither hook uses the
 * session or reader arguments, which fits needsReader returning false.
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

public class VisitUpdater extends BaseVisitUpdater {

    public VisitUpdater(Collection<VisitInterface> l, ApplicationSessionResolverInterface r) {
        super(l, r);
    }

    @Override
    public boolean needsReader() {
        return false;
    }

    @Override
    protected void doUpdateUsingOpenWriter(List<VisitInterface> visits, StoredSessionReference s, ApplicationSessionWriter w, SessionFileReader reader) throws IOException {
        // s and reader are unused here; the writer alone receives the visit list.
        w.updateVisits(visits);
    }

    @Override
    protected void doUpdateUsingNewWriter(List<VisitInterface> visits, StoredSessionReference s, SessionFileWriter w, SessionFileReader reader) throws IOException {
        // Same call name on the other writer type, so both paths hand over exactly the same list.
        w.updateVisits(visits);
    }

}
