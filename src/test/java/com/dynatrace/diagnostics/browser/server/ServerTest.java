/*
 * Starts a real Server whose configuration folder is a JUnit temporary directory, then drives it
 * with BrowserAgentStandIn, which is given a page URL, a script URL and the script's text. A
 * session listener counts down a latch once the recorded session is stored. storedSession() waits
 * on that latch, checks the files on disk and loads the session back. The tests check the stored
 * page, request and activity names, the instrumented script the agent receives, the refusal of a
 * script that cannot be parsed, and that an agent which disconnects or sends malformed data still
 * has its session kept and is itself removed.
 */
package com.dynatrace.diagnostics.browser.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.browser.server.model.Activity;
import com.dynatrace.diagnostics.browser.server.model.NetworkRequest;
import com.dynatrace.diagnostics.browser.server.model.Page;
import com.dynatrace.diagnostics.browser.server.model.Session;
import com.dynatrace.diagnostics.browser.server.model.SessionDescription;
import com.dynatrace.diagnostics.browser.util.ConfigUtil;
import com.dynatrace.diagnostics.stubs.BrowserAgentStandIn;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The server records what the stand-in agent sends, as Server.main runs it: without a client.
 */
class ServerTest {

    private static final String PAGE = "http://localhost/shop/index.html";
    private static final String SCRIPT_URL = "http://localhost/shop/app.js";
    /**
     * The script defines add, an object method twice that calls add, and a top-level call. The
     * recorded activity tree must therefore hold the script block, both functions, and nested
     * calls.
     */
    private static final String SCRIPT = "function add(a, b) { return a + b; }\n"
            + "var calc = { twice: function(x) { return add(x, x); } };\n"
            + "calc.twice(add(1, 2));";

    /**
     * Put into ConfigUtil's private static configDir by reflection before each test, so stored
     * sessions end up under this folder's iesessions directory.
     */
    @TempDir
    File configDir;

    private Server server;
    /**
     * One count, because each test records exactly one session; the listener registered in
     * startServer counts it down when the session is stored.
     */
    private final CountDownLatch sessionStored = new CountDownLatch(1);

    @BeforeEach
    void startServer() throws Exception {
        // Done first so that the configuration and server built below see the temporary folder and
        // not a real one.
        Field dir = ConfigUtil.class.getDeclaredField("configDir");
        dir.setAccessible(true);
        dir.set(null, configDir);

        ServerConfiguration config = new ServerConfiguration();
        config.initDefaults();
        config.setChoosePortAutomatically(false);
        // Port 0 with automatic choice turned off asks the system for any free port; agent() reads
        // the bound port back through getServerPort().
        config.setAgentPort(0);
        // Argument capture is what puts a function's parameters into its enter call, as in
        // "_dt_methodEnter(a, b, 0)" checked below.
        config.getAgentConfig().setCaptureJavaScriptArgs(true);
        server = new Server(config);
        server.start();
        // Registered after start but before any agent exists, because agents are created only
        // inside the tests.
        server.getSessionManager().addSessionListener(sessionStored::countDown);
    }

    @AfterEach
    void stopServer() throws InterruptedException {
        // every test ends a session; wait until it is written and its agent removed before the folder goes
        sessionStored.await(20, TimeUnit.SECONDS);
        // The result is ignored here: waiting alone keeps the folder from being deleted while the
        // agent is still being removed.
        agentsRemoved();
        server.stop();
    }

    /** The agent is removed after its session is stored; waits up to 5 s for that. */
    private boolean agentsRemoved() throws InterruptedException {
        // 100 tries of 50 ms each; returns false if agents are still registered after the last
        // try.
        for (int i = 0; i < 100 && !server.getAgents().isEmpty(); i++) {
            Thread.sleep(50);
        }
        return server.getAgents().isEmpty();
    }

    private BrowserAgentStandIn agent() {
        // Connects over loopback to the port the server actually bound.
        return new BrowserAgentStandIn("127.0.0.1", server.getServerPort(), "test agent");
    }

    private Session storedSession() throws InterruptedException {
        // The 20 s bound makes a session that never arrives fail the test instead of hanging it.
        assertTrue(sessionStored.await(20, TimeUnit.SECONDS), "no session stored");
        List<SessionDescription> sessions = server.getSessions();
        assertEquals(1, sessions.size());
        SessionDescription stored = sessions.get(0);
        // Each session has its own folder directly under configDir/iesessions, holding an events
        // file and a metadata file.
        assertEquals(new File(configDir, "iesessions"), stored.getDirectory().getParentFile());
        assertTrue(new File(stored.getDirectory(), "events").isFile());
        assertTrue(new File(stored.getDirectory(), "metadata").isFile());
        return stored.load();
    }

    /**
     * Depth-first, parent before children, so the whole activity tree becomes one flat list of
     * names.
     */
    private static void names(List<Activity> activities, List<String> names) {
        for (Activity activity : activities) {
            names.add(activity.getName());
            names(activity.getChildren(), names);
        }
    }

    @Test
    void aRecordedSessionIsStoredAndLoadsBack() throws Exception {
        // Both false flags let the agent finish normally: no disconnect and no malformed data.
        agent().run(PAGE, SCRIPT_URL, SCRIPT, false, false);

        Session session = storedSession();
        assertEquals(1, session.getPages().size());
        Page page = session.getPages().get(0);
        assertEquals(PAGE, page.getUrl());
        assertTrue(page.getDocumentComplete() > page.getStart());

        assertEquals(1, session.getNetworkRequests().size());
        NetworkRequest request = session.getNetworkRequests().get(0);
        assertEquals(SCRIPT_URL, request.getUrl());
        // The response code holds the status without the HTTP version.
        assertEquals("200 OK", request.getResponseCode());
        assertEquals(SCRIPT, request.getContent());

        List<String> names = new ArrayList<>();
        names(page.getChildren(), names);
        // containsAll ignores order and extra names; the full list is the failure message.
        assertTrue(names.containsAll(List.of("JavaScript Parsing", "JavaScript Execution", "<script>", "add", "twice")), names.toString());
    }

    @Test
    void theScriptComesBackWithItsFunctionsWrapped() throws Exception {
        String instrumented = agent().run(PAGE, SCRIPT_URL, SCRIPT, false, false);

        // Functions are numbered in source order: add gets id 0 and its arguments in the enter
        // call, twice gets id 1 (its parameter x followed by 1), and the top-level script gets id
        // 2. Returns pass their value through _dt_Return, and each exit repeats the same id inside
        // a finally block.
        assertTrue(instrumented.contains("function add(a,b)\n{\n  try\n  {\n    _dt_methodEnter(a, b, 0);\n"
                + "    return _dt_Return(a + b);\n  }\n  finally\n  {\n    _dt_methodExit(0);\n  }\n}"), instrumented);
        assertTrue(instrumented.contains("_dt_methodEnter(x, 1);"), instrumented);
        assertTrue(instrumented.startsWith("/* instrumented by dynaTrace */\n_dt_methodEnter(2);\ntry {\n"), instrumented);
    }

    @Test
    void aScriptThatCannotBeParsedIsRefused() throws Exception {
        // The agent gets null back for a script the server could not parse.
        assertNull(agent().run(PAGE, SCRIPT_URL, "function (", false, false));
        // the agent goes on and its session is still recorded
        assertEquals(1, storedSession().getPages().size());
    }

    @ParameterizedTest
    @ValueSource(strings = { "disconnect", "malformed" })
    void theSessionOfAnAgentThatBreaksOffIsKept(String breakOff) throws Exception {
        // Each parameter sets exactly one flag: "disconnect" sets the first and "malformed" the
        // second.
        agent().run(PAGE, SCRIPT_URL, SCRIPT, breakOff.equals("disconnect"), breakOff.equals("malformed"));

        Session session = storedSession();
        assertEquals(PAGE, session.getPages().get(0).getUrl());
        // Here removal is asserted, unlike in stopServer, where the result is only waited for.
        assertTrue(agentsRemoved());
    }
}
