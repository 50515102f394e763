/*
 * Test dashlet configuration that holds one text and writes it to and reads it from a memento
 * under the key "text". The base class handles the common dashlet state first in both directions.
 */
package com.dynatrace.diagnostics.sdk.dashboard;

import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/** The configuration of the dashlet type the tests register: a text. */
public class NotePortletConfig extends PortletConfig<DataModelConfig> {

	private String text;

	public NotePortletConfig(PortletTypeInterface type) {
		super(type);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
		super.saveState(memento, mementoCache);
		memento.putString("text", text);
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		super.restoreValidatedState(memento, cache);
		// A memento without the key leaves the text null.
		text = memento.getString("text", null);
	}
}
