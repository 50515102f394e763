/*
 * Writes a stream of sampling records and reads them back as unresolved templates. Each sample
 * record opens with marker byte 3, closes with byte 4, and holds its thread samples, each with a
 * call tree written in pre-order. While writing, every thread info and method info seen is kept in
 * threadInfos and methodInfos by id; passing SamplingWriter.END_MARKER_SAMPLE writes those
 * collected infos as marker-1 and marker-2 records instead of a sample. One instance must
 * therefore see all samples before the end marker. Reading rebuilds MethodSampleTemplate trees
 * bottom-up with explicit stacks and leaves method ids unresolved.
 */
package com.dynatrace.diagnostics.server.interfaces.sampling.io.serializer;

import com.dynatrace.diagnostics.core.sampling.SamplingMethodInfo;
import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.serializer.LogicalOffsetSerializer;
import com.dynatrace.diagnostics.server.interfaces.dump.io.DumpEmitterInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.io.DumpResolverInterface;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.MethodSample;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.Sample;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.SamplingThreadInfo;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.ThreadSample;
import com.dynatrace.diagnostics.server.interfaces.sampling.io.SamplingWriter;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.apache.commons.collections4.iterators.ArrayIterator;

public class SamplingSerializer31<EmitterType extends DumpEmitterInterface, ResolverType extends DumpResolverInterface>
extends LogicalOffsetSerializer<Sample, SampleTemplate, EmitterType, ResolverType, NoContext, NoContext> {

	public SamplingSerializer31(final Version version) {
		super(version);
		// These maps collect infos across all serialize calls on this instance, and nothing in
		// this class clears them.
		this.threadInfos = new HashMap<Integer, SamplingThreadInfo>();
		this.methodInfos = new HashMap<Long, SamplingMethodInfo>();
	}

	@Override
	public SamplingSerializer31<EmitterType, ResolverType> newInstance(Version version) {
		return new SamplingSerializer31<EmitterType, ResolverType>(version);
	}

	@Override
	public void serialize(final Sample collectable, final DataOutputInterface doi, final EmitterType emitter, final NoContext context) throws IOException {
		writeSample(collectable, doi, emitter);
	}

	private void writeThreadInfo(final SamplingThreadInfo threadInfo, final DataOutputInterface doi, final EmitterType emitter) throws IOException {
		doi.writeByte((byte) 1);
		emitter.emitSamplingThreadInfo(doi, threadInfo);
	}

	private void writeMethodInfo(final SamplingMethodInfo methodInfo, final DataOutputInterface doi, final EmitterType emitter) throws IOException {
		doi.writeByte((byte) 2);
		emitter.emitSamplingMethodInfo(doi, methodInfo);
	}

	private void writeSample(final Sample sample, final DataOutputInterface doi, final EmitterType emitter) throws IOException {
		if (sample != SamplingWriter.END_MARKER_SAMPLE) {
			doi.writeByte((byte) 3);

			// A fixed zero byte; readSample reads this position and ignores it.
			doi.writeByte((byte) 0);

			// The count must equal the number of thread samples that follow, since readSample
			// reads exactly that many.
			doi.writeInt(sample.getThreadSamples().size());
			doi.writeLong(sample.getStartTimeStamp());
			doi.writeLong(sample.getEndTimeStamp());

			for (final ThreadSample threadSample : sample.getThreadSamples()) {
				writeThreadSample(threadSample, doi, emitter);
			}
		} else {
			// At the end marker every thread and method info referenced by earlier samples is
			// written once, since sample records carry only ids; the order follows the maps'
			// iteration order.
			for (final SamplingThreadInfo threadInfo : threadInfos.values()) {
				writeThreadInfo(threadInfo, doi, emitter);
			}
			for (final SamplingMethodInfo methodInfo: methodInfos.values()) {
				writeMethodInfo(methodInfo, doi, emitter);
			}
		}
		doi.writeByte((byte) 4);
	}

	private void writeThreadSample(final ThreadSample threadSample, final DataOutputInterface doi, final EmitterType emitter) throws IOException {
		// Keying by hash code lets the end marker emit each info once; a later info with the same
		// hash code replaces the earlier one.
		threadInfos.put(threadSample.getThreadInfo().getHashCode(), threadSample.getThreadInfo());
		doi.writeInt(threadSample.getThreadInfo().getHashCode());
		doi.writeLong(threadSample.getStartCpuTime());
		doi.writeLong(threadSample.getEndCpuTime());
		writeMethodSampleTree(threadSample.getRootNode(), doi);
	}

	private void writeMethodSampleTree(final MethodSample methodSampleRoot, final DataOutputInterface doi) throws IOException {
		// Walks the tree in pre-order without recursion: the stack holds one iterator per open
		// level, and a node with children pushes an iterator over them so they are written right
		// after it. An exhausted iterator is popped. The reader relies on this order and on each
		// node's written child count.
		final Stack<Iterator<MethodSample>> stack = new Stack<Iterator<MethodSample>>();

		// we have to use iterators here because we at some point stop iterating over nodes and start with the children of those nodes
		int childCount;
		stack.push(new ArrayIterator<MethodSample>(new MethodSample[] { methodSampleRoot }));
		do {
			final Iterator<MethodSample> children = stack.peek();
			if (children.hasNext()) {
				final MethodSample child = children.next();
				childCount = writeMethodSample(child, doi);
				// The written child count decides both whether children are visited here and how
				// many nodes the reader collects under this node, so getChildCount has to agree
				// with getChildren.
				if (childCount > 0) {// there is a child -> get children and iterate over them
					stack.push(new ArrayIterator<MethodSample>(child.getChildren()));
				}
			} else { // last child
				stack.pop();
			}
		} while(stack.size() > 0);
	}

	private int writeMethodSample(final MethodSample toWrite, final DataOutputInterface doi) throws IOException {
		SamplingMethodInfo methodInfo = toWrite.getMethodInfo();
		if (methodInfo != null) {
			methodInfos.put(methodInfo.getMethodId(), methodInfo);
		}
		// A sample without method info is written with id 0 and is not added to methodInfos.
		doi.writeLong(methodInfo != null ? methodInfo.getMethodId() : 0L);
		doi.writeInt(toWrite.getActiveCount());
		doi.writeInt(toWrite.getInactiveCount());
		doi.writeLong(toWrite.getCpuTime());
		final int childCount = toWrite.getChildCount();
		doi.writeInt(childCount);
		return childCount;
	}

	@Override
	public SampleTemplate deserialize(DataInputInterface dii, ResolverType collectable, final NoContext context) throws IOException {
		byte markerFlag;
		// Scans markers until byte 4. A sample marker returns the parsed sample, markers 1 and 2
		// each consume one int, and any other byte is passed over; reaching 4 first returns null.
		while((markerFlag = dii.readByte()) != 4) {
			switch(markerFlag) {
			case 3:
				return readSample(dii, collectable);
			case 1:
			case 2:
				dii.readInt(); // skip this record
				break;
			}
		}
		return null;
	}

	private SampleTemplate readSample(DataInputInterface dii, ResolverType collectable) throws IOException {
		dii.readByte(); // version info, not evaluated
		int threadsCount = dii.readInt();
		final long start = dii.readLong();
		final long end = dii.readLong();
		// A negative count is rejected as a corrupt stream before any thread sample is read.
		if (threadsCount < 0) {
			throw new IOException("invalid thread sample count: " + threadsCount);
		}
		// A set is used, so the stream order of thread samples is not kept.
		final Set<ThreadSampleTemplate> threadSamples = new HashSet<ThreadSampleTemplate>();
		for(int i = 0; i < threadsCount; i++) {
			threadSamples.add(readThreadSample(dii, collectable));
		}
		return new SampleTemplate(threadSamples, start, end);
	}

	private ThreadSampleTemplate readThreadSample(DataInputInterface dii, ResolverType collectable) throws IOException {
		final int thread = dii.readInt();
		final long start = dii.readLong();
		final long end = dii.readLong();
		final MethodSampleTemplate rootNode = readMethodSample(dii, collectable);
		return new ThreadSampleTemplate(thread, rootNode, start, end);
	}

	private static final MethodSampleTemplate[] EMPTY_CHILDREN = new MethodSampleTemplate[0];

	private MethodSampleTemplate readMethodSample(DataInputInterface dii, ResolverType collectable) throws IOException {
		// the tree is read iteratively in the same pre-order in which it was written
		final Stack<long[]> headers = new Stack<long[]>();
		final Stack<List<MethodSampleTemplate>> childLists = new Stack<List<MethodSampleTemplate>>();
		final long[] rootHeader = readMethodSampleHeader(dii);
		// A leaf root needs no stacks and is returned at once.
		if (rootHeader[4] == 0) {
			return new MethodSampleTemplate(rootHeader[0], EMPTY_CHILDREN, (int) rootHeader[1], (int) rootHeader[2], rootHeader[3]);
		}
		headers.push(rootHeader);
		childLists.push(new ArrayList<MethodSampleTemplate>());
		while (true) {
			final List<MethodSampleTemplate> siblings = childLists.peek();
			if (siblings.size() < headers.peek()[4]) {
				final long[] childHeader = readMethodSampleHeader(dii);
				if (childHeader[4] == 0) {
					siblings.add(new MethodSampleTemplate(childHeader[0], EMPTY_CHILDREN, (int) childHeader[1], (int) childHeader[2], childHeader[3]));
				} else {
					headers.push(childHeader);
					childLists.push(new ArrayList<MethodSampleTemplate>());
				}
			} else {
				final long[] header = headers.pop();
				final List<MethodSampleTemplate> children = childLists.pop();
				final MethodSampleTemplate node = new MethodSampleTemplate(header[0], children.toArray(new MethodSampleTemplate[children.size()]), (int) header[1], (int) header[2], header[3]);
				if (headers.isEmpty()) {
					return node;
				}
				childLists.peek().add(node);
			}
		}
	}

	/**
	 * Returns method id, active count, inactive count, CPU time and child count as longs; the ints
	 * are widened here and narrowed back when the template is built.
	 */
	private long[] readMethodSampleHeader(DataInputInterface dii) throws IOException {
		long methodId = dii.readLong();
		int activeCount = dii.readInt();
		int inactiveCount = dii.readInt();
		long cpuTime = dii.readLong();
		int childCount = dii.readInt();
		// Without this check a negative count would fail the size comparison at once, and the node
		// would be read on as a leaf.
		if (childCount < 0) {
			throw new IOException("invalid child count: " + childCount);
		}
		return new long[] { methodId, activeCount, inactiveCount, cpuTime, childCount };
	}

	/**
	 * Neither direction uses per-call context; NoContext is the type for both.
	 */
	public Class<NoContext> getReadContext() {
		return NoContext.class;
	}

	public Class<NoContext> getWriteContext() {
		return NoContext.class;
	}

	private Map<Integer,SamplingThreadInfo> threadInfos;
	private Map<Long,SamplingMethodInfo> methodInfos;
}
