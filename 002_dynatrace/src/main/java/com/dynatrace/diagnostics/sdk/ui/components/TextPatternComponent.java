/*
 * Builds a two-column row holding a read-only match-type drop-down followed by a text field, and
 * converts between that row and a TextPattern. The constructor creates all widgets at once, so
 * every other method assumes they exist. Reading goes through getTextPattern, which returns a new
 * pattern, or saveState, which writes into a pattern the caller passes in. update pushes a pattern
 * back into both widgets.
 */
package com.dynatrace.diagnostics.sdk.ui.components;

import com.dynatrace.diagnostics.client.components.ComboBoxComponent;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.TextPattern;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.TextPattern.MatchType;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

@Deprecated
public class TextPatternComponent {

	private Composite wrapper;
	private Text text;
		
	private Combo matchCombo;
	private ComboBoxComponent<MatchType> matchComboBox;
	
	public TextPatternComponent(Composite parent){
		this.initControls(parent);
	}
	
	private void initControls(Composite parent){
		
		//Create root container
		this.wrapper = new Composite(parent, SWT.NONE);
		// Two columns put the combo and the text field side by side, and zero margins keep the row
		// flush with surrounding controls.
		this.wrapper.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).margins(0, 0).create());
		
		//Create match mode combo box
		this.matchCombo = this.createMatchCombo(this.wrapper);
		
		//Create text field
		this.text = new Text(this.wrapper, SWT.BORDER);
		// The width hint is the parent's preferred width, measured once at creation. grab lets the
		// field take any extra horizontal space.
		this.text.setLayoutData(GridDataFactory.fillDefaults()
												.align(SWT.FILL, SWT.CENTER)
												.grab(true, false)
												.hint(parent.computeSize(SWT.DEFAULT, SWT.DEFAULT).x, SWT.DEFAULT).create());
	}
	
	/** Returns a combo box with all MatchType values added. */
	protected Combo createMatchCombo(Composite parent){
		
		//Create lists
		this.matchComboBox = new ComboBoxComponent<>(parent, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
		
		//Add items to match mode combo
		for (MatchType type : MatchType.values()){
			// Each entry pairs its display name with its enum value, so the selection maps back to
			// a MatchType without parsing the label.
			this.matchComboBox.add(type.getDisplayName(), type);
		}
		
		//Refresh
		this.matchComboBox.refresh();
		
		//Default selection
		this.matchComboBox.setDefaultSelectionByValue(TextPattern.DEFAULT_TYPE);
		
		return this.matchComboBox.getCombo();
	}
	
	public TextPattern getTextPattern(){
		return new TextPattern(this.matchComboBox.getSelectionData(), this.text.getText());
	}
	
	public Control getControl(){
		return this.wrapper;
	}
	
	public void setEnabled(boolean enable){
		this.wrapper.setEnabled(enable);
		this.text.setEnabled(enable);
		this.matchCombo.setEnabled(enable);
	}
	
	public void update(TextPattern pattern){
		this.text.setText(pattern.getText());
		this.matchComboBox.setDefaultSelectionByValue(pattern.getType());
	}
	
	public Text getTextControl(){
		return this.text;
	}

	/**
	 * Unlike getTextPattern, this changes the given pattern in place, so any caller holding it
	 * sees the new text and type.
	 */
	public void saveState(TextPattern textPattern) {
		textPattern.setText(this.text.getText());
		textPattern.setType(this.matchComboBox.getSelectionData());
	}

	/**
	 * Selecting all text first means typing after focus replaces the current text.
	 */
	public void setFocus() {
		this.text.selectAll();
		this.text.setFocus();
	}
}
