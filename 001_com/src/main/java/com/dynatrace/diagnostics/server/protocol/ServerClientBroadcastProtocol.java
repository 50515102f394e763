package com.dynatrace.diagnostics.server.protocol;

import com.dynatrace.diagnostics.communication.tcp.broadcast.BroadcastProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;

/**
 * The type ids below select the body layout in serialize and deserialize, so client and server
 * must agree on every value. Changing an id makes peers read a body under the wrong layout. The
 * ids step by 100 from 200, leaving gaps between them.
 */
public interface ServerClientBroadcastProtocol extends BroadcastProtocol<ClientServerEmitterInterface, ClientServerResolverInterface> {
	
	/**
	 * Message type used to notify the clients about updates of the "dashboard state". Such an update can be the
	 * deletion of a dashboard or the update of a dashboard config. The protocol for this message contains a
	 * byte flag (the modification operation) and the corresponding dashboard name along with an optional
	 * dashboard config.
	 */
	public static final int MESSAGETYPE_DASHBOARDSTATE		= 200;
	
	/**
	 * The mps message
	 */
	public static final int MESSAGETYPE_MPS					= 400;
	
	/**
	 * This message will notify the clients about a reference object (e.g. measure) have been renamed.
	 */
	public static final int MESSAGE_TYPE_REFERENCE_OBJECT_RENAMED         = 500;
	
	/**
	 * This message will notify the clients about a cmdb object (e.g. agent mapping, agent group) have been renamed.
	 */
	@Deprecated
	public static final int MESSAGE_TYPE_CMDB_OBJECT_RENAMED 	   = 600;

	/** Message type to notify all clients about the current actions (errors & warnings) on the server */
	public static final int MESSAGE_TYPE_ACTION_CENTER             = 700;

	/** Message type to notify all clients about updates of the system profile object */
	public static final int MESSAGE_TYPE_SYSTEMPROFILESTATE        = 800;

	/** Message type to notify all clients about the current state of the repository */
	public static final int MESSAGE_TYPE_REPOSITORY_STATE          = 900;

	/** Message type to notify all clients about plugin installation */
	public static final int MESSAGE_TYPE_PLUGIN_INSTALLED          = 1000;

	/** Message type to notify all clients about private key deployment */
	public static final int MESSAGE_TYPE_PRIVATE_KEY_DEPLOYED          = 1100;
}
