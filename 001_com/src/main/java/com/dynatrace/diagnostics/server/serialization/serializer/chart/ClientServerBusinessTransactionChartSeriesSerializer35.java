/*
 * Writes and reads a business transaction chart series. The default chart series part comes first,
 * then two count-prefixed lists of incident and measure series, then two count-prefixed maps from
 * measure reference to series, one for violations and one for error detection. Each map entry is a
 * measure reference followed by its series. The reading side follows the same order, and it skips
 * entries whose measure reference it cannot resolve while still consuming their bytes.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.chart;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.chartprocessing.BusinessTransactionChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class ClientServerBusinessTransactionChartSeriesSerializer35<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends DefaultSerializer<BusinessTransactionChartSeries<?>, EmitterType, ResolverType> {
 
    public ClientServerBusinessTransactionChartSeriesSerializer35(Version version) {
        super(version);
    }
 
    @Override
    public void serialize(BusinessTransactionChartSeries<?> object, DataOutputInterface doi,EmitterType csei) throws IOException {
        // The default series fields come first, and deserialize reads them first with
        // resolveDefaultChartSeries.
        csei.emitDefaultChartSeries(doi, object);
 
        List<? extends ChartSeries> incidentSeries = object.getIncidentSeries();
        // Each list is preceded by its size, so an empty list is written as just a zero count.
        doi.writeInt(incidentSeries.size());
        for (ChartSeries series : incidentSeries) {
            csei.emitChartSeries(doi, series);
        }
 
        List<? extends ChartSeries> measureSeries = object.getMeasureSeries();
        doi.writeInt(measureSeries.size());
        for (ChartSeries series : measureSeries) {
            csei.emitChartSeries(doi, series);
        }
 
        Map<MeasureReferenceInterface<?>, ? extends ChartSeries> violationSeriesMap = object.getViolationSeriesMap();
        // The map's size is written before its entries; each entry is the key reference followed
        // by the series stored under that key.
        doi.writeInt(violationSeriesMap.keySet().size());
        for (MeasureReferenceInterface key : violationSeriesMap.keySet()) {
            csei.emitMeasureReference(doi, key, false);
            csei.emitChartSeries(doi, violationSeriesMap.get(key));
        }
        
        Map<MeasureReferenceInterface<?>, ? extends ChartSeries> errorDetectionSeriesMap = object.getErrorDetectionSeriesMap();
        doi.writeInt(errorDetectionSeriesMap.entrySet().size());
        for (Map.Entry<MeasureReferenceInterface<?>, ? extends ChartSeries> entry : errorDetectionSeriesMap.entrySet()) {
            csei.emitMeasureReference(doi, entry.getKey(), false);
            csei.emitChartSeries(doi, entry.getValue());
        }
    }
 
    @Override
    public void deserialize(BusinessTransactionChartSeries<?> object, DataInputInterface dii, ResolverType csri) throws IOException {
        ChartSeries series = null;
 
        // The object is filled in place; the overload without a target creates a new instance and
        // delegates here.
        csri.resolveDefaultChartSeries(dii, object);
 
        int incidentSeriesLength = dii.readInt();
        for (int i = 0; i < incidentSeriesLength; i++) {
            series = csri.resolveChartSeries(dii);
            object.addInidentSeries(series);
        }
 
        // The measure series list follows the incident list, in the order serialize writes them.
        int measureSeries = dii.readInt();
        for (int i = 0; i < measureSeries; i++) {
            series = csri.resolveChartSeries(dii);
            object.addMeasureSeries(series);
        }
 
        int mriViolationSeriesLength = dii.readInt();
        for (int i = 0; i < mriViolationSeriesLength; i++) {
            MeasureReferenceInterface mri = null;
            // If the reference fails with IllegalStateException, mri stays null, but the series is
            // still read so the stream stays positioned at the next entry. For example, a count of
            // 3 whose second reference fails adds only 2 violation series.
            try {
                mri = csri.resolveMeasureReference(dii, null);
            } catch (IllegalStateException e) {
            }            
            series = csri.resolveChartSeries(dii);
            if (mri != null) {
                object.addViolationSeries(mri, series);
            }
        }
        
        int mriErrorDetectionSeriesLength = dii.readInt();
        for (int i = 0; i < mriErrorDetectionSeriesLength; i++) {
            MeasureReferenceInterface mri = null;
            try {
                // Handled the same way as for violations: an unresolved reference drops the entry
                // without breaking the read.
                mri = csri.resolveMeasureReference(dii, null);
            } catch (IllegalStateException e) {
            }            
            series = csri.resolveChartSeries(dii);
            if (mri != null) {
                object.addErrorDetectionSeries(mri, series);
            }
        }
    }
 
    @Override
    public BusinessTransactionChartSeries<?> deserialize(DataInputInterface dii, ResolverType csri) throws IOException {
        // Builds an empty series with Object as its type argument and fills it through the
        // in-place overload.
        BusinessTransactionChartSeries<Object> s = new BusinessTransactionChartSeries<Object>();
        deserialize(s, dii, csri);
        return s;
    }
 
    @Override
    public AbstractSerializer<BusinessTransactionChartSeries<?>, BusinessTransactionChartSeries<?>, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(Version version) {
        return new ClientServerBusinessTransactionChartSeriesSerializer35<EmitterType, ResolverType>(version);
    }
 
}
