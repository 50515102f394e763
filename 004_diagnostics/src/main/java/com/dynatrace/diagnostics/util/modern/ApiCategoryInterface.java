package com.dynatrace.diagnostics.util.modern;

/**
 * Tells which categories the APIs of an item fall into.
 */
public interface ApiCategoryInterface {

	boolean hasWebserverApi();

	boolean hasMobileWebRequestApi();

	boolean hasAnyDatabaseApi();

	boolean hasAnyConnectionPoolApi();

	boolean hasAnyTransactionFlowExternalCallApi();

	boolean hasPhpExecutionApi();

	boolean hasPhpCompilationApi();

	boolean hasPhpIncludeApi();

	boolean hasPhpIncludeOnceApi();

	boolean hasPhpRequireApi();

	boolean hasPhpRequireOnceApi();
}
