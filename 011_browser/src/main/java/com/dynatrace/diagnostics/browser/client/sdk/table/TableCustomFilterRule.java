/*
 * Holds one condition of a custom table filter. The value the table configuration produces for one
 * column of a row is compared against a fixed string using one of eight relations. The action
 * tells TableCustomFilter whether a match includes or excludes the row. TableCustomFilter
 * evaluates the rules in list order.
 */
package com.dynatrace.diagnostics.browser.client.sdk.table;

import com.dynatrace.diagnostics.browser.client.MessageConstants;

public class TableCustomFilterRule<T> extends TableFilter<T> {

	private final TableConfigurationEx<T> tableConfig;
	private final int index;
	private final Relation relation;
	private final String value;
	private final Action action;
	
	public enum Relation {
		EQUALS,NOT_EQUALS,LESS,LESS_EQUALS,GREATER,GREATER_EQUALS,CONTAINS,NOT_CONTAINS;
		
		public String getName() {
			switch (this) {
			case EQUALS:
				return MessageConstants.DIALOG_TABLEFILTER_IS;
			case NOT_EQUALS:
				return MessageConstants.DIALOG_TABLEFILTER_IS_NOT;
			case LESS:
				return MessageConstants.DIALOG_TABLEFILTER_IS_LESS;
			case LESS_EQUALS:
				return MessageConstants.DIALOG_TABLEFILTER_IS_LESS_EQUALS;
			case GREATER:
				return MessageConstants.DIALOG_TABLEFILTER_IS_GREATER;
			case GREATER_EQUALS:
				return MessageConstants.DIALOG_TABLEFILTER_IS_GREATER_EQUALS;
			case CONTAINS:
				return MessageConstants.DIALOG_TABLEFILTER_CONTAINS;
			case NOT_CONTAINS:
				return MessageConstants.DIALOG_TABLEFILTER_NOT_CONTAINS;
			}
			// Every constant returns in the switch, so this throw is reached only if a constant is
			// added without a case.
			throw new RuntimeException( toString() );
		}
	};
	
	public enum Action {
		INCLUDE,EXCLUDE;
		
		public String getName() {
			switch( this ) {
			case EXCLUDE:
				return MessageConstants.COMMON_EXCLUDE;
			case INCLUDE:
				return MessageConstants.COMMUN_INCLUDE;
			}
			throw new RuntimeException( toString() );
		}
	}
	
	public TableCustomFilterRule( final TableConfigurationEx<T> tableConfig, final int index, final Relation relation, final String value, final Action action) {
		super("Custom");
		this.tableConfig = tableConfig;
		this.index = index;
		this.relation = relation;
		this.value = value;
		this.action = action;
	}

	@Override
	public boolean matches(T t) {
		// All relations work on the cell's toString text, so cell values of any type can be
		// matched.
		Object column = tableConfig.getValueForColumn(t, index);
		boolean res = false;
		switch (relation) {
		case EQUALS:
			res = column.toString().equals(value);
			break;
		case NOT_EQUALS:
			res = !column.toString().equals(value);
			break;
		// Numeric relations parse both sides as Double, so '10' is greater than '9' even though it
		// sorts before it as text. Non-numeric text throws NumberFormatException, which
		// TableCustomFilter catches, skipping this rule for that row.
		case LESS:
			res = Double.valueOf(column.toString() ).compareTo(Double.valueOf(value)) < 0;
			break;
		case LESS_EQUALS:
			res = Double.valueOf(column.toString() ).compareTo(Double.valueOf(value)) <= 0;
			break;
		case GREATER:
			res = Double.valueOf(column.toString() ).compareTo(Double.valueOf(value)) > 0;
			break;
		case GREATER_EQUALS:
			res = Double.valueOf(column.toString() ).compareTo(Double.valueOf(value)) >= 0;
			break;
		// Substring tests are case-sensitive, and an empty value is contained in every text, so
		// CONTAINS then always matches.
		case CONTAINS:
			res = column.toString().contains(value);
			break;
		case NOT_CONTAINS:
			res = !column.toString().contains(value);
			break;
		default:
			throw new RuntimeException(relation.toString());
		}
		return res;
	}
	
	@Override
	public boolean isFiltering() {
		return false;
	}
	
	public String getColumn() {
		return tableConfig.getColumnAt(index).getHeaderText();
	}
	
	public Relation getRelation() {
		return relation;
	}

	public String getValue() {
		return value;
	}

	public Action getAction() {
		return action;
	}
}
