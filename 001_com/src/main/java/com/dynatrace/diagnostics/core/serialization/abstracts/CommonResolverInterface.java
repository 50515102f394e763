/*
 * Declares the read half of the protocol for the common types. Each method takes from
 * DataInputInterface what its emit counterpart wrote. It then either returns a new value or fills
 * an object the caller supplies. The in-place forms cover stateful objects, stat counters, session
 * references, session metadata and labeled objects. For a list of stateful objects, a
 * StatefulObjectFactory gives one empty object per element. String reading comes through
 * StringResolverInterface.
 */
package com.dynatrace.diagnostics.core.serialization.abstracts;

import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.global.ConnectionStatusResponse;
import com.dynatrace.diagnostics.global.PlatformInformation;
import com.dynatrace.diagnostics.global.AgentMappingReference;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.core.inheritance.ClassInheritance;
import com.dynatrace.diagnostics.core.serialization.interfaces.StringResolverInterface;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.scheduling.api.TaskResult;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.io.IOException;
import java.util.BitSet;
import java.util.Collection;
import java.util.List;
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
 * The resolver every serializer of the common types can rely on; reads what the matching emit
 * method of {@link CommonEmitterInterface} wrote.
 */
public interface CommonResolverInterface extends StringResolverInterface {

	/** The stream format version this resolver reads. */
	Version getVersion();

	/**
	 * Returns the UUID that emitUUID wrote.
	 */
	UUID resolveUUID(DataInputInterface input) throws IOException;

	/**
	 * Returns a version value read from the stream, which is separate from this resolver's own
	 * getVersion.
	 */
	Version resolveVersion(DataInputInterface input) throws IOException;

	/**
	 * Always declared as a List, whatever Collection was written.
	 */
	List<String> resolveStrings(DataInputInterface input) throws IOException;

	/**
	 * Returns an array rather than the List that resolveStrings gives.
	 */
	String[] resolveStringArray(DataInputInterface input) throws IOException;

	/**
	 * Returns the pairs that emitStringMap wrote.
	 */
	Map<String, String> resolveStringMap(DataInputInterface input) throws IOException;

	/**
	 * Returns the BitSet that emitBitSet wrote.
	 */
	BitSet resolveBitSet(DataInputInterface input) throws IOException;

	/**
	 * Only Number is declared, so the caller must check the concrete subclass before narrowing it.
	 */
	Number resolveNumber(DataInputInterface input) throws IOException;

	/**
	 * Returns the File that emitFile wrote.
	 */
	File resolveFile(DataInputInterface input) throws IOException;

	/**
	 * Returns the Properties that emitProperties wrote.
	 */
	Properties resolveProperties(DataInputInterface input) throws IOException;

	/**
	 * Unlike resolveStatefulObject, the caller supplies no target object here.
	 */
	MementoInterface resolveMemento(DataInputInterface input) throws IOException;

	/** Reads into the given object and returns it. */
	<T extends StatefulObjectInterface> T resolveStatefulObject(DataInputInterface input, T object) throws IOException;

	/** Reads what emitStatefulObjects wrote, each element into a new object of the factory. */
	<T extends StatefulObjectInterface> List<T> resolveStatefulObjects(DataInputInterface input, StatefulObjectFactory<? extends T> factory) throws IOException;

	/**
	 * Returns a new counter; the overload below fills one the caller already holds.
	 */
	StatCounter resolveStatCounter(DataInputInterface input) throws IOException;

	/** Reads what emitStatCounter wrote into the given counter. */
	void resolveStatCounter(DataInputInterface input, StatCounter counter) throws IOException;

	/**
	 * Returns the TaskResult that emitTaskResult wrote.
	 */
	TaskResult resolveTaskResult(DataInputInterface input) throws IOException;

	/**
	 * Reads a single reference, the counterpart of emitSessionReference.
	 */
	SessionReference resolveSessionReference(DataInputInterface input) throws IOException;

	/**
	 * Returns a new List; the overload below adds the references to a collection the caller
	 * supplies.
	 */
	List<SessionReference> resolveSessionReferences(DataInputInterface input) throws IOException;

	/** Reads what emitSessionReferences wrote into the given collection. */
	void resolveSessionReferences(DataInputInterface input, Collection<SessionReference> references) throws IOException;

	/**
	 * Reads what emitClassInheritance wrote.
	 */
	ClassInheritance resolveClassInheritance(DataInputInterface input) throws IOException;

	/**
	 * Returns the reference that emitAgentGroupReference wrote.
	 */
	AgentGroupReference resolveAgentGroupReference(DataInputInterface input) throws IOException;

	/**
	 * Returns the reference that emitAgentMappingReference wrote.
	 */
	AgentMappingReference resolveAgentMappingReference(DataInputInterface input) throws IOException;

	/**
	 * Returns the response that emitConnectionStatusResponse wrote.
	 */
	ConnectionStatusResponse resolveConnectionStatusResponse(DataInputInterface input) throws IOException;

	/**
	 * Returns the value that emitPlatformInformation wrote.
	 */
	PlatformInformation resolvePlatformInformation(DataInputInterface input) throws IOException;

	/**
	 * Returns the MetaMethod that emitMetaMethod wrote.
	 */
	MetaMethod resolveMetaMethod(DataInputInterface input) throws IOException;

	// Written for the callers that read and write these types through this interface.
	AgentInfo resolveAgentInfo(DataInputInterface input) throws IOException;
	/**
	 * Counterpart of emitSamplingHotspotMethodInfoDirect.
	 */
	HotspotMethodInfo resolveSamplingHotspotMethodInfoDirect(DataInputInterface input) throws IOException;
	/**
	 * Counterpart of emitMetaClassBrowserInfo.
	 */
	MetaClassBrowserInfo resolveMetaClassBrowserInfo(DataInputInterface input) throws IOException;
	/**
	 * Fills the given target and returns nothing, so the caller keeps the instance it passed in.
	 */
	void resolveSessionMetaDataStatically(DataInputInterface input, StoredSessionMetaData target) throws IOException;
	/**
	 * Fills the given labeled object in place, like the session metadata form.
	 */
	void resolveLabeledObjectStatically(DataInputInterface input, AbstractLabeledObject target) throws IOException;
	/**
	 * Counterpart of emitMetaAnnotation.
	 */
	MetaAnnotation resolveMetaAnnotation(DataInputInterface input) throws IOException;
	/**
	 * Counterpart of emitGlobalAgentIdentifier.
	 */
	GlobalAgentIdentifier resolveGlobalAgentIdentifier(DataInputInterface input) throws IOException;
	/**
	 * Counterpart of emitTransformationInfo.
	 */
	TransformationInfo resolveTransformationInfo(DataInputInterface input) throws IOException;
}
