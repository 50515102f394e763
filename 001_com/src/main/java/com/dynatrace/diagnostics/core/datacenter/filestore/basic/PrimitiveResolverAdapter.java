/*
 * Gives readers a default for every look-up of PrimitiveResolverInterface. Each method that would
 * follow a reference into another pool throws UnsupportedOperationException, and the message names
 * the runtime class, so it points at the subclass that lacks the look-up. Only the two inline
 * string readers do work: they read a length-prefixed run of bytes straight from the entry's
 * buffers. The exceptions are unchecked, so a caller that only handles IOException lets them
 * through, and a subclass serves a look-up simply by overriding its method.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.basic;

import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.customref.HashableIntegerArray;
import com.dynatrace.diagnostics.core.datacenter.filestore.customref.HashableLongArray;
import com.dynatrace.diagnostics.core.datacenter.filestore.string.StringPoolFileEntry1;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.global.ServerAgentRecord;
import com.dynatrace.diagnostics.global.ThreadRecord;
import com.dynatrace.diagnostics.global.transactionsampling.MethodRecord;
import com.dynatrace.diagnostics.global.transactionsampling.ResolvedSlice;
import com.dynatrace.diagnostics.global.transactionsampling.api.APIDescriptor;
import com.dynatrace.diagnostics.global.transactionsampling.api.MethodApiMap;
import com.dynatrace.diagnostics.ruleset.RulesetProvider;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

/**
 * A resolver of what a file holds in itself: strings written inline are read; every look-up in
 * another pool of a session is refused. Readers of single files (the session's meta data) extend
 * it with the few look-ups they serve.
 */
public class PrimitiveResolverAdapter implements PrimitiveResolverInterface {

	/**
	 * There is no session directory to give; getClass() rather than a class literal means a
	 * subclass that serves other look-ups but not this one is named in the message.
	 */
	@Override
	public File getBaseDirectory() {
		throw new UnsupportedOperationException(getClass().getName() + " has no BaseDirectory");
	}

	/**
	 * The position is never looked at, so null, 0 and any real offset all throw alike.
	 */
	@Override
	public byte[] resolveBlob(Long position) throws IOException {
		throw new UnsupportedOperationException(getClass().getName() + " does not resolve Blob");
	}

	@Override
	public String resolveString(Long position) throws IOException {
		throw new UnsupportedOperationException(getClass().getName() + " does not resolve String");
	}

	@Override
	public String resolveNodeString(Long position) throws IOException {
		throw new UnsupportedOperationException(getClass().getName() + " does not resolve NodeString");
	}

	@Override
	public String resolveAttachmentString(Long position) throws IOException {
		throw new UnsupportedOperationException(getClass().getName() + " does not resolve AttachmentString");
	}

	@Override
	public String resolveAttachmentDetailString(Long position) throws IOException {
		throw new UnsupportedOperationException(getClass().getName() + " does not resolve AttachmentDetailString");
	}

	/**
	 * Confidential strings in pools are refused as well; this class reads only their inline form.
	 */
	@Override
	public String resolveConfidentialString(Long position) throws IOException {
		throw new UnsupportedOperationException(getClass().getName() + " does not resolve ConfidentialString");
	}

	@Override
	public String resolveConfidentialSQLString(Long position) throws IOException {
		throw new UnsupportedOperationException(getClass().getName() + " does not resolve ConfidentialSQLString");
	}

	@Override
	public String resolveConfidentialAttachmentString(Long position) throws IOException {
		throw new UnsupportedOperationException(getClass().getName() + " does not resolve ConfidentialAttachmentString");
	}

	@Override
	public String resolveConfidentialAttachmentDetailString(Long position) throws IOException {
		throw new UnsupportedOperationException(getClass().getName() + " does not resolve ConfidentialAttachmentDetailString");
	}

	@Override
	public String resolveConfidentialSQLAttachmentString(Long position) throws IOException {
		throw new UnsupportedOperationException(getClass().getName() + " does not resolve ConfidentialSQLAttachmentString");
	}

	/**
	 * Reads a 4-byte int length, then exactly that many bytes, and decodes them with
	 * StringPoolFileEntry1.deserialize. For a length of 5, the dispenser is asked for 4 and then 5
	 * bytes, 9 in all, which leaves it at the first byte after the string.
	 */
	@Override
	public String resolveStringInline(BufferDispenserInterface<ReadableBufferInterface> bufferDispenser) throws IOException {
		// The length has to come first, since it sizes both the array and the second buffer
		// request; a negative length makes new byte[] throw NegativeArraySizeException, and 0
		// hands an empty array to the decoder.
		int length = bufferDispenser.nextBuffer(4).getInt();
		byte[] bytes = new byte[length];
		// get(bytes) fills the whole array from a buffer requested with just that length.
		bufferDispenser.nextBuffer(length).get(bytes);
		return StringPoolFileEntry1.deserialize(bytes);
	}

	/**
	 * Uses the very same layout and decoding as resolveStringInline, so in this class inline
	 * confidential strings come back just as they were stored.
	 */
	@Override
	public String resolveConfidentialStringInline(BufferDispenserInterface<ReadableBufferInterface> bufferDispenser) throws IOException {
		int length = bufferDispenser.nextBuffer(4).getInt();
		byte[] bytes = new byte[length];
		bufferDispenser.nextBuffer(length).get(bytes);
		return StringPoolFileEntry1.deserialize(bytes);
	}

	@Override
	public UUID resolveUUID(Long position) throws IOException {
		throw new UnsupportedOperationException(getClass().getName() + " does not resolve UUID");
	}

	/**
	 * Takes a primitive long, unlike the boxed string positions, so no null can reach it.
	 */
	@Override
	public HashableLongArray resolveLongArray(long position) throws IOException {
		throw new UnsupportedOperationException(getClass().getName() + " does not resolve LongArray");
	}

	@Override
	public HashableIntegerArray resolveIntegerArray(long position) throws IOException {
		throw new UnsupportedOperationException(getClass().getName() + " does not resolve IntegerArray");
	}

	/**
	 * API descriptor positions are Integer, matching what emitApiDescriptor returns.
	 */
	@Override
	public APIDescriptor resolveApiDescriptor(Integer position) throws IOException {
		throw new UnsupportedOperationException(getClass().getName() + " does not resolve ApiDescriptor");
	}

	/**
	 * The generic look-ups throw before any cast to T could happen, so clazz is ignored as well as
	 * position.
	 */
	@Override
	public <T> T resolveAgent(Class<T> clazz, Long position) throws IOException {
		throw new UnsupportedOperationException(getClass().getName() + " does not resolve Agent");
	}

	@Override
	public <T> T resolveClass(Class<T> clazz, Long position) throws IOException {
		throw new UnsupportedOperationException(getClass().getName() + " does not resolve Class");
	}

	@Override
	public <T> T resolveMetric(Class<T> clazz, Integer position) throws IOException {
		throw new UnsupportedOperationException(getClass().getName() + " does not resolve Metric");
	}

	@Override
	public <T> T resolveMetricGroup(Class<T> clazz, Integer position) throws IOException {
		throw new UnsupportedOperationException(getClass().getName() + " does not resolve MetricGroup");
	}

	@Override
	public <T> T resolveMeasure(Class<T> clazz, Long position) throws IOException {
		throw new UnsupportedOperationException(getClass().getName() + " does not resolve Measure");
	}

	/**
	 * Would go from the Integer of emitMeasureOffset back to a Long; it is refused here like the
	 * measure itself.
	 */
	@Override
	public Long resolveMeasureOffset(Integer value) throws IOException {
		throw new UnsupportedOperationException(getClass().getName() + " does not resolve MeasureOffset");
	}

	@Override
	public String resolveSessionReference(Short position) throws IOException {
		throw new UnsupportedOperationException(getClass().getName() + " does not resolve SessionReference");
	}

	/**
	 * Declares no IOException, so an override in a subclass can't throw a checked I/O error from
	 * it.
	 */
	@Override
	public <T> T resolveSessionInfo(Class<T> clazz) {
		throw new UnsupportedOperationException(getClass().getName() + " does not resolve SessionInfo");
	}

	/**
	 * Takes only the class and no position, like resolveSessionInfo and resolveApplicationConfig.
	 */
	@Override
	public <T> T resolveApiStringMap(Class<T> clazz) throws IOException {
		throw new UnsupportedOperationException(getClass().getName() + " does not resolve ApiStringMap");
	}

	@Override
	public <T> T resolveApplicationConfig(Class<T> clazz) throws IOException {
		throw new UnsupportedOperationException(getClass().getName() + " does not resolve ApplicationConfig");
	}

	/**
	 * The offset type is bound by the Resolvable type of the requested class, so a position of the
	 * wrong type fails to compile rather than reaching this throw.
	 */
	@Override
	public <T extends Resolvable<OffsetType>, OffsetType> T resolveMethod(Class<T> clazz, OffsetType position) throws IOException {
		throw new UnsupportedOperationException(getClass().getName() + " does not resolve Method");
	}

	/**
	 * Declares no IOException, unlike the pool look-ups around it.
	 */
	@Override
	public RulesetProvider resolveInstrumentationRulesetStorage() {
		throw new UnsupportedOperationException(getClass().getName() + " does not resolve InstrumentationRulesetStorage");
	}

	@Override
	public List<ResolvedSlice> resolveSlices(Long position) throws IOException {
		throw new UnsupportedOperationException(getClass().getName() + " does not resolve Slices");
	}

	@Override
	public MethodRecord resolveMethodRecord(Integer position) throws IOException {
		throw new UnsupportedOperationException(getClass().getName() + " does not resolve MethodRecord");
	}

	@Override
	public MethodApiMap resolveMethodApiMap(Integer position) throws IOException {
		throw new UnsupportedOperationException(getClass().getName() + " does not resolve MethodApiMap");
	}

	/**
	 * Takes a primitive int, the unboxed form of the Integer that emitPathIdentifier returns.
	 */
	@Override
	public PathIdentifier resolvePathIdentifier(int position) throws IOException {
		throw new UnsupportedOperationException(getClass().getName() + " does not resolve PathIdentifier");
	}

	/**
	 * Array positions are primitive long, as for the long and integer arrays above.
	 */
	@Override
	public ServerAgentRecord[] resolveAgentArray(long position) throws IOException {
		throw new UnsupportedOperationException(getClass().getName() + " does not resolve AgentArray");
	}

	@Override
	public ThreadRecord[] resolveThreadArray(long position) throws IOException {
		throw new UnsupportedOperationException(getClass().getName() + " does not resolve ThreadArray");
	}
}
