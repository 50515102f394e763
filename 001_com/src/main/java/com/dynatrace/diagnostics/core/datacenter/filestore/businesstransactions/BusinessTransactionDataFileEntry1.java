/*
 * Reads and writes a list of BusinessTransactionData records as a versioned pool-file entry of
 * major version 1, with minor layouts 0 through 10. deserialize switches on the effective minor
 * version of the data being read. It rebuilds each record from fixed-size buffers taken in strict
 * order from the dispenser, and resolves strings, measures and transaction configs from 8-byte
 * references through the resolver. serialize switches on getMinorVersion and writes the same kinds
 * of references through the emitter. Layouts 9 and 10 share the private writeEntries/readEntries
 * pair, where the transaction config is stored as one reference; layout 10 only adds a start
 * marker in front.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.businesstransactions;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializationOptions;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionPrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionPrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.NullEntries;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.IncorrectSessionPositionException;
import com.dynatrace.diagnostics.core.datacenter.serapi.Range;
import com.dynatrace.diagnostics.core.datacenter.shared.ErrorTransactionType;
import com.dynatrace.diagnostics.core.datacenter.shared.TransactionType;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.global.AggregatorType;
import com.dynatrace.diagnostics.global.ServiceContext;
import com.dynatrace.diagnostics.server.shared.TransactionConfig;
import com.dynatrace.diagnostics.server.shared.TransactionDataConfig;
import com.dynatrace.diagnostics.server.shared.util.TransactionConfigurationUtils;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.BusinessTransactionData;
import com.dynatrace.diagnostics.types.purepath.ConcatenatorType;
import com.dynatrace.diagnostics.types.purepath.SubscriptionType;
import com.dynatrace.diagnostics.types.purepath.TransactionConfigInstance;
import com.dynatrace.diagnostics.types.purepath.TransactionConfigInterface;
import com.dynatrace.diagnostics.types.purepath.TransactionDataConfigInterface;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This is a so-called PoolEntry, meaning, it reads and writes a list of BusinessTransactionData objects from a buffer.
 * Handles all minor versions.
 *
 */
public class BusinessTransactionDataFileEntry1 extends PoolFileEntry<List<BusinessTransactionData>, Long>
{
	/**
	 * Bounds of the minor versions this entry accepts; the constructor passes them to the base
	 * class as a Range.
	 */
	static final int MIN_VERSION = 0;
	static final int MAX_VERSION = 10;

	// marker written in front of the entries since version 10
	static final short START_MARKER = 0x3AA3;

	public static final int DATA_BYTES_0 = 0;

	/**
	 * Every layout handled here belongs to major version 1; only the minor version varies.
	 */
	@Override
	public int getMajorVersion()
	{
		return 1;
	}

	/**
	 * Reports MAX_VERSION (10). serialize switches on this value, so it decides which layout is
	 * written, while deserialize follows getEffectiveMinorVersion.
	 */
	@Override
	public int getMinorVersion()
	{
		return MAX_VERSION;
	}

	/**
	 * Hands the range 0..10 and the requested minor version to PoolFileEntry; that requested
	 * version is what getEffectiveMinorVersion reports when deserialize picks a layout.
	 */
	@SuppressWarnings("WeakerAccess")
	public BusinessTransactionDataFileEntry1(int minorVersion) throws UnsupportedVersionException
	{
		super(new Range(MIN_VERSION, MAX_VERSION), minorVersion);
	}

	/**
	 * Buffers must be taken in exactly the order the writer produced them: each nextBuffer call
	 * claims the given number of bytes and every get consumes them in sequence, so a wrong size or
	 * field order shifts every later field. Every layout starts with a 4-byte record count and
	 * returns an ArrayList pre-sized to it; a count of zero yields an empty list.
	 */
	@Override
	public List<BusinessTransactionData> deserialize(BufferDispenserInterface<ReadableBufferInterface> dis, PrimitiveResolverInterface pri,
		DeserializationOptions options) throws IOException
	{
		int length, slength;
		long keyID;
		Map<MeasureReferenceInterface, Double> timeForLevel;
		BusinessTransactionData btd;
		TransactionConfig trc;
		TransactionConfigInstance tci;
		TransactionDataConfig tdf;
		List<TransactionDataConfigInterface> tdfList;

		ReadableBufferInterface rbi;

		// Layouts 0 to 8 are decoded inline in their own case; 9 and newer go through readEntries.
		switch(getEffectiveMinorVersion())
		{
		// Layout 0 stores one measurement per record. The 52-byte block holds value (8),
		// group-string reference (8), measure reference (8), config key reference (8), description
		// reference (8), outermost measure reference (8) and data-config count (4): 6*8+4 = 52.
		case 0:
			rbi = dis.nextBuffer(4);
			length = rbi.getInt();
			List<BusinessTransactionData> result = new ArrayList<BusinessTransactionData>(length);
			for(int i = 0; i < length; i++)
			{
				rbi = dis.nextBuffer(52);
				btd = new BusinessTransactionData();
				//group name
				double value = rbi.getDouble();
			 	// Layouts 0 to 5 store one grouping string, which convertPre40GroupingString turns
			 	// into the splittings array.
			 	String stringGrp = pri.resolveString(rbi.getLong());

				//only one always for this type
				MeasureReferenceInterface measureRef = (MeasureReferenceInterface) pri.resolveMeasure(MeasureReference.class, rbi.getLong());

				// Capacity 1 matches the single measurement this layout carries.
				timeForLevel = new LinkedHashMap<MeasureReferenceInterface, Double>(1);
				timeForLevel.put(measureRef, value);
				btd.setMeasurements(timeForLevel);
				btd.setSplittings(TransactionConfigurationUtils.convertPre40GroupingString(stringGrp));
				//
				//Reconstruct TransactionConfig
				//
				trc = new TransactionConfig();
				//
				//Transaction config instance
				//
	             keyID = rbi.getLong();
	             // The instance is created around trc before trc is filled in; the setters below
	             // complete the same object the instance already holds.
	             tci = new TransactionConfigInstance(pri.resolveString(keyID),trc);
				//
				// name for level
				//
				trc.setDescription(pri.resolveString(rbi.getLong()));
				//
				// Measure reference for outer most
				//
				trc.setFirstMeasureReference((MeasureReferenceInterface) pri.resolveMeasure(MeasureReference.class, rbi.getLong()));
				//
				// list of transactionDataConfigs
				//
				slength = rbi.getInt();
				tdfList = new ArrayList<TransactionDataConfigInterface>(slength);
				for(int q = 0; q < slength; q++)
				{
					// Each data config is 11 bytes: measure reference (8), then function,
					// aggregation and concatenator ordinals of one byte each, decoded with
					// fromOrd.
					rbi = dis.nextBuffer(11);
					tdf = new TransactionDataConfig();
					tdf.setMeasureReference((MeasureReferenceInterface) pri.resolveMeasure(MeasureReference.class, rbi.getLong()));
					tdf.setFunction(TransactionDataConfigInterface.FunctionType.fromOrd(rbi.get()));
					tdf.setAggregation(AggregatorType.fromOrd(rbi.get()));
					tdf.setConcatenator(ConcatenatorType.fromOrd(rbi.get()));
					tdfList.add(tdf);
				}
				trc.setTransactionDataConfigs(tdfList);
				btd.setTransactionConfig(tci);
				result.add(btd);
			}
			return result;
		// Layout 1 stores a variable number of measurements. The 12-byte head is group reference
		// (8) plus measurement count (4); each measurement follows as a 16-byte pair of measure
		// reference and double value.
		case 1:
			rbi = dis.nextBuffer(4);
			length = rbi.getInt();
			result = new ArrayList<BusinessTransactionData>(length);
			for(int i = 0; i < length; i++)
			{
				rbi = dis.nextBuffer(12);
				btd = new BusinessTransactionData();
				//group name
				String stringGrp = pri.resolveString(rbi.getLong());
				btd.setSplittings(TransactionConfigurationUtils.convertPre40GroupingString(stringGrp));
				//
				// Time per level
				//
				slength = rbi.getInt();
				//set intial size
				timeForLevel = new HashMap<MeasureReferenceInterface, Double>(slength);
				for(int q = 0; q<slength; q++)
				{
					rbi = dis.nextBuffer(16);
					// Java evaluates arguments left to right, so the measure reference is consumed
					// before the double, matching the write order.
					timeForLevel.put(pri.resolveMeasure(MeasureReference.class, rbi.getLong()), rbi.getDouble());
				}
				btd.setMeasurements(timeForLevel);
				// 21 bytes: config key reference (8), description reference (8), aggregate flag
				// (1) and measure-reference count (4).
				rbi = dis.nextBuffer(21);
				//
				//Reconstruct TransactionConfig
				//
				trc = new TransactionConfig();
				//
				//Transaction config instance
				//
	             keyID = rbi.getLong();
	             tci = new TransactionConfigInstance(pri.resolveString(keyID), trc);
				//
				// name for level
				//
				trc.setDescription(pri.resolveString(rbi.getLong()));
				// aggregate flag
				trc.setAggregateGroups(rbi.getBoolean());
				//
				// list of measure references for the funky levels
				//
				slength = rbi.getInt();
				// Each listed measure reference takes its own 8-byte buffer.
				List<MeasureReferenceInterface<?>> slist = new ArrayList<MeasureReferenceInterface<?>>(slength);
				for(int q = 0; q < slength; q++)
				{
					rbi = dis.nextBuffer(8);
					slist.add(pri.resolveMeasure(MeasureReference.class, rbi.getLong()));
				}
				trc.setMeasureReferences(slist);
				// The data-config count sits in its own 4-byte buffer after the measure
				// references, not in the 21-byte block.
				rbi = dis.nextBuffer(4);
				//
				// list of transactionDataConfigs
				//
				slength = rbi.getInt();
				tdfList = new ArrayList<TransactionDataConfigInterface>(slength);

				for(int q = 0; q < slength; q++)
				{
					rbi = dis.nextBuffer(11);
					tdf = new TransactionDataConfig();
					tdf.setMeasureReference((MeasureReferenceInterface) pri.resolveMeasure(MeasureReference.class, rbi.getLong()));
					tdf.setFunction(TransactionDataConfigInterface.FunctionType.fromOrd(rbi.get()));
					tdf.setAggregation(AggregatorType.fromOrd(rbi.get()));
					tdf.setConcatenator(ConcatenatorType.fromOrd(rbi.get()));
					tdfList.add(tdf);
				}
				trc.setTransactionDataConfigs(tdfList);

				//Reconstruct BT and add to list
				btd.setTransactionConfig(tci);
				result.add(btd);
			}
			return result;
		// Layout 2 equals layout 1 with a severity byte after the group reference, so the head is
		// 8+1+4 = 13 bytes.
		case 2:
			rbi = dis.nextBuffer(4);
			length = rbi.getInt();
			result = new ArrayList<BusinessTransactionData>(length);
			for(int i = 0; i < length; i++)
			{
				rbi = dis.nextBuffer(13);
				btd = new BusinessTransactionData();
				//group name
				String stringGrp = pri.resolveString(rbi.getLong());
				btd.setSplittings(TransactionConfigurationUtils.convertPre40GroupingString(stringGrp));
				btd.setSeverity(BusinessTransactionData.Severity.fromOrd(rbi.get()));
				//
				// Time per level
				//
				slength = rbi.getInt();
				//set intial size
				timeForLevel = new HashMap<MeasureReferenceInterface, Double>(slength);
				for(int q = 0; q<slength; q++)
				{
					rbi = dis.nextBuffer(16);
					timeForLevel.put(pri.resolveMeasure(MeasureReference.class, rbi.getLong()), rbi.getDouble());
				}
				btd.setMeasurements(timeForLevel);
				//
				//Reconstruct TransactionConfig
				//
				rbi = dis.nextBuffer(21);
				trc = new TransactionConfig();
				//
				//Transaction config instance
				//
	             keyID = rbi.getLong();
	             tci = new TransactionConfigInstance(pri.resolveString(keyID), trc);
				//
				// name for level
				//
				trc.setDescription(pri.resolveString(rbi.getLong()));
				// aggregate flag
				trc.setAggregateGroups(rbi.getBoolean());
				//
				// list of measure references for the funky levels
				//
				slength = rbi.getInt();
				List<MeasureReferenceInterface<?>> slist = new ArrayList<MeasureReferenceInterface<?>>(slength);
				for(int q = 0; q < slength; q++)
				{
					rbi = dis.nextBuffer(8);
					slist.add(pri.resolveMeasure(MeasureReference.class, rbi.getLong()));
				}
				trc.setMeasureReferences(slist);
				rbi = dis.nextBuffer(4);
				//
				// list of transactionDataConfigs
				//
				slength = rbi.getInt();
				tdfList = new ArrayList<TransactionDataConfigInterface>(slength);

				for(int q = 0; q < slength; q++)
				{
					rbi = dis.nextBuffer(11);
					tdf = new TransactionDataConfig();
					tdf.setMeasureReference((MeasureReferenceInterface) pri.resolveMeasure(MeasureReference.class, rbi.getLong()));
					tdf.setFunction(TransactionDataConfigInterface.FunctionType.fromOrd(rbi.get()));
					tdf.setAggregation(AggregatorType.fromOrd(rbi.get()));
					tdf.setConcatenator(ConcatenatorType.fromOrd(rbi.get()));
					tdfList.add(tdf);
				}
				trc.setTransactionDataConfigs(tdfList);
				//Reconstruct BT and add to map
				btd.setTransactionConfig(tci);
				result.add(btd);
			}
			return result;
		// Layouts 3 to 5 share this code; only the config block grows with the version.
		case 3:
		case 4:
		case 5:
			rbi = dis.nextBuffer(4);
			length = rbi.getInt();
			result = new ArrayList<BusinessTransactionData>(length);
			for(int i = 0; i < length; i++)
			{
				rbi = dis.nextBuffer(13);
				btd = new BusinessTransactionData();
				//group name
				String stringGrp = pri.resolveString(rbi.getLong());
				btd.setSplittings(TransactionConfigurationUtils.convertPre40GroupingString(stringGrp));
				btd.setSeverity(BusinessTransactionData.Severity.fromOrd(rbi.get()));
				//
				// Time per level
				//
				slength = rbi.getInt();
				//set intial size
				timeForLevel = new HashMap<MeasureReferenceInterface, Double>(slength);
				for(int q = 0; q<slength; q++)
				{
					rbi = dis.nextBuffer(16);
					timeForLevel.put(pri.resolveMeasure(MeasureReference.class, rbi.getLong()), rbi.getDouble());
				}
				btd.setMeasurements(timeForLevel);
				//
				//Reconstruct TransactionConfig
				//
				rbi = dis.nextBuffer(getEffectiveMinorVersion() >= 5 ? 26 : (getEffectiveMinorVersion() >= 4 ? 25 : 24));
				trc = new TransactionConfig();
				//
				//Transaction config instance
				//
	             keyID = rbi.getLong();
	             tci = new TransactionConfigInstance(pri.resolveString(keyID), trc);

	             // The version-gated flags are read right after the key, in the order they were
	             // written, so the type bytes that follow stay aligned.
	             if(getEffectiveMinorVersion() >= 4) trc.setEnabled(rbi.getBoolean());
	             if(getEffectiveMinorVersion() >= 5) trc.setErrorDetectionSupport(rbi.getBoolean());

					// Type bytes come after the key and any flags and before the description
					// reference.
					trc.setTransactionTypeSerializer(TransactionType.fromOrd(rbi.get()));
					trc.setErrorTransactionTypeSerializer(ErrorTransactionType.fromOrd(rbi.get()));

					trc.setSubscriptionType(SubscriptionType.fromOrd(rbi.get()));
				//
				// name for level
				//
				trc.setDescription(pri.resolveString(rbi.getLong()));
				// aggregate flag
				trc.setAggregateGroups(rbi.getBoolean());
				//
				// list of measure references for the funky levels
				//
				slength = rbi.getInt();
				List<MeasureReferenceInterface<?>> slist = new ArrayList<MeasureReferenceInterface<?>>(slength);
				for(int q = 0; q < slength; q++)
				{
					rbi = dis.nextBuffer(8);
					slist.add(pri.resolveMeasure(MeasureReference.class, rbi.getLong()));
				}
				trc.setMeasureReferences(slist);
				rbi = dis.nextBuffer(4);
				//
				// list of transactionDataConfigs
				//
				slength = rbi.getInt();
				tdfList = new ArrayList<TransactionDataConfigInterface>(slength);

				for(int q = 0; q < slength; q++)
				{
					rbi = dis.nextBuffer(11);
					tdf = new TransactionDataConfig();
					tdf.setMeasureReference(pri.resolveMeasure(MeasureReference.class, rbi.getLong()));
					tdf.setFunction(TransactionDataConfigInterface.FunctionType.fromOrd(rbi.get()));
					tdf.setAggregation(AggregatorType.fromOrd(rbi.get()));
					tdf.setConcatenator(ConcatenatorType.fromOrd(rbi.get()));
					tdfList.add(tdf);
				}
				trc.setTransactionDataConfigs(tdfList);
				//Reconstruct BT and add to map
				btd.setTransactionConfig(tci);
				result.add(btd);
			}
			return result;
		// From layout 6 on, the head is severity (1), measurement count (4) and splittings count
		// (4) = 9 bytes. The splittings are stored as an array of string references instead of one
		// grouping string.
		case 6:
			rbi = dis.nextBuffer(4);
			length = rbi.getInt();
			result = new ArrayList<BusinessTransactionData>(length);
			for(int i = 0; i < length; i++)
			{
				rbi = dis.nextBuffer(9);
				btd = new BusinessTransactionData();
				btd.setSeverity(BusinessTransactionData.Severity.fromOrd(rbi.get()));
				//
				// Time per level
				//
				slength = rbi.getInt();
				// Both counts are read from the head, but in the stream the splittings come first
				// and the measurements follow them.
				int slength2 = rbi.getInt();
				String[] splittings;
				// A count of 0 gives null splittings; otherwise one buffer of 8 bytes per entry is
				// taken, so 3 splittings take 24 bytes.
				if(slength2 == 0) {
					splittings = null;
				}else {
					splittings =  new String[slength2];
					rbi = dis.nextBuffer(slength2*8);
					for (int j = 0; j < slength2; j++) {
						String groupId = pri.resolveString(rbi.getLong());
						splittings[j] = groupId;
					}
				}
				btd.setSplittings(splittings);
				//set intial size
				timeForLevel = new HashMap<MeasureReferenceInterface, Double>(slength);
				for(int q = 0; q<slength; q++)
				{
					rbi = dis.nextBuffer(16);
					timeForLevel.put(pri.resolveMeasure(MeasureReference.class, rbi.getLong()), rbi.getDouble());
				}
				btd.setMeasurements(timeForLevel);
				//
				//Reconstruct TransactionConfig
				//
				rbi = dis.nextBuffer(26);
				trc = new TransactionConfig();
				//
				//Transaction config instance
				//
	             keyID = rbi.getLong();
	             tci = new TransactionConfigInstance(pri.resolveString(keyID), trc);

	             trc.setEnabled(rbi.getBoolean());
	             trc.setErrorDetectionSupport(rbi.getBoolean());

					trc.setTransactionTypeSerializer(TransactionType.fromOrd(rbi.get()));
					trc.setErrorTransactionTypeSerializer(ErrorTransactionType.fromOrd(rbi.get()));

					trc.setSubscriptionType(SubscriptionType.fromOrd(rbi.get()));
				//
				// name for level
				//
				trc.setDescription(pri.resolveString(rbi.getLong()));
				// aggregate flag
				trc.setAggregateGroups(rbi.getBoolean());
				//
				// list of measure references for the funky levels
				//
				slength = rbi.getInt();
				List<MeasureReferenceInterface<?>> slist = new ArrayList<MeasureReferenceInterface<?>>(slength);
				for(int q = 0; q < slength; q++)
				{
					rbi = dis.nextBuffer(8);
					slist.add(pri.resolveMeasure(MeasureReference.class, rbi.getLong()));
				}
				trc.setMeasureReferences(slist);
				rbi = dis.nextBuffer(4);
				//
				// list of transactionDataConfigs
				//
				slength = rbi.getInt();
				tdfList = new ArrayList<TransactionDataConfigInterface>(slength);

				for(int q = 0; q < slength; q++)
				{
					rbi = dis.nextBuffer(11);
					tdf = new TransactionDataConfig();
					tdf.setMeasureReference(pri.resolveMeasure(MeasureReference.class, rbi.getLong()));
					tdf.setFunction(TransactionDataConfigInterface.FunctionType.fromOrd(rbi.get()));
					tdf.setAggregation(AggregatorType.fromOrd(rbi.get()));
					tdf.setConcatenator(ConcatenatorType.fromOrd(rbi.get()));
					tdfList.add(tdf);
				}
				trc.setTransactionDataConfigs(tdfList);
				//Reconstruct BT and add to map
				btd.setTransactionConfig(tci);
				result.add(btd);
			}
			return result;
		// Layout 7 adds a 4-byte service-context ordinal after the aggregate flag, growing the
		// config block from 26 to 30 bytes.
		case 7:
			rbi = dis.nextBuffer(4);
			length = rbi.getInt();
			result = new ArrayList<BusinessTransactionData>(length);
			for(int i = 0; i < length; i++)
			{
				rbi = dis.nextBuffer(9);
				btd = new BusinessTransactionData();
				btd.setSeverity(BusinessTransactionData.Severity.fromOrd(rbi.get()));
				//
				// Time per level
				//
				slength = rbi.getInt();
				int slength2 = rbi.getInt();
				String[] splittings;
				if(slength2 == 0) {
					splittings = null;
				}else {
					splittings =  new String[slength2];
					rbi = dis.nextBuffer(slength2*8);
					for (int j = 0; j < slength2; j++) {
						String groupId = pri.resolveString(rbi.getLong());
						splittings[j] = groupId;
					}
				}
				btd.setSplittings(splittings);
				//set intial size
				timeForLevel = new HashMap<MeasureReferenceInterface, Double>(slength);
				for(int q = 0; q<slength; q++)
				{
					rbi = dis.nextBuffer(16);
					timeForLevel.put(pri.resolveMeasure(MeasureReference.class, rbi.getLong()), rbi.getDouble());
				}
				btd.setMeasurements(timeForLevel);
				//
				//Reconstruct TransactionConfig
				//
				rbi = dis.nextBuffer(30);
				trc = new TransactionConfig();
				//
				//Transaction config instance
				//
	             keyID = rbi.getLong();
	             tci = new TransactionConfigInstance(pri.resolveString(keyID), trc);

	             trc.setEnabled(rbi.getBoolean());
	             trc.setErrorDetectionSupport(rbi.getBoolean());

					trc.setTransactionTypeSerializer(TransactionType.fromOrd(rbi.get()));
					trc.setErrorTransactionTypeSerializer(ErrorTransactionType.fromOrd(rbi.get()));

					trc.setSubscriptionType(SubscriptionType.fromOrd(rbi.get()));
				//
				// name for level
				//
				trc.setDescription(pri.resolveString(rbi.getLong()));
				// aggregate flag
				trc.setAggregateGroups(rbi.getBoolean());

				// Read after the aggregate flag and before the measure-reference count, matching
				// the 30-byte block the writer fills.
				trc.setServiceContext(ServiceContext.fromOrd(rbi.getInt()));

				//
				// list of measure references for the funky levels
				//
				slength = rbi.getInt();
				List<MeasureReferenceInterface<?>> slist = new ArrayList<MeasureReferenceInterface<?>>(slength);
				for(int q = 0; q < slength; q++)
				{
					rbi = dis.nextBuffer(8);
					slist.add(pri.resolveMeasure(MeasureReference.class, rbi.getLong()));
				}
				trc.setMeasureReferences(slist);
				rbi = dis.nextBuffer(4);
				//
				// list of transactionDataConfigs
				//
				slength = rbi.getInt();
				tdfList = new ArrayList<TransactionDataConfigInterface>(slength);

				for(int q = 0; q < slength; q++)
				{
					rbi = dis.nextBuffer(11);
					tdf = new TransactionDataConfig();
					tdf.setMeasureReference(pri.resolveMeasure(MeasureReference.class, rbi.getLong()));
					tdf.setFunction(TransactionDataConfigInterface.FunctionType.fromOrd(rbi.get()));
					tdf.setAggregation(AggregatorType.fromOrd(rbi.get()));
					tdf.setConcatenator(ConcatenatorType.fromOrd(rbi.get()));
					tdfList.add(tdf);
				}
				trc.setTransactionDataConfigs(tdfList);
				//Reconstruct BT and add to map
				btd.setTransactionConfig(tci);
				result.add(btd);
			}
			return result;
		// Layout 8 no longer inlines the transaction config; after the measurements comes a single
		// 8-byte reference.
		case 8:
			rbi = dis.nextBuffer(4);
			length = rbi.getInt();
			result = new ArrayList<BusinessTransactionData>(length);
			for(int i = 0; i < length; i++)
			{
				rbi = dis.nextBuffer(9);
				btd = new BusinessTransactionData();
				btd.setSeverity(BusinessTransactionData.Severity.fromOrd(rbi.get()));
				//
				// Time per level
				//
				slength = rbi.getInt();
				int slength2 = rbi.getInt();
				String[] splittings;
				if(slength2 == 0) {
					splittings = null;
				}else {
					splittings =  new String[slength2];
					rbi = dis.nextBuffer(slength2*8);
					for (int j = 0; j < slength2; j++) {
						String groupId = pri.resolveString(rbi.getLong());
						splittings[j] = groupId;
					}
				}
				btd.setSplittings(splittings);
				//set intial size
				timeForLevel = new HashMap<MeasureReferenceInterface, Double>(slength);
				for(int q = 0; q<slength; q++)
				{
					rbi = dis.nextBuffer(16);
					timeForLevel.put(pri.resolveMeasure(MeasureReference.class, rbi.getLong()), rbi.getDouble());
				}
				btd.setMeasurements(timeForLevel);
				//
				//Reconstruct TransactionConfig
				//
				rbi = dis.nextBuffer(8);
				// resolveTransactionConfig is reached through
				// FileSessionPrimitiveResolverInterface, so for this layout pri must implement it
				// or the cast throws ClassCastException.
				btd.setTransactionConfig(((FileSessionPrimitiveResolverInterface)pri).resolveTransactionConfig(rbi.getLong()));
				result.add(btd);
			}
			return result;
		case 9:
			// Layout 9 has the same record shape as layout 8 and no start marker, so readEntries
			// reads the count directly.
			return readEntries(dis, pri, options);
		default:
			// a start marker is expected in front of the entries
			long backup = dis.getPosition();
			rbi = dis.nextBuffer(2);
			if (rbi.getShort() != START_MARKER)
				throw new IncorrectSessionPositionException("incorrect start-marker found", ((FileSessionPrimitiveResolverInterface)pri).getSessionReference(),
														   backup, defaultFileName());
			return readEntries(dis, pri, options);
		}//switch-version
	}//deserialize

	/**
	 * Writes a 4-byte record count followed by each record, in the layout selected by
	 * getMinorVersion; a value outside 0..10 raises UnsupportedVersionException. Buffers are
	 * requested in the same order and sizes that the matching deserialize case reads them.
	 */
	@Override
	public void serialize(List<BusinessTransactionData> data, BufferDispenserInterface<WriteableBufferInterface> dos, PrimitiveEmitterInterface pei) throws IOException
	{
		WriteableBufferInterface wbi;
		// Taken once and written as the record count, so the list must not change while it is
		// written.
		int z = data.size();
		TransactionConfigInterface trc;
		TransactionConfigInstance tci;
		List<MeasureReferenceInterface<?>> measRefs;
		List<TransactionDataConfigInterface> tdcList;

		switch (getMinorVersion())
		{
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				// Cases 0 to 8 all write the layout-6 head: severity byte, measurement count and
				// splittings count, followed by the splittings and the measurements.
				wbi = dos.nextBuffer(4);
				wbi.putInt(z);
				for (BusinessTransactionData btd : data)
				{
					//
					//main data
					//
					wbi = dos.nextBuffer(9);
					// Severity and the other enums are stored as one-byte ordinals and decoded
					// with fromOrd on read, so the enum order is part of the file format.
					wbi.put((byte) btd.getSeverity().ordinal());
					//
					//Time per level
					//
					//remember the number of entries in map
					wbi.putInt(btd.getMeasurements().size());
					// remember splitting vector
					if (btd.getSplittings() == null) {
						wbi.putInt(0);
					}else {
						final int length = btd.getSplittings().length;
						wbi.putInt(length);
						// A separate buffer of 8 bytes per splitting, requested after the 9-byte
						// head, so it follows the head in the stream.
						WriteableBufferInterface wbi2 = dos.nextBuffer(8 * length);
						for(String s : btd.getSplittings()) {
							wbi2.putLong(pei.emitString(s));
						}
					}
					//
					// store key / values
					//
					for (Map.Entry<MeasureReferenceInterface, Double> entry : btd.getMeasurements().entrySet())
					{
						wbi = dos.nextBuffer(16);
						final MeasureReferenceInterface measureRef = entry.getKey();
						final Double value = entry.getValue();
						wbi.putLong(pei.emitMeasure(measureRef));
						wbi.putDouble(value);
					}
					//
					//TransactionConfig
					//
					if (getEffectiveMinorVersion() >= 8)
					{
						wbi = dos.nextBuffer(8);
						wbi.putLong(((FileSessionPrimitiveEmitterInterface)pei).emitTransactionConfig(btd.getTransactionConfigInstance()));
					}
					else
					{
						// 30 bytes: key (8), enabled and error-detection flags (2), three type
						// bytes (3), description (8), aggregate flag (1), service-context ordinal
						// (4) and measure-reference count (4).
						wbi = dos.nextBuffer(30);
						tci = btd.getTransactionConfigInstance();
						wbi.putLong(pei.emitString(tci.getKeyId()));
						trc = tci.getTransactionConfig();
						wbi.putBoolean(trc.isEnabled());
						wbi.putBoolean(trc.isErrorDetectionSupport());
						wbi.put((byte) trc.getTransactionType().ordinal());
						// The error-transaction type is written through ordinalVersionSecure
						// against Version.version_4_1_0_release rather than as its plain ordinal.
						wbi.put((byte) trc.getErrorTransactionType().ordinalVersionSecure(Version.version_4_1_0_release));
						wbi.put((byte) trc.getSubscriptionType().ordinal());
						//
						// name for level
						//
						wbi.putLong(pei.emitString(trc.getDescription()));
						// aggregate flag
						wbi.putBoolean(trc.isAggregateGroups());

						wbi.putInt(trc.getServiceContext().ordinal());
						//
						// list of measure references for the funky levels
						//
						measRefs = trc.getMeasureReferences();
						wbi.putInt(measRefs.size());
						for (MeasureReferenceInterface mri : measRefs) {
							wbi = dos.nextBuffer(8);
							wbi.putLong(pei.emitMeasure(mri));
						}
						//
						// transactionDataConfigs
						//
						tdcList = trc.getTransactionDataConfigs();
						// The data-config count gets its own 4-byte buffer after the measure
						// references, as the reader expects.
						wbi = dos.nextBuffer(4);
						wbi.putInt(tdcList.size());
						for (TransactionDataConfigInterface tdci : tdcList)
						{
							wbi = dos.nextBuffer(11);
							wbi.putLong(pei.emitMeasure(tdci.getMeasureReference()));
							wbi.put((byte) tdci.getFunction().ordinal());
							wbi.put((byte) tdci.getAggregation().ordinal());
							wbi.put((byte) tdci.getConcatenator().ordinal());
						}
					}
				}
				break;
			case 9:
				// The count is written here because writeEntries writes only the records, while
				// readEntries reads the count itself.
				wbi = dos.nextBuffer(4);
				wbi.putInt(z);
				writeEntries(data, dos, pei);
				break;
			case 10:
				// Layout 10 puts the 2-byte START_MARKER before the count; the default reading
				// case checks it before delegating to readEntries.
				wbi = dos.nextBuffer(2);
				wbi.putShort(START_MARKER);
				wbi = dos.nextBuffer(4);
				wbi.putInt(z);
				writeEntries(data, dos, pei);
				break;
			default:
				throw new UnsupportedVersionException("Minor Version " + getMinorVersion() + " can not be handled for BT");
		} //switch
	}//serialize

	/**
	 * Writes all "main" data for each business-transaction
	 *
	 * @param data list of business-transactions
	 * @param dos the writeable buffer
	 * @param pei for fileReference-management
	 * @throws IOException upon any error
	 */
	private void writeEntries(List<BusinessTransactionData> data, BufferDispenserInterface<WriteableBufferInterface> dos, PrimitiveEmitterInterface pei) throws IOException {
		// Mirrors readEntries field by field, but does not write the record count, so callers must
		// write it first. Each record is a 9-byte head, the splitting references, 16-byte
		// measurement pairs and an 8-byte config reference.
		WriteableBufferInterface wbi;
		for(BusinessTransactionData entry :data) {
			wbi = dos.nextBuffer(9);
			wbi.put((byte) entry.getSeverity().ordinal());
			Map<MeasureReferenceInterface, Double> timeForLevel = entry.getMeasurements();
			int measuresLength = timeForLevel.size();
			wbi.putInt(measuresLength);
			// remember splitting vector
			if (entry.getSplittings() == null) {
				wbi.putInt(0);
			}else {
				final int length = entry.getSplittings().length;
				wbi.putInt(length);
				WriteableBufferInterface wbi2 = dos.nextBuffer(8 * length);
				for(String s : entry.getSplittings()) {
					// References are written with putFileReference here, matching getFileReference
					// in readEntries.
					wbi2.putFileReference(pei.emitString(s));
				}
			}
			for (Map.Entry<MeasureReferenceInterface, Double> entryTime : timeForLevel.entrySet()) {
				wbi = dos.nextBuffer(16);
				final MeasureReferenceInterface measureRef = entryTime.getKey();
				final Double value = entryTime.getValue();
				wbi.putFileReference(pei.emitMeasure(measureRef));
				wbi.putDouble(value);
			}
			// emitTransactionConfig is reached through FileSessionPrimitiveEmitterInterface, so
			// pei must implement it for layouts 9 and 10.
			wbi = dos.nextBuffer(8);
			//side-note: in this variant pei will allways also be a FileSessionPrimitiveEmitterInterface
			wbi.putFileReference(((FileSessionPrimitiveEmitterInterface)pei).emitTransactionConfig(entry.getTransactionConfigInstance()));
		}
	}

	/**
	 * Reads all "main" data for each business-transaction
	 *
	 * @param dis the readable buffer
	 * @param pri for fileReference-resolving
	 * @param options deserialization options
	 * @return List of business-transactions
	 * @throws IOException upon any error
	 */
	private List<BusinessTransactionData> readEntries(BufferDispenserInterface<ReadableBufferInterface> dis, PrimitiveResolverInterface pri, @SuppressWarnings("unused") DeserializationOptions options) throws IOException {
		// Reads the record count itself, then for each record the 9-byte head, the splittings, the
		// measurements and an 8-byte config reference, in the order writeEntries wrote them.
		int length, slength, slength2;
		Map<MeasureReferenceInterface, Double> timeForLevel;
		ReadableBufferInterface rbi;
		BusinessTransactionData btd;
		//
		// The root list of all transactions
		//
		rbi = dis.nextBuffer(4);
		length = rbi.getInt();
		List<BusinessTransactionData> result = new ArrayList<BusinessTransactionData>(length);
		//
		//Actual transactions
		//
		for(int i = 0; i < length; i++)
		{
			//
			//main data
			//
			rbi = dis.nextBuffer(9);
			btd = new BusinessTransactionData();
			btd.setSeverity(BusinessTransactionData.Severity.fromOrd(rbi.get()));
			//
			// Time per level
			//
			slength = rbi.getInt();
			slength2 = rbi.getInt();
			String[] splittings;
			if(slength2 == 0) {
				splittings = null;
			}else {
				splittings =  new String[slength2];
				rbi = dis.nextBuffer(slength2*8);
				for (int j = 0; j < slength2; j++) {
					// Reads with getFileReference, matching putFileReference in writeEntries.
					String groupId = pri.resolveString(rbi.getFileReference());
					splittings[j] = groupId;
				}
			}
			btd.setSplittings(splittings);
			//
			//Time per level
			//
			//set intial size
			timeForLevel = new LinkedHashMap<MeasureReferenceInterface, Double>(slength);
			for(int q = 0; q<slength; q++)
			{
				rbi = dis.nextBuffer(16);
				timeForLevel.put(pri.resolveMeasure(MeasureReference.class, rbi.getFileReference()), rbi.getDouble());
			}
			btd.setMeasurements(timeForLevel);
			//
			//Reconstruct TransactionConfig
			//
			//TransactionConfig (reference)
			//
			rbi = dis.nextBuffer(8);
			//side-note: in this variant pri will allways also be a FileSessionPrimitiveResolverInterface
			btd.setTransactionConfig(((FileSessionPrimitiveResolverInterface)pri).resolveTransactionConfig(rbi.getFileReference()));
			result.add(btd);
		}
		return result;
	}

	/**
	 * Every layout delegates to NullEntries, so the offset translation is the same for all minor
	 * versions.
	 */
	@Override
	public long logicalToPhysicalOffset(Long l) {
		switch(getEffectiveMinorVersion()) {
			case 0 :
			case 1 :
			case 2 :
			case 3 :
			case 4 :
			case 5 :
			case 6 :
			case 7 :
			case 8 :
			case 9 :
			default :return NullEntries.correctLogicalToPhysical(l);
		}
	}

	/**
	 * Inverse of logicalToPhysicalOffset, again through NullEntries for every layout.
	 */
	@Override
	public Long physicalToLogicalOffset(long l) {
		switch(getEffectiveMinorVersion()) {
			case 0 :
			case 1 :
			case 2 :
			case 3 :
			case 4 :
			case 5 :
			case 6 :
			case 7 :
			case 8 :
			case 9 :
			default : return NullEntries.correctPhysicalToLogical(l);
		}
	}

	/**
	 * Static factory that builds an entry for the given minor version; out-of-range versions
	 * surface as UnsupportedVersionException from the constructor.
	 */
	public static PoolFileEntryInterface<List<BusinessTransactionData>, Long> forMinorVersion(int minorVersion) throws UnsupportedVersionException
	{
		return new BusinessTransactionDataFileEntry1(minorVersion);
	}

	/**
	 * A fixed logical offset of 0 serves as the null offset for every layout.
	 */
	@Override
	public Long nullOffset()
	{
		return 0L;
	}

	/**
	 * Delegates to the factory singleton; deserialize uses this name when reporting a wrong start
	 * marker.
	 */
	public String defaultFileName()
	{
		return BusinessTransactionDataPoolEntryFactory.getInstance().defaultFileName();
	}
}//class
