package com.dynatrace.diagnostics.agent.standin;

import com.dynatrace.diagnostics.agent.Controller;
import com.dynatrace.diagnostics.agent.introspection.Introspection;
import com.dynatrace.diagnostics.agent.sdk.AgentSDKFactory;
import com.dynatrace.diagnostics.agent.sdk.TaggingSDK;
import com.dynatrace.diagnostics.agent.EventSender;
import com.dynatrace.diagnostics.agent.shared.Constants;

import java.nio.ByteBuffer;

/**
 * Example of the native agent's part, run on the stand-in library: starts the agent, hands it
 * the server commands that switch capture on, then enters a method of a whitelisted rule (which starts a
 * path) and runs a runnable tagged through the tagging SDK on another thread. Prints the events
 * the library kept.
 */
public class NativeAgentExample {

	public static void main(String[] args) throws Exception {
		NativeAgentStandIn.start(0x2a);

		ByteBuffer none = ByteBuffer.allocate(0);
		System.out.println("license ok: " + Controller.handleCommand(60, 1, none));
		// no sensor type blacklisted: every sensor captures
		System.out.println("sensor types: " + Controller.handleCommand(39, 0, ByteBuffer.allocate(4).putInt(0, 0)));
		// methods of rule 7 are entry points
		ByteBuffer whiteList = ByteBuffer.allocate(6);
		whiteList.putInt(1).putShort((short) 7).flip();
		System.out.println("entry points: " + Controller.handleCommand(38, 0, whiteList));
		System.out.println("capture on: " + Controller.handleCommand(1, 1, none));

		AgentSDKFactory.initialize();
		final TaggingSDK sdk = AgentSDKFactory.createTaggingSDK();
		int serialNo = EventSender.nextSerialNo();
		// entry of a method (id 1001) of rule 7
		Introspection.MethodEnter(Introspection.checkTag(), Constants.SENSOR_JAVA_DEFAULT, 0x2L, 1001, (short) 7, serialNo, (short) -1);
		System.out.println("tag of main thread: " + sdk.getTagAsString());

		Runnable tagged = sdk.createServerPathRunnable(new Runnable() {
			public void run() {
				System.out.println("tagged runnable runs with tag " + sdk.getTagAsString());
			}
		});
		sdk.linkClientPath(true);
		Thread worker = new Thread(tagged, "worker");
		worker.start();
		worker.join();

		for (StandInEvents.Event e : StandInEvents.take()) {
			System.out.println(e);
		}
	}
}
