/*
 * Converts an EuThirdPartySummaryNodeAttachment to and from the client/server data streams as one
 * fixed, untagged sequence of fields. Strings and interval sets go through the emitter and
 * resolver, and counters and durations are written as raw ints and longs. The fields come in
 * groups: images, scripts, custom, CSS and other. They end with a count-prefixed list of
 * slowest-resource attachments. serialize and deserialize must walk the fields in exactly the same
 * order with the same widths, because nothing in the stream marks where one field ends.
 * newInstance hands out a fresh serializer bound to a given version.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.core.datacenter.shared.EuThirdPartyNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuThirdPartySummaryNodeAttachment;
import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Client/server serializer of node attachment {@link EuThirdPartySummaryNodeAttachment}
 * 
 */
public class ClientServerEuThirdPartySummaryNodeAttachmentSerializer35<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
	extends ClientServerAttachmentBaseSerializer30<EuThirdPartySummaryNodeAttachment, EmitterType, ResolverType> {

    /**
     * Only forwards the version to the base serializer; this class keeps no state of its own.
     */
    public ClientServerEuThirdPartySummaryNodeAttachmentSerializer35(Version version) {
	super(version);
    }

    /**
     * Builds a new serializer of the same generic shape for the requested version; nothing from
     * this instance is carried over.
     */
    @Override
    public AbstractSerializer<EuThirdPartySummaryNodeAttachment, EuThirdPartySummaryNodeAttachment, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(
	    Version version) {
	final ClientServerEuThirdPartySummaryNodeAttachmentSerializer35<EmitterType, ResolverType> instance = new ClientServerEuThirdPartySummaryNodeAttachmentSerializer35<EmitterType, ResolverType>(
		version);
	return instance;
    }

    /**
     * Rebuilds the attachment by reading fields in the same order serialize writes them; reading
     * one int where a long was written would shift every later field and corrupt the whole object.
     */
    @Override
    public EuThirdPartySummaryNodeAttachment deserialize(final DataInputInterface dii, final ClientServerResolverInterface csri) throws IOException {
	// Starts from an empty attachment and fills it through setters, so any field not read here
	// keeps the default the attachment's constructor gives it.
	final EuThirdPartySummaryNodeAttachment obj = new EuThirdPartySummaryNodeAttachment();
	obj.setDomain(csri.resolveString(dii));
	obj.setImagesSuccessful(dii.readInt());
	obj.setImagesFailed(dii.readInt());
	obj.setImagesInterrupted(dii.readInt());
	obj.setImagesCached(dii.readInt());
	obj.setImagesWithImpact(dii.readInt());
	obj.setImagesWithNetworkTiming(dii.readInt());
	// Interval sets have their own encoding owned by the resolver/emitter pair, so they must be
	// read with resolveIntervalSet rather than raw reads.
	obj.setImageDurations(csri.resolveIntervalSet(dii));
	obj.setImagesAverageDuration(dii.readLong());
	obj.setImagesMinDuration(dii.readLong());
	obj.setImagesMaxDuration(dii.readLong());
	obj.setImageW3CDurations(csri.resolveIntervalSet(dii));
	obj.setImagesAverageNetworkDuration(dii.readLong());
	obj.setImagesMinNetworkDuration(dii.readLong());
	obj.setImagesMaxNetworkDuration(dii.readLong());
	obj.setScriptSuccessful(dii.readInt());
	obj.setScriptFailed(dii.readInt());
	obj.setScriptInterrupted(dii.readInt());
	obj.setScriptCached(dii.readInt());
	obj.setScriptWithImpact(dii.readInt());
	obj.setScriptWithNetworkTiming(dii.readInt());
	obj.setScriptDurations(csri.resolveIntervalSet(dii));
	obj.setScriptAverageDuration(dii.readLong());
	obj.setScriptMinDuration(dii.readLong());
	obj.setScriptMaxDuration(dii.readLong());
	obj.setScriptW3CDurations(csri.resolveIntervalSet(dii));
	obj.setScriptAverageNetworkDuration(dii.readLong());
	obj.setScriptMinNetworkDuration(dii.readLong());
	obj.setScriptMaxNetworkDuration(dii.readLong());
	// The custom group differs from images and scripts: it has a single count and no W3C interval
	// set or network durations, so its layout is shorter.
	obj.setCustomCount(dii.readInt());
	obj.setCustomDurations(csri.resolveIntervalSet(dii));
	obj.setCustomAverageDuration(dii.readLong());
	obj.setCustomMinDuration(dii.readLong());
	obj.setCustomMaxDuration(dii.readLong());
	// CSS has four counters and, unlike images and scripts, no impact or network-timing counters
	// and no plain duration fields; it has only network durations after its interval set.
	obj.setCssSuccessful(dii.readInt());
	obj.setCssFailed(dii.readInt());
	obj.setCssInterrupted(dii.readInt());
	obj.setCssCached(dii.readInt());
	obj.setCssDurations(csri.resolveIntervalSet(dii));
	obj.setCssAverageNetworkDuration(dii.readLong());
	obj.setCssMinNetworkDuration(dii.readLong());
	obj.setCssMaxNetworkDuration(dii.readLong());
	// The "other" group uses the same short layout as CSS: four counters, an interval set and
	// three network durations.
	obj.setOtherSuccessful(dii.readInt());
	obj.setOtherFailed(dii.readInt());
	obj.setOtherInterrupted(dii.readInt());
	obj.setOtherCached(dii.readInt());
	obj.setOtherDurations(csri.resolveIntervalSet(dii));
	obj.setOtherAverageNetworkDuration(dii.readLong());
	obj.setOtherMinNetworkDuration(dii.readLong());
	obj.setOtherMaxNetworkDuration(dii.readLong());
	// The list length comes first; for example, a 3 here means exactly three nested attachments
	// follow, each decoded by the resolver.
	final int slowestResourcesSize = dii.readInt();
	// With a count of zero or less nothing more is read and setSlowestResources is never called,
	// so the attachment keeps its default list value rather than getting an empty list.
	if (slowestResourcesSize > 0) {
	    // Presized to the announced count so adding the entries never has to grow the list.
	    final List<EuThirdPartyNodeAttachment> slowestResources = new ArrayList<EuThirdPartyNodeAttachment>(slowestResourcesSize);
	    for (int i = 0; i < slowestResourcesSize; i++) {
		slowestResources.add(csri.resolveEuThirdPartyNodeAttachment(dii));
	    }
	    obj.setSlowestResources(slowestResources);
	}
	return obj;
    }

    /**
     * Writes every field in the same order that deserialize reads them; adding, removing or
     * reordering a field here needs the identical change there.
     */
    @Override
    public void serialize(final EuThirdPartySummaryNodeAttachment obj, final DataOutputInterface doi, final ClientServerEmitterInterface csei) throws IOException {
	csei.emitString(doi, obj.getDomain());
	doi.writeInt(obj.getImagesSuccessful());
	doi.writeInt(obj.getImagesFailed());
	doi.writeInt(obj.getImagesInterrupted());
	doi.writeInt(obj.getImagesCached());
	doi.writeInt(obj.getImagesWithImpact());
	doi.writeInt(obj.getImagesWithNetworkTiming());
	csei.emitIntervalSet(doi, obj.getImageDurations());
	doi.writeLong(obj.getImagesAverageDuration());
	doi.writeLong(obj.getImagesMinDuration());
	doi.writeLong(obj.getImagesMaxDuration());
	csei.emitIntervalSet(doi, obj.getImageW3CDurations());
	doi.writeLong(obj.getImagesAverageNetworkDuration());
	doi.writeLong(obj.getImagesMinNetworkDuration());
	doi.writeLong(obj.getImagesMaxNetworkDuration());
	doi.writeInt(obj.getScriptSuccessful());
	doi.writeInt(obj.getScriptFailed());
	doi.writeInt(obj.getScriptInterrupted());
	doi.writeInt(obj.getScriptCached());
	doi.writeInt(obj.getScriptWithImpact());
	doi.writeInt(obj.getScriptWithNetworkTiming());
	csei.emitIntervalSet(doi, obj.getScriptDurations());
	doi.writeLong(obj.getScriptAverageDuration());
	doi.writeLong(obj.getScriptMinDuration());
	doi.writeLong(obj.getScriptMaxDuration());
	csei.emitIntervalSet(doi, obj.getScriptW3CDurations());
	doi.writeLong(obj.getScriptAverageNetworkDuration());
	doi.writeLong(obj.getScriptMinNetworkDuration());
	doi.writeLong(obj.getScriptMaxNetworkDuration());
	doi.writeInt(obj.getCustomCount());
	csei.emitIntervalSet(doi, obj.getCustomDurations());
	doi.writeLong(obj.getCustomAverageDuration());
	doi.writeLong(obj.getCustomMinDuration());
	doi.writeLong(obj.getCustomMaxDuration());
	doi.writeInt(obj.getCssSuccessful());
	doi.writeInt(obj.getCssFailed());
	doi.writeInt(obj.getCssInterrupted());
	doi.writeInt(obj.getCssCached());
	csei.emitIntervalSet(doi, obj.getCssDurations());
	doi.writeLong(obj.getCssAverageNetworkDuration());
	doi.writeLong(obj.getCssMinNetworkDuration());
	doi.writeLong(obj.getCssMaxNetworkDuration());
	doi.writeInt(obj.getOtherSuccessful());
	doi.writeInt(obj.getOtherFailed());
	doi.writeInt(obj.getOtherInterrupted());
	doi.writeInt(obj.getOtherCached());
	csei.emitIntervalSet(doi, obj.getOtherDurations());
	doi.writeLong(obj.getOtherAverageNetworkDuration());
	doi.writeLong(obj.getOtherMinNetworkDuration());
	doi.writeLong(obj.getOtherMaxNetworkDuration());
	// A null list is written as count 0, so it costs only the length field; for example, a list of
	// 2 writes 2 and then two nested attachments.
	doi.writeInt(obj.getSlowestResources() != null ? obj.getSlowestResources().size() : 0);
	// The null check again keeps the loop from running on a missing list, which matches the 0
	// written just above.
	if (obj.getSlowestResources() != null) {
	    for (EuThirdPartyNodeAttachment resource : obj.getSlowestResources()) {
		csei.emitEuThirdPartyNodeAttachment(doi, resource);
	    }
	}
    }

}
