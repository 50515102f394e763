package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.CompilationTimeNodeAttachment;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Wire layout: an int count, then that many entries, each made of a path string, a duration
 * double, a CPU time double and a compilation count int.
 */
public class ClientServerCompilationTimeAttachmentSerializer30<EmitterType extends ClientServerEmitterInterface,
	ResolverType extends ClientServerResolverInterface>
	extends ClientServerAttachmentBaseSerializer30<CompilationTimeNodeAttachment, EmitterType, ResolverType> {

	public ClientServerCompilationTimeAttachmentSerializer30(Version version) {
		super(version);
	}

	@Override
	public CompilationTimeNodeAttachment deserialize(DataInputInterface input, ResolverType resolver) throws IOException {
		CompilationTimeNodeAttachment ret = new CompilationTimeNodeAttachment();
		String filePath;
		double duration;
		double cpuTime;
		int compilations;

		// A count of zero or less leaves the attachment with no entries.
		int count = input.readInt();
		for (int i = 0; i < count; ++i) {
			filePath = resolver.resolveString(input);
			duration = input.readDouble();
			cpuTime = input.readDouble();
			compilations = input.readInt();
			// Argument order differs from wire order here: the path is read first but passed
			// third.
			ret.addCompilationTime(duration, cpuTime, filePath, compilations);
		}
		return ret;
	}

	@Override
	public void serialize(CompilationTimeNodeAttachment object, DataOutputInterface output, EmitterType emitter) throws IOException {
		// The count goes first so the reader knows how many entries follow. It must equal the
		// number of entries the loop writes.
		int numberOfFileCompilations = object.getNumberOfFileCompilations();
		output.writeInt(numberOfFileCompilations);

		String fileCompilationPath;
		double compilationDuration;
		double compilationCpuTime;
		int compilationCount;

		for (int i = 0; i < numberOfFileCompilations; ++i) {
			fileCompilationPath = object.getFileCompilationPath(i);
			compilationDuration = object.getCompilationDuration(i);
			compilationCpuTime  = object.getCompilationCpuTime(i);
			compilationCount    = object.getCompilationCount(i);
			emitter.emitString(output, fileCompilationPath);
			output.writeDouble(compilationDuration);
			output.writeDouble(compilationCpuTime);
			output.writeInt(compilationCount);
		}
	}

	@Override
	public ClientServerAttachmentBaseSerializer30<CompilationTimeNodeAttachment, EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerCompilationTimeAttachmentSerializer30<>(version);
	}
	
}
