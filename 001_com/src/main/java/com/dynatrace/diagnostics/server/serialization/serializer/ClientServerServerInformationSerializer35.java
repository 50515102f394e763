/*
 * Converts ServerInformation to and from a byte stream. serialize first packs four booleans into
 * one flags byte, then writes strings, numbers and optional parts in a fixed order that
 * deserialize reads back the same way. Platform information is guarded by a flag, and frontend
 * details by a boolean written later in the stream. The trailing map of server properties is
 * written and read only when the protocol version given to the constructor is at least 6.3.0.1238,
 * so both ends must be built with the same version.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.global.PlatformInformation;
import com.dynatrace.diagnostics.sdk.FrontendInformation;
import com.dynatrace.diagnostics.sdk.MemoryCategory;
import com.dynatrace.diagnostics.server.interfaces.ServerInformation;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ClientServerServerInformationSerializer35<EmitterType extends CommonEmitterInterface,
													ResolverType extends CommonResolverInterface>
		extends DefaultSerializer<ServerInformation, EmitterType, ResolverType> {

	public ClientServerServerInformationSerializer35(final Version version) {
		super(version);
	}

	/**
	 * Oldest protocol version whose stream carries the server-property map. For earlier versions
	 * the map is neither written nor read.
	 */
	private static final Version serverPropertiesVersion = new Version(6, 3, 0, 1238);
	
	/**
	 * Flag values handed to setFlag and isFlagSet. Each flag uses the same constant in both
	 * directions, so a flag set by serialize is found again by deserialize.
	 */
	private static final byte FLAG_SIZING_CONFIGURED 	= 0b000;
	private static final byte FLAG_VALID_MEMORY_SETTINGS= 0b001;
	private static final byte FLAG_INI_FILE_EXISTS 		= 0b010;
	private static final byte FLAG_PLATFORM_INFORMATION = 0b011;
	
	@Override
	public DefaultSerializer<ServerInformation, EmitterType, ResolverType>
	newInstance(Version version) {
		return new ClientServerServerInformationSerializer35<EmitterType, ResolverType>(version);
	}

	@Override
	public ServerInformation deserialize(DataInputInterface dii, ResolverType transientData)	throws IOException {
		byte flags				= dii.readByte();
		String version 			= transientData.resolveString(dii);
		String buildDate 		= transientData.resolveString(dii);
		String serverName 		= transientData.resolveString(dii);
		int serverID 			= dii.readInt();
		
		PlatformInformation platInfo = null;
		// Platform information is in the stream only when this flag is set, and serialize sets it
		// exactly when the value is not null.
		if(isFlagSet(flags, FLAG_PLATFORM_INFORMATION)) {
			platInfo = transientData.resolvePlatformInformation(dii);
		}
		
		long heapMemory 		= dii.readLong();
		long permMemory 		= dii.readLong();
		long startupTime 		= dii.readLong();
		// When there is no frontend, serialize writes -1 for the frontend startup time. Negative
		// times become 0 here, so -1 yields a Date of 0 rather than a negative one.
		if(startupTime < 0L) startupTime = 0L;
		long frontendStartupTime = dii.readLong();
		if(frontendStartupTime < 0L) frontendStartupTime = 0L;
		long availablePysicalMemory = dii.readLong();
		long serverPurePathCompletenessTimeout = dii.readLong();
		MemoryCategory memoryCategory = MemoryCategory.fromSerializationString(transientData.resolveString(dii));
		int availableProcessors = dii.readInt();
		
		// These flags are only decoded here, after the numeric fields, though they arrived in the
		// first byte.
		boolean sizingConfigured 		= isFlagSet(flags, FLAG_SIZING_CONFIGURED);
		boolean validMemorySettings 	= isFlagSet(flags, FLAG_VALID_MEMORY_SETTINGS);
		boolean iNIFileExists 			= isFlagSet(flags, FLAG_INI_FILE_EXISTS);
		
		FrontendInformation frontendInformation = null;
		boolean isFrontendInstalled = dii.readBoolean();
		if(isFrontendInstalled){
			long maxHeap = dii.readLong();
			MemoryCategory frontendMemCat = MemoryCategory.fromSerializationString(transientData.resolveString(dii));
			// The frontend startup time read earlier in the stream is used only in this branch.
			Date frontendStartupDate = new Date(frontendStartupTime);
			frontendInformation = new FrontendInformation(maxHeap, frontendMemCat, frontendStartupDate);
		}
		
		// Streams from older versions carry no count, which leaves the property map empty.
		int propertyCount = 0;
		if(currentVersion.isVersionGreaterOrEqual(serverPropertiesVersion)) {
			propertyCount = dii.readInt();
		}
		// A negative count is rejected with an IOException before any entries are read.
		if (propertyCount < 0) {
			throw new IOException("Invalid server property count: " + propertyCount);
		}
		Map<String, String> serverProperties = new HashMap<String, String>();
		for(int i=0; i<propertyCount; i++) {
			// Keys and values alternate in the stream, and a repeated key keeps the later value.
			serverProperties.put(transientData.resolveString(dii), transientData.resolveString(dii));
		}
		
		return new ServerInformation(version, buildDate, platInfo, heapMemory, permMemory,
				availablePysicalMemory, sizingConfigured, validMemorySettings,
				iNIFileExists, serverName, serverID, serverPurePathCompletenessTimeout,
				memoryCategory, availableProcessors,
				frontendInformation, new Date(startupTime), serverProperties);
	}

	@Override
	public void serialize(ServerInformation serverInfo, DataOutputInterface doi, EmitterType serializerFactory)
	throws IOException {
		byte flags = 0;
		if (serverInfo.isSizingConfigured()) {
			flags = setFlag(flags, FLAG_SIZING_CONFIGURED);
		}
		if (serverInfo.hasValidMemorySettings()) {
			flags = setFlag(flags, FLAG_VALID_MEMORY_SETTINGS);
		}
		if (serverInfo.iniFileExists()) {
			flags = setFlag(flags, FLAG_INI_FILE_EXISTS);
		}
		if (serverInfo.getPlatformInformation() != null) {
			flags = setFlag(flags, FLAG_PLATFORM_INFORMATION);
		}
		doi.writeByte(flags);

		serializerFactory.emitString(doi, serverInfo.getVersion());
		serializerFactory.emitString(doi, serverInfo.getBuildDate());
		serializerFactory.emitString(doi, serverInfo.getServerName());
		doi.writeInt(serverInfo.getServerID());
		if (serverInfo.getPlatformInformation() != null) {
			serializerFactory.emitPlatformInformation(doi, serverInfo.getPlatformInformation());
		}
		doi.writeLong(serverInfo.getHeapMemory());
		doi.writeLong(serverInfo.getPermMemory());
		FrontendInformation fi = serverInfo.getFrontendInformation();
		// Both startup times are written before the frontend block, so a frontend time is sent
		// even without a frontend, as -1.
		doi.writeLong(serverInfo.getStartupTime().getTime());
		doi.writeLong(fi != null ? fi.getStartupTime().getTime() : -1L);
		doi.writeLong(serverInfo.getAvailablePysicalMemory());
		doi.writeLong(serverInfo.getServerPurePathCompletenessTimeout());
		emitMemoryCategory(serializerFactory, doi, serverInfo.getMemoryCategory());
		doi.writeInt(serverInfo.getAvailableProcessors());
		// The boolean tells deserialize whether the frontend's maximum heap and memory category
		// follow.
		if(fi == null){
			doi.writeBoolean(false);
		}else{
			doi.writeBoolean(true);
			doi.writeLong(fi.getMaxHeap());
			emitMemoryCategory(serializerFactory, doi, fi.getMemoryCategory());
		}
		
		if(currentVersion.isVersionGreaterOrEqual(serverPropertiesVersion)) {
			Map<String, String> serverProperties = serverInfo.getServerProperties();
			doi.writeInt(serverProperties.size());
			for(Map.Entry<String, String> entry : serverProperties.entrySet()) {
				serializerFactory.emitString(doi, entry.getKey());
				serializerFactory.emitString(doi, entry.getValue());
			}
		}
	}

	/**
	 * Writes the category's serialization string, or a null string when there is no category, so
	 * one string always sits at this position.
	 */
	private void emitMemoryCategory(EmitterType serializerFactory, final DataOutputInterface doi,
			MemoryCategory memoryCategory) throws IOException {
		if (memoryCategory == null) {
			serializerFactory.emitString(doi, null);
		} else {
			serializerFactory.emitString(doi, memoryCategory.getSerializationString());
		}
	}
}
