/*
 * Reads and writes an AgentInfo as one fixed sequence of fields. The order is name, host, process
 * id, the optional agent group id, technology, then from 3.1.0 the agent id and an optional
 * property table, and finally the startup timestamp. The version passed to the constructor decides
 * which optional fields the stream holds, and newInstance builds the same serializer for another
 * version. Each method works only on its own arguments.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.io.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

/**
 * Reads and writes AgentInfo, in dumps and between client and server. Fields are gated by the
 * stream version, so deserialize and serialize must check the same versions in the same order, or
 * every later field is read at the wrong position.
 */
public class DumpAgentInfoSerializer30<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface> extends DefaultSerializer<AgentInfo, EmitterType, ResolverType> {
	/**
	 * Streams at or above this version end with an 8-byte startup timestamp.
	 */
	private static final Version startupDateVersion = new Version(4, 1, 0, 2854);
	/**
	 * Streams at or above this version carry the agent group id string right after the process id.
	 */
	private static final Version agentGroupVersion = new Version(5, 5, 0, 5157);

	public DumpAgentInfoSerializer30(Version version) {
		super(version);
	}

	@Override
	public AgentInfo deserialize(DataInputInterface dii, ResolverType dri) throws IOException {
		AgentInfo agentInfo = new AgentInfo();
		
		agentInfo.setName(dri.resolveStringDirect(dii));
		agentInfo.setHost(dri.resolveStringDirect(dii));
		// The process id takes 4 bytes, and serialize narrows the value with an (int) cast to
		// match.
		agentInfo.setProcessId(dii.readInt());
		
		if(currentVersion.isVersionGreaterOrEqual(agentGroupVersion))
			agentInfo.setAgentGroupId(dri.resolveStringDirect(dii));
		
		agentInfo.setAgentTechnology(dii.readInt());
		
		if (currentVersion.isVersionGreaterOrEqual(Version.version_3_1_0_release)) {
			agentInfo.setAgentId(dii.readInt());
			// The flag tells a null property table apart from an empty one, so a false flag leaves
			// the properties unset rather than giving an empty Properties.
			boolean containsProperties = dii.readBoolean();
			if (containsProperties) {
				// A count follows, then that many key/value string pairs, so the count must equal
				// the pairs actually written.
				int propertiesCount = dii.readInt();
				Properties properties = new Properties();
				for (int i = 0; i < propertiesCount; ++i) {
					String key = dri.resolveStringDirect(dii);
					String value = dri.resolveStringDirect(dii);
					properties.put(key, value);
				}
				agentInfo.setProperties(properties);
			}
		}
		
		if(currentVersion.isVersionGreaterOrEqual(startupDateVersion)){
			long date = dii.readLong();
			// A negative value marks that no date is present, and serialize writes -1 for a null
			// date, so the date stays null here.
			if(date >= 0){
				agentInfo.setStartupDate(new Date(date));
			}
		}
		
		return agentInfo;
	}

	@Override
	public void serialize(AgentInfo object, DataOutputInterface doi, EmitterType dei) throws IOException {
		dei.emitStringDirect(doi,object.getName());
		dei.emitStringDirect(doi,object.getHost());
		doi.writeInt((int)object.getProcessId());
		
		if(currentVersion.isVersionGreaterOrEqual(agentGroupVersion))
			dei.emitStringDirect(doi, object.getAgentGroupId());
		
		doi.writeInt(object.getAgentTechnology());
		
		if (currentVersion.isVersionGreaterOrEqual(Version.version_3_1_0_release)) {
			doi.writeInt(object.getAgentId());
			Properties props = object.getProperties();
			if (props == null) {
				doi.writeBoolean(false);
			} else {
				// The count and the pairs that follow are both taken from this one shallow copy,
				// so the written size always matches the number of pairs emitted.
				Properties clonedProps = (Properties) props.clone();
				doi.writeBoolean(true);
				doi.writeInt(clonedProps.size());
				for (Map.Entry entry : clonedProps.entrySet()) {
					Object key = entry.getKey();
					Object value = entry.getValue();
					// A non-String key or value still emits a pair of empty strings to keep the
					// count right. On read these become a "" to "" entry, and several such entries
					// collapse into one key.
					if (key instanceof String && value instanceof String) {
						dei.emitStringDirect(doi, (String) key);
						dei.emitStringDirect(doi, (String) value);
					} else {
						dei.emitStringDirect(doi, "");
						dei.emitStringDirect(doi, "");
					}
				}
			}
		}
		
		if(currentVersion.isVersionGreaterOrEqual(startupDateVersion)){
			Date startup = object.getStartupDate();
			// -1 is the null marker that deserialize drops through its date >= 0 check.
			if(startup == null)
				doi.writeLong(-1);
			else
				doi.writeLong(startup.getTime());
		}
	}

	@Override
	public DefaultSerializer<AgentInfo, EmitterType, ResolverType> newInstance(Version version) {
		return new DumpAgentInfoSerializer30<EmitterType, ResolverType>(version);
	}

}
