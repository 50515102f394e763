/*
 * Converts a sampling snapshot to and from a binary stream. The stream holds a reserved byte, then
 * the thread samples, then the start and end timestamps. Each thread sample carries its CPU times,
 * state and thread identity, followed by a tree of method samples written depth-first, each node
 * before its children. A method's details travel only the first time its id appears within one
 * Sample; later nodes carry just the id. Both directions keep a per-call map from id to method
 * info and walk the tree in the same order, so the reader's map fills exactly where the writer's
 * did.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.MethodSample;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.Sample;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.SamplingMethodInfo;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.SamplingThreadInfo;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.ThreadSample;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * serializer of Sample instances
 * @param <DumpRecordType> the type of entities to handle
 * @param <EmitterType> the type of emitter used for serialization
 * @param <ResolverType> the type of resolver used for deserialization
 */
public class ClientServerSampleSerializer31<DumpRecordType extends Sample, EmitterType extends ClientServerEmitterInterface,
	ResolverType extends ClientServerResolverInterface> extends DefaultSerializer<DumpRecordType, EmitterType, ResolverType> {
	
	
	/**
	 * constructor
	 * @param currentVersion the version currently handled by this serializer
	 */
	public ClientServerSampleSerializer31(Version currentVersion) {
		super(currentVersion);
	}
	
	
	/**
	 * Returns a fresh serializer of this same class, with the same type parameters, for the
	 * requested version.
	 */
	@Override
	public AbstractSerializer<DumpRecordType, DumpRecordType, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(Version version) {
		return new ClientServerSampleSerializer31<DumpRecordType, EmitterType, ResolverType>(version);
	}
	
	
	@SuppressWarnings("unchecked")
	@Override
	public DumpRecordType deserialize(DataInputInterface in, ResolverType resolver) throws IOException {
		// Only a plain Sample is built here, hence the unchecked cast; filling is left to the
		// in-place overload, so both entry points share one reading path.
		DumpRecordType result = (DumpRecordType) new Sample();
		deserialize(result, in, resolver);
		return result;
	}

	
	/**
	 * deserializes a sample; initializes into the given sample instead of creating one
	 * @param sample the instance to initialize
	 * @param in the stream to read data from
	 * @param resolver the deserialization context
	 * @throws IOException on error
	 */
	@Override
	public void deserialize(DumpRecordType sample, DataInputInterface in, ResolverType resolver) throws IOException {
		// The cache lives only for this call, so each Sample carries its own method details and
		// resolves ids only against itself.
		Map<Long, SamplingMethodInfo> methodInfoCache = new HashMap<Long, SamplingMethodInfo>();
		methodInfoCache.clear();
		
		// reserved byte, currently unused
		@SuppressWarnings("unused")
		byte plug = in.readByte();

		// Order must match serialize: thread samples first, then the start timestamp, then the end
		// timestamp.
		sample.setThreadSamples(deserializeThreadSamples(in, resolver, methodInfoCache));
		sample.setStartTimeStamp(in.readLong());
		sample.setEndTimeStamp(in.readLong());
	}
	
	
	/**
	 * Reads an int count and then that many thread samples; a count of zero yields an empty set. A
	 * negative count marks a corrupt stream and is rejected before the loop.
	 */
	private Set<ThreadSample> deserializeThreadSamples(DataInputInterface in, ResolverType resolver,
	                                                    Map<Long, SamplingMethodInfo> methodInfoCache) throws IOException {
		int threadCount = in.readInt();		
		if (threadCount < 0) {
			throw new IOException("Invalid thread sample count: " + threadCount);
		}
		// A HashSet holds the result, so stream order is not kept and samples equal to each other
		// are stored once.
		Set<ThreadSample> threadSamples = new HashSet<ThreadSample>();
		for (int i = 0; i < threadCount; i++) {
			threadSamples.add(deserializeThreadSample(in, resolver, methodInfoCache));
		}
		
		return threadSamples;
	}
	
	
	/**
	 * The stream order (start CPU, end CPU, state, thread info, method tree) differs from the
	 * constructor's parameter order, so each value is read into a local first to keep the reads in
	 * stream order.
	 */
	private ThreadSample deserializeThreadSample(DataInputInterface in, ResolverType resolver,
												 Map<Long, SamplingMethodInfo> methodInfoCache) throws IOException {
		
		long startCpuTime = in.readLong();
		long endCpuTime = in.readLong();
		int state = in.readInt();
		SamplingThreadInfo threadInfo = deserializeThreadInfo(in, resolver);
		MethodSample rootNode = deserializeRootNode(in, resolver, methodInfoCache);
		
		return new ThreadSample(threadInfo, rootNode, startCpuTime, endCpuTime, state);
	}
	
	
	/**
	 * Reads two resolved strings and an int in the order serializeThreadInfo writes thread name,
	 * group name and hash code; Java evaluates constructor arguments left to right, which keeps
	 * that order. Interning lets repeated names share one String instance.
	 */
	private SamplingThreadInfo deserializeThreadInfo(DataInputInterface in, ResolverType resolver) throws IOException {
		return new SamplingThreadInfo(
			resolver.resolveString(in).intern(),
			resolver.resolveString(in).intern(),
			in.readInt()
		);
	}
	
	
	/**
	 * Rebuilds one node and its whole subtree recursively in pre-order: active count, inactive
	 * count, method info, child count, then each child. Recursion depth equals tree depth.
	 */
	private MethodSample deserializeRootNode(DataInputInterface in, ResolverType resolver,
											 Map<Long, SamplingMethodInfo> methodInfoCache) throws IOException {
		int activeCount = in.readInt();
		int inactiveCount = in.readInt();
		SamplingMethodInfo method = deserializeMethodInfo(in, resolver, methodInfoCache);
		
		int childCount = in.readInt();
		if (childCount < 0) {
			throw new IOException("Invalid child count: " + childCount);
		}
		List<MethodSample> childList = new ArrayList<MethodSample>();
		for (int i = 0; i < childCount; i++) {
			childList.add(deserializeRootNode(in, resolver, methodInfoCache));
		}
		// A node written with null children comes back with an empty array, because the writer
		// records null as zero children.
		MethodSample[] children = childList.toArray(new MethodSample[childList.size()]);
		
		return new MethodSample(method, children, activeCount, inactiveCount);
	}
	
	
	/**
	 * Id 0 stands for no method and yields null without reading further. A cached id means the
	 * details were read earlier in this Sample, so nothing else follows. Otherwise a flags byte,
	 * method name, class name and, when flagged, 16 checksum bytes follow.
	 */
	private SamplingMethodInfo deserializeMethodInfo(DataInputInterface in, ResolverType resolver,
													 Map<Long, SamplingMethodInfo> methodInfoCache) throws IOException {
		long methodId = in.readLong();
		if (methodId == 0L) {
			return null;
		}

		if (methodInfoCache.containsKey(methodId)) {
			return methodInfoCache.get(methodId);
		} else {
			byte flags = in.readByte();
			String methodName = resolver.resolveString(in).intern();
			String className = resolver.resolveString(in).intern();
			
			// Example: flags 0x03 sets both bits, so the method is instrumented and 16 bytes
			// follow the class name; flags 0x01 means instrumented with no checksum.
			boolean instrumented = (flags & 0x01) != 0;
			boolean hasMetaClassKey = (flags & 0x02) != 0;
			
			byte[] md5sum = null;
			if (hasMetaClassKey) {
				md5sum = new byte[16];
				in.read(md5sum);
			}
			
			SamplingMethodInfo methodInfo = 
				new SamplingMethodInfo(methodId, methodName, className, instrumented, md5sum);
			
			// Caching here lets a later node with the same id, which the writer sent as the id
			// alone, find these details.
			methodInfoCache.put(methodId, methodInfo);
			
			return methodInfo;
		}
		
	}
	
	
	/**
	 * Writes the layout deserialize reads; the fresh cache means the first occurrence of each
	 * method within this Sample carries its full details.
	 */
	@Override
	public void serialize(DumpRecordType input, DataOutputInterface out, EmitterType emitter) throws IOException {
		Map<Long, SamplingMethodInfo> methodInfoCache = new HashMap<Long, SamplingMethodInfo>();
		methodInfoCache.clear();
		
		// reserved byte, currently unused
		out.writeByte((byte) 0);

		serializeThreadSamples(input.getThreadSamples(), out, emitter, methodInfoCache);
		out.writeLong(input.getStartTimeStamp());
		out.writeLong(input.getEndTimeStamp());
	}
	
	
	private void serializeThreadSamples(Set<ThreadSample> threadSample, DataOutputInterface out, EmitterType emitter,
										Map<Long, SamplingMethodInfo> methodInfoCache) throws IOException {
		// The count goes first so the reader knows how many samples to loop over; iteration
		// follows the set's own order.
		out.writeInt(threadSample.size());
		
		for (ThreadSample sample : threadSample) {
			serializeThreadSample(sample, out, emitter, methodInfoCache);
		}
	}
		
		
	private void serializeThreadSample(ThreadSample threadSample, DataOutputInterface out, EmitterType emitter,
									   Map<Long, SamplingMethodInfo> methodInfoCache) throws IOException {
		
		out.writeLong(threadSample.getStartCpuTime());
		out.writeLong(threadSample.getEndCpuTime());
		out.writeInt(threadSample.getThreadState());
		serializeThreadInfo(threadSample.getThreadInfo(), out, emitter);
		serializeRootNode(threadSample.getRootNode(), out, emitter, methodInfoCache);		
	}
	
	
	private void serializeThreadInfo(SamplingThreadInfo threadInfo, DataOutputInterface out, EmitterType emitter) 
		throws IOException {
		
		emitter.emitString(out, threadInfo.getThreadName());
		emitter.emitString(out, threadInfo.getThreadGroupName());
		out.writeInt(threadInfo.getHashCode());
	}

	
	private void serializeRootNode(MethodSample sample, DataOutputInterface out, EmitterType emitter,
								   Map<Long, SamplingMethodInfo> methodInfoCache) 
		throws IOException {
		
		out.writeInt(sample.getActiveCount());
		out.writeInt(sample.getInactiveCount());
		serializeMethodInfo(sample.getMethodInfo(), out, emitter, methodInfoCache);
		
		// A null child array is written as zero children.
		int childCount = sample.getChildren() == null ? 0 : sample.getChildren().length;
		out.writeInt(childCount);
		for (int i = 0; i < childCount; i++) {
			serializeRootNode(sample.getChildren()[i], out, emitter, methodInfoCache);
		}
	}
	
	
	/**
	 * Always writes the id, or 0 for a missing method. Details follow only if the id was not yet
	 * written in this Sample; e.g. a method in three nodes emits flags, names and checksum once,
	 * then just its id twice.
	 */
	private void serializeMethodInfo(SamplingMethodInfo method, DataOutputInterface out, EmitterType emitter,
									 Map<Long, SamplingMethodInfo> methodInfoCache) 
		throws IOException {
		
		if (method == null) {
			out.writeLong(0L);
		} else {
			out.writeLong(method.getMethodId());
			
			if (!methodInfoCache.containsKey(method.getMethodId())) {
				byte flags = 0;
				flags |= method.isInstrumented() ? 0x01 : 0;
				// Bit 0x02 tells the reader to expect 16 checksum bytes after the class name.
				flags |= method.getMd5Sum() != null ? 0x02 : 0;
				out.writeByte(flags);
				
				emitter.emitString(out, method.getMethodName());
				emitter.emitString(out, method.getClassName());
				byte[] md5sum = method.getMd5Sum();
				if (md5sum != null) {
					out.write(md5sum);
				}
				// Recording the id after writing shrinks later occurrences to the id alone; the
				// reader caches at the matching point.
				methodInfoCache.put(method.getMethodId(), method);
			} 
		}
		
	}
}
