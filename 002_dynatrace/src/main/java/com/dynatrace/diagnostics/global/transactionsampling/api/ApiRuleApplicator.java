package com.dynatrace.diagnostics.global.transactionsampling.api;

import com.dynatrace.diagnostics.core.inheritance.ClassInheritance;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.util.Collection;
import java.util.List;

public class ApiRuleApplicator {

	/**
	 * The actual implementation of the API rule evaluation.
	 *
	 * @param clsname
	 *            the full qualified class name including the package.
	 *
	 * @param apis
	 *            the Collection of API rules to apply.
	 *
	 * @param parents
	 *            The parent {@link ClassInheritance}, which are checked
	 *            on each class rule.
	 * @param interfaces
	 *            The interface {@link ClassInheritance}, which are checked
	 *            on each class rule.
	 *
	 * @param techType
	 *            The compile time constant for the tech type.
	 *
	 * @return An existing API Descriptor index or the unknown API as default,
	 *         if none of the given rules match.
	 */
	public static int applyApiRules(final String clsname, final List<APIRule> apis, int techType, Collection<ClassInheritance> parents, Collection<ClassInheritance> interfaces) {
		// -128: PHP tech type
		if (techType == -128) {
			// Tech type -128 always gets the "PHP" descriptor; no rules are consulted.
			return APICenter.createAPIDescriptor("PHP", false);
		}
		// Package part including the trailing dot, as package rules expect: "a.b.C" -> "a.b."; no
		// dot -> "".
		final String packagename = clsname.substring(0, clsname.lastIndexOf(".") + 1);
		APIRule curapi = null;

		if (apis != null) {
			// first pass with only package rules is much nicer for java, but not
			// okay for .net !
			for (int j = 0; j < apis.size(); ++j) {
				// The first rule in list order that matches wins, so the list order decides
				// precedence.
				curapi = apis.get(j);

				if (curapi.matches(clsname, packagename)) {
					break;
				}
				// Inheritance is checked only for class rules, and parents and interfaces must
				// then be non-null.
				if (curapi.isClassRule()) {

					if (curapi.matches(parents.iterator())) {
						break;
					}
					if (curapi.matches(interfaces.iterator())) {
						break;
					}
				}
				// Reset so that curapi is non-null after the loop only when a rule matched.
				curapi = null;
			}

			if (curapi != null) {
				int apiIndex = APICenter.createAPIDescriptor(curapi);

				assert apiIndex != APICenter.UNKNOWN_API_INDEX;

				return apiIndex;
			}
		}
		// No rule matched: the api is derived from the first package element. A class without a
		// package gets UNKNOWN_API_INDEX.
		return createGeneratedApiDescriptor(packagename, techType);
	}


	private static int createGeneratedApiDescriptor(String packagename, int techType) {
		String curstr = generateApiString(packagename, techType);

		if (curstr.isEmpty()) {
			return APICenter.UNKNOWN_API_INDEX;
		}

		return APICenter.createAPIDescriptor(curstr,false);
	}

	/**
	 * Generates a API name from a full qualified class or method name to scope
	 * all children nodes to one api even though they are from different
	 * packages.
	 * For tech type 1 a leading package element of at most three characters
	 * is cut off.
	 *
	 * @param clsname
	 *            the full qualified name including the package
	 *
	 * @param techType
	 *            The compile time constant for the tech type.
	 *
	 * @return the API generated from the name, or an empty string if the name
	 *         contains no package.
	 */
	public static String generateApiString(String clsname, int techType) {
		return generateApiStringInternal(clsname, techType, false);

	}

	public static String generateApiStringNonEmpty(String clsname, int techType) {
		return generateApiStringInternal(clsname, techType, true);
	}

	private static String generateApiStringInternal(String clsname, int techType, boolean nonEmpty) {
		// Control characters are stripped before any dot position is taken.
		String curstr = clsname.replaceAll("\\p{Cc}", "");
		int pos = curstr.indexOf(".");

		// Tech type 1 only: a first element of at most three characters is dropped if something
		// follows the dot, e.g. "com.acme.Foo" -> "acme.Foo". With no dot (pos -1) the string is
		// unchanged.
		if (techType == 1 && pos <= 3 && pos < curstr.length() - 1) {
			curstr = curstr.substring(pos + 1);
			pos = curstr.indexOf(".");
		} // else do nothing

		if (pos >= 0) {
			// Keeps only the first element: "acme.Foo" -> "Acme".
			curstr = curstr.substring(0, pos);
			return TextUtils.capitalize(curstr);
		} else if (nonEmpty) {
			if (curstr.isEmpty()) {
				return Messages.ApiRuleApplicator_DEFAULT_API_NAME;
			}
			return TextUtils.capitalize(curstr);
		}

		return "";
	}

	/* returns the capitalized name for names without a dot, otherwise the
	 * last two elements capitalized and separated by a space.
	 */
	@SuppressWarnings("nls")
	public static String generateFinegrainedApiString(String clsname) {
		if (clsname != null && clsname.length() > 1) {
			if (clsname.endsWith(".")) {
				// remove tailing '.' from e.g. .init, .ctor, .cctor
				clsname = clsname.substring(0, clsname.length() - 1);
			}

			// "a.b.Cls.run" -> "Cls Run". With one dot, pos2 is -1 and the whole prefix is used:
			// "Cls.run" -> "Cls Run".
			int pos = clsname.lastIndexOf(".", clsname.length() - 1);
			if (pos < 0) {
				// no dot left: use the whole name
				return TextUtils.capitalize(clsname);
			}

			String api = clsname.substring(pos + 1);
			int pos2 = clsname.lastIndexOf(".", pos - 1);
			String clas = clsname.substring(pos2 + 1, pos);

			return TextUtils.capitalize(clas) + " " + TextUtils.capitalize(api);
		}
		return "";
	}

}
