/*
 * Reads and writes agent records in a pool file, major version 1, minor versions 0 through 4. Each
 * record is a fixed block of numbers and string offsets; strings go through the emitter on write
 * and the resolver on read. Serialize always writes the minor 4 layout, followed by a host group
 * block and a property block. Deserialize picks the layout from the effective minor version and
 * rebuilds the record, its properties, host groups, system profile match and API priority map. The
 * factory builds one instance per minor version, and one throttle timestamp is shared by all
 * instances for log messages.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.agentrecord;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializationOptions;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.NullEntries;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.Range;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentMappingReference;
import com.dynatrace.diagnostics.global.DriftProviderInterface;
import com.dynatrace.diagnostics.global.ServerAgentRecord;
import com.dynatrace.diagnostics.global.apimapping.ApiStringMap;
import com.dynatrace.diagnostics.global.configuration.SystemProfileMatchInfo;
import com.dynatrace.diagnostics.ruleset.RulesetProvider;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.util.LogUtil;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AgentPoolFileEntry1 extends PoolFileEntry<ServerAgentRecord, Long> 
{
	private static Logger logger = Logger.getLogger(AgentPoolFileEntry1.class.getName());
	/**
	 * Zero drift for every record read back here; drift is not part of the stored layout.
	 */
	private static final DriftProviderInterface noDriftProvider = new DriftProviderInterface()
	{
		@Override public long getDriftTimeMillis() { return 0; }
		@Override public long getMinDriftTimeMillis() { return 0; }
	};

	private static final int MIN_MINOR_VERSION = 0;
	private static final int MAX_MINOR_VERSION   = 4;
	private static final int RECORD_SIZE_V0 = 36; //{4}{8}{8}{8}{4}{4}
	/**
	 * 54 = id 4, name and host offsets 8+8, heartbeat 8, sync ticks 8, tech type 4, pid 4, agent
	 * group offset 8, property count 2.
	 */
	private static final int RECORD_SIZE_V1 = 54; //{4}{8}{8}{8}{8}{4}{4}{8}{2}
	/**
	 * The minor 2 branch also reads its 2-byte property count from this block: 60 bytes of fields
	 * plus 2 make 62.
	 */
	private static final int RECORD_SIZE_V2 = 62; //{4}{8}{8}{8}{8}{4}{4}{8}{8}
	/**
	 * Minor 4 layout, the only one serialize writes; minor 3 reads 64 bytes because it lacks the
	 * 8-byte sync start tick and the 8-byte ticks2ms.
	 */
	private static final int RECORD_SIZE_V3 = 80; //{4}{8}{8}{8}{8}{8}{8}{4}{4}{8}{8}{4}
		
	@Override
	public int getMajorVersion()
	{
		return 1;
	}

	@Override
	public int getMinorVersion()
	{
		// Reports the newest minor, the layout serialize produces; reading follows
		// getEffectiveMinorVersion instead.
		return MAX_MINOR_VERSION;
	}

	/**
	 * Static, so one throttle timestamp limits the unknown agent group messages across all
	 * instances and minor versions.
	 */
	private static AtomicLong logThrottleTime = new AtomicLong(0L);
	
	public AgentPoolFileEntry1(int minorVersion) throws UnsupportedVersionException {
		// Hands the base class the allowed minor range 0 to 4 along with the requested minor.
		super(new Range(MIN_MINOR_VERSION, MAX_MINOR_VERSION), minorVersion);
	}
	
	@Override
	public ServerAgentRecord deserialize(BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, DeserializationOptions options)
																							throws IOException
	{
		RulesetProvider rulesetProvider = pri.resolveInstrumentationRulesetStorage();
		
		// Layout to read, which may be older than the minor 4 layout that serialize writes.
		int minor = getEffectiveMinorVersion();
		
		ApiStringMap apiStringMap = pri.resolveApiStringMap(ApiStringMap.class);
		
		switch(minor)
		{
		case 0: 
		{
			ReadableBufferInterface buf = bdi.nextBuffer(RECORD_SIZE_V0);
			
			int id             =                         buf.getInt();
			String name        =  pri.resolveString(buf.getLong());
			String hostName    =  pri.resolveString(buf.getLong());
			long lastHeartBeat =                        buf.getLong();
			int techType       =                         buf.getInt();
			int pid            =                         buf.getInt();
			
			// Minor 0 stores no properties or agent group, so this record gets no match info or
			// ruleset provider and its sync tick count is 0.
			ServerAgentRecord agentRecord = new ServerAgentRecord(null, id, name, hostName, pid, techType, lastHeartBeat, 0, 0, 0, noDriftProvider);
			
			applyApiStringMap(agentRecord, apiStringMap);
			
			return agentRecord;				
		}
		case 1: 
		{
			ReadableBufferInterface buf = bdi.nextBuffer(RECORD_SIZE_V1);
			
			int id             =                         buf.getInt();
			String name        =  pri.resolveString(buf.getLong());
			String hostName    =  pri.resolveString(buf.getLong());
			long lastHeartBeat =                        buf.getLong();
			long syncTickCount =                        buf.getLong();
			int techType       =                         buf.getInt();
			int pid            =                         buf.getInt();
			
			// Minor 1 stores the agent group as a string offset; it is looked up in the profile
			// and set whatever the lookup returns, and no mapping is set.
			String agentGroup = pri.resolveString(buf.getLong());
			ServerAgentRecord agentRecord = new ServerAgentRecord(null, id, name, hostName, pid, techType, lastHeartBeat, syncTickCount, 0, 0, noDriftProvider);
			
			applyApiStringMap(agentRecord, apiStringMap);
	
			
			Properties properties = new Properties();

			// The property count is the last 2 bytes of the fixed block; each property is two
			// 8-byte string offsets, so 3 properties take a 48-byte second buffer.
			short count = buf.getShort();
			ReadableBufferInterface buf2 = bdi.nextBuffer(count * 16);

			for (int i = 0; i < count; i++) {
				String key = pri.resolveString(buf2.getLong());
				String value = pri.resolveString(buf2.getLong());

				properties.setProperty(key, value);
			}
			agentRecord.putAllProperties(properties);

			ApplicationConfig applicationConfig = pri.resolveApplicationConfig(ApplicationConfig.class);
			SystemProfileMatchInfo info = new SystemProfileMatchInfo();
			info.setAgentGroup(applicationConfig.getAgentGroup(agentGroup));
			info.setSystemProfile(applicationConfig);
			info.setConfiguration(applicationConfig.getActiveProfileConfig());
			
			agentRecord.setSystemProfileMatchInfo(info);
			agentRecord.setRulesetProvider(rulesetProvider);
			
			agentRecord.updateApiPriorityMap(true);
			
			return agentRecord;
		}
		case 2:
		{
			ReadableBufferInterface buf          = bdi.nextBuffer(RECORD_SIZE_V2);
			  
			int id                               =                         buf.getInt();
			String name                          =  pri.resolveString(buf.getLong());
			String hostName                      =  pri.resolveString(buf.getLong());
			long lastHeartBeat                   =                        buf.getLong();
			long syncTickCount                   =                        buf.getLong();
			int techType                         =                         buf.getInt();
			int pid                              =                         buf.getInt();
			long agentGroupId                  =                        buf.getLong();
			long agentMappingName                =                        buf.getLong();
			
			// Serialize writes -1 for both offsets when the record has no agent group, so -1 means
			// neither group nor mapping.
			boolean foundAgentGroupAndMapping = agentGroupId > -1;
			
			ServerAgentRecord agentRecord = new ServerAgentRecord(null, id, name, hostName, pid, techType, lastHeartBeat, syncTickCount, 0, 0, noDriftProvider);
			
			applyApiStringMap(agentRecord, apiStringMap);
	
			
			Properties properties = new Properties();

			short count = buf.getShort();
			ReadableBufferInterface buf2 = bdi.nextBuffer(count * 16);

			for (int i = 0; i < count; i++) {
				String key = pri.resolveString(buf2.getLong());
				String value = pri.resolveString(buf2.getLong());

				properties.setProperty(key, value);
			}
			agentRecord.putAllProperties(properties);

			ApplicationConfig applicationConfig = pri.resolveApplicationConfig(ApplicationConfig.class);
			SystemProfileMatchInfo info = new SystemProfileMatchInfo();
			
			// Without a stored group the match info stays empty; a group name the profile does not
			// know leaves the agent group reference null and no mapping set.
			if (foundAgentGroupAndMapping) {
				String agentGroup = pri.resolveString(agentGroupId);
				String agentMapping = pri.resolveString(agentMappingName);
				AgentGroupReference agentGroupRef = applicationConfig.getAgentGroup(agentGroup);
				info.setAgentGroup(agentGroupRef);
				info.setSystemProfile(applicationConfig);
				info.setConfiguration(applicationConfig.getActiveProfileConfig());
				
				if (agentGroupRef != null) {
					info.setAgentMapping(agentGroupRef.getDataObjectReadOnly().getAgentMappings()
							.get(agentMapping));
					
				} else if (!"Browser (JavaScript)".equals(agentGroup) && !"Mobile Application".equals(agentGroup)) {
					// The browser and mobile application group names are left out of this message;
					// other names are logged at FINE and throttled.
					LogUtil.logThrottledErrorMessage(logger, Level.FINE, logThrottleTime,
							"Unable to read agentGroup '" + agentGroup + "' (" + name + ") from system profile: '"
									+ applicationConfig.getName() + "', available agent groups: "
									+ Arrays.toString(applicationConfig.getAgentGroups().toArray()) + " (" + minor + ")");
				}
			}
			agentRecord.setSystemProfileMatchInfo(info);
			agentRecord.setRulesetProvider(rulesetProvider);
			
			agentRecord.updateApiPriorityMap(true);
			
			return agentRecord;
		}			
		// Handles minor 3 and above. Only minor 4 and up carry the sync start tick and ticks2ms,
		// so a minor 3 record is 16 bytes shorter, and older records keep them at 0.
		default:
		{
			// Example: minor 3 reads 80 - 16 = 64 bytes, minor 4 reads all 80.
			ReadableBufferInterface buf          = bdi.nextBuffer(minor >= 4 ? RECORD_SIZE_V3 : RECORD_SIZE_V3 - 16);
		  
			int id                               =                         buf.getInt();
			String name                          =  pri.resolveString(buf.getLong());
			String hostName                      =  pri.resolveString(buf.getLong());
			long lastHeartBeat                   =                        buf.getLong();
			long syncTickCount                   =                        buf.getLong();
			
			long syncStartTickCount = 0;
			double ticks2ms = 0.0D;
			if (minor >= 4) {
				syncStartTickCount = buf.getLong();
				ticks2ms           = buf.getDouble();				
			}
			
			int techType                         =                         buf.getInt();
			int pid                              =                         buf.getInt();
			long agentGroupId                    =                        buf.getLong();
			long agentMappingName                =                        buf.getLong();
			
			boolean foundAgentGroupAndMapping = agentGroupId > -1;			
			
			ServerAgentRecord agentRecord = new ServerAgentRecord(null, id, name, hostName, pid, techType, lastHeartBeat, syncTickCount, 0, 0, noDriftProvider);
			
			applyApiStringMap(agentRecord, apiStringMap);
			
			if (minor >= 4) {
				agentRecord.setSyncOffsetTickcountSerializer(syncStartTickCount);
				agentRecord.setTicks2msSerializer(ticks2ms);
			}
	
			// -1 marks a null host group set on write; it reads back as null rather than an empty
			// set, and Math.max below turns it into a zero-byte buffer so the loop is skipped.
			int hostGroupCount = buf.getInt();
	
			Set<String> hostGroupAndLabelIds = hostGroupCount < 0 ? null : new HashSet<String>();
			ReadableBufferInterface hostGroupBuf = bdi.nextBuffer(Math.max(hostGroupCount, 0) * 8);
	
			for (int i = 0; i < hostGroupCount; i++) {
				String hostGroup = pri.resolveString(hostGroupBuf.getLong());
				hostGroupAndLabelIds.add(hostGroup);
			}
			agentRecord.setHostGroupAndLabelIds(hostGroupAndLabelIds);
	
			Properties properties = new Properties();
			
			// In this layout the 2-byte property count follows the host group block instead of
			// ending the fixed block, matching the 2 + count * 16 block serialize writes.
			ReadableBufferInterface countBuffer = bdi.nextBuffer(2);
			short count = countBuffer.getShort();
			ReadableBufferInterface propertyBuf = bdi.nextBuffer(count * 16);
	
			for (int i = 0; i < count; i++) {
				String key = pri.resolveString(propertyBuf.getLong());
				String value = pri.resolveString(propertyBuf.getLong());
	
				properties.setProperty(key, value);
			}
			agentRecord.putAllProperties(properties);
	
			ApplicationConfig applicationConfig = pri.resolveApplicationConfig(ApplicationConfig.class);
			SystemProfileMatchInfo info = new SystemProfileMatchInfo();
			if (foundAgentGroupAndMapping) {
				String agentGroup = pri.resolveString(agentGroupId);
				String agentMapping = pri.resolveString(agentMappingName);
				AgentGroupReference agentGroupRef = applicationConfig.getAgentGroup(agentGroup);
				
				// Unlike minor 2, an unknown group gets a reference built from its name, so the
				// match info carries a group and mapping whenever one was stored.
				if (agentGroupRef == null) {
					agentGroupRef = new AgentGroupReference(agentGroup);
					if (!"Browser (JavaScript)".equals(agentGroup) && !"Mobile Application".equals(agentGroup)) {
						LogUtil.logThrottledErrorMessage(logger, Level.FINE, logThrottleTime,
								"Unable to read agentGroup '" + agentGroup + "' (" + name + ") from system profile: '"
										+ applicationConfig.getName() + "', available agent groups: "
										+ Arrays.toString(applicationConfig.getAgentGroups().toArray()) + " (" + minor + ")");
					}
				}
				info.setAgentGroup(agentGroupRef);
				info.setSystemProfile(applicationConfig);
				info.setConfiguration(applicationConfig.getActiveProfileConfig());
				
				
				AgentMappingReference agentMappingRef = null;
				// Without a data object to look the mapping up in, the mapping becomes a reference
				// built from its stored name.
				if (agentGroupRef.getDataObjectReadOnly() != null) {
					agentMappingRef = agentGroupRef.getDataObjectReadOnly().getAgentMappings().get(agentMapping);				
				} else {
					agentMappingRef = new AgentMappingReference(agentMapping);
				}
				
				info.setAgentMapping(agentMappingRef);
				
			}
			agentRecord.setSystemProfileMatchInfo(info);
			agentRecord.setRulesetProvider(rulesetProvider);
			
			// Chosen by the agent name, not the agent group: a record named "Browser (JavaScript)"
			// gets a freshly initialised priority map, all others are updated and get default
			// priority 0.
			if ("Browser (JavaScript)".equals(name)) {
				agentRecord.initApiPriorityMap();
			} else {
				agentRecord.updateApiPriorityMap(true);
				
				agentRecord.getApiPriorityMap().setDefaultPriority(0);
			}
			
			return agentRecord;	
		}
		}
	}

	private void applyApiStringMap(ServerAgentRecord agentRecord, ApiStringMap apiStringMap) {
		// Gives the record the ApiStringMap resolved at the start of deserialize.
		agentRecord.getApiStringMap().set(apiStringMap);
	}

	@Override
	public void serialize(ServerAgentRecord object, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei)
																						throws IOException
	{
		// Always the full minor 4 layout of 80 bytes; the host group and property blocks follow in
		// separate buffers.
		WriteableBufferInterface buf = bdi.nextBuffer(RECORD_SIZE_V3);

		buf.putInt(object.getId());
		
		// The emitter stores the strings; only the returned offsets go into the record, and
		// deserialize hands them back to resolveString.
		long nameOfs = pei.emitString(object.getName());
		long hostOfs = pei.emitString(object.getHostName());
		
		buf.putLong(nameOfs);
		buf.putLong(hostOfs);
		buf.putLong(object.getTimestamp());
		buf.putLong(object.getSyncTimeMillisSerializer());
		buf.putLong(object.getSyncOffsetTickcountSerializer());
		buf.putDouble(object.getTicks2msSerializer());
		
		buf.putInt(object.getTechnologyType());
		buf.putInt(object.getPid());
		
		// No agent group writes -1 for both the group and mapping offsets, which deserialize reads
		// as no group.
		if (object.getSystemProfileMatchInfo().getAgentGroup() == null) {
			buf.putLong(-1);
			buf.putLong(-1);
		} else {
			
			buf.putLong(pei.emitString(object.getSystemProfileMatchInfo().getAgentGroupId()));
			buf.putLong(pei.emitString(object.getSystemProfileMatchInfo().getAgentMappingId()));
			
		}
		
		if (object.getHostGroupAndLabelIds() == null) {
			// -1 keeps a null set distinct from an empty one, which writes 0 and no ids.
			buf.putInt(-1);
		} else {
			
			// Each host group id takes one 8-byte string offset, so 5 ids take 40 bytes.
			buf.putInt(object.getHostGroupAndLabelIds().size());
			WriteableBufferInterface buf2 = bdi.nextBuffer(object.getHostGroupAndLabelIds().size() * 8);
			
			for (String hostGroup2 : object.getHostGroupAndLabelIds()) {
				buf2.putLong(pei.emitString(hostGroup2));
			}

		}
		
		Properties properties = object.getProperties();
		
		Set<String> propertyNames = properties.stringPropertyNames();
		// The count is stored as a 16-bit value, so the property block is 2 bytes plus 16 per
		// property, e.g. 2 + 3 * 16 = 50 for three properties.
		short count = (short) propertyNames.size();
		
		WriteableBufferInterface buf2 = bdi.nextBuffer(2 + (count * 16));
		buf2.putShort(count);
		
		for (String propertyName : propertyNames)
		{
			String propertyValue = properties.getProperty(propertyName);
			long propertyNameOfs = pei.emitString(propertyName);
			long propertyValueOfs = pei.emitString(propertyValue);

			buf2.putLong(propertyNameOfs);
			buf2.putLong(propertyValueOfs);
		}
	}

	@Override
	public long logicalToPhysicalOffset(Long logicalOffset)
	{
		// Every minor version uses the same NullEntries mapping between logical and physical
		// offsets; the switch has only a default branch.
		switch(getEffectiveMinorVersion())
	    {
	    	default: 
	    		return NullEntries.correctLogicalToPhysical(logicalOffset);
		}
	}

	
	@Override
	public Long physicalToLogicalOffset(long physicalOffset) 
	{
		switch(getEffectiveMinorVersion())
	    {
		    default: 
	    		return NullEntries.correctPhysicalToLogical(physicalOffset);
		}
	}
	
	public static PoolFileEntryInterface<ServerAgentRecord, Long> forMinorVersion(int minorVersion) throws UnsupportedVersionException
	{
		// Called by AgentPoolEntryFactory for major version 1, building a fresh entry for each
		// requested minor.
		return new AgentPoolFileEntry1(minorVersion);
	}

	public String defaultFileName() 
	{
		// Same name as AgentPoolEntryFactory.defaultFileName gives.
		return "agents" + super.fileSuffix();
	}

	@Override
	public Long nullOffset() {
		return 0L;
	}
	
}
