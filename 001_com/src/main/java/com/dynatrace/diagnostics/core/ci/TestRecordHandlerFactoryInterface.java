package com.dynatrace.diagnostics.core.ci;

/**
 * A TestRecordHandler can be registered for every TestType.
 */
public interface TestRecordHandlerFactoryInterface {
	
	/** 
	 * @return null if no handler is registered
	 */
	TestRecordHandlerInterface getTestRecordHandler(TestType testType);
	
	/**
	 * Stores the handler that getTestRecordHandler returns for this TestType.
	 */
	void registerTestRecordHandler(TestType testType, TestRecordHandlerInterface testRecordHandler);

}
