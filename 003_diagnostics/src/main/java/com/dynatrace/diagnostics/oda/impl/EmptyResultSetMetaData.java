/*
 * Implements ODA result-set metadata for a set with no columns: the column count is 0, and every
 * per-column query returns 0 or null for any index without throwing.
 */
package com.dynatrace.diagnostics.oda.impl;

import org.eclipse.datatools.connectivity.oda.IResultSetMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;

/**
 * Used when no dataset is available (avoids null pointer)
 */
public class EmptyResultSetMetaData implements IResultSetMetaData {

	@Override
	public int getColumnCount() throws OdaException {
		// With zero columns, a caller looping from 1 to the count reads no per-column value.
		return 0;
	}

	@Override
	public int getColumnDisplayLength(int index) throws OdaException {
		return 0;
	}

	@Override
	public String getColumnLabel(int index) throws OdaException {
		return null;
	}

	@Override
	public String getColumnName(int index) throws OdaException {
		return null;
	}

	@Override
	public int getColumnType(int index) throws OdaException {
		return 0;
	}

	@Override
	public String getColumnTypeName(int index) throws OdaException {
		return null;
	}

	@Override
	public int getPrecision(int index) throws OdaException {
		return 0;
	}

	@Override
	public int getScale(int index) throws OdaException {
		return 0;
	}

	@Override
	public int isNullable(int index) throws OdaException {
		return 0;
	}

}
