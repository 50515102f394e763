/*
 * Hands out one of two shared resolvers: a caching one that does real reverse DNS lookups, or an
 * idle one that answers null at once. Each is built lazily, at most once, while holding the lock
 * on this class. The form that takes a two-argument callback wraps it in a one-argument callback
 * and passes the IP along with the result.
 */
package com.dynatrace.diagnostics.sdk.net;

import com.dynatrace.diagnostics.util.validation.Nullable;

/**
 * Class for resolving FQDNs from IPs behind an abstraction.
 */
public abstract class FqdnResolver {

	private static volatile CachingFqdnResolver cachingResolver;
	private static IdleFqdnResolver idleResolver;

	public static FqdnResolver getResolvingInstance(final boolean enable) {
		return enable ? getCachingResolver() : getIdleResolver();
	}

	@Nullable
	public abstract String resolveFqdn(@Nullable String ip);

	public abstract void resolveFqdnAsync(@Nullable String ip, FqdnResolvedCallback callback);

	public interface FqdnResolvedCallback {
		void fqdnResolved(@Nullable String fqdn);
	}

	public interface FqdnResolutionCallback {
		void fqdnResolved(String ipAddress, @Nullable String fqdn);

		void failedToResolve(String ipAddress, Throwable e);
	}

	/**
	 * The resolvers tell a failed lookup by a <code>null</code> FQDN, so it arrives as such.
	 */
	public void resolveFqdnAsync(@Nullable final String ip, final FqdnResolutionCallback callback) {
		resolveFqdnAsync(ip, fqdn -> callback.fqdnResolved(ip, fqdn));
	}

	private static FqdnResolver getCachingResolver() {
		if (cachingResolver != null) {
			return cachingResolver;
		}

		// The field is checked again under the lock, so that threads racing past the first test
		// still create only one instance.
		synchronized (FqdnResolver.class) {
			if (cachingResolver == null) {
				cachingResolver = new CachingFqdnResolver();
			}

			return cachingResolver;
		}
	}

	private static FqdnResolver getIdleResolver() {
		if (idleResolver != null) {
			return idleResolver;
		}

		synchronized (FqdnResolver.class) {
			if (idleResolver == null) {
				idleResolver = new IdleFqdnResolver();
			}

			return idleResolver;
		}
	}

	private static class IdleFqdnResolver extends FqdnResolver {

		@Nullable
		@Override
		public String resolveFqdn(@Nullable final String ip) {
			return null;
		}

		@Override
		public void resolveFqdnAsync(final String ip, final FqdnResolvedCallback callback) {
			// The callback runs on the caller's thread before this method returns.
			callback.fqdnResolved(null);
		}
	}

}
