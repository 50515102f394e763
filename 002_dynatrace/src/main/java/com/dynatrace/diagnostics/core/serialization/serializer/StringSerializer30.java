package com.dynatrace.diagnostics.core.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.sdk.io.DataIOUtil;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Writes a string inline, as its characters, with no emitter or resolver involved: a null string
 * stays null. The emitter and resolver arguments are not used and may be null.
 */
public class StringSerializer30<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface> extends DefaultSerializer<String, EmitterType, ResolverType> {

	public StringSerializer30(Version version) {
		super(version);
	}

	@Override
	public void serialize(String object, DataOutputInterface output, EmitterType emitter) throws IOException {
		DataIOUtil.writeString(output, object);
	}

	@Override
	public String deserialize(DataInputInterface input, ResolverType resolver) throws IOException {
		return DataIOUtil.readString(input);
	}

	@Override
	public StringSerializer30<EmitterType, ResolverType> newInstance(Version version) {
		return new StringSerializer30<EmitterType, ResolverType>(version);
	}
}
