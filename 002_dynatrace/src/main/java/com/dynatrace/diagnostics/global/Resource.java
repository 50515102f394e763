package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.core.plugins.infrastructure.PluginBundle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A file a fixpack brings: its kind, its path inside the fixpack, the directory it goes to and
 * the instances (server, collector ...) it is installed on.
 */
public class Resource {

	private final FileBase.FileType type;
	private File file;
	private final File targetDir;
	private final List<PluginBundle.PluginInstance> instances = new ArrayList<PluginBundle.PluginInstance>();

	/**
	 * @param targetDir the directory the file is installed to, <code>null</code> if not given
	 */
	public Resource(FileBase.FileType type, File file, File targetDir) {
		this.type = type;
		this.file = file;
		this.targetDir = targetDir;
	}

	public FileBase.FileType getType() {
		return type;
	}

	/**
	 * @return the path of the file inside the fixpack
	 */
	public String getName() {
		return file == null ? null : file.getPath();
	}

	public File getTargetDir() {
		return targetDir;
	}

	public void addInstance(PluginBundle.PluginInstance instance) {
		instances.add(instance);
	}

	/**
	 * @return the instances the file is installed on, in the order they were added
	 */
	public PluginBundle.PluginInstance[] getInstances() {
		return instances.toArray(new PluginBundle.PluginInstance[instances.size()]);
	}

	/**
	 * Places a file given without directory beside the installercontent.xml it was listed in.
	 *
	 * @param localPath the installercontent.xml
	 */
	public void fixupResourceFile(File localPath) {
		if (file != null && file.getParentFile() == null && localPath != null) {
			file = new File(localPath.getParentFile(), file.getPath());
		}
	}
}
