/*
 * Holds the settings of one incident downtime: whether it is in progress or global, its schedule
 * summary, next fire time, duration and recurrence, its start and end dates, the incident rules it
 * covers, its key id, and who created and last changed it. It is a plain mutable bean, and its
 * serialization is handled by the factory named in the annotation. Setters store values without
 * checks.
 */
package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.scheduling.api.CronExpressionHandler;
import com.dynatrace.diagnostics.server.shared.IncidentRuleMap;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.Date;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class IncidentDowntimeRecord {
    
    private boolean inProgress;
    private boolean global;
    private String scheduleSummary;
    /**
     * Date fields keep the exact objects passed to their setters and return them as they are, so
     * changing a returned Date changes this record.
     */
    private Date nextFireTime;
    private long duration;
    /**
     * Starts as an empty map, so a new record never returns null here unless setIncidentRuleMap is
     * given null.
     */
    private IncidentRuleMap incidentRuleMap = new IncidentRuleMap();
    private Date startTime;
    private Date endTime;
    private String keyId;
    private CronExpressionHandler.Recurrence recurrence;
    private String createdBy;
    private String lastModifiedBy;

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }

    public boolean isGlobal() {
        return global;
    }

    public void setGlobal(boolean global) {
        this.global = global;
    }
    
    public String getScheduleSummary() {
        return scheduleSummary;
    }
    
    public void setScheduleSummary(String scheduleSummary) {
        this.scheduleSummary = scheduleSummary;
    }

    public Date getNextFireTime() {
        return nextFireTime;
    }

    public void setNextFireTime(Date nextFireTime) {
        this.nextFireTime = nextFireTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public IncidentRuleMap getIncidentRuleMap() {
        return incidentRuleMap;
    }

    public void setIncidentRuleMap(IncidentRuleMap incidentRuleMap) {
        this.incidentRuleMap = incidentRuleMap;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getLastModifiedBy() {
        return lastModifiedBy;
    }

    public void setLastModifiedBy(String lastModifiedBy) {
        this.lastModifiedBy = lastModifiedBy;
    }

    public CronExpressionHandler.Recurrence getRecurrence() {
        return recurrence;
    }

    public void setRecurrence(CronExpressionHandler.Recurrence recurrence) {
        this.recurrence = recurrence;
    }
    
    
    
}
