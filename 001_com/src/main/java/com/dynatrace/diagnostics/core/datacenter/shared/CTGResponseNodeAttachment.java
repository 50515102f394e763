package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.types.purepath.nodeattachment.AttachmentType;

/**
 * Result of one CTG request, seen from the server or the client side: the request type and its
 * numeric return code, which getRcString turns into a symbolic name.
 */
public class CTGResponseNodeAttachment extends AbstractNodeAttachment {

	public static final AttachmentType<CTGResponseNodeAttachment> TYPE = AttachmentType.create(49);

	private boolean isServerSide;  // If false, then client side.
	private String  requestType;   // "ECI", "EPI", "ESI", "Admin", etc.
	private int     rc;

	/**
	 * No checks are made here. getRcString matches requestType case-sensitively against "BASE",
	 * "ECI", "EPI", "ESI", "Admin", "Auth" and "XA". Any other value, including null, gets only
	 * the gateway-wide codes named.
	 */
	public CTGResponseNodeAttachment(boolean isServerSide, String requestType, int rc) {
		this.isServerSide = isServerSide;
		this.requestType = requestType;
		this.rc = rc;
	}
	/**
	 * Leaves requestType null and rc 0, for which getRcString returns "0".
	 */
	public CTGResponseNodeAttachment() {
	}

	/**
	 * @param isServerSide the isServerSide to set
	 */
	public void setIsServerSide(boolean isServerSide) {
		this.isServerSide = isServerSide;
	}
	/**
	 * @return the isServerSide
	 */
	public boolean getIsServerSide() {
		return this.isServerSide;
	}
	/**
	 * @param requestType the requestType to set
	 */
	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}
	/**
	 * @return the requestType
	 */
	public String getRequestType() {
		return this.requestType;
	}
	/**
	 * @param rc the rc to set
	 */
	public void setRc(int rc) {
		this.rc = rc;
	}
	/**
	 * @return the rc
	 */
	public int getRc() {
		return this.rc;
	}

	@Override
	public byte getId() {
		return 49;
	}

/*
ECI_NO_ERROR                    0x00000000L
ECI_ERR_INVALID_DATA_LENGTH     0xFFFFFFFFL
ECI_ERR_INVALID_EXTEND_MODE     0xFFFFFFFEL
ECI_ERR_NO_CICS                 0xFFFFFFFDL
ECI_ERR_CICS_DIED               0xFFFFFFFCL
ECI_ERR_NO_REPLY, ECI_ERR_REQUEST_TIMEOUT   0xFFFFFFFBL
ECI_ERR_TRANSACTION_ABEND       0xFFFFFFF9L
ECI_ERR_EXEC_NOT_RESIDENT, ECI_ERR_LUW_TOKEN  0xFFFFFFF8L
ECI_ERR_SYSTEM_ERROR            0xFFFFFFF7L
ECI_ERR_NULL_WIN_HANDLE         0xFFFFFFF6L
ECI_ERR_NULL_MESSAGE_ID         0xFFFFFFF4L
ECI_ERR_THREAD_CREATE_ERROR     0xFFFFFFF3L
ECI_ERR_INVALID_CALL_TYPE       0xFFFFFFF2L
ECI_ERR_ALREADY_ACTIVE          0xFFFFFFF1L
ECI_ERR_RESOURCE_SHORTAGE       0xFFFFFFF0L
ECI_ERR_NO_SESSIONS             0xFFFFFFEFL
ECI_ERR_NULL_SEM_HANDLE         0xFFFFFFEEL
ECI_ERR_INVALID_DATA_AREA       0xFFFFFFEDL
ECI_ERR_INVALID_VERSION         0xFFFFFFEBL
ECI_ERR_UNKNOWN_SERVER          0xFFFFFFEAL
ECI_ERR_CALL_FROM_CALLBACK      0xFFFFFFE9L
ECI_ERR_MORE_SYSTEMS            0xFFFFFFE7L
ECI_ERR_NO_SYSTEMS              0xFFFFFFE6L
ECI_ERR_SECURITY_ERROR          0xFFFFFFE5L
ECI_ERR_MAX_SYSTEMS             0xFFFFFFE4L
ECI_ERR_MAX_SESSIONS            0xFFFFFFE3L
ECI_ERR_ROLLEDBACK              0xFFFFFFE2L
ECI_ERR_XID_INVALID             0xFFFFFFE1L
ECI_ERR_NO_MSG_QUALS            0xFFFFFC18L
ECI_ERR_MSG_QUAL_IN_USE         0xFFFFFC17L
*/
/*
BASE (No call type)
OK
ERROR_GATEWAY_CLOSED
ERROR_BASE
ERROR_CONNECTION_FAILED
ERROR_UNKNOWN_REQUEST_TYPE
ERROR_REPLY_MISMATCH
ERROR_WORK_WAS_REFUSED
ERROR_GATEWAY_EXCEPTION
ERROR_NOT_AUTHORIZED
ERROR_NOT_SUPPORTED
ERROR_XA_SUPPORT_NOT_ENABLED
ERROR_GATEWAY_BACK_LEVEL
ERROR_INVALID_REQUEST_TYPE
ERROR_EXIT_RETRY_INVALID

(ESI), ECI, EPI, Admin, Auth, XA
*/
	public String getRcString() {
		// BASE
		switch (this.rc) {
		// Gateway-wide codes 0xf000 to 0xf00c (61440 to 61452) are checked before the request
		// type, so they get the same name for every type, including a null one. No per-type table
		// below uses these values, so checking them first hides no other name.
		case 61440 : return "ERROR_BASE"; // 0xf000L
		case 61441 : return "ERROR_CONNECTION_FAILED"; // 0xf001L
		case 61442 : return "ERROR_UNKNOWN_REQUEST_TYPE"; // 0xf002L
		case 61443 : return "ERROR_REPLY_MISMATCH"; // 0xf003L
		case 61444 : return "ERROR_GATEWAY_CLOSED"; // 0xf004L
		case 61445 : return "ERROR_WORK_WAS_REFUSED"; // 0xf005L
		case 61446 : return "ERROR_GATEWAY_EXCEPTION"; // 0xf006L
		case 61447 : return "ERROR_NOT_AUTHORIZED"; // 0xf007L
		case 61448 : return "ERROR_NOT_SUPPORTED"; // 0xf008L
		case 61449 : return "ERROR_XA_SUPPORT_NOT_ENABLED"; // 0xf009L
		case 61450 : return "ERROR_GATEWAY_BACK_LEVEL"; // 0xf00aL
		case 61451 : return "ERROR_INVALID_REQUEST_TYPE"; // 0xf00bL
		case 61452 : return "ERROR_EXIT_RETRY_INVALID"; // 0xf00cL
		}

		// For BASE only success has its own name here. Its error codes are the gateway-wide ones
		// matched above.
		if ("BASE".equals(this.requestType)) {
			switch (this.rc) {
			case 0 : return "OK"; // Request was processed successfully
//	ERROR_GATEWAY_CLOSED appear above
			}
		}
		else if ("ECI".equals(this.requestType)) {
			switch (this.rc) {
			case 0 : return "ECI_NO_ERROR"; // Request processed successfully
			// A hex int literal above 0x7FFFFFFF is negative in Java, so this case matches rc -1
			// and the next ones -2, -3 and so on. rc must therefore carry the code as a signed
			// 32-bit value.
			case 0xFFFFFFFF : return "ECI_ERR_INVALID_DATA_LENGTH"; // Invalid data length, negative value
			case 0xFFFFFFFE : return "ECI_ERR_INVALID_EXTEND_MODE"; // Invalid extend mode
			case 0xFFFFFFFD : return "ECI_ERR_NO_CICS"; // No CICS connection
			case 0xFFFFFFFC : return "ECI_ERR_CICS_DIED"; // CICS call was in progress
			// Two names share one code, so the label lists both.
			case 0xFFFFFFFB : return "ECI_ERR_NO_REPLY / ECI_ERR_REQUEST_TIMEOUT"; // Time out for this request has elapsed
			case 0xFFFFFFF9 : return "ECI_ERR_TRANSACTION_ABEND"; // Program abended
			case 0xFFFFFFF8 : return "ECI_ERR_EXEC_NOT_RESIDENT / ECI_ERR_LUW_TOKEN"; // CICS does not support ECI_EXTENDED
			case 0xFFFFFFF7 : return "ECI_ERR_SYSTEM_ERROR"; // System error occurred
			case 0xFFFFFFF6 : return "ECI_ERR_NULL_WIN_HANDLE"; // Null window handle passed in ECI parameter block
			case 0xFFFFFFF4 : return "ECI_ERR_NULL_MESSAGE_ID"; // Null message ID for asynchronous processing
			case 0xFFFFFFF3 : return "ECI_ERR_THREAD_CREATE_ERROR"; // Could not create thread for asynchronous processing
			case 0xFFFFFFF2 : return "ECI_ERR_INVALID_CALL_TYPE"; // Invalid call type
			case 0xFFFFFFF1 : return "ECI_ERR_ALREADY_ACTIVE"; // Call already in progress
			case 0xFFFFFFF0 : return "ECI_ERR_RESOURCE_SHORTAGE"; // CTG.INI MaxSystems or MaxSessions limit reached
			case 0xFFFFFFEF : return "ECI_ERR_NO_SESSIONS"; // No more CICS sessions available
			case 0xFFFFFFEE : return "ECI_ERR_NULL_SEM_HANDLE"; // Null semaphore handle
			case 0xFFFFFFED : return "ECI_ERR_INVALID_DATA_AREA"; // No data area supplied
			case 0xFFFFFFEB : return "ECI_ERR_INVALID_VERSION"; // Invalid version number in parameter block
			case 0xFFFFFFEA : return "ECI_ERR_UNKNOWN_SERVER"; // Invalid server name when creating a connection
			case 0xFFFFFFE9 : return "ECI_ERR_CALL_FROM_CALLBACK"; // Nested ECI call received
			case 0xFFFFFFE7 : return "ECI_ERR_MORE_SYSTEMS"; // Another CICS reply is available
			case 0xFFFFFFE6 : return "ECI_ERR_NO_SYSTEMS"; // No reply from any CICS
			case 0xFFFFFFE5 : return "ECI_ERR_SECURITY_ERROR"; // Security call failed
			case 0xFFFFFFE4 : return "ECI_ERR_MAX_SYSTEMS"; // CICS MaxSystems limit reached
			case 0xFFFFFFE3 : return "ECI_ERR_MAX_SESSIONS"; // CICS MaxSessions limit reached
			case 0xFFFFFFE2 : return "ECI_ERR_ROLLEDBACK"; // ECI_GET_TRANS_IDS call failed
			case 0xFFFFFFE1 : return "ECI_ERR_XID_INVALID"; // Invalid XID
			// 0xFFFFFC18 is -1000 and 0xFFFFFC17 is -1001.
			case 0xFFFFFC18 : return "ECI_ERR_NO_MSG_QUALS"; // No queue for specified qualifier
			case 0xFFFFFC17 : return "ECI_ERR_MSG_QUAL_IN_USE"; // Queue in use, try later
			}
		}
		else if ("EPI".equals(this.requestType)) {
			// EPI, Admin, Auth and XA reuse small positive codes with different meanings. For
			// example, 3 is EPI_ERR_FAILED, ADMIN_ERR_NOT_AUTHORIZED, AUTH_ERR_NO_CONTROLLER or
			// XA_RDONLY, and only requestType tells them apart.
			switch (this.rc) {
			case 0  :  return "EPI_NORMAL"; // Function completed normally
			case 1  :  return "EPI_ERR_NOT_INIT"; // Environment not initialized
			case 2  :  return "EPI_ERR_BAD_INDEX"; // Invalid index or handle
			case 3  :  return "EPI_ERR_FAILED"; // CONNECT in progress failed or no response to solicitor
			case 4  :  return "EPI_ERR_VERSION"; // Invalid version specified
			case 5  :  return "EPI_ERR_IS_INIT"; // Environment already initialized
			case 6  :  return "EPI_ERR_NO_SYSTEMS"; // No more servers available
			case 7  :  return "EPI_ERR_MORE_SYSTEMS"; // More servers are available for connection
			case 8  :  return "EPI_ERR_MAX_TERMS"; // Limit of active terminal connections reached
			case 9  :  return "EPI_ERR_SYSTEM"; // Server is in an incorrect state
			case 10 : return "EPI_ERR_TRAN_ACTIVE"; // Transaction already running
			case 11 : return "EPI_ERR_NO_DATA"; // No output receive buffer
			case 12 : return "EPI_ERR_TTI_ACTIVE"; // Transaction worker thread already running on TCT entry
			case 13 : return "EPI_ERR_ATI_ACTIVE"; // Transaction worker thread already running on DCT entry
			case 14 : return "EPI_ERR_NO_CONVERSE"; // Conversation buffer was not used for transaction
			case 15 : return "EPI_ERR_ATI_STATE"; // CTG.INI missing or not in correct state
			case 16 : return "EPI_ERR_NO_EVENT"; // Event requested not yet fired
			case 17 : return "EPI_ERR_MORE_EVENTS"; // There are outstanding events to be raised
			case 18 : return "EPI_ERR_MORE_DATA"; // More output data for receive buffer
			case 19 : return "EPI_ERR_WAIT"; // Number of wait requests does not match number of ATI startups
			case 20 : return "EPI_ERR_SERVER_DOWN"; // Server has outstanding GetEvent
			case 21 : return "EPI_ERR_SENSE_CODE"; // EPI call abended with sense code
			case 22 : return "EPI_ERR_SECURITY"; // Security call failed
			case 23 : return "EPI_ERR_IN_CALLBACK"; // Invalid use of callback routine
			case 24 : return "EPI_ERR_NULL_PARM"; // Parameter cannot be null
			case 25 : return "EPI_ERR_ADDTYPE_INVALID"; // Invalid CTG.INI keyword type
			case 26 : return "EPI_ERR_SIGNONCAP_INVALID"; // Invalid EPI signoncapability specified in EPI_INIT_INFO structure
			case 27 : return "EPI_ERR_RESPONSE_TIMEOUT"; // Time out for this request has elapsed
			case 28 : return "EPI_ERR_SIGNON_NOT_POSS"; // SIGNON is not possible
			case 29 : return "EPI_ERR_TERMID_INVALID"; // Invalid terminal identifier
			case 30 : return "EPI_ERR_MODELID_INVALID"; // Invalid terminal model type specified
			case 31 : return "EPI_ERR_NOT_3270_DEVICE"; // Not a 3270 mapped device
			case 32 : return "EPI_ERR_ALREADY_INSTALLED"; // 3270 mapped device already installed
			case 33 : return "EPI_ERR_USERID_INVALID"; // Invalid USERID specified
			case 34 : return "EPI_ERR_PASSWORD_INVALID"; // Invalid PASSWORD specified
			case 35 : return "EPI_ERR_NULL_USERID"; // Null USERID specified not allowed
			case 36 : return "EPI_ERR_NULL_PASSWORD"; // Null PASSWORD specified not allow
			case 37 : return "EPI_ERR_CCSID_INVALID"; // Invalid CCSID specified
			case 38 : return "EPI_ERR_SERVER_BUSY"; // Server already running an EPI_INITIALIZE request
			case 39 : return "EPI_ERR_ABENDED"; // EPI_INITIALIZE request abended
			case 40 : return "EPI_ERR_RESOURCE_SHORTAGE"; // CTG.INI MaxSystems or MaxSessions limit reached
			case 41 : return "EPI_ERR_NO_CICS"; // Further EPI calls not issued
			case 42 : return "EPI_ERR_MAX_SYSTEMS"; // CICS MaxSystems limit reached
			case 43 : return "EPI_ERR_MAX_SESSIONS"; // CICS MaxSessions limit reached
			}
		}
		else if ("ESI".equals(this.requestType)) {
			switch (this.rc) {
			case 0 : return "ESI_NO_ERROR"; // Request processed successfully
			// ESI uses the same values as ECI for the conditions both report, e.g. -3 for no CICS
			// connection.
			case 0xFFFFFFFD : return "ESI_ERR_NO_CICS"; // No CICS connection
			case 0xFFFFFFFC : return "ESI_ERR_CICS_DIED"; // CICS call was in progress
			case 0xFFFFFFF7 : return "ESI_ERR_SYSTEM_ERROR"; // System error occurred
			case 0xFFFFFFF0 : return "ESI_ERR_RESOURCE_SHORTAGE"; // CTG.INI MaxSystems or MaxSessions limit reached
			case 0xFFFFFFEF : return "ESI_ERR_NO_SESSIONS"; // No more CICS sessions available
			case 0xFFFFFFEA : return "ESI_ERR_UNKNOWN_SERVER"; // Invalid server name when creating a connection
			case 0xFFFFFFE9 : return "ESI_ERR_CALL_FROM_CALLBACK"; // Nested ESI call received
			case 0xFFFFFFE5 : return "ESI_ERR_SECURITY_ERROR"; // Security call failed
			case 0xFFFFFFE4 : return "ESI_ERR_MAX_SYSTEMS"; // CICS MaxSystems limit reached
			case 0xFFFFFFE3 : return "ESI_ERR_MAX_SESSIONS"; // CICS MaxSessions limit reached
			// 0xFFFFFF9C is -100. The user and password codes run down to 0xFFFFFF94, which is
			// -108.
			case 0xFFFFFF9C : return "ESI_ERR_NULL_USERID"; // Null USERID specified not allowed
			case 0xFFFFFF9B : return "ESI_ERR_NULL_OLD_PASSWORD / ESI_ERR_NULL_PASSWORD"; // Null PASSWORD specified not allowed
			case 0xFFFFFF9A : return "ESI_ERR_NULL_NEW_PASSWORD"; // Null new PASSWORD specified not allowed
			case 0xFFFFFF99 : return "ESI_ERR_PEM_NOT_SUPPORTED"; // CICS does not support PEM
			case 0xFFFFFF98 : return "ESI_ERR_PEM_NOT_ACTIVE"; // PEM is not active on CICS
			case 0xFFFFFF97 : return "ESI_ERR_PASSWORD_EXPIRED"; // PASSWORD/new PASSWORD has expired
			case 0xFFFFFF96 : return "ESI_ERR_PASSWORD_INVALID"; // PASSWORD/new PASSWORD is invalid
			case 0xFFFFFF95 : return "ESI_ERR_PASSWORD_REJECTED"; // PASSWORD/new PASSWORD rejected by installation exit
			case 0xFFFFFF94 : return "ESI_ERR_USERID_INVALID"; // USERID is invalid
			}
		}
		else if ("Admin".equals(this.requestType)) {
			switch (this.rc) {
			case 0 : return "ADMIN_NO_ERROR"; // Request processed successfully
			case 1 : return "ADMIN_ERR_BACK_LEVEL_SERVER"; // Server is not of an acceptable level
			case 2 : return "ADMIN_ERR_NO_MBEAN_SERVER"; // Unable to acquire MBeanServer access
			case 3 : return "ADMIN_ERR_NOT_AUTHORIZED"; // Missing credentials or invalid credentials supplied
			case 4 : return "ADMIN_ERR_RETURN_VALUE_MARSHALL_EXCEPTION"; // IOException on marshalling return value of JMX Op
			}
		}
		else if ("Auth".equals(this.requestType)) {
			switch (this.rc) {
			case 0 : return "AUTH_NO_ERROR"; // Request processed successfully
			case 1 : return "AUTH_ERR_UNKNOWN_SECURITY_PROTOCOL"; // Invalid securityProtocol request parameter
			case 2 : return "AUTH_ERR_INVALID_PROTOCOL_MAP"; // Invalid PROTOCOL mapping
			case 3 : return "AUTH_ERR_NO_CONTROLLER"; // Unable to create MBean controller for request
			}
		}
		else if ("XA".equals(this.requestType)) {
			switch (this.rc) {
			case 0 :       return "XA_OK"; // Request processed successfully
			case 3 :       return "XA_RDONLY"; // Transaction has been read-only
			case 4 :       return "XA_RETRY"; // Prepare failed, retry request
			case 5 :       return "XA_HEURMIX"; // Transaction has heuristically completed with inconsistent results
			case 6 :       return "XA_HEURRB"; // Transaction heuristically rolled back
			case 7 :       return "XA_HEURCOM"; // Transaction heuristically committed
			case 8 :       return "XA_HEURHAZ"; // Transaction may have heuristically completed
			case 9 :       return "XA_NOMIGRATE"; // Transaction support is not provided at target
			case 100:      return "XA_RBROLLBACK"; // The rollback operation occurred for an unspecified reason.
			case 101:      return "XA_RBCOMMFAIL"; // Rollbackdue to a communication failure to any of the partitions or the recovery failed.
			case 102:      return "XA_RBDEADLOCK"; // Rollback was a result of a deadlock.
			case 103:      return "XA_RBINTEGRITY"; // Rollback was a result of an integrity check.
			case 104:      return "XA_RBOTHER"; // Rollback occurred for a reason not listed above.
			case 105:      return "XA_RBPROTO"; // Rollback was a result of a protocol error in the transaction monitor.
			case 106:      return "XA_RBTIMEOUT"; // Rollback occurred due to a transaction branch taking too long.
			case 107:      return "XA_RBTRANSIENT"; // May retry the transaction branch
			// 0xffffffff is the int -1, so these constant expressions give -2 down to -9. These
			// equal ECI codes such as 0xFFFFFFFE and are told apart only by requestType.
			case (0xffffffff - 1):  return "XAER_ASYNC"; // Async events not supported or support not provided
			case (0xffffffff - 2):  return "XAER_RMERR"; // Resource Manager not available or other errors
			case (0xffffffff - 3):  return "XAER_NOTA"; // Invalid transaction XID
			case (0xffffffff - 4):  return "XAER_INVAL"; // Invalid arguments
			case (0xffffffff - 5):  return "XAER_PROTO"; // Invalid processing sequence
			case (0xffffffff - 6):  return "XAER_RMFAIL"; // Resource Manager is unavailable, unable to serve client
			case (0xffffffff - 7):  return "XAER_DUPID"; // XID is not unique
			case (0xffffffff - 8):  return "XAER_OUTSIDE"; // Starting the work would cause this Resource Manager to be disassociated
			}
		}

		// Any code left unnamed falls back to its decimal value. For example, rc 44 for EPI gives
		// "44" and 0xFFFFFFFF for XA gives "-1".
		return Integer.toString(this.rc);
	}

}
