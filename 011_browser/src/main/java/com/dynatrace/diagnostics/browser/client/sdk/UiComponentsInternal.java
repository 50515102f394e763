/*
 * Builds the tree, table and search-box widgets that the public factory hands out.
 * createSearchableComponent puts a factory-built control in a bordered wrapper with a find bar
 * below it. The bar's text field, next and previous buttons and optional filter toggle drive a
 * SearchTarget, and typing in the control opens the bar. createTreeSearchable gives that method a
 * tree and a target that searches the tree's viewer. The bar is shown or hidden by flipping its
 * GridData exclude flag, setting visibility and laying out the wrapper again.
 */
package com.dynatrace.diagnostics.browser.client.sdk;

import com.dynatrace.diagnostics.browser.client.ColorManager;
import com.dynatrace.diagnostics.browser.client.ImageManager;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeController;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTableComponent;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTableController;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTreeComponent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

class UiComponentsInternal {

	static <T> TreeController<T> createTree(Composite parent, int style,	TableConfiguration<T> tableConfig) {
		TreeController<T> treeController = new TreeController<T>(tableConfig, false, false);
		treeController.createControl(parent,style);
		return treeController;
	}

	/**
	 * The target is built with isFilterable false, so the tree's find bar gets no filter toggle,
	 * and Ctrl+E only opens the bar.
	 */
	static <T> SearchableComponent<TreeController<T>> createTreeSearchable(Composite parent, int style, TableConfiguration<T> tableConfig) {
		final TreeController<T> treeController = new TreeController<T>(tableConfig, false, false);
		// The one-element array lets the factory pass the viewer to the search target; it is
		// filled only when create runs inside createSearchableComponent, so the find methods must
		// not run before that.
		final VirtualTreeComponent[] treeViewer = new VirtualTreeComponent[1];
		SearchBox searchBox = createSearchableComponent(new UiComponentFactory<Control>(){
			@Override
			public Control create(Composite parent) {
				// the surrounding composite already draws the border
				treeController.createControl(parent,style & ~SWT.BORDER);
				treeViewer[0] = (VirtualTreeComponent) treeController.getViewer();
				return treeController.getControl();
			}
		}, new SearchTarget(false) {
			private static final boolean FORWARD = true;
			private static final boolean BACKWARD = false;
			@Override
			public boolean find(String text) {
				// Searches from the viewer's input with the lowercased text; find passes false as
				// the last argument, while findNext and findPrevious pass true.
				return treeViewer[0].selectMatchingItemForText(
						treeViewer[0].getInput(), text.toLowerCase(), FORWARD, false, false, false);
			}
			
			@Override
			public boolean findNext(String text) {
				return treeViewer[0].selectMatchingItemForText(
						treeViewer[0].getInput(), text.toLowerCase(), FORWARD, false, false, true);
			}
			
			@Override
			public boolean findPrevious(String text) {
				return treeViewer[0].selectMatchingItemForText(
						treeViewer[0].getInput(), text.toLowerCase(), BACKWARD, false, false, true);
			}
		}, parent);
		return new SearchableComponent<TreeController<T>>(treeController, searchBox);
	}
	
	static <T> VirtualTableComponent<T> createTable(Composite composite, int style, TableConfiguration<T> tableConfig, VirtualTableController<T> controller){
		VirtualTableComponent<T> tableComponent = new VirtualTableComponent<T>(composite,style);
		tableComponent.createTable(tableConfig);
		tableComponent.setVirtualTableController(controller);
		return tableComponent;
	}

	static <T extends Control> SearchBox createSearchableComponent(
			UiComponentFactory<T> factory, final SearchTarget target, Composite parent) {
		// The border sits on this wrapper, which is why createTreeSearchable removes SWT.BORDER
		// from the tree's style.
		final Composite composite = new Composite(parent, SWT.BORDER);
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);
		
		// The factory must create its control directly in this composite, because the control gets
		// GridData; it is created before the find bar, so it sits above the bar in the one-column
		// grid.
		final T component = factory.create(composite);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessVerticalSpace = true;
		component.setLayoutData(gridData);
		
		final Composite compositeSearch = new Composite(composite, SWT.NONE);
		RowLayout rowLayout = new RowLayout();
		rowLayout.marginTop = 0;
		rowLayout.marginBottom = 0;
		rowLayout.center = true;
		rowLayout.wrap = true;
		compositeSearch.setLayout(rowLayout);
		
		ToolBar toolbar = new ToolBar(compositeSearch, SWT.FLAT | SWT.WRAP);
		final ToolItem buttonClose = new ToolItem(toolbar, SWT.PUSH);
		buttonClose.setImage(ImageManager.getImage("delete.gif"));
				
		Label labelSearch = new Label(compositeSearch, SWT.NONE);
		labelSearch.setText(MessageConstants.LABEL_FIND);
		
		
		final Text text = new Text(compositeSearch, SWT.BORDER);
		text.setLayoutData(new RowData(120,SWT.DEFAULT));
		// The field's starting background is kept so that a successful search can restore it after
		// a failed one turned it light red.
		final Color background = text.getBackground();
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Every edit runs the search or the filter again; in filter mode setText always
				// returns true, so the red background marks only a failed find.
				boolean success = target.setText(text.getText());
				if (success) {
					text.setBackground(background);				
				} else {
					text.setBackground(ColorManager.LIGHT_RED);
				}
			}
		});
		
		toolbar = new ToolBar(compositeSearch, SWT.RIGHT | SWT.FLAT | SWT.WRAP);

		final ToolItem buttonNext = new ToolItem(toolbar, SWT.PUSH);
		buttonNext.setText(MessageConstants.BUTTON_NEXT);
		buttonNext.setImage(ImageManager.getImage("arrowdown.gif"));
		buttonNext.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				target.findNext(text.getText());
			}
		});

		final ToolItem buttonPrev = new ToolItem(toolbar, SWT.PUSH);
		buttonPrev.setText(MessageConstants.BUTTON_PREVIOUS);
		buttonPrev.setImage(ImageManager.getImage("arrowup.gif"));
		buttonPrev.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				target.findPrevious(text.getText());
			}
		});


		// Stays null when the target cannot filter; each later use of it is guarded by
		// isFilterable.
		ToolItem buttonFilter;
		if(target.isFilterable()){
			toolbar = new ToolBar(compositeSearch, SWT.RIGHT | SWT.FLAT | SWT.WRAP);

			buttonFilter = new ToolItem(toolbar, SWT.CHECK);
			buttonFilter.setText("Filter");
			buttonFilter.setImage(ImageManager.getImage("filter.gif"));
			buttonFilter.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Next and previous are disabled while the filter is on, and setFilter applies
					// the filter with the current text or clears it.
					boolean isFilter = buttonFilter.getSelection();
					buttonNext.setEnabled(!isFilter);
					buttonPrev.setEnabled(!isFilter);
					target.setFilter(isFilter);
				}
			});
			buttonFilter.setToolTipText("Show only those rows matching the filter text (Ctrl+E)");
		}else{
			buttonFilter = null;
		}

		text.addKeyListener( new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Escape clears the text, which through the modify listener calls setText with an
				// empty string. It then resets the filter and hides the bar the same way the close
				// button does.
				if(e.keyCode == SWT.ESC) {
					text.setText("");
					if(target.isFilterable()){
						buttonPrev.setEnabled(true);
						buttonNext.setEnabled(true);
						buttonFilter.setSelection(false);
						target.setFilter(false);
					}
					GridData data = (GridData)compositeSearch.getLayoutData();
					data.exclude = true;
					compositeSearch.setVisible(false);
					composite.layout(false);
				}
				
			    if (e.stateMask == SWT.CTRL  && e.keyCode == 'e'){
			    	if(target.isFilterable()) {
				    	boolean isFilter = buttonFilter.getSelection();
						target.setFilter(!isFilter);
						buttonFilter.setSelection(!isFilter);
			    	}
			    }
			    
				// Enter and the arrow keys step through matches only when no filter is on; doit is
				// cleared either way, so the text field does not act on these keys.
				if(e.keyCode == SWT.CR || e.keyCode == SWT.ARROW_DOWN) {
					if(!target.isFilterable() || !buttonFilter.getSelection()) {
						target.findNext(text.getText());
					}
					e.doit = false;
				}
				
				if(e.keyCode == SWT.ARROW_UP) {
					if(!target.isFilterable() || !buttonFilter.getSelection()) {
						target.findPrevious(text.getText());
					}
					e.doit = false;
				}
			}
		});

		buttonClose.addSelectionListener( new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				text.setText("");
				if(target.isFilterable()){
					buttonPrev.setEnabled(true);
					buttonNext.setEnabled(true);
					buttonFilter.setSelection(false);
					target.setFilter(false);
				}
				GridData data = (GridData)compositeSearch.getLayoutData();
				data.exclude = true;
				compositeSearch.setVisible(false);
				composite.layout(false);
			}
		});
		
		// The find bar starts excluded from the grid, so the control gets all the space until
		// exclude is cleared; each show and hide path casts this layout data to GridData.
		GridData data = new GridData();
		data.exclude=true;
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		compositeSearch.setLayoutData(data);
		
		component.addKeyListener( new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// typing a printable character opens the search box with that character
				if((e.stateMask == 0 || e.stateMask == SWT.SHIFT) && e.character >= '!' && e.character <= '~') {
					// Reached only with no modifier or with Shift alone, and a character from '!'
					// to '~', so space, control keys and Ctrl combinations do not open the bar.
					GridData data = (GridData)compositeSearch.getLayoutData();
					data.exclude = false;
					compositeSearch.setVisible(true);
					composite.layout(false);
					// Shift+a may report the character as 'a' or 'A'; upper-casing makes the
					// seeded text 'A' in both cases.
					String ch = Character.toString(e.character);
					if(e.stateMask == SWT.SHIFT)
						ch = ch.toUpperCase();
					// setText fires the modify listener, so the first search runs at once;
					// setSelection(1) then puts the caret after that single character.
					text.setText(ch);
					text.setSelection(1);
					text.setFocus();
				}
				// With Ctrl alone held, Ctrl+F opens the bar with its text selected; Ctrl+E does
				// the same when the target cannot filter, and otherwise also switches the filter
				// on.
				if(e.stateMask == SWT.CTRL) {
					if (e.keyCode == 'f' || (e.keyCode == 'e' && !target.isFilterable())) {
						GridData data = (GridData)compositeSearch.getLayoutData();
						data.exclude = false;
						compositeSearch.setVisible(true);
						composite.layout(false);
						text.selectAll();
						text.setFocus();
					}
					if (e.keyCode == 'e' && target.isFilterable()) {
						target.setFilter(true);
						buttonFilter.setSelection(true);
						GridData data = (GridData)compositeSearch.getLayoutData();
						data.exclude = false;
						compositeSearch.setVisible(true);
						composite.layout(false);
						text.selectAll();
						text.setFocus();
					}
				}
			}
		});
		return new SearchBox(composite, compositeSearch);
	}
}
