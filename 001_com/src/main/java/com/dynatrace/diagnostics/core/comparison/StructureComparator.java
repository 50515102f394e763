package com.dynatrace.diagnostics.core.comparison;

/**
 * Represents a comparator on <code>Structure</code> as building block for fuzzy comparison.
 * 
 */
public interface StructureComparator<StructureType extends Structure<?>, StructureDifferenceType extends Difference<StructureType>> extends ValueComparator<StructureType, StructureDifferenceType> {

	/**
	 * Creates a prototype of the difference which could be compared.
	 * 
	 * @param base
	 * @param compare
	 * @return prototype difference
	 */
	public StructureDifferenceType createDifferenceTemplate(StructureType base, StructureType compare);

	/**
	 * Fuzzy compare.
	 * 
	 * @param base
	 * @param compare
	 * @return fuzzy difference
	 */
	public StructureDifferenceType compare(StructureType base, StructureType compare);

	/**
	 * Fuzzy compare for distance of both structures.
	 * 
	 * @param base
	 * @param compare
	 * @return distance between base and compare
	 */
	public double distance(StructureType base, StructureType compare);	
}
