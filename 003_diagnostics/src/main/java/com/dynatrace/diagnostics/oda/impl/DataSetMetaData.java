/*
 * Reports to the ODA framework what the data sets of a connection can do. Every capability query
 * answers with a fixed value: one result set per query, no parameters of any kind and no sorting.
 * Only the connection passed in at creation differs between instances.
 */
package com.dynatrace.diagnostics.oda.impl;

import org.eclipse.datatools.connectivity.oda.IConnection;
import org.eclipse.datatools.connectivity.oda.IDataSetMetaData;
import org.eclipse.datatools.connectivity.oda.IResultSet;
import org.eclipse.datatools.connectivity.oda.OdaException;

/**
 * Describes what the data sets of a {@link Connection} support: one result set per query, no
 * parameters and no sorting.
 */
public class DataSetMetaData implements IDataSetMetaData
{
    private IConnection m_connection;

    /**
     * Package-private, so instances are made only by code in this package; getConnection hands the
     * same connection back unchanged.
     */
    DataSetMetaData( IConnection connection )
    {
        m_connection = connection;
    }

    public IConnection getConnection() throws OdaException
    {
        return m_connection;
    }

    /**
     * The data tables are not browsable objects of a data source.
     */
    public IResultSet getDataSourceObjects( String catalog, String schema, String object, String version )
            throws OdaException
    {
        // Callers that browse catalogs or schemas get this unchecked exception, not an
        // OdaException.
        throw new UnsupportedOperationException();
    }

    public int getDataSourceMajorVersion() throws OdaException
    {
        return 1;
    }

    public int getDataSourceMinorVersion() throws OdaException
    {
        return 0;
    }

    public String getDataSourceProductName() throws OdaException
    {
        return "Report data tables";
    }

    public String getDataSourceProductVersion() throws OdaException
    {
        // Built from the two version getters, so it reads "1.0" and stays in step if either number
        // changes.
        return Integer.toString( getDataSourceMajorVersion() ) + "." + Integer.toString( getDataSourceMinorVersion() );
    }

    public int getSQLStateType() throws OdaException
    {
        return IDataSetMetaData.sqlStateSQL99;
    }

    public boolean supportsMultipleResultSets() throws OdaException
    {
        return false;
    }

    public boolean supportsMultipleOpenResults() throws OdaException
    {
        return false;
    }

    public boolean supportsNamedResultSets() throws OdaException
    {
        return false;
    }

    public boolean supportsNamedParameters() throws OdaException
    {
        return false;
    }

    public boolean supportsInParameters() throws OdaException
    {
        return false;
    }

    public boolean supportsOutParameters() throws OdaException
    {
        return false;
    }

    public int getSortMode()
    {
        return IDataSetMetaData.sortModeNone;
    }
}
