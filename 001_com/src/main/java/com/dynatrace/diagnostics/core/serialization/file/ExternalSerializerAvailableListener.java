package com.dynatrace.diagnostics.core.serialization.file;

import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractCachedSerializers;
import com.dynatrace.diagnostics.core.serialization.interfaces.EmitterInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.ResolverInterface;
import com.dynatrace.diagnostics.util.modern.Version;

/**
 * Told when the serializers of a file become available, so it can register with them the pools
 * (strings, thread infos, ...) that the file's records refer to.
 */
public interface ExternalSerializerAvailableListener {

	/**
	 * @param serializers the serializers that read or write the file
	 * @param fileSignature the kind of the file
	 * @param version the version of the file's format
	 */
	void externalSerializerAvailable(AbstractCachedSerializers<? extends EmitterInterface, ? extends ResolverInterface> serializers, FileHeader.FileSignature fileSignature, Version version);
}
