package com.dynatrace.diagnostics.client.components;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.util.HelpManager;
import com.dynatrace.diagnostics.sdk.ui.components.PropertySelectionListener;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * Helper class for a combo box component. Solves some problems and simplifies
 * usage of a combo component, that stores some additional data.
 * 
 * 
 * @param <V>
 */
@Deprecated
public class ComboBoxComponent <V> implements SelectionListener {
	/**
	 * Key iteration order defines combo item order. refresh() adds keys in this order and the
	 * index-based selection methods count through it. The short constructor uses a LinkedHashMap
	 * so insertion order holds.
	 */
	private Map<String, V> mapping = null;
	private Combo combo = null;
	/**
	 * A listener added twice is notified only once, and notification order is unspecified.
	 */
	private HashSet<PropertySelectionListener<String, V>> selectionListeners = new HashSet<PropertySelectionListener<String, V>>();

	public ComboBoxComponent(Composite parent, Map<String, V> map, int style){
		this.mapping = map;
		this.combo = new Combo(parent, style);
		this.combo.addSelectionListener(this);
	}
	
	public ComboBoxComponent(Composite parent, int style){
		this(parent, new LinkedHashMap<String, V>(), style);
	}
	
	public void setRequestedHelpClass(final Class<?> requestedHelpClass){
		this.combo.addHelpListener(new HelpListener(){
			public void helpRequested(HelpEvent e){
				HelpManager.showManual(requestedHelpClass);
			}
		});
	}
	
	/**
	 * Changing the mapping does not touch the combo until refresh() is called; the same holds for
	 * add, remove, removeAll and clear.
	 */
	public void setMapping(Map<String, V> map){
		this.mapping = map;
	}
	
	public void add(String key, V v){
		this.mapping.put(key, v);
	}
	
	public V remove(Object key){
		return this.mapping.remove(key);
	}
	
	public void removeAll(){
		// Removing through the key-set iterator empties the backing map, with the same result as
		// clear().
		for(Iterator<String> iterator = this.mapping.keySet().iterator(); iterator.hasNext();){
			iterator.next();
			iterator.remove();
		}
	}
	
	public String getSelectionText(){
		if(this.isDisposed())return "";
		return this.combo.getText();
	}
	
	public V getSelectionData(){
		if(this.isDisposed())return null;
		// Looked up by the displayed text, so text that matches no key yields null.
		return this.mapping.get(this.combo.getText());
	}
	
	public int getSelectionIndex(){
		if(this.isDisposed())return -1;
		return this.combo.getSelectionIndex();
	}
	
	public Collection<V> getValues(){
		if(this.isDisposed())return null;
		// Returns the map's live values view, not a copy.
		return this.mapping.values();
	}
	
	public boolean containsKey(String key){
		return this.mapping.containsKey(key);
	}
	
	public void addPropertySelectionListener(PropertySelectionListener<String, V> listener){
		this.selectionListeners.add(listener);
	}
	
	public void removePropertySelectionListener(PropertySelectionListener<String, V> listener){
		this.selectionListeners.remove(listener);
	}
	
	public Combo getCombo(){
		return this.combo;
	}
	
	/**
	 * @return	true, if the wrapped {@link Combo} is already disposed, false otherwise
	 */
	private boolean isDisposed(){
		// Every guarded method checks this first. Once the combo is disposed, getters return "",
		// null or -1, setters do nothing, and a warning is logged on each call.
		if(this.combo.isDisposed()){
			Client.logWarning("ComboBoxComponent wraps a disposed SWTWidget. The request (refresh) to this widget was blocked.");
			return true;
		}
		return false;
	}
	
	/**
	 * Sets the underlying {@link Combo} box to the new (key-) selection
	 * according to the internal mapping
	 */
	public void refresh(){
		if(this.isDisposed())return;
		this.combo.removeAll();
		for(String key : this.mapping.keySet())
			this.combo.add(key);
		// Always resets the selection to the first key, discarding any previous selection.
		this.combo.select(0);
		this.combo.redraw();
	}
	
	//SelectionListener implementation
	public void widgetDefaultSelected(SelectionEvent e){
		//forward the selection to all property selection listeners
		for(PropertySelectionListener<String, V> listener : this.selectionListeners)
			listener.widgetDefaultSelected(this.getSelectionText(), this.getSelectionData());
	}
	
	//SelectionListener implementation
	public void widgetSelected(SelectionEvent e){
		//forward the selection to all property selection listeners
		for(PropertySelectionListener<String, V> listener : this.selectionListeners)
			listener.widgetSelected(this.getSelectionText(), this.getSelectionData());
	}

	/**
	 * Clears all values from this internal mapping table
	 */
	public void clear() {
		this.mapping.clear();
	}
	
	/**
	 * Selects the entry which belongs to the provided keys (only String representation tests)
	 * @param key	the key which should be selected in the underlying {@link Combo} box
	 * @return	<code>true</code>, if the selection was successful, <code>false</code> otherwise
	 */
	public boolean setDefaultSelectionByString(String key){
		if(this.isDisposed())return false;
		int index = 0;
		// The index is valid only if the mapping has not changed since the last refresh().
		// Otherwise it can point at a different combo item.
		for(String k : this.mapping.keySet()){
			if(k.equals(key)){
				this.combo.select(index);
				return true;
			}
			index++;
		}
		
		//key not found
		this.combo.select(0);
		// A key that is not found still moves the selection to the first entry.
		return false;
	}
	
	/**
	 * Selects the entry which belongs to the provided data (<code>null</code> values are approved)
	 * @param data	the data which should be selected in the underlying {@link Combo} box
	 * @return	<code>true</code>, if the selection was successful, <code>false</code> otherwise
	 */
	public boolean setDefaultSelectionByValue(V data){
		return this.setDefaultSelectionByValue(data, 0);
	}
	
	/**
	 * Selects the entry which belongs to the provided data (<code>null</code> values are approved)
	 * @param data			the data which should be selected in the underlying {@link Combo} box
	 * @param defaultIndex	the index which will be selected if the given data object cannot be found
	 * @return				<code>true</code>, if the selection was successful, <code>false</code> otherwise
	 */
	public boolean setDefaultSelectionByValue(V data, int defaultIndex){
		if(this.isDisposed())return false;
		int index = 0;
		for(V v : this.mapping.values()){
			// Null values never match, so passing null always falls back to defaultIndex.
			if(v != null && v.equals(data)){
				this.combo.select(index);
				return true;
			}
			index++;
		}
		
		//data not found
		this.combo.select(defaultIndex);
		return false;
	}
	
	/**
	 * Selects the entry which belongs to the provided index
	 * @param index	the index which should be selected
	 * @return	always <code>false</code>
	 */
	public boolean setDefaultSelectionByIndex(int index){
		if(this.isDisposed())return false;
		this.combo.select(index);
		// Returns false even when the selection took effect.
		return false;
	}
	
	/**
	 * Adds a focus listener to the underlying combo box
	 * @param listener	the {@link FocusListener} which will be added
	 */
	public void addFocusListener(FocusListener listener){
		if(this.isDisposed())return;
		this.combo.addFocusListener(listener);
	}
	
	/**
	 * Sets the grid layout data of the underlying combo box
	 * @param layoutData	the grid layout data which will assigned to the widget
	 */
	public void setGridLayoutData(GridData layoutData, int maxNrOfCharacters){
		// Width is the character count times the font's average character width, for example 20
		// characters at 7 px average gives a hint of 140 px.
		layoutData.widthHint = getWidthHint(maxNrOfCharacters);
		setLayoutData(layoutData);
	}
	
	/**
	 * Sets the layout data of the underlying combo box
	 * @param layoutData	the layout data which will assigned to the widget
	 */
	public void setLayoutData(Object layoutData){
		if(this.isDisposed())return;
		this.combo.setLayoutData(layoutData);
	}
	
	/**
	 * Enables or disables the underlying combo box
	 * @param enabled	whether the widget takes input
	 */
	public void setEnabled(boolean enabled){
		if(this.isDisposed())return;
		this.combo.setEnabled(enabled);
	}
	
	private int getWidthHint(int maxNrOfCharacters){
        // The GC holds a native resource, so it is disposed in finally even if reading the font
        // metrics fails.
        GC gc = new GC(combo);
        try{
        	FontMetrics fontMetrics = gc.getFontMetrics();
        	return maxNrOfCharacters * fontMetrics.getAverageCharWidth();
        }finally{
        	gc.dispose();
        }
	}
	
}
