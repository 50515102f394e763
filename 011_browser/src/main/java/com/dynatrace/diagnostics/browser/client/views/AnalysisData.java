/*
 * Caches the Session that a SessionFactory loads, holding it through a SoftReference so the
 * garbage collector may drop it under memory pressure. getSession loads lazily whenever the
 * reference is empty, and reloadSession always loads afresh and replaces the cache. Each load's
 * duration is logged.
 */
package com.dynatrace.diagnostics.browser.client.views;

import com.dynatrace.diagnostics.browser.server.metadata.ApiHost;
import com.dynatrace.diagnostics.browser.server.metadata.MetaScript;
import com.dynatrace.diagnostics.browser.server.model.Session;
import com.dynatrace.diagnostics.browser.server.model.SessionFactory;
import com.dynatrace.diagnostics.browser.util.NanoTimer;
import com.dynatrace.diagnostics.browser.util.NumberUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Logger;

/**
 * An AnalysisData is basically responsible for caching the session loaded by its factory.
 */
public class AnalysisData {

	private static final Logger log = Logger.getLogger(AnalysisData.class.getName());

	private final SessionFactory factory;
	/**
	 * The reference object itself is never null, but its referent is null before the first load
	 * and after the collector clears it.
	 */
	private SoftReference<Session> session;

	public AnalysisData(SessionFactory factory) {
		this.factory = factory;
		// Starting with an empty reference makes the first getSession call trigger the load.
		session = new SoftReference<Session>(null);
	}

	/**
	 * The copy shares the factory but not the cached session, so it loads its own Session on first
	 * access.
	 */
	public AnalysisData(AnalysisData analysisData) {
		this.factory = analysisData.factory;
		session = new SoftReference<Session>(null);
	}

	public SessionFactory getFactory() {
		return factory;
	}

	public Session getSession() {
		Session res = session.get();
		// A null here covers both the first access and a session that was reclaimed since the last
		// call.
		if (res==null) {
			res = loadSession();
			// The local res keeps the new session strongly reachable until it is returned, so the
			// caller never receives a cleared value.
			session = new SoftReference<Session>(res);
		}
		return res;
	}

	public Session reloadSession() {
		Session res = loadSession();
		session = new SoftReference<Session>(res);
		return res;
	}

	public ApiHost getApiHost() {
		return getSession().getApiHost();
	}

	private Session loadSession() {

		// The timer covers only factory.load.
		NanoTimer total = new NanoTimer().start();

		Session res = factory.load();

		total.stop();
		log.info("Loading session took " + total);

		// sort scripts by longest-to-shortest

		List<MetaScript> scripts = new ArrayList<MetaScript>(res.getMetadata().getScripts());
		Collections.sort(scripts, new Comparator<MetaScript>() {
			@Override
			public int compare(MetaScript o1, MetaScript o2) {
				return NumberUtil.compareInt(o2.getCode().length(), o1.getCode().length());
			}
		});

		return res;
	}

	public void refresh() {
	}

}
