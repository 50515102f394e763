/*
 * Collects a page's data while it is being assembled: browser index, URL, start, end,
 * document-complete and CPU times (-1 until set), plus requests, activities, sub paths, JavaScript
 * engine time spans and paint activities. addRequest and addEngine also point each request or
 * engine back at this object, and removeRequest clears that link. copy() duplicates the scalar
 * values but shares every list, so changes made through one object show up in the other. The
 * private no-arg constructor is used only by copy, which then fills all fields.
 */
package com.dynatrace.diagnostics.browser.server.model;

import java.util.ArrayList;
import java.util.List;

class PageInfo {

	//-- Internal Fields
	private int browser;
	private String url;
	private String navigateCompleteUrl;
	private long start;
	private long end;
	private long documentComplete;
	private boolean isNavigateError;
	private long cpuTimeStart;
	private long cpuTimeEnd;
	
	
	private PageInfo parent;
	private List<NetworkRequest> requests;
	private List<Activity> activities;
	private List<Activity> subPaths;
	private List<Long> javaScriptStart; 
	private List<Long> javaScriptEnd;
	private List<ScriptEngine> engines;
	private List<MozAfterPaintActivity> mozAfterPaintActivities;
	
	private PageInfo() {}
	
	/**
	 * Replaces the list reference; copies made earlier keep the previous list.
	 */
	public void setActivities(ArrayList<Activity> activities) {
		this.activities = activities;
	}

	public void removeActivity(Activity rootOfTarget) {
		activities.remove(rootOfTarget);
	}
	
	/**
	 * End, document complete and CPU end start at -1 and are filled in later through their
	 * setters.
	 */
	public PageInfo(int browser, long start, long cpuTimeStart, String url) {
		
		this.requests = new ArrayList<NetworkRequest>();
		this.activities = new ArrayList<Activity>();
		this.javaScriptStart = new ArrayList<Long>();
		this.javaScriptEnd = new ArrayList<Long>();
		this.subPaths = new ArrayList<Activity>();
		this.engines = new ArrayList<ScriptEngine>();
		this.mozAfterPaintActivities = new ArrayList<MozAfterPaintActivity>();
		
		this.url = url;
		this.browser = browser;
		this.start = start;
		this.end = -1;
		this.documentComplete = -1;
		this.cpuTimeStart = cpuTimeStart;
		this.cpuTimeEnd = -1;
	}
	
	//-- Setters/Getters
	
	public int getBrowser() {
		return browser;
	}
	
	public String getUrl() {
		return url;
	}

    public void setNavigateCompleteUrl(String url) {
        this.navigateCompleteUrl = url;
    }
    
    public String getNavigateCompleteUrl() {
    	return navigateCompleteUrl;
    }

	public long getStart() {
		return start;
	}
	
	public void setEnd(long time) {
		end = time;
    }
	
	public long getEnd() {
		return end;
	}
	
	public void setDocumentComplete(long documentComplete) {
		this.documentComplete = documentComplete;
	}
	
	public long getDocumentComplete() {
		return documentComplete;
	}
    
	public void setNavigateError(boolean isNavigateError) {
		this.isNavigateError = isNavigateError;
	}

	public boolean isNavigateError() {
		return isNavigateError;
	}

	public long getCpuTimeStart() {
		return cpuTimeStart;
	}
	
	public void setCpuTimeEnd(long cpuTimeEnd) {
		this.cpuTimeEnd = cpuTimeEnd;
	}
	
	public long getCpuTimeEnd() {
		return cpuTimeEnd;
	}
	
	public PageInfo getParent() {
		return parent;
	}
		
	/**
	 * Keeps both sides of the link in step: the request records this object as its page.
	 */
	public void addRequest(NetworkRequest request) {
		requests.add(request);
		request.setPage(this);
	}
	
	public void removeRequest(NetworkRequest request) {
		requests.remove(request);
		// Removal also detaches the request by setting its page to null.
		request.setPage(null);
	}
	
	public Iterable<NetworkRequest> getNetworkRequests() {
		return requests;
	}
	
    public void addActivity(Activity activity) {
    	// The activity tree's depth is capped at 1024 through limitDepth before it is stored.
    	activity.limitDepth(1024);
    	activities.add(activity);
    }
    
    public void addSubPath(Activity a) {
    	subPaths.add(a);
    }
    
    public List<Activity> getActivities() {
		return activities;
	}
    
    public List<Activity> getSubPaths() {
    	return subPaths;
    }
    
    /**
     * Start and end go into two parallel lists, so index i in both describes the same engine and
     * getNumJavaScriptEngines counts either list.
     */
    public void addJavaScriptEngine(long start, long end) {
		javaScriptStart.add(start);
		javaScriptEnd.add(end);
	}
	
	public long getJavaScriptStart(int i) {
		return javaScriptStart.get(i);
	}
	
	public long getJavaScriptEnd(int i) {
		return javaScriptEnd.get(i);
	}
	
	public int getNumJavaScriptEngines() {
		return javaScriptStart.size();
	}

    public void addEngine(ScriptEngine engine) {
    	engines.add(engine);
    	engine.page = this;
    }
    
    public List<ScriptEngine> getEngines() {
    	return engines;
    }
    
    /**
     * Lists are assigned by reference, not duplicated, so the copy and the original share
     * requests, activities, engines and the other collections.
     */
    public PageInfo copy() {
    	PageInfo copy = new PageInfo();
    	copy.browser = browser;
    	copy.url = url;
        copy.navigateCompleteUrl = navigateCompleteUrl;
    	copy.start = start;
    	copy.end = end;
    	copy.documentComplete = documentComplete;
    	copy.cpuTimeStart = cpuTimeStart;
    	copy.cpuTimeEnd = cpuTimeEnd;
    	copy.requests = requests;
    	copy.isNavigateError = isNavigateError;
    	copy.activities = activities;
    	copy.subPaths = subPaths;
    	copy.javaScriptStart = javaScriptStart;
    	copy.javaScriptEnd = javaScriptEnd;
    	copy.engines = engines;
    	copy.mozAfterPaintActivities = mozAfterPaintActivities;
		return copy;
	}

	public void addMozAfterPaint(MozAfterPaintActivity activity) {
		mozAfterPaintActivities.add(activity);
	}

	public List<MozAfterPaintActivity> getMozAfterPaintActivities() {
		return mozAfterPaintActivities;
	}
    
}
