/*
 * Represents a named API that collects distinct class names and can be merged into another Api.
 * After merging, the class count, display name and sort order all come from the merge target. The
 * target's count is the sum of its own classes and those of every Api merged into it. The static
 * helpers measure a dotted name by counting its dots and strip name parts.
 */
package com.dynatrace.diagnostics.server.interfaces.sampling.data;

import com.dynatrace.diagnostics.util.serializer.SupportedTypes;

import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class Api implements Comparable<Api> {

	private String name;
	private final Set<String> classNames = new HashSet<String>();
	private Api mergedApi = null;
	@SupportedTypes("java.util.TreeSet")
	private SortedSet<Api> mergedApis;
	/**
	 * Counts classes that belong to Apis merged into this one, including classes they receive
	 * after the merge.
	 */
	private int mergedClassCount = 0;

	public Api(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getClassCount() {
		return mergedApi == null ? classNames.size() + mergedClassCount : mergedApi.getClassCount();
	}

	public void update(String className) {
		// Only a class name the set did not already hold raises the target's count, so a duplicate
		// is counted once.
		if (classNames.add(className) && mergedApi != null) {
			mergedApi.mergedClassCount++;
		}
	}

	@Override
	public String toString() {
		return getNiceName();
	}

	public String getNiceName() {
		return mergedApi == null ? name : mergedApi.toString();
	}

	@Override
	public int compareTo(Api a) {
		// A merged Api sorts as its target does, while equals and hashCode still use its own name.
		return mergedApi == null ? name.compareTo(a.name) : mergedApi.compareTo(a);
	}

	public void setMergedApi(Api mergedApi) {
		assert this.mergedApi == null : "api is already merged";
		// The target takes this Api's current count once; later additions reach the target through
		// update.
		mergedApi.mergedClassCount += getClassCount();
		this.mergedApi = mergedApi;
		mergedApi.addMergedApi(this);
	}

	private void addMergedApi(Api api) {
		if (mergedApis == null) {
			mergedApis = new TreeSet<Api>();
		}
		mergedApis.add(api);
	}

	public boolean isMerged() {
		return mergedApi != null;
	}

	public int getNameDepth() {
		return getNameDepth(name);
	}

	public static int getNameDepth(String apiName) {
		if (apiName.length() == 0) {
			return -1;
		}
		// Counts dots from the start of the name. For "a.b.c" the dots at 1 and 3 give 2, and
		// "a.b." gives 2 - 1 = 1 for the trailing dot. A dot at index 0 ends the loop, so ".a"
		// gives 0.
		int dots = -1;
		int count = 0;
		while ((dots = apiName.indexOf('.', dots + 1)) > 0) {
			count++;
		}
		if (apiName.endsWith(".")) {
			count--;
		}
		return count;
	}

	public static boolean hasApiName(String className) {
		// For example, "Foo" has depth 0 and gives false, while "a.Foo" has depth 1 and gives
		// true.
		return getNameDepth(className) > 0;
	}

	public static String getParentPackageName(String className) {
		// "a.b.C" gives "a.b", and "a.b." first loses its trailing dot and gives "a".
		if (className.endsWith(".")) {
			className = className.substring(0, className.length() - 1);
		}
		int lastDot = className.lastIndexOf('.');
		return className.substring(0, lastDot);
	}

	public String stripLeadingNamePart() {
		assert getNameDepth() >= 1;
		// For example, "a.b.C" gives "b.C".
		int firstDot = name.indexOf('.');
		return name.substring(firstDot + 1, name.length());
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Api && name.equals(((Api) obj).name);
	}
}
