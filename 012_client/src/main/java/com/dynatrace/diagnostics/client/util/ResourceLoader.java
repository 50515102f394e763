package com.dynatrace.diagnostics.client.util;

import java.io.InputStream;

/**
 * Utility class to handle resource loading.
 */
public class ResourceLoader {

	public static InputStream getResourceStream(final String resourceId) {
		return ResourceLoader.class.getClassLoader().getResourceAsStream(resourceId);
	}

}
