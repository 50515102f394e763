package com.dynatrace.diagnostics.core.serialization.file;

import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * The header at the start of every session and resource dump file: which kind of file it is and
 * the version of the format it was written in. Layout: the signature as an int (its position in
 * {@link FileSignature}), then major, minor, revision and build number of the version as ints,
 * {@link #getSize()} bytes in all.
 */
public class FileHeader {

	/**
	 * The kind of a file. The position of a constant is what the file holds, so new constants go
	 * at the end.
	 */
	public enum FileSignature {
		FileSesssion_MetaSession,
		FileSesssion_Session,
		VisitSession_MetaSession,
		InheritanceMap,
		MemoryDump_Main,
		MemoryDump_Class,
		MemoryDump_Object,
		MemoryDump_String,
		MemoryDump_DupString,
		MemoryDump_Field,
		MemoryDump_IMap,
		MemoryDump_Index,
		MemoryDump_LinkedList,
		MemoryDump_Values,
		MemoryDump_ValuesIndex,
		Sampling_Main,
		Sampling_MethodInfo,
		Sampling_Sample,
		Sampling_String,
		Sampling_ThreadInfo,
		ThreadDump_Main,
		ThreadDump_String,
		ThreadDump_ThreadInfo
	}

	private static final int SIZE = 5 * 4;

	private final Version version;

	private final FileSignature signature;

	public FileHeader(Version version, FileSignature signature) {
		this.version = version;
		this.signature = signature;
	}

	/** The number of bytes a header takes in the file. */
	public static int getSize() {
		return SIZE;
	}

	public Version getVersion() {
		return version;
	}

	public FileSignature getSignature() {
		return signature;
	}

	public void writeHeader(DataOutputInterface output) throws IOException {
		writeHeader(output, signature, version);
	}

	public static void writeHeader(DataOutputInterface output, FileSignature signature, Version version) throws IOException {
		output.writeInt(signature.ordinal());
		output.writeInt(version.getMajor());
		output.writeInt(version.getMinor());
		output.writeInt(version.getRevision());
		output.writeInt(version.getBuildNumber());
	}

	/**
	 * Reads a header and checks that it is one of the expected kind of file.
	 *
	 * @throws IOException if the file is of another kind
	 */
	public static FileHeader readHeader(DataInputInterface input, FileSignature expected) throws IOException {
		int code = input.readInt();
		FileSignature[] signatures = FileSignature.values();
		if (code < 0 || code >= signatures.length || signatures[code] != expected) {
			throw new IOException("Invalid file header: expected signature " + expected + " but read " + code);
		}
		Version version = new Version(input.readInt(), input.readInt(), input.readInt(), input.readInt());
		return new FileHeader(version, expected);
	}
}
