/*
 * Turns selected method records from an analytics portlet into server requests and posts each one
 * through postRequest with a null second argument. The three rule methods share one path:
 * getMetaMethodsMap groups the records' MetaMethods by API name, and an
 * InstrumentationWizardRequest carrying the portlet id, session reference and that map is posted.
 * These three differ only in their mode byte. The single-record methods put one record's
 * MetaMethod into a method request with their own mode byte, while the measure, transaction and
 * IDE methods wrap the record or MetaMethod in their own request types.
 */
package com.dynatrace.diagnostics.portlets.diagnostics;

import com.dynatrace.diagnostics.core.analytics.AbstractMetaMethodRecord;
import com.dynatrace.diagnostics.core.analytics.MethodCallRecord;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.server.shared.request.DecompileMethodRequest;
import com.dynatrace.diagnostics.server.shared.request.InstrumentationWizardRequest;
import com.dynatrace.diagnostics.server.shared.request.OpenInIdeRequest;
import com.dynatrace.diagnostics.server.shared.request.SubscribeMeasureRequest;
import com.dynatrace.diagnostics.server.shared.request.TransactionRequest;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModel;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModelConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data provider for portlets which contain AbstractMetaMethodRecords
 */
public class AnalyticsPortletMetaMethodRecordSupportDataProvider< TDMT extends AbstractMetaMethodRecord,
                                                                  ADMC extends AnalyticsDataModelConfig < TDMT >,
                                                                  ADM extends AnalyticsDataModel < TDMT > >
	extends AnalyticsPortletRecordSupportDataProvider< TDMT, ADMC, ADM >
{

	/**
	 * Keeps no state of its own; the portlet config handed to the superclass supplies the id and
	 * session reference that the requests read through getPortletConfig.
	 */
	public AnalyticsPortletMetaMethodRecordSupportDataProvider( final PortletConfig< ADMC > portletConfig )
	{
		super( portletConfig );
	}

	/**
	 * Posts an instrumentation wizard request for creating callee rules based on the given method records.
	 *
	 * @param aMethodCallRecords the list of method records for which to create callee rules.
	 */
	public void refineWithCallees( final Collection< TDMT > aMethodCallRecords )	// TODO: methodCallRecords need not necessarily be MethodCallRecords...
	{
		final InstrumentationWizardRequest request = new InstrumentationWizardRequest( getPortletConfig().getId() );
		request.setSessionReference( getPortletConfig().getSessionReference() );
		// The collection must not be null, since getMetaMethodsMap copies it into an ArrayList; an
		// empty collection still posts a request, with an empty map.
		request.setMetaMethodsMap( getMetaMethodsMap( aMethodCallRecords ) );
		// Mode 0 here is all that sets this request apart from those built by excludeMethods (mode
		// 1) and includeMethods (mode 2).
		request.setMode( ( byte ) 0 );
		postRequest( request, null );
	}

	/**
	 * Posts an instrumentation wizard request for creating exclude rules based on the given method records.
	 *
	 * @param aMethodRecords the list of method records to exclude.
	 */
	public void excludeMethods( final Collection< TDMT > aMethodRecords )
	{
		final InstrumentationWizardRequest request = new InstrumentationWizardRequest( getPortletConfig().getId() );
		request.setSessionReference( getPortletConfig().getSessionReference() );
		request.setMetaMethodsMap( getMetaMethodsMap( aMethodRecords ) );
		request.setMode( ( byte ) 1 );
		postRequest( request, null );
	}

	/**
	 * Posts an instrumentation wizard request for creating include rules based on the given method records.
	 *
	 * @param aMethodRecords the list of method records to include.
	 */
	public void includeMethods( final Collection< TDMT > aMethodRecords )
	{
		final InstrumentationWizardRequest request = new InstrumentationWizardRequest( getPortletConfig().getId() );
		request.setSessionReference( getPortletConfig().getSessionReference() );
		request.setMetaMethodsMap( getMetaMethodsMap( aMethodRecords ) );
		request.setMode( ( byte ) 2 );
		postRequest( request, null );
	}

	public void decompileMethodByteCode( final TDMT aMethodRecord )
	{
		// A null record, which getFirstSelectedRecord gives for an empty selection, posts nothing;
		// the four single-record methods below guard the same way.
		if( aMethodRecord == null )
		{
			return;
		}
		// Unlike the wizard requests, this one carries no session reference; only the MetaMethod
		// and the mode byte are set.
		final DecompileMethodRequest request = new DecompileMethodRequest( getPortletConfig().getId() );
		request.setMetaMethod( aMethodRecord.getMetaMethod() );
		request.setMode( ( byte ) 0 );
		postRequest( request, null );
	}

	public void decompileMethodSourceCode( final TDMT aMethodRecord )
	{
		if( aMethodRecord == null )
		{
			return;
		}
		final DecompileMethodRequest request = new DecompileMethodRequest( getPortletConfig().getId() );
		request.setMetaMethod( aMethodRecord.getMetaMethod() );
		request.setMode( ( byte ) 1 );
		postRequest( request, null );
	}

	public void decompileMethodMixed( final TDMT aMethodRecord )
	{
		if( aMethodRecord == null )
		{
			return;
		}
		final DecompileMethodRequest request = new DecompileMethodRequest( getPortletConfig().getId() );
		request.setMetaMethod( aMethodRecord.getMetaMethod() );
		request.setMode( ( byte ) 2 );
		postRequest( request, null );
	}

	public void decompileInReflector( final TDMT aMethodRecord )
	{
		if( aMethodRecord == null )
		{
			return;
		}
		final DecompileMethodRequest request = new DecompileMethodRequest( getPortletConfig().getId() );
		request.setMetaMethod( aMethodRecord.getMetaMethod() );
		request.setMode( ( byte ) 10 );
		postRequest( request, null );
	}

	public void saveMethodByteCode( final TDMT aMethodRecord )
	{
		if( aMethodRecord == null )
		{
			return;
		}
		final DecompileMethodRequest request = new DecompileMethodRequest( getPortletConfig().getId() );
		request.setMetaMethod( aMethodRecord.getMetaMethod() );
		request.setMode( ( byte ) 3 );
		postRequest( request, null );
	}

	/**
	 * Posts a measure subscription request for the given record.
	 * @param aRecord the AbstractMetaMethodRecord.
	 */
	@Override
	public void subscribeMeasureForRecord( final TDMT aRecord )
	{
		// Sets the record itself, not only its MetaMethod, plus mode 0 and the session reference;
		// createTransactionForRecord builds its request the same way.
		final SubscribeMeasureRequest request = new SubscribeMeasureRequest( getPortletConfig().getId() );
		request.setRecord( aRecord );
		request.setMode( ( byte ) 0 );
		request.setSessionReference( getPortletConfig().getSessionReference() );
		postRequest( request, null );
	}

	/**
	 * Posts a transaction request for the given record.
	 * @param aRecord the AbstractMetaMethodRecord.
	 */
	@Override
	public void createTransactionForRecord(final TDMT aRecord )
	{
		final TransactionRequest request = new TransactionRequest( getPortletConfig().getId() );
		request.setRecord( aRecord );
		request.setMode( ( byte ) 0 );
		request.setSessionReference( getPortletConfig().getSessionReference() );
		postRequest( request, null );
	}

	/**
	 * Flattens the records into a list of their MetaMethods in iteration order, dropping null
	 * records and records whose MetaMethod is null; the argument is copied first and must not be
	 * null.
	 */
	private Collection< MetaMethod > getMetaMethods( final Collection< TDMT > aMethodRecords )
	{
		final List< TDMT > methodRecords = new ArrayList< TDMT >( aMethodRecords );
		final List< MetaMethod > metaMethods = new ArrayList< MetaMethod >( );
		for( final AbstractMetaMethodRecord methodRecord : methodRecords )
		{
			if( methodRecord != null && methodRecord.getMetaMethod() != null )
			{
				metaMethods.add( methodRecord.getMetaMethod() );
			}

		}
		return metaMethods;
	}

	/**
	 * Groups MetaMethods under the key that getMostSignificantApi gives for MethodCallRecord
	 * instances, and under the fixed key "App" for any other record type. Example: r1 and r2 are
	 * MethodCallRecords with API "X" and r3 is another record type, giving {"X": [m1, m2], "App":
	 * [m3]}. Null records and records with a null MetaMethod are skipped, and list order follows
	 * the input's iteration order.
	 */
	private Map< String, List< MetaMethod > > getMetaMethodsMap( final Collection< TDMT > aMethodRecords )
	{
		final List< TDMT> methodRecords = new ArrayList< TDMT>( aMethodRecords );
		final Map< String, List< MetaMethod > > metaMethods = new HashMap< String, List< MetaMethod> >();
		for( final AbstractMetaMethodRecord methodRecord : methodRecords )
		{
			if( methodRecord != null && methodRecord.getMetaMethod() != null )
			{
				if( methodRecord instanceof MethodCallRecord )
				{
					final MethodCallRecord mcr = (MethodCallRecord ) methodRecord;
					final String package_name = mcr.getMostSignificantApi();
					List< MetaMethod >  methods = metaMethods.get( package_name );
					if( methods == null )
					{
						methods = new ArrayList< MetaMethod >();
					}
					methods.add( methodRecord.getMetaMethod() );
					// The put matters only when the list was just created; for an existing key it
					// stores the same list again. A null API name becomes a HashMap null key.
					metaMethods.put( package_name, methods );
				}
				else
				{
					List< MetaMethod > methods = metaMethods.get( "App" );
					if( methods == null )
					{
						methods = new ArrayList< MetaMethod >();
					}
					methods.add( methodRecord.getMetaMethod() );
					metaMethods.put( "App", methods );
				}
			}
		}
		return metaMethods;
	}


	public void openInIde( final MetaMethod aMetaMethod )
	{
		// Uses getPortletId and the given MetaMethod directly, with no session reference and no
		// check on the argument.
		final OpenInIdeRequest request = new OpenInIdeRequest( getPortletId(), aMetaMethod );
		postRequest( request, null );
	}
}
