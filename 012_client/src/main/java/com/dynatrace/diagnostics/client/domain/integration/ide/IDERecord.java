package com.dynatrace.diagnostics.client.domain.integration.ide;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the source lookup chooser: an IDE with its project and path, the plug-ins connected
 * from there, and whether the user picked it. The client configuration remembers the picked
 * records; a record built anew matches a remembered one when IDE, project and path match.
 */
public class IDERecord {

	private final String ide;
	private final String project;
	private final String path;
	private boolean selected;
	private final List<Plugin> plugins = new ArrayList<Plugin>();

	public IDERecord(String ide, String project, String path, boolean selected, Plugin plugin) {
		this.ide = ide;
		this.project = project;
		this.path = path;
		this.selected = selected;
		if (plugin != null) {
			plugins.add(plugin);
		}
	}

	public String getIDE() {
		return ide;
	}

	public String getProject() {
		return project;
	}

	public String getPath() {
		return path;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/** @return the live list of plug-ins of this record */
	public List<Plugin> getPlugins() {
		return plugins;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof IDERecord)) {
			return false;
		}
		IDERecord other = (IDERecord) obj;
		return same(ide, other.ide) && same(project, other.project) && same(path, other.path);
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int hashCode() {
		return ((ide == null ? 0 : ide.hashCode()) * 31 + (project == null ? 0 : project.hashCode())) * 31
				+ (path == null ? 0 : path.hashCode());
	}
}
