/*
 * Tests queries of the ODA driver over a small in-memory table registered with the activator. Each
 * test registers the table before it runs and clears it afterwards. A query's text is the table's
 * UUID, column names are "c" plus a 1-based index, and labels come from the table. An unknown UUID
 * gives an empty result, and text that is not a UUID fails at prepare.
 */
package com.dynatrace.diagnostics.oda.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.oda.Activator;
import com.dynatrace.diagnostics.oda.IDataTable;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.eclipse.datatools.connectivity.oda.IQuery;
import org.eclipse.datatools.connectivity.oda.IResultSet;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Queries of the ODA driver: the query text names a table registered with the activator.
 */
class QueryTest {

	/**
	 * JUnit makes a new test object for each method, so every test gets its own activator and
	 * table.
	 */
	private final Activator activator = new Activator();

	/**
	 * Three rows of two columns, with a fresh random id for each test object.
	 */
	private final IDataTable table = new IDataTable() {
		private final UUID id = UUID.randomUUID();
		private final String[][] rows = { { "a", "1" }, { "b", "2" }, { "c", "3" } };

		public UUID getId() { return id; }
		public String getName() { return "letters"; }
		public List<String> getColumns() { return Arrays.asList("Letter", "Number"); }
		// The driver asks for cells by 1-based column and row, so both indices are shifted before
		// reading the array; for example, column 2 of row 1 gives "1".
		public String getData(int col, int row) { return rows[row - 1][col - 1]; }
		public SortDir getSortDirection() { return SortDir.none; }
		public int getSortColumnIdx() { return SORT_COLUMN_NOT_SPECIFIED; }
		public int getRowCount() { return rows.length; }
		public int getColCount() { return 2; }
	};

	@BeforeEach
	void register() {
		// The activator is set as the plug-in instance before the table is added, so the driver
		// finds this activator when it looks the table up.
		Activator.setPluginInstance(activator);
		activator.addDataTable(table);
	}

	@AfterEach
	void unregister() {
		activator.clearAllData();
		// The static plug-in instance is reset, so no later test sees this activator.
		Activator.setPluginInstance(null);
	}

	private IQuery prepare(String text) throws OdaException {
		// A null is passed for both the connection properties and the query type.
		IQuery query = new Driver().getConnection(null).newQuery(null);
		query.prepare(text);
		return query;
	}

	@Test
	void servesRowsOfTheNamedTableUpToMaxRows() throws OdaException {
		IQuery query = prepare(table.getId().toString());
		assertEquals("c2", query.getMetaData().getColumnName(2));
		assertEquals("Number", query.getMetaData().getColumnLabel(2));

		// Only two of the three rows are allowed, so the third call to next must return false.
		query.setMaxRows(2);
		IResultSet rows = query.executeQuery();
		assertTrue(rows.next());
		assertEquals("a", rows.getString("c1"));
		// getInt parses the string cell "1" of the second column.
		assertEquals(1, rows.getInt(2));
		assertTrue(rows.next());
		assertEquals("b", rows.getString(1));
		assertFalse(rows.next());
	}

	@Test
	void unknownTableGivesNoRowsAndBadTextFails() throws OdaException {
		// No table is registered under a new random UUID, so the metadata has no columns and the
		// result has no rows.
		IQuery query = prepare(UUID.randomUUID().toString());
		assertEquals(0, query.getMetaData().getColumnCount());
		assertFalse(query.executeQuery().next());

		// "no id" is not a UUID, so prepare itself throws.
		assertThrows(OdaException.class, () -> prepare("no id"));
	}
}
