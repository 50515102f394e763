/*
 * Writes a UEM data export status as the last request time, encoded as text, followed by the
 * timeout as a long count of milliseconds, and reads both back into a new status. TimeFormatParser
 * converts the time between epoch milliseconds and ISO 8601 text, and -1 is kept as the literal
 * text "-1".
 */
package com.dynatrace.diagnostics.core.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultLogicalOffsetSerializer;
import com.dynatrace.diagnostics.global.CasUemDataExportStatus;
import com.dynatrace.diagnostics.sdk.time.Duration;
import com.dynatrace.diagnostics.sdk.time.TimeFormatParser;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.Date;

public class CasUemDataExportStatusSerializer<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface> extends DefaultLogicalOffsetSerializer<CasUemDataExportStatus, EmitterType, ResolverType> {
	public CasUemDataExportStatusSerializer(Version emulatedVersion) {
		super(emulatedVersion);
	}

	@Override
	public CasUemDataExportStatus deserialize(DataInputInterface input, ResolverType resolver) throws IOException {
		long millis = parseRequestTime(resolver.resolveString(input));
		// The timeout comes back through Duration.inMillis, which matches toMillis on the write
		// side.
		long timeoutValue = input.readLong();

		return new CasUemDataExportStatus(millis, Duration.inMillis(timeoutValue));
	}

	@Override
	public void serialize(CasUemDataExportStatus object, DataOutputInterface output, EmitterType emitter) throws IOException {
		emitter.emitString(output, formatRequestTime(object.getLastRequest()));
		output.writeLong(object.getTimeout().toMillis());
	}

	@Override
	public AbstractSerializer<CasUemDataExportStatus, CasUemDataExportStatus, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(Version version) {
		return new CasUemDataExportStatusSerializer<EmitterType, ResolverType>(version);
	}

	private String formatRequestTime(long time) {
		// -1 is written as the text "-1" rather than being formatted as a date, and
		// parseRequestTime turns that text back into -1, so the value survives a round trip
		// unchanged.
		if (time == -1) {
			return String.valueOf(-1);
		}

		return TimeFormatParser.parseDatetoISO8601(new Date(time));
	}

	private long parseRequestTime(String time) {
		// Any other text has to be ISO 8601 as produced by formatRequestTime; it is parsed into a
		// Date and returned as epoch milliseconds.
		if (time.equals(String.valueOf(-1))) {
			return -1;
		}

		return TimeFormatParser.parseISO8601toDate(time).getTime();
	}
}
