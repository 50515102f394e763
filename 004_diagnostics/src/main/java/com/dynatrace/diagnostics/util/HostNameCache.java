package com.dynatrace.diagnostics.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 *
 * Class does a concurrent name resolution for the given addresses. {@link #fill(Collection)} registers the addresses,
 * the next call of {@link #get(String)} schedules the host name resolutions and retrieves the cached host name.
 */

public class HostNameCache {

	/**
	 * Shared by all instances and created on the first get(). Sixteen threads bound the number of
	 * concurrent lookups.
	 */
	private static ExecutorService exec;
	/**
	 * Keyed by the address string. An address already present is not submitted again, so a lookup
	 * result stays cached for the life of this instance.
	 */
	private final Map<String, Future<String>> hostNames = new ConcurrentHashMap<String, Future<String>>();

	private Collection<String> records;

	/**
	 * Fills host name cache (preferably at one time).
	 * @param records the addresses to resolve
	 */
	public synchronized void fill(Collection<String> records) {
		this.records = records;
	}

	/*
	 * submits a resolution task for each record that is not resolved yet
	 */
	private synchronized void scheduleHostResolutions() {
		synchronized (HostNameCache.class) {
			if (exec == null) {
				exec = Executors.newFixedThreadPool(16);
			}
		}
		if (records != null) {
			for (final String ip : records) {
				// check against null here to compare IP-address string
				if (ip == null || ip.isEmpty()) {
					// no hostName required, cache not accessed
				} else {
					Future<String> name = hostNames.get(ip);
					if (name == null) {
						name = exec.submit(new Callable<String>() {
							@Override
							public String call() throws Exception {
								try {
									InetAddress address = InetAddress.getByName(ip);
									return address.getHostName();
								} catch (UnknownHostException e) {
									// An unresolvable address maps to itself, the same value get()
									// returns when nothing is cached.
									return ip;
								}
							}
						});
						hostNames.put(ip, name);
					}
				}
			}
			// Cleared so that later get() calls do not rescan. New addresses need another fill().
			records = null;
		}
	}

	/**
	 * Be aware that {@link #fill(Collection)} must be called for host name resolution.
	 * @param clientIP the address to look up
	 * @return host name if it is available or <code>clientIP</code> otherwise
	 */
	public String get(String clientIP) {
		if (clientIP != null) {
			// Resolution is scheduled lazily, on the first get() after fill().
			scheduleHostResolutions();

			Future<String> future = hostNames.get(clientIP);
			if (future != null) {
				try {
					// Blocks until that lookup finishes. On interruption or failure it falls
					// through and returns clientIP.
					return future.get();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				} catch (ExecutionException e) {
				}
			}
		}
		return clientIP;
	}
}
