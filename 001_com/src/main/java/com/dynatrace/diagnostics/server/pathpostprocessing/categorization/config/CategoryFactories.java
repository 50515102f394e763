/*
 * Builds runtime path categories from their persisted configuration, using one factory per
 * category kind. CategoryFactoryBase holds the shared steps: it walks the persisted category's
 * tags, converts each one through the subclass's createTag, and then wraps the resulting list
 * through createCategory. Each concrete factory only copies the persisted tag's bit position, name
 * and kind-specific thresholds into the matching runtime tag constructor. The factories hold no
 * state, so one instance serves every call, and CategoryMapper chooses which one to use by the
 * persisted category's class.
 */
package com.dynatrace.diagnostics.server.pathpostprocessing.categorization.config;

import com.dynatrace.diagnostics.global.configuration.pathcategorization.base.PersistentBaseCategory;
import com.dynatrace.diagnostics.global.configuration.pathcategorization.base.PersistentBaseTag;
import com.dynatrace.diagnostics.global.configuration.pathcategorization.tags.PersistentAsyncTag;
import com.dynatrace.diagnostics.global.configuration.pathcategorization.tags.PersistentComplexityTag;
import com.dynatrace.diagnostics.global.configuration.pathcategorization.tags.PersistentDbRelatedTag;
import com.dynatrace.diagnostics.global.configuration.pathcategorization.tags.PersistentHttpCodeTag;
import com.dynatrace.diagnostics.global.configuration.pathcategorization.tags.PersistentResponseTimeTag;
import com.dynatrace.diagnostics.global.configuration.pathcategorization.tags.PersistentSizeTag;
import com.dynatrace.diagnostics.global.configuration.pathcategorization.tags.PersistentThreadingTag;
import com.dynatrace.diagnostics.global.configuration.pathcategorization.tags.PersistentWebServiceTag;
import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.base.PathCategory;
import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.base.PathTag;
import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.categories.async.AsyncCategory;
import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.categories.async.AsyncTag;
import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.categories.complexity.ComplexityCategory;
import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.categories.complexity.ComplexityTag;
import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.categories.dbrelated.DbRelatedCategory;
import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.categories.dbrelated.DbRelatedTag;
import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.categories.http.HttpCodeCategory;
import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.categories.http.HttpCodeTag;
import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.categories.responsetime.ResponseTimeCategory;
import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.categories.responsetime.ResponseTimeTag;
import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.categories.size.SizeCategory;
import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.categories.size.SizeTag;
import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.categories.threading.ThreadingCategory;
import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.categories.threading.ThreadingTag;
import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.categories.webservice.WebServiceCategory;
import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.categories.webservice.WebServiceTag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CategoryFactories {

	// ---------------------- Category factories ----------------------------

	interface CategoryFactory {
		/**
		 * Turns one persisted category config into its runtime category. The tags inside the
		 * config must be of the persisted tag type that the chosen factory expects.
		 */
		PathCategory<?> create(PersistentBaseCategory categoryConfig);
	}

	/**
	 * TAG is the runtime tag type a subclass produces, and PERSISTENT_TAG is the persisted tag
	 * type it reads from.
	 */
	private static abstract class CategoryFactoryBase<TAG extends PathTag, PERSISTENT_TAG extends PersistentBaseTag>
			implements CategoryFactory {

		@Override
		public PathCategory<?> create(PersistentBaseCategory categoryConfig) {
			// Sized to the tag count up front, so the list never regrows. Tags keep the iteration
			// order of the config's tag map values.
			final List<TAG> tags = new ArrayList<>(categoryConfig.getTags().size());
			// The raw double cast lets each map value be read as PersistentBaseTag without a
			// compile-time check. The for-each still checks every element at run time, so a value
			// of another type throws ClassCastException here.
			for (PersistentBaseTag baseTag : (Collection<PersistentBaseTag>) (Collection) categoryConfig.getTags().values()) {
				// This cast is erased to PersistentBaseTag and checks nothing itself. A tag of the
				// wrong persisted subtype fails with ClassCastException only when it reaches the
				// subclass's createTag.
				@SuppressWarnings("unchecked") PERSISTENT_TAG tagConfig = (PERSISTENT_TAG) baseTag;
				tags.add(createTag(tagConfig));
			}
			// An empty tag map yields a category with an empty tag list, not null.
			return createCategory(tags);
		}

		/**
		 * Called once per persisted tag. Every subclass here passes the bit position and name
		 * through unchanged, followed by its own thresholds.
		 */
		protected abstract TAG createTag(PERSISTENT_TAG tagConfig);

		/**
		 * Receives the fully converted list. Each subclass wraps it in its category as is, without
		 * filtering or reordering.
		 */
		protected abstract PathCategory<?> createCategory(List<TAG> tags);

	}

	/**
	 * Response-time tags carry one extra value, the minimum time.
	 */
	static class ResponseTimeCategoryFactory
			extends CategoryFactoryBase<ResponseTimeTag, PersistentResponseTimeTag> {

		@Override
		protected ResponseTimeTag createTag(PersistentResponseTimeTag tagConfig) {
			return new ResponseTimeTag(
					tagConfig.getBitPosition(),
					tagConfig.getName(),
					tagConfig.getMinTime());
		}

		@Override
		protected PathCategory<?> createCategory(List<ResponseTimeTag> tags) {
			return new ResponseTimeCategory(tags);
		}

	}

	/**
	 * Async tags carry one extra value, the minimum async-to-response-time ratio.
	 */
	static class AsyncCategoryFactory
			extends CategoryFactoryBase<AsyncTag, PersistentAsyncTag> {

		@Override
		protected AsyncTag createTag(PersistentAsyncTag tagConfig) {
			return new AsyncTag(
					tagConfig.getBitPosition(),
					tagConfig.getName(),
					tagConfig.getMinAsyncToResponseTimeRatio());
		}

		@Override
		protected PathCategory<?> createCategory(List<AsyncTag> tags) {
			return new AsyncCategory(tags);
		}

	}

	/**
	 * Threading tags carry one extra value, the minimum thread count.
	 */
	static class ThreadingCategoryFactory
			extends CategoryFactoryBase<ThreadingTag, PersistentThreadingTag> {

		@Override
		protected ThreadingTag createTag(PersistentThreadingTag tagConfig) {
			return new ThreadingTag(
					tagConfig.getBitPosition(),
					tagConfig.getName(),
					tagConfig.getMinThreads());
		}

		@Override
		protected PathCategory<?> createCategory(List<ThreadingTag> tags) {
			return new ThreadingCategory(tags);
		}

	}

	/**
	 * Complexity tags carry two extra values, the minimum agent count and then the minimum node
	 * count, in that constructor order.
	 */
	static class ComplexityCategoryFactory
			extends CategoryFactoryBase<ComplexityTag, PersistentComplexityTag> {

		@Override
		protected ComplexityTag createTag(PersistentComplexityTag tagConfig) {
			return new ComplexityTag(
					tagConfig.getBitPosition(),
					tagConfig.getName(),
					tagConfig.getMinAgents(),
					tagConfig.getMinNodes());
		}

		@Override
		protected PathCategory<?> createCategory(List<ComplexityTag> tags) {
			return new ComplexityCategory(tags);
		}

	}

	static class DbRelatedCategoryFactory
			extends CategoryFactoryBase<DbRelatedTag, PersistentDbRelatedTag> {

		@Override
		protected DbRelatedTag createTag(PersistentDbRelatedTag tagConfig) {
			// The four thresholds are passed positionally as total exec count, single exec count,
			// single time and total time, so this order must match DbRelatedTag's constructor
			// parameters.
			return new DbRelatedTag(
					tagConfig.getBitPosition(),
					tagConfig.getName(),
					tagConfig.getTotalExecCountTreshold(),
					tagConfig.getSingleExecCountTreshold(),
					tagConfig.getSingleTimeTreshold(),
					tagConfig.getTotalTimeTreshold());
		}

		@Override
		protected PathCategory<?> createCategory(List<DbRelatedTag> tags) {
			return new DbRelatedCategory(tags);
		}

	}

	static class HttpCodeCategoryFactory
			extends CategoryFactoryBase<HttpCodeTag, PersistentHttpCodeTag> {

		@Override
		protected HttpCodeTag createTag(PersistentHttpCodeTag tagConfig) {
			// The minimum and maximum HTTP codes are passed in that order and bound the status
			// range the tag covers.
			return new HttpCodeTag(
					tagConfig.getBitPosition(),
					tagConfig.getName(),
					tagConfig.getHttpCodeMin(),
					tagConfig.getHttpCodeMax());
		}

		@Override
		protected PathCategory<?> createCategory(List<HttpCodeTag> tags) {
			return new HttpCodeCategory(tags);
		}

	}

	static class WebServiceCategoryFactory
			extends CategoryFactoryBase<WebServiceTag, PersistentWebServiceTag> {

		@Override
		protected WebServiceTag createTag(PersistentWebServiceTag tagConfig) {
			// Six thresholds are passed positionally after the name, so their order here must
			// match WebServiceTag's constructor parameters.
			return new WebServiceTag(
					tagConfig.getBitPosition(),
					tagConfig.getName(),
					tagConfig.getTotalRequestResponseSize(),
					tagConfig.getTotalWebServiceCallCount(),
					tagConfig.getSingleWebServiceTimeThreshold(),
					tagConfig.getTotalSameWebServiceCallCount(),
					tagConfig.getHighWebServiceTimeThreshold(),
					tagConfig.getSlowTriggerTimeThreshold());
		}

		@Override
		protected PathCategory<?> createCategory(List<WebServiceTag> tags) {
			return new WebServiceCategory(tags);
		}

	}

	/**
	 * Size tags carry one extra value, the minimum size.
	 */
	static class SizeCategoryFactory
			extends CategoryFactoryBase<SizeTag, PersistentSizeTag> {

		@Override
		protected SizeTag createTag(PersistentSizeTag tagConfig) {
			return new SizeTag(
					tagConfig.getBitPosition(),
					tagConfig.getName(),
					tagConfig.getMinSize());
		}

		@Override
		protected PathCategory<?> createCategory(List<SizeTag> tags) {
			return new SizeCategory(tags);
		}

	}
}
