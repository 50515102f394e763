/*
 * Declares the reading side of a session's pool files, with one method for each kind
 * PrimitiveEmitterInterface writes plus a few that take no position. The position parameters
 * follow the emitter's return types. Several are primitive where the emitter returns a boxed
 * value: long, integer, agent and thread arrays, and path identifiers. A caller therefore unboxes
 * the reference before the call. PrimitiveResolverAdapter implements all of it by refusal, except
 * the inline string readers, and readers of single files extend that adapter.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.basic;

import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.customref.HashableIntegerArray;
import com.dynatrace.diagnostics.core.datacenter.filestore.customref.HashableLongArray;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.global.transactionsampling.MethodRecord;
import com.dynatrace.diagnostics.global.transactionsampling.ResolvedSlice;
import com.dynatrace.diagnostics.global.transactionsampling.api.APIDescriptor;
import com.dynatrace.diagnostics.global.transactionsampling.api.MethodApiMap;
import com.dynatrace.diagnostics.ruleset.RulesetProvider;

import java.io.File;
import com.dynatrace.diagnostics.global.ServerAgentRecord;
import com.dynatrace.diagnostics.global.ThreadRecord;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

/**
 * Reads back what a {@link PrimitiveEmitterInterface} wrote: each resolve method takes the
 * logical offset an emit method returned.
 */
public interface PrimitiveResolverInterface {

	/** The directory of the session. */
	File getBaseDirectory();

	byte[] resolveBlob(Long position) throws IOException;

	/**
	 * Each string pool has its own pair: a position from emitString goes here, one from
	 * emitNodeString to resolveNodeString, and so on for the methods below.
	 */
	String resolveString(Long position) throws IOException;

	String resolveNodeString(Long position) throws IOException;

	String resolveAttachmentString(Long position) throws IOException;

	String resolveAttachmentDetailString(Long position) throws IOException;

	String resolveConfidentialString(Long position) throws IOException;

	String resolveConfidentialSQLString(Long position) throws IOException;

	String resolveConfidentialAttachmentString(Long position) throws IOException;

	String resolveConfidentialAttachmentDetailString(Long position) throws IOException;

	String resolveConfidentialSQLAttachmentString(Long position) throws IOException;

	/** Reads a string written by {@link PrimitiveEmitterInterface#emitStringInline}. */
	String resolveStringInline(BufferDispenserInterface<ReadableBufferInterface> bufferDispenser) throws IOException;

	/**
	 * Reads from the dispenser's current position, so it must be called just where the entry wrote
	 * its inline string.
	 */
	String resolveConfidentialStringInline(BufferDispenserInterface<ReadableBufferInterface> bufferDispenser) throws IOException;

	UUID resolveUUID(Long position) throws IOException;

	/**
	 * Takes a primitive long; the Long from emitLongArray is unboxed before the call.
	 */
	HashableLongArray resolveLongArray(long position) throws IOException;

	HashableIntegerArray resolveIntegerArray(long position) throws IOException;

	APIDescriptor resolveApiDescriptor(Integer position) throws IOException;

	<T> T resolveAgent(Class<T> clazz, Long position) throws IOException;

	<T> T resolveClass(Class<T> clazz, Long position) throws IOException;

	<T> T resolveMetric(Class<T> clazz, Integer position) throws IOException;

	<T> T resolveMetricGroup(Class<T> clazz, Integer position) throws IOException;

	<T> T resolveMeasure(Class<T> clazz, Long position) throws IOException;

	/**
	 * Turns the Integer from emitMeasureOffset back into the Long that emitMeasure returned, which
	 * resolveMeasure then takes.
	 */
	Long resolveMeasureOffset(Integer value) throws IOException;

	/**
	 * The position is a Short, as emitSessionReference returns.
	 */
	String resolveSessionReference(Short position) throws IOException;

	<T> T resolveSessionInfo(Class<T> clazz);

	<T> T resolveApiStringMap(Class<T> clazz) throws IOException;

	<T> T resolveApplicationConfig(Class<T> clazz) throws IOException;

	<T extends Resolvable<OffsetType>, OffsetType> T resolveMethod(Class<T> clazz, OffsetType position) throws IOException;

	/**
	 * Has no position and declares no IOException; it hands out a RulesetProvider rather than an
	 * entry of a pool.
	 */
	RulesetProvider resolveInstrumentationRulesetStorage();

	List<ResolvedSlice> resolveSlices(Long position) throws IOException;

	MethodRecord resolveMethodRecord(Integer position) throws IOException;

	MethodApiMap resolveMethodApiMap(Integer position) throws IOException;

	PathIdentifier resolvePathIdentifier(int position) throws IOException;

	ServerAgentRecord[] resolveAgentArray(long position) throws IOException;

	/**
	 * One long refers to the whole array, as emitThreadArray wrote it.
	 */
	ThreadRecord[] resolveThreadArray(long position) throws IOException;
}
