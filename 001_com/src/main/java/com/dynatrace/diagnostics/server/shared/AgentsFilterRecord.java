package com.dynatrace.diagnostics.server.shared;

import java.io.Serializable;

/**
 * An agent in a PurePath filter (id, instance name and technology type) and whether paths of it
 * are selected. Two records of the same agent instance name are equal whatever their selection,
 * so a set holds one state per agent.
 */
public class AgentsFilterRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int id;
	private final String name;
	private final int agentTechType;
	private boolean checked;

	public AgentsFilterRecord(int id, String name, int agentTechType, boolean checked) {
		this.id = id;
		this.name = name;
		this.agentTechType = agentTechType;
		this.checked = checked;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getAgentTechType() {
		return agentTechType;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	@Override
	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AgentsFilterRecord)) {
			return false;
		}
		String otherName = ((AgentsFilterRecord) obj).name;
		return name == null ? otherName == null : name.equals(otherName);
	}

	@Override
	public String toString() {
		return name + " (" + id + ")" + (checked ? " [x]" : " [ ]");
	}
}
