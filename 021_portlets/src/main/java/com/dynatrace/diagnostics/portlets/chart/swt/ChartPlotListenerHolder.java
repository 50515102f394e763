/*
 * Holds the draw listeners of a chart plot and calls their beforeDraw or afterDraw hooks. The
 * plain notify methods run the hooks directly on the caller's thread. The SWT variants instead
 * queue a small runnable on the SWT UI thread via Display.asyncExec, and that runnable, given this
 * holder by exec, calls the plain notify method later.
 */
package com.dynatrace.diagnostics.portlets.chart.swt;

import com.dynatrace.diagnostics.portlets.chart.swt.event.DrawListener;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;

/**
 * Object that holds listeners for chart redraw operations.
 */
public class ChartPlotListenerHolder {
	
	/**
	 * Listeners are called in the order they were added, and the same listener may be added more
	 * than once.
	 */
	private List<DrawListener> drawListeners = new ArrayList<DrawListener>(2);
	
	public void addDrawListener(DrawListener drawListener){
		drawListeners.add(drawListener);
	}
	
	public List<DrawListener> getDrawListeners(){
		return drawListeners;
	}
	
	public void setDrawListeners(List<DrawListener> drawListeners){
		// Replaces the list reference itself, so later adds go into the caller's list.
		// getDrawListeners also hands out this live list, not a copy.
		this.drawListeners = drawListeners;
	}
	
	public void notifyDrawListenersBeforeDraw(){
		for (DrawListener drawListener : drawListeners) {
			drawListener.beforeDraw();	
		}
	}
	
	public void notifyDrawListenersAfterDraw(){
		for (DrawListener drawListener : drawListeners) {
			drawListener.afterDraw();	
		}
	}
	
	public void notifyDrawListenersBeforeDrawSWT(){
		exec(new DrawListenersBeforeDrawRunnable());
	}
	
	public void notifyDrawListenersAfterDrawSWT(){
		exec(new DrawListenersAfterDrawRunnable());
	}
	
	private void exec(ChartPlotListenerHolderAwareRunnable runnable){
		runnable.setListenerHolder(this);
		// asyncExec returns at once, and the listeners run only when the UI thread processes its
		// queued runnables, so callers cannot assume the hooks have run when this method returns.
		Display.getDefault().asyncExec(runnable);
	}
	
	private interface ChartPlotListenerHolderAwareRunnable extends Runnable{
		public void setListenerHolder(ChartPlotListenerHolder listenerHolder);
	}
	
	private static class  DrawListenersBeforeDrawRunnable implements ChartPlotListenerHolderAwareRunnable{
		
		private ChartPlotListenerHolder listenerHolder;
		
		public void setListenerHolder(ChartPlotListenerHolder listenerHolder){
			this.listenerHolder = listenerHolder;
		}

		public void run() {
			// exec sets the holder before queuing, so this check matters only for an instance run
			// without going through exec.
			if(listenerHolder != null){
				listenerHolder.notifyDrawListenersBeforeDraw();
			}
		}
	}
	
	private static class  DrawListenersAfterDrawRunnable implements ChartPlotListenerHolderAwareRunnable{
		
		private ChartPlotListenerHolder listenerHolder;
		
		public void setListenerHolder(ChartPlotListenerHolder listenerHolder){
			this.listenerHolder = listenerHolder;
		}

		public void run() {
			if(listenerHolder != null){
				listenerHolder.notifyDrawListenersAfterDraw();
			}
		}
	}

}
