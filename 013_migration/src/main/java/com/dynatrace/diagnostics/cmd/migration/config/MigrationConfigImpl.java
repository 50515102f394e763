package com.dynatrace.diagnostics.cmd.migration.config;

import com.dynatrace.diagnostics.cmd.migration.Constants;
import com.dynatrace.diagnostics.cmd.migration.ini.AutoIniRule;
import com.dynatrace.diagnostics.cmd.migration.util.DTVersion;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Rules are checked in list order and the first match decides. The order of the add and set calls
 * therefore sets priority.
 */
public class MigrationConfigImpl extends AbstractMigrationConfig implements
		MutableMigrationConfig, Constants {

	private ArrayList<MigrationRule> migrationRules = new ArrayList<MigrationRule>();
	private final Set<ActiveRule> activeRules = new HashSet<ActiveRule>();
	private boolean forceClassCacheMigration = false;

	@Override
	public ArrayList<MigrationRule> getRules() {
		return migrationRules;
	}

	@Override
	public void addNextMigrationRule(MigrationRule a_migrationRule) {
		if (a_migrationRule == null) {
			throw new IllegalArgumentException("rule cannot be null");
		}

		this.migrationRules.add(a_migrationRule);

	}

	/**
	 * 
	 * @param a_path
	 * @param a_targetInstallVersion
	 *            the version of the targeted installation. A matching rule
	 *            with a minimum target version only applies its strategy if
	 *            this version is at least that minimum; otherwise the path is
	 *            collected.
	 * @return IGNORE if no rule is matching
	 */
	@Override
	public MigrationStrategy getStrategy(String a_path,
			DTVersion a_targetInstallVersion) {
		// Each rule's regex is compiled on every call. A bad pattern only shows up, as
		// IllegalArgumentException, when a path reaches that rule.
		checkPath(a_path);

		for (int i = 0; i < migrationRules.size(); i++) {
			MigrationRule currentRule = migrationRules.get(i);
			// The whole path must match, and later rules are never consulted once one matches.
			if (isMatching(a_path, currentRule.getPattern())) {
				DTVersion minTargetVer = currentRule.getMinTargetVersion();

				if (minTargetVer == null) {
					return currentRule.getStrategy();
				} else {
					// the path shall be migrated only if the target
					// version is at least the required target version
					if (a_targetInstallVersion != null
							&& a_targetInstallVersion
									.isGreaterThanOrEquals(minTargetVer)) {
						return currentRule.getStrategy();
					}

					// A rule that matched but whose minimum target version is not met, or whose
					// target version is unknown, still collects the path. It never falls through
					// to the next rule.
					return MigrationStrategy.COLLECT;
				}
			}
		}
		return MigrationStrategy.IGNORE;
	}

	@Override
	public void setForceClassCacheMigration(boolean a_forceClassCacheMigration) {
		boolean oldValue = this.forceClassCacheMigration;
		this.forceClassCacheMigration = a_forceClassCacheMigration;

		// add/remove corresponding rule
		if (!oldValue && a_forceClassCacheMigration) {
			// add to the 1st index
			ArrayList<MigrationRule> newRules = new ArrayList<MigrationRule>(
					migrationRules.size() + 1);
			// Placed first so it overrides every other rule.
			newRules.add(MigrationRule.CLASS_CACHE_MIGRATION_RULE);
			for (int i = 0; i < migrationRules.size(); i++) {
				newRules.add(migrationRules.get(i));
			}

			this.migrationRules = newRules;

		} else if (oldValue && !a_forceClassCacheMigration) {
			// remove it
			ArrayList<MigrationRule> newRules = new ArrayList<MigrationRule>(
					migrationRules.size() - 1);
			// Drops index 0, which holds the class cache rule as long as nothing else was put in
			// front of it since.
			for (int i = 1; i < migrationRules.size(); i++) {
				newRules.add(migrationRules.get(i));
			}
			this.migrationRules = newRules;
		}

	}

	@Override
	public void setAgentResModification(boolean a_agentResModfication) {
		if (a_agentResModfication) {
			// activeRules is a set, so repeated calls keep a single instance.
			this.activeRules.add(ActiveAgentResRule.get());
		} else {
			this.activeRules.remove(ActiveAgentResRule.get());
		}
	}

	@Override
	public void setAgentRes(boolean a_agentRes) {

		// TODO append/overwritten exclusions... => own method (rules are
		// re-added!)
		this.migrationRules.remove(MigrationRule.UPDATE_AGENTRES_RULE);
		this.migrationRules.remove(MigrationRule.GA_AGENTRES_RULE);

		// Both rules were removed above, so repeated calls never duplicate them. Re-adding appends
		// them at the end, below every existing rule in priority.
		if (a_agentRes) {

			// TODO check versions... and add agentres-x.jar only!
			this.migrationRules.add(MigrationRule.UPDATE_AGENTRES_RULE);
			this.migrationRules.add(MigrationRule.GA_AGENTRES_RULE);
		}
	}

	@Override
	public void setAutoIni(boolean a_autoIni) {
		// After each call exactly one of MANUAL_INI_RULE and COLLECT_INI_RULE is present.
		// AutoIniRule is active only when the flag is true.
		this.activeRules.remove(AutoIniRule.get());

		this.migrationRules.remove(MigrationRule.MANUAL_INI_RULE);
		this.migrationRules.remove(MigrationRule.COLLECT_INI_RULE);

		if (a_autoIni) {
			this.migrationRules.add(MigrationRule.COLLECT_INI_RULE);
			this.activeRules.add(AutoIniRule.get());

		} else {

			this.migrationRules.add(MigrationRule.MANUAL_INI_RULE);

		}
	}

	@Override
	public Set<ActiveRule> getActiveRules() {
		return activeRules;
	}

	/**
	 * 
	 * @param a_path
	 * @param a_regex
	 *            regular expression the whole path has to match
	 */

	private static boolean isMatching(String a_path, String a_regex) {

		Pattern regexPattern;
		try {
			regexPattern = Pattern.compile(a_regex);
		} catch (PatternSyntaxException pse) {
			throw new IllegalArgumentException(
					"Failed to parse regex for checking migration rules: "
							+ a_regex, pse);
		}
		Matcher regexMatcher = regexPattern.matcher(a_path);
		return regexMatcher.matches();

	}

	@Override
	public String toString() {
		// Lists the rules in priority order, one per line.
		StringBuffer sb = new StringBuffer();

		sb.append("<");
		sb.append("migrationrules");
		sb.append(">");
		sb.append(NEW_LINE);

		for (MigrationRule rule : migrationRules) {
			sb.append(" ");
			sb.append(rule.toXML());
			sb.append(NEW_LINE);
		}

		sb.append("</");
		sb.append("migrationrules");
		sb.append(">");
		sb.append(NEW_LINE);
		return sb.toString();
	}

}
