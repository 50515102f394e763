/*
 * Holds the descriptive data of one recorded browser session (agent, process, tick timing, counts,
 * date and versions) and writes it to or reads it from a binary stream. serialize and deserialize
 * must keep the same field order, since the stream carries no field names. The AE version and
 * agent type are trailing fields that are read only when bytes remain, so shorter streams still
 * load with defaults. The operating system and architecture fields are not written, so they are
 * empty after a round trip.
 */
package com.dynatrace.diagnostics.browser.server.model;

import com.dynatrace.diagnostics.browser.client.Version;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SessionInfo {

	/**
	 * The ordinal of each constant is what gets stored, so reordering or inserting constants
	 * changes how saved data is read.
	 */
	public static enum AgentType {
		Undefined,
		InternetExplorer,
		Firefox;

		public String getName() {
			switch (this) {
			case InternetExplorer: return "Internet Explorer";
			case Firefox: return "Firefox";
			default: return "Undefined";
			}
		}
	}

	private long date;

	private AgentType agentType = AgentType.Undefined;
	private String agentName;
	private int pid;
	private long startTicks;
	private long endTicks;
	private long tickFrequency;
	private long cpuTime;
	private int numPages;
	private int numEvents;
	private String operatingSystem;
	private String operatingSystemVersion;
	private String architecture;
	private Version versionBrowser;
	private Version versionAE;

	public String getAgentName() {
		return agentName;
	}

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public long getStartTicks() {
		return startTicks;
	}

	public void setStartTicks(long startTicks) {
		this.startTicks = startTicks;
		// End is reset to the start, which gives a zero duration until setEndTicks is called;
		// callers must set the start before the end, as deserialize does.
		this.endTicks = startTicks;
	}

	public long getEndTicks() {
		return endTicks;
	}

	public void setEndTicks(long endTicks) {
		this.endTicks = endTicks;
	}

	public long getTickFrequency() {
		return tickFrequency;
	}

	public void setTickFrequency(long tickFrequency) {
		this.tickFrequency = tickFrequency;
	}

	public long getCpuTime() {
		return cpuTime;
	}

	public void setCpuTime(long cpuTime) {
		this.cpuTime = cpuTime;
	}

	public int getNumPages() {
		return numPages;
	}

	public void setNumPages(int numPages) {
		this.numPages = numPages;
	}

	public int getNumEvents() {
		return numEvents;
	}

	public void setNumEvents(int numEvents) {
		this.numEvents = numEvents;
	}

	public String getOperatingSystem() {
		return operatingSystem;
	}

	public void setOperatingSystem(String operatingSystem) {
		this.operatingSystem = operatingSystem;
	}

	public String getOperatingSystemVersion() {
		return operatingSystemVersion;
	}

	public void setOperatingSystemVersion(String operatingSystemVersion) {
		this.operatingSystemVersion = operatingSystemVersion;
	}

	public String getArchitecture() {
		return architecture;
	}

	public void setArchitecture(String architecture) {
		this.architecture = architecture;
	}

	public Version getVersionBrowser() {
		return versionBrowser;
	}

	public String getBrowserString() {
		// Requires versionBrowser to be set, otherwise a NullPointerException is thrown.
		return agentType.getName() + " " + versionBrowser.toString();
	}

	public void setVersionBrowser(Version versionIE) {
		this.versionBrowser = versionIE;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public long getDate() {
		return date;
	}

	public Version getVersionAE() {
		return versionAE;
	}

	public void setVersionAE(Version versionAE) {
		this.versionAE = versionAE;
	}

	public boolean isCompatible() {
		// Requires a known AE version whose build number is at least 181.
		return (versionAE != null && !versionAE.equals(Version.UNKNOWN) && versionAE.getBuild() >= 181);
	}

	public void setAgentType(AgentType agentType) {
		this.agentType = agentType;
	}

	public AgentType getAgentType() {
		return agentType;
	}

	@Override
	public String toString() {
		if (agentType == AgentType.Firefox) {
			return "FF " + versionBrowser.getMajor();
		} else {
			// Any type other than Firefox, including Undefined, is labelled IE.
			return "IE " + versionBrowser.getMajor();
		}
	}

	public void serialize(DataOutputStream out) throws IOException {
		// writeUTF throws NullPointerException for a null agent name, and both versions must be
		// non-null as well.
		out.writeUTF(agentName);
		out.writeInt(pid);
		out.writeLong(startTicks);
		out.writeLong(endTicks);
		out.writeLong(tickFrequency);
		out.writeLong(cpuTime);
		out.writeInt(numPages);
		out.writeInt(numEvents);
		out.writeLong(date);
		versionBrowser.serialize(out);
		versionAE.serialize(out);
		out.writeInt(agentType.ordinal());
	}

	public static SessionInfo deserialize(DataInputStream in) throws IOException {
		SessionInfo res = new SessionInfo();
		res.setAgentName(in.readUTF());
		res.setPid(in.readInt());
		res.setStartTicks(in.readLong());
		res.setEndTicks(in.readLong());
		res.setTickFrequency(in.readLong());
		res.setCpuTime(in.readLong());
		res.setNumPages(in.readInt());
		res.setNumEvents(in.readInt());
		res.setDate(in.readLong());
		res.setVersionBrowser(Version.deserialize(in));
		// available() is used to detect the optional trailing fields; a missing AE version becomes
		// Version.UNKNOWN and a missing agent type becomes InternetExplorer.
		if (in.available() > 0) {
			res.setVersionAE(Version.deserialize(in));
		} else {
			res.setVersionAE(Version.UNKNOWN);
		}
		if (in.available() > 0) {
			// An index outside the enum range throws ArrayIndexOutOfBoundsException.
			res.setAgentType(AgentType.values()[in.readInt()]);
		} else {
			res.setAgentType(AgentType.InternetExplorer);
		}
		return res;
	}

}
