/*
 * Serves MD5 checksums of files from one shared cache, so a file is hashed only once while its
 * path, size and modification time stay the same.
 */
package com.dynatrace.diagnostics.bootstrap;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

enum ChecksumProvider {
	INSTANCE;

	/**
	 * Entries expire seven days after they were last accessed.
	 */
	private final LoadingCache<FileMetaInfo, String> md5Cache = CacheBuilder.newBuilder().expireAfterAccess(7, TimeUnit.DAYS)
			.build(new CacheLoader<FileMetaInfo, String>() {
				@Override
				public String load(FileMetaInfo key) throws Exception {
					return Md5Checksum.computeMd5Hex(key.toFile());
				}
			});

	String getMd5Checksum(FileMetaInfo metaInfo) throws ExecutionException {
		return md5Cache.get(metaInfo);
	}
}
