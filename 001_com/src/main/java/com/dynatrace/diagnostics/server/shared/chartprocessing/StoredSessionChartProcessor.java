/*
 * Answers a chart request whose sources may span several stored sessions. It groups the sources by
 * their StoredSessionReference and runs a FileSessionChartProcessor on each session's file data,
 * using one shared request whose sources are swapped per session. It then concatenates all
 * returned series into one DefaultChartResponse. Sessions that cannot be opened simply contribute
 * no series.
 */
package com.dynatrace.diagnostics.server.shared.chartprocessing;

import com.dynatrace.diagnostics.core.datacenter.PurePathFileSession;
import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionAccessor;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoAdapter;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.shared.exceptions.SessionNotFoundException;
import com.dynatrace.diagnostics.util.modern.MultiMap;
import com.dynatrace.diagnostics.util.modern.timeline.TimestampProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StoredSessionChartProcessor extends AbstractChartProcessor {
   private static final Logger logger = Logger.getLogger(StoredSessionChartProcessor.class.getName());
   private final TimestampProvider timestampProvider;
   private final StoredSessionAccessor sessionAccessor;

   public StoredSessionChartProcessor(TimestampProvider timestampProvider, StoredSessionAccessor sessionAccessor) {
      this.sessionAccessor = sessionAccessor;
      this.timestampProvider = timestampProvider;
   }

   @Override
   public ServerChartResponse getChartResponse(ServerChartRequest request) {
      // Supplies a ProgressInfoAdapter so that callers without progress tracking can use the
      // two-argument form.
      return this.getChartResponse(request, new ProgressInfoAdapter());
   }

   @Override
   public ServerChartResponse getChartResponse(ServerChartRequest request, ProgressInfoInterface progressInfo) {
      // Read before any session is processed, so the response carries the time the request
      // started.
      long currentTimestamp = this.timestampProvider.getCurrentTimestamp();
      List sources = request.getSources();
      MultiMap sourcesBySession = MultiMap.createLinkedListMultiMap();
      Iterator iterator = sources.iterator();

      while(iterator.hasNext()) {
         ChartSource source = (ChartSource)iterator.next();
         // Only stored-session sources can be served here. Any other reference type is logged and
         // the source is dropped from the result.
         if(source.getSessionReference() instanceof StoredSessionReference) {
            sourcesBySession.put((StoredSessionReference)source.getSessionReference(), source);
         } else {
            logger.warning("Chartsource: " + source.getName() + " is not of type StoredSessionReference but " + source.getSessionReference().getClass().getName());
         }
      }

      // Built once and reused for every session. Timeframe, resolution, filter and time zone are
      // copied from the incoming request, and only the sources are replaced inside the loop.
      DefaultChartRequest sessionRequest = new DefaultChartRequest();
      sessionRequest.setTimeframe(request.getTimeframe());
      sessionRequest.setChartResolution(request.getChartResolution());
      sessionRequest.setFilter(request.getFilter());
      sessionRequest.setExpandTimeframe(request.isExpandTimeframe());
      sessionRequest.setOverrideIncidentTimeframe(request.getOverrideIncidentTimeframe());
      sessionRequest.setTimeZone(request.getTimeZone());
      // Sized by the source count as a capacity hint. Each source may produce any number of
      // series.
      ArrayList series = new ArrayList(sources.size());
      iterator = sourcesBySession.iterator();

      while(iterator.hasNext()) {
         Map.Entry entry = (Map.Entry)iterator.next();
         StoredSessionReference sessionReference = (StoredSessionReference)entry.getKey();
         ChartProcessorInterface processor = null;

         // Both a SessionNotFoundException and a null session leave processor null, so that
         // session's sources are skipped without failing the whole request.
         try {
            PurePathFileSession purePathSession = this.sessionAccessor.getPurePathSession(sessionReference);
            if(purePathSession != null) {
               processor = new FileSessionChartProcessor(purePathSession, this.timestampProvider);
            }
         } catch (SessionNotFoundException e) {
            if(logger.isLoggable(Level.WARNING)) {
               logger.warning("FileSession for session " + sessionReference.getUniqueSessionId() + " not found.");
            }
         }

         if(processor != null) {
            // Hands the processor a fresh list holding only this session's sources.
            sessionRequest.setSources(new ArrayList((Collection)entry.getValue()));
            ServerChartResponse chartResponse = processor.getChartResponse(sessionRequest);
            // Null responses and null series lists are tolerated and add nothing.
            if(chartResponse != null) {
               List chartSeries = chartResponse.getChartSeries();
               if(chartSeries != null) {
                  series.addAll(chartSeries);
               }
            }
         }
      }

      DefaultChartResponse response = new DefaultChartResponse(series, null, currentTimestamp, request.getChartResolution(), request.getTimeframe());
      return response;
   }
}
