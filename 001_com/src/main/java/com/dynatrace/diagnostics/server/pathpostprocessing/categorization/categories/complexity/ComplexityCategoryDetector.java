package com.dynatrace.diagnostics.server.pathpostprocessing.categorization.categories.complexity;

import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.base.AbstractPathCategoryDetector;
import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.base.PathCategory;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;

/**
 * Detects the first matching tag for path complexity
 */
public class ComplexityCategoryDetector extends AbstractPathCategoryDetector<ComplexityTag> {

	public ComplexityCategoryDetector(PathCategory<ComplexityTag> category) {
		super(category);
	}

	@Override
	public boolean analyzeExecPathStart(ProcessibleRootExecPath rootExecPath) {
		int agentCount = rootExecPath.getInvolvedAgents().length;
		int pureNodesCount = rootExecPath.getPurePathNodeCount();

		// only the first matching tag is set
		for (ComplexityTag tag : getCategory().getTags()) {
			// Either threshold is enough. With minAgents 3 and minNodes 1000, a path with 2 agents
			// and 1200 nodes matches. List order sets priority, because later tags are never
			// reached after a match.
			if(agentCount >= tag.getMinAgents() || pureNodesCount >= tag.getMinNodes()){
				tag.setOn(rootExecPath);
				break;
			}
		}

		// stop detector, the path is already evaluated
		return false;
	}
}
