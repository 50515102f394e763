package com.dynatrace.diagnostics.keystore.obj;

/**
 * Selects keystore entries by the start of their alias; a filter without a prefix selects all.
 */
public class KeyStoreSearchFilter {

	private final String aliasPrefix;

	public KeyStoreSearchFilter(String aliasPrefix) {
		this.aliasPrefix = aliasPrefix;
	}

	public String getAliasPrefix() {
		return aliasPrefix;
	}
}
