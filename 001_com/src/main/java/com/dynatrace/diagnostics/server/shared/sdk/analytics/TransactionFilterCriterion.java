/*
 * Filters execution paths by business transaction patterns, and picks which stored transaction
 * data to read based on the kind of path. setPatterns copies the given set, recomputes three
 * source flags and fires a "records" change. matches then uses those flags to read end-user,
 * visit, downlink or uplink data, and hands each collection to
 * TransactionMetaInfoFilterCriterion.matches for the pattern test. Serialization failures are
 * logged with throttling and count as no match. Saving and restoring throw, so this type cannot
 * persist itself.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionReadingOptions;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.Visit;
import com.dynatrace.diagnostics.global.ServiceContext;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.Localizer;
import com.dynatrace.diagnostics.types.purepath.BusinessTransactionData;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitMetadataProvider;
import com.dynatrace.diagnostics.util.LogUtil;
import com.dynatrace.diagnostics.util.serializer.IgnoredBySerializers;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * @deprecated Use {@link TransactionMetaInfoFilterCriterion} instead.
 */
@Deprecated
public final class TransactionFilterCriterion extends ExecPathFilterCriterion {

	public static final Logger log = Logger.getLogger(TransactionFilterCriterion.class.getName());

	/**
	 * Equal to the type id of TransactionMetaInfoFilterCriterion, so isOfType here accepts
	 * criteria of either class.
	 */
	private static final String TYPE_ID = "btm";

	/**
	 * Changed only through setPatterns, which keeps the three flags below in step with the set.
	 */
	private Set<TransactionPattern> patterns = new HashSet<TransactionPattern>();

	/**
	 * Derived state: updateFlags recomputes this and the two flags below from the pattern contexts
	 * on every setPatterns call.
	 */
	@IgnoredBySerializers("ANY")
	private boolean hasEndUserPatterns;

	@IgnoredBySerializers("ANY")
	private boolean hasVisitPatterns;

	@IgnoredBySerializers("ANY")
	private boolean hasServerPatterns;

	/**
	 * Static, so one throttle counter is shared by all instances and by both logging sites in this
	 * class.
	 */
	private static AtomicLong errorThrottle = new AtomicLong(0);

	@Override
	public SessionReadingOptions getSessionReadingOptions() {
		// Turns on visit reading for the session, alongside the visit-based checks in
		// matchesRootPath and matchesUplinkPath.
		final SessionReadingOptions sro = new SessionReadingOptions();
		sro.readVisits = true;
		return sro;
	}

	/**
	 * Instances come from createInstanceForCopy, from
	 * TransactionMetaInfoFilterCriterion.getExecPathFilter and from the drill-downs of the dashlets.
	 */
	public TransactionFilterCriterion() {
	}

	/**
	 * Used for end-user and RIA paths. It checks the path's own data, then visit data if the path
	 * has a visit, then downlink data if it has linked paths, and returns true on the first hit.
	 * Sources are read only when a matching flag is set.
	 */
	private boolean matchesRootPath(RootExecPathInterface epi, SessionBasedPurePathDataProvider sbppdp) throws IOException {
		if (hasEndUserPatterns) {
			if (matchesTransactionData(sbppdp.readBusinessTransactionData())) {
				return true;
			}
		}
		if (hasVisitPatterns) {
			if (epi.getVisit() != null) {
				if (matchesTransactionData(sbppdp.readBusinessTransactionDataFromVisits())) {
					return true;
				}
			}
		}
		if (hasServerPatterns) {
			if (epi.getLinkedPathsCount() > 0) {
				if (matchesTransactionData(sbppdp.readDownlinkBusinessTransactionData())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Used for all other paths. Server patterns are tested against the path's own data; end-user
	 * and visit patterns can only match through the uplink, so they are skipped when the path has
	 * none.
	 */
	private boolean matchesUplinkPath(RootExecPathInterface epi, SessionBasedPurePathDataProvider sbppdp) throws IOException {
		if (hasServerPatterns) {
			if (matchesTransactionData(sbppdp.readBusinessTransactionData())) {
				return true;
			}
		}
		if (epi.hasUplink()) {
			if (hasEndUserPatterns) {
				if (matchesTransactionData(sbppdp.readUplinkBusinessTransactionData())) {
					return true;
				}
			}
			if (hasVisitPatterns) {
				if (matchesTransactionData(sbppdp.readUplinkBusinessTransactionDataFromVisits())) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean matchesTransactionData(Collection<BusinessTransactionData> transactions) {
		return TransactionMetaInfoFilterCriterion.matches(transactions, this.patterns);
	}

	@Override
	public boolean matches(RootExecPathInterface epi, SessionBasedPurePathDataProvider sbppdp) throws IOException {
		// Only SerializationException is handled here; other IOExceptions reach the caller.
		try {
			// With no patterns the criterion never matches, and no session data is read.
			if (this.patterns.isEmpty()) {
				return false;
			}
			if (epi.isEndUserPath() || epi.isRiaPath()) {
				return this.matchesRootPath(epi, sbppdp);
			}
			return this.matchesUplinkPath(epi, sbppdp);

		} catch (SerializationException e) {
			LogUtil.logThrottledErrorMessage(log, Level.WARNING, errorThrottle,
				"Unable to get business transaction data: " + e.getMessage(), e);
		}
		return false;
	}

	public boolean matches(Visit visit) {
		return matchesTransactionData(visit.getBusinessTransactionData());
	}

	/**
	 * The visit data is checked first. If reading it fails, the error is logged and only the
	 * session data decides the result.
	 */
	public boolean matches(VisitMetadataProvider visitMetaIndex, Collection<BusinessTransactionData> sessionTransactionData) {
		try {
			if (matchesTransactionData(visitMetaIndex.getVisitBusinessTransactionData())) {
				return true;
			}
		} catch (SerializationException e) {
			LogUtil.logThrottledErrorMessage(log, Level.WARNING, errorThrottle,
				"Unable to get visit business transaction data: " + e.getMessage(), e);
		}
		return matchesTransactionData(sessionTransactionData);
	}

	// Parameter

	public final void setPatterns(Set<TransactionPattern> patterns) {
		// The old contents are copied before clearing, so the change event carries the previous
		// set; the argument itself is reported as the new value.
		final HashSet<TransactionPattern> oldRecords = new HashSet<TransactionPattern>(this.patterns);
		this.patterns.clear();
		this.patterns.addAll(patterns);
		this.updateFlags();
		this.firePropertyChange("records", oldRecords, patterns);
	}

	/**
	 * All three flags are reset first, so a source dropped by the new patterns stops being read.
	 */
	private void updateFlags() {
		this.hasEndUserPatterns = false;
		this.hasVisitPatterns = false;
		this.hasServerPatterns = false;
		for (TransactionPattern pattern : this.patterns) {
			final ServiceContext ctxt = pattern.getContext();
			// a pattern without context applies to all sources
			if (ctxt == null) {
				this.hasEndUserPatterns = true;
				this.hasVisitPatterns = true;
				this.hasServerPatterns = true;
				break;
			}
			switch (ctxt) {
			case BROWSER:
			case END_USER:
				this.hasEndUserPatterns = true;
				break;
			case VISIT:
				this.hasVisitPatterns = true;
				break;
			case SERVER:
				this.hasServerPatterns = true;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * A read-only live view: it reflects later setPatterns calls but cannot be used to bypass
	 * updateFlags.
	 */
	public final Set<TransactionPattern> getPatterns() {
		return Collections.unmodifiableSet(this.patterns);
	}

	// AbstractStatefulObject

	@Override
	public boolean changesState(PropertyChangeEvent ev) {
		final String propName = ev.getPropertyName();
		// Only the "records" event fired by setPatterns counts as a state change, and
		// changesSummary follows the same rule.
		if ("records".equals(propName)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean changesSummary(PropertyChangeEvent ev) {
		return this.changesState(ev);
	}

	// Copying

	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		return new TransactionFilterCriterion();
	}

	@Override
	public String getSummary() {
		// A single pattern is summarised by its localized transaction name; two or more show only
		// the count.
		if (this.isActive()) {
			int size = this.patterns.size();
			if (size == 1) {
				TransactionPattern pattern = this.patterns.iterator().next();
				String name = Localizer.getLocalizedBusinessTransactionName(pattern.getTransactionName());
				return TextUtils.merge(Messages.TransactionFilterCriterion_SUMMARY_BUSINESS_TRANSACTION_WITH_NAME, new Object[] { name });
			}
			return TextUtils.merge(Messages.TransactionFilterCriterion_SUMMARY_NUMBER_OF_BUSINESS_TRANSACTIONS, new Object[] { size });
		}
		return "";
	}

	@Override
	public String getTypeId() {
		return TYPE_ID;
	}

	@Override
	public boolean isActive() {
		return this.patterns.size() > 0;
	}

	@Override
	public boolean isApplicableForDashboards() {
		return true;
	}

	/**
	 * Both persistence hooks throw, so saving or restoring this type fails at runtime.
	 */
	protected void restoreConfiguration(MementoInterface criterion, StatefulObjectCacheInterface cache) {
		// persistence is handled by TransactionMetaInfoFilterCriterion
		throw new UnsupportedOperationException("use TransactionMetaInfoFilterCriterion");
	}

	protected void saveConfiguration(MementoInterface criterion, MementoCacheInterface cache) {
		// persistence is handled by TransactionMetaInfoFilterCriterion
		throw new UnsupportedOperationException("use TransactionMetaInfoFilterCriterion");
	}

	public static boolean isOfType(AbstractFilterCriterion criterion) {
		return TYPE_ID.equals(criterion.getTypeId());
	}

	/**
	 * Merges as a set union. Merging {A} with {A, B} gives {A, B}, since the HashSet drops equal
	 * patterns, and setPatterns then recomputes the flags and fires the change.
	 */
	@Override
	public boolean merge(AbstractFilterCriterion otherCriterion) {
		if (otherCriterion instanceof TransactionFilterCriterion) {
			final TransactionFilterCriterion other = (TransactionFilterCriterion) otherCriterion;
			final Set<TransactionPattern> newPatterns = new HashSet<>(this.getPatterns());
			newPatterns.addAll(other.getPatterns());
			this.setPatterns(newPatterns);
			return true;
		}
		return super.merge(otherCriterion);
	}
}
