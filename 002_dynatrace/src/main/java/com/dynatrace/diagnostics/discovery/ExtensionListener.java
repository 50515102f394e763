package com.dynatrace.diagnostics.discovery;

/**
 * Is told about the extensions of one extension point as bundles come and go.
 */
public interface ExtensionListener {

	/**
	 * @return the id of the extension point the listener follows
	 */
	String getExtensionPointId();

	void extensionAdded(ExtensionInfo info);

	void extensionChanged(ExtensionInfo info);

	void extensionRemoved(ExtensionInfo info);

	/**
	 * The service that tells about extensions shuts down.
	 */
	void serviceShutdown();
}
