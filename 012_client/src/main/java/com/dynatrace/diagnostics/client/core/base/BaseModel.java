/*
 * Holds a list of elements as a dashboard data model, backed by one ArrayList created at
 * construction and refilled in place. Both setData overloads clear that list before copying in the
 * new elements, so the list object itself is never replaced. Filtering is not supported: the
 * filter methods do nothing and report that there is no filter.
 */
package com.dynatrace.diagnostics.client.core.base;

import com.dynatrace.diagnostics.sdk.dashboard.DataModelInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public class BaseModel<T> implements DataModelInterface<List<T>> {
	
	private static final String BASE_MODEL = "BaseModel";
	protected ArrayList<T> dataList = null;
	
	public BaseModel() {
		dataList = new ArrayList<T>();
	}
	
	public String getIdentifier() {
		return BASE_MODEL;
	}

	public BaseModel(Collection<T> data) {
		this();
		setData(data);
	}

	public void setData(Collection<T> data) {
		clear();
		dataList.addAll(data);
	}

	/**
	 * Returns the backing list itself, so changes a caller makes to it show up in the model.
	 */
	public List<T> getData() {
		return dataList;
	}

	public void clear() {
		dataList.clear();
	}

	public Object[] getDataObjects() {
		return dataList.toArray();
	}

	public int size() {
		return dataList.size();
	}

	@SuppressWarnings({"unused", "rawtypes"})
	public void sort(Comparator<?> comparator) {
	}

	/** Replaces the data by the given elements. */
	public void setData(List<T> data) {
		dataList.clear();
		dataList.addAll(data);
	}

	/**
	 * Exchanges two positions: for example, swap(0, 2) on [a, b, c] gives [c, b, a]. An index
	 * outside the list throws from ArrayList.get.
	 */
	public void swap(int index1, int index2) {
		T v1 = dataList.get(index1);
		dataList.set(index1, dataList.get(index2));
		dataList.set(index2, v1);
	}
	
	/**
	 * Default filter methods: this model does not filter.
	 */
	public String getCurrentFilter() {
		return null;
	}


	public void applyFilter(String content) {
	}
	
	public void clearFilter() {
	}
	
	public boolean isFilterable(){
		return false;
	}

	public boolean hasEqualFilter(String content) {
		return false;
	}
	
	public void forceFilter() {		
	}
}
