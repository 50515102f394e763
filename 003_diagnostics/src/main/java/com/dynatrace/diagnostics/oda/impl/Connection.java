package com.dynatrace.diagnostics.oda.impl;

import java.util.Properties;

import com.ibm.icu.util.ULocale;

import org.eclipse.datatools.connectivity.oda.IConnection;
import org.eclipse.datatools.connectivity.oda.IDataSetMetaData;
import org.eclipse.datatools.connectivity.oda.IQuery;
import org.eclipse.datatools.connectivity.oda.OdaException;

/**
 * This connection does NOT support a DataSet design with parameters.
 */
public class Connection implements IConnection
{
    /**
     * This flag is the only state. No resource is held, so open and close may be called any number
     * of times and in any order.
     */
    private boolean m_isOpen = false;

    /*
     * @see org.eclipse.datatools.connectivity.oda.IConnection#open(java.util.Properties)
     */
    public void open( Properties connProperties ) throws OdaException
    {
    	// There is no underlying resource to open; only the state is tracked.
        m_isOpen = true;
    }

    /*
     * @see org.eclipse.datatools.connectivity.oda.IConnection#setAppContext(java.lang.Object)
     */
    public void setAppContext( Object context ) throws OdaException
    {
        // do nothing; assumes no support for pass-through context
    }

    /*
     * @see org.eclipse.datatools.connectivity.oda.IConnection#close()
     */
    public void close() throws OdaException
    {
    	// There isn't actually a connection to be closed.
        m_isOpen = false;
    }

    /*
     * @see org.eclipse.datatools.connectivity.oda.IConnection#isOpen()
     */
    public boolean isOpen() throws OdaException
    {
        // Reflects only the last call to open or close. Nothing here can make the connection fail
        // or drop on its own.
        return m_isOpen;
    }

    /*
     * @see org.eclipse.datatools.connectivity.oda.IConnection#getMetaData(java.lang.String)
     */
    public IDataSetMetaData getMetaData( String dataSetType )
            throws OdaException
    {
        // assumes that this driver supports only one type of dataset,
        // ignores the given dataSetType
        return new DataSetMetaData( this );
    }

    /*
     * @see org.eclipse.datatools.connectivity.oda.IConnection#newQuery(java.lang.String)
     */
    public IQuery newQuery( String dataSetType ) throws OdaException
    {
        // assumes that this driver supports only one type of dataset,
        // ignores the given dataSetType
        return new Query();
    }

    /*
     * @see org.eclipse.datatools.connectivity.oda.IConnection#getMaxQueries()
     */
    public int getMaxQueries() throws OdaException
    {
        // Zero is the ODA value for unlimited. A positive number would cap how many queries a
        // caller may have open on this connection.
        return 0;   // no limit
    }

    /*
     * @see org.eclipse.datatools.connectivity.oda.IConnection#commit()
     */
    public void commit() throws OdaException
    {
        // do nothing; assumes no transaction support needed
    }

    /*
     * @see org.eclipse.datatools.connectivity.oda.IConnection#rollback()
     */
    public void rollback() throws OdaException
    {
        // do nothing; assumes no transaction support needed
    }

    /*
     * @see org.eclipse.datatools.connectivity.oda.IConnection#setLocale(com.ibm.icu.util.ULocale)
     */
    public void setLocale( ULocale locale ) throws OdaException
    {
        // do nothing; the data is served as given, in no locale-specific form
    }
}
