/*
 * Adds method-level context menu entries to an analytics portlet viewer and routes each one to the
 * matching request method of the data provider. The constructor builds all nine actions once, and
 * addViewerContextMenus places them in a "Source Lookup" submenu, plus an "Add Sensor Rules"
 * submenu for live sessions. Enablement is not fixed when the menu is built: menu listeners
 * recompute it from the current selection each time a submenu is about to show. Multi-record
 * actions read getSelectedRecords, which never returns null, while single-record actions read
 * getFirstSelectedRecord, which is null for an empty selection.
 */
package com.dynatrace.diagnostics.portlets.diagnostics;

import com.dynatrace.diagnostics.core.analytics.AbstractMetaMethodRecord;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.ViewerControllerInterface;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.utils.SystemSecureAction;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModel;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModelConfig;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsPortletConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;

public class AnalyticsPortletMetaMethodRecordSupportViewer< TDMT extends AbstractMetaMethodRecord,
                                                            ADMC extends AnalyticsDataModelConfig < TDMT >,
                                                            ADM extends AnalyticsDataModel < TDMT >,
                                                            APDP extends AnalyticsPortletMetaMethodRecordSupportDataProvider< TDMT, ADMC, ADM > >
	extends AnalyticsPortletRecordSupportViewer< TDMT, ADMC, ADM, APDP >
{

	/**
	 * The action fields are created once in internalCreateActions and reused by every menu built
	 * later; the menu listeners toggle their enabled state in place.
	 */
	private AbstractAction refineWithCalleesAction;
	private AbstractAction excludeMethodsAction;
	private AbstractAction includeMethodsAction;
	private AbstractAction decompileMethodByteCodeAction;
	private AbstractAction decompileMethodSourceCodeAction;
	private AbstractAction decompileMethodMixedAction;
	private AbstractAction saveMethodByteCodeAction;
	private AbstractAction openMethodInReflectorAction;
	private AbstractAction openInIdeAction;

	public AnalyticsPortletMetaMethodRecordSupportViewer( final PortletInterface aPortlet,
														  final ViewerControllerInterface aViewerController )
	{
		super( aPortlet, aViewerController );
		// Builds the actions once per viewer, after the superclass is set up;
		// addViewerContextMenus adds these same instances to each new menu.
		internalCreateActions();
	}

	/**
	 * Maps a null selection to a new empty list, so callers can call isEmpty or iterate without a
	 * null check; a non-null selection is returned as is, not copied.
	 */
	@Override
	protected Collection< TDMT > getSelectedRecords()
	{
		final List< TDMT > selection = getSelection();

		if( selection == null )
		{
			return new ArrayList< TDMT>( 0 );
		}
		else
		{
			return selection;
		}
	}

	/**
	 * Returns element 0 of the selection, or null when the selection is null or empty, which the
	 * provider's single-record methods treat as a no-op.
	 */
	@Override
	protected TDMT getFirstSelectedRecord()
	{
		final List< TDMT > selection = getSelection();

		if( selection != null && !selection.isEmpty() )
		{
			return selection.get( 0 );
		}
		else
		{
			return null;
		}
	}

	private void internalCreateActions()
	{
		// The three rule actions are SystemSecureActions built with the data provider and the
		// WriteApplicationConfig permission; their work is in privateRun, and getSessionReferences
		// supplies the provider's session reference.
		refineWithCalleesAction = new SystemSecureAction(
				getDataProvider(),
				new Permission[]{ Permission.WriteApplicationConfig } )
		{
			@Override
			public void privateRun()
			{
				// Passes the whole selection, possibly several records, into one wizard request.
				AnalyticsPortletMetaMethodRecordSupportViewer.this.getDataProvider().refineWithCallees( getSelectedRecords() );
			}

			@Override
			protected SessionReference[] getSessionReferences()
			{
				return new SessionReference[]{ AnalyticsPortletMetaMethodRecordSupportViewer.this.getDataProvider().getSessionReference() };
			}
		};
		refineWithCalleesAction.setText( "Refine with Callee Methods..." );

		excludeMethodsAction = new SystemSecureAction(
				getDataProvider(),
				new Permission[]{ Permission.WriteApplicationConfig } )
		{
			@Override
			public void privateRun()
			{
				AnalyticsPortletMetaMethodRecordSupportViewer.this.getDataProvider().excludeMethods( getSelectedRecords() );
			}

			@Override
			protected SessionReference[] getSessionReferences()
			{
				return new SessionReference[]{ AnalyticsPortletMetaMethodRecordSupportViewer.this.getDataProvider().getSessionReference() };
			}
		};
		excludeMethodsAction.setText( "Exclude Selected Methods..." );

		includeMethodsAction = new SystemSecureAction(
				getDataProvider(),
				new Permission[]{ Permission.WriteApplicationConfig } )
		{
			@Override
			public void privateRun()
			{
				AnalyticsPortletMetaMethodRecordSupportViewer.this.getDataProvider().includeMethods( getSelectedRecords() );
			}

			@Override
			protected SessionReference[] getSessionReferences()
			{
				return new SessionReference[]{ AnalyticsPortletMetaMethodRecordSupportViewer.this.getDataProvider().getSessionReference() };
			}
		};
		includeMethodsAction.setText( "Include Selected Methods..." );

		// The remaining actions are plain AbstractActions, and each acts on the first selected
		// record only.
		decompileMethodByteCodeAction = new AbstractAction( "Decompile Byte Code" )
		{
			@Override
			public void run()
			{
				getDataProvider().decompileMethodByteCode( getFirstSelectedRecord() );
			}
		};

		decompileMethodSourceCodeAction = new AbstractAction( "Decompile Source Code" )
		{
			@Override
			public void run()
			{
				getDataProvider().decompileMethodSourceCode( getFirstSelectedRecord() );
			}
		};

		decompileMethodMixedAction = new AbstractAction( "Decompile mixed" )
		{
			@Override
			public void run()
			{
				getDataProvider().decompileMethodMixed( getFirstSelectedRecord() );
			}
		};

		saveMethodByteCodeAction = new AbstractAction( "Save Byte Code" )
		{
			@Override
			public void run()
			{
				getDataProvider().saveMethodByteCode( getFirstSelectedRecord() );
			}
		};

		openMethodInReflectorAction = new AbstractAction( "Open in Reflector" )
		{
			@Override
			public void run()
			{
				getDataProvider().decompileInReflector( getFirstSelectedRecord() );
			}
		};

		openInIdeAction = new AbstractAction( "Open in IDE" )
		{
			@Override
			public void run()
			{
				// Reads the first record's MetaMethod directly; the Source Lookup listener enables
				// this action only when the selection holds exactly one record.
				getDataProvider().openInIde( getFirstSelectedRecord().getMetaMethod() );
			}
		};
	}

	@Override
	public void addViewerContextMenus( final MenuManager aMenuManager,
									   final Object aContext )
	{
		super.addViewerContextMenus( aMenuManager, aContext );

		// The config is cast through Object to AnalyticsPortletConfig to read its session
		// reference. A null reference or any type other than live leaves isRealtime false, so only
		// the IDE entry is offered.
		final SessionReference sessionReference = (( AnalyticsPortletConfig< ?, ? > )( Object )getPortletConfig() ).getSessionReference();
		final boolean isRealtime = sessionReference != null && sessionReference.getType() == SessionType.live;
		// Checked once per menu build, so the binary lookup is not repeated on each show.
		final boolean isJadBinaryFound = ClientUtils.getJadBinary() != null;

		aMenuManager.add( new Separator() );

		MenuManager subMenu = new MenuManager ( "Source Lookup" );
		aMenuManager.add( subMenu );

		subMenu.add( openInIdeAction );
		// Recomputed on every show: two selected records disable Open in IDE even when they share
		// a class.
		subMenu.addMenuListener( new IMenuListener()
		{
			@Override
			public void menuAboutToShow( final IMenuManager aManager )
			{
				final List< TDMT > selection = AnalyticsPortletMetaMethodRecordSupportViewer.this.getSelection();
				final boolean onlyOneIsSelected	= ( selection != null && selection.size() == 1 );
				openInIdeAction.setEnabled( onlyOneIsSelected );
			}
		} );

		if( isRealtime )	// these are relevant only for real time apps
		{
			subMenu.add( decompileMethodByteCodeAction );
			subMenu.add( decompileMethodSourceCodeAction );
			subMenu.add( decompileMethodMixedAction );
			subMenu.add( openMethodInReflectorAction );
			subMenu.add( saveMethodByteCodeAction );

			// This second listener on the same submenu sets the other five actions; both listeners
			// run on each show.
			subMenu.addMenuListener( new IMenuListener()
			{
				@Override
				public void menuAboutToShow( final IMenuManager aManager )
				{
					final TDMT selectedRecord = getFirstSelectedRecord();
					final Collection< TDMT > records = AnalyticsPortletMetaMethodRecordSupportViewer.this.getSelectedRecords();

					// onlyOneIsSelected really means every non-null selected record shares the
					// first record's class name. Example: classes A, A give true, and A, B give
					// false. A null class name on the first record leaves it true.
					// saveMethodByteCodeAction needs only a non-empty selection.
					boolean isRecordAvailable = !records.isEmpty();
					boolean onlyOneIsSelected	= isRecordAvailable;

					if( isRecordAvailable )
					{
						final String lastClassName = selectedRecord.getClassName();
						if( lastClassName != null )
						{
							for( final TDMT rec : records )
							{
								if( rec != null &&
									rec.getClassName() != null &&
									!lastClassName.equals( rec.getClassName() ) )
								{
									onlyOneIsSelected	= false;
									break;
								}
							}
						}
					}

					// The byte-code and mixed actions also need isJadBinaryFound. The five actions
					// compare the first record's tech type, mapped by fromAgentTechType, against
					// java, except openMethodInReflectorAction, which requires dotnet.
					decompileMethodByteCodeAction.setEnabled	( onlyOneIsSelected &&
																  ClientServerConstants.TechnologyType.fromAgentTechType(selectedRecord.getTechType()) == ClientServerConstants.TechnologyType.java &&
																  isJadBinaryFound );
					decompileMethodSourceCodeAction.setEnabled	( onlyOneIsSelected &&
																  ClientServerConstants.TechnologyType.fromAgentTechType(selectedRecord.getTechType()) == ClientServerConstants.TechnologyType.java );
					decompileMethodMixedAction.setEnabled		( onlyOneIsSelected &&
																  ClientServerConstants.TechnologyType.fromAgentTechType(selectedRecord.getTechType()) == ClientServerConstants.TechnologyType.java &&
																  isJadBinaryFound );
					saveMethodByteCodeAction.setEnabled			( isRecordAvailable &&
																  ClientServerConstants.TechnologyType.fromAgentTechType(selectedRecord.getTechType()) == ClientServerConstants.TechnologyType.java );
					openMethodInReflectorAction.setEnabled		( onlyOneIsSelected &&
																  ClientServerConstants.TechnologyType.fromAgentTechType(selectedRecord.getTechType()) == ClientServerConstants.TechnologyType.dotnet );
				}
			} );

			// The subMenu variable is reused: from here it refers to the new Add Sensor Rules
			// submenu, which is added to the top-level menu.
			subMenu = new MenuManager ( "Add Sensor Rules" );
			subMenu.add( refineWithCalleesAction );
			subMenu.add( excludeMethodsAction );
			subMenu.add( includeMethodsAction );

			aMenuManager.add( subMenu );
			subMenu.addMenuListener( new IMenuListener()
			{
				@Override
				public void menuAboutToShow( final IMenuManager aManager )
				{
					// Any non-empty selection enables all three rule actions; the per-record
					// filtering happens in the provider's getMetaMethodsMap.
					final boolean isRecordAvailable	= !getSelectedRecords().isEmpty();
					refineWithCalleesAction.setEnabled( isRecordAvailable );
					excludeMethodsAction.setEnabled(	isRecordAvailable );
					includeMethodsAction.setEnabled(	isRecordAvailable );
				}
			} );
		}
		// The closing separator sets these entries apart from whatever is added to the menu after
		// them.
		aMenuManager.add( new Separator() );
	}

}
