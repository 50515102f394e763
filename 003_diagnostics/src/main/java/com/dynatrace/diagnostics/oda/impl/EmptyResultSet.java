/*
 * Implements the ODA result set for a set with no rows: next reports false at once, every getter
 * returns null, zero or false, and close and setMaxRows do nothing, so a reader can run its usual
 * loop against it without special handling.
 */
package com.dynatrace.diagnostics.oda.impl;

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
 * Used when no dataset is available (avoids null pointer)
 */
public class EmptyResultSet implements IResultSet {

	@Override
	public void close() throws OdaException {

	}

	@Override
	public int findColumn(String columnName) throws OdaException {
		// Gives 0 for any name, known or not, and never throws, so a lookup of an unknown column
		// goes unnoticed.
		return 0;
	}

	@Override
	public BigDecimal getBigDecimal(int index) throws OdaException {
		return null;
	}

	@Override
	public BigDecimal getBigDecimal(String columnName) throws OdaException {
		return null;
	}

	@Override
	public IBlob getBlob(int index) throws OdaException {
		return null;
	}

	@Override
	public IBlob getBlob(String columnName) throws OdaException {
		return null;
	}

	/**
	 * Primitive getters cannot return null, so they give false or 0 for any index or name instead.
	 */
	@Override
	public boolean getBoolean(int index) throws OdaException {
		return false;
	}

	@Override
	public boolean getBoolean(String columnName) throws OdaException {
		return false;
	}

	@Override
	public IClob getClob(int index) throws OdaException {
		return null;
	}

	@Override
	public IClob getClob(String columnName) throws OdaException {
		return null;
	}

	@Override
	public Date getDate(int index) throws OdaException {
		return null;
	}

	@Override
	public Date getDate(String columnName) throws OdaException {
		return null;
	}

	@Override
	public double getDouble(int index) throws OdaException {
		return 0;
	}

	@Override
	public double getDouble(String columnName) throws OdaException {
		return 0;
	}

	@Override
	public int getInt(int index) throws OdaException {
		return 0;
	}

	@Override
	public int getInt(String columnName) throws OdaException {
		return 0;
	}

	@Override
	public IResultSetMetaData getMetaData() throws OdaException {
		// Returns null metadata, not an EmptyResultSetMetaData, so code calling this must handle a
		// null result before reading columns.
		return null;
	}

	@Override
	public int getRow() throws OdaException {
		// Row 0 means the cursor has never moved, since next never advances it.
		return 0;
	}

	@Override
	public Object getObject(int index) throws OdaException {
		return null;
	}

	@Override
	public Object getObject(String columnName) throws OdaException {
		return null;
	}

	@Override
	public String getString(int index) throws OdaException {
		return null;
	}

	@Override
	public String getString(String columnName) throws OdaException {
		return null;
	}

	@Override
	public Time getTime(int index) throws OdaException {
		return null;
	}

	@Override
	public Time getTime(String columnName) throws OdaException {
		return null;
	}

	@Override
	public Timestamp getTimestamp(int index) throws OdaException {
		return null;
	}

	@Override
	public Timestamp getTimestamp(String columnName) throws OdaException {
		return null;
	}

	@Override
	public boolean next() throws OdaException {
		// Always false, so a read loop ends before its first row and, in normal use, no getter is
		// reached.
		return false;
	}

	/**
	 * The limit is ignored; with no rows there is nothing to cap.
	 */
	@Override
	public void setMaxRows(int max) throws OdaException {
	}

	@Override
	public boolean wasNull() throws OdaException {
		// False even though object getters return null, because no value is ever read after a
		// successful next.
		return false;
	}

}
