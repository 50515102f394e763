/*
 * Broadcast message of type 1100 that carries a private key entity. The no-argument constructor
 * leaves the keys null for later setting, and the protected constructor lets subclasses pass a
 * different type.
 */
package com.dynatrace.diagnostics.server.protocol;

import com.dynatrace.diagnostics.communication.tcp.broadcast.AbstractBroadcastMessage;
import com.dynatrace.diagnostics.keystore.obj.DynaTracePrivateKeyEntity;

public class DynaTracePrivateKeyBroadcastMessage extends AbstractBroadcastMessage {
	
	private DynaTracePrivateKeyEntity privateKeys = null;

	public DynaTracePrivateKeyBroadcastMessage(){
		this(1100);
	}
	
	public DynaTracePrivateKeyBroadcastMessage(DynaTracePrivateKeyEntity privateKeys){
		this(1100);
		this.privateKeys = privateKeys;
	}
	
	protected DynaTracePrivateKeyBroadcastMessage(int type){
		super(type);
	}
	
	public DynaTracePrivateKeyEntity getPrivateKeys() {
		return this.privateKeys;
	}

	public void setPrivateKeys( DynaTracePrivateKeyEntity privateKeys) {
		this.privateKeys = privateKeys;
	}

}
