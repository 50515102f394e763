/*
 * Limits how many analyzers run at once with a fair counting semaphore, and counts runs per
 * analyzer type and per user. Users with system rights are exempt from the limit. acquire takes a
 * permit, raises the counters and registers a token; release gives the permit back, lowers the
 * counters, merges the token's session reading stats into per-type totals and drops the token.
 * Both getAndReset methods take a snapshot and reset that state under one shared lock. Each token
 * from acquire should be passed to release exactly once.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.global.counter.SimpleCounter;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.server.shared.security.UserPermissionInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;

public class AnalyzerSemaphoreImpl implements AnalyzerSemaphore
{
	private final Semaphore semaphore;

	/**
	 * Guards the counter maps, analyzerSessionStats and activeTokens; the semaphore stays outside
	 * it so a blocked acquire never holds the lock.
	 */
	private final Object lock = new Object();
	/**
	 * Current values rise on acquire and fall on release, so they show what is running now.
	 */
	private Map<AnalyzerType, SimpleCounter> analyzerCounters = new HashMap<AnalyzerType, SimpleCounter>();
	private Map<String, SimpleCounter> userCounters = new HashMap<String, SimpleCounter>();

	/**
	 * Stats of tokens released since the last getAndResetSessionReadingStats, summed per analyzer
	 * type.
	 */
	private Map< AnalyzerType, SessionReadingStats > analyzerSessionStats = new HashMap< AnalyzerType, SessionReadingStats >();
	/**
	 * Tokens acquired but not yet released; AnalyzerTokenImpl does not override equals, so removal
	 * matches by identity.
	 */
	private Set< AnalyzerToken > activeTokens = new HashSet< AnalyzerToken >();

	public AnalyzerSemaphoreImpl( int permits )
	{
		// Fair mode hands permits to waiting threads in arrival order.
		this.semaphore = new Semaphore( permits, true );
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.dynatrace.diagnostics.server.shared.sdk.analytics.AnalyzerSemaphore#acquire(com.dynatrace.diagnostics.sdk.analytics.AnalyzerType,
	 * com.dynatrace.diagnostics.server.shared.security.UserPermissionInfo)
	 */
	@Override
	public AnalyzerToken acquire( AnalyzerType analyzerType, UserPermissionInfo userPermissionInfo ) throws InterruptedException
	{
		boolean acquiredSemaphore = false;
		// A null userPermissionInfo counts as a normal user, so it still takes a permit.
		if( !( userPermissionInfo == null ? false : userPermissionInfo.isSystemUser() ) )
		{
			// Blocks before the lock is taken; if it is interrupted, the InterruptedException
			// leaves no state changed.
			this.semaphore.acquire();
			acquiredSemaphore = true;
		}

		try
		{
			synchronized( this.lock )
			{
				SimpleCounter typeCounter = this.analyzerCounters.get( analyzerType );
				if( typeCounter == null )
				{
					typeCounter = new SimpleCounter( 1 );
					this.analyzerCounters.put( analyzerType, typeCounter );
				}
				else
				{
					typeCounter.add( 1 );
				}
				if( userPermissionInfo != null )
				{
					SimpleCounter userCounter = this.userCounters.get( userPermissionInfo.getUserId() );
					if( userCounter == null )
					{
						userCounter = new SimpleCounter( 1 );
						this.userCounters.put( userPermissionInfo.getUserId(), userCounter );
					}
					else
					{
						userCounter.add( 1 );
					}
				}

				AnalyzerTokenImpl token = new AnalyzerTokenImpl( analyzerType, userPermissionInfo );
				this.activeTokens.add( token );
				return token;
			}
		}
		catch( Throwable t )
		{
			// Gives back a permit taken above if bookkeeping fails, so the pool does not shrink;
			// system users never took one.
			if( acquiredSemaphore )
			{
				this.semaphore.release();
			}
			throw t;
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.dynatrace.diagnostics.server.shared.sdk.analytics.AnalyzerSemaphore#release(com.dynatrace.diagnostics.server.shared.sdk.analytics.AnalyzerSemaphore.
	 * AnalyzerToken)
	 */
	@Override
	public void release( AnalyzerToken token )
	{
		// Must repeat acquire's test exactly, or permits would leak or be over-released.
		if( !( token.getUserPermissionInfo() == null ? false : token.getUserPermissionInfo().isSystemUser() ) )
		{
			this.semaphore.release();
		}

		synchronized( this.lock )
		{
			SimpleCounter typeCounter = this.analyzerCounters.get( token.getAnalyzerType() );
			if( typeCounter == null )
			{
				// A missing counter means the token did not come from acquire on this instance.
				throw new IllegalStateException( "analyzer '" + token.getAnalyzerType() + "' not aquired" );
			}
			typeCounter.subtract( 1 );
			if( token.getUserPermissionInfo() != null )
			{
				SimpleCounter userCounter = this.userCounters.get( token.getUserPermissionInfo().getUserId() );
				if( userCounter == null )
				{
					throw new IllegalStateException( "analyzer '" + token.getAnalyzerType() + "' not aquired" );
				}
				userCounter.subtract( 1 );
			}

			SessionReadingStats sessionStats = this.analyzerSessionStats.get( token.getAnalyzerType() );
			if( sessionStats == null )
			{
				sessionStats = new SessionReadingStats();
				this.analyzerSessionStats.put( token.getAnalyzerType(), sessionStats );
			}

			// Keeps the reading done by finished analyzers until the next
			// getAndResetSessionReadingStats collects it.
			sessionStats.add( token.getSessionReadingStats() );

			this.activeTokens.remove( token );
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.dynatrace.diagnostics.server.shared.sdk.analytics.AnalyzerSemaphore#availablePermits()
	 */
	@Override
	public int availablePermits()
	{
		return this.semaphore.availablePermits();
	}

	@Override
	public AnalyzerActivityStats getAndResetActivityStats()
	{
		// The returned stats hold the old maps themselves; later changes go only to the new maps
		// built below.
		AnalyzerActivityStats result = null;
		synchronized( this.lock )
		{
			// hand the current counter maps to the stats object
			result = new AnalyzerActivityStats( analyzerCounters, userCounters );

			// start over, keeping only counters whose current value is above 0
			Map<AnalyzerType, SimpleCounter> analyzerCounters = new HashMap<AnalyzerType, SimpleCounter>();
			for( Map.Entry<AnalyzerType, SimpleCounter> entry : this.analyzerCounters.entrySet() )
			{
				// Counters of running analyzers carry over so that release still finds them.
				// Example: type A at 2 and type B at 0 leave a new map holding only A, at 2.
				if( entry.getValue().getCurrent() > 0 )
				{
					analyzerCounters.put( entry.getKey(), new SimpleCounter( entry.getValue().getCurrent() ) );
				}
			}
			this.analyzerCounters = analyzerCounters;

			Map<String, SimpleCounter> userCounters = new HashMap<String, SimpleCounter>();
			for( Map.Entry<String, SimpleCounter> entry : this.userCounters.entrySet() )
			{
				if( entry.getValue().getCurrent() > 0 )
				{
					userCounters.put( entry.getKey(), new SimpleCounter( entry.getValue().getCurrent() ) );
				}
			}
			this.userCounters = userCounters;
		}
		return result;

	}

	@Override
	public Map< AnalyzerType, SessionReadingStats > getAndResetSessionReadingStats()
	{
		synchronized( this.lock )
		{
			Map< AnalyzerType, SessionReadingStats > result = new HashMap< AnalyzerType, SessionReadingStats >();
			SessionReadingStats stats;

			// Running tokens report the reading done so far, then reset, so the next call counts
			// only new reading.
			for( AnalyzerToken token : this.activeTokens )
			{
				stats = result.get( token.getAnalyzerType() );

				if( stats == null )
				{
					stats = new SessionReadingStats();
					result.put( token.getAnalyzerType(), stats );
				}

				stats.add( token.getSessionReadingStats() );
				token.getSessionReadingStats().reset();
			}

			// Adds the totals of released tokens. Example: a running token with 5 and released
			// totals of 3 for the same type give 8.
			for( Map.Entry< AnalyzerType, SessionReadingStats > entry : this.analyzerSessionStats.entrySet() )
			{
				stats = result.get( entry.getKey() );

				if( stats == null )
				{
					stats = new SessionReadingStats();
					result.put( entry.getKey(), stats );
				}

				stats.add( entry.getValue() );
			}
			this.analyzerSessionStats.clear();

			return result;
		}
	}

	/**
	 * Inner class, so each token holds a reference to the semaphore that created it.
	 */
	public class AnalyzerTokenImpl implements AnalyzerToken
	{
		private final AnalyzerType analyzerType;
		private final UserPermissionInfo userPermissionInfo;
		private final SessionReadingStats sessionReadingStats;

		public AnalyzerTokenImpl( AnalyzerType analyzerType, UserPermissionInfo userPermissionInfo )
		{
			this.analyzerType = analyzerType;
			this.userPermissionInfo = userPermissionInfo;
			// Each token starts with its own empty stats, filled through getSessionReadingStats
			// while the analyzer runs.
			this.sessionReadingStats = new SessionReadingStats();
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see
		 * com.dynatrace.diagnostics.server.shared.sdk.analytics.AnalyzerSemaphore.AnalyzerToken#getAnalyzerType()
		 */
		@Override
		public AnalyzerType getAnalyzerType()
		{
			return this.analyzerType;
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see
		 * com.dynatrace.diagnostics.server.shared.sdk.analytics.AnalyzerSemaphore.AnalyzerToken#getUserPermissionInfo()
		 */
		@Override
		public UserPermissionInfo getUserPermissionInfo()
		{
			return this.userPermissionInfo;
		}

		@Override
		public SessionReadingStats getSessionReadingStats()
		{
			return this.sessionReadingStats;
		}
	}

}
