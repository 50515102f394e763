package com.dynatrace.diagnostics.server.pathpostprocessing.categorization.base;

import com.dynatrace.diagnostics.server.pathpostprocessing.PathPostProcessor;

/**
 * Analyzes PurePaths to detect and apply proper PathCategoryTags.
 *
 * @see PathTag
 * @see PathCategory
 */
public interface PathCategoryDetector extends PathPostProcessor {

}
