/*
 * Holds the request data of one DLI database call as six strings. They are set either through the
 * full constructor or through the no-arg constructor followed by the setters, and are printed by
 * toString.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.AttachmentType;

/**
 * Node attachment holding all request data for database calls using the DLI
 * protocol.
 */
public final class DLINodeAttachment extends AbstractNodeAttachment {

    /**
     * Serialized instances only load back while this stays 1, so changing it breaks reading older
     * streams.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Uses id 59; the other attachment types shown use ids 3, 9, 10, 20 and 39.
     */
    public static final AttachmentType<DLINodeAttachment> TYPE = AttachmentType.create(59);

    /** Various fields of the DLI protocol. */
    private String pcbName;
    private String segmentName;
    private String segmentLevel;
    private String procopt;
    private String dbOrLTERMName;
    private String statusCode;

    /**
     * Stores all six arguments as given, with no null checks. The parameter order must match
     * callers exactly, since every parameter is a String and a swap would still compile.
     */
    public DLINodeAttachment(String pcbName, String segmentName, String segmentLevel, String procopt, String dbOrLTERMName, String statusCode) {
	super(TYPE);
	this.pcbName = pcbName;
	this.segmentName = segmentName;
	this.segmentLevel = segmentLevel;
	this.procopt = procopt;
	this.dbOrLTERMName = dbOrLTERMName;
	this.statusCode = statusCode;
    }

    /**
     * Unserialization constructor.
     */
    public DLINodeAttachment() {
	// Leaves every field null until the setters fill them.
	super(TYPE);
    }

    public String getPcbName() {
	return pcbName;
    }

    public void setPcbName(String pcbName) {
	this.pcbName = pcbName;
    }

    public String getSegmentName() {
	return segmentName;
    }

    public void setSegmentName(String segmentName) {
	this.segmentName = segmentName;
    }

    public String getSegmentLevel() {
	return segmentLevel;
    }

    public void setSegmentLevel(String segmentLevel) {
	this.segmentLevel = segmentLevel;
    }

    public String getProcopt() {
	return procopt;
    }

    public void setProcopt(String procopt) {
	this.procopt = procopt;
    }

    public String getDbOrLTERMName() {
	return dbOrLTERMName;
    }

    public void setDbOrLTERMName(String dbOrLTERMName) {
	this.dbOrLTERMName = dbOrLTERMName;
    }

    public String getStatusCode() {
	return statusCode;
    }

    public void setStatusCode(String statusCode) {
	this.statusCode = statusCode;
    }

    
    @Override
    public String toString() {
	// Lists dbOrLTERMName first, unlike the constructor order. Null fields print as "null", for
	// example "DLINodeAttachment [dbOrLTERMName=null, pcbName=PCB1, ...]".
	return  "DLINodeAttachment [dbOrLTERMName=" + dbOrLTERMName +
		", pcbName=" + pcbName +
		", segmentName=" + segmentName +
		", segmentLevel=" + segmentLevel +
		", procopt=" + procopt +
		", statusCode=" + statusCode +
		"]";
    }
}
