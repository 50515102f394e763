/*
 * Declares the write half of the protocol for the common types. Each emit method takes the output
 * and one value, writes that value, and passes on any IOException from the output. String writing
 * comes through StringEmitterInterface. A serializer that writes several values reads them back
 * through the resolve methods of CommonResolverInterface with the same names, calling them for the
 * same types in the same order.
 */
package com.dynatrace.diagnostics.core.serialization.abstracts;

import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.global.ConnectionStatusResponse;
import com.dynatrace.diagnostics.global.PlatformInformation;
import com.dynatrace.diagnostics.global.AgentMappingReference;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.core.inheritance.ClassInheritance;
import com.dynatrace.diagnostics.core.serialization.interfaces.StringEmitterInterface;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.scheduling.api.TaskResult;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.io.IOException;
import java.util.BitSet;
import java.util.Collection;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import com.dynatrace.diagnostics.core.sampling.HotspotMethodInfo;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.GlobalAgentIdentifier;
import com.dynatrace.diagnostics.global.TransformationInfo;
import com.dynatrace.diagnostics.metadata.MetaAnnotation;
import com.dynatrace.diagnostics.metadata.MetaClassBrowserInfo;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.core.AbstractLabeledObject;

/**
 * The emitter every serializer of the common types can rely on. Each emit method has its
 * resolve counterpart in {@link CommonResolverInterface}.
 */
public interface CommonEmitterInterface extends StringEmitterInterface {

	/** The stream format version this emitter writes. */
	Version getVersion();

	/**
	 * Read back by resolveUUID as a UUID.
	 */
	void emitUUID(DataOutputInterface output, UUID uuid) throws IOException;

	/**
	 * Read back by resolveVersion.
	 */
	void emitVersion(DataOutputInterface output, Version version) throws IOException;

	/**
	 * Accepts any Collection, but resolveStrings returns a List, so the reader does not get the
	 * writer's collection type back.
	 */
	void emitStrings(DataOutputInterface output, Collection<String> strings) throws IOException;

	/**
	 * Kept apart from emitStrings: resolveStringArray returns a String array, not a List.
	 */
	void emitStringArray(DataOutputInterface output, String[] strings) throws IOException;

	/**
	 * resolveStringMap returns a Map of strings to strings; the concrete map class is left to the
	 * implementation.
	 */
	void emitStringMap(DataOutputInterface output, Map<String, String> map) throws IOException;

	/**
	 * Read back by resolveBitSet.
	 */
	void emitBitSet(DataOutputInterface output, BitSet bitSet) throws IOException;

	/**
	 * resolveNumber declares only Number, so a reader that needs a particular subclass must check
	 * what it gets.
	 */
	void emitNumber(DataOutputInterface output, Number number) throws IOException;

	/**
	 * Read back by resolveFile as a File.
	 */
	void emitFile(DataOutputInterface output, File file) throws IOException;

	/**
	 * Read back by resolveProperties.
	 */
	void emitProperties(DataOutputInterface output, Properties properties) throws IOException;

	/**
	 * resolveMemento returns a MementoInterface without the caller supplying one.
	 */
	void emitMemento(DataOutputInterface output, MementoInterface memento) throws IOException;

	/**
	 * The reader must supply an object of the right type, because resolveStatefulObject fills the
	 * object it is given and does not create one.
	 */
	void emitStatefulObject(DataOutputInterface output, StatefulObjectInterface object) throws IOException;

	/**
	 * Read back by resolveStatefulObjects, which needs a StatefulObjectFactory to get one empty
	 * object for each element written here.
	 */
	void emitStatefulObjects(DataOutputInterface output, Collection<? extends StatefulObjectInterface> objects) throws IOException;

	/**
	 * Can be read either as a new counter or into an existing one, through the two
	 * resolveStatCounter overloads.
	 */
	void emitStatCounter(DataOutputInterface output, StatCounter counter) throws IOException;

	/**
	 * Read back by resolveTaskResult.
	 */
	void emitTaskResult(DataOutputInterface output, TaskResult result) throws IOException;

	/**
	 * Read back one reference at a time by resolveSessionReference.
	 */
	void emitSessionReference(DataOutputInterface output, SessionReference reference) throws IOException;

	/**
	 * Can be read into a new List or added to a collection the caller supplies, through the two
	 * resolveSessionReferences overloads.
	 */
	void emitSessionReferences(DataOutputInterface output, Collection<? extends SessionReference> references) throws IOException;

	/** Writes a class of an inheritance map, once per stream where a class inheritance cache is registered. */
	void emitClassInheritance(DataOutputInterface output, ClassInheritance classInheritance) throws IOException;

	/**
	 * Read back by resolveAgentGroupReference.
	 */
	void emitAgentGroupReference(DataOutputInterface output, AgentGroupReference object) throws IOException;

	/**
	 * Read back by resolveAgentMappingReference.
	 */
	void emitAgentMappingReference(DataOutputInterface output, AgentMappingReference object) throws IOException;

	/**
	 * Read back by resolveConnectionStatusResponse.
	 */
	void emitConnectionStatusResponse(DataOutputInterface output, ConnectionStatusResponse object) throws IOException;

	/**
	 * Read back by resolvePlatformInformation.
	 */
	void emitPlatformInformation(DataOutputInterface output, PlatformInformation object) throws IOException;

	/**
	 * Read back by resolveMetaMethod.
	 */
	void emitMetaMethod(DataOutputInterface output, MetaMethod object) throws IOException;

	// Written for the callers that read and write these types through this interface.
	void emitAgentInfo(DataOutputInterface output, AgentInfo object) throws IOException;
	/**
	 * Read back by resolveSamplingHotspotMethodInfoDirect, which returns a new object.
	 */
	void emitSamplingHotspotMethodInfoDirect(DataOutputInterface output, HotspotMethodInfo object) throws IOException;
	/**
	 * Read back by resolveMetaClassBrowserInfo.
	 */
	void emitMetaClassBrowserInfo(DataOutputInterface output, MetaClassBrowserInfo object) throws IOException;
	/**
	 * The matching resolver method fills a StoredSessionMetaData the caller passes in and returns
	 * nothing.
	 */
	void emitSessionMetaDataStatically(DataOutputInterface output, StoredSessionMetaData object) throws IOException;
	/**
	 * Like the session metadata form, this is read back into an AbstractLabeledObject the caller
	 * supplies.
	 */
	void emitLabeledObjectStatically(DataOutputInterface output, AbstractLabeledObject object) throws IOException;
	/**
	 * Read back by resolveMetaAnnotation.
	 */
	void emitMetaAnnotation(DataOutputInterface output, MetaAnnotation object) throws IOException;
	/**
	 * Read back by resolveGlobalAgentIdentifier.
	 */
	void emitGlobalAgentIdentifier(DataOutputInterface output, GlobalAgentIdentifier object) throws IOException;
	/**
	 * Read back by resolveTransformationInfo.
	 */
	void emitTransformationInfo(DataOutputInterface output, TransformationInfo object) throws IOException;
}
