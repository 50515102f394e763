package com.dynatrace.diagnostics.server.shared.webservices;

import com.dynatrace.diagnostics.sdk.ui.utils.LocalizedServerStringsUtil;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.service.exceptions.RESTIntegrationErrorResponse;
import com.dynatrace.diagnostics.server.shared.webservices.exceptions.UnacceptableTypeExtensionException;

import java.util.Arrays;
import java.util.Collection;
import java.util.logging.Logger;

import javax.ws.rs.core.GenericEntity;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

/**
 * Class to build server response regarding to type extension (i.e. .json, .xml etc).
 */
public class GenericTypedResponseBuilder {
	/**
	 * Rejected extensions are only logged at info level; the client still receives the 406
	 * response built below.
	 */
	private static final Logger log = Logger.getLogger(GenericTypedResponseBuilder.class.getName());
	
	/**
	 * Only extensions whose media type is in this collection are accepted. An absent extension
	 * yields XML without consulting it.
	 */
	private final Collection<MediaType> supportedTypes;

	/**
	 * Creates instance 
	 * @param supportedTypes
	 */
	public GenericTypedResponseBuilder(MediaType... supportedTypes) {
		// Arrays.asList wraps the array without copying it, so later changes to a caller-owned
		// array show up in the lookups.
		this(Arrays.asList(supportedTypes));
	}
	
	private GenericTypedResponseBuilder(Collection<MediaType> supportedTypes) {
		if (supportedTypes == null) {
			throw new IllegalArgumentException("Arguments must not be null");
		}
		this.supportedTypes = supportedTypes;
	}

	/**
	 * Utility method primarily intended to be used by derived classes.
	 * Builds the response based on the specified type extension (usually taken from {@link UriInfo#getPathParameters()})
	 * 
	 * Generic entity is necessary to preserve object type information if supplied type was not inferrable.
	 * 
	 * A "not acceptable" response is returned if extension identifies unacceptable type.  
	 */
	public <T> Response createGenericTypedResponse(String extension, T exception, String callback) {
		// This variant always answers with status 200.
		return createGenericTypedResponse(extension, exception, callback, Status.OK);
	}
	
	public <T> Response createGenericTypedResponse(String extension, T exception, String callback, Status status) {
		// A null status maps to 500 rather than failing.
		return createGenericTypedResponse(extension, exception, callback, status == null ? Status.INTERNAL_SERVER_ERROR.getStatusCode() : status.getStatusCode());
	}

	public <T> Response createGenericTypedResponse(String extension, T exception, String callback, int httpStatus) {
		MediaType type = null;
		try {
			// Resolve the type first, so an unsupported extension returns before any entity is
			// wrapped.
			type = resolveMediaType(extension);
		} catch (UnacceptableTypeExtensionException e) {
			log.info(e.getMessage());
			// Answers 406 with the exception message as the body. The given httpStatus and entity
			// are dropped here, and no media type is set.
			return Response.status(Status.NOT_ACCEPTABLE).entity(new RESTIntegrationErrorResponse(e.getMessage())).build();
		}

		// Matched against the raw extension ignoring case, so ".JSONP" also selects padding.
		if (TypeExtension.JSONP.isExtensionEqual(extension)) {
			// The entity's runtime class keeps its concrete type through the generic wrapper. A
			// null callback becomes "callback" inside JSONWithPadding.
			return Response.status(httpStatus).entity(new JSONWithPadding(new GenericEntity<T>(exception, exception.getClass()), callback)).type(type).build();
		}
		return Response.status(httpStatus).entity(exception).type(type).build();
	}
	
	private MediaType resolveMediaType(String extensionName) throws UnacceptableTypeExtensionException {
		MediaType mediaType;

		// Null or empty means XML, even when XML is not in supportedTypes.
		if (extensionName == null || extensionName.isEmpty()) {
			// cheat a bit if extension is absent
			mediaType = MediaType.APPLICATION_XML_TYPE;
		}
		else {
			TypeExtension extension = TypeExtension.fromExtension(extensionName);
			// The lookup needs the leading dot and ignores case: ".Json" maps to JSON, while
			// "json" maps to nothing. A known extension whose type was not configured is rejected
			// the same way as an unknown one.
			if (extension == null || !supportedTypes.contains(extension.getMediaType())) {
				// Both texts merge the raw extension as their only argument. The exception carries
				// the English and the localized form.
				String englishMessage = TextUtils.merge(LocalizedServerStringsUtil.englishify(Messages.GenericTypedResponseBuilder_UNSUPPORTED_TYPE_EXTENSION), new Object[] { extensionName });
				String  localizedMessage = TextUtils.merge(Messages.GenericTypedResponseBuilder_UNSUPPORTED_TYPE_EXTENSION, new Object[] { extensionName });

				throw new UnacceptableTypeExtensionException(englishMessage, localizedMessage);
			}
			else {
				mediaType = extension.getMediaType();
			}
		}
		
		return mediaType;
	}
}
