/*
 * Holds the attributes of one request whose kind is given by requestType, such as ECI, EPI, ESI,
 * Admin, Auth or XA, and turns its numeric codes into readable names. Fields are filled either by
 * the thirteen-argument constructor or by the individual setters. getFlowTypeString,
 * getCallTypeString and getExtendModeString each look the code up in a static name table. Each
 * returns "unknown" for -1 or for a code past the end of its table, and getCallTypeString picks
 * its table from requestType.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.types.purepath.nodeattachment.AttachmentType;

/**
 * NodeAttachment for CICS requests
 *
 */
public class CTGRequestNodeAttachment extends AbstractNodeAttachment {

	/**
	 * Created with 48, the same value getId returns.
	 */
	public static final AttachmentType<CTGRequestNodeAttachment> TYPE = AttachmentType.create(48);

	private boolean isServerSide;

	private String requestType;
	
	/**
	 * flowType, callType and extendMode are indexes into the name tables below. The string getters
	 * treat -1 as unknown.
	 */
	private int flowType;
	private String gatewayUrl;
	private int callType;
	private int commareaLength;
	private int extendMode;

	private String objectName;
	private String program;
	private String server;

	private String termId;
	private String transId;
	private String userId;
	
	
	
	/**
	 * 
	 * default constructor
	 */
	public CTGRequestNodeAttachment() {
	}
	
	/**
	 * Copies each argument into the field of the same name without validation. The no-argument
	 * constructor instead leaves ints at 0 and strings null. A fresh instance therefore reports
	 * flow type "FLOW_UNKNOWN", extend mode "ECI_NO_EXTEND" and call type "0".
	 */
	public CTGRequestNodeAttachment(boolean isServerSide,
									String requestType, 
									int flowType,
									String gatewayUrl,
									int callType,
									int commareaLength,
									int extendMode,
									String objectName,
									String program,
									String server,
									String termId,
									String transId,
									String userId) {
		this.isServerSide =		isServerSide;
		this.requestType =		requestType;
		this.flowType = 		flowType;
		this.gatewayUrl =		gatewayUrl;
		this.callType =			callType;
		this.commareaLength =	commareaLength;
		this.extendMode =		extendMode;
		this.objectName =		objectName;
		this.program =			program;
		this.server =			server;
		this.termId =			termId;
		this.transId =			transId;
		this.userId =			userId;
	}


	public void setIsServerSide(boolean val) {
		this.isServerSide = val;
	}
	public boolean getIsServerSide() {
		return isServerSide;
	}
	
	public void setRequestType(String val) {
		this.requestType = val;
	}
	public String getRequestType() {
		return requestType;
	}
	
	public void setFlowType(int val) {
		this.flowType = val;
	}
	public int getFlowType() {
		return flowType;
	}
	
	public void setGatewayUrl(String val) {
		this.gatewayUrl = val;
	}
	public String getGatewayUrl() {
		return (gatewayUrl);
	}
	
	public void setCallType(int val) {
		this.callType = val;
	}
	public int getCallType() {
		return callType;
	}
	
	public void setCommareaLength(int val) {
		this.commareaLength = val;
	}
	public int getCommareaLength() {
		return commareaLength;
	}
	
	public void setExtendMode(int val) {
		this.extendMode= val;
	}
	public int getExtendMode() {
		return extendMode;
	}
	
	public void setObjectName(String val) {
		this.objectName = val;
	}
	public String getObjectName() {
		return objectName;
	}
	
	public void setProgram(String val) {
		this.program = val;
	}
	public String getProgram() {
		return program;
	}
	
	public void setServer(String val) {
		this.server = val;
	}
	public String getServer() {
		return server;
	}
	
	public void setTermId(String val) {
		this.termId = val;
	}
	public String getTermId() {
		return termId;
	}
	
	public void setTransId(String val) {
		this.transId = val;
	}
	public String getTransId() {
		return transId;
	}
	
	public void setUserId(String val) {
		this.userId= val;
	}
	public String getUserId(){
		return userId;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public byte getId() {
		return 48;
	}

	
		
	/**
	 * Maps flowType through flowTypeNames. For example, 3 gives "FLOW_REPLY", while -1 or any
	 * value of 12 or more gives "unknown".
	 */
	public String getFlowTypeString() {		
		
		if (flowType == -1) {
			return "unknown";
		}
		
		if (flowTypeNames.length <= flowType) {
			return "unknown";
		}
		return flowTypeNames[flowType];
	}
	
	/**
	 * The table used depends on requestType, which is compared case-sensitively with equals called
	 * on the literal, so a null requestType is handled. For example, "ECI" with callType 2 gives
	 * "ECI_ASYNC". A callType past the end of the chosen table gives "unknown".
	 */
	public String getCallTypeString() {
		String name = null;
		if (callType == -1) {
			return "unknown";
		}
		
		if ("ECI".equals(requestType)) {
			
			if (eciCallTypeNames.length <= callType) {
				return	"unknown";
			}
			name = eciCallTypeNames[callType];
			
		} 
		else if ("EPI".equals(requestType)) {
			
			if (epiCallTypeNames.length <= callType) {
				return	"unknown";
			}
			name = epiCallTypeNames[callType];
				
		} 
		else if ("ESI".equals(requestType)) {
			
			if (esiCallTypeNames.length <= callType) {
				return	"unknown";
			}
			name = esiCallTypeNames[callType];
				
		}
		else if ("Admin".equals(requestType)) {
									
			if (adminCallTypeNames.length <= callType) {
				return	"unknown";
			}
			name = adminCallTypeNames[callType];
			
			
		}
		else if ("Auth".equals(requestType)) {
			
			if (authCallTypeNames.length <= callType) {
				return	"unknown";
			}
			name = authCallTypeNames[callType];
			
		}
		else if ("XA".equals(requestType)) {
			
			// XA code 101 lies far past the table, so it is named directly before the bounds
			// check. Any other XA code of 13 or more gives "unknown".
			if (callType == 101) // XA_CLEANUP
			{
				name = "XA_CLEANUP";
			}
			else {
				if (xaCallTypeNames.length <= callType) {
					return	"unknown";
				}
				name = xaCallTypeNames[callType];
			}
			
		}
		else {
			// A null or unrecognised requestType falls back to the code as text, e.g. callType 7
			// gives "7".
			name = Integer.toString(callType);
		}
		
		return name;
	}
	
	public String getExtendModeString() {
		// -1 or any value of 8 or more gives "unknown"; for example, 2 gives "ECI_COMMIT".
		if (extendModeNames.length <= extendMode || extendMode == -1) {
			return "unknown";
		}
		return extendModeNames[extendMode];
	}
	
	
	
	
	
	
	/**
	 * The tables are indexed directly by code, so entry order must match the numeric codes.
	 * Inserting or removing an entry shifts every later name.
	 */
	final static String[] flowTypeNames = {
		"FLOW_UNKNOWN", // 0
		"FLOW_REQUEST",
		"FLOW_CONFIRM",
		"FLOW_REPLY",
		"FLOW_ERROR",
		"FLOW_HANDSHAKE",
		"FLOW_EXCEPTION",
		"FLOW_PING",
		"FLOW_PONG",
		"FLOW_CONFIRM_CALLBACK",
		"FLOW_CLOSE", //10
		"FLOW_REQUEST_AUTHORIZED"
	};

	final static String[] eciCallTypeNames = {
		"ECI_UNKNOWN_CALL_TYPE",	 	// 0
		"ECI_SYNC",
		"ECI_ASYNC",
		"ECI_GET_REPLY",
		"ECI_GET_REPLY_WAIT",
		"ECI_GET_SPECIFIC_REPLY",
		"ECI_GET_SPECIFIC_REPLY_WAIT",
		"ECI_STATE_SYNC",
		"ECI_STATE_ASYNC",
		"CICS_EciListSystems",
		"ECI_STATE_SYNC_JAVA",
		"ECI_STATE_ASYNC_JAVA",
		"ECI_SYNC_TPN",
		"ECI_ASYNC_TPN"
	};
	
	/**
	 * Index 2 repeats "EPI_UNKNOWN_CALL_TYPE". The entries at indexes 10 and 12 hold their own
	 * index as text, so those codes display as the bare number.
	 */
	final static String[] epiCallTypeNames = {
		"EPI_UNKNOWN_CALL_TYPE",	// 0
		"EPI_INITIALIZE",
		"EPI_UNKNOWN_CALL_TYPE",
		"EPI_LIST_SYSTEMS",
		"EPI_ADD_TERMINAL",
		"EPI_INQUIRE_SYSTEM",
		"EPI_DEL_TERMINAL",
		"EPI_START_TRAN",
		"EPI_REPLY",
		"EPI_ATI_STATE",
		"10",
		"EPI_GET_EVENT",
		"12",
		"EPI_PURGE_TERMINAL",
		"EPI_ADD_EX_TERMINAL",
		"EPI_SET_SECURITY"
	};
	
	/**
	 * Unlike the flow, ECI and EPI tables, index 0 here is a named call: ESI code 0 gives
	 * "ESI_VERIFY_PASSWORD", and the unknown entry sits at index 2.
	 */
	final static String[] esiCallTypeNames = {
		"ESI_VERIFY_PASSWORD",
		"ESI_CHANGE_PASSWORD",
		"ESI_UNKNOWN_CALL_TYPE"
	};
	
	/**
	 * Admin codes 0 to 5 are named; 6 or more gives "unknown".
	 */
	final static String[] adminCallTypeNames = {
		"MGMT_INIT",
		"MGMT_GET_ATTR_STR_STR",
		"MGMT_GET_ATTRS_STR_STRS",
		"MGMT_SET_ATTR_STR_CTGATTR",
		"MGMT_SET_ATTRS_STR_CTGATTRLIST",
		"MGMT_INVOKE_STR"
	};
	
	final static String[] xaCallTypeNames = {
		"XA_UNKNOWN",
		"XA_START_NEW",
		"XA_START_RESUME",
		"XA_START_JOIN",
		"XA_END",
		"XA_END_SUSPEND",
		"XA_END_FAIL",
		"XA_PREPARE",
		"XA_COMMIT_1PC",
		"XA_COMMIT_2PC",
		"XA_ROLLBACK",
		"XA_FORGET",
		"XA_RECOVER"
	};

	/**
	 * Only codes 0 and 1 are named for Auth requests; 2 or more gives "unknown".
	 */
	final static String[] authCallTypeNames = {
		"AUTH_INIT",
		"AUTH_REQUEST"
	};
					
	
	// ctgeci extend mode names
	final static String[] extendModeNames = {
		"ECI_NO_EXTEND",	 	// 0
		"ECI_EXTENDED",
		"ECI_COMMIT",
		"ECI_CANCEL",
		"ECI_BACKOUT",
		"ECI_STATE_IMMEDIATE",
		"ECI_STATE_CHANGED",
		"ECI_STATE_CANCEL"
	};
	
}
