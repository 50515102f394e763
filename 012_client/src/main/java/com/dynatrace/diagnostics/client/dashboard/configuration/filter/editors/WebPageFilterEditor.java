/*
 * Edits a web page filter criterion through two optional rules, one on the timer name and one on
 * the page context, each a check box paired with a text pattern component. createSubContents must
 * run first, because it builds the widgets that every other method reads. updateControls copies a
 * criterion into the widgets, and applyChanges writes them back into that criterion's own pattern
 * objects. Any check box click goes through enableStateUpdater, which enables the matching text
 * component, marks the editor active when at least one rule is checked, and refreshes the error
 * message; typing in either text field refreshes only the error message.
 */
package com.dynatrace.diagnostics.client.dashboard.configuration.filter.editors;

import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.TextPattern;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.TextPatternComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.WebPageFilterCriterion;

import java.util.Collection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;

public class WebPageFilterEditor extends FilterEditor< WebPageFilterCriterion > {
	
	/**
	 * Each check box turns its rule on or off, and the text component next to it is only editable
	 * while that box is checked.
	 */
	private Button timerNameCheckBox;
	private TextPatternComponent timerNameMatchComponent;
	private Button pageContextCheckBox;
	private TextPatternComponent pageContextMatchComponent;


	/**
	 * The enable state set from outside through setEnabled; the per-rule check boxes can only
	 * narrow it further.
	 */
	private boolean enabled = true;

	public WebPageFilterEditor() {
		super( WebPageFilterCriterion.class );
	}
	
	public String getContextHelp() {
		return "Specify filter criteria for WebPages.";
	}

	public ImageReference getImage() {
		return new ImageReference( "webpage.gif" );
	}

	public String getText() {
		return "WebPage";
	}
	
	/**
	 * Both rows are built the same way: focus on the check box, the component or its text field
	 * shows that row's help text, and edits or clicks recheck the input.
	 */
	@Override
	protected Control createSubContents(Composite parent, final ContextHelpAreaComponent contextHelp, FilterConfigInterface filterConfig, 
										WebPageFilterCriterion filterCriterion, Collection<ExtendedPathIdentifier> selectedPaths, 
										AbstractSourceReference sourceReference, SessionReference[] sessionReferences, TableConfiguration<?> tableConfig) {
		final Group mainGroup = new Group( parent, SWT.SHADOW_NONE );
		mainGroup.setText( "Options" );
		final GridLayout layout = new GridLayout( 1, false );
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		mainGroup.setLayout( layout );
		mainGroup.setLayoutData( new GridData( GridData.FILL_BOTH ) );
		
		final Composite content = UiUtils.createComposite( mainGroup, 0, 2, 0, 0, 0, 10, GridData.FILL_HORIZONTAL );
		
		{
			final String timerNameContextHelpMessage = "Specify a case-sensitive timer name filter criterion for WebPages.";
			this.timerNameCheckBox = new Button( content, SWT.CHECK );
			this.timerNameCheckBox.setText( "Timer Name:" );
			this.timerNameCheckBox.addFocusListener( contextHelp.getInstanceOfContextHelpListener( timerNameContextHelpMessage ) );
			// enableStateUpdater is a field initializer, so it already holds its listener by the
			// time this method runs, even though it is declared lower down.
			this.timerNameCheckBox.addSelectionListener( this.enableStateUpdater );
			
			this.timerNameMatchComponent = new TextPatternComponent( content );
			this.timerNameMatchComponent.getControl().setLayoutData( new GridData(GridData.FILL_HORIZONTAL) );
			this.timerNameMatchComponent.getControl().addFocusListener( contextHelp.getInstanceOfContextHelpListener( timerNameContextHelpMessage ) );
			this.timerNameMatchComponent.getTextControl().addFocusListener( contextHelp.getInstanceOfContextHelpListener( timerNameContextHelpMessage ) );
			// Recheck on every keystroke so the empty-pattern message appears or clears while the
			// user types.
			this.timerNameMatchComponent.getTextControl().addModifyListener( new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					updateErrorMessage();
				}
			} );
		}
		
		{
		    final String pageContextContextHelpMessage = "Specify a case-sensitive page context filter criterion for WebPages.";
		    this.pageContextCheckBox = new Button( content, SWT.CHECK );
		    this.pageContextCheckBox.setText( "Page Context:" );
		    this.pageContextCheckBox.addFocusListener( contextHelp.getInstanceOfContextHelpListener( pageContextContextHelpMessage ) );
		    this.pageContextCheckBox.addSelectionListener( this.enableStateUpdater );
		    
		    this.pageContextMatchComponent = new TextPatternComponent( content );
		    this.pageContextMatchComponent.getControl().setLayoutData( new GridData(GridData.FILL_HORIZONTAL) );
		    this.pageContextMatchComponent.getControl().addFocusListener( contextHelp.getInstanceOfContextHelpListener( pageContextContextHelpMessage ) );
		    this.pageContextMatchComponent.getTextControl().addFocusListener( contextHelp.getInstanceOfContextHelpListener( pageContextContextHelpMessage ) );
		    this.pageContextMatchComponent.getTextControl().addModifyListener( new ModifyListener() {
		        public void modifyText(ModifyEvent e) {
		            updateErrorMessage();
		        }
		    } );
		}
		
		return mainGroup;
	}
	
	/**
	 * Only the flag is stored here; updateEnableState then applies it to all four controls at
	 * once.
	 */
	@Override
	public void setEnabled( boolean enabled ) {
		this.enabled = enabled;
		updateEnableState();
	}
	
	/**
	 * Each text component is enabled only when the editor is enabled and its own box is checked.
	 * For example, with enabled true, timer name checked and page context unchecked, only the
	 * timer name text is editable.
	 */
	private void updateEnableState(){
		this.timerNameMatchComponent.setEnabled( this.enabled && this.timerNameCheckBox.getSelection() );
		this.pageContextMatchComponent.setEnabled( this.enabled && this.pageContextCheckBox.getSelection() );
		this.timerNameCheckBox.setEnabled( this.enabled );
		this.pageContextCheckBox.setEnabled( this.enabled );
		
		// Activity depends only on the check boxes, not on the enabled flag, so a disabled editor
		// with a checked rule still reports itself as active.
		setActive( this.pageContextCheckBox.getSelection() || this.timerNameCheckBox.getSelection() );
	}
	 /**
	  * Shared by both check boxes, so either click runs the same enable and validation pass; a
	  * default selection is handled like a normal one.
	  */
	 private SelectionListener enableStateUpdater = new SelectionListener() {
	        @Override
	        public void widgetDefaultSelected(SelectionEvent e) {
	            widgetSelected(e);
	        }
	        @Override
	        public void widgetSelected(SelectionEvent e) {
	            updateEnableState();
	            updateErrorMessage();
	        }
	    };
	/**
	 * The patterns are read from the criterion before the widgets are filled, and each check box
	 * takes the criterion's enabled flag for its rule.
	 */
	public void updateControls( WebPageFilterCriterion filterCriterion ) {
		final TextPattern timerNamePattern = filterCriterion.getTimerNamePattern();
		this.timerNameCheckBox.setSelection( filterCriterion.isTimerNamePatternEnabled() );
		this.timerNameMatchComponent.update( timerNamePattern );
		final TextPattern pageContextPattern = filterCriterion.getPageContextPattern();
		this.pageContextCheckBox.setSelection( filterCriterion.isPageContextPatternEnabled() );
		this.pageContextMatchComponent.update( pageContextPattern );
		
		// In SWT, setting a button's selection from code fires no selection event, so
		// enableStateUpdater would not run; the enable state and message have to be refreshed here
		// directly.
		updateEnableState();
		updateErrorMessage();
	}

	/**
	 * The components write into the pattern objects the criterion returns, so the criterion is
	 * changed in place and no setter for the patterns is called.
	 */
	public void applyChanges( WebPageFilterCriterion filterCriterion ) {
	    final TextPattern timerNamePattern = filterCriterion.getTimerNamePattern();
	    final TextPattern pageContextPattern = filterCriterion.getPageContextPattern();
	    this.timerNameMatchComponent.saveState( timerNamePattern );
	    this.pageContextMatchComponent.saveState( pageContextPattern );
	    
		filterCriterion.setTimerNamePatternEnabled( this.timerNameCheckBox.getSelection() );
		filterCriterion.setPageContextPatternEnabled( this.pageContextCheckBox.getSelection() );
	}
	
	/**
	 * Checks the timer name rule first and stops at the first problem, so only one message is
	 * shown; for example, if both rules are checked and both texts are empty, the timer name
	 * message wins.
	 */
	protected void updateErrorMessage() {
	    // The isDisposed test comes first because calling getSelection on a disposed SWT widget
	    // throws, and a modify event may arrive after the dialog is torn down.
	    if( !this.timerNameCheckBox.isDisposed() && this.timerNameCheckBox.getSelection() ) {
	        final String text = this.timerNameMatchComponent.getTextPattern().getText();
	        if( ( text == null ) || ( text.length() == 0 ) ) {
	            setErrorMessage( "No timer name specified." );
	            return;
	        }
	    }
	    if( !this.pageContextCheckBox.isDisposed() && this.pageContextCheckBox.getSelection() ) {
            final String text = this.pageContextMatchComponent.getTextPattern().getText();
            if( ( text == null ) || ( text.length() == 0 ) ) {
                setErrorMessage( "No page content specified." );
                return;
            }
        }
        // Reached only when every checked rule has non-empty text, or when no rule is checked, so
        // the message is cleared.
        setErrorMessage( null );
    }
}
