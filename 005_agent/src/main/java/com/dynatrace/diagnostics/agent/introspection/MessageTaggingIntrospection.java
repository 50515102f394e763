package com.dynatrace.diagnostics.agent.introspection;

import com.dynatrace.diagnostics.agent.Agent;
import com.dynatrace.diagnostics.agent.DebugFlags;
import com.dynatrace.diagnostics.agent.Logger;
import com.dynatrace.diagnostics.agent.TraceTag;

/**
 * Contains methods to handle the tagging in JMS and Tibco messaging.
 *
 */
public class MessageTaggingIntrospection {

	private static final boolean debugPathCorrelation = DebugFlags.debugPathCorrelationJava;

    /**
     * Starts a new path on a JMS or Tibco thread for a specified message.
     *
     * @param message The message carrying the tag string
     * @param messagingType Type of the Messaging-Object (0=JMS, 1=Tibco)
     */
    static void startSubPath(Object message, int messagingType) {

        if (message == null) {
            // message is null
            return;
        }
        TraceTag tag = Introspection.checkTag();
        if (tag == null) {
            return;
        }

		// When the thread already carries a tag, the message tag is not read. The skip is counted
		// so that the matching endSubPath leaves the outer path untouched.
		if (tag.isTag()) {
        	// skip start in case we already have a tag
			tag.ignoredSubPathCount++;
			if(debugPathCorrelation) {
				Logger.getInstance().log(7, "SKIPPING START PATH - JMSTaggingIntrospection (agentId:" + tag.pathState.agentId + ", tagId:" + tag.pathState.tagId + ")");
			}
			return;
		}

        try {
            // Every return inside this try still reaches endIntrospection in the finally block,
            // including the return taken when beginIntrospection fails.
            if (!tag.beginIntrospection()) {
                return;
            }

			String forwardingTag = null;
			// An unknown messagingType leaves forwardingTag null, so the method returns without
			// changing the tag.
			switch (messagingType) {
				case 0:
					forwardingTag = JMSTaggingIntrospection.getTagStringFromJMSMessage(message);
					break;
				case 1:
					forwardingTag = TibcoTaggingIntrospection.getTagStringFromTibcoMessage(message);
					break;
			}

			if (forwardingTag == null) {
                // the message doesn't contain a tag-string or the tag cannot be retrieved
                return;
            }

            // The thread tag takes the message values even when the bit test below suppresses the
            // start-path event.
            tag.readAndSetFromString(forwardingTag);
            if ((tag.pathState.modePathBlocked & 4) != 4) {
            	if(debugPathCorrelation) {
            		Logger.getInstance().log(7, "START PATH - MessageTaggingIntrospection - startSubPath (agentId:" + tag.pathState.agentId +
                  		", tagId:" + tag.pathState.tagId + ", prevAgentid:" + tag.pathState.prevAgentId + ", prevTagId:" + tag.pathState.prevTagId
                  		+ ", prevHopCount:" + tag.pathState.prevTagHopCount + ")");
            	}
                Agent.getInstance().getEventSender().addStartPathEvent(tag);
            }
			// The tag string is removed only after it was read. A message without one has already
			// returned above, so nothing is removed from it.
			switch (messagingType) {
				case 0:
					JMSTaggingIntrospection.removeTagStringFromJMSMessage(message);
					break;
				case 1:
					TibcoTaggingIntrospection.removeTagStringFromTibcoMessage(message);
					break;
			}
        } finally {
            tag.endIntrospection();
        }
    }

    /**
     * Ends a path on a JMS or Tibco thread for a specified object.
     *
     * @param message The message or queue
     */
    public static void endSubPath(Object message) {

        TraceTag tag = Introspection.checkTag();
        if (tag == null || !tag.isTag()) {
            return;
        }

        // A null message ends the path only when the tag was created by a JMS receive.
        if (message == null && tag.getMessagingState().isTagCreatedByJMSReceive != true) {
            return;
        }

        // JMS messageListeners may be nested; the tag or the hop executed by the inner MessageListener.onMessage should not be changed
        if (tag.ignoredSubPathCount > 0) {
            // Pairs with the increment in startSubPath. This check runs before beginIntrospection,
            // so a skipped end never clears the tag.
            tag.ignoredSubPathCount--;
  			if(debugPathCorrelation) {
 				Logger.getInstance().log(7, "SKIPPING END PATH - MessageTaggingIntrospection (agentId:" + tag.pathState.agentId + ", tagId:" + tag.pathState.tagId + ")");
  			}
            return;
        }

        try {
            if (!tag.beginIntrospection()) {
                return;
            }

			if(debugPathCorrelation) {
				Logger.getInstance().log(7, "END PATH - MessageTaggingIntrospection (agentId:" + tag.pathState.agentId + ", tagId:" + tag.pathState.tagId + ")");
			}
            // Clearing the tag lets the next startSubPath on this thread read a new tag instead of
            // skipping.
            tag.clearTag(true);
        } finally {
            tag.endIntrospection();
        }
    }
}
