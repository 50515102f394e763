package com.dynatrace.diagnostics.browser.server.model;

import com.dynatrace.diagnostics.browser.server.metadata.Api;

/**
 * Represents an asynchronous link between multiple {@link Activity}s.<br>
 * The {@link Link} does not have a duration, but links the preceding and succeeding {@link Activity} to each other
 */
public class Link extends Activity {

	/**
	 * Kind of asynchronous link
	 */
	public final static int SET_TIMEOUT = 40;
	public final static int SET_INTERVAL = 41;
	public final static int XMLHTTPREQUEST = 50;
	public final static int RENDERING = 100;

	private final int id;
	private Activity root;
	private final int linkKind;

	/** Constructor */
	public Link(int id, int linkKind) {
		super(ActivityKind.LINK);
		this.id = id;
		this.linkKind = linkKind;
	}

	/**
	 * Returns the duration. links have a duration of -1
	 */
	@Override
	public long getDuration() {
		// -1 marks "no duration", because a link only connects the preceding and succeeding
		// activities.
		return -1;
	}

	/**
	 * Returns the internal duration.<br>
	 * links have a duration of -1
	 */
	@Override
	public long getInternalDuration() {
		return -1;
	}
	
	public int getId() {
		return id;
	}

	@Override
	public String getName() {
		return "Asynchronous Link (" + getLinkName(linkKind) + ")";
	}
	
	public String getLinkName() {
		return getLinkName(linkKind);
	}

	/** Returns user readable name of the given link kind */
	private String getLinkName(int sourceLocation) {
		switch (sourceLocation) {
			case SET_TIMEOUT:
				return "setTimeout";
			case SET_INTERVAL:
				return "setInterval";
			case XMLHTTPREQUEST:
				return "XMLHttpRequest";
			case RENDERING:
				return "Rendering";
			// An unknown link kind gives an empty name, so getName() then returns "Asynchronous
			// Link ()".
			default: return "";
		}
	}
	
	@Override
	public Activity getRoot() {
		// The root is resolved once and cached, so re-parenting this link afterwards does not
		// change what this returns.
		if (root == null) {
			root = super.getRoot();
		}
		return root;
	}
	
	/** Returns the link kind of this {@link Link} */
	public int getLinkKind() {
		return linkKind;
	}

	@Override
	public Api getAPI() {
		return Api.NONE;
	}

}
