/*
 * Reads and writes a metric group reference: its key id, display name, revision, runtime id and
 * plugin id, then its group data object, then the metric references it contains. The group's own
 * fields go through the private readGroup and writeGroup pair: icon name, extension point id, the
 * platform id list and the hidden flag. readGroup and writeGroup must keep the same order. The
 * one-argument deserialize creates a new MetricGroupReference and hands it to the two-argument
 * form, which fills in the fields.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.Serializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroup;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

public class ClientServerMetricGroupReferenceSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
	extends DefaultSerializer<MetricGroupReferenceInterface, EmitterType, ResolverType> {

	protected final static byte	FLAG_IS_NULL	= 0x00000000;

	public ClientServerMetricGroupReferenceSerializer30(Version version) {
		super(version);
	}

	/**
	 * Creates an empty MetricGroupReference and fills it through the overload below, so both entry
	 * points share one decoding path.
	 */
	@Override
	public MetricGroupReference deserialize(DataInputInterface dii, ResolverType csri)
			throws IOException {
		MetricGroupReference metricGroupReference = new MetricGroupReference();
		deserialize(metricGroupReference, dii, csri);
		return metricGroupReference;
	}

	/**
	 * Fills an existing reference in place. The header fields are read in stream order into locals
	 * and applied only after the metric references have been attached.
	 */
	@Override
	public void deserialize(MetricGroupReferenceInterface mgri, DataInputInterface dii,
			ResolverType csri) throws IOException {
		debug(dii, MetricGroupReference.class);
		String string = csri.resolveString(dii);
		String string2 = csri.resolveString(dii);
		final UUID uuid = csri.resolveUUID(dii);
		int runtimeId = dii.readInt();
		String monitorPluginId = csri.resolveString(dii);
		MetricGroup group = new MetricGroup();

		readGroup(group, dii, csri);

		final int metrics = dii.readInt();

		// Each metric reference is pointed back at this group reference and stored in it under its
		// own key id.
		for (int i = 0; i < metrics; i++) {
			MetricReferenceInterface metricReference = csri.resolveMetricReference(dii);
			metricReference.setMetricGroupReference(mgri);
			mgri.put(metricReference.getKeyId(), metricReference);
		}

		mgri.setKeyId(string);
		mgri.setDisplayName(string2);
		mgri.setRuntimeId(runtimeId);
		mgri.setMonitorPluginId(monitorPluginId);
		// The decoded group becomes the reference's data object, then the revision is set. The
		// dirty flag is cleared last, after every other setter has run.
		mgri.commitNewDataObject(group);
		mgri.setRevision(uuid);
		mgri.setDirty(false);
		debug(dii, MetricGroupReference.class);
	}

	@Override
	public void serialize(MetricGroupReferenceInterface mgri, DataOutputInterface doi,
			EmitterType csei) throws IOException {
		debug(doi, MetricGroupReference.class);
		// The group is taken through the read-only accessor; writeGroup only reads from it.
		MetricGroup group = mgri.getDataObjectReadOnly();
		csei.emitString(doi, mgri.getKeyId());
		csei.emitString(doi, mgri.getDisplayName());
		csei.emitUUID(doi, mgri.getRevision());
		doi.writeInt(mgri.getRuntimeId());
		csei.emitString(doi, mgri.getMonitorPluginId());

		writeGroup(group, doi, csei);

		// The metric count written here is mgri.size(), followed by one reference for each value;
		// deserialize reads back exactly that many.
		doi.writeInt(mgri.size());
		for (MetricReferenceInterface metricRefInt : (Collection<MetricReferenceInterface>) (Collection) mgri.values()) {
			csei.emitMetricReference(doi, metricRefInt);
		}
		debug(doi, MetricGroupReference.class);
	}

	/**
	 * Reads the icon name before the extension point id, matching writeGroup. Then it reads a
	 * count of platform ids, each id as an int, and finally the hidden flag.
	 */
	private void readGroup(MetricGroup group, DataInputInterface dii, ResolverType csri)
			throws IOException {
		debug(dii, MetricGroup.class);
		String iconName = csri.resolveString(dii);
		String extensionPointId = csri.resolveString(dii);

		group.setExtensionPointId(extensionPointId);
		group.setIconName(iconName);
		final int ids = dii.readInt();
		// The platform ids are boxed into a new list before being handed to the group.
		ArrayList<Integer> l = new ArrayList<Integer>();
		for (int i = 0; i < ids; i++) {
			l.add(Integer.valueOf(dii.readInt()));
		}
		group.setPlatformIds(l);
		group.setHidden(dii.readBoolean());
		debug(dii, MetricGroup.class);
	}

	private void writeGroup(MetricGroup group, DataOutputInterface doi, EmitterType csei)
			throws IOException {
		debug(doi, MetricGroup.class);
		csei.emitString(doi, group.getIconName());
		csei.emitString(doi, group.getExtensionPointId());
		// The platform ids are written as a count followed by one int each, the layout readGroup
		// expects.
		doi.writeInt(group.getPlatformIds().size());
		for (Integer i : (List<Integer>) (List) group.getPlatformIds()) {
			doi.writeInt(i.intValue());
		}
		doi.writeBoolean(group.isHidden());
		debug(doi, MetricGroup.class);
	}

	/**
	 * Returns a new serializer of the same type, bound to the given version.
	 */
	@Override
	public Serializer<MetricGroupReferenceInterface, MetricGroupReferenceInterface, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(
			Version version) {
		return new ClientServerMetricGroupReferenceSerializer30<EmitterType, ResolverType>(version);
	}
}
