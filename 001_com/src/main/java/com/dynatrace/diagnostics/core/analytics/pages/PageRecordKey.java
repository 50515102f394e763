/*
 * Map key wrapping a page title, with equality by title and a hash computed once at construction,
 * which holds because the title is final.
 */
package com.dynatrace.diagnostics.core.analytics.pages;

public class PageRecordKey {
	private final String pageTitle;
	private final int hash;

	public PageRecordKey(String pageTitle) {
		this.pageTitle = pageTitle;
		this.hash = computeHash();
	}
	// compute constant hashCode
	private int computeHash() {
		// A null title contributes 0, giving a hash of 31*1+0 = 31; otherwise the hash is 31 plus
		// the title's hash, and int overflow wraps.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((pageTitle == null) ? 0 : pageTitle.hashCode());
		return result;
	}

	public String getPageTitle() {
		return pageTitle;
	}

	@Override
	public String toString() {
		return "PageRecordKey [Title=" + pageTitle + "]";
	}

	@Override
	public int hashCode() {
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PageRecordKey other = (PageRecordKey) obj;
		// Two null titles count as equal.
		if (pageTitle == null) {
			if (other.pageTitle != null)
				return false;
		} else if (!pageTitle.equals(other.pageTitle))
			return false;
		return true;
	}

}
