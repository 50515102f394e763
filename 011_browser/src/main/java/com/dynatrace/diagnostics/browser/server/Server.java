package com.dynatrace.diagnostics.browser.server;

import com.dynatrace.diagnostics.browser.client.LaunchConfigurationEntry;
import com.dynatrace.diagnostics.browser.server.instrumentation.Instrumentor;
import com.dynatrace.diagnostics.browser.server.instrumentation.InstrumentorInterface;
import com.dynatrace.diagnostics.browser.server.instrumentation.InstrumentorWarmup;
import com.dynatrace.diagnostics.browser.server.model.SessionDescription;
import com.dynatrace.diagnostics.browser.server.model.SessionManager;
import com.dynatrace.diagnostics.browser.util.ConfigUtil;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The AJAX Edition server.
 * 
 * The server listens on a server socket. For
 * every incoming connection, a {@link AgentConnection} object is created
 * that communicates with the browser agent.
 *
 */
public class Server {
	
	public static final boolean DEBUG_INSTRUMENTATION = Boolean.valueOf(System.getProperty("com.dynatrace.diagnostics.browser.instrumentation.debug", "false"));
	public static final boolean VERIFIY_INSTRUMENTATION = Boolean.valueOf(System.getProperty("com.dynatrace.diagnostics.browser.instrumentation.verify", "false"));
	
    private static final long MAX_STARTUP_TIME = 30000;
    
	private static final Logger log = Logger.getLogger(Server.class.getName());

	/** The server configuration */
	private final ServerConfiguration config;

	/** The session manager handling all client sessions */
	private final SessionManager sessionManager;

	/** list of all connected agents */
	private final List<AgentConnection> agents = new ArrayList<AgentConnection>();

	/** list of all listeners */
	private final List<AgentListener> agentListeners = new CopyOnWriteArrayList<AgentListener>();

	/** the server socket used for listening for a connection from the browser agent */
	private ServerSocket serverSocket;
	
	private volatile boolean isAboutToStop;
	
	private InstrumentorInterface instrumentor;

	private int clientWindowHandle = 0;

	private boolean  writeSessionsOnDisconnect;

	/** Closes the client that hosts this server; null when the server runs on its own */
	private volatile Runnable closeClient;
	
	public Server(ServerConfiguration c) {
		// Work on a private copy so later changes to the caller's object do not reach the running
		// server. Changes go through updateConfig(), and getConfig() also hands out copies.
		this.config = c.clone();
		
		this.sessionManager = new SessionManager(new File(ConfigUtil.getConfigDirectory(), "iesessions"));
		this.writeSessionsOnDisconnect = true;
	}
	
	
	/**
     * @param port Listen on this server port. The port number 0 means that a random
     *             port will be chosen.
     * @return the bound server socket, or <code>null</code> if the port cannot be used
     */
    private ServerSocket listen(int port) {
        try {
            if (config.isEnableRemoteConnections()) {
                return new ServerSocket(port);
            } else {
                ServerSocket res = new ServerSocket();
                // With remote connections disabled, bind to the loopback interface only, so agents
                // on other machines cannot connect.
                try {
                    res.bind(new InetSocketAddress("127.0.0.1", port));// localhost only
                } catch (Exception e) {
                    res.close();
                    throw e;
                }
                return res;
            }
        } catch (Exception e) {
            // Any failure, such as a port already in use or out of range, becomes null so the
            // caller can try another port.
            log.info("AJAX Edition server cannot listen on port " + port);
            return null;
        }
    }

	public void start() throws IOException {
	    
	    InstrumentorWarmup.start();
	    
	    if (config.isChoosePortAutomatically()) {
            // first try the port that was previously used
            serverSocket = listen(config.getAgentPort());
            if (serverSocket == null) {
                // The configured port is taken, so try up to NUM_TRIES random ports. nextInt(9000)
                // gives 0..8999, so ports 1000..9999 are tried.
                Random rand = new Random();
                // when a random port is needed, try it several times
                final int NUM_TRIES = 100;
                for (int i = 0; i < NUM_TRIES && serverSocket == null; i++) {
                    // try any port from 1000 to 9999
                    serverSocket = listen(1000 + rand.nextInt(9000));
                }
            }
        } else {
            serverSocket = listen(config.getAgentPort());
        }

        // This is a RuntimeException, not the declared IOException. It is reached when the fixed
        // port is busy or all 100 random tries fail.
        if (serverSocket == null) {
            throw new RuntimeException(
                    "AJAX Edition server could not be started because all ports were occupied");
        }



        log.info("AJAX Edition server is listening on port "
                + serverSocket.getLocalPort());

		// start a daemon thread for our "main" loop
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						Socket socket = serverSocket.accept();
						try {
						InstrumentorWarmup.finish();
						// Disable Nagle's algorithm so small agent messages go out immediately
						// instead of being buffered.
						socket.setTcpNoDelay(true);
						log.info("Accepted connection from browser agent");

						// start a new connection handler on a separate (daemon) thread
						AgentConnection connection;
						
						// Without an instrumentor set through setInstrumentor(), each connection
						// gets its own Instrumentor built from the current agent config. Otherwise
						// all connections share the one that was set.
						if (instrumentor == null) {
						    connection = new AgentConnection(Server.this, config, socket, new Instrumentor(config.getAgentConfig()));
						} else {
		                    connection = new AgentConnection(Server.this, config, socket, instrumentor);
						}
						
						Thread connectionThread = new Thread(connection);
						connectionThread.setDaemon(true);
						connectionThread.start();
						} catch (Exception e) {
							log.log(Level.WARNING, "Could not handle connection from browser agent", e);
							try {
								socket.close();
							} catch (IOException ignored) {
							}
						}
					}
				} catch (Exception e) {
				    // stop() closes the socket, and that makes accept() throw. If the flag is set
				    // and the message is "socket closed" (in any case), this is an expected shutdown and is not
				    // logged.
				    if (! (isAboutToStop && "socket closed".equalsIgnoreCase(e.getMessage()))) {
				        log.log(Level.SEVERE, "AJAX Edition server was stopped", e);
				    }
                    // Reset the flag so a later, unexpected failure of a new accept loop is logged
                    // again.
                    isAboutToStop = false;
				}
			};
		});
		// Daemon threads do not keep the JVM alive, which is why main() has to sleep.
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Stop the server, but only if it is currently running.
	 */
	public void stop() {
		if (serverSocket != null) {
		    // Set the flag before closing, so the accept thread sees it when accept() throws. The
		    // field is volatile for this cross-thread read.
		    isAboutToStop = true;
			log.info("Shutting down AJAX Edition server");
			try {
				serverSocket.close();
				// A null socket means "not running", so a second stop() does nothing.
				// getServerPort() needs a running server.
				serverSocket = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void handleEvents(AgentConnection agentConnection) {
		// agentListeners is copy-on-write, so a listener may add or remove listeners during this
		// loop. An exception from one listener is logged and the rest are still notified.
		for (AgentListener listener : agentListeners) {
			try {
				listener.receivedEvents(agentConnection);
			} catch (Exception e) {
				log.log(Level.WARNING, "Change listener threw an exception", e);
			}
		}
	}

	public void handlePageNavigation(AgentConnection agentConnection, String url) {
		for (AgentListener listener : agentListeners) {
			try {
				listener.pageNavigation(agentConnection, url);
			} catch (Exception e) {
				log.log(Level.WARNING, "Change listener threw an exception", e);
			}
		}
	}

	public void handleLogoff(AgentConnection connection) {
	        if (writeSessionsOnDisconnect) {
	            // this might have been a crash, so exeptions
	            // must not prevent the proper cleanup
	            // (removal of connection)
	            try {
	                // Only connections that produced at least one event are stored as sessions.
	                if (connection.getNumEvents() > 0) {
	                    sessionManager.addSession(connection);
	                }
	            } catch (Exception e) {
	                // dont care about IOException, we want to clean up!
	                log.log(Level.WARNING, "Exception during logoff", e);
	            }
	        }
		// This runs even if storing the session failed, so the agent is always removed from the
		// list.
		removeAgent(connection);
	}

	/**
	 * A lost connection is handled exactly like a regular logoff, including storing its session.
	 */
	public void handleConnectionLost(AgentConnection connection) {
	    handleLogoff(connection);
	}

	public List<SessionDescription> getSessions() {
		return sessionManager.getSessions();
	}

	public SessionDescription importSession(String fileName) throws Exception {
		return sessionManager.importSession(fileName);
	}

	/**
	 * This returns the live list, not a copy.
	 */
	public List<AgentConnection> getAgents() {
		return agents;
	}

	public void removeAgent(AgentConnection connection) {
		agents.remove(connection);

		for (AgentListener listener : agentListeners) {
			listener.agentRemoved(connection);
		}
	}

	public void addAgent(AgentConnection connection) {
		agents.add(connection);

		for (AgentListener listener : agentListeners) {
			listener.agentAdded(connection);
		}
	}

	public void addAgentListener(AgentListener changeListener) {
		agentListeners.add(changeListener);
	}

	public void removeAgentListener(AgentListener agentListener) {
		agentListeners.remove(agentListener);
	}

	public void clearAgentListeners() {
		agentListeners.clear();
	}

	public SessionManager getSessionManager() {
		return sessionManager;
	}

	public void updateConfig(ServerConfiguration c) throws IOException {
		// Read the old values before update() overwrites them. They are needed to detect a port
		// change.
		int curPort = config.getAgentPort();
		boolean isChoosePortAutomatically = config.isChoosePortAutomatically();
		config.update(c);

		// restart the server if the port was changed
		if (c.isChoosePortAutomatically() != isChoosePortAutomatically
				|| c.getAgentPort() != curPort) {
			// Only port settings trigger a restart. Other settings that listen() reads, such as
			// remote connections, take effect on the next start.
			restart();
		}
	}

	private void restart() throws IOException {
		stop();
		// start() creates a new socket and accept thread. The old thread ends when its socket is
		// closed.
		start();
	}

	public void setInstrumentor(InstrumentorInterface instrumentor) {
		this.instrumentor = instrumentor;
	}

	public Set<File> getAgentLogDirs() {
		return getConfig().getAgentLogDirs();
	}

	public void setAgentLogDir(String dir) {
		config.setAgentLogDir(dir);
		try {
			// A failed store is ignored. The directory stays in the in-memory config until the
			// next successful store.
			config.store();
		} catch (IOException e) {
			// ignore
		}
	}

	/**
	 * @return A copy of the current configuration.
	 * @see #updateConfig(ServerConfiguration)
	 */
	public ServerConfiguration getConfig() {
		return config.clone();
	}

    public int getServerPort() {
        return serverSocket.getLocalPort();
    }
    
    public void setCloseClient(Runnable closeClient) {
        this.closeClient = closeClient;
    }

    public Runnable getCloseClient() {
        return closeClient;
    }

    public void setClientWindowHandle(int i) {
        clientWindowHandle = i;
    }
    
    public int getClientWindowHandle() {
        return clientWindowHandle;
    }

    /**
     * Uses the fixed port 9988 with no fallback, so start() throws if the port is occupied.
     */
    public static void startServer() throws IOException {
        // just run and forget
        ServerConfiguration config = new ServerConfiguration();
        config.initDefaults();
        config.setChoosePortAutomatically(false);
        config.setAgentPort(9988);
        AgentConfiguration agent = config.getAgentConfig();
        agent.setCaptureJavaScriptArgs(true);
        Server server = new Server(config);
        server.start();
    }
	
	public static void main(String[] args) throws Exception {
	    startServer();
        
		// Keep the main thread alive, because the server threads are daemons.
		Thread.sleep(Long.MAX_VALUE);
	}

	private Queue<LaunchConfigurationEntry> startConfigs = new LinkedBlockingQueue<LaunchConfigurationEntry>();
	
	public LaunchConfigurationEntry getNextStartConfig() {
	    // Lock so the poll-and-skip loop and add() do not interleave on the queue.
	    synchronized (startConfigs) {
	        while (true) {
	            LaunchConfigurationEntry entry = startConfigs.poll();
	            if (entry == null) {
	                return null;
	            }
	            // skip entries launched more than 30 seconds ago
	            if (System.currentTimeMillis() - entry.getLastLaunchDate().getTime() > MAX_STARTUP_TIME) {
	                continue;
	            }
	            return entry;
	        }
	    }
	}
	
    public void addStartConfig(LaunchConfigurationEntry entry) {
        synchronized (startConfigs) {
            startConfigs.add(entry);
        }
    }

}
