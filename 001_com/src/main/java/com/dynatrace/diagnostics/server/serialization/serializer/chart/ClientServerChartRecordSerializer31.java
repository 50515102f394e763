/*
 * Encodes one chart record as a type byte (the ChartRecordType ordinal) followed by a payload that
 * depends on the type. It handles default, incident and statistical records. Default records carry
 * a long x and a tagged value, and incident records carry a tagged value only. Statistical records
 * carry fixed fields: a long x, four doubles for avg, min, max and sum, a long count and an int
 * defaultIdx. Tagged values start with one of four tag bytes, and lists nest recursively, with
 * readValue and writeValue mirroring each other.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.chart;

import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.serialization.serializer.ClientServerIncidentManagementRecordSerializer31;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartRecord;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartRecord.ChartRecordType;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DefaultChartRecord;
import com.dynatrace.diagnostics.server.shared.chartprocessing.IncidentChartRecord;
import com.dynatrace.diagnostics.server.shared.chartprocessing.StatisticalChartRecord;
import com.dynatrace.diagnostics.core.realtime.measures.Thresholds;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializer for {@link ChartRecord}, including support for {@link StatisticalChartRecord}.
 */
public class ClientServerChartRecordSerializer31<EmitterType extends ClientServerEmitterInterface,
                                                 ResolverType extends ClientServerResolverInterface>
  extends DefaultSerializer<ChartRecord<?>, EmitterType, ResolverType> {

  /**
   * Tag bytes that start each written value. writeValue and readValue must use the same numbers.
   */
  private static final byte DOUBLE_VALUE_TYPE = 0;
  private static final byte LIST_VALUE_TYPE = 1;
  private static final byte INCIDENT_RECORD_VALUE_TYPE = 2;
  private static final byte THRESHOLDS_VALUE_TYPE = 3;

  /**
   * Creates new instance with given version.
   * 
   * @param version version of the serialization format
   */
  public ClientServerChartRecordSerializer31(Version version) {
    super(version);
  }

  @Override
  public ChartRecord<?> deserialize(DataInputInterface dataInput,
                                    ResolverType serializationResolver) throws IOException
  {
    // The first byte is the ordinal of the record type, and it selects which payload layout
    // follows. Types other than the three handled here throw IllegalArgumentException.
    ChartRecordType type = ChartRecordType.fromOrd(dataInput.readByte());

    switch (type) {
      case defaultRecord:
        long ts = dataInput.readLong();
        Object value = readValue(dataInput, serializationResolver);

        return new DefaultChartRecord(ts, value);
      case incidentRecord:
        value = readValue(dataInput, serializationResolver);
        // Valid only when the tagged value was written as an incident record; any other value type
        // fails the cast.
        return new IncidentChartRecord((IncidentRecord) value);
      case statisticalRecord:
        return readStatisticalRecord(dataInput, serializationResolver);
      default:
        break;
    }
    throw new IllegalArgumentException("Unable to deserialize ChartRecord of type " + type);
  }

  private ChartRecord<?> readStatisticalRecord(DataInputInterface dataInput,
                                               ResolverType serializationResolver) throws IOException
  {

    // Java evaluates constructor arguments left to right, so the fields are read in the order
    // writeStatisticalRecord writes them. The order is x, avg, min, max, sum, count and
    // defaultIdx, and reordering these reads would shift every later field.
    return new StatisticalChartRecord(dataInput.readLong(),
                                      dataInput.readDouble(),
                                      dataInput.readDouble(),
                                      dataInput.readDouble(),
                                      dataInput.readDouble(),
                                      dataInput.readLong(),
                                      dataInput.readInt());
  }

  @Override
  public void serialize(ChartRecord<?> dataStructure,
                        DataOutputInterface dataOutput,
                        EmitterType serializationResolver) throws IOException
  {
    // The type ordinal is written first, then the matching payload. A statistical record's payload
    // is written by writeStatisticalRecord without any value tags.
    ChartRecordType type = dataStructure.getChartRecordType();
    dataOutput.writeByte((byte) type.ordinal());

    switch (type) {
      case defaultRecord:
        DefaultChartRecord defaultRecord = (DefaultChartRecord) dataStructure;
        dataOutput.writeLong(defaultRecord.getX());
        writeValue(defaultRecord.getY(), dataOutput, serializationResolver);
        break;
      case incidentRecord:
        writeValue(((IncidentChartRecord) dataStructure).getY(), dataOutput, serializationResolver);
        break;
      case statisticalRecord:
        writeStatisticalRecord((StatisticalChartRecord) dataStructure, dataOutput, serializationResolver);
        break;
      default:
        throw new IllegalArgumentException("Unable to serialize ChartRecord of type " + type);
    }

  }

  /**
   * Writes the statistical fields with no tag bytes: a long, four doubles, a long and an int, 48
   * bytes in all with the standard primitive sizes.
   */
  private void writeStatisticalRecord(StatisticalChartRecord dataStructure,
                                      DataOutputInterface dataOutput,
                                      EmitterType serializationResolver) throws IOException {

    dataOutput.writeLong(dataStructure.getX());
    dataOutput.writeDouble(dataStructure.getAvg());
    dataOutput.writeDouble(dataStructure.getMin());
    dataOutput.writeDouble(dataStructure.getMax());
    dataOutput.writeDouble(dataStructure.getSum());
    dataOutput.writeLong(dataStructure.getCount());
    dataOutput.writeInt(dataStructure.getDefaultIdx());
  }

  /**
   * Reads a tag byte and returns the value it announces. Doubles come back boxed, lists are
   * rebuilt element by element through recursion, and incident records and thresholds are
   * delegated to the resolver. An unknown tag throws UnsupportedOperationException.
   */
  @SuppressWarnings("unchecked")
  private Object readValue(DataInputInterface dataInput, ResolverType serializationResolver) throws IOException {
    byte type = dataInput.readByte();

    switch (type) {
      case DOUBLE_VALUE_TYPE:
        return dataInput.readDouble();
      case LIST_VALUE_TYPE:
        int size = dataInput.readInt();
        if (size < 0) {
          throw new IOException("Invalid ChartRecord list size " + size);
        }
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < size; i++) {
          list.add(readValue(dataInput, serializationResolver));
        }
        return list;
      case INCIDENT_RECORD_VALUE_TYPE:
        return serializationResolver.resolveIncidentRecord(dataInput, ClientServerIncidentManagementRecordSerializer31.MEMORY_MANAGER);
      case THRESHOLDS_VALUE_TYPE:
        return serializationResolver.resolveThresholds(dataInput);
      default:
        break;
    }

    throw new UnsupportedOperationException("Unable to read ChartRecord value of type " + type);
  }

  /**
   * Chooses the tag from the value's runtime type and writes the tag before the payload. List
   * elements are written recursively, each with its own tag. The value must not be null, since
   * getClass is called on it first.
   */
  private void writeValue(Object value, DataOutputInterface dataOutput, EmitterType serializationResolver) throws IOException {
    // Compares the class exactly, so only boxed Double takes the double tag. Any other Number
    // subtype reaches the final UnsupportedOperationException.
    if (value.getClass() == Double.class) {
      dataOutput.writeByte(DOUBLE_VALUE_TYPE);
      dataOutput.writeDouble((Double) value);
    } else if (value instanceof List<?>) {
      dataOutput.writeByte(LIST_VALUE_TYPE);
      final List<?> list = (List<?>) value;
      dataOutput.writeInt(list.size());
      for (Object item : list) {
        writeValue(item, dataOutput, serializationResolver);
      }
    } else if (value instanceof IncidentRecord) {
      dataOutput.writeByte(INCIDENT_RECORD_VALUE_TYPE);
      serializationResolver.emitIncidentRecord(dataOutput, (IncidentRecord) value);
    } else if (value instanceof Thresholds) {
      dataOutput.writeByte(THRESHOLDS_VALUE_TYPE);
      serializationResolver.emitThresholds(dataOutput, (Thresholds) value);
    } else {
      throw new UnsupportedOperationException("Unable to write ChartRecord value " + value);
    }
  }

  /**
   * Returns a new serializer of this same class for the given version.
   */
  @Override
  public DefaultSerializer<ChartRecord<?>, EmitterType, ResolverType> newInstance(Version version) {
    return new ClientServerChartRecordSerializer31<EmitterType, ResolverType>(version);
  }

}
