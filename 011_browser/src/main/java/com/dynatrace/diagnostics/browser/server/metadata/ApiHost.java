/*
 * Gives out one shared Api per name, creating and coloring a new one from a palette generator the
 * first time a name is asked for. The map is synchronized, and get holds its lock across lookup
 * and insert, so concurrent callers asking for the same new name get the same instance. serialize
 * writes a count and then each Api, and deserialize reads them back by name.
 */
package com.dynatrace.diagnostics.browser.server.metadata;

import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.util.ColorPaletteGenerator;
import com.dynatrace.diagnostics.util.ui.RgbColors;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ApiHost {
	
	private final Map<String, Api> map = Collections.synchronizedMap(new HashMap<String, Api>());
	
	
	private final ColorPaletteGenerator generator;
	
	public ApiHost(int numApis) {
		generator = new ColorPaletteGenerator(numApis + 1);
		// The palette is consumed in a fixed order, so these skipped slots and the one below keep
		// dynamically named Apis off the colors set aside for the preregistered entries.
		generator.next();  // dynatrace: black
		generator.next();  // failed: "fixed red"
		add(Api.DOM);
		generator.next();
		add(new Api(MessageConstants.CHART_OTHERS, RgbColors.GREY));
	}
	
	private void add(Api api) {
		map.put(api.getName(), api);
	}
	
	
	/**
	 * The NONE name is never stored; it always returns the shared constant.
	 */
	public Api get(String name) {
		if (name.equals(MessageConstants.STATISTICS_API_NONE))
			return Api.NONE;

		synchronized (map) {
			Api api = map.get(name);
			if (api == null)
				add(api = new Api(name, generator.next()));
			return api;
		}
	}
	
	public void serialize(DataOutputStream out) throws IOException {
		synchronized (map) {
			out.writeInt(map.size());
			for (Api api : map.values())
				api.serialize(out);
		}
	}

	/**
	 * Entries read here replace any existing entry with the same name, such as the preregistered
	 * DOM entry, and the palette is not advanced.
	 */
	public void deserialize(DataInputStream in) throws IOException {
		int num = in.readInt();
		for (int i = 0; i < num; i++) {
			Api api = new Api();
			api.deserialize(in);
			map.put(api.getName(), api);
		}
	}
}
