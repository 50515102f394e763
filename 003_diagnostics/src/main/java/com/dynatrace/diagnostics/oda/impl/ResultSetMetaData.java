package com.dynatrace.diagnostics.oda.impl;

import com.dynatrace.diagnostics.oda.IDataTable;

import java.sql.Types;

import org.eclipse.datatools.connectivity.oda.IResultSetMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;

/**
 * Columns of a data table. Column i (from 1) is named "c" + i, the name the report table binds
 * to, and labelled with the table's column header. Every column holds strings.
 */
public class ResultSetMetaData implements IResultSetMetaData
{
    private final IDataTable m_table;

    ResultSetMetaData( IDataTable table )
    {
        m_table = table;
    }

    public int getColumnCount() throws OdaException
    {
        return m_table.getColCount();
    }

    public String getColumnName( int index ) throws OdaException
    {
        checkIndex( index );
        return "c" + index;
    }

    public String getColumnLabel( int index ) throws OdaException
    {
        checkIndex( index );
        return m_table.getColumns().get( index - 1 );
    }

    public int getColumnType( int index ) throws OdaException
    {
        checkIndex( index );
        return Types.VARCHAR;
    }

    public String getColumnTypeName( int index ) throws OdaException
    {
        checkIndex( index );
        return "String";
    }

    public int getColumnDisplayLength( int index ) throws OdaException
    {
        return -1;  // not known
    }

    public int getPrecision( int index ) throws OdaException
    {
        return -1;  // not applicable
    }

    public int getScale( int index ) throws OdaException
    {
        return -1;  // not applicable
    }

    public int isNullable( int index ) throws OdaException
    {
        return IResultSetMetaData.columnNullableUnknown;
    }

    private void checkIndex( int index ) throws OdaException
    {
        if( index < 1 || index > m_table.getColCount() )
        {
            throw new OdaException( "Column index out of range: " + index );
        }
    }
}
