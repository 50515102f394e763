/*
 * Names a PurePath root node from its event attachment: the event type, followed by a tag-like
 * text form of the element the event happened on. Any node that carries the attachment is
 * accepted.
 */
package com.dynatrace.diagnostics.core.datacenter.ppnamer;

import com.dynatrace.diagnostics.core.datacenter.shared.EventNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.util.KeyValuePair;

public class EventPurePathNamer extends AbstractPurePathNamer implements PurePathNamer {

    @Override
    public String createName(ExecPathNodeInterface rootNode) {
        assert rootNode != null : "rootNode must not null";
        EventNodeAttachment attachment = rootNode.getFirstNodeAttachment(EventNodeAttachment.TYPE);
        assert attachment != null : "EventNodeAttachment not found";

        StringBuilder builder = new StringBuilder();
        builder.append(attachment.getEventType());
        builder.append(" event on <");
        builder.append(attachment.getElementTagName());
        // Non-empty inner text takes precedence, and the attributes are then not shown. Event type
        // click, tag button and text OK give "click event on <button>OK</button>".
        if (attachment.getElementInnerText() != null && attachment.getElementInnerText().length() > 0) {
            builder.append(">");
            builder.append(attachment.getElementInnerText());
            builder.append("</");
            builder.append(attachment.getElementTagName());
            builder.append(">");
        } else {
            // Without inner text, only attributes with a non-null, non-empty value go into the
            // opening tag. Tag a with href "/x" and an empty title gives "click event on <a
            // href="/x">".
            if (attachment.getElementAttributes() != null && attachment.getElementAttributes().size() > 0) {
                for (KeyValuePair<String, String> attr : attachment.getElementAttributes()) {
                    if (attr.getValue() != null && !attr.getValue().equals("")) {
                        builder.append(" ").append(attr.getKey()).append("=\"").append(attr.getValue()).append("\""); // attr="value"
                    }
                }
            }
            // The tag is closed even when no attribute qualifies, giving e.g. "<div>".
            builder.append(">");
        }

        return builder.toString();
    }

    @Override
    public boolean canCreateName(ExecPathNodeInterface epni) {
        EventNodeAttachment attachment = epni.getFirstNodeAttachment(EventNodeAttachment.TYPE);
        if (attachment != null)
            return true;
        else
            return false;
    }
}
