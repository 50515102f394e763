/*
 * Converts one client location record to and from a fixed-size binary entry: a type byte, four
 * long handles for continent, country, region and city, and, from minor version 2 on, two flag
 * bytes. The minor version given at construction selects the read layout and the entry size, so
 * deserialize and entrySize must agree on it. Writing always uses the newest layout whatever that
 * version is. String fields are stored as long handles from the primitive emitter and turned back
 * into text by the resolver.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.clientlocation;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializationOptions;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionPrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionPrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FixedIntOffsetPoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.Range;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.ClientLocation;
import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface;
import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface.LocationType;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;

public class ClientLocationPoolFileEntry1 extends FixedIntOffsetPoolFileEntry<ClientLocationInterface> {

	final static int MINOR_0_VERSION = 0;
	final static int MINOR_1_VERSION = MINOR_0_VERSION + 1;
	final static int MINOR_2_VERSION = MINOR_1_VERSION + 1;

	/**
	 * One type byte plus four 8-byte handles gives 1 + 32 = 33 bytes, the layout of minor versions
	 * 0 and 1.
	 */
	final static int LEGACY_ENTRY_SIZE = Byte.SIZE / 8 + 4 * Long.SIZE / 8;
	/**
	 * The legacy 33 bytes plus two flag bytes for the custom-location and city-calculated
	 * booleans, 35 in total.
	 */
	final static int ENTRY_SIZE = Byte.SIZE / 8 + 4 * Long.SIZE / 8 + 2;

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return MINOR_2_VERSION;
	}

	public ClientLocationPoolFileEntry1(final int minor) throws UnsupportedVersionException {
		// The accepted minor range is 0 through 2; the requested minor goes to the base class,
		// whose effective minor version drives the switches below.
		super(new Range(MINOR_0_VERSION, MINOR_2_VERSION), minor);
	}

	public static PoolFileEntryInterface<ClientLocationInterface, Integer> forMinorVersion(final int minor) throws UnsupportedVersionException {
		return new ClientLocationPoolFileEntry1(minor);
	}

	@Override
	public ClientLocation deserialize(final BufferDispenserInterface<ReadableBufferInterface> bdi, final PrimitiveResolverInterface pri, final DeserializationOptions options)
			throws IOException {
		// The cast runs before the switch, so the resolver must implement
		// FileSessionPrimitiveResolverInterface even when reading minor 0, which itself uses only
		// the plain resolveString.
		final FileSessionPrimitiveResolverInterface fspri = (FileSessionPrimitiveResolverInterface) pri;

		switch (getEffectiveMinorVersion()) {
		case MINOR_0_VERSION: {
			final ReadableBufferInterface rbi = bdi.nextBuffer(LEGACY_ENTRY_SIZE);
			final ClientLocation location = new ClientLocation();
			location.setType(LocationType.fromValue(rbi.get()));
			location.setContinent(pri.resolveString(rbi.getLong()));
			location.setCountry(pri.resolveString(rbi.getLong()));
			location.setRegion(pri.resolveString(rbi.getLong()));
			location.setCity(pri.resolveString(rbi.getLong()));
			return location;
		}
		case MINOR_1_VERSION: {
			// Minor 1 has the same 33-byte layout as minor 0 but resolves each handle as a visit
			// string.
			final ReadableBufferInterface rbi = bdi.nextBuffer(LEGACY_ENTRY_SIZE);
			final ClientLocation location = new ClientLocation();
			location.setType(LocationType.fromValue(rbi.get()));
			location.setContinent(fspri.resolveVisitString(rbi.getLong()));
			location.setCountry(fspri.resolveVisitString(rbi.getLong()));
			location.setRegion(fspri.resolveVisitString(rbi.getLong()));
			location.setCity(fspri.resolveVisitString(rbi.getLong()));
			return location;
		}
		// Minor 2 and any other effective value read the 35-byte layout with the two trailing
		// booleans.
		default: {
			final ReadableBufferInterface rbi = bdi.nextBuffer(ENTRY_SIZE);
			final ClientLocation location = new ClientLocation();
			location.setType(LocationType.fromValue(rbi.get()));
			location.setContinent(fspri.resolveVisitString(rbi.getLong()));
			location.setCountry(fspri.resolveVisitString(rbi.getLong()));
			location.setRegion(fspri.resolveVisitString(rbi.getLong()));
			location.setCity(fspri.resolveVisitString(rbi.getLong()));
			location.setCustomLocation(rbi.getBoolean());
			location.setCityCalculated(rbi.getBoolean());
			return location;
		}
		}
	}

	@Override
	public void serialize(final ClientLocationInterface cli, final BufferDispenserInterface<WriteableBufferInterface> bdi, final PrimitiveEmitterInterface pei) throws IOException {
		final FileSessionPrimitiveEmitterInterface fspei = (FileSessionPrimitiveEmitterInterface) pei;
		// Always writes the 35-byte minor 2 layout; the field order here must match the default
		// branch of deserialize.
		final WriteableBufferInterface wbi = bdi.nextBuffer(ENTRY_SIZE);
		// The type is stored as its enum ordinal in a single byte.
		wbi.put((byte) cli.getType().ordinal());
		wbi.putLong(fspei.emitVisitString(cli.getContinent()));
		wbi.putLong(fspei.emitVisitString(cli.getCountry()));
		wbi.putLong(fspei.emitVisitString(cli.getRegion()));
		wbi.putLong(fspei.emitVisitString(cli.getCity()));
		wbi.putBoolean(cli.isCustomLocation());
		wbi.putBoolean(cli.isCityCalculated());
	}

	public String defaultFileName() {
		return ClientLocationEntryFactory.getInstance().defaultFileName();
	}

	public int entrySize() {
		// Minor 0 and 1 give 33, anything else gives 35, matching the buffer sizes requested in
		// deserialize.
		switch (getEffectiveMinorVersion()) {
		case 0:
		case 1:
			return LEGACY_ENTRY_SIZE;
		default:
			return ENTRY_SIZE;
		}
	}
}
