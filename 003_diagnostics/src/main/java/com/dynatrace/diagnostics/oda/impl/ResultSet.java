/*
 * Walks the rows of one data table as an ODA cursor. next advances m_currentRow up to the row
 * count, capped by any limit. Each typed getter first fetches the cell as a string through
 * getString, which checks the cursor and the column and records whether the value was null. The
 * numeric getters then parse that string as a BigDecimal, and lookups by name go through
 * findColumn.
 */
package com.dynatrace.diagnostics.oda.impl;

import com.dynatrace.diagnostics.oda.IDataTable;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

import org.eclipse.datatools.connectivity.oda.IBlob;
import org.eclipse.datatools.connectivity.oda.IClob;
import org.eclipse.datatools.connectivity.oda.IResultSet;
import org.eclipse.datatools.connectivity.oda.IResultSetMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;

/**
 * Rows of a data table. Rows and columns are counted from 1, as {@link IDataTable#getData(int, int)}
 * takes them (column first). Values are strings; the numeric getters parse them.
 */
public class ResultSet implements IResultSet
{
    private final IDataTable m_table;

    /** Zero means no limit. */
    private int m_maxRows;

    /** The current row, 0 before the first call to next. */
    private int m_currentRow;

    /**
     * Set by every getString that passes its range check, so it describes the value the last
     * getter read; a getter that fails the check leaves it unchanged.
     */
    private boolean m_wasNull;

    ResultSet( IDataTable table )
    {
        m_table = table;
    }

    public IResultSetMetaData getMetaData() throws OdaException
    {
        return new ResultSetMetaData( m_table );
    }

    public void close() throws OdaException
    {
        // Rewinds the cursor, so getters fail until next is called again, and next then restarts
        // at row 1.
        m_currentRow = 0;
    }

    public void setMaxRows( int max ) throws OdaException
    {
        m_maxRows = max;
    }

    public boolean next() throws OdaException
    {
        // The bound is recomputed on every call from the table's current row count. With a limit
        // of 10 and a table of 4 rows it is 4, so next returns true four times, then false. A
        // limit of zero or below means all rows.
        int maxRows = m_maxRows > 0 ? Math.min( m_maxRows, m_table.getRowCount() ) : m_table.getRowCount();
        if( m_currentRow < maxRows )
        {
            m_currentRow++;
            return true;
        }
        return false;
    }

    public int getRow() throws OdaException
    {
        return m_currentRow;
    }

    public String getString( int index ) throws OdaException
    {
        // Only the lower row bound is checked here; next keeps the upper one, since it never moves
        // past the row count.
        if( m_currentRow < 1 || index < 1 || index > m_table.getColCount() )
        {
            throw new OdaException( "No value at row " + m_currentRow + ", column " + index );
        }
        String value = m_table.getData( index, m_currentRow );
        m_wasNull = value == null;
        return value;
    }

    public String getString( String columnName ) throws OdaException
    {
        return getString( findColumn( columnName ) );
    }

    public int getInt( int index ) throws OdaException
    {
        String value = getString( index );
        // longValue drops any fraction and the cast keeps only the low 32 bits, so "3.9" gives 3
        // and a value beyond the int range wraps. A null cell gives 0, and wasNull tells it apart
        // from a real zero.
        return value == null ? 0 : (int) parse( value ).longValue();
    }

    public int getInt( String columnName ) throws OdaException
    {
        return getInt( findColumn( columnName ) );
    }

    public double getDouble( int index ) throws OdaException
    {
        String value = getString( index );
        // Parses as getInt does, so "1e3" gives 1000.0 and text that is not a number raises an
        // OdaException.
        return value == null ? 0 : parse( value ).doubleValue();
    }

    public double getDouble( String columnName ) throws OdaException
    {
        return getDouble( findColumn( columnName ) );
    }

    public BigDecimal getBigDecimal( int index ) throws OdaException
    {
        String value = getString( index );
        return value == null ? null : parse( value );
    }

    public BigDecimal getBigDecimal( String columnName ) throws OdaException
    {
        return getBigDecimal( findColumn( columnName ) );
    }

    public Date getDate( int index ) throws OdaException
    {
        throw new UnsupportedOperationException();
    }

    public Date getDate( String columnName ) throws OdaException
    {
        throw new UnsupportedOperationException();
    }

    public Time getTime( int index ) throws OdaException
    {
        throw new UnsupportedOperationException();
    }

    public Time getTime( String columnName ) throws OdaException
    {
        throw new UnsupportedOperationException();
    }

    public Timestamp getTimestamp( int index ) throws OdaException
    {
        throw new UnsupportedOperationException();
    }

    public Timestamp getTimestamp( String columnName ) throws OdaException
    {
        throw new UnsupportedOperationException();
    }

    public IBlob getBlob( int index ) throws OdaException
    {
        throw new UnsupportedOperationException();
    }

    public IBlob getBlob( String columnName ) throws OdaException
    {
        throw new UnsupportedOperationException();
    }

    public IClob getClob( int index ) throws OdaException
    {
        throw new UnsupportedOperationException();
    }

    public IClob getClob( String columnName ) throws OdaException
    {
        throw new UnsupportedOperationException();
    }

    public boolean getBoolean( int index ) throws OdaException
    {
        // Boolean.parseBoolean accepts only "true", in any letter case; null, "yes" or "1" give
        // false.
        return Boolean.parseBoolean( getString( index ) );
    }

    public boolean getBoolean( String columnName ) throws OdaException
    {
        return getBoolean( findColumn( columnName ) );
    }

    public Object getObject( int index ) throws OdaException
    {
        // The object is the raw string, not a parsed number.
        return getString( index );
    }

    public Object getObject( String columnName ) throws OdaException
    {
        return getObject( findColumn( columnName ) );
    }

    public boolean wasNull() throws OdaException
    {
        return m_wasNull;
    }

    /**
     * Column names are those of {@link ResultSetMetaData}: "c1", "c2", ...
     */
    public int findColumn( String columnName ) throws OdaException
    {
        // Compares case-insensitively, so "C2" finds column 2; "c0" or a number past the column
        // count throws.
        for( int i = 1; i <= m_table.getColCount(); i++ )
        {
            if( ( "c" + i ).equalsIgnoreCase( columnName ) )
            {
                return i;
            }
        }
        throw new OdaException( "Unknown column: " + columnName );
    }

    private static BigDecimal parse( String value ) throws OdaException
    {
        try
        {
            // Trimming lets " 42 " parse; any other stray character makes BigDecimal fail, which
            // surfaces as an OdaException.
            return new BigDecimal( value.trim() );
        }
        catch( NumberFormatException e )
        {
            throw new OdaException( e );
        }
    }
}
