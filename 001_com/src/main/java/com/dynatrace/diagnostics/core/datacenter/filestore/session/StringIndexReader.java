/*
 * Builds an ApiStringMap from two pool files: the index pool maps consecutive indices to string
 * offsets, and the string pool maps those offsets to API names. The constructor loads every entry
 * present, and refreshApiStringMap later appends only the entries added since.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileReader;
import com.dynatrace.diagnostics.core.datacenter.serapi.Disposable;
import com.dynatrace.diagnostics.global.apimapping.ApiStringMap;

import java.io.IOException;

public class StringIndexReader implements Disposable {

	private final PoolFileReader<String, Long> stringPoolReader;
	private final PoolFileReader<Long, Integer> indexPoolReader;
	private boolean disposed = false;
	private ApiStringMap apiStringMap;

	// index 0 is not used
	private int nextIndex = 1;

	public StringIndexReader(PoolFileReader<String, Long> stringPoolReader, PoolFileReader<Long, Integer> indexPoolReader) throws IOException {
		this.stringPoolReader = stringPoolReader;
		this.indexPoolReader = indexPoolReader;
		this.apiStringMap = new ApiStringMap();
		loadApis();
	}

	/**
	 * nextIndex keeps its value between calls, so each run resumes at the first unloaded index and
	 * stops at the first index the index pool reports as EOF.
	 */
	synchronized private void loadApis() throws IOException {
		for (int i = nextIndex; !indexPoolReader.isEOF(nextIndex); nextIndex++) {
			Long stringOffset = indexPoolReader.resolve(nextIndex);
			String api = stringPoolReader.resolve(stringOffset);
			apiStringMap.addApi(api);
		}
	}

	public void refreshApiStringMap() throws IOException {
		loadApis();
	}

	public ApiStringMap getApiStringMap() {
		return this.apiStringMap;
	}

	/**
	 * disposed is set in finally, so after the first call, even one that throws, later calls do
	 * nothing.
	 */
	@Override
	public void dispose() throws Exception {
		if (!disposed) {
			try {
				stringPoolReader.dispose();
				indexPoolReader.dispose();
			}
			finally {
				disposed = true;
			}

		}
	}
}
