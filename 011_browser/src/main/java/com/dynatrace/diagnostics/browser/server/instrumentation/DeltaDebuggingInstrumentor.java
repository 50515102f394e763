package com.dynatrace.diagnostics.browser.server.instrumentation;

import com.dynatrace.diagnostics.browser.server.AgentConfiguration;
import com.dynatrace.diagnostics.browser.server.Server;
import com.dynatrace.diagnostics.browser.server.ServerConfiguration;
import com.dynatrace.diagnostics.browser.server.metadata.SessionMetadata;
import com.dynatrace.diagnostics.browser.server.model.SessionInfo;
import com.dynatrace.diagnostics.browser.util.BinaryUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Instrumentor that implements delta debugging, i.e. it delegates to
 * another instance of the InstrumentorInterface but only instruments
 * some scripts. The other scripts are returned unchanged.
 *
 */
public class DeltaDebuggingInstrumentor implements InstrumentorInterface {

    /**
     * Scripts are identified by their full source text, so identical code loaded from different
     * URLs counts as one suspect.
     */
    private final InstrumentorInterface instrumentor;
    /**
     * Suspects are recorded only while run is 0.
     */
    private int run;

    public DeltaDebuggingInstrumentor(InstrumentorInterface instrumentor) {
        this.instrumentor = instrumentor;
        run = 0;
    }

    /**
     * suspects holds the scripts still under test, current the subset instrumented next run, bad
     * the scripts that failed alone, and unexplored the sets queued for later, oldest first.
     */
    private Set<String> suspects = new LinkedHashSet<String>();
    private Set<String> current = new LinkedHashSet<String>();
    private Set<String> bad = new LinkedHashSet<String>();
    private LinkedList<Set<String>> unexplored = new LinkedList<Set<String>>();

    /**
     * bad and unexplored keep their contents across a reset.
     */
    public void reset() {
        suspects.clear();
        current.clear();
        run = 0;
    }

    /**
     * Interface to the instrumentation engine.
     *
     * In run 0 all scripts are recorded as suspects and instrumented.
     * In later runs only the scripts of the current set are instrumented.
     *
     * @param url
     * @param code
     * @return
     */
    @Override
    public String instrument(String url, String code, boolean containsConditionalCompilation, SessionInfo.AgentType agentType) {
        if (run == 0) {
            // Run 0 is the control run.
            // We note all input files and define them as suspects.
            suspects.add(code);
            current.add(code);
            return instrumentor.instrument(url, code, containsConditionalCompilation, agentType);
        } else {
            if (current.contains(code)) {
                return instrumentor.instrument(url, code, containsConditionalCompilation, agentType);
            } else {
                // Disabled for this run
                return code;
            }
        }
    }

    /**
     * Called by the application if the run failed.
     *
     * Chooses a smaller set of suspects to instrument in the next run.
     *
     */
    public void bad() {
        System.err.println("Run " + run + " was BAD.");

        // The suspects left out of this failing run are queued, since they may hold further bad
        // scripts.
        Set<String> rest = new LinkedHashSet<String>(suspects);
        rest.removeAll(current);

        if (rest.size() > 0) {
           unexplored.add(rest);
        }

        if (suspects.size() == 1) {
            // Only a single suspect is left, so the current set is done
            System.err.println("Found bad file. Continuing with next set");

            // We found a bad file!! We know it is bad because following the
            // above algorithm we are only left with a single suspect.
            bad.add(current.iterator().next());
            exploreNextSet();
            printInfo();
            return;
        }

        // Narrow to the failing half, then split it again. Example: with 5 suspects, current holds
        // the first 2. If this run fails, the other 3 are queued and the next run instruments 1 of
        // the 2.
        suspects.clear();
        suspects.addAll(current);

        // split current set
        split();
        printInfo();
        run++;
    }

    /**
     * Called by the application if the run succeeded.
     *
     * Chooses another half of the suspect files to instrument
     * in the next run.
     *
     */
    public void good() {
        System.err.println("Run " + run + " was GOOD");

        // The instrumented part passed, so only the rest stays suspect. Example: of 5 suspects
        // with 2 instrumented, 3 remain and the next run instruments the first 1.
        suspects.removeAll(current);
        if (suspects.size() == 0) {
            // No suspects are left in this set.
            // Either we are done or there is one more unexplored set.
            System.err.println("Continuing with next set");
            exploreNextSet();
            printInfo();
            return;
        }

        // split current set
        split();
        printInfo();
        run++;
    }

    /**
     * Print current state to console.
     */
    private void printInfo() {
        System.err.println("Current state");

        if (!suspects.isEmpty()) {
            System.err.println("  Remaining suspects are:");
            for (final String s : suspects) {
                // Each script is printed as the hex MD5 of its bytes instead of its full source.
                byte[] hash = BinaryUtil.getMD5(s.getBytes());
                System.err.println("    " + BinaryUtil.byteArrayToHexString(hash));
            }
        }

        if (!unexplored.isEmpty()) {
            System.err.println("  Unexplored sets:");
            int i = 0;
            for (Set<String> set : unexplored) {
                System.err.println("    Set " + (i++) + ":");
                for (String s : set) {
                    byte[] hash = BinaryUtil.getMD5(s.getBytes());
                    System.err.println("      " + BinaryUtil.byteArrayToHexString(hash));
                }
            }
        }

        if (!bad.isEmpty()) {
            System.err.println("  Bad files are:");
            for (final String s : bad) {
                byte[] hash = BinaryUtil.getMD5(s.getBytes());
                System.err.println("    " + BinaryUtil.byteArrayToHexString(hash));
            }
        }
    }

    /**
     * Split current set such that half is removed.
     */
    private void split() {
        current.clear();
        int numSuspects = suspects.size();

        // With 0 or 1 suspects all of them are instrumented. Otherwise the first half, rounded
        // down, is taken in insertion order.
        if (suspects.size() < 2) {
            current.addAll(suspects);
            return;
        }

        Iterator<String> it = suspects.iterator();
        for (int i = 0; i < numSuspects / 2; ++i) {
            current.add(it.next());
        }
    }

    public String[] getSuspects() {
        return suspects.toArray(new String[suspects.size()]);
    }

    @Override
    public SessionMetadata getMetadata() {
        return instrumentor.getMetadata();
    }

    /**
     * Once unexplored is empty, both sets stay empty and runs after run 0 instrument nothing.
     */
    public void exploreNextSet() {
        suspects.clear();
        current.clear();
        if (unexplored.size() > 0) {
            Set<String> next = unexplored.removeFirst();
            suspects.addAll(next);
            current.addAll(next);
        }
    }

    /**
     * Test driver
     *
     * @param args
     * @throws Exception
     */
    public static void main(String[] args) throws Exception {
        // Disable logging of server
        Logger.getLogger("com.dynatrace").setLevel(Level.SEVERE);

        ServerConfiguration config = new ServerConfiguration();
        config.setChoosePortAutomatically(false);
        config.setAgentPort(9988);

        AgentConfiguration agent = config.getAgentConfig();
        agent.setCaptureJavaScriptActivity(true);
        agent.setCaptureJavaScriptCalls(true);

        Server server = new Server(config);

        DeltaDebuggingInstrumentor delta =
                new DeltaDebuggingInstrumentor(new Instrumentor(config.getAgentConfig()));
        server.setInstrumentor(delta);

        server.start();

        BufferedReader r = new BufferedReader(new InputStreamReader(System.in));

        System.err.print("> ");
        String lastLine = "";
        for (String line; (line = r.readLine()) != null;) {
            // An empty line repeats the previous command.
            if (line.equals("")) {
                line = lastLine;
            }

            if (line.startsWith("enable ")) {
                setProperty(config, line, true);
            }
            if (line.startsWith("disable ")) {
                setProperty(config, line, false);
            }
            if (line.equals("exit") || line.equals("quit")) {
                break;
            }
            if (line.equals("reset")) {
                delta.reset();
            }
            if (line.equals("bad")) {
                delta.bad();
            }
            if (line.equals("good")) {
                delta.good();
            }

            lastLine = line;

            System.err.print("> ");
        }
    }

    /**
     * Calls, with the boolean, the first public method of config that takes a single boolean and
     * whose name equals "set" plus the argument, ignoring case. For example, "enable foo" matches
     * setFoo or SETFOO.
     */
    private static void setProperty(ServerConfiguration config, String line, boolean value)
            throws IllegalAccessException, InvocationTargetException {
        // Property name follows the "enable " or "disable " command
        String arg = line.substring(line.indexOf(' ') + 1);

        boolean found = false;
        for (Method method : config.getClass().getMethods()) {
            Class<?>[] params = method.getParameterTypes();
            if (method.getName().toLowerCase().equals("set" + arg.toLowerCase())
                    && params.length == 1
                    && (params[0] == boolean.class || params[0] == Boolean.class)) {
                method.invoke(config, value);
                found = true;
                break;
            }
        }
        if (!found) {
            System.err.println("No such property: " + arg);
        }
    }
}
