/*
 * A model for reference objects whose Collection setter clears the list, then adds each element in
 * iteration order.
 */
package com.dynatrace.diagnostics.client.core.base;

import com.dynatrace.diagnostics.sdk.core.ReferenceObjectInterface;

import java.util.Collection;

public class ReferenceObjectBaseModel<T extends ReferenceObjectInterface<?>> extends BaseModel<T> {

	@Override
	public void setData(Collection<T> data) {
		clear();
		for(T obj : data) {
			dataList.add(obj);
		}
	}

}
