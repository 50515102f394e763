package com.dynatrace.diagnostics.core.datacenter.access;

import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.ExecPathNodeSelectorMatcher;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.server.shared.FilterCriteria;
import com.dynatrace.diagnostics.types.purepath.PathMatcherMetaData;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Hides whole paths from callers when the path-object filter criteria reject them; other events
 * pass through unchanged.
 */
public abstract class AbstractFilteringSessionPull extends AbstractSessionPull {
	private static final Logger logger = Logger.getLogger(AbstractFilteringSessionPull.class.getName());

	protected ExecPathNodeSelectorMatcher nodeMatcher;

	/**
	 * Returns the new matcher's index, which is the id switchNodeMatcher accepts.
	 */
	@Override
	public final int addNewNodeMatcher(DefaultExecPathSelector selector) {
		ExecPathNodeSelectorMatcher nm = createNodeMatcher(selector);

		// register matcher
		int ret = nodeMatchers.size();
		nodeMatchers.add(nm);
		// Only the first registered matcher becomes active on its own; later ones take effect only
		// through switchNodeMatcher.
		if (nodeMatcher == null) {
			nodeMatcher = nm;
		}

		return ret;
	}

	@Override
	public final boolean switchNodeMatcher(int id) {
		// check if id is inside range
		boolean ret = id >= 0 && id < nodeMatchers.size();

		// An out-of-range id returns false and leaves the active matcher unchanged.
		if (ret) {
			// switch matcher
			nodeMatcher = nodeMatchers.get(id);
		}

		return ret;
	}

	@Override
	public final int getNodeMatcherCount() {
		return nodeMatchers.size();
	}

	@Override
	public SessionEvent nextEvent() throws SerializationException, IOException {
		// Filter criteria are built on the first call rather than in the constructor, because they
		// depend on getSessionVersion.
		if (filterCriteria == null) {
			initFilterCriteria();
		}

		SessionEvent ev;
		// Loops until an event survives; a rejected or null path is skipped whole and reading
		// moves on to the next event.
		do {
			ev = _nextEvent();
			if (ev == SessionEvent.START_PATH) {
				RootExecPathInterface path = getExecPath();
				if (path == null || excludesPath(path)) {
					/* we need to skip this path entirely */
					skipPurePath();

					/* continue reading data */
					ev = null;
				}
			}
		} while (ev == null);

		return ev;
	}

	protected abstract SessionEvent _nextEvent() throws IOException;

	public AbstractFilteringSessionPull(DefaultExecPathSelector selector, EnumSet<SessionReaderOptions> sessionReaderOptions) {
		super(selector, sessionReaderOptions);
	}

	private FilterCriteria filterCriteria;
	private final List<ExecPathNodeSelectorMatcher> nodeMatchers = new ArrayList<>(2);

	private void initFilterCriteria() {
		this.filterCriteria = createFilterCriteria();

		if (filterCriteria.hasPathFilterCriteria()) {
			/*
			 * we need to increment the path analysis rate in order to feed the filter
			 * criteria
			 * with the path objects.
			 */
			this.selector.setPathAnalysisRate(1);
		}
	}

	private boolean excludesPath(RootExecPathInterface path) throws SerializationException {
		boolean ret;
		try {
			ret = !filterCriteria.pathCriteriaMatch(path, this);
		} catch (Exception e) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, "An error occurred while trying to match against a path-object based filter criterion of" + filterCriteria, e);
			}
			/*
			 * if anything went wrong, we simply forward those PurePaths.
			 */
			ret = false;
		}

		return ret;
	}

	private FilterCriteria createFilterCriteria() {
		Version target = getSessionVersion();
		// The view is specific to the session's version, so it is built once per pull.
		FilterCriteria ret = selector.getFilterCriteria().createView(new PathMatcherMetaData(target));

		/*
		 * if not all defined filter criteria are handled by the _selector_ and are
		 * thus filtered by the implemented FilterCriteria for runtime verification, we
		 * might need to load different options from disk.
		 */
		handleRequiredOptions(ret.getSessionReadingOptionsOfPathCriteria());

		return ret;
	}
}
