/*
 * Holds what a FixPack installer's content file declared: its name, plugin type, resources, base
 * version and FixPack version. All fields are final and set once in the constructor, and none of
 * them is checked for null.
 */
package com.dynatrace.diagnostics.core.fixpack;

import com.dynatrace.diagnostics.core.plugins.infrastructure.PluginDesc;
import com.dynatrace.diagnostics.global.Resource;
import com.dynatrace.diagnostics.util.modern.Version;

import java.util.List;

/**
 * What {@link FixpackInstallerContentHandler} read from a FixPack installer's content file.
 */
public class FixpackInstallerParserResult {

	private final String name;
	private final PluginDesc.PluginType type;
	private final List<Resource> resources;
	private final Version baseVersion;
	private final Version fixPackVersion;

	public FixpackInstallerParserResult(String name, PluginDesc.PluginType type, List<Resource> resources, Version baseVersion, Version fixPackVersion) {
		this.name = name;
		this.type = type;
		this.resources = resources;
		this.baseVersion = baseVersion;
		this.fixPackVersion = fixPackVersion;
	}

	public String getName() {
		return name;
	}

	public PluginDesc.PluginType getType() {
		return type;
	}

	/**
	 * Returns the caller's list itself, neither copied nor wrapped, so a change made by either
	 * side is seen by the other.
	 */
	public List<Resource> getResources() {
		return resources;
	}

	public Version getBaseVersion() {
		return baseVersion;
	}

	public Version getFixPackVersion() {
		return fixPackVersion;
	}
}
