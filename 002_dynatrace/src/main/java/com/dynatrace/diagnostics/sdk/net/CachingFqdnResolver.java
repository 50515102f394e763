/*
 * Resolves IP addresses to FQDNs by reverse DNS and keeps each answer in an in-memory cache for
 * one day after it is written. The async variant runs the same cached lookup as a task on its
 * executor and passes the result, or null, to the callback.
 */
package com.dynatrace.diagnostics.sdk.net;

import com.dynatrace.diagnostics.sdk.logging.ThrottledLogger;
import com.dynatrace.diagnostics.util.threads.ExecutorServiceFactory;
import com.dynatrace.diagnostics.util.validation.Nullable;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

class CachingFqdnResolver extends FqdnResolver {

	private final static Logger logger = ThrottledLogger.builder(CachingFqdnResolver.class.getName()).logInterval(30, TimeUnit.MINUTES).maxSize(100).build();
	private final Executor executor = ExecutorServiceFactory.newSingleThreadExecutorWithTimeout("FDQN-Resolver", 60, TimeUnit.SECONDS);

	private Cache<String, String> cache = CacheBuilder.newBuilder()
			.expireAfterWrite(1, TimeUnit.DAYS)
			.build();


	@Override
	public @Nullable String resolveFqdn(final @Nullable String ip) {
		try {
			// Null is checked first because the cache does not accept null keys.
			if (ip == null) {
				return null;
			}
			// A failed lookup, such as an FqdnResolutionException, comes back as an
			// ExecutionException and leaves no entry, so the next call for that IP tries again.
			return cache.get(ip, new Callable<String>() {
				public String call() throws Exception {
					return DNSUtil.reverseLookup(ip);
				}
			});
		} catch (ExecutionException e) {
			logger.log(Level.WARNING, String.format("Failed to resolve DNS for IP '%s' - had following exception: %s", ip, e.getMessage()));
			return null;
		}
	}


	@Override
	public void resolveFqdnAsync(final String ip, final FqdnResolvedCallback callback) {
		executor.execute(new Runnable() {
			public void run() {
				callback.fqdnResolved(resolveFqdn(ip));
			}
		});
	}
}
