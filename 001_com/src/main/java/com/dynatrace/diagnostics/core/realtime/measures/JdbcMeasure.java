package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.string.StringMatch;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.util.modern.StringCache;
import com.dynatrace.diagnostics.util.modern.StringCacheFactory;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * A JdbcMeasure specifies the settings of a SQL based measure. Such a measure observes JDBC sql
 * executions on classes of a measure's specified source group.
 */
@SerializedBy(value = "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class JdbcMeasure extends ServerPathBasedMeasure<com.dynatrace.diagnostics.global.MeasureConfig>  {

	// keys for memento
	private static final String SQL_KEY = "sql";
	/**
	 * These keys are written by saveState and read back by restoreState. Renaming one leaves
	 * values saved under the old name unread.
	 */
	private static final String SQL_MATCH_KEY = "sqlmatch";
	private static final String MATCH_CASE_SENSITIVE_KEY = "matchcasesensitive";
	private static final String MATCH_IGNORE_WHITESPACES_KEY = "matchignorewhitespaces";

	/**
	 * One cache serves every instance through this static field, so equal SQL texts from different
	 * measures can end up as one shared String.
	 */
	private static StringCache stringCache = StringCacheFactory.createSynchronizedStringCache();

	/**
	 * Defaults are an empty SQL, matched exactly, case sensitive, with whitespace kept. setSql
	 * turns null into the empty string.
	 */
	private String sql = "";
	private StringMatch sqlMatch = StringMatch.equals;
	private boolean matchCaseSensitive = true;
	private boolean matchIgnoreWhitespaces = false;

	/**
	 * Constructs an uninitialized {@link JdbcMeasure} object.
	 */
	public JdbcMeasure() {
		super();
	}

	/**
	 * Constructs an initialized {@link JdbcMeasure} object.
	 * 
	 * @param	mri
	 *        	The {@link MetricReferenceInterface} with which this measure
	 *        	will point to a {@link Metric}.
	 */
	public JdbcMeasure(MetricReferenceInterface mri) {
		super(mri);
	}

	/**
	 * Constructs an initialized {@link JdbcMeasure} object for subbing to a Metric.
	 * 
	 * @param	mri
	 *        	The {@link MetricReferenceInterface} with which this measure
	 *        	will point to a {@link Metric}.
	 * @param	sql
	 *        	The SQL String this {@link JdbcMeasure} shall be aware of.
	 */
	public JdbcMeasure(MetricReferenceInterface mri, String sql) {
		super(mri);
		// A null SQL keeps the empty default and never reaches the cache.
		if (sql != null) {
			this.sql = stringCache.cache(sql);
		}
	}
	
	/**
	 * Constructs an initialized {@link JdbcMeasure} object for subbing to a Metric.
	 * 
	 * @param	mri
	 *        	The {@link MetricReferenceInterface} with which this measure
	 *        	will point to a {@link Metric}.
	 * @param	sql
	 *        	The SQL String this {@link JdbcMeasure} shall be aware of.
	 * @param 	sqlMatch
	 * 			The match of how the sql must match.
	 */
	public JdbcMeasure(MetricReferenceInterface mri, String sql, StringMatch sqlMatch){
    this(mri, sql, sqlMatch, null);
	}

	/**
	 * Constructs an initialized {@link JdbcMeasure} object for subbing to a Metric.
	 * 
	 * @param	metricRef
	 *        	The {@link MetricReferenceInterface} with which this measure
	 *        	will point to a {@link Metric}.
	 * @param	sql
	 *        	The SQL String this {@link JdbcMeasure} shall be aware of.
	 * @param 	reference
	 *        	The server group this measure is subscribed to.
	 */
	public JdbcMeasure(MetricReferenceInterface metricRef, String sql, StringMatch sqlMatch, AgentGroupReference reference) {
		// Delegating first sets and caches the SQL. A null match mode or group reference leaves
		// the default mode and the source groups as they are.
		this(metricRef, sql);
		if(sqlMatch != null){
			this.sqlMatch = sqlMatch;
		}
		if(reference != null){
			this.setFirstSourceGroupId(reference);
		}
		
	}

	/**
	 * Constructs a {@link JdbcMeasure} object without any subscriptions to {@link Metric}s.
	 * 
	 * @param	sql
	 *        	The SQL String this {@link JdbcMeasure} shall be aware of.
	 */
	public JdbcMeasure(String sql) {
		super();
		this.sql = stringCache.cache(sql);
	}

	@Override
	public MeasureType getInitialMeasureType() {
		return MeasureType.JdbcMeasure;
	}

	@Override
	public boolean matchesConfig(MeasureInterface<?> otherMeasure) {
		// Exact class comparison rather than instanceof, so an instance of a subclass never
		// matches.
		if (otherMeasure.getClass() != getClass()) {
			return false;
		}

		JdbcMeasure measure = (JdbcMeasure) otherMeasure;

		if (!matchesSql(measure)) {
			return false;
		}

		return true;
	}

	private boolean matchesSql(JdbcMeasure measure) {
		// This measure's own mode and flags decide the comparison, and the other measure supplies
		// only its SQL text. So a.matchesConfig(b) and b.matchesConfig(a) can differ when the two
		// use different modes.
		return matchesString(getSql(), measure.getSql(), getSqlMatch(), isMatchCaseSensitive(), isMatchIgnoreWhitespaces());
	}

	@Override
	public boolean matchesSourceGroup(MeasureInterface<?> otherMeasureInterface) {
		if (otherMeasureInterface.getClass() != getClass()) {
			return false;
		}

		JdbcMeasure otherMeasure = (JdbcMeasure) otherMeasureInterface;

		// The SQL must match before the inherited source-group check is consulted.
		if (!matchesSql(otherMeasure)) {
			return false;
		}

		if (!super.matchesSourceGroup(otherMeasure)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(super.toString());
		sb.append(",");
		sb.append("sql=");
		sb.append(sql);
		return sb.toString();
	}
	
	/**
	 * Returns the SQL String
	 * @return a SQL String
	 */
	public String getSql() {
		return sql;
	}
	
	/**
	 * Overrides the current SQL String
	 * @param sql Has to be a valid SQL String
	 */
	public void setSql(String sql) {
		if(sql != null) {
			this.sql = stringCache.cache(sql);
		} else {
			this.sql = "";
			}
	}
	
	/**
	 * Only field access-method to avoid the creation of new internalized Strings.
	 * @param sql has to be an internalized String.
	 */
	public void setInternedSql(String sql) {
		// Stores the string as given, without going through the cache. Null becomes the empty
		// string, as in setSql.
		this.sql = (sql == null) ? "" : sql;
	}
	
	@Override
	public JdbcMeasure clone() {
		return (JdbcMeasure) super.clone();
	}

	@Override
	public String getKey() {
		// The SQL text alone is the key, so two measures with equal SQL but different match
		// settings yield equal keys.
		return sql;
	}

	/**
	 * Returns the mode on how the sql must be matched.
	 * @return how the sql must be matched
	 */
	public StringMatch getSqlMatch() {
		return sqlMatch;
	}

	/**
	 * Sets the mode on how the sql must be matched.
	 * @param sqlMatch how the sql must be matched.
	 */
	public void setSqlMatch(StringMatch sqlMatch) {
		this.sqlMatch = sqlMatch;
	}

	/**
	 * <code>true</code> if sql needs to be case sensitive matched
	 * <code>false</code> if upper- and lowercase are ignored
	 */
	public boolean isMatchCaseSensitive() {
		return matchCaseSensitive;
	}

	/**
	 * Sets if sql must be case sensitive matched
	 * @param matchCaseSensitive if sql must be case sensitive matched
	 */
	public void setMatchCaseSensitive(boolean matchCaseSensitive) {
		this.matchCaseSensitive = matchCaseSensitive;
	}

	/**
	 * <code>true</code> if whitespaces needs to be ignored
	 */
	public boolean isMatchIgnoreWhitespaces() {
		return matchIgnoreWhitespaces;
	}

	/**
	 * Sets if the sql has to be ignored against whitespaces
	 * @param matchIgnoreWhitespaces if the sql has to be ignored against whitespaces
	 */
	public void setMatchIgnoreWhitespaces(boolean matchIgnoreWhitespaces) {
		this.matchIgnoreWhitespaces = matchIgnoreWhitespaces;
	}
	
	@Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface objectCache) throws IllegalArgumentException {
		// Superclass state is restored first, then the four fields, under the same keys saveState
		// writes. Each field's current value is handed in as the default.
		super.restoreState(memento, objectCache);
		this.sql = memento.getString(SQL_KEY, this.sql);
		this.sqlMatch = memento.getEnum(SQL_MATCH_KEY, this.sqlMatch);
		this.matchCaseSensitive = memento.getBoolean(MATCH_CASE_SENSITIVE_KEY, this.matchCaseSensitive);
		this.matchIgnoreWhitespaces = memento.getBoolean(MATCH_IGNORE_WHITESPACES_KEY, this.matchIgnoreWhitespaces);
	}
	
	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface objectCache) {
		super.saveState(memento, objectCache);
		// Write order mirrors restoreState. Keep both methods in step when a field is added.
		memento.putString(SQL_KEY, this.sql);
		memento.putEnum(SQL_MATCH_KEY, this.sqlMatch);
		memento.putBoolean(MATCH_CASE_SENSITIVE_KEY, this.matchCaseSensitive);
		memento.putBoolean(MATCH_IGNORE_WHITESPACES_KEY, this.matchIgnoreWhitespaces);
	}
}
