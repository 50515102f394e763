/*
 * Converts a sampled thread's call tree to and from the client/server stream. serialize writes the
 * CPU duration, then the thread's name, group name and hash code, then walks the method-sample
 * tree depth first, writing each node's counters, optional method info and child count before its
 * children. deserialize reads the same layout back in the same order, with readMethodSample
 * recursing once per child to rebuild the tree. The stream carries no field tags, so reader and
 * writer must stay in step field for field.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.sampling.SamplingMethodInfo;
import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.GroupMethodSample;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.GroupThreadRootMethodSample;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.GroupThreadSample;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.SamplingThreadInfo;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ClientServerGroupThreadSampleSerializer35<DumpRecordType extends GroupThreadSample,
                                                       EmitterType extends ClientServerEmitterInterface,
                                                       ResolverType extends ClientServerResolverInterface>
	extends DefaultSerializer<DumpRecordType, EmitterType, ResolverType> {

	/**
	 * Stores the packet version in the base class; newInstance uses this constructor to build a
	 * fresh serializer for another version.
	 */
	public ClientServerGroupThreadSampleSerializer35(
			Version inPacketVersion) {
		super(inPacketVersion);
	}

	@Override
	public AbstractSerializer<DumpRecordType, DumpRecordType, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(
			Version inPacketVersion) {
		return new ClientServerGroupThreadSampleSerializer35<DumpRecordType, EmitterType, ResolverType>(
			inPacketVersion);
	}

	/**
	 * Creates a plain GroupThreadSample and fills it through the three-argument deserialize; the
	 * cast is unchecked, so the returned object is a GroupThreadSample even when DumpRecordType
	 * names a subclass.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public DumpRecordType deserialize(DataInputInterface dataInputInterface, ResolverType inResolver)
			throws IOException {
		GroupThreadSample dumpRecord = new GroupThreadSample();

		deserialize((DumpRecordType)dumpRecord, dataInputInterface, inResolver);

		return (DumpRecordType)dumpRecord;
	}

	@Override
	public void deserialize(DumpRecordType inSample, DataInputInterface dataInputInterface, ResolverType inResolver)
			throws IOException {

		// The CPU duration comes first, matching the first writeLong in serialize.
		inSample.setCpuDuration(dataInputInterface.readLong());

		// The thread info built here is never null, so the top node of the tree is always rebuilt
		// as a GroupThreadRootMethodSample.
		SamplingThreadInfo threadInfo = readThreadInfo(dataInputInterface, inResolver);
		inSample.setThreadInfo(threadInfo);

		inSample.setRootMethod(readMethodSample(dataInputInterface, inResolver, threadInfo));
	}

	private SamplingThreadInfo readThreadInfo(DataInputInterface inDataInputInterface, ResolverType inResolver) throws IOException {
		// Java evaluates constructor arguments left to right, so the name, the group name and the
		// hash code are consumed in exactly the order writeThreadInfo emitted them.
		return new SamplingThreadInfo(inResolver.resolveString(inDataInputInterface), inResolver.resolveString(inDataInputInterface), inDataInputInterface.readInt());
	}

	private GroupMethodSample readMethodSample(DataInputInterface inDataInputInterface, ResolverType inResolver,
			SamplingThreadInfo inThreadInfo) throws IOException {

		// Seven fixed fields in the order writeMethodSample writes them: four int counters, CPU
		// ticks, total CPU ticks and the recursive flag.
		int ac = inDataInputInterface.readInt();
		int iac = inDataInputInterface.readInt();
		int aacl = inDataInputInterface.readInt();
		int iacl = inDataInputInterface.readInt();
		long cpuTicks = inDataInputInterface.readLong();
		long totalCpuTicks = inDataInputInterface.readLong();
		boolean recursive = inDataInputInterface.readBoolean();

		SamplingMethodInfo methodInfo = null;
		// A leading boolean says whether method info follows; when it is false nothing more is
		// read here and methodInfo stays null.
		if (inDataInputInterface.readBoolean()) {
			methodInfo = readMethodInfo(inDataInputInterface, inResolver);
		}

		// read childs
		int childrenCount = inDataInputInterface.readInt();
		// The writer never emits a negative count, so one here means the stream is out of step,
		// and it is rejected before the loop.
		if (childrenCount < 0) {
			throw new IOException("Invalid children count: " + childrenCount);
		}
		List<GroupMethodSample> childList = new ArrayList<GroupMethodSample>();
		// Thread info passes down only while the current node has no method info. Example: a top
		// node without method info whose two children carry method info yields three
		// GroupThreadRootMethodSample nodes, while the grandchildren get null and become plain
		// GroupMethodSample nodes.
		for (int i = 0; i < childrenCount; ++i) {
			// we should set threadInfo only for the child of the root
			childList.add(readMethodSample(inDataInputInterface, inResolver, methodInfo != null ? null : inThreadInfo));
		}
		GroupMethodSample[] childNodes = childList.toArray(new GroupMethodSample[childList.size()]);

		// Root nodes take the thread info in place of the recursive flag, so the flag read above
		// is used only for plain nodes.
		if (inThreadInfo != null) { // node is real root (has thread info node)
			return new GroupThreadRootMethodSample(methodInfo, childNodes, ac, iac, aacl, iacl, cpuTicks, totalCpuTicks,
				inThreadInfo);
		} else {
			return new GroupMethodSample(methodInfo, childNodes, ac, iac, aacl, iacl, cpuTicks, totalCpuTicks,
				recursive);
		}
	}

	private SamplingMethodInfo readMethodInfo(DataInputInterface inDataInputInterface, ResolverType inResolver)
			throws IOException {

		return inResolver.resolveSamplingMethodInfo(inDataInputInterface);
	}

	@Override
	public void serialize(DumpRecordType inData, DataOutputInterface dataOutputInterface,
			EmitterType inEmitter) throws IOException {

		dataOutputInterface.writeLong(inData.getCpuDuration());

		writeThreadInfo(inData.getThreadInfo(), dataOutputInterface, inEmitter);

		writeMethodSample(inData.getRootNode(), dataOutputInterface, inEmitter);
	}

	private void writeThreadInfo(SamplingThreadInfo inThreadInfo, DataOutputInterface dataOutputInterface,
			EmitterType inEmitter) throws IOException {
		// Name, group name and hash code go out in the order the readThreadInfo constructor call
		// consumes them.
		inEmitter.emitString(dataOutputInterface, inThreadInfo.getThreadName());
		inEmitter.emitString(dataOutputInterface, inThreadInfo.getThreadGroupName());
		dataOutputInterface.writeInt(inThreadInfo.getHashCode());
	}

	private void writeMethodSample(GroupMethodSample inMethodSample, DataOutputInterface dataOutputInterface,
			EmitterType inEmitter) throws IOException {
		// write counts
		dataOutputInterface.writeInt(inMethodSample.getActiveCount());
		dataOutputInterface.writeInt(inMethodSample.getInactiveCount());
		dataOutputInterface.writeInt(inMethodSample.getActiveAsLeafCount());
		dataOutputInterface.writeInt(inMethodSample.getInactiveAsLeafCount());
		dataOutputInterface.writeLong(inMethodSample.getCpuTime());
		dataOutputInterface.writeLong(inMethodSample.getTotalCpuTime());
		dataOutputInterface.writeBoolean(inMethodSample.isRecursive());

		// writing method info
		dataOutputInterface.writeBoolean(inMethodSample.getMethodInfo() != null);
		// This check must agree with the presence boolean written just before, because
		// readMethodSample reads method info only when that boolean is true.
		if (inMethodSample.getMethodInfo() != null) {
			writeMethodInfo(inMethodSample.getMethodInfo(), dataOutputInterface, inEmitter);
		}

		// write childs
		int childrenCount = (inMethodSample.getChildren() == null) ? 0 : inMethodSample.getChildren().length;
		// A null children array is sent as a count of 0, so the reader rebuilds it as an empty
		// array rather than null.
		dataOutputInterface.writeInt(childrenCount);
		for (int i = 0; i < childrenCount; ++i) {
			writeMethodSample(inMethodSample.getChildren()[i], dataOutputInterface, inEmitter);
		}
	}

	private void writeMethodInfo(SamplingMethodInfo inMethodInfo, DataOutputInterface dataOutputInterface,
			EmitterType inEmitter) throws IOException {

		inEmitter.emitSamplingMethodInfo(dataOutputInterface, inMethodInfo);
	}
}
