package com.dynatrace.diagnostics.discovery;

import org.jdom2.Element;

/**
 * One extension a bundle contributes to an extension point: the bundle's name, the configuration
 * elements of the extension, and the class loader of the bundle to load the classes they name.
 */
public class ExtensionInfo {

	private final String bundleName;
	private final Element[] configs;
	private final ClassLoader classLoader;

	public ExtensionInfo(String bundleName, Element[] configs, ClassLoader classLoader) {
		this.bundleName = bundleName;
		this.configs = configs;
		this.classLoader = classLoader;
	}

	public String getBundleName() {
		return bundleName;
	}

	public Element[] getConfigs() {
		return configs;
	}

	/**
	 * @return the class of the given name, loaded by the bundle of the extension
	 */
	public Class<?> loadClass(String className) throws ClassNotFoundException {
		return Class.forName(className, true, classLoader);
	}

	@Override
	public String toString() {
		return bundleName;
	}
}
