/*
 * Mutable result that BaseLocalAdmHealthDataProvider fills for one requested host/agent pair. It
 * holds host availability, the resolved name, cloud, hypervisor and container properties,
 * host-level health bytes, process health, availability and GC health, and a license technology
 * byte. Health fields carry ADMHealthConstants HEALTH_* codes and processAvailability carries
 * PROCESS_* codes. Fields the provider never sets keep Java defaults (0, false, null), so an unset
 * health reads as HEALTH_UNKNOWN and an unset availability reads as PROCESS_UNAVAILABLE (0).
 */
package com.dynatrace.diagnostics.core.analytics.adm;

public class AdmAnalyzerHealthRecord {

    /**
     * Builds a one-line diagnostic string with the fields in a fixed order; containerType and
     * subTechType are not included.
     */
    public String describe() {
        StringBuilder sb = new StringBuilder();
        sb.append("AdmAnalyzerHealthRecord, hostAvailable: ").append(hostAvailable);
        sb.append(", resolvedHostName: ").append(resolvedHostName);
        sb.append(", cloudType: ").append(cloudType);
        sb.append(", hvType: ").append(hypervisorType);
        sb.append(", cpuHealth: ").append(cpuHealth);
        sb.append(", diskHealth: ").append(diskHealth);
        sb.append(", memHealth: ").append(memHealth);
        sb.append(", netHealth: ").append(netHealth);
        sb.append(", hostHealth: ").append(hostHealth);
        sb.append(", hasSysProfileSUD: ").append(hasSystemProfileNameSUD);
        sb.append(", processHealth: ").append(processHealth);
        sb.append(", processAvail: ").append(processAvailability);
        sb.append(", gcHealth: ").append(gcHealth);
        return sb.toString();
    }
    
    /**
     * Stays false when the availability center has no host for the requested name, and the
     * provider then leaves every other field at its default.
     */
    private boolean hostAvailable;
    /**
     * The hostname reported by the availability center's Host, which the health queries use; it
     * can differ from the name given in the request.
     */
    private String resolvedHostName;
    
    private String cloudType;
    private String hypervisorType;
    private String containerType;
    /**
     * The provider sets these only when a health status provider exists for the session; otherwise
     * they stay 0, which is HEALTH_UNKNOWN.
     */
    private byte cpuHealth;
    private byte diskHealth;
    private byte memHealth;
    private byte netHealth;
    private byte hostHealth;
    
    /**
     * Set true only when the host has a SUD for the requested agent under the session's system
     * profile, and only then are the process, availability and GC fields filled.
     */
    private boolean hasSystemProfileNameSUD;
    private byte processHealth;
    private byte processAvailability;
    private byte gcHealth;
    /**
     * -1 is the "not set" sentinel that isSubTechTypeSet tests, so calling setSubTechType(-1)
     * makes the record read as unset again.
     */
    private byte subTechType = -1;
    
    public boolean isHostAvailable() {
        return hostAvailable;
    }
    public void setHostAvailable(boolean hostAvailable) {
        this.hostAvailable = hostAvailable;
    }
    
    public String getResolvedHostName() {
        return resolvedHostName;
    }
    
    public void setResolvedHostName(String resolvedHostName) {
        this.resolvedHostName = resolvedHostName;
    }
    
    public String getCloudType() {
        return cloudType;
    }
    
    public void setCloudType(String cloudType) {
        this.cloudType = cloudType;
    }
    public String getHypervisorType() {
        return hypervisorType;
    }
    public void setHypervisorType(String hvType) {
        this.hypervisorType = hvType;
    }
    public byte getCpuHealth() {
        return cpuHealth;
    }
    public void setCpuHealth(byte cpuHealth) {
        this.cpuHealth = cpuHealth;
    }
    public byte getDiskHealth() {
        return diskHealth;
    }
    public void setDiskHealth(byte diskHealth) {
        this.diskHealth = diskHealth;
    }
    public byte getMemHealth() {
        return memHealth;
    }
    public void setMemHealth(byte memHealth) {
        this.memHealth = memHealth;
    }
    public byte getNetHealth() {
        return netHealth;
    }
    public void setNetHealth(byte netHealth) {
        this.netHealth = netHealth;
    }
    public byte getHostHealth() {
        return hostHealth;
    }
    public void setHostHealth(byte hostHealth) {
        this.hostHealth = hostHealth;
    }
    public boolean isHasSystemProfileNameSUD() {
        return hasSystemProfileNameSUD;
    }
    public void setHasSystemProfileNameSUD(boolean hasSystemProfileNameSUD) {
        this.hasSystemProfileNameSUD = hasSystemProfileNameSUD;
    }
    public byte getProcessHealth() {
        return processHealth;
    }
    public void setProcessHealth(byte processHealth) {
        this.processHealth = processHealth;
    }
    public byte getProcessAvailability() {
        return processAvailability;
    }
    public void setProcessAvailability(byte processAvailability) {
        this.processAvailability = processAvailability;
    }
    public byte getGcHealth() {
        return gcHealth;
    }
    public void setGcHealth(byte gcHealth) {
        this.gcHealth = gcHealth;
    }

    public boolean isSubTechTypeSet() {
        return subTechType != -1;
    }
    public byte getSubTechType() {
        return subTechType;
    }
    public void setSubTechType(byte subTechType) {
        this.subTechType = subTechType;
    }

	public String getContainerType() {
		return containerType;
	}

	public void setContainerType(String containerType) {
		this.containerType = containerType;
	}
    
    
    
}
