/*
 * Converts a chart configuration to and from a fixed binary layout. The layout is an int of flags,
 * the id and three titles, two enum bytes, an optional chart type and resolution, the y bounds,
 * the source configurations, the legend composition, the axis and split settings, and four
 * trailing scalars. serialize and deserialize walk this layout in the same order, and the private
 * helpers handle the legend and axis/split blocks for both directions. The flags word carries
 * every boolean property and also decides whether the two optional fields appear in the stream, so
 * the reader has to decode it before it reads anything else.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.chart;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.sdk.units.ChartResolution;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration.ChartBounds;
import com.dynatrace.diagnostics.server.shared.ChartOrientation;
import com.dynatrace.diagnostics.server.shared.ChartType;
import com.dynatrace.diagnostics.server.shared.ChartTypeId;
import com.dynatrace.diagnostics.server.shared.ChartTypes;
import com.dynatrace.diagnostics.server.shared.LegendComposition;
import com.dynatrace.diagnostics.server.shared.LegendComposition.LegendComponent;
import com.dynatrace.diagnostics.server.shared.LegendPosition;
import com.dynatrace.diagnostics.server.shared.SplitConfig;
import com.dynatrace.diagnostics.server.shared.SplitConfig.SplitLayout;
import com.dynatrace.diagnostics.server.shared.SplitConfig.SplitMode;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartResolutions;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.EnumSet;

public class ClientServerChartConfigurationSerializer30<EmitterType extends ClientServerEmitterInterface,
                                                        ResolverType extends ClientServerResolverInterface>
    extends DefaultSerializer<ChartConfiguration,
                              EmitterType,
                              ResolverType>
{

  /**
   * Each constant is the index passed to setFlag and isFlagSet for one property of the flags int.
   * The writer and the reader must use the same index for a property, so changing a value or
   * reusing one breaks compatibility with existing streams. Indices run from 0 to 16, so every
   * flag fits in the single int that is written.
   */
  private static final short SHOW_HEAT_FIELD_FLAG = 0;
  private static final short SHOW_TITLE_FLAG = 1;
  private static final short SHOW_VALUES_FLAG = 2;
  private static final short SHOW_X_AXIS_TITLE_FLAG = 3;
  private static final short SHOW_Y_AXIS_TITLE_FLAG = 4;
  private static final short SHOW_X_AXIS_FLAG = 5;
  private static final short SHOW_Y_AXIS_FLAG = 6;
  private static final short ZOOMABLE_FLAG = 7;
  private static final short SHOW_LEGEND_FLAG = 8;
  private static final short SHOW_TOOLTIPS_FLAG = 9;
  private static final short SPLIT_CHARTS_FLAG = 10;
  private static final short LOG_X_AXIS_FLAG = 11;
  private static final short SHOW_EXTENDED_LEGEND_INFO_FLAG = 12;
  private static final short Y_BOUNDS_ENABLED_FLAG = 13;
  private static final short CHART_TYPE_PRESENT_FLAG = 14;
  private static final short RESOLUTION_PRESENT_FLAG = 15;
  private static final short SHOW_LABELS_FLAG = 16;

  /**
   * Constructor.
   * 
   * @param version version
   */
  public ClientServerChartConfigurationSerializer30(Version version) {
    super(version);
  }

  /**
   * Builds a new ChartConfiguration by reading the fields in exactly the order serialize writes
   * them. The decoded flags are reused later to decide whether the chart type and the resolution
   * are present in the stream.
   */
  @Override
  public ChartConfiguration deserialize(DataInputInterface dataInput,
                                        ResolverType serializationResolver) throws IOException
  {

    final ChartConfiguration result = new ChartConfiguration();

    // Read first because the two optional blocks further down are only present when their flag is
    // set. For example, if index 14 is clear, the next value after the legend-position byte is not
    // a chart type id.
    int flags = dataInput.readInt();

    // strings
    result.setId(serializationResolver.resolveUUID(dataInput));
    result.setTitle(serializationResolver.resolveString(dataInput));
    result.setXAxisTitle(serializationResolver.resolveString(dataInput));
    result.setYAxisTitle(serializationResolver.resolveString(dataInput));

    // apply flags
    result.setShowTitle(isFlagSet(flags, SHOW_TITLE_FLAG));
    result.setShowValues(isFlagSet(flags, SHOW_VALUES_FLAG));
    result.setShowXAxisTitle(isFlagSet(flags, SHOW_X_AXIS_TITLE_FLAG));
    result.setShowXAxis(isFlagSet(flags, SHOW_X_AXIS_FLAG));
    result.setShowYAxisTitle(isFlagSet(flags, SHOW_Y_AXIS_TITLE_FLAG));
    result.setShowYAxis(isFlagSet(flags, SHOW_Y_AXIS_FLAG));
    result.setZoomable(isFlagSet(flags, ZOOMABLE_FLAG));
    result.setShowLegend(isFlagSet(flags, SHOW_LEGEND_FLAG));
    result.setShowTooltips(isFlagSet(flags, SHOW_TOOLTIPS_FLAG));
    result.setSplitCharts(isFlagSet(flags, SPLIT_CHARTS_FLAG));
    result.setLogXAxis(isFlagSet(flags, LOG_X_AXIS_FLAG));
    result.setShowExtendedLegendInfo(isFlagSet(flags, SHOW_EXTENDED_LEGEND_INFO_FLAG));
    result.setShowHeatField(isFlagSet(flags, SHOW_HEAT_FIELD_FLAG));
    result.setShowLabels(isFlagSet(flags, SHOW_LABELS_FLAG));

    // enum fields
    ChartOrientation orientation = ChartOrientation.fromOrd(dataInput.readByte());
    // Orientation and legend position are each one byte holding the enum ordinal. Reordering the
    // constants of either enum therefore changes how existing data decodes.
    result.setOrientation(orientation);

    LegendPosition legendPosition = LegendPosition.fromOrd(dataInput.readByte());
    result.setLegendPosition(legendPosition);

    // optional chart type
    if (isFlagSet(flags, CHART_TYPE_PRESENT_FLAG)) {
      // The writer stores the ordinal of the ChartTypeId as a short, and the ChartType object is
      // then looked up from that id. When the flag is clear, the chart type is set to null and no
      // bytes are consumed.
      ChartTypeId chartTypeId = ChartTypeId.fromOrd(dataInput.readShort());
      ChartType chartType = ChartTypes.getChartType(chartTypeId);
      result.setChartType(chartType);
    } else {
      result.setChartType(null);
    }

    // optional resolution
    if (isFlagSet(flags, RESOLUTION_PRESENT_FLAG)) {
      // The resolution is carried by its string id and mapped back through ChartResolutions. When
      // the flag is absent, nothing is read and the resolution becomes null.
      final String resolutionId = serializationResolver.resolveString(dataInput);
      ChartResolution resolution = ChartResolutions.getResolutionById(resolutionId);
      result.setResolution(resolution);
    } else {
      result.setResolution(null);
    }

    // min/max
    ChartBounds yBounds = result.getYBounds();
    // Both bound doubles are always in the stream, even when the bounds are disabled. Only the
    // enabled state comes from the flags.
    yBounds.setEnabled(isFlagSet(flags, Y_BOUNDS_ENABLED_FLAG));
    yBounds.setLowerBound(dataInput.readDouble());
    yBounds.setUpperBound(dataInput.readDouble());

    // source configurations
    serializationResolver.resolveChartSourceConfigurationContainer(dataInput, result.getChartSourceConfigurations());

    // legend composition
    result.setLegendComposition(this.readLegendComposition(dataInput));

    // Must follow the legend composition and come before the four trailing scalars, mirroring the
    // write order in serialize.
    this.readAxisAndSplitConfig(result, dataInput);

    // show chart entity name
    result.setShowName(dataInput.readBoolean());
    // max display items
    result.setMaxDisplayItems(dataInput.readInt());
    // markable entity
    result.setEntityMarkable(dataInput.readBoolean());
    // limitItems
    result.setLimitItems(dataInput.readBoolean());

    // Cleared only after every field has been filled in, so the returned configuration starts out
    // not dirty regardless of what the setters did.
    result.setDirty(false);
    debug(dataInput);
    return result;
  }

  /**
   * Collects every boolean property and the presence of the chart type and resolution into one
   * flags int. It then writes the fields in the order deserialize expects. The order in which
   * flags are set here does not matter, because each flag has its own index.
   */
  @Override
  public void serialize(ChartConfiguration dataStructure,
                        DataOutputInterface dataOutput,
                        EmitterType serializationResolver) throws IOException
  {
    // prepare flags
    int flags = 0;
    if (dataStructure.isShowTitle()) {
      flags = setFlag(flags, SHOW_TITLE_FLAG);
    }
    if (dataStructure.isShowValues()) {
      flags = setFlag(flags, SHOW_VALUES_FLAG);
    }
    if (dataStructure.isShowXAxisTitle()) {
      flags = setFlag(flags, SHOW_X_AXIS_TITLE_FLAG);
    }
    if (dataStructure.isShowXAxis()) {
      flags = setFlag(flags, SHOW_X_AXIS_FLAG);
    }
    if (dataStructure.isShowYAxisTitle()) {
      flags = setFlag(flags, SHOW_Y_AXIS_TITLE_FLAG);
    }
    if (dataStructure.isShowYAxis()) {
      flags = setFlag(flags, SHOW_Y_AXIS_FLAG);
    }
    if (dataStructure.isZoomable()) {
      flags = setFlag(flags, ZOOMABLE_FLAG);
    }
    if (dataStructure.isShowLegend()) {
      flags = setFlag(flags, SHOW_LEGEND_FLAG);
    }
    if (dataStructure.isShowLabels()) {
      flags = setFlag(flags, SHOW_LABELS_FLAG);
    }
    if (dataStructure.isShowTooltips()) {
      flags = setFlag(flags, SHOW_TOOLTIPS_FLAG);
    }
    if (dataStructure.isSplitCharts()) {
      flags = setFlag(flags, SPLIT_CHARTS_FLAG);
    }
    if (dataStructure.isLogXAxis()) {
      flags = setFlag(flags, LOG_X_AXIS_FLAG);
    }
    if (dataStructure.isShowExtendedLegendInfo()) {
      flags = setFlag(flags, SHOW_EXTENDED_LEGEND_INFO_FLAG);
    }
    if (dataStructure.isShowHeatField()) {
      flags = setFlag(flags, SHOW_HEAT_FIELD_FLAG);
    }
    ChartBounds yBounds = dataStructure.getYBounds();
    if (yBounds.isEnabled()) {
      flags = setFlag(flags, Y_BOUNDS_ENABLED_FLAG);
    }
    ChartType chartType = dataStructure.getChartType();
    if (chartType != null) {
      flags = setFlag(flags, CHART_TYPE_PRESENT_FLAG);
    }
    final ChartResolution resolution = dataStructure.getResolution();
    if (resolution != null) {
      flags = setFlag(flags, RESOLUTION_PRESENT_FLAG);
    }

    // Written before any other field so the reader can tell whether the chart type and resolution
    // blocks follow.
    dataOutput.writeInt(flags);

    // strings
    serializationResolver.emitUUID(dataOutput, dataStructure.getId());
    serializationResolver.emitString(dataOutput, dataStructure.getTitle());
    serializationResolver.emitString(dataOutput, dataStructure.getXAxisTitle());
    serializationResolver.emitString(dataOutput, dataStructure.getYAxisTitle());

    // write enum fields
    ChartOrientation orientation = dataStructure.getOrientation();
    // The ordinal is narrowed to a byte, matching the single readByte on the deserializing side.
    dataOutput.writeByte((byte) orientation.ordinal());

    LegendPosition legendPosition = dataStructure.getLegendPosition();
    dataOutput.writeByte((byte) legendPosition.ordinal());

    // optional chart type
    if (chartType != null) {
      // Written only when the chart-type flag was set above. The reader relies on that flag to
      // skip this short.
      dataOutput.writeShort((short) chartType.getId().ordinal());
    }
    // optional resolution
    if (resolution != null) {
      serializationResolver.emitString(dataOutput, resolution.getId());
    }

    // min/max
    dataOutput.writeDouble(yBounds.getLowerBound());
    dataOutput.writeDouble(yBounds.getUpperBound());

    // source configurations
    serializationResolver.emitChartSourceConfigurationContainer(dataOutput, dataStructure.getChartSourceConfigurations());

    // legend composition
    writeLegendComposition(dataStructure.getLegendComposition(), dataOutput);

    // The axis and split block comes after the legend composition and before the showName,
    // maxDisplayItems, markable and limitItems values.
    this.writeAxisAndSplitConfig(dataStructure, dataOutput);

    // show chart entity name
    dataOutput.writeBoolean(dataStructure.isShowName());
    // max display items
    dataOutput.writeInt(dataStructure.getMaxDisplayItems());
    // markable entity
    dataOutput.writeBoolean(dataStructure.isEntityMarkable());
    // limitItems
    dataOutput.writeBoolean(dataStructure.isLimitItems());

    debug(dataOutput);
  }

  /**
   * Writes four ints: the y-axis alignment, a y-axis series count that is always -1, the split
   * layout ordinal and the split mode ordinal.
   */
  private void writeAxisAndSplitConfig(ChartConfiguration dataStructure, DataOutputInterface dataOutput) throws IOException {
    // Y Axis Position
    dataOutput.writeInt(dataStructure.getYAxisAlignment());

    // Y Axis List: always written as absent (-1)
    dataOutput.writeInt(-1);

    // SplitConfig
    SplitConfig splitConfig = dataStructure.getSplitConfig();
    dataOutput.writeInt(splitConfig.getLayout().ordinal());
    dataOutput.writeInt(splitConfig.getMode().ordinal());
  }

  /**
   * Reads the four ints written by writeAxisAndSplitConfig, in the same order, into the
   * configuration's existing SplitConfig.
   */
  private void readAxisAndSplitConfig(ChartConfiguration dataStructure, DataInputInterface dataInput) throws IOException {
    dataStructure.setYAxisAlignment(dataInput.readInt());

    // Y Axis List: read but not applied
    int ySerieCount = dataInput.readInt();
    // A count of -1 means no list follows. Any other non-negative count n makes the reader consume
    // and discard n ints, keeping the stream aligned; for example, a count of 3 skips three ints
    // before the split layout. A negative count other than -1 is rejected.
    if (ySerieCount != -1) {
      if (ySerieCount < 0) {
        throw new IOException("Invalid Y axis series count " + ySerieCount);
      }
      for (int i = 0; i < ySerieCount; i++) {
        dataInput.readInt();
      }
    }

    SplitConfig splitConfig = dataStructure.getSplitConfig();
    splitConfig.setLayout(SplitLayout.fromOrd(dataInput.readInt()));
    splitConfig.setSplitMode(SplitMode.fromOrd(dataInput.readInt()));

    // Marks the split config as not dirty after its layout and mode have been replaced.
    splitConfig.setDirty(false);
  }

  /**
   * Reads one block per set in a fresh LegendComposition's component map. Each block is a count
   * byte followed by that many ordinal bytes. The writer walks the given composition's map, so
   * both maps must yield their sets in the same number and order for the stream to line up.
   */
  private LegendComposition readLegendComposition(DataInputInterface dataInput) throws IOException {
    LegendComposition composition = new LegendComposition();

    for (EnumSet<LegendComponent> set : composition.getLegendComponentMap().values()) {

      // readByte is signed, so counts above 127 would come back negative and are rejected here.
      // The writer's assert keeps counts below that limit.
      int componentCount = dataInput.readByte();
      if (componentCount < 0) {
        throw new IOException("Invalid legend component count " + componentCount);
      }
      byte components[] = new byte[componentCount];
      dataInput.read(components);
      this.applyLegendComponents(set, components);
    }
    composition.setDirty(false);

    return composition;
  }

  /**
   * Writes one count byte plus the ordinal bytes for each set. For example, a set with two
   * components produces the byte 2 followed by the two ordinals.
   */
  private void writeLegendComposition(LegendComposition composition, DataOutputInterface dataOutput) throws IOException {
    for (EnumSet<LegendComponent> set : composition.getLegendComponentMap().values()) {
      byte[] array = legendComponentsToBytes(set);
      // Keeps the count small enough to survive the signed readByte on the reading side.
      assert array.length < Byte.MAX_VALUE;
      dataOutput.writeByte((byte) array.length);
      dataOutput.write(array);
    }
  }

  /**
   * An EnumSet iterates in ordinal order, so the bytes come out ascending. For example, the
   * components with ordinals 0 and 2 give the array [0, 2].
   */
  private byte[] legendComponentsToBytes(EnumSet<LegendComponent> components) {
    byte[] array = new byte[components.size()];
    int cur = 0;
    for (LegendComponent component : components) {
      array[cur++] = (byte) component.ordinal();
    }

    return array;
  }

  /**
   * Each byte is used directly as an index into LegendComponent.values(). Stored ordinals only
   * decode correctly while the enum keeps its constant order.
   */
  private void applyLegendComponents(EnumSet<LegendComponent> components, byte[] from) {
    for (int i = 0; i < from.length; ++i) {
      components.add(LegendComponent.values()[from[i]]);
    }
  }

  /**
   * Returns a new serializer of this same class for the given version, keeping its emitter and
   * resolver type parameters.
   */
  @Override
  public AbstractSerializer<ChartConfiguration, ChartConfiguration, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(Version version) {
    return new ClientServerChartConfigurationSerializer30<EmitterType, ResolverType>(version);
  }

}
