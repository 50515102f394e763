/*
 * Encodes one chart record as a type byte (the ChartRecordType ordinal) and then the payload for
 * that type. A default record carries a long x value followed by a tagged value, while an incident
 * record carries only a tagged value. Tagged values begin with one of the four tag bytes; the tag
 * is followed by a double, a recursively tagged list, an incident record or thresholds. readValue
 * and writeValue mirror each other, so values round-trip with the same structure.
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
import com.dynatrace.diagnostics.core.realtime.measures.Thresholds;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializer for {@link ChartRecord}
 */
public class ClientServerChartRecordSerializer30<EmitterType extends ClientServerEmitterInterface,
                                                 ResolverType extends ClientServerResolverInterface>
  extends DefaultSerializer<ChartRecord<?>, EmitterType, ResolverType> {

  /**
   * Tag bytes that start each written value. writeValue and readValue must agree on them.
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
  public ClientServerChartRecordSerializer30(Version version) {
    super(version);
  }

  /**
   * Decodes the record-type byte and dispatches on it. Any type other than the default and
   * incident records ends in an IllegalArgumentException.
   */
  @Override
  public ChartRecord<?> deserialize(DataInputInterface dataInput,
                                    ResolverType serializationResolver) throws IOException
  {
    ChartRecordType type = ChartRecordType.fromOrd(dataInput.readByte());

    switch (type) {
      case defaultRecord:
        long ts = dataInput.readLong();
        Object value = readValue(dataInput, serializationResolver);

        return new DefaultChartRecord(ts, value);
      case incidentRecord:
        value = readValue(dataInput, serializationResolver);
        // The cast assumes the value was written with the incident tag. A value with a different
        // tag would raise a ClassCastException here.
        return new IncidentChartRecord((IncidentRecord) value);
      default:
        break;
    }
    throw new IllegalArgumentException("Unable to deserialize ChartRecord of type " + type);
  }

  /**
   * Writes the record type's ordinal and then its payload. The default record's x is written
   * before its value, matching the order deserialize reads them in.
   */
  @Override
  public void serialize(ChartRecord<?> dataStructure,
                        DataOutputInterface dataOutput,
                        EmitterType serializationResolver) throws IOException
  {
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
      default:
        throw new IllegalArgumentException("Unable to serialize ChartRecord of type " + type);
    }

  }

  /**
   * Reads a tag byte and then the value it announces. A list tag is followed by an int size and
   * that many recursively read values, so nested lists decode to nested ArrayLists. An unknown tag
   * throws UnsupportedOperationException.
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
   * Picks the tag from the value's runtime type and writes that tag before the payload. For
   * example, a list holding two doubles is written as tag 1, the int 2, then tag 0 and a double,
   * twice. The value must not be null, because getClass is called on it first.
   */
  private void writeValue(Object value, DataOutputInterface dataOutput, EmitterType serializationResolver) throws IOException {
    // An exact class check, so only boxed Double values take the double tag. Other Number types
    // fall through to the final exception.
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

  @Override
  public DefaultSerializer<ChartRecord<?>, EmitterType, ResolverType> newInstance(Version version) {
    return new ClientServerChartRecordSerializer30<EmitterType, ResolverType>(version);
  }

}
