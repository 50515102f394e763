/*
 * Edits a web request filter criterion through two optional rules, one on the URI and one on the
 * query, each a check box paired with a text pattern component. createSubContents must run first,
 * because every other method reads the widgets it creates. The criterion keeps its patterns as
 * StringMatchPattern, while the component works with TextPattern, so updateControls and
 * applyChanges convert between the two by enum constant name. Check box clicks update which fields
 * are editable, whether the editor is active and the error message; typing updates only the error
 * message.
 */
package com.dynatrace.diagnostics.client.dashboard.configuration.filter.editors;

import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.portlets.PortletsActivator;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.StringMatchPattern;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.TextPattern;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.string.StringMatch;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.TextPatternComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.WebRequestFilterCriterion;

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

public class WebRequestFilterEditor  extends FilterEditor<WebRequestFilterCriterion>{
	
	/**
	 * Each check box decides whether its rule is used, and its text component is editable only
	 * while the box is checked.
	 */
	private Button uriCheckBox;
	private TextPatternComponent uriMatchComponent;
	private Button queryCheckBox;
	private TextPatternComponent queryMatchComponent;

	
	/**
	 * Outside enable state from setEnabled, combined with each check box in updateEnableState.
	 */
	private boolean enabled = true;
	
	public WebRequestFilterEditor() {
		super( WebRequestFilterCriterion.class );
	}
	
	public String getContextHelp() {
		return "Specify filter criteria for WebRequests.";
	}

	public ImageReference getImage() {
		return new ImageReference( PortletsActivator.getDefault().getBundle(), "icons/webrequest.gif" );
	}

	public String getText() {
		return "WebRequest";
	}

	/**
	 * Both rows share one help text per rule across the check box, the component and its text
	 * field, and both recheck the input on clicks and edits.
	 */
	@Override
	protected Control createSubContents(Composite parent, final ContextHelpAreaComponent contextHelp, FilterConfigInterface filterConfig,
										WebRequestFilterCriterion filterCriterion, Collection<ExtendedPathIdentifier> selectedPaths, 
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
			final String uriContextHelpMessage = "Specify a case-sensitive URI filter criterion for WebRequests.";
			this.uriCheckBox = new Button( content, SWT.CHECK );
			this.uriCheckBox.setText( "URI:" );
			this.uriCheckBox.addFocusListener( contextHelp.getInstanceOfContextHelpListener( uriContextHelpMessage ) );
			// The listener field is set by its initializer during construction, so it is not null
			// here.
			this.uriCheckBox.addSelectionListener( this.enableStateUpdater );
			
			this.uriMatchComponent = new TextPatternComponent( content );
			
			this.uriMatchComponent.getControl().setLayoutData( new GridData(GridData.FILL_HORIZONTAL) );
			this.uriMatchComponent.getControl().addFocusListener( contextHelp.getInstanceOfContextHelpListener( uriContextHelpMessage ) );
			this.uriMatchComponent.getTextControl().addFocusListener( contextHelp.getInstanceOfContextHelpListener( uriContextHelpMessage ) );
			// Keeps the empty-text message current while the user types.
			this.uriMatchComponent.getTextControl().addModifyListener( new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					updateErrorMessage();
				}
			} );
		}
		
		{
		    final String queryContextHelpMessage = "Specify a case-sensitive query filter criterion for WebRequests.";
		    this.queryCheckBox = new Button( content, SWT.CHECK );
		    this.queryCheckBox.setText( "Query:" );
		    this.queryCheckBox.addFocusListener( contextHelp.getInstanceOfContextHelpListener( queryContextHelpMessage ) );
		    this.queryCheckBox.addSelectionListener( this.enableStateUpdater );
		    
		    this.queryMatchComponent = new TextPatternComponent( content );
		    this.queryMatchComponent.getControl().setLayoutData( new GridData(GridData.FILL_HORIZONTAL) );
		    this.queryMatchComponent.getControl().addFocusListener( contextHelp.getInstanceOfContextHelpListener( queryContextHelpMessage ) );
		    this.queryMatchComponent.getTextControl().addFocusListener( contextHelp.getInstanceOfContextHelpListener( queryContextHelpMessage ) );
		    this.queryMatchComponent.getTextControl().addModifyListener( new ModifyListener() {
		        public void modifyText(ModifyEvent e) {
		            updateErrorMessage();
		        }
		    } );
		}
		
		return mainGroup;
	}
	
	/**
	 * Stores the flag and reapplies it at once to both check boxes and both text components.
	 */
	@Override
	public void setEnabled( boolean enabled ) {
		this.enabled = enabled;
		updateEnableState();
	}
	
	/**
	 * A text component is editable only when the editor is enabled and its box is checked; the
	 * check boxes themselves follow only the enabled flag.
	 */
	private void updateEnableState(){
		this.uriMatchComponent.setEnabled( this.enabled && this.uriCheckBox.getSelection() );
		this.queryMatchComponent.setEnabled( this.enabled && this.queryCheckBox.getSelection() );
		this.uriCheckBox.setEnabled( this.enabled );
		this.queryCheckBox.setEnabled( this.enabled );
		
		// The editor counts as active when at least one rule is checked, whatever the enabled flag
		// says.
		setActive( this.queryCheckBox.getSelection() || this.uriCheckBox.getSelection() );
	}
	
	 /**
	  * One listener for both check boxes: a default selection is treated like a normal one, and
	  * each click redoes the enable state and validation.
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
	 * The criterion's patterns are converted to the component's type before being shown, with a
	 * match type the component lacks falling back to its default.
	 */
	public void updateControls( WebRequestFilterCriterion filter ) {
		final TextPattern uriPattern = toTextPattern( filter.getUriPattern() );
		this.uriCheckBox.setSelection( filter.isUriPatternEnabled() );
		this.uriMatchComponent.update( uriPattern );
		
		final TextPattern queryPattern = toTextPattern( filter.getQueryPattern() );
		this.queryCheckBox.setSelection( filter.isQueryPatternEnabled() );
		this.queryMatchComponent.update( queryPattern );
		
		// Programmatic setSelection on an SWT button sends no selection event, so the enable state
		// must be recomputed here by hand.
		updateEnableState();
	}

	/**
	 * The criterion's existing pattern objects are overwritten in place with the component's text
	 * and match type.
	 */
	public void applyChanges(WebRequestFilterCriterion filterCriterion) {
		saveState( this.uriMatchComponent, filterCriterion.getUriPattern() );
		saveState( this.queryMatchComponent, filterCriterion.getQueryPattern() );
		
		filterCriterion.setUriPatternEnabled( this.uriCheckBox.getSelection() );
		filterCriterion.setQueryPatternEnabled( this.queryCheckBox.getSelection() );
	}
	
	/**
	 * Stops at the first checked rule with empty text, so the URI message takes precedence over
	 * the query message when both fail.
	 */
	protected void updateErrorMessage() {
        // isDisposed is tested before getSelection, since SWT throws when a disposed widget is
        // queried and a late modify event could reach this method.
        if( !this.uriCheckBox.isDisposed() && this.uriCheckBox.getSelection() ) {
            final String text = this.uriMatchComponent.getTextPattern().getText();
            if( ( text == null ) || ( text.length() == 0 ) ) {
                setErrorMessage( "No URI specified." );
                return;
            }
        }
        if( !this.queryCheckBox.isDisposed() && this.queryCheckBox.getSelection() ) {
            final String text = this.queryMatchComponent.getTextPattern().getText();
            if( ( text == null ) || ( text.length() == 0 ) ) {
                setErrorMessage( "No query specified." );
                return;
            }
        }
        // Clearing the message here means no checked rule is left with an empty pattern.
        setErrorMessage( null );
    }

	/**
	 * The criterion's pattern as the pattern component shows it; a match the component does not
	 * offer shows as the component's default.
	 */
	private static TextPattern toTextPattern( StringMatchPattern pattern ) {
		// Starts from the component's default so an unmatched name still yields a usable type.
		TextPattern.MatchType type = TextPattern.DEFAULT_TYPE;
		for ( TextPattern.MatchType matchType : TextPattern.MatchType.values() ) {
			// Types are matched by constant name across the two enums; names within one enum are
			// unique, so at most one constant matches even though the loop does not stop early.
			if ( matchType.name().equals( pattern.getMatch().name() ) ) {
				type = matchType;
			}
		}
		// Only the match type is translated; the text is passed through unchanged.
		return new TextPattern( type, pattern.getText() );
	}

	/** Writes the component's text and match into the criterion's pattern. */
	private static void saveState( TextPatternComponent component, StringMatchPattern pattern ) {
		// The component's current pattern is read once so the text and type come from the same
		// value.
		final TextPattern edited = component.getTextPattern();
		pattern.setText( edited.getText() );
		// Enum.valueOf throws IllegalArgumentException when StringMatch has no constant of that
		// name, so every type the component can return needs a StringMatch constant with the same
		// name.
		pattern.setMatch( StringMatch.valueOf( edited.getType().name() ) );
	}
}
