/*
 * Serializes the error-detection detail records, a family of subtypes: logging, HTTP, exception,
 * browser error, mobile error and PHP error. Each record starts with a one-byte type tag, followed
 * by that subtype's own fields. The fields common to every error-detection record come last. On
 * reading, the tag picks which constructor to build, and the resolver then fills in the common
 * fields on the new object. On writing, an instanceof chain picks the tag and the fields.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.analytics.errordetection.ErrorDetectionDetailsBrowserErrorRecord;
import com.dynatrace.diagnostics.core.analytics.errordetection.ErrorDetectionDetailsExceptionRecord;
import com.dynatrace.diagnostics.core.analytics.errordetection.ErrorDetectionDetailsHttpRecord;
import com.dynatrace.diagnostics.core.analytics.errordetection.ErrorDetectionDetailsLoggingRecord;
import com.dynatrace.diagnostics.core.analytics.errordetection.ErrorDetectionDetailsMobileErrorRecord;
import com.dynatrace.diagnostics.core.analytics.errordetection.ErrorDetectionDetailsPhpErrorRecord;
import com.dynatrace.diagnostics.core.analytics.errordetection.ErrorDetectionDetailsRecord;
import com.dynatrace.diagnostics.sdk.core.MemoryManagerInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerErrorDetectionDetailRecordSerializer40<
		EmitterType extends ClientServerEmitterInterface,
		ResolverType extends ClientServerResolverInterface
	>
	extends ClientServerBaseRecordBasedSerializer<ErrorDetectionDetailsRecord, EmitterType, ResolverType> {

	/**
	 * These tags are the first byte of every record and are matched in both directions; each must
	 * stay unique and unchanged, or older streams would map to the wrong subtype.
	 */
	private static final byte LOGGING_RECORD_TYPE = 1;
	private static final byte HTTP_RECORD_TYPE = 2;
	private static final byte EXCEPTION_RECORD_TYPE = 3;
	private static final byte BROWSER_ERROR_RECORD_TYPE = 4;
	private static final byte MOBILE_ERROR_RECORD_TYPE = 5;
	private static final byte PHP_ERROR_RECORD_TYPE = 6;

	public ClientServerErrorDetectionDetailRecordSerializer40(final Version currentVersion) {
		super(currentVersion);
	}

	@Override
	public ClientServerErrorDetectionDetailRecordSerializer40<EmitterType, ResolverType> newInstance(
		final Version version
		) {
		return new ClientServerErrorDetectionDetailRecordSerializer40<EmitterType, ResolverType>(version);
	}

	@Override
	public ErrorDetectionDetailsRecord deserialize(
		final DataInputInterface dii,
		final ResolverType csri,
		final MemoryManagerInterface mmi
		)
		throws IOException {

		ErrorDetectionDetailsRecord record;

		// The tag must be read before anything else, because the subtype decides how many strings
		// and ints follow.
		final byte recordTyp = dii.readByte();
		switch (recordTyp) {
			case LOGGING_RECORD_TYPE:
				final String loggerName = csri.resolveString(dii);
				final String logMessage = csri.resolveString(dii);
				record = new ErrorDetectionDetailsLoggingRecord(loggerName, logMessage);
				break;
			// An HTTP record carries the response code as an int ahead of its two strings.
			case HTTP_RECORD_TYPE:
				final int responseCode = dii.readInt();
				final String referrer = csri.resolveString(dii);
				final String uri = csri.resolveString(dii);
				record = new ErrorDetectionDetailsHttpRecord(responseCode, referrer, uri);
				break;
			case EXCEPTION_RECORD_TYPE:
				final String message = csri.resolveString(dii);
				final String throwable = csri.resolveString(dii);
				final String throwingClass = csri.resolveString(dii);
				final String throwingMethodSignature = csri.resolveString(dii);
				record = new ErrorDetectionDetailsExceptionRecord(message, throwable, throwingClass, throwingMethodSignature);
				break;
			case BROWSER_ERROR_RECORD_TYPE:
				final String msg = csri.resolveString(dii);
				final String url = csri.resolveString(dii);
				final String title = csri.resolveString(dii);
				record = new ErrorDetectionDetailsBrowserErrorRecord(msg, url, title);
				break;
			case MOBILE_ERROR_RECORD_TYPE:
				final String errorMessage = csri.resolveString(dii);
				final String appShortVersion = csri.resolveString(dii);
				final String appBuildVersion = csri.resolveString(dii);
				final String osVersion = csri.resolveString(dii);
				record = new ErrorDetectionDetailsMobileErrorRecord(errorMessage, appShortVersion, appBuildVersion, osVersion);
				break;
			// A PHP record ends with the error type as an int after its four strings, mirroring
			// the writeInt at the end of the PHP branch in serialize.
			case PHP_ERROR_RECORD_TYPE:
				final String phpErrorMessage = csri.resolveString(dii);
				final String phpErrorExceptionClass = csri.resolveString(dii);
				final String phpErrorThrowingClass = csri.resolveString(dii);
				final String phpErrorThrowingMethod = csri.resolveString(dii);
				final int phpErrorType = dii.readInt();
				record = new ErrorDetectionDetailsPhpErrorRecord(phpErrorMessage, phpErrorExceptionClass, phpErrorThrowingClass, phpErrorThrowingMethod, phpErrorType);
				break;
			// Any other tag, for example 0 or 7, throws IllegalArgumentException once the tag byte
			// has been consumed, so the stream is left partway through the record.
			default:
				throw new IllegalArgumentException("got invalid record-type: " + recordTyp);
		}

		// The common fields come after the subtype fields, so they can only be applied once the
		// concrete record object exists.
		csri.resolveErrorDetectionRecordStatically(record, dii, mmi);

		return record;
	}

	@Override
	public void serialize(
		final ErrorDetectionDetailsRecord record,
		final DataOutputInterface doi,
		final EmitterType csei
		)
		throws IOException {

		// The first matching branch wins, so if one record class ever extends another, the
		// subclass must be tested earlier in the chain.
		if (record instanceof ErrorDetectionDetailsLoggingRecord) {
			doi.writeByte(LOGGING_RECORD_TYPE);
			final ErrorDetectionDetailsLoggingRecord detailsLoggingRecord = (ErrorDetectionDetailsLoggingRecord) record;
			csei.emitString(doi, detailsLoggingRecord.getLoggerName());
			csei.emitString(doi, detailsLoggingRecord.getLogMessage());
		} else if (record instanceof ErrorDetectionDetailsHttpRecord) {
			doi.writeByte(HTTP_RECORD_TYPE);
			final ErrorDetectionDetailsHttpRecord httpRecord = (ErrorDetectionDetailsHttpRecord) record;
			doi.writeInt(httpRecord.getResponseCode());
			csei.emitString(doi, httpRecord.getReferrer());
			csei.emitString(doi, httpRecord.getUri());
		} else if (record instanceof ErrorDetectionDetailsExceptionRecord) {
			doi.writeByte(EXCEPTION_RECORD_TYPE);
			final ErrorDetectionDetailsExceptionRecord exceptionRecord = (ErrorDetectionDetailsExceptionRecord) record;
			csei.emitString(doi, exceptionRecord.getThrowableClass());
			csei.emitString(doi, exceptionRecord.getMessage());
			csei.emitString(doi, exceptionRecord.getDbString());
			csei.emitString(doi, exceptionRecord.getSql());
		} else if (record instanceof ErrorDetectionDetailsBrowserErrorRecord) {
			doi.writeByte(BROWSER_ERROR_RECORD_TYPE);
			final ErrorDetectionDetailsBrowserErrorRecord browserErrorRecord = (ErrorDetectionDetailsBrowserErrorRecord) record;
			csei.emitString(doi, browserErrorRecord.getMessage());
			csei.emitString(doi, browserErrorRecord.getUrl());
			csei.emitString(doi, browserErrorRecord.getTitle());
		} else if (record instanceof ErrorDetectionDetailsMobileErrorRecord) {
			// The cast comes before the tag write here, but this changes nothing in the bytes: the
			// tag is still the first thing written for the record.
			final ErrorDetectionDetailsMobileErrorRecord mobileErrorRecord = (ErrorDetectionDetailsMobileErrorRecord) record;
			doi.writeByte(MOBILE_ERROR_RECORD_TYPE);
			csei.emitString(doi, mobileErrorRecord.getErrorMessage());
			csei.emitString(doi, mobileErrorRecord.getAppShortVersion());
			csei.emitString(doi, mobileErrorRecord.getAppBuildVersion());
			csei.emitString(doi, mobileErrorRecord.getOsVersion());
		} else if (record instanceof ErrorDetectionDetailsPhpErrorRecord) {
			final ErrorDetectionDetailsPhpErrorRecord phpErrorRecord = (ErrorDetectionDetailsPhpErrorRecord) record;
			doi.writeByte(PHP_ERROR_RECORD_TYPE);
			csei.emitString(doi, phpErrorRecord.getErrorMessage());
			csei.emitString(doi, phpErrorRecord.getExceptionClass());
			csei.emitString(doi, phpErrorRecord.getThrowingClass());
			csei.emitString(doi, phpErrorRecord.getThrowingMethod());
			doi.writeInt(phpErrorRecord.getErrorType());
		} else {
			throw new IllegalArgumentException("invalid record-type: " + record.getClass().getName());
		}

		// The shared error-detection fields are written last, matching
		// resolveErrorDetectionRecordStatically on the read side.
		csei.emitErrorDetectionRecord(doi, record);
	}

}
