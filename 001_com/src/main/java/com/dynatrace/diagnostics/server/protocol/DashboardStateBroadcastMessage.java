package com.dynatrace.diagnostics.server.protocol;

import com.dynatrace.diagnostics.communication.tcp.broadcast.AbstractBroadcastMessage;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardLocation;

/**
 * Both constructors pass the same value, 200, to the base class. Without a setter call the
 * operation defaults to 0, MODIFICATION_OPERATION_CREATE.
 */
public class DashboardStateBroadcastMessage extends AbstractBroadcastMessage {
	
	public static final byte MODIFICATION_OPERATION_CREATE = 0;
	public static final byte MODIFICATION_OPERATION_UPDATE = 1;
	public static final byte MODIFICATION_OPERATION_DELETE = 2;
	
	private byte modificationOperation;
	private String dashboardName;
	private DashboardLocation dashboardLocation;
	private DashboardConfig dashboardConfig;
	
	public DashboardStateBroadcastMessage() {
		super(200);
	}

	/**
	 * Package private constructor.
	 * 
	 * @param modificationOperation
	 */
	DashboardStateBroadcastMessage(byte modificationOperation) {
		super(200);
		this.modificationOperation = modificationOperation;
	}
	
	public byte getModificationOperation() {
		return this.modificationOperation;
	}
	
	/**
	 * Sets the action which was performed on that dashboard. Possible values are:
	 * <ul>
	 * <li>MODIFICATION_OPERATION_CREATE</li>
	 * <li>MODIFICATION_OPERATION_UPDATE</li>
	 * <li>MODIFICATION_OPERATION_DELETE</li>
	 * </ul>
	 * 
	 * @param modificationOperation The action which should be set to that dashboard.
	 */
	public void setModificationOperation(byte modificationOperation){
		this.modificationOperation = modificationOperation;
	}
	
	/**
	 * Returns the name of the modified dashboard.
	 * 
	 * @return The name of the modified dashboard.
	 */
	public String getDashboardName(){
		return this.dashboardName;
	}

	public void setDashboardName(String dashboardName) {
		this.dashboardName = dashboardName;
	}
	
	public DashboardLocation getDashboardLocation() {
		return this.dashboardLocation;
	}
	
	public void setDashboardLocation( DashboardLocation dashboardLocation ) {
		this.dashboardLocation = dashboardLocation;
	}
	
	/**
	 * Sets a complete <code>DashboardConfig</code> object on this message.
	 * 
	 * @param dashboardConfig The <code>DashboardConfig</code> object to be set.
	 */
	public void setDashboardConfig( DashboardConfig dashboardConfig ) {
		this.dashboardConfig = dashboardConfig;
	}
	
	/**
	 * Returns the <code>DashboardConfig</code> object of the changed config.
	 * 
	 * @return The <code>DashboardConfig</code> object of this message.
	 */
	public DashboardConfig getDashboardConfig(){
		return this.dashboardConfig;
	}
}
