/*
 * Records JMS message details on the current thread's trace tag from hooks that run when send,
 * onMessage and receive methods are entered or exited. Each enter hook checks the serial number,
 * the message, the capture settings and the tag from Introspection.checkTag. It may then mark the
 * tag as a path entry point and fills the tag's MessagingState with destination name, type code,
 * size and optional contents, all while the tag is flagged as introspecting. Receive is split
 * across two hooks: the enter hook can hold back the method entry event on an untagged thread, and
 * the exit hook sends it once a message arrives or restores the normal send mode. A weak reference
 * to the message being processed keeps onMessage from recording the same message again, and all
 * JMS calls go through reflection, so failures become "unavailable" or -1.
 */
package com.dynatrace.diagnostics.agent.introspection;

import com.dynatrace.diagnostics.agent.Agent;
import com.dynatrace.diagnostics.agent.DebugFlags;
import com.dynatrace.diagnostics.agent.Logger;
import com.dynatrace.diagnostics.agent.TraceTag;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public class JMSIntrospection {
	/**
	 * Holds switches shared by all hooks; captureContents decides whether the message's toString
	 * is stored, and it is off by default.
	 */
	public static class Properties {
		public boolean captureContents = false;
	}

	/**
	 * Mutable static instance read on every enter hook, so a change affects the next captured
	 * message.
	 */
	public static Properties properties = new Properties();

	private static final boolean debug = DebugFlags.debugJMSIntrospectionJava;

	/**
	 * argThis is the producer, so the destination comes from its getDestination; transmissionType
	 * 0 marks the send direction.
	 */
	public static void MethodEnterJMSSendMessage(Object argThis, Object message, int serialNo) {
		// A negative serial number makes every hook here return without touching the tag.
		if (serialNo < 0) {
			return;
		}

		if (message == null) {
			return;
		}

		if (!mayCapture()) {
			return;
		}

		TraceTag tag = Introspection.checkTag();
		if (tag == null) {
			return;
		}

		// The result is ignored here; the call only tags the thread when JMS entry points are
		// enabled.
		checkForEntryPoint(tag);

		try {
			// The finally block clears this flag even if a reflective helper or toString throws.
			tag.setIntrospecting(true);
			tag.methodState.captureCount = 0;

			TraceTag.MessagingState messagingState = tag.getMessagingState();
			messagingState.destinationName = getJMSDestinationNameFromMessageProducer(argThis);
			messagingState.messageType = getJMSMessageType(message);
			messagingState.messageSize = getJMSMessageSize(message, messagingState.messageType);
			messagingState.transmissionType = 0;
			if (properties.captureContents) {
				messagingState.messageContents = message.toString();
			} else {
				messagingState.messageContents = null;
			}
			// Attachment 8 is also used by the onMessage hook and by a delayed receive, while an
			// immediate receive uses 16.
			tag.addAttachment(8);
		} finally {
			tag.setIntrospecting(false);
		}
	}

	/**
	 * Same as the producer variant, but the destination is passed in; it must be non-null because
	 * getJMSDestinationNameFromDestination calls getClass on it.
	 */
	public static void MethodEnterJMSSendDestinationMessage(final Object destination, final Object message, final int serialNo) {
		if (serialNo < 0) {
			return;
		}

		if ((message == null) || (destination == null)) {
			return;
		}

		if (!mayCapture()) {
			return;
		}

		TraceTag tag = Introspection.checkTag();
		if (tag == null) {
			return;
		}

		checkForEntryPoint(tag);

		try {
			tag.setIntrospecting(true);
			tag.methodState.captureCount = 0;

			TraceTag.MessagingState messagingState = tag.getMessagingState();
			messagingState.destinationName = getJMSDestinationNameFromDestination(destination);
			messagingState.messageType = getJMSMessageType(message);
			messagingState.messageSize = getJMSMessageSize(message, messagingState.messageType);
			messagingState.transmissionType = 0;
			if (properties.captureContents) {
				messagingState.messageContents = message.toString();
			} else {
				messagingState.messageContents = null;
			}
			tag.addAttachment(8);
		} finally {
			tag.setIntrospecting(false);
		}
	}

	public static void MethodEnterJMSOnMessage(final Object message, final int serialNo) {
		if (serialNo < 0) {
			return;
		}

		if (message == null) {
			return;
		}

		if (!mayCapture()) {
			return;
		}

		TraceTag tag = Introspection.checkTag();
		if (tag == null) {
			return;
		}

		// The comparison is by identity, so a message already recorded by MethodExitJMSReceive or
		// an outer onMessage on this thread is not captured twice.
		if (message == getCurrentlyProcessedJMSMessage(tag)) {
			return;
		}

		checkForEntryPoint(tag);

		try {
			tag.setIntrospecting(true);
			tag.methodState.captureCount = 0;

			TraceTag.MessagingState messagingState = tag.getMessagingState();
			messagingState.destinationName = getJMSDestinationNameFromMessage(message);
			messagingState.messageType = getJMSMessageType(message);
			messagingState.messageSize = getJMSMessageSize(message, messagingState.messageType);
			messagingState.transmissionType = 1;
			if (properties.captureContents) {
				messagingState.messageContents = message.toString();
			} else {
				messagingState.messageContents = null;
			}
			// Set before the attachment is added; MethodExitJMSOnMessage clears it again.
			setCurrentlyProcessedJMSMessage(tag, message);
			tag.addAttachment(8);
		} finally {
			tag.setIntrospecting(false);
		}
	}

	/**
	 * Skips the mayCapture check so the stored reference is cleared even if capture was switched
	 * off meanwhile; it does not check that the message matches the stored one.
	 */
	public static void MethodExitJMSOnMessage(final Object message, final int serialNo) {
		if (serialNo < 0) {
			return;
		}

		if (message == null) {
			return;
		}

		TraceTag tag = Introspection.checkTag();
		if (tag == null) {
			return;
		}

		setCurrentlyProcessedJMSMessage(tag, null);
	}

	public static void MethodEnterJMSReceive() {
		if (!mayCapture()) {
			return;
		}

		TraceTag tag = Introspection.checkTag();
		if (tag == null) {
			return;
		}
		// On an untagged thread eventSendMode 4 and the delayed flag let MethodExitJMSReceive send
		// the held entry event only when a message actually arrives.
		if (!tag.isTag()) {
			tag.methodState.eventSendMode = 4;

			TraceTag.MessagingState messagingState = tag.getMessagingState();
			messagingState.isJMSReceiveDelayed = true;
		} else {
			TraceTag.MessagingState messagingState = tag.getMessagingState();
			messagingState.isJMSReceiveDelayed = false;
		}
	}

	public static void MethodExitJMSReceive(final Object message) {
		if (message == null) {
			// No message arrived, so end any delay started in MethodEnterJMSReceive.
			TraceTag tag = Introspection.checkTag();
			if ((tag != null) && tag.getMessagingState().isJMSReceiveDelayed) {
				tag.getMessagingState().isJMSReceiveDelayed = false;
				tag.methodState.eventSendMode = 1;
			}
			return;
		}

		if (!mayCapture()) {
			return;
		}

		TraceTag tag = Introspection.checkTag();
		if (tag == null) {
			return;
		}

		TraceTag.MessagingState messagingState = tag.getMessagingState();
		// A true result means this receive started the path, so the entry serial number is taken
		// from the held entry event.
		if (checkForEntryPoint(tag)) {
			messagingState.isTagCreatedByJMSReceive = true;
			tag.methodState.entrySerialNo = tag.methodState.delayedSerialNo;
		}

		try {
			tag.setIntrospecting(true);
			tag.methodState.captureCount = 0;

			messagingState.destinationName = getJMSDestinationNameFromMessage(message);
			messagingState.messageType = getJMSMessageType(message);
			messagingState.messageSize = getJMSMessageSize(message, messagingState.messageType);
			messagingState.transmissionType = 1;
			if (properties.captureContents) {
				messagingState.messageContents = message.toString();
			} else {
				messagingState.messageContents = null;
			}

			// Delayed case: the attachment is added, the held entry event is sent, and the
			// attachments are cleared afterwards; otherwise attachment 16 stays on the tag.
			if (messagingState.isJMSReceiveDelayed) {
				tag.addAttachment(8);

				// Bit 4 of modePathBlocked suppresses the send, e.g. 5 (binary 101) blocks it and
				// 3 (binary 011) does not.
				if ((tag.pathState.modePathBlocked & 4) != 4) {
					Agent.getInstance().getEventSender().addMethodEntryEvent(tag.methodState.delayedMethodId, tag, tag.methodState.delayedSerialNo,
							tag.methodState.delayedTickCount, tag.methodState.delayedCpuTime, true);

					if (Logger.getInstance().isLoggable(2)) {
						Logger.getInstance().log(2, "sent delayed " + tag.toString());
					}
				}

				tag.clearAttachments();
			} else {
				tag.addAttachment(16);
			}
			setCurrentlyProcessedJMSMessage(tag, message);
			// Both branches end in send mode 1, undoing the mode 4 set in MethodEnterJMSReceive.
			tag.methodState.eventSendMode = 1;
		} finally {
			tag.setIntrospecting(false);
		}
	}

	// INTERNAL

	private static long getJMSMessageSize(Object message, int messageType) {
		long messageSize;

		// Only bytes (4) and text (5) messages get a size; a null body gives 0, and any other type
		// or a reflection failure gives -1. A text of "hello" gives 5, counted in chars.
		switch (messageType) {
		case 4:
			// m is declared in case 4 but shares the switch block, and case 5 assigns it before
			// use.
			Method m;

			try {
				// if the injected javax.jms.XYZMessage belongs to an outdated JMS
				// specification/implementation, this probably fails
				m = message.getClass().getMethod("getBodyLength", new Class[0]);
				Long bodyLength = (Long) m.invoke(message, new Object[0]);
				if (bodyLength == null) {
					messageSize = 0;
				} else {
					messageSize = bodyLength.longValue();
				}
			} catch (Exception e) {
				messageSize = -1;
			}
			break;
		case 5:
			try {
				// if the injected javax.jms.XYZMessage belongs to an outdated JMS
				// specification/implementation, this probably fails
				m = message.getClass().getMethod("getText", new Class[0]);
				String text = (String) m.invoke(message, new Object[0]);
				if (text == null) {
					messageSize = 0;
				} else {
					messageSize = text.length();
				}
			} catch (Exception e) {
				messageSize = -1;
			}
			break;
		default:
			messageSize = -1;
		}
		return messageSize;
	}

	/**
	 * The first interface in the list from Tools.getAllInterfaces that matches decides the code,
	 * so a class whose list reaches javax.jms.Message before javax.jms.TextMessage gets 0, not 5.
	 * No match gives -1, which is logged at level 6.
	 */
	public static byte getJMSMessageType(Object message) {
		byte messageType = -1;
		// message must be non-null; every caller checks this first.
		Object[] implementedInterfacesArray = Tools.getAllInterfaces(message.getClass()).toArray();
		for (int i = 0; i < implementedInterfacesArray.length; i++) {
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, ((Class) implementedInterfacesArray[i]).getName());
			}

			if (((Class) implementedInterfacesArray[i]).getName().equals("javax.jms.TextMessage")) {
				messageType = 5;
				break;
			} else if (((Class) implementedInterfacesArray[i]).getName().equals("javax.jms.MapMessage")) {
				messageType = 1;
				break;
			} else if (((Class) implementedInterfacesArray[i]).getName().equals("javax.jms.ObjectMessage")) {
				messageType = 2;
				break;
			} else if (((Class) implementedInterfacesArray[i]).getName().equals("javax.jms.StreamMessage")) {
				messageType = 3;
				break;
			} else if (((Class) implementedInterfacesArray[i]).getName().equals("javax.jms.BytesMessage")) {
				messageType = 4;
				break;
			} else if (((Class) implementedInterfacesArray[i]).getName().equals("javax.jms.Message")) {
				messageType = 0;
				break;
			}
		}

		if (messageType == -1) {
			if (Logger.getInstance().isLoggable(6)) {
				Logger.getInstance().log(6, "invalid JMSMessageType: " + message.toString());
			}
		}

		return messageType;
	}

	/**
	 * Throwing reflection or a null destination both give "unavailable".
	 */
	private static String getJMSDestinationNameFromMessage(Object message) {
		final Object destination;

		try {
			// if the injected Java Messaging class belongs to an outdated JMS
			// specification/implementation, this probably fails
			Method m = message.getClass().getMethod("getJMSDestination", new Class[0]);
			destination = m.invoke(message, new Object[0]);
		} catch (Exception e) {
			return "unavailable";
		}
		if (destination == null) {
			return "unavailable";
		}

		return getJMSDestinationNameFromDestination(destination);
	}

	private static String getJMSDestinationNameFromMessageProducer(Object messageProducer) {
		final Object destination;
		try {
			// if the injected Java Messaging class belongs to an outdated JMS
			// specification/implementation, this probably fails
			Method m = messageProducer.getClass().getMethod("getDestination", new Class[0]);
			destination = m.invoke(messageProducer, new Object[0]);
		} catch (Exception e) {
			return "unavailable";
		}
		if (destination == null) {
			return "unavailable";
		}

		return getJMSDestinationNameFromDestination(destination);
	}

	/**
	 * getQueueName is tried before getTopicName, so a class with both reports the queue name.
	 */
	private static String getJMSDestinationNameFromDestination(Object destination) {
		final String destinationQueueName;
		final Class dc = destination.getClass();
		Method m;
		try {
			// if the injected Java Messaging class belongs to an outdated JMS
			// specification/implementation, this probably fails
			m = dc.getMethod("getQueueName", new Class[0]);
		} catch (final Exception e) {
			try {
				// if the injected Java Messaging class belongs to an outdated JMS
				// specification/implementation, this probably fails
				m = dc.getMethod("getTopicName", new Class[0]);
			} catch (final Exception e1) {
				return "unavailable";
			}
		}

		try {
			// A null result from the getter is returned as null rather than "unavailable"; a
			// non-String result fails the cast, is caught and gives "unavailable".
			destinationQueueName = (String) m.invoke(destination, new Object[0]);
		} catch (final Exception e) {
			return "unavailable";
		}

		return destinationQueueName;
	}

	private static boolean mayCapture() {
		if (debug) {
			Logger.getInstance().log(7, "jms-mayCapture: " + Agent.getInstance().isCaptureJms());
		}

		// Both the JMS capture setting and the combined capture and license check must be true.
		return Agent.getInstance().isCaptureJms() && Agent.getInstance().isCaptureAndLicenseOk();
	}

	/**
	 * Returns true only when this call newly tags the thread; an already tagged thread yields
	 * false with no other effect.
	 */
	private static boolean checkForEntryPoint(TraceTag tag) {
		if (debug) {
			Logger.getInstance().log(7, "jms-entryPoint: " + Agent.getInstance().isEntryPointJms());
		}

		if (Agent.getInstance().isEntryPointJms() && Agent.getInstance().isCaptureAndLicenseOk()) {
			if (tag.isTag()) {
				return false;
			}
			// The block check runs before the tag flag is set.
			Agent.getInstance().checkBlockNewExecPath(tag);
			tag.setTag(true);
			return true;
		}

		return false;
	}

	private static void setCurrentlyProcessedJMSMessage(TraceTag tag, Object message) {
		if (message == null) {
			tag.getMessagingState().currentlyProcessedJMSMessage = null;
		} else {
			// A weak reference lets the message be collected; after collection get returns null,
			// so the identity check in MethodEnterJMSOnMessage no longer matches.
			tag.getMessagingState().currentlyProcessedJMSMessage = new WeakReference<>(message);
		}
	}

	private static Object getCurrentlyProcessedJMSMessage(TraceTag tag) {
		if (tag.getMessagingState().currentlyProcessedJMSMessage != null) {
			return tag.getMessagingState().currentlyProcessedJMSMessage.get();
		}

		return null;
	}

}
