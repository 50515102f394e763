package com.dynatrace.diagnostics.communication.tcp;

/**
 * Central place to configure the communication layer
 */
public interface CommunicationConfiguration {

    /**
     * Durations in milliseconds: 300000 is 5 minutes, 60000 is 1 minute, 10000 is 10 seconds.
     */
    public final static int FIVE_MIN = 300000;
    public final static int ONE_MIN = 60000;
    public final static int TEN_SEC = 10000;
	
	// switch all debug checks to "true" to enable more detailed logging for 
	// tracking down communication problems
	public static final boolean DEBUG_MODE_ENABLED = false;
	
    // connection timeout for "normal" socket settings, right now 5s
    public final static int SOCKET_TIMEOUT_DURING_CONNECT_IN_MS = 5000;
    
	// the socket timeout for establishing Connections
	public static final int SOCKET_TIMEOUT_DURING_HANDSHAKE_IN_MS = FIVE_MIN;
    
	// the util.socket timeout for normal use of Connections
    public static final int SOCKET_TIMEOUT_DURING_NORMAL_USE_IN_MS = FIVE_MIN;

    // the util.socket timeout for server sockets
    public static final int SERVER_SOCKET_TIMEOUT_DURING_NORMAL_USE_IN_MS = FIVE_MIN;
    
	// the max number of retries for reestablishing a connection in a 
    // ConnectionEstablisher. Setting it to -1 sets it to unlimited retries
    public static final int CONNECTION_ESTABLISHER_MAX_RETRIES = -1;
    
	// the delay in ms between retries while reestablishing a connection
    public static final int CONNECTION_ESTABLISHER_RETRY_DELAY_IN_MS = TEN_SEC;

	// the divisor which divides the delay time between retries in order to
    // guarantee reactiveness of ConnectionEstablisher.cancelConnecting invocation
    public static final int CONNECTION_ESTABLISHER_RETRY_DELAY_CANCEL_DIVISOR = 10;
    
    /**
     * Size of the thread pool the passive connector uses for handshakes.
     */
    public static final int PASSIVE_CONNECTOR_HANDSHAKE_THREADPOOL_SIZE = 10;
    /**
     * Maximum time to wait for the server sockets to initialize: one minute.
     */
    public static final long PASSIVE_CONNECTOR_MAX_SERVER_SOCKET_INITIALIZATION_WAIT_TIME_IN_MS = ONE_MIN;
    
    // connection defaults
    public static final int CONNECTION_ETERNAL_IDLE_TIME = -1;
    /**
     * 12 × 10 s = 120000 ms, that is, two minutes.
     */
    public static final int CONNECTION_DEFAULT_MAX_IDLE_TIME_IN_MS = TEN_SEC * 12;
    public static final int CONNECTION_DEFAULT_COMPRESSION_MODE = 20; // 20% of the data package can be compressed at max
    public static final int CONNECTION_CLOSE_REQUEST_RESPONSE_TIMEOUT_IN_MILLIS = 10000;
    public static final boolean CONNECTION_DEFAULT_TUNNELLED = false;
    
    // DataSocketFactory defaults
    public static final int DATA_SOCKET_FACTORY_DEFAULT_COMPRESSION_MODE = 20;

    // ConnectionAdmin configuration
    public static final long CONNECTION_ADMIN_DEFAULT_FETCH_TIMEOUT_IN_MS = TEN_SEC;
    /**
     * Uses the same -1 sentinel as CONNECTION_ETERNAL_IDLE_TIME.
     */
    public static final long CONNECTION_ADMIN_NO_FETCH_TIMEOUT = -1;
	public static final long CONNECTION_ADMIN_DEFAULT_LOG_INTERVAL_IN_MS = TEN_SEC;
	public static final long CONNECTION_ADMIN_DEFAULT_SLEEP_TIME_DURING_FETCH_IN_MS = 100;

    // ConnectionManagerFactory Configuration
    public static final String CONNECTION_MANAGER_FACTORY_EXECUTOR_SERVICE_KEY = "Communication";

    // RequestHeader Configuration
    public static final int REQUEST_HEADER_MAX_HEADERFIELDS_LENGTH = 256;

    // HeaderReader/HeaderWriter Configuration
    public static final boolean HEADER_READER_WRITER_DEBUG_HEADER = false;
    public static final boolean HEADER_READER_WRITER_DEBUG_FOOTER = false;
    /**
     * Four-byte marker sequences. Reader and writer must agree on them, so changing either array
     * breaks the exchange with peers that still use the old bytes. The arrays themselves are
     * mutable.
     */
    public static final byte[] HEADER_READER_HEADER_SEQUENCE = new byte[] {'3', 'x', '1', 'a'};
    public static final byte[] HEADER_READER_FOOTER_SEQUENCE = new byte[] {'5', 'z', '8', 't'};

    // LongTermRequest Configuration
    public static final int LONG_TERM_REQUEST_DEFAULT_MAX_PROGRESS = 100;
    public static final int LONG_TERM_REQUEST_LISTENER_DEFAULT_KEEP_ALIVE_INTERVAL_IN_MS = TEN_SEC;
    /**
     * 10000 × 0.01 = 100 ms. The cast truncates any fractional part if the interval is changed.
     */
    public static final int LONG_TERM_REQUEST_LISTENER_DEFAULT_SLEEPTIME_IN_MS = (int) (LONG_TERM_REQUEST_LISTENER_DEFAULT_KEEP_ALIVE_INTERVAL_IN_MS * 0.01);

    // ConnectionChecker Configuration
    public static final String CONNECTION_CHECKER_NAME = "ConnectionChecker";
    /**
     * 45 seconds between checks, the same interval as SESSION_CHECKER_INTERVAL_IN_MS.
     */
    public static final int CONNECTION_CHECKER_INTERVAL_IN_MS = 45000;
    public static final int CONNECTION_CHECKER_SOCKET_CLOSE_DELAY_IN_MS = 0;
    public static final int CONNECTION_CHECKER_PING_SOCKET_TIMEOUT_IN_MS = FIVE_MIN;

    // Session defaults
    public static final int SESSION_DEFAULT_CONNECTION_FETCH_TIMEOUT_IN_MS = TEN_SEC;
    public static final long SESSION_CLOSE_REQUEST_FETCH_TIMEOUT_IN_MS = TEN_SEC;
    /**
     * One minute.
     */
    public static final int SESSION_CLOSE_REQUEST_SO_TIMEOUT_IN_MS = ONE_MIN;
    /**
     * Five minutes.
     */
    public static final long SESSION_TIMEOUT_IN_MS = FIVE_MIN;

    // SessionChecker Configuration
    public static final String SESSION_CHECKER_NAME = "SessionChecker";
    public static final long SESSION_CHECKER_INTERVAL_IN_MS = 45000L;
    
    // CommunicationTimer
    public static final String COMMUNICATION_TIMER_THREAD_NAME = "CommunicationTimer (connection checkers, session checkers)";

    // default tunnel listen port
    public static final int DEFAULT_TUNNEL_PORT = 8023;
    
}
