package com.dynatrace.diagnostics.core.analytics.comparison.purepath;

import com.dynatrace.diagnostics.core.comparison.Structure;
import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;

/**
 * Structure of ExecPathNodes. See comments of Structure.java for more information.
 *
 */
public class ExecPathStructure implements Structure<ExecPathNode> {
}
