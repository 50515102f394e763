/*
 * Holds the user agent lookup data: robots keyed by their exact user agent string; operating
 * systems, browsers and browser types keyed by numeric id; and two regex pattern containers that
 * map a user agent to a browser or an OS. The data comes either from a sectioned text file read by
 * PHPFileParser or from an XML memento restored through restoreState. saveState writes the same
 * model back as a memento tree. Patterns store only a target id plus one of the lookup objects, so
 * they resolve against the id maps when used, not when built. Each loader clears the model before
 * filling it.
 */
package com.dynatrace.diagnostics.core.analytics.useragent;

import com.dynatrace.diagnostics.core.analytics.useragent.fileparser.Entry;
import com.dynatrace.diagnostics.core.analytics.useragent.fileparser.PHPFileParser;
import com.dynatrace.diagnostics.core.analytics.useragent.fileparser.Section;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectBuilder;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.sdk.memento.XMLMementoSerializer;
import com.dynatrace.diagnostics.util.modern.AbstractVersionMismatchException;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom2.JDOMException;

public class UserAgentDataModel implements StatefulObjectInterface {

    private static final Logger LOG = LoggerFactory.make();

    /**
     * createInternalDataStructure replaces this map as a whole. Everywhere else it is only cleared
     * or added to.
     */
    private Map<String, RobotEntry> robots = new HashMap<>();

    private Map<Long, OsEntry> osMap = new HashMap<>();

    private Map<Long, BrowserEntry> browserMap = new HashMap<>();

    private Map<Long, BrowserTypeEntry> browserTypeMap = new HashMap<>();

    /**
     * Created in the constructor through an overridable factory method and never reassigned, only
     * cleared and refilled.
     */
    private LookupPatternContainer<BrowserEntry> browserPatterns;

    private LookupPatternContainer<OsEntry> osPatterns;

    /* support for indirect access from lookup patterns */
    private Lookup<OsEntry> osLookup = new Lookup<OsEntry>() {
        @Override
        public OsEntry lookup(long entryId) {
            // Reads osMap at call time. osMap is never reassigned, so objects given this lookup
            // earlier see OS entries added or removed later. This lets a pattern or browser refer
            // to an OS id before that OS is loaded.
            return osMap.get(entryId);
        }
    };
    private Lookup<BrowserEntry> browserLookup = new Lookup<BrowserEntry>() {
        @Override
        public BrowserEntry lookup(long entryId) {
            // Gives browser patterns the same late resolution against browserMap, so a pattern can
            // be built before its browser exists.
            return browserMap.get(entryId);
        }
    };
    private Lookup<BrowserTypeEntry> browserTypeLookup = new Lookup<BrowserTypeEntry>() {
        @Override
        public BrowserTypeEntry lookup(long entryId) {
            // Passed to each BrowserEntry so its type id resolves against browserTypeMap at call
            // time.
            return browserTypeMap.get(entryId);
        }
    };

    public static final String MEMENTO_TYPE_ID = "useragentparser";
    /**
     * Element and attribute names shared by saveState and restoreState. Renaming one stops
     * restoreState from finding data that saveState wrote under the old name.
     */
    static final String ROBOTS_SECTION = "robots";
    static final String BROWSERS_SECTION = "browsers";
    static final String BROWSER_PATTERNS_SECTION = "browserpatterns";
    static final String PATTERN_ELEMENT = "pattern";
    static final String ID_ATTRIBUTE = "id";
    static final String BROWSER_ID_ATTRIBUTE = "browserid";
    static final String OS_ID_ATTRIBUTE = "osid";
    static final String REGEX_ATTRIBUTE = "regex";
    static final String OPERATING_SYSTEMS_SECTION = "operatingsystems";
    static final String OPERATING_SYSTEMS_PATTERNS_SECTION = "operatingsystemspatterns";
    static final String BROWSER_TYPES_SECTION = "browsertypes";
    static final String BROWSER_TYPE_ELEMENT = "browsertype";

    static final String TYPE_ATTRIBUTE = "type";

    /**
     * The pattern containers must exist before anything else runs, because clear(), the loaders
     * and the lookups use them without null checks.
     */
    public UserAgentDataModel() {
        browserPatterns = createBrowserLookupPatternContainer();
        osPatterns = createOsLookupPatternContainer();
    }

    /**
     * Factory hook so a subclass can supply its own container for OS patterns.
     */
    protected LookupPatternContainer<OsEntry> createOsLookupPatternContainer() {
        return new LookupPatternContainer<>();
    }

    protected LookupPatternContainer<BrowserEntry> createBrowserLookupPatternContainer() {
        return new LookupPatternContainer<>();
    }

    /**
     * Returns the internal map itself, so changes made through it change the model. A later file
     * load installs a new robots map, and a map obtained earlier no longer reflects the model.
     */
    public Map<String, RobotEntry> getRobotsMap() {
        return robots;
    }

    public LookupPatternContainer<BrowserEntry> getBrowserPatterns() {
        return browserPatterns;
    }

    public LookupPatternContainer<OsEntry> getOsPatterns() {
        return osPatterns;
    }

    public Map<Long, BrowserEntry> getBrowserMap() {
        return browserMap;
    }

    public Map<Long, OsEntry> getOsMap() {
        return osMap;
    }

    public Map<Long, BrowserTypeEntry> getBrowserTypeMap() {
        return browserTypeMap;
    }

    /**
     * The model is cleared before parsing, so if the parser throws an IOException the model is
     * left empty rather than half old and half new.
     */
    public UserAgentDataModel loadDataFromFile(InputStream inputStream) throws IOException {
        clear();

        PHPFileParser parser = new PHPFileParser(inputStream);
        createInternalDataStructure(parser.getSections());
        return this;
    }

    /**
     * Walks the parsed sections once in file order, dispatching on the section name; unknown names
     * are ignored. Keys and ids go through Long.parseLong, so a non-numeric one throws
     * NumberFormatException and leaves the model partly filled. Patterns and browsers hold only
     * ids, so browser_reg or os_reg may come before the sections they point to. browser_os,
     * however, only updates browsers already in browserMap.
     */
    protected void createInternalDataStructure(List<Section> pAllEntries) {
        clear();

        Map<String, RobotEntry> robotsTemp = new HashMap<>();

        for (Section section : pAllEntries) {

            /* robots */
            if ("robots".equals(section.getName())) {

                for (Entry robotTxtEntry : section.getEntries()) {
                    RobotEntry robotentry = new RobotEntry(robotTxtEntry.getData());
                    // Keyed by the robot's user agent string, so a duplicate string keeps the last
                    // entry read.
                    robotsTemp.put(robotentry.getUserAgentString(), robotentry);
                }

                /* we don't set the robots unless we read them successfully */
                this.robots = robotsTemp;
                continue;
            }

            /* os */
            if ("os".equals(section.getName())) {
                for (Entry osTxtEntry : section.getEntries()) {

                    OsEntry osEntry = new OsEntry(osTxtEntry.getData());

                    // The entry key is the OS id. A repeated key replaces the earlier OS.
                    long key = Long.parseLong(osTxtEntry.getKey());

                    osEntry.setId(key);
                    osMap.put(key, osEntry);
                }
                continue;
            }

            /* browser */
            if ("browser".equals(section.getName())) {
                for (Entry browserTxtEntry : section.getEntries()) {

                    // Both lookups are handed over so the browser's OS and type ids are resolved
                    // against the maps when asked, not while the file is still being read.
                    BrowserEntry browserEntry = new BrowserEntry(browserTxtEntry.getData(), osLookup, browserTypeLookup);

                    long key = Long.parseLong(browserTxtEntry.getKey());

                    browserEntry.setId(key);
                    browserMap.put(key, browserEntry);
                }
                continue;
            }

            /* browser type*/
            if ("browser_type".equals(section.getName())) {
                for (Entry browserTxtEntry : section.getEntries()) {

                    // Only the first data value is used as the type name. An entry with no data
                    // makes next() throw NoSuchElementException.
                    BrowserTypeEntry browserTypeEntry = new BrowserTypeEntry(Long.parseLong(browserTxtEntry.getKey()),
                            browserTxtEntry.getData().iterator().next());
                    browserTypeMap.put(browserTypeEntry.getId(), browserTypeEntry);
                }
                continue;
            }

            /* browser pattern section */
            if ("browser_reg".equals(section.getName())) {
                for (Entry browserRegTxtEntry : section.getEntries()) {

                    Iterator<String> iterator = browserRegTxtEntry.getData().iterator();
                    // The first data value is the delimited regex and the second is the target
                    // browser id. The id is parsed only when shouldAddRegex keeps the pattern.
                    String pattern = iterator.next();

                    pattern = unwrapRegex(pattern);

                    if (shouldAddRegex(pattern)) {
                        LazyReference<BrowserEntry> ref = new LazyReference<>(Long.parseLong(iterator.next()), browserLookup);
                        browserPatterns.add(pattern, ref);
                    }
                }
                continue;
            }

            /* browser_os */
            if ("browser_os".equals(section.getName())) {
                for (Entry browserOsTxtEntry : section.getEntries()) {

                    long key = Long.parseLong(browserOsTxtEntry.getKey());
                    // Sets the OS of the browser whose id is the key to the first data value. Keys
                    // with no browser loaded yet are silently skipped, so this section must follow
                    // the browser section to have any effect.
                    long value = Long.parseLong(browserOsTxtEntry.getData().iterator().next());

                    BrowserEntry browserEntry = browserMap.get(key);
                    if (browserEntry != null) {
                        browserEntry.setOsReference(value);
                    }
                }
                continue;
            }

            /* os pattern section */
            if ("os_reg".equals(section.getName())) {
                for (Entry osRegTxtEntry : section.getEntries()) {

                    Iterator<String> iterator = osRegTxtEntry.getData().iterator();
                    String pattern = iterator.next();

                    pattern = unwrapRegex(pattern);

                    if (shouldAddRegex(pattern)) {
                        // Same layout as browser_reg: delimited regex first, then the OS id.
                        long osId = Long.parseLong(iterator.next());
                        LazyReference<OsEntry> ref = new LazyReference<>(osId, osLookup);
                        osPatterns.add(pattern, ref);
                    }
                }
            }
        }
    }

    /**
     * Subclass hook that decides which unwrapped regexes from the text file enter the pattern
     * containers. The base version keeps every one.
     */
    protected boolean shouldAddRegex(String pattern) {
        return true;
    }

    /**
     * Also restarts automatic browser ids at 10000, so loading the same input again assigns the
     * same ids.
     */
    protected void clear() {
        robots.clear();
        osMap.clear();
        browserMap.clear();
        browserTypeMap.clear();

        browserPatterns.clear();
        osPatterns.clear();

        nextBrowserId = DEFAULT_ID_BASE;
    }

    /** Unwraps the regex from a pattern definition, removes also the trailing flags
     * @param pattern the complete pattern, including flags and delimiters.
     * @return the regex, unwrapped. */
    private String unwrapRegex(String pattern) {
        /* drops the first char (delimiter) and everything from the last '/' on */
        pattern = pattern.substring(1);
        // Example: "/abc/i" becomes "abc/i" after the delimiter is dropped; lastIndexOf('/') is
        // then 3, giving "abc". A pattern with no closing '/' gives -1, and substring throws
        // StringIndexOutOfBoundsException.
        return pattern.substring(0, pattern.lastIndexOf('/'));
    }

    /**
     * Writes the browser, pattern, type and OS sections, then robots. Browsers and robots use each
     * entry's own memento type id as the element name, OS entries use "osentry" and types use
     * "browsertype". Patterns are written as the target id plus the bare regex source, with no
     * delimiters or flags, which is the form addBrowserPattern and addOsPattern take back.
     */
    public void saveState(MementoInterface pMemento, MementoCacheInterface pCache) {

        MementoInterface browserNode = pMemento.createChild(BROWSERS_SECTION);
        MementoInterface patternNode = pMemento.createChild(BROWSER_PATTERNS_SECTION);
        MementoInterface browserTypeNode = pMemento.createChild(BROWSER_TYPES_SECTION);
        MementoInterface osNode = pMemento.createChild(OPERATING_SYSTEMS_SECTION);
        MementoInterface osPatternNode = pMemento.createChild(OPERATING_SYSTEMS_PATTERNS_SECTION);

        for (BrowserEntry browser : browserMap.values()) {
            MementoInterface child = browserNode.createChild(browser.getMementoTypeId());
            browser.saveState(child, pCache);
        }

        for (BrowserTypeEntry browserType : browserTypeMap.values()) {
            MementoInterface child = browserTypeNode.createChild(BROWSER_TYPE_ELEMENT);
            browserType.saveState(child, pCache);
        }

        for (LookupPattern<BrowserEntry> pattern : browserPatterns) {
            MementoInterface patternChild = patternNode.createChild(PATTERN_ELEMENT);
            patternChild.putLong(BROWSER_ID_ATTRIBUTE, pattern.getEntry().getId());
            patternChild.putString(REGEX_ATTRIBUTE, pattern.getPattern().pattern());
        }

        for (LookupPattern<OsEntry> pattern : osPatterns) {
            MementoInterface patternChild = osPatternNode.createChild(PATTERN_ELEMENT);
            patternChild.putLong(OS_ID_ATTRIBUTE, pattern.getEntry().getId());
            patternChild.putString(REGEX_ATTRIBUTE, pattern.getPattern().pattern());
        }

        for (OsEntry os : osMap.values()) {
            MementoInterface child = osNode.createChild("osentry");
            os.saveState(child, pCache);
        }

        MementoInterface robotsNode = pMemento.createChild(ROBOTS_SECTION);
        for (RobotEntry robot : robots.values()) {
            MementoInterface child = robotsNode.createChild(robot.getMementoTypeId());
            robot.saveState(child, pCache);
        }
    }

    /**
     * Clears the model, then rebuilds it in this order: types, browsers, browser patterns, OS, OS
     * patterns, robots. Absent sections are skipped. A missing id defaults to -1 and a missing
     * name or regex to null, which the add methods treat as a reason to skip that child. Only
     * children named "browserentry", "osentry" and "robotentry" are read.
     */
    public void restoreState(MementoInterface pMemento, StatefulObjectCacheInterface pStateCache) throws IllegalArgumentException {
        clear();

        MementoInterface typesNode = pMemento.getChild(BROWSER_TYPES_SECTION);
        if (typesNode != null) {
            for (MementoInterface typeChild : typesNode.getChildren(BROWSER_TYPE_ELEMENT)) {
                addBrowserType(typeChild.getLong(ID_ATTRIBUTE, -1L), typeChild.getString("name", null));
            }
        }

        MementoInterface browserNode = pMemento.getChild(BROWSERS_SECTION);
        if (browserNode != null) {
            for (MementoInterface browserChild : browserNode.getChildren("browserentry")) {
                // Built with the lookups so its OS and type references resolve against the maps
                // being filled here.
                BrowserEntry newBrowser = new BrowserEntry(osLookup, browserTypeLookup);
                newBrowser.restoreState(browserChild, pStateCache);
                // If the restored id is negative, addBrowserEntry assigns the next automatic id.
                addBrowserEntry(newBrowser);
            }
        }

        MementoInterface patternNode = pMemento.getChild(BROWSER_PATTERNS_SECTION);
        if (patternNode != null) {
            for (MementoInterface patternChild : patternNode.getChildren(PATTERN_ELEMENT)) {
                addBrowserPattern(0, patternChild.getLong(BROWSER_ID_ATTRIBUTE, -1), patternChild.getString(REGEX_ATTRIBUTE, null));
            }
        }

        MementoInterface osNode = pMemento.getChild(OPERATING_SYSTEMS_SECTION);
        if (osNode != null) {
            for (MementoInterface osChild : osNode.getChildren("osentry")) {
                OsEntry newOs = new OsEntry();
                newOs.restoreState(osChild, pStateCache);
                addOs(newOs);
            }
        }

        MementoInterface osPatternNode = pMemento.getChild(OPERATING_SYSTEMS_PATTERNS_SECTION);
        if (osPatternNode != null) {
            for (MementoInterface osPatternChild : osPatternNode.getChildren(PATTERN_ELEMENT)) {
                addOsPattern(osPatternChild.getLong(OS_ID_ATTRIBUTE, -1), osPatternChild.getString(REGEX_ATTRIBUTE, null));
            }
        }

        MementoInterface robotsNode = pMemento.getChild(ROBOTS_SECTION);
        if (robotsNode != null) {
            for (MementoInterface robotChild : robotsNode.getChildren("robotentry")) {
                RobotEntry newRobot = new RobotEntry();
                newRobot.restoreState(robotChild, pStateCache);
                addRobot(newRobot);
            }
        }

    }

    /**
     * A robot with the same user agent string replaces the earlier one.
     */
    protected void addRobot(RobotEntry robot) {
        robots.put(robot.getUserAgentString(), robot);
    }

    /**
     * Children without an id or regex are dropped silently. The regex is added as it stands,
     * without unwrapRegex, because mementos store the bare regex.
     */
    protected void addOsPattern(long osId, String pattern) {
        if (osId < 0 || pattern == null) {
            return;
        }
        osPatterns.add(pattern, new LazyReference<>(osId, osLookup));
    }

    protected void addOs(OsEntry os) {
        osMap.put(os.getId(), os);
    }

    /** @param index <b>not used, value is arbitrary</b>  */
    protected void addBrowserPattern(int index, long browserId, String pattern) {
        // Invalid input is ignored here, while addCustomBrowserPattern throws instead.
        if (browserId < 0 || pattern == null) {
            return;
        }
        browserPatterns.add(pattern, new LazyReference<>(browserId, browserLookup));
    }

    /**
     * Adds a new custom pattern in front of the existing patterns
     *
     * @throws IllegalArgumentException if the browser id is < 0
     */
    protected void addCustomBrowserPattern(String pattern, BrowserEntry browserEntry) {
        // The pattern stores only the entry's id. It therefore resolves to whatever browserMap
        // holds under that id at lookup time, which need not be this object, and to nothing if the
        // entry was never added.
        if (pattern == null || browserEntry == null) {
            throw new NullPointerException();
        }

        long entryId = browserEntry.getId();
        if (entryId < 0) {
            throw new IllegalArgumentException();
        }

        browserPatterns.prepend(pattern, new LazyReference<>(browserEntry.getId(), browserLookup));
    }

    private static final int DEFAULT_ID_BASE = 10000;
    /**
     * Reset by clear() and advanced only when addBrowserEntry meets a negative id.
     */
    private long nextBrowserId = DEFAULT_ID_BASE;

    protected void addBrowserEntry(BrowserEntry browser) {
        // Example: after clear(), two browsers restored with id -1 get 10000 and then 10001. A
        // browser whose id is already in the map replaces the one stored there.
        if (browser.getId() < 0) {
            // automatically assign an id, starting at 10000
            browser.setId(nextBrowserId++);
        }
        browserMap.put(browser.getId(), browser);
    }

    protected void addBrowserType(long id, String name) {
        // Children without an id or name are dropped silently.
        if (id < 0 || name == null) {
            return;
        }

        browserTypeMap.put(id, new BrowserTypeEntry(id, name));
    }

    public String getMementoTypeId() {
        return MEMENTO_TYPE_ID;
    }

    public UserAgentDataModel loadDataFromXml(InputStream pInputStream) throws IOException, JDOMException, AbstractVersionMismatchException {
        // Clears first, so a parse failure leaves an empty model.
        clear();

        XMLMementoSerializer factory = new XMLMementoSerializer();
        MementoInterface[] mementos = factory.deserialize(pInputStream, Version.version_4_0_0_release);

        // Exactly one root memento is required. That root is handed to StatefulObjectBuilder to
        // restore into this model; any other count throws JDOMException.
        if (mementos != null && mementos.length == 1) {
            MementoInterface memento = mementos[0];
            StatefulObjectBuilder.restoreState(memento, this);
        } else {
            throw new JDOMException("Failed to parse user agent data: The number of root elements is not 1.");
        }

        return this;

    }

    public RobotEntry getRobotEntry(String rawUserAgent) {
        // Exact, case-sensitive match of the whole header against the robot keys. Returns null
        // when nothing matches.
        return robots.get(rawUserAgent);
    }

    public LookupPatternContainer.LookupResult<BrowserEntry> lookupBrowser(String rawUserAgent) {
        // Matching is left entirely to the browser pattern container; the model adds nothing to
        // the result.
        return browserPatterns.lookup(rawUserAgent);
    }

    public LookupPatternContainer.LookupResult<OsEntry> lookupOs(String rawUserAgent) {
        return osPatterns.lookup(rawUserAgent);
    }
}
