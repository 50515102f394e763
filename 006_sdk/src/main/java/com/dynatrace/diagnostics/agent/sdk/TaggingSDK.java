package com.dynatrace.diagnostics.agent.sdk;

/***************************************************************************
 * SDK used to handle dynaTrace path tags. It allows an application to
 * continue an existing dynaTrace tagged path in another thread and to
 * insert path links.<br>
 * <br>
 * Application can get a reference to a TaggingSDK object by using:<br>
 * <br>
 * <code>AgentSDKFactory.createTaggingSDK()</code><br>
 * <br>
 * In a thread pool scenario the <code>createServerPathRunnable</code>
 * method can be used to get a wrapped <code>Runnable</code> that sets the tag
 * of the creating thread and calls <code>startServerPath</code> and
 * <code>endServerPath</code> around the wrapped <code>Runnable</code>.
 **************************************************************************/
public interface TaggingSDK {
	
	/***************************************************************************
	 * Returns the tag value associated with the current thread as byte array.<br>
	 * <br>
	 * If no tag is present the default TaggingSDK implementation returns an
	 * array filled with -1 values (not a NULL array).
	 **************************************************************************/
	public byte[] getTag();
	
	/***************************************************************************
	 * Returns the current tag (if present) as String, otherwise an empty
	 * String.
	 **************************************************************************/
	public String getTagAsString();
	
	/***************************************************************************
	 * Sets the tag value associated with the current thread.<br>
	 * <br>
	 * <b>Note:</b> If a dynaTrace tag is already present in the current thread,
	 * it is kept and the given tag is ignored.
	 * @param tag the tag as byte array.
	 **************************************************************************/
	public void setTag(byte[] tag);

	/***************************************************************************
	 * Sets the tag value associated with the current thread from a String
	 * as returned by {@link #getTagAsString()}.
	 * 
	 * @param tag
	 *            the tag as String.
	 **************************************************************************/
	public void setTagFromString(String tag);
	
	/***************************************************************************
	 * Inserts a client path link for the tag of the current thread.
	 * @param isAsync true for an asynchronous link, false for a synchronous one.
	 **************************************************************************/
	public void linkClientPath(boolean isAsync);
	
	/***************************************************************************
	 * Starts a new path in the current thread using the tag information set
	 * by {@link #setTag(byte[])} or {@link #setTagFromString(String)}. <br>
	 * <br>
	 * If the current thread is already tagged, the call is counted and the
	 * matching call of {@link #endServerPath()} is skipped.
	 **************************************************************************/
	public void startServerPath();

	/***************************************************************************
	 * Ends the path started by {@link #startServerPath()} in the current thread.
	 **************************************************************************/
	public void endServerPath();

	/***************************************************************************
	 * Creates a Runnable wrapper for the given Runnable. The tag is retrieved
	 * from the current Thread; when the wrapper is run, it sets that tag and
	 * runs the given Runnable on a server path.
	 *  
	 * @param runnable
	 *            the Runnable to wrap.
	 * @return the tagged <code>Runnable</code>
	 **************************************************************************/
	public Runnable createServerPathRunnable(Runnable runnable);
}
