/*
 * Names a Structure of ExecPath elements and adds no members of its own.
 */
package com.dynatrace.diagnostics.core.analytics.comparison.purepath;

import com.dynatrace.diagnostics.core.comparison.Structure;
import com.dynatrace.diagnostics.core.datacenter.ExecPath;

public interface RootExecPathStructure extends Structure<ExecPath> {
}
