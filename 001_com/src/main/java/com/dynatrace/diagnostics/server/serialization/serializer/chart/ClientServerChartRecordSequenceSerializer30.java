/*
 * Writes a chart record sequence as an int count followed by that many records, each handed to the
 * emitter's chart-record call. It reads the sequence back through the resolver's matching call
 * into a DefaultChartRecordSequence. Only the count and the records themselves are carried.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.chart;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartRecord;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartRecordSequence;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DefaultChartRecordSequence;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.List;

/**
 * {@link ChartRecordSequence} serializer interface implementation.
 */
public class ClientServerChartRecordSequenceSerializer30<EmitterType extends ClientServerEmitterInterface,
                                                         ResolverType extends ClientServerResolverInterface>
  extends DefaultSerializer<ChartRecordSequence<?>, EmitterType, ResolverType> {

  /**
   * Creates new instance with given version.
   * 
   * @param version version of the serialization format
   */
  public ClientServerChartRecordSequenceSerializer30(Version version) {
    super(version);
  }

  @Override
  public ChartRecordSequence<?> deserialize(DataInputInterface dataInput,
                                            ResolverType serializationResolver) throws IOException
  {
    // A negative count is rejected before any allocation or reading happens. A count of zero
    // yields an empty sequence and reads no records.
    int size = dataInput.readInt();
    if (size < 0) {
      throw new IOException("Invalid chart record count " + size);
    }
    // The record count from the stream is passed to the constructor, and exactly that many records
    // are then resolved and added in stream order.
    DefaultChartRecordSequence sequence = new DefaultChartRecordSequence(size);

    for (int i = 0; i < size; i++) {
      sequence.addChartRecord(serializationResolver.resolveChartRecord(dataInput), false);
    }
    return sequence;
  }

  @Override
  @SuppressWarnings("unchecked")
  public void serialize(ChartRecordSequence<?> dataStructure,
                        DataOutputInterface dataOutput,
                        EmitterType serializationResolver) throws IOException
  {
    // The cast below requires a DefaultChartRecordSequence; any other implementation fails with an
    // assertion error or a ClassCastException.
    assert dataStructure instanceof DefaultChartRecordSequence;
    DefaultChartRecordSequence recordSequence = (DefaultChartRecordSequence) dataStructure;

    // The size is written first so the reader knows how many records to resolve. The records are
    // then emitted in the order getAll returns them.
    dataOutput.writeInt(recordSequence.getAll().size());
    for (ChartRecord<?> chartRecord : (List<ChartRecord<?>>) recordSequence.getAll()) {
      serializationResolver.emitChartRecord(dataOutput, chartRecord);
    }
  }

  @Override
  public DefaultSerializer<ChartRecordSequence<?>, EmitterType, ResolverType> newInstance(Version version) {
    return new ClientServerChartRecordSequenceSerializer30<EmitterType, ResolverType>(version);
  }

}
