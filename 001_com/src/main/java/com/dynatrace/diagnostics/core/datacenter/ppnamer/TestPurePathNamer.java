/*
 * Names a PurePath root node from its test attachment as ShortClass.testName(). Where the
 * attachment leaves the class name or test name null, it falls back to the root method's class and
 * name.
 */
package com.dynatrace.diagnostics.core.datacenter.ppnamer;

import com.dynatrace.diagnostics.core.datacenter.shared.TestNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;

public class TestPurePathNamer extends AbstractPurePathNamer implements PurePathNamer {

    @Override
    public String createName(ExecPathNodeInterface rootNode) {
        assert rootNode != null : "rootNode must not null";

        TestNodeAttachment attachment = rootNode.getFirstNodeAttachment(TestNodeAttachment.TYPE);
        assert attachment != null : "TestNodeAttachment not found";

        String cn;
        if (attachment.getClassName() != null)
            cn = attachment.getClassName();
        else
            cn = rootNode.getMetaMethod().getClassName();

        // Keeps only the part after the last dot, so a.b.FooTest becomes FooTest; a name without
        // dots is kept whole.
        if (cn.indexOf(".") != -1) {
            cn = cn.substring(cn.lastIndexOf(".") + 1);
        }

        StringBuilder builder = new StringBuilder();
        builder.append(cn).append(".");

        // With test name shouldAdd, the result is "FooTest.shouldAdd()"; the parentheses are
        // always empty.
        if (attachment.getTestName() != null)
            builder.append(attachment.getTestName());
        else
            builder.append(rootNode.getMetaMethod().getName());

        builder.append("(").append(")");

        return builder.toString();
    }

    @Override
    public boolean canCreateName(ExecPathNodeInterface epni) {
        TestNodeAttachment attachment = epni.getFirstNodeAttachment(TestNodeAttachment.TYPE);
        // Only the presence of the attachment is checked here. The fallbacks in createName read
        // the MetaMethod whenever the attachment's class or test name is null.
        if (attachment != null)
            return true;
        else
            return false;
    }
}
