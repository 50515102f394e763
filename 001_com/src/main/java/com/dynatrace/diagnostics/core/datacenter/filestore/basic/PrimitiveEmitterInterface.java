/*
 * Declares the writing side of a session's pool files: an entry being serialized hands each object
 * it refers to to one of these methods and stores the returned reference instead of the object.
 * The reference type differs by pool. Strings, blobs, arrays, classes, agents and measures get a
 * Long; API descriptors, metrics, method records and path identifiers get an Integer; session
 * references get a Short. PrimitiveResolverInterface has a resolve method that takes each kind of
 * reference back, and SerializerHelper gathers the references of one entry into a block.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.basic;

import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.customref.HashableIntegerArray;
import com.dynatrace.diagnostics.core.datacenter.filestore.customref.HashableLongArray;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaclass.MethodRef;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.global.apimapping.ApiStringMap;
import com.dynatrace.diagnostics.global.transactionsampling.MethodRecord;
import com.dynatrace.diagnostics.global.transactionsampling.ResolvedSlice;
import com.dynatrace.diagnostics.global.transactionsampling.api.APIDescriptor;
import com.dynatrace.diagnostics.metadata.MetaClass;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.sdk.sessions.PathBasedSessionInfo;
import com.dynatrace.diagnostics.util.compatible.OpenBitSet;

import com.dynatrace.diagnostics.global.ServerAgentRecord;
import com.dynatrace.diagnostics.global.ThreadRecord;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * What the entries of a session's pool files write into the other pool files of the session:
 * each emit method writes its object once into its pool and returns the logical offset it is
 * referenced by (0 for null).
 */
public interface PrimitiveEmitterInterface {

	Long emitBlob(byte[] data) throws IOException;

	/**
	 * SerializerHelper turns the result into a long with longValue, so the Long it gets back here
	 * must not be null.
	 */
	Long emitString(String string) throws IOException;

	Long emitNodeString(String nodeString) throws IOException;

	Long emitAttachmentString(String string) throws IOException;

	Long emitAttachmentDetailString(String string) throws IOException;

	Long emitConfidentialString(String string, ConfidentialStringType type) throws IOException;

	Long emitConfidentialSQLString(String string, ConfidentialStringType type) throws IOException;

	Long emitConfidentialAttachmentString(String string, ConfidentialStringType type) throws IOException;

	Long emitConfidentialAttachmentDetailString(String string, ConfidentialStringType type) throws IOException;

	/**
	 * Takes any number of types, unlike the single-type methods above; its reader is
	 * resolveConfidentialSQLAttachmentString, whose name puts the words in another order.
	 */
	Long emitConfidentialAttachmentSQLString(String string, ConfidentialStringType... types) throws IOException;

	/** Writes the string into the entry itself rather than into the string pool. */
	void emitStringInline(BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, String string) throws IOException;

	Long emitUUID(UUID uuid) throws IOException;

	Long emitLongArray(HashableLongArray array) throws IOException;

	Long emitIntegerArray(HashableIntegerArray array) throws IOException;

	Integer emitApiDescriptor(APIDescriptor apiDescriptor) throws IOException;

	<T> Integer emitMetric(T metric) throws IOException;

	<T> Integer emitMetricGroup(T metricGroup) throws IOException;

	<T> Long emitMeasure(T measure) throws IOException;

	/**
	 * Takes the Long that emitMeasure returned and gives an Integer in its place;
	 * resolveMeasureOffset goes from that Integer back to a Long.
	 */
	Integer emitMeasureOffset(Long logicalOffsetOfMeasure) throws IOException;

	/**
	 * Returns a bit set for the given map instead of a pool reference; the overload below works
	 * from an existing bit set and an ApiStringMap.
	 */
	OpenBitSet convertApiBitSet(Map<String, Integer> apiNodesWithVisitcount) throws IOException;

	/**
	 * The Short returned here is the narrowest reference any method of this interface hands out;
	 * resolveSessionReference takes it back.
	 */
	Short emitSessionReference(String sessionReference) throws IOException;

	/**
	 * Gives the session's information rather than writing anything, so it declares no IOException.
	 */
	PathBasedSessionInfo getSessionInfo();

	/**
	 * Returns a MethodRef rather than a numeric reference like the other emit methods.
	 */
	MethodRef emitMethod(MetaMethod metaMethod) throws IOException;

	/**
	 * Converts a single bit against the given ApiStringMap and maxApiID and, unlike the bit-set
	 * overload, declares no IOException.
	 */
	int convertApiBit(int bit, ApiStringMap stringMap, int maxApiID);

	OpenBitSet convertApiBitSet(OpenBitSet bitSet, ApiStringMap stringMap, int maxApiID) throws IOException;

	/**
	 * The whole list goes out under one Long reference, which resolveSlices turns back into the
	 * list.
	 */
	Long emitSlices(List<ResolvedSlice> slices) throws IOException;

	Integer emitMethodRecord(MethodRecord methodRecord) throws IOException;

	Integer emitPathIdentifier(PathIdentifier pathIdentifier) throws IOException;

	Long emitClass(MetaClass metaClass) throws IOException;

	Long emitAgent(ServerAgentRecord agent) throws IOException;

	/**
	 * One Long refers to the whole array; resolveAgentArray takes a primitive long, so the Long is
	 * unboxed on the way back.
	 */
	Long emitAgentArray(ServerAgentRecord[] agents) throws IOException;

	Long emitThreadArray(ThreadRecord[] threads) throws IOException;
}
