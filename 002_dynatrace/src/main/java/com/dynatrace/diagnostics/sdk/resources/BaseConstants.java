/*
 * Collects the client's shared constants in one static holder: display texts, property and
 * preference keys, file extensions, directory names, format patterns, dialog ids and numeric
 * limits, plus a few helpers. Most fields are compile-time String or int constants, which the
 * compiler copies into the classes that use them. Some are built when the class initializes: the
 * accelerator strings via prependPlatformModifier, the online-help address from Version, the
 * shared java.text Format objects, and two task-name sets and a prefix map filled by static
 * blocks. These initializers run once, in textual order, on first use of the class, so values that
 * depend on runtime state (platform OS, system properties, default locale) are fixed at that
 * moment. The nested InstrumentationState enum turns numeric ids and id strings into states, and
 * two switch methods turn connection-pool type codes into constant names or display names.
 */
package com.dynatrace.diagnostics.sdk.resources;

import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.sdk.resources.colors.ColorFormat;
import com.dynatrace.diagnostics.sdk.ui.utils.Formatter;
import com.dynatrace.diagnostics.util.compatible.Version;
import com.dynatrace.diagnostics.util.modern.FileTools;
import com.dynatrace.diagnostics.util.modern.FormatConstants;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Platform;

/**
 * Every member is static, so the class acts as a namespace and is used through its name; no
 * constructor is declared, so the compiler supplies a public no-argument one. Field initializers
 * and static blocks run once, top to bottom, when the class is first used. An initializer that
 * reads a non-constant field declared later sees that field's default, null or zero.
 */
public class BaseConstants {

    /**
     * Unlike most fields here, these two are not final, so any code can reassign them at runtime.
     * Because they are not compile-time constants, readers see the current value instead of a copy
     * inlined when the reader was compiled. REPOSITORY_DIAGREPO_DB2 is a separate, shorter value,
     * so changing one leaves the other untouched.
     */
    public static String REPOSITORY_DIAGREPO = "dynaTrace62";
    public static String REPOSITORY_DIAGREPO_DB2 = "dT62";

    public static final String PUREPATH = "PurePath";

    public static final String PUREPATHS = "PurePaths";

    /**
     * Also not final, like STRING_RECENT_DASHBOARDS_ID below and DIRTY_PREFIX further down, so
     * these texts can be replaced at runtime and are read fresh on each access.
     */
    public static String STRING_LAUNCHPAD = "Start Center";

    public static String STRING_RECENT_DASHBOARDS_ID = "recentDashboards";

    public static final String PRODUCT_CODELINK = "CodeLink";
    public static final String PRODUCT_REFLECTOR = ".NET Reflector";
    public static final String PRODUCT_TRUESIGHT = "Coradiant TrueSight";

    /**
     * Ports are kept as strings, ready for text fields or connection strings; convert them with
     * Integer.parseInt when a number is needed. Each field name repeats its digits, so a changed
     * value also needs a rename to keep name and value in agreement.
     */
    public static final String PORT_REPOSITORY_DB2_50000 = "50000";
    public static final String PORT_REPOSITORY_ORACLE_1521 = "1521";
    public static final String PORT_REPOSITORY_SQLSERVER_1433 = "1433";
    public static final String PORT_REPOSITORY_POSTGRES_5432 = "5432";
    public static final String PORT_REPOSITORY_OOP_DERBY_53337 = "53337";

    public static final String PROTOCOL_HTTP = "http";
    public static final String PROTOCOL_HTTPS = "https";

    public static final String HTTPS_URL_BEGINNING = PROTOCOL_HTTPS + "://";

    /**
     * The four fragments make one query string only in this order, because the first begins with
     * '?' and the others with '&': firstname A, company B, email C and lastname D give
     * "?firstname=A&company=B&email=C&lastname=D". Values appended after them get no encoding, so
     * an unencoded '&' or '=' inside a value would split the parameters differently.
     */
    public static final String GET_POST_BEGIN_FIRSTNAME = "?firstname=";
    public static final String GET_POST_COMPANY = "&company=";
    public static final String GET_POST_EMAIL = "&email=";
    public static final String GET_POST_LASTNAME = "&lastname=";

    /**
     * Opening and closing tags are separate constants and must be emitted as matching pairs;
     * HTML_BEGIN_LINK is a bare anchor tag without attributes, while HTML_LINK below produces a
     * complete anchor.
     */
    public static final String HTML_BEGIN_BOLD = "<b>";
    public static final String HTML_BEGIN_LINK = "<a>";

    /**
     * HTML_BR is the plain HTML line break and XHTML_BR the self-closing form that an XML parser
     * also accepts.
     */
    public static final String HTML_BR = "<br>";
    public static final String XHTML_BR = "<br />";
    public static final String HTML_END_BOLD = "</b>";
    public static final String HTML_END_LINK = "</a>";
    public static final String HTML_BEGIN_ITALIC = "<i>";
    public static final String HTML_END_ITALIC = "</i>";
    /**
     * A java.text.MessageFormat pattern: argument 0 fills the name attribute, argument 1 the href
     * and argument 2 the link text, so formatting with "top", "#top" and "Back" yields <A
     * name="top" href="#top">Back</A>. The pattern contains no single quotes, which MessageFormat
     * would treat as quoting. Arguments are inserted as given, so quotes or angle brackets inside
     * them reach the markup unchanged.
     */
    public static final String HTML_LINK = "<A name=\"{0}\" href=\"{1}\">{2}</A>";

    public static final String HTML_BEGIN_TABLE = "<table>";
    public static final String HTML_END_TABLE = "</table>";
    public static final String HTML_BEGIN_TABLE_ROW = "<tr>";
    public static final String HTML_END_TABLE_ROW = "</tr>";

    public static final String HTML_BEGIN_TABLE_DATA = "<td>";
    public static final String HTML_END_TABLE_DATA = "</td>";
    public static final String HTML_END_FONT = "</font>";

    public static final String HTML_BEGIN_CODE = "<code>";
    public static final String HTML_END_CODE = "</code>";

    public static final String HTML_BEGIN_FORM = "<form>";
    public static final String HTML_END_FORM = "</form>";

    public static final String HTML_BEGIN_PARAGRAPH = "<p>";
    public static final String HTML_END_PARAGRAPH = "</p>";

    /**
     * A non-breaking space entity: runs of plain blanks collapse to one in rendered HTML, but
     * repeated entities do not.
     */
    public static final String HTML_NBSP = "&nbsp;";

    public static final String HTML_BEGIN = "<html>";
    public static final String HTML_END = "</html>";

    public static final String HTML_HEAD_BEGIN = "<head>";
    public static final String HTML_HEAD_END = "</head>";

    public static final String HTML_BODY_BEGIN = "<body>";
    public static final String HTML_BODY_END = "</body>";

    public static final String HTML_DIV_BEGIN = "<div>";
    public static final String HTML_DIV_END = "</div>";

    /**
     * The delta sign is U+2206 INCREMENT, not the Greek capital delta U+0394. The average sign is
     * U+00F8, Latin small o with stroke, and the sum sign is U+2211 N-ARY SUMMATION. A comparison
     * against the look-alike Greek letters therefore fails, and a font without these glyphs shows
     * a placeholder box.
     */
    public static final String UNICODE_SIGN_DELTA = "\u2206";
    public static final String UNICODE_SIGN_AVERAGE = "\u00f8";
    public static final String UNICODE_SIGN_SUM = "\u2211";
    public static final String UNICODE_OBJECT_REPLACEMENT_CHARACTER = "\uFFFC";
    public static final String UNICODE_SUPERSCRIPT_1 = "\u00b9";

    public static String DIRTY_PREFIX = "*";

    /**
     * MessageFormat patterns: DEFAULT_TITLE_FORMAT with "Session" and "Server" gives "Session -
     * Server", and DIFFERENCE_FORMAT with "12" and "+3" gives "12 (+3)". Number arguments would go
     * through MessageFormat's locale-dependent number formatting, so preformatted strings give
     * exact output.
     */
    public static final String DEFAULT_TITLE_FORMAT = "{0} - {1}";
    public static final String DIFFERENCE_FORMAT = "{0} ({1})";

    public static final String AMP = "&";

    /**
     * FTICK is U+00B4 ACUTE ACCENT, a spacing character distinct from the apostrophe in SQUOTE and
     * from the grave accent in BTICK; the three never compare equal.
     */
    public static final String FTICK = "\u00B4";

    public static final String BTICK = "`";

    /**
     * Several constants share a value: LC_X and X are both "x", STAR, ASTERISK and DIRTY_PREFIX
     * are all "*", and WS and SPACE are both one blank. An equality test on the resulting text
     * cannot tell which constant produced it.
     */
    public static final String E = "E";

    public static final String LC_X = "x";

    public static final String QMARK = "?";

    /**
     * Whitespace runs identified by length: TWS is three blanks, DWS two, WS one and WS_5 five.
     * TAB is four blanks, not a tab character; the tab character itself is HTAB further down.
     */
    public static final String TWS = "   ";

    public static final String DWS = "  ";

    public static final String TAB = "    ";

    public static final String WS = " ";

    public static final String WS_5 = "     ";

    public static final String EQUAL = "=";

    public static final String STRING_UTF_8 = "UTF-8";

    public static final String STRING_UNKNOWN = "Unknown";

    public static final String STRING_ERROR = "Error";

    public static final String USCORE = "_";

    public static final String EMPTY_STRING = "";

    public static final String SPACE = " ";

    public static final String ROOT_STRING = "root";

    public static final String DIALOG = "dialog";
    /**
     * Built by concatenation: DIALOG_DONTSHOWAGAIN is "dialog.dontshowagain" and
     * DIALOG_REMEMBERDECISION_DECISION is "dialog.rememberdecision.decision". Changing DIALOG
     * changes all three keys at once, so entries saved under the old keys would no longer match.
     */
    public static final String DIALOG_DONTSHOWAGAIN = DIALOG + ".dontshowagain";
    public static final String DIALOG_REMEMBERDECISION = DIALOG + ".rememberdecision";
    public static final String DIALOG_REMEMBERDECISION_DECISION = DIALOG_REMEMBERDECISION + ".decision";

    public static final int DIALOG_SESSION_CONTENT_LAYOUT_DATA_HINT_WIDTH = 500;

    public static final String DOT = ".";

    public static final String DOTDOT = "..";

    public static final String DOTDOTDOT = "...";

    public static final String DEFAULT = "default";

    /**
     * Three line breaks with different contents: WIN_CRLF is carriage return plus line feed, CRLF
     * is only a line feed despite its name, and CRLF_OS_INDEPENDENT is read from the
     * line.separator system property once, at class initialization. That gives "\r\n" on Windows
     * and "\n" on Linux and macOS. Being computed, it is not a compile-time constant.
     */
    public static final String WIN_CRLF = "\r\n";

    public static final String CRLF = "\n";

    public static final String CRLF_OS_INDEPENDENT = System.getProperty("line.separator");

    public static final String COLON = ":";

    public static final String COLON_WS = ": ";

    public static final String SCOLON = ";";

    public static final String SCOLON_WS = "; ";

    public static final String DQUOTE = "\"";

    /**
     * A two-character string of two double quotes, composed from DQUOTE; it is not an empty quoted
     * pair.
     */
    public static final String DDQUOTE = DQUOTE + DQUOTE;

    public static final String DASH = "-";

    /**
     * The padded variants differ only in where the blank sits: WS_DASH_WS surrounds the dash,
     * WS_SQUOTE puts the blank before the quote and SQUOTE_WS after it. The comma forms WS_COMMA,
     * WS_COMMA_WS and COMMA_WS follow the same placement.
     */
    public static final String WS_DASH_WS = " - ";

    public static final String WS_SQUOTE = " \'";

    public static final String SQUOTE_WS = "\' ";

    public static final String SQUOTE = "\'";

    public static final String WS_COMMA = " ,";

    public static final String WS_COMMA_WS = " , ";

    public static final String COMMA_WS = ", ";

    public static final String COMMA = ",";

    public static final String PLUS = "+";

    public static final String FSLASH = "/";

    public static final String BSLASH = "\\";

    /**
     * Two backslash characters. In a java.util.regex pattern, or in the replacement string of
     * String.replaceAll, this pair stands for one literal backslash, while BSLASH alone would
     * start an escape sequence.
     */
    public static final String DBSLASH = BSLASH + BSLASH;

    /**
     * In a regular expression '$' means end of input, and in a replaceAll replacement it starts a
     * group reference. Use Pattern.quote or Matcher.quoteReplacement before putting DOLLAR there.
     */
    public static final String DOLLAR = "$";

    /**
     * In a String.format pattern '%' starts a conversion, so MOD printed literally there must
     * appear doubled.
     */
    public static final String MOD = "%";

    public static final String STAR = "*";

    public static final String WS_STAR = " *";

    public static final String HASH = "#";

    public static final String X = "x";

    public static final String AT = "@";

    public static final String ARROW = "->";
    public static final String SB_PLUS = "[+]";

    public static final String SB_MINUS = "[-]";

    public static final String HTAB = "\t";

    /**
     * Despite the name, the value is a bullet, U+2022, followed by one blank, so item text can be
     * appended directly after it.
     */
    public static final String SQUARE = "\u2022 ";

    /**
     * Apostrophe plus s; appending it to "Agent" gives "Agent's".
     */
    public static final String SGENITIV = "\'s";

    public static final String TILDE = "~";

    public static final String PIPE = "|";

    public static final String ASTERISK = "*";

    /**
     * The padded bracket forms put the blank on the side where WS appears in the name: WS_LRBRA is
     * " (", RRBRA_WS is ") ", WS_LABRA is " <", RABRA_WS is "> " and RCBRA_WS is "} ".
     */
    public static final String WS_LRBRA = " (";

    public static final String LRBRA = "(";

    public static final String RRBRA = ")";

    public static final String RRBRA_WS = ") ";

    public static final String RABRA_WS = "> ";

    public static final String WS_LABRA = " <";

    public static final String RABRA = ">";

    public static final String LABRA = "<";

    public static final String RCBRA_WS = "} ";

    public static final String WS_LCBRA = " {";

    public static final String RCBRA = "}";

    public static final String LCBRA = "{";

    public static final String RSBRA_WS = "] "; //$NON-NLS-1$

    public static final String WS_LSBRA = " ["; //$NON-NLS-1$

    public static final String RSBRA = "]"; //$NON-NLS-1$

    public static final String LSBRA = "["; //$NON-NLS-1$

    /**
     * Binary multiples as int: 1024, 1024 squared = 1048576 and 1024 cubed = 1073741824, which is
     * 2^30 and still below Integer.MAX_VALUE. Multiplying an int by them stays in int arithmetic
     * and can wrap: 2 * UNIT_GIBIBYTE_VALUE is 2^31 and becomes -2147483648. Widen one operand to
     * long first. The next step, 1024^4, does not fit in an int at all.
     */
    public static final int UNIT_KIBIBYTE_VALUE = 1024;
    public static final int UNIT_MEBIBYTE_VALUE = 1048576;
    public static final int UNIT_GIBIBYTE_VALUE = 1073741824;
    /**
     * Decimal multipliers are long, running from 10^3 to 10^15, so products with them use long
     * arithmetic. TERA and PETA need the L suffix because their literals exceed the int range,
     * while KILO, MEGA and GIGA fit in an int and are widened on assignment. The decimal and
     * binary families differ: MULTIPLICATOR_MEGA is 1000000, but UNIT_MEBIBYTE_VALUE is 1048576.
     */
    public static final long MULTIPLICATOR_KILO = 1000;
    public static final long MULTIPLICATOR_MEGA = 1000000;
    public static final long MULTIPLICATOR_GIGA = 1000000000;
    public static final long MULTIPLICATOR_TERA = 1000000000000L;
    public static final long MULTIPLICATOR_PETA = 1000000000000000L;

    public static final String UNIT_BIT = "Bit";
    public static final String UNIT_BITS = "Bits";
    /**
     * Bracketed units are LSBRA, the unit and RSBRA joined, giving "[Bit]" and "[Byte]". All parts
     * are constants, so each result is folded into one literal.
     */
    public static final String UNIT_BIT_BRACKET = LSBRA + UNIT_BIT + RSBRA;
    public static final String UNIT_BYTE = "Byte";
    public static final String UNIT_BYTES = "Bytes";
    public static final String UNIT_BYTE_BRACKET = LSBRA + UNIT_BYTE + RSBRA;

    /**
     * KB to GB each have a short symbol, a long form and a bracketed form, for example "KB",
     * "KByte" and "[KB]". From TB up to YB only the short and bracketed forms exist.
     */
    public static final String UNIT_KILOBYTE = "KB";
    public static final String UNIT_KILOBYTE_LONG = "KByte";
    public static final String UNIT_KILOBYTE_BRACKET = LSBRA + UNIT_KILOBYTE + RSBRA;
    public static final String UNIT_MEGABYTE = "MB";
    public static final String UNIT_MEGABYTE_LONG = "MByte";
    public static final String UNIT_MEGABYTE_BRACKET = LSBRA + UNIT_MEGABYTE + RSBRA;
    public static final String UNIT_GIGABYTE = "GB";
    public static final String UNIT_GIGABYTE_LONG = "GByte";
    public static final String UNIT_GIGABYTE_BRACKET = LSBRA + UNIT_GIGABYTE + RSBRA;
    public static final String UNIT_TERABYTE = "TB";
    public static final String UNIT_TERABYTE_BRACKET = LSBRA + UNIT_TERABYTE + RSBRA;
    public static final String UNIT_PETABYTE = "PB";
    public static final String UNIT_PETABYTE_BRACKET = LSBRA + UNIT_PETABYTE + RSBRA;
    public static final String UNIT_EXABYTE = "EB";
    public static final String UNIT_EXABYTE_BRACKET = LSBRA + UNIT_EXABYTE + RSBRA;
    public static final String UNIT_ZETTABYTE = "ZB";
    public static final String UNIT_ZETTABYTE_BRACKET = LSBRA + UNIT_ZETTABYTE + RSBRA;
    public static final String UNIT_YOTTABYTE = "YB";
    public static final String UNIT_YOTTABYTE_BRACKET = LSBRA + UNIT_YOTTABYTE + RSBRA;

    /**
     * Kilo is lower-case "k", while mega, giga, tera and peta are upper-case. The prefixes stop at
     * peta, as the decimal multipliers stop at MULTIPLICATOR_PETA.
     */
    public static final String PREFIX_KILO = "k";
    public static final String PREFIX_MEGA = "M";
    public static final String PREFIX_GIGA = "G";
    public static final String PREFIX_TERA = "T";
    public static final String PREFIX_PETA = "P";

    /**
     * Bracketed time units wrap the symbol in square brackets, for example "[min]" and "[ms]".
     * UNIT_WEEK has no bracketed form. The only unit below milliseconds is nanoseconds.
     */
    public static final String UNIT_YEAR = "y";
    public static final String UNIT_YEAR_BRACKET = LSBRA + UNIT_YEAR + RSBRA;
    public static final String UNIT_WEEK = "w";
    public static final String UNIT_DAY = "d";
    public static final String UNIT_DAY_BRACKET = LSBRA + UNIT_DAY + RSBRA;
    public static final String UNIT_HOUR = "h";
    public static final String UNIT_HOUR_BRACKET = LSBRA + UNIT_HOUR + RSBRA;
    public static final String UNIT_MINUTE = "min";
    public static final String UNIT_MINUTE_BRACKET = LSBRA + UNIT_MINUTE + RSBRA;
    public static final String UNIT_MILISECOND = "ms";
    public static final String UNIT_MILISECOND_BRACKET = LSBRA + UNIT_MILISECOND + RSBRA;
    public static final String UNIT_NANOSECOND = "ns";
    public static final String UNIT_NANOSECOND_BRACKET = LSBRA + UNIT_NANOSECOND + RSBRA;
    public static final String UNIT_PERCENT = "%";
    public static final String UNIT_PERCENT_BRACKET = LSBRA + UNIT_PERCENT + RSBRA;

    /**
     * UNIT_SECOND is "sec", but UNIT_SECOND_BRACKET is "[s]" and is built from its own literal,
     * not from UNIT_SECOND, so changing one does not change the other. UNIT_S below holds the same
     * "s".
     */
    public static final String UNIT_SECOND = "sec";
    public static final String UNIT_SECOND_BRACKET = LSBRA + "s" + RSBRA;

    /**
     * UNIT_MIN is the same string as UNIT_MINUTE. The _WS and UNIT_SS forms add one trailing
     * blank, giving "min " and "s ".
     */
    public static final String UNIT_MIN = UNIT_MINUTE;
    public static final String UNIT_MIN_WS = UNIT_MINUTE + WS;
    public static final String UNIT_S = "s";
    public static final String UNIT_SS = UNIT_S + WS;

    public static final String UNIT_CHAR = "char";
    public static final String UNIT_CHAR_BRACKET = LSBRA + UNIT_CHAR + RSBRA;

    /**
     * Display texts naming the value types in each group. Date is listed with the integer types,
     * and the object group describes arrays and derived types in words instead of naming them.
     */
    public static final String TYPE_GROUP_INTEGER = "boolean, byte, char, int, long, short, Date";
    public static final String TYPE_GROUP_FLOAT = "double, float";
    public static final String TYPE_GROUP_OBJECT = "Object, arrays, all Object derived types";

    /**
     * Computed once, at class initialization, by prependPlatformModifier. If this class is first
     * used before the runtime platform is running, the macOS test fails and these strings keep
     * "CTRL+" for the whole session, even on macOS. The move, delete and space accelerators are
     * fixed literals that never receive the platform modifier.
     */
    public static final String ACCELERATOR_SELECT_ALL = prependPlatformModifier("A");
    public static final String ACCELERATOR_SEARCH_AND_FILTER_ACTION = prependPlatformModifier("F");
    public static final String ACCELERATOR_COPY_ACTION = prependPlatformModifier("C");
    public static final String ACCELERATOR_EXPORT_ACTION = prependPlatformModifier("G");
    public static final String ACCELERATOR_MOVE_DOWN_ACTION = "CTRL+ARROW_DOWN";
    public static final String ACCELERATOR_MOVE_UP_ACTION = "CTRL+ARROW_UP";
    public static final String ACCELERATOR_PASTE_ACTION = prependPlatformModifier("V");
    public static final String ACCELERATOR_DELETE_ACTION = "DELETE";
    public static final String ACCELERATOR_SPACE_ACTION = "SPACE";

    /**
     * Display names of agent types. The AGENT_TYPES array below holds all nine in a fixed order,
     * with AGENT_TYPE_ZREMOTE placed last instead of beside AGENT_TYPE_MAINFRAME.
     */
    public static final String AGENT_TYPE_APPLICATIONSERVER = "Application Server";
    public static final String AGENT_TYPE_CUSTOM = "Custom";
    public static final String AGENT_TYPE_DATABASE = "Database";
    public static final String AGENT_TYPE_MAINFRAME = "Mainframe";
    public static final String AGENT_TYPE_ZREMOTE = "zRemoteAgent";
    public static final String AGENT_TYPE_MIDDLEWARE = "Middleware";
    public static final String AGENT_TYPE_RICHCLIENT = "Rich Client";
    public static final String AGENT_TYPE_WEBBROWSER = "Web Browser";
    public static final String AGENT_TYPE_WEBSERVICECLIENT = "Web Service Client";
    /** The agent types a user can choose, the default (application server) first. */
    public static final String[] AGENT_TYPES = { AGENT_TYPE_APPLICATIONSERVER, AGENT_TYPE_CUSTOM, AGENT_TYPE_DATABASE,
            AGENT_TYPE_MAINFRAME, AGENT_TYPE_MIDDLEWARE, AGENT_TYPE_RICHCLIENT, AGENT_TYPE_WEBBROWSER,
            AGENT_TYPE_WEBSERVICECLIENT, AGENT_TYPE_ZREMOTE };

    /**
     * Each group string lists the visibilities it includes, joined by " / ": public alone, then
     * public and default, then protected added, then private added. The assembly group has
     * internal where the private group has private. The single-visibility constants hold the
     * individual keywords, and VISIBILITY_ASSEMBLY_TYPE is "internal".
     */
    public static final String VISIBILITY_ASSEMBLY_GROUP_TYPE = "public / default / protected / internal";
    public static final String VISIBILITY_DEFAULT_GROUP_TYPE = "public / default";
    public static final String VISIBILITY_PRIVATE_GROUP_TYPE = "public / default / protected / private";
    public static final String VISIBILITY_PROTECTED_GROUP_TYPE = "public / default / protected";
    public static final String VISIBILITY_PUBLIC_GROUP_TYPE = "public";
    public static final String VISIBILITY_ASSEMBLY_TYPE = "internal";
    public static final String VISIBILITY_DEFAULT_TYPE = "default";
    public static final String VISIBILITY_PRIVATE_TYPE = "private";
    public static final String VISIBILITY_PROTECTED_TYPE = "protected";
    public static final String VISIBILITY_PUBLIC_TYPE = "public";

    /**
     * TECHNOLOGY_UNKNOWN, VM_VERSION_UNKNOWN and STRING_UNKNOWN all hold "Unknown". Java and .NET
     * together have two spellings, "Java and .NET" and "Java/.NET", which never compare equal.
     */
    public static final String TECHNOLOGY_UNKNOWN = "Unknown";
    public static final String TECHNOLOGY_JAVA = "Java";
    public static final String TECHNOLOGY_DOTNET = ".NET";
    public static final String TECHNOLOGY_JAVA_AND_DOTNET = "Java and .NET";
    public static final String TECHNOLOGY_JAVA_DOTNET = "Java/.NET";
    public static final String TECHNOLOGY_RIA = "Browser";
    public static final String TECHNOLOGY_SDK = "Native";
    public static final String TECHNOLOGY_WEBSERVER = "Web server";
    public static final String TECHNOLOGY_PHP = "PHP";
    public static final String TECHNOLOGY_JAVA_HADOOP = "Java (Hadoop)";
    public static final String TECHNOLOGY_JAVA_NO_SQL = "Java (NoSQL)";
    public static final String TECHNOLOGY_NODE_JS = "Node.js";

    public static final String VM_VERSION_UNKNOWN = "Unknown";
    public static final String VM_VERSION_JAVA_14 = "Java 1.4";
    public static final String VM_VERSION_JAVA_15 = "Java 1.5";
    public static final String VM_VERSION_JAVA_15_OR_HIGHER = "Java 1.5 or higher";
    /**
     * Reuses TECHNOLOGY_DOTNET, so editing the technology name also changes this VM version text.
     */
    public static final String VM_VERSION_DOTNET = TECHNOLOGY_DOTNET;

    /**
     * Two of the vendor strings differ only in letter case. An exact equals test against one of
     * them misses the other spelling.
     */
    public static final String VENDOR_BEA_SYSTEMS_INC = "BEA Systems, Inc.";
    public static final String VENDOR_ORACLE_GUESS1 = "Oracle";
    public static final String VENDOR_ORACLE_GUESS2 = "ORACLE";
    public static final String VENDOR_SUN_MICROSYSTEMS_INC = "Sun Microsystems Inc.";

    /**
     * Operating system display names. MACOSX_APP_SUFFIX is the ".app" ending that macOS
     * application bundles carry.
     */
    public static final String OS_WINDOWS = "Windows";
    public static final String OS_LINUX = "Linux";
    public static final String OS_MACOSX = "Mac OS X";
    public static final String MACOSX_APP_SUFFIX = ".app";

    public static final String BIT = "bit";

    /**
     * Keys for the default-server connection settings, all under one dotted prefix: user, address
     * and port, then tunnel, then proxy settings and credentials. The constants hold only key
     * names, not values.
     */
    public static final String PROPERTY_CLIENT_DEFAULTSERVER_USER_ID = "com.dynatrace.client.config.defaultserver.userid";
    public static final String PROPERTY_CLIENT_DEFAULTSERVER_ADDRESS = "com.dynatrace.client.config.defaultserver.address";
    public static final String PROPERTY_CLIENT_DEFAULTSERVER_PORT = "com.dynatrace.client.config.defaultserver.port";

    public static final String PROPERTY_CLIENT_DEFAULTSERVER_TUNNELLED = "com.dynatrace.client.config.defaultserver.tunnelled";
    public static final String PROPERTY_CLIENT_DEFAULTSERVER_TUNNEL_ADDRESS = "com.dynatrace.client.config.defaultserver.tunneladdress";
    public static final String PROPERTY_CLIENT_DEFAULTSERVER_TUNNEL_PORT = "com.dynatrace.client.config.defaultserver.tunnelport";

    public static final String PROPERTY_CLIENT_DEFAULTSERVER_IS_TUNNEL_SECURE = "com.dynatrace.client.config.defaultserver.istunnelsecure";

    public static final String PROPERTY_CLIENT_DEFAULTSERVER_USE_PROXY = "com.dynatrace.client.config.defaultserver.useproxy";
    public static final String PROPERTY_CLIENT_DEFAULTSERVER_USE_PROXY_AUTH = "com.dynatrace.client.config.defaultserver.useproxyauth";
    public static final String PROPERTY_CLIENT_DEFAULTSERVER_PROXY_ADDRESS = "com.dynatrace.client.config.defaultserver.proxyaddress";
    public static final String PROPERTY_CLIENT_DEFAULTSERVER_PROXY_PORT = "com.dynatrace.client.config.defaultserver.proxyport";
    public static final String PROPERTY_CLIENT_DEFAULTSERVER_PROXY_USERNAME = "com.dynatrace.client.config.defaultserver.proxyusername";
    public static final String PROPERTY_CLIENT_DEFAULTSERVER_PROXY_PASSWORD = "com.dynatrace.client.config.defaultserver.proxypassword";

    /**
     * Debug and networking switches looked up by these names. The two self-monitoring keys carry a
     * longer prefix than the three debug keys above them.
     */
    public static final String PROPERTY_DEBUG_KEY_STORE = "com.dynatrace.diagnostics.debugKeyStore";
    public static final String PROPERTY_DEBUG_DELTA_COMPRESSION = "com.dynatrace.diagnostics.debugDeltaCompression";
    public static final String PROPERTY_DEBUG_NETWORK_UTIL = "com.dynatrace.diagnostics.debugNetworkUtil";

    public static final String PROPERTY_DEBUG_AGENT_BASED_SELF_MONITORING = "com.dynatrace.diagnostics.selfmonitoring.debugAgentBasedSelfMonitoring";
    public static final String PROPERTY_ENABLE_AGENT_BASED_SELF_MONITORING = "com.dynatrace.diagnostics.selfmonitoring.enableAgentBasedSelfMonitoring";

    public static final String PROPERTY_ENFORCE_IP_AS_HOST_NAME = "com.dynatrace.diagnostics.enforceIpAddressAsHostname";
    public static final String PROPERTY_PREFERRED_IP_FORMAT = "com.dynatrace.diagnostics.preferredIpFormat";

    public static final String PROPERTY_COLLECTOR_PROXY_PASSWORD = "transfer.to.keystore.collector.proxypassword";

    public static final String PROPERTY_CLIENT_CUSTOM_RESULT_LIMIT = "com.dynatrace.client.custom.resultlimit";
    public static final String PROPERTY_REPORT_PDF_ENGLISH = "com.dynatrace.diagnostics.reporting.pdf.english";

    /**
     * Agent property keys are short dotted lower-case names such as "agent.host". The
     * PROPERTY_STRING_ constants below are human-readable labels, usually pairing with a key by
     * name, such as PROPERTY_AGENT_HOST with PROPERTY_STRING_AGENT_HOST ("Agent Host"). Nothing in
     * this class maps one to the other.
     */
    public static final String PROPERTY_AGENT_HOST = "agent.host";
    public static final String PROPERTY_AGENT_ID = "agent.id";
    public static final String PROPERTY_AGENT_START_DATE = "agent.start.date";
    public static final String PROPERTY_AGENT_START_TICKCOUNT = "agent.start.tickcount";
    public static final String PROPERTY_AGENT_VERSION = "agent.version";
    public static final String PROPERTY_AGENT_RECOVERYENABLED = "agent.recoveryenabled";
    public static final String PROPERTY_AGENT_BUFFER_COUNT = "agent.buffercount";
    public static final String PROPERTY_AGENT_BUFFER_SATURATION_THRESHOLD = "agent.buffersaturationthreshold";
    public static final String PROPERTY_AGENT_BUFFER_SIZE = "agent.buffersize";
    public static final String PROPERTY_BROWSER_NAME = "browser.name";
    public static final String PROPERTY_BROWSER_VERSION = "browser.version";
    /**
     * Despite the PROPERTY_ prefix, this is a yes-or-no question shown to the user, not a property
     * key.
     */
    public static final String PROPERTY_CHANGE_CLOSE_CONNECTION = "Property changes will only take effect after the connection is closed. Do you want to continue and close connection?"; // $NON-NLS-1$

    public static final String PROPERTY_CLOCK_FREQUENCY = "clock.frequency";
    public static final String PROPERTY_CLOCK_ISHIRES = "clock.ishires";
    public static final String PROPERTY_CLOCK_TIMER = "clock.timer";

    public static final String PROPERTY_INSTRUMENTATION_STATE = "agent.instrumentationState";

    public static final String PROPERTY_EXTENDED_AGENT_STATE = "extended.agent.state";

    public static final String PROPERTY_BOOTSTRAP = "agent.bootstrap";
    public static final String PROPERTY_JAVA_CAPABILITY_REDEFINECLASSES = "java.capability.redefineclasses";
    /**
     * PROPERTY_JAVA_VENDOR, PROPERTY_JAVA_VERSION, PROPERTY_JAVA_VM_NAME and several neighbours
     * use the standard JVM system property names, and os.arch, os.name and os.version do as well,
     * so the same strings work with System.getProperty. The os.edition, os.productid and runtime.*
     * keys are not standard system properties.
     */
    public static final String PROPERTY_JAVA_VENDOR = "java.vendor";
    public static final String PROPERTY_JAVA_RUNTIME_VERSION = "java.runtime.version";
    public static final String PROPERTY_JAVA_VERSION = "java.version";
    public static final String PROPERTY_JAVA_VM_INFO = "java.vm.info";
    public static final String PROPERTY_JAVA_VM_NAME = "java.vm.name";
    public static final String PROPERTY_JAVA_VM_VERSION = "java.vm.version";
    public static final String PROPERTY_JAVA_VM_VENDOR = "java.vm.vendor";
    public static final String PROPERTY_LOG_FILE_LOCATION = "agent.logFileLocation";
    public static final String PROPERTY_OS_ARCH = "os.arch";
    public static final String PROPERTY_OS_NAME = "os.name";
    public static final String PROPERTY_OS_VERSION = "os.version";
    public static final String PROPERTY_OS_EDITION = "os.edition";
    public static final String PROPERTY_OS_PRODUCTID = "os.productid";
    public static final String PROPERTY_OS_HYPERV_FRIENDLY_NAME = "os.hypervfriendlyname";
    public static final String PROPERTY_RUNTIME_MAXMEMORY = "runtime.maxmemory";
    public static final String PROPERTY_RUNTIME_NAME = "runtime.name";
    public static final String PROPERTY_RUNTIME_LOGICAL_PROCESSORS = "runtime.logical.processors";
    public static final String PROPERTY_RUNTIME_PROCESSORS = "runtime.processors";
    public static final String PROPERTY_RUNTIME_VENDOR = "runtime.vendor";
    public static final String PROPERTY_RUNTIME_VERSION = "runtime.version";
    public static final String PROPERTY_RUNTIME_CODESET = "runtime.codeset";
    public static final String PROPERTY_RUNTIME_GARBAGECOLLECTORS = "runtime.garbagecollectors";

    public static final String PROPERTY_STRING_AGENT_HOST = "Agent Host";
    /**
     * The label "Extended Agent State" belongs with PROPERTY_EXTENDED_AGENT_STATE, whose key is
     * "extended.agent.state", although this field's name does not follow that key's name.
     */
    public static final String PROPERTY_STRING_NGINX_STATE = "Extended Agent State";
    public static final String PROPERTY_STRING_AGENT_ID = "Agent ID";
    public static final String PROPERTY_STRING_AGENT_VERSION = "Agent Version";
    public static final String PROPERTY_STRING_BUFFER_COUNT = "Buffer Count";
    public static final String PROPERTY_STRING_BUFFER_SATURATION_THRESHOLD = "Buffer Saturation Threshold";
    public static final String PROPERTY_STRING_BUFFER_SIZE = "Buffer Size";
    public static final String PROPERTY_STRING_BROWSER_NAME = "Browser Name";
    public static final String PROPERTY_STRING_BROWSER_VERSION = "Browser Version";
    public static final String PROPERTY_STRING_AGENT_RECOVERYENABLED = "Recovery enabled";

    public static final String PROPERTY_STRING_CLOCK_FREQUENCY = "Clock Frequency";

    public static final String PROPERTY_STRING_CLR_VENDOR = "CLR Vendor";
    public static final String PROPERTY_STRING_CLR_VERSION = "CLR Version";
    public static final String PROPERTY_STRING_AGENT_PLATFORM = "Agent Platform";
    public static final String PROPERTY_STRING_RUNTIME_CODESET = "Code Set";
    public static final String PROPERTY_STRING_HI_RES_CLOCK = "HiResClock";
    public static final String PROPERTY_STRING_TIMER = "Timer";
    public static final String PROPERTY_STRING_HOT_SENSOR_PLACEABLE = "Hot Sensor Placeable";
    public static final String PROPERTY_STRING_INSTRUMENTATION_STATE = "Instrumentation State";

    public static final String PROPERTY_STRING_BOOTSTRAP = "Bootstrap Version";
    public static final String PROPERTY_STRING_JAVA_VENDOR = "Java Vendor";
    public static final String PROPERTY_STRING_JAVA_RUNTIME_VERSION = "Java Runtime Version";
    public static final String PROPERTY_STRING_JAVA_VERSION = "Java Version";

    public static final String PROPERTY_STRING_LOG_FILE_LOCATION = "Log File Location";
    public static final String PROPERTY_STRING_MAXIMUM_MEMORY = "Maximum Memory";
    public static final String PROPERTY_STRING_OPERATING_SYSTEM = "Operating System";
    public static final String PROPERTY_STRING_OS_ARCHITECTURE = "OS Architecture";
    public static final String PROPERTY_STRING_OS_VERSION = "OS Version";
    public static final String PROPERTY_STRING_OS_EDITION = "OS Edition";
    public static final String PROPERTY_STRING_OS_PRODUCTID = "OS ProductId";
    public static final String PROPERTY_STRING_OS_HYPERV_FRIENDLY_NAME = "Hyper-V Friendly Name";
    public static final String PROPERTY_STRING_LOGICAL_PROCESSORS = "Logical Processors";
    public static final String PROPERTY_STRING_PROCESSORS = "Processors";
    public static final String PROPERTY_STRING_GARBAGECOLLECTORS = "Garbage Collectors";

    public static final String PROPERTY_STRING_RUNTIME = "Runtime";
    public static final String PROPERTY_STRING_START_DATE = "Start Date";
    public static final String PROPERTY_STRING_STARTUP_TICKCOUNT = "Startup Tickcount";
    public static final String PROPERTY_STRING_VIRTUAL_MACHINE = "Virtual Machine";
    public static final String PROPERTY_STRING_VM_INFORMATIONS = "VM Information";
    public static final String PROPERTY_STRING_VM_VENDOR = "VM Vendor";
    public static final String PROPERTY_STRING_VM_VERSION = "VM Version";

    public static final String PROPERTY_STRING_1_5 = "1.5";

    public static final String PROPERTY_STRING_COMMAND_LINE = "Command Line";
    public static final String PROPERTY_STRING_CLASSPATH = "Classpath";
    public static final String PROPERTY_STRING_APPLICATION_COMMAND_LINE = "Application Command Line";
    /**
     * The detected attributes below mostly come in pairs: a label and a matching "was detected"
     * label, such as "Start Class" and "Start Class was detected". The application server version
     * has two labels, major and minor, but only one "was detected" label.
     */
    public static final String PROPERTY_STRING_COMMAND_LINE_MAY_BE_TRUNCATED = "Command Line might be truncated";

    public static final String PROPERTY_STRING_DETECTED_APPLICATION_SERVER = "Detected Application Server";
    public static final String PROPERTY_STRING_DETECTED_APPLICATION_SERVER_MAJOR = "Detected Application Server Version (major)";
    public static final String PROPERTY_STRING_DETECTED_APPLICATION_SERVER_MINOR = "Detected Application Server Version (minor)";
    public static final String PROPERTY_STRING_DETECTED_NODE_NAME = "Node Name";
    public static final String PROPERTY_STRING_DETECTED_SERVER_NAME = "Server Name";
    public static final String PROPERTY_STRING_DETECTED_CELL_NAME = "Cell Name";
    public static final String PROPERTY_STRING_START_CLASS = "Start Class";
    public static final String PROPERTY_STRING_START_JAR = "Start JAR";
    public static final String PROPERTY_STRING_WORKING_DIRECTORY = "Working Directory";
    public static final String PROPERTY_STRING_HAS_COMMAND_LINE = "Command Line was detected";
    public static final String PROPERTY_STRING_HAS_CLASSPATH = "Classpath was detected";
    public static final String PROPERTY_STRING_HAS_APPLICATION_COMMAND_LINE = "Application Command Line was detected";
    public static final String PROPERTY_STRING_HAS_DETECTED_APPLICATION_SERVER = "Application Server was detected";
    public static final String PROPERTY_STRING_HAS_DETECTED_APPLICATION_SERVER_VERSION = "Application Server Version was detected";
    public static final String PROPERTY_STRING_HAS_DETECTED_NODE_NAME = "Node Name was detected";
    public static final String PROPERTY_STRING_HAS_DETECTED_CELL_NAME = "Cell Name was detected";
    public static final String PROPERTY_STRING_HAS_DETECTED_SERVER_NAME = "Server Name was detected";
    public static final String PROPERTY_STRING_HAS_START_CLASS = "Start Class was detected";
    public static final String PROPERTY_STRING_HAS_START_JAR = "Start JAR was detected";
    public static final String PROPERTY_STRING_HAS_WORKING_DIRECTORY = "Working Directory was detected";

    public static final String PROPERTY_STRING_AGENT_HOST_ADDRESS = "Agent Host Address";

    @Deprecated
    public static final String PROPERTY_STRING_TIME_OVERHEAD = "Overhead reference CPU time (ns)";
    public static final String PROPERTY_STRING_TIME_GETCURRENTTHREADCPUTIME = "CPU capturing time (ns)";
    public static final String PROPERTY_STRING_AGENT_DISABLED_CPUCAPTURING = "Agent disabled CPU time capturing";

    public static final String PROPERTY_STRING_AGENT_SUBTECHTYPE = "Sub Technology Type";
    public static final String PROPERTY_STRING_AGENT_BUILD_PLATFORM = "Build Platform";
    public static final String PROPERTY_STRING_AGENT_BUILD_DATE = "Build Date";
    public static final String PROPERTY_STRING_AGENT_BUILD_TYPE = "Build Type";
    public static final String PROPERTY_STRING_AGENT_CLOUD_TYPE = "Cloud";
    public static final String PROPERTY_STRING_AGENT_HYPERVISOR_TYPE = "Hypervisor";

    public static final String PROPERTY_PUREPATH_ID = "com.dynatrace.client.PurePathID";
    public static final String PROPERTY_SESSION_ID = "com.dynatrace.client.SessionID";

    public static final String PROPERTY_STRING_AGENT_STARTUP_TIME = "Startup Time";

    public static final String PROPERTY_STRING_AGENT_SLAVE_TECHNOLOGY = "Sub-Agent Technology";
    public static final String PROPERTY_STRING_AGENT_SLAVE_PID = "Sub-Agent Process Id";
    public static final String PROPERTY_STRING_AGENT_SLAVE_STATUS = "Sub-Agent State";
    public static final String PROPERTY_STRING_AGENT_SLAVE_SYNC_CLOCK_FREQ = "Sub-Agent Sync Clock Frequency";
    public static final String PROPERTY_STRING_AGENT_SLAVE_SYNC_OFFSET_TICKCOUNT = "Sub-Agent Sync Offset Tick Count";

    public static final String PROPERTY_STRING_EXCLUDE_FROM_GLOBAL_AGENT_TIME = "Exclude From Global Agent Time";

    public static final String PROPERTY_USE_COMPRESSION = "com.dynatrace.client.config.useCompression";
    public static final String PROPERTY_CLIENT_CONFIGPATH = "com.dynatrace.client.configPath";
    public static final String PROPERTY_CLIENT_MODE = "com.dynatrace.client.mode";
    public static final String CLIENT_MODE_KIOSK = "kiosk";
    public static final String CLIENT_MODE_FULLSCREEN = "fullscreen";
    public static final String PROPERTY_INSTANCE_NAME = "com.dynatrace.diagnostics.instance";
    public static final String PROPERTY_PORT_OFFSET = "com.dynatrace.diagnostics.PortOffset";
    public static final String PROPERTY_CLIENT_DASHLET_REFRESHSPINNER_ISENABLED = "com.dynatrace.client.dashlet.refreshspinner.enabled";
    public static final String PROPERTY_FORCE_FULL_ANALYSIS = "com.dynatrace.diagnostics.client.forceFullAnalysis";
    public static final String PROPERTY_HIDE_START_CENTER = "com.dynatrace.diagnostics.client.startcenter.hide";

    public static final String PROPERTY_STRING_AGENT_TYPE = "Agent Type";
    public static final String PROPERTY_STRING_TECHNOLOGY_TYPE = "Technology Type";
    public static final String PROPERTY_STRING_AGENT_MAIN_CLASS = "Main class";
    public static final String PROPERTY_STRING_HADOOP_JOB_ID = "Hadoop Job ID";
    public static final String PROPERTY_STRING_HADOOP_JOB_NAME = "Hadoop Job Name";
    public static final String PROPERTY_STRING_HADOOP_PHASE = "Hadoop Phase";
    public static final String PROPERTY_STRING_HADOOP_POOL = "Hadoop Pool";
    public static final String PROPERTY_STRING_HADOOP_TASK_ID = "Hadoop Task ID";
    public static final String PROPERTY_STRING_HADOOP_USER = "Hadoop User";
    public static final String PROPERTY_STRING_HADOOP_QUEUE = "Hadoop Queue";

    /**
     * Ten mainframe keys share the "mainframe." prefix, and each has a _DESC display label below.
     * Two do not follow the pattern: the region key PROPERTY_STRING_Z_REGION_ID has the label
     * PROPERTY_STRING_Z_REGIONID_DESC, without the inner underscore, and the queue type key's
     * value is "mainframe.zdcqueuetype". A search by name or value pattern misses them.
     */
    public static final String PROPERTY_STRING_Z_CCSID = "mainframe.ccsid"; //$NON-NLS-1$
    public static final String PROPERTY_STRING_Z_TYPE = "mainframe.type"; //$NON-NLS-1$
    public static final String PROPERTY_STRING_Z_SMFID = "mainframe.smfid"; //$NON-NLS-1$
    public static final String PROPERTY_STRING_Z_SNAID = "mainframe.snaid"; //$NON-NLS-1$
    public static final String PROPERTY_STRING_Z_ASID = "mainframe.asid"; //$NON-NLS-1$
    public static final String PROPERTY_STRING_Z_SUBSYSTEM = "mainframe.subsystem"; //$NON-NLS-1$
    public static final String PROPERTY_STRING_Z_JOBNAME = "mainframe.jobname"; //$NON-NLS-1$
    public static final String PROPERTY_STRING_Z_RELEASE = "mainframe.release"; //$NON-NLS-1$
    public static final String PROPERTY_STRING_Z_QUEUETYPE = "mainframe.zdcqueuetype"; //$NON-NLS-1$
    public static final String PROPERTY_STRING_Z_REGION_ID = "mainframe.regionid"; //$NON-NLS-1$
    // description

    public static final String PROPERTY_STRING_Z_CCSID_DESC = "Mainframe Default CCSID"; //$NON-NLS-1$
    public static final String PROPERTY_STRING_Z_TYPE_DESC = "Mainframe Agent Type"; //$NON-NLS-1$
    public static final String PROPERTY_STRING_Z_SMFID_DESC = "Mainframe SMF ID"; //$NON-NLS-1$
    public static final String PROPERTY_STRING_Z_SNAID_DESC = "Mainframe SNA ID"; //$NON-NLS-1$
    public static final String PROPERTY_STRING_Z_ASID_DESC = "Mainframe Address Space ID"; //$NON-NLS-1$
    public static final String PROPERTY_STRING_Z_SUBSYSTEM_DESC = "Mainframe Subsystem"; //$NON-NLS-1$
    public static final String PROPERTY_STRING_Z_JOBNAME_DESC = "Mainframe Jobname"; //$NON-NLS-1$
    public static final String PROPERTY_STRING_Z_RELEASE_DESC = "Mainframe Software Release"; //$NON-NLS-1$
    public static final String PROPERTY_STRING_Z_QUEUETYPE_DESC = "Mainframe Queue Type"; //$NON-NLS-1$
    public static final String PROPERTY_STRING_Z_REGIONID_DESC = "Mainframe IMS Region ID"; //$NON-NLS-1$

    public static final String PROPERTY_TRACK_OS_RESOURCES = "com.dynatrace.diagnostics.trackOSResources";

    /**
     * Class and page ids kept as plain strings, so using them needs no compile-time dependency on
     * the named classes. A rename of those classes is not caught by the compiler.
     */
    public static final String CLASS_JAVA_IO_OBJECTINPUTSTREAM = "java.io.ObjectInputStream";
    public static final String CLASS_JAVA_LANG_STRING = "java.lang.String";
    public static final String CLASS_ORG_ECLIPSE_HELP_UI_BROWSERSPREFERENCEPAGE = "org.eclipse.help.ui.browsersPreferencePage";
    public static final String CLASS_ORG_ECLIPSE_CORE_LAUNCHER_MAIN = "org.eclipse.core.launcher.Main";

    /**
     * Extensions with a leading dot, suited to appending to a base name or testing with endsWith.
     * The FILTER_EXTENSION_ constants, EXTENSION_KEY, EXTENSION_VOL and EXTENSION_ALL_FILES carry
     * a "*" in front instead, the wildcard form used as a file-dialog filter.
     */
    public static final String EXTENSION_HTML = ".html";
    public static final String EXTENSION_PDF = ".pdf";
    public static final String EXTENSION_CSV = ".csv";
    public static final String EXTENSION_PPT = ".ppt";
    public static final String EXTENSION_DOC = ".doc";
    public static final String EXTENSION_XLS = ".xls";
    public static final String EXTENSION_XML = ".xml";
    public static final String EXTENSION_EPS = ".eps";
    public static final String EXTENSION_TMP = ".tmp";
    public static final String EXTENSION_JPG = ".jpg";
    public static final String EXTENSION_JPEG = ".jpeg";
    public static final String EXTENSION_PNG = ".png";
    public static final String EXTENSION_BMP = ".bmp";
    public static final String EXTENSION_GIF = ".gif";
    public static final String EXTENSION_PERS = ".pers";
    public static final String EXTENSION_BAK = ".bak";
    public static final String EXTENSION_ZIP = ".zip";
    public static final String EXTENSION_DTF = ".dtf";
    public static final String EXTENSION_APK = ".apk";

    /**
     * One semicolon-separated list of four upper-case type names, not an extension. Splitting on
     * SCOLON yields PNG, GIF, JPG and BMP.
     */
    public static final String EXTENSION_PNG_GIF_JPG_BMP = "PNG;GIF;JPG;BMP";
    public static final String EXTENSION_RPTDOCUMENT = ".rptdocument";
    public static final String EXTENSION_CLASS = ".class";
    /**
     * EXTENSION_CLS and EXTENSION_PKG both begin and end with a dot, so endsWith never matches
     * them at the end of an ordinary name. A contains or indexOf search finds them inside a longer
     * name such as "a.cls.b".
     */
    public static final String EXTENSION_CLS = ".cls.";
    public static final String EXTENSION_KEY = "*.key"; // Key file
    public static final String EXTENSION_VOL = "*.vol";
    public static final String EXTENSION_PKG = ".pkg.";

    public static final String EXTENSION_ALL_FILES = "*.*";
    public static final String EXTENSION_EXE = ".exe";
    public static final String EXTENSION_JAR = ".jar";
    public static final String FILTER_EXTENSION_JAR = "*.jar";
    public static final String FILTER_EXTENSION_CSV = "*.csv";
    public static final String FILTER_EXTENSION_DTP = "*.dtp";
    public static final String FILTER_EXTENSION_DTF = "*.dtf";
    public static final String FILTER_EXTENSION_APK = "*.apk";

    public static final String EXTENSION_TXT = ".txt";
    public static final String EXTENSION_MF = ".mf";
    public static final String EXTENSION_PROPERTIES = ".properties";

    /**
     * EXTENSION_JAR_TAR is ".jar.tar" and EXTENSION_JAR_PACK is ".jar.pack". Because ".jar.tar"
     * also ends with EXTENSION_TAR, a chain of endsWith checks must test the compound ending first
     * or it takes the shorter branch. EXTENSION_PACK_GZ likewise ends with EXTENSION_GZ.
     */
    public static final String EXTENSION_PACK_GZ = ".pack.gz";
    public static final String EXTENSION_JSON = ".json";
    public static final String EXTENSION_PROTOCOL_DUMP = ".prtdmp"; // protocol dump

    public static final String EXTENSION_TAR = ".tar";
    public static final String EXTENSION_AUTOUPDATE_XML = ".autoupdate.xml";
    public static final String EXTENSION_JAR_TAR = EXTENSION_JAR + EXTENSION_TAR;
    public static final String EXTENSION_GZ = ".gz";
    public static final String EXTENSION_JAR_PACK = EXTENSION_JAR + ".pack";

    public static final String FILE_TYPE_CSV = "CSV"; // Keep the alphabetical order
    public static final String FILE_TYPE_DOC = "DOC";
    public static final String FILE_TYPE_EPS = "EPS";
    public static final String FILE_TYPE_HTML = "HTML";

    public static final String FILE_TYPE_PDF = "PDF";
    public static final String FILE_TYPE_PPT = "PPT";
    public static final String FILE_TYPE_XLS = "XLS";
    public static final String FILE_TYPE_XML = "XML";

    /**
     * All directory names are relative. DIRECTORY_LOG, DIRECTORY_DOC and DIRECTORY_USAGE_DATA
     * climb one level with "..", while their webstart counterparts stay below the current
     * directory with "./" or no prefix. The same folder therefore resolves to a different place
     * depending on the variant chosen. DIRECTORY_DTPLUGINS spans two levels joined by a forward
     * slash, which java.io.File also accepts on Windows.
     */
    public static final String DIRECTORY_PARENT_DIR = "..";
    public static final String DIRECTORY_LOG = "../log/client";
    public static final String DIRECTORY_LOG_WEBSTART = "./log/client";
    public static final String DIRECTORY_OFFLINE = "offline";
    public static final String DIRECTORY_REPORT = "reports";
    public static final String DIRECTORY_IMG = "img";
    public static final String DIRECTORY_IMAGES = "images";
    public static final String DIRECTORY_BACKGROUND_IMAGES = "backgrounds";
    public static final String DIRECTORY_LICENSE = "license";
    public static final String DIRECTORY_MANUAL = "manual";
    public static final String DIRECTORY_PLUGINS = "plugins";
    public static final String DIRECTORY_TEMP = "temp";
    public static final String DIRECTORY_LIB = "lib";
    public static final String DIRECTORY_BIN = "bin";
    public static final String DIRECTORY_OUT = "out";
    public static final String DIRECTORY_DOC = "../doc"; // Documentation
    public static final String DIRECTORY_WEBSTART_DOC = "doc"; // Documentation
    public static final String DIRECTORY_CACHE = "cache";
    public static final String DIRECTORY_SESSIONS = "sessions";
    public static final String DIRNAME_REPORT_IMAGE = "image";

    public static final String DIRECTORY_CONFIGURATION = "conf"; // Configuration directory in the installation directory
    public static final String DIRECTORY_DTPLUGINS = "dtplugins/plugins";
    public static final String DIRECTORY_USAGE_DATA = "../usage/client";
    public static final String DIRECTORY_USAGE_DATA_WEBSTART = "./usage/client";
    public static final String DIRECTORY_PROTOCOL_DMP = "protocolldmp";
    public static final String DIRECTORY_SENSORS = "sensors";
    public static final String DIRECTORY_SELF_MONITORING = "selfmonitoring";
    public static final String DIRECTORY_DASHBOARDS = "dashboards";
    public static final String SUB_DIRECTORY_WEB_DASHBOARDS = "web";

    /**
     * Bare file names without a directory; a caller joins them to a directory to build a path.
     */
    public static final String FILENAME_DTCLIENT_INI = "dtclient.ini"; // = name of the client launcher initialization file
    public static final String FILENAME_DTSERVER_INI = "dtserver.ini";
    public static final String FILENAME_DTWORKSTATION_INI = "dtworkstation.ini";
    public static final String FILENAME_COMPANY_LOGO = "companyLogo.png";
    public static final String FILENAME_DYNATRACE_LOGO = "compuwareLogo.png";
    public static final String FILENAME_CONFIGURATION = "client.config.xml";
    public static final String FILENAME_QUICKSTART = "QuickStartGuide.pdf";
    public static final String FILENAME_EULA = "eula.txt";
    public static final String FILENAME_REPORT_DESIGN_TEMPLATE_SINGLE_TABLE = "dtTemplJdbc.rptdesign";
    public static final String FILENAME_REPORT_DESIGN_TEMPLATE_TREE = "dtTemplJdbcTree.rptdesign";
    public static final String FILENAME_REPORT_DESIGN_TEMPLATE_SUMMARY = "dtTemplSummary.rptdesign";
    public static final String FILENAME_REPORT_DESIGN_TEMPLATE_SINGLE_SUMMARY = "dtTemplSingleSummary.rptdesign";
    public static final String FILENAME_SYSINFO_OVERVIEW_XML = "overview.xml";

    /**
     * Each backslash in the literal is written doubled, so the stored path contains single
     * backslashes.
     */
    public static final String REFLECTOR_EXECUTEABLE = "C:\\reflector\\reflector.exe"; // default Reflector reference on Windows

    /**
     * Matches any run of ASCII characters, including the empty string. With String.matches the
     * whole input must match, so "abc" passes and "ä" fails. With Matcher.find every input would
     * pass, because an empty match is always found at the start.
     */
    public static final String REGEX_VALID_ASCII = "\\p{ASCII}*";
    /**
     * Two alternatives. The first, optional whitespace up to the end, lets an empty or blank entry
     * pass. The second needs a letter, '@', '_' or '$' first, then letters, digits, '@', '_', '$'
     * or '+'. After that come any number of dot-led segments, which may also contain a backtick,
     * and an optional trailing dot. With String.matches, "java.lang.String" and "com.x." pass and
     * "1abc" fails. A backtick is accepted only after the first dot.
     */
    public static final String REGEX_VALID_CLASSNAME = "(\\s*$)|([\\p{L}@_\\$][\\p{L}\\p{N}@_\\$\\+]*(\\.[\\p{L}\\p{N}@_\\$\\+`]+)*\\.?)";
    public static final String STRING_EXPRESSION_ROW___ROWNUM = "row.__rownum";
    /**
     * Concatenates to "row.__rownum % 2", the row-number expression followed by a modulo 2.
     */
    public static final String STRING_TEST_EXPRESSION_ROW___ROWNUM_2 = STRING_EXPRESSION_ROW___ROWNUM + " % 2";

    public static final String URL_MAILTO = "mailto:";

    /**
     * The default plugin server host is the IPv4 loopback address, reachable only from the same
     * machine. The port is an int, unlike the string repository ports near the top.
     */
    public static final String PLUGIN_SERVER_DEFAULT_HOST = "127.0.0.1";
    public static final int PLUGIN_SERVER_DEFAULT_PORT = 30698;

    public static final String URL_UIP_PRIVACY_POLICY = "http://www.vendor.example/uip/privacy";
    public static final String URL_APACHE_ORG = "http://www.apache.org";
    public static final String URL_EUE_DATABASE_DOWNLOAD = "http://www.vendor.example/clientservices/uemupdate";
    /**
     * A bare mail address without a scheme; prepend URL_MAILTO to make it a mailto link. The
     * support mail constant a few lines below already begins with "mailto:".
     */
    public static final String URL_EMAIL_LICENSING = "licensing@parent.example";
    public static final String URL_COMMUNITY_BASE_URL = "http://community.portal.example/";
    public static final String URL_UEM_INFO = "http://www.parent.example/application-performance-management/user-experience-management.html";
    /**
     * URL of the license services page.
     */
    public static final String URL_LICENSING_SERVICES = "https://eservices.portal.example/eservices/customers-licenses.jsf";

    public static final String URL_COMMUNITY_DOWNLOAD_URL = "https://downloads.portal.example/downloads/download.aspx?p=DT";

    public static final String URL_DOT_NET_REFLECTOR = "http://www.red-gate.com/products/reflector/index.htm";
    public static final String URL_CORADIANT_SUPPORT_MAIL = "mailto:support@coradiant.com";

    /**
     * HELP_SYSTEM_BASE is the client bundle id prefixed with a slash, followed by
     * HELP_SYSTEM_BASE_DIR. The two offline page paths append file names with literal spaces, not
     * "%20". A java.net.URI built directly from them rejects the spaces.
     */
    public static final String HELP_SYSTEM_BASE_DIR = "/html"; // for local help system
    public static final String HELP_SYSTEM_BASE = "/com.dynatrace.diagnostics.client" + HELP_SYSTEM_BASE_DIR;
    public static final String URL_OFFLINE_HELP_KEYBOARD_SHORTCUTS = HELP_SYSTEM_BASE + "/Keyboard Shortcuts.html";
    public static final String URL_OFFLINE_HELP_CONTEXT_MENUS_FOR_DRILLDOWNS = HELP_SYSTEM_BASE + "/Contextmenus for Drill-Downs.html";

    public static final String COMMUNITY_HOST = "community.portal.example";
    public static final String COMMUNITY_BASE_URL = "https://" + COMMUNITY_HOST + FSLASH + "community" + FSLASH;

    /**
     * Prefixes a key name with the platform's main modifier. "A" becomes "COMMAND+A" when the
     * runtime platform is running and reports "macosx", and "CTRL+A" in every other case,
     * including a platform that is not running, as in plain unit tests. isRunning is tested first,
     * so getOS is only asked on a running platform. The argument is appended unchecked, so null
     * gives "CTRL+null" or "COMMAND+null".
     */
    public static final String prependPlatformModifier(String ctrlModifier) {
        if (Platform.isRunning() && "macosx".equals(Platform.getOS())) {
            return "COMMAND+" + ctrlModifier;
        }
        
        return "CTRL+" + ctrlModifier;
    }

    /**
     * Built once, at class initialization, from Version. Major and minor are concatenated with no
     * separator, so major 1 and minor 2 give a path ending in "display/DOCDT12". This initializer
     * runs after the accelerator fields above because of textual order.
     */
    public static final String URL_ONLINE_HELP = COMMUNITY_BASE_URL + "display/DOCDT" + Version.getMajor() + Version.getMinor();
    /** Online help pages of the welcome page's tips; they have no address, so their links open the community portal. */
    public static final String URL_ONLINE_HELP_KEYBOARD_SHORTCUTS = null;
    public static final String URL_ONLINE_HELP_CONTEXT_MENUS_FOR_DRILLDOWNS = null;

    public static final String URL_NO_SERVER_SIDE_DATA = "http://www.vendor.example/doc/no-server-side-data";
    public static final String COMMUNITY_MAIL = "community@vendor.example";
    public static final String SERVER_DOC_PATH = "/doc";
    public static final String DEFAULT_HELP_PAGE = "dynaTrace Documentation.html";
    public static final String DEFAULT_FREE_TRIAL_PAGE = "https://my.vendor.example";
    public static final String HOST_LOCALHOST = "localhost";
    /**
     * CONNECTION_COLON and CONNECTION_SLASH hold the same text as COLON and FSLASH but are
     * separate fields, so changing one set leaves the other as it is.
     */
    public static final String CONNECTION_COLON = ":";
    public static final String CONNECTION_SLASHSLASH = "//";
    public static final String CONNECTION_SLASH = "/";

    /**
     * Assigned from FileTools, so it is that same String object, not a copy.
     */
    public static final String FORMAT_STRING_ILLEGAL_CHARACTER_SEQUENCE = FileTools.FORMAT_STRING_ILLEGAL_CHARACTER_SEQUENCE;

    /**
     * A character class of nine single characters: backslash, slash, question mark, colon,
     * asterisk, double quote, less-than, greater-than and vertical bar. "a/b:c".replaceAll with
     * this expression and "_" gives "a_b_c". Each character is replaced separately, so "a//b"
     * becomes "a__b".
     */
    public static final String FORMAT_STRING_ILLEGAL_CHARACTER_SEQUENCE_REGEXP = "[\\\\/?:*\"<>|]";

    /**
     * FORMAT_STRING_PERCENT_20 is the percent-encoded blank. The other two are java.util.Formatter
     * patterns. "%.2f" rounds to two decimals using the default locale's separator, so 3.14159
     * gives "3.14". "%2x" pads hexadecimal to width two with a blank, not a zero, so 5 gives " 5"
     * and 255 gives "ff".
     */
    public static final String FORMAT_STRING_PERCENT_20 = "%20";
    public static final String FORMAT_STRING_BREAKDOWN_CHART_2F = "%.2f";
    public static final String FORMAT_STRING_2X = "%2x";

    /**
     * SimpleDateFormat letters are case-sensitive: MM is the month and mm the minute, HH the 0 to
     * 23 hour.
     */
    public static final String FORMAT_STRING_SIMPLE_DATE_YYYY_MM_DD = "yyyy-MM-dd";
    public static final String FORMAT_STRING_HH_MM_SS = "HH:mm:ss";

    public static final String FORMAT_STRING_REPORT_COLUMN_NUBMER_FORMAT = "#0;-";
    /**
     * A DecimalFormat pattern with up to two fraction digits and no forced digits. 1.5 prints
     * "1.5", 2.0 prints "2", and 0.25 prints ".25", because '#' in the integer position prints no
     * leading zero.
     */
    public static final String FORMAT_STRING_2_AFTER_COMMA = "#.##";

    /**
     * FORMAT_PATTERN_DATE_FILE separates the time with hyphens, so its output contains none of the
     * characters the illegal-character expression above matches. FORMAT_PATTERN_DATE_COMPACT has
     * no separators at all: fourteen digits, year to second.
     */
    public static final String FORMAT_PATTERN_TIME = "HH:mm";
    public static final String FORMAT_PATTERN_DATE_SIMPLE = "yyyy-MM-dd HH:mm";
    public static final String FORMAT_PATTERN_DATE = "yyyy-MM-dd HH:mm:ss";
    public static final String FORMAT_PATTERN_DATE_MS = "yyyy-MM-dd HH:mm:ss.SSS";
    public static final String FORMAT_PATTERN_DATE_NOYEAR = "MM-dd HH:mm:ss";
    public static final String FORMAT_PATTERN_DATE_FILE = "yy-MM-dd HH-mm-ss-SSS";
    public static final String FORMAT_PATTERN_DATE_COMPACT = "yyyyMMddHHmmss";
    /**
     * In these DecimalFormat patterns '0' positions always print and '#' positions only when
     * needed. FORMAT_PATTERN_DEZIMAL therefore shows at least one integer digit and exactly two
     * decimals: 0.5 gives "0.50" and 3.14159 gives "3.14". The default rounding is half-even, so
     * 0.125 gives "0.12". The SINGLE and SIX variants do the same with one and six decimals.
     */
    public static final String FORMAT_PATTERN_DEZIMAL = "########0.00";
    public static final String FORMAT_PATTERN_DEZIMAL_SINGLE = "########0.0";
    public static final String FORMAT_PATTERN_DEZIMAL_SIX = "########0.000000";
    /**
     * Scientific form with one mantissa digit and no fraction: 12345 formats as "1E4" and 0.00042
     * as "4E-4".
     */
    public static final String FORMAT_PATTERN_DEZIMAL_SCIENTIFIC = "0E0";
    public static final String FORMAT_PATTERN_INTEGER = "########0";
    /**
     * A '%' in a DecimalFormat pattern multiplies the value by 100. 0.42 gives "42 %", the
     * fraction variant turns 0.4236 into "42.36 %", and zero still prints a digit as "0 %". The
     * variant without whitespace gives "42%".
     */
    public static final String FORMAT_PATTERN_PERCENTAGE = "### %";
    public static final String FORMAT_PATTERN_PERCENTAGE_WITH_FRACTIONS = "###.## %";
    public static final String FORMAT_PATTERN_PERCENTAGE_WITHOUT_WHITESPACES = "###%";
    /**
     * The run patterns repeat FORMAT_PATTERN_DATE and FORMAT_STRING_HH_MM_SS as separate literals.
     * In the duration patterns, letters inside single quotes are literal unit marks. "m'm' ss's'"
     * renders 2 minutes 5 seconds as "2m 05s", and "H'h' mm'm'" renders 1 hour 5 minutes as "1h
     * 05m". SimpleDateFormat reads the value as a point in time in its time zone, and 'd' is the
     * day of the month, counted from 1.
     */
    public static final String FORMAT_PATTERN_SCHEDULER_RUN = "yyyy-MM-dd HH:mm:ss";
    public static final String FORMAT_PATTERN_SCHEDULER_RUN_TODAY = "HH:mm:ss";
    public static final String FORMAT_PATTERN_SCHEDULER_DURATION_SHORT = "s's'";
    public static final String FORMAT_PATTERN_SCHEDULER_DURATION_MEDIUM = "m'm' ss's'";
    public static final String FORMAT_PATTERN_SCHEDULER_DURATION_LONG = "H'h' mm'm'";
    public static final String FORMAT_PATTERN_SCHEDULER_DURATION_EXTRALONG = "d'd' H'h' m'm'";

    /**
     * 'T' is a quoted literal. Z prints the zone as a signed four-digit offset without a colon,
     * such as +0100, which parsers expecting the +01:00 form do not accept.
     */
    public static final String FORMAT_STRING_DATE_ISO88601 = "yyyy-MM-dd'T'HH:mm:ssZ";

    /**
     * Shared Format objects created once at class initialization. DecimalFormat and
     * SimpleDateFormat keep internal state and are documented as unsynchronized, so threads using
     * one at the same time need outside locking or their own clone(). They take the default
     * locale's symbols when created, so decimals may print with a comma; FORMAT_INTERNAL_DATE also
     * uses the default time zone.
     */
    public static final Format FORMAT_INTERNAL_INTEGER = new DecimalFormat(BaseConstants.FORMAT_PATTERN_INTEGER);
    /**
     * The _SEP formats are assigned from FormatConstants, so they are the same objects, shared
     * with that class.
     */
    public static final Format FORMAT_INTERNAL_INTEGER_SEP = FormatConstants.FORMAT_INTERNAL_INTEGER_SEP;

    public static final Format FORMAT_INTERNAL_DECIMAL_SCIENTIFIC = new DecimalFormat(BaseConstants.FORMAT_PATTERN_DEZIMAL_SCIENTIFIC);
    public static final Format FORMAT_INTERNAL_DECIMAL = new DecimalFormat(BaseConstants.FORMAT_PATTERN_DEZIMAL);
    public static final Format FORMAT_INTERNAL_DECIMAL_SINGLE = new DecimalFormat(BaseConstants.FORMAT_PATTERN_DEZIMAL_SINGLE);
    public static final Format FORMAT_INTERNAL_DECIMAL_SIX = new DecimalFormat(BaseConstants.FORMAT_PATTERN_DEZIMAL_SIX);
    public static final Format FORMAT_INTERNAL_DECIMAL_SEP = FormatConstants.FORMAT_INTERNAL_DECIMAL_SEP;
    public static final Format FORMAT_INTERNAL_PERCENTAGE = new DecimalFormat(BaseConstants.FORMAT_PATTERN_PERCENTAGE);
    public static final Format FORMAT_INTERNAL_PERCENTAGE_WITHOUT_WHITESPACES = new DecimalFormat(BaseConstants.FORMAT_PATTERN_PERCENTAGE_WITHOUT_WHITESPACES);
    public static final Format FORMAT_INTERNAL_DATE = new SimpleDateFormat(BaseConstants.FORMAT_PATTERN_DATE);

    public static final Format FORMAT_DURATION = new DurationFormat();
    public static final Format FORMAT_DURATION_MS = new DurationFormat(true);
    public static final Format FORMAT_COLOR = new ColorFormat();

    /**
     * Groups integer digits in threes and prints up to ten fraction digits, dropping trailing
     * zeros. 1234567.5 gives "1,234,567.5" under an English default locale.
     */
    public static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,###.##########"); // max. 10 digits after the comma

    /**
     * The two Formatter wrappers take percentage formats declared before them.
     * FORMAT_INTERNAL_PERCENTAGE_WITH_FRACT must stay on the line above its wrapper. Static
     * initialization runs top to bottom, so a wrapper declared first would receive null, or the
     * code would not compile.
     */
    public static final Formatter FORMAT_PERCENTAGE = new Formatter(FORMAT_INTERNAL_PERCENTAGE, true, "- %");
    public static final Format FORMAT_INTERNAL_PERCENTAGE_WITH_FRACT = new DecimalFormat(FORMAT_PATTERN_PERCENTAGE_WITH_FRACTIONS);
    public static final Formatter FORMAT_PERCENTAGE_WITH_FRACT = new Formatter(FORMAT_INTERNAL_PERCENTAGE_WITH_FRACT, true, "- %");

    /**
     * Command-line switches with their leading dash. Several names differ from their values:
     * CMDLINE_ARG_SEARCHPUREPATH is "-searchpath", CMDLINE_ARG_SHOWAPIBREAKDOWN is "-showapi" and
     * CMDLINE_ARG_DELETIONLOCK is "-lock". Most values are lower case, but "-saveWindowState" and
     * "-forceFullAnalysis" are mixed case.
     */
    public static final String CMDLINE_ARG_SAVE_WINDOW_STATE = "-saveWindowState";
    public static final String CMDLINE_ARG_REUSE = "-reuse";
    public static final String CMDLINE_ARG_SEARCHPUREPATH = "-searchpath";
    public static final String CMDLINE_ARG_SHOWAPIBREAKDOWN = "-showapi";
    public static final String CMDLINE_ARG_APPSESSIONNAME = "-appsessionname";
    public static final String CMDLINE_ARG_STARTSESSIONRECORDING = "-startrecording";
    public static final String CMDLINE_ARG_DELETIONLOCK = "-lock";
    public static final String CMDLINE_ARG_STOPSESSIONRECORDING = "-stoprecording";
    public static final String CMDLINE_ARG_CURRENTSESSIONID = "-currentsessionid";
    public static final String CMDLINE_ARG_DASHBOARD = "-dashboard";
    public static final String CMDLINE_ARG_INSTALL_PLUGIN = "-installplugin";
    public static final String CMDLINE_ARG_INSTALL_FIXPACK = "-installfixpack";
    public static final String CMDLINE_ARG_MAXIMIZE = "-maximize";
    public static final String CMDLINE_ARG_KIOSK = "-kiosk";
    public static final String CMDLINE_ARG_INCIDENT = "-incident";
    public static final String CMDLINE_ARG_FORCE_FULL_ANALYSIS = "-forceFullAnalysis";
    public static final String CMDLINE_ARG_HIDE_START_CENTER = "-hidestartcenter";

    /**
     * Ids of don't-show-again dialogs. The values are independent of the field names and mix
     * several case styles, so code must refer to the fields, not rebuild ids from names. Editing a
     * value changes the id itself, and entries kept under the old id stop matching.
     */
    public static final String DIALOGID_DONTSHOWAGAIN_AGENTHOTUPDATE = "AgentHotSensorPlacement";
    public static final String DIALOGID_DONTSHOWAGAIN_CLIENT_SHUTDOWN = "ClientShutdown";
    public static final String DIALOGID_DONTSHOWAGAIN_EDIT_SCHEDULE = "EditSchedule";
    public static final String DIALOGID_DONTSHOWAGAIN_EDIT_DYNAMIC_MEASURE = "EditDynamicMeausre";// there's a typo in meausre!
    public static final String DIALOGID_DONTSHOWAGAIN_SENSOR_INSTRUMENT = "SensorInstrument";
    public static final String DIALOGID_DONTSHOWAGAIN_REPOSITORY_CONNECT = "ConnectRepository";
    public static final String DIALOGID_DONTSHOWAGAIN_LARGESESSION = "LargeSession";
    public static final String DIALOGID_DONTSHOWAGAIN_BEATHREADDUMP = "BEAThreadDump";
    public static final String DIALOGID_DONTSHOWAGAIN_IBMTHREADDUMP = "IBMThreadDump";
    public static final String DIALOGID_DONTSHOWAGAIN_SUNMEMDUMP = "SunMemoryDump";
    public static final String DIALOGID_DONTSHOWAGAIN_SUNTHREADDUMP = "SunThreadDump";
    public static final String DIALOGID_DONTSHOWAGAIN_IBMMEMDUMP = "IBMMemoryDump";
    public static final String DIALOGID_DONTSHOWAGAIN_HPMEMDUMP = "HPMemoryDump";
    public static final String DIALOGID_DONTSHOWAGAIN_JROCKITMEMDUMP = "JRockitMemoryDump";
    public static final String DIALOGID_DONTSHOWAGAIN_MEMDUMP_CAPABILITY = "MemoryDumpCapability";
    public static final String DIALOGID_DONTSHOWAGAIN_SAMPLING = "SamplingCapability";
    public static final String DIALOGID_DONTSHOWAGAIN_THREADDUMP_DOTNET = "SamplingCapabilityDotnet";
    public static final String DIALOGID_DONTSHOWAGAIN_CALCULATE_REPOSITORY_SIZE = "CalculateRepositorySize";
    public static final String DIALOGID_DONTSHOWAGAIN_CLIENTMODE = "clientmode";
    public static final String DIALOGID_DONTSHOWAGAIN_SUSPENDRESUME = "suspendresume";
    public static final String DIALOGID_DONTSHOWAGAIN_LICENSE_CHECKOUT = "licensecheckout";
    public static final String DIALOGID_DONTSHOWAGAIN_RESTARTCOLLECTOR = "restartcollector";
    public static final String DIALOGID_DONTSHOWAGAIN_RESTARTAGENTS = "restartagents";
    public static final String DIALOGID_DONTSHOWAGAIN_COLLECTORNEEDSRESTART = "collectorneedsrestart";
    public static final String DIALOGID_DONTSHOWAGAIN_CLIENT_MEMORY = "clientmemory";
    public static final String DIALOGID_DONTSHOWAGAIN_CAPTURE_ARGUMENTS = "capturearguments";
    public static final String DIALOGID_DONTSHOWAGAIN_CAPTURE_RETURN_VALUES = "capturereturnvalues";
    public static final String DIALOGID_DONTSHOWAGAIN_DELETE_OFFLINE_COLLECTOR = "deleteofflinecollector";
    public static final String DIALOGID_DONTSHOWAGAIN_CLEAR_COLLECTOR_CACHES = "clearcollectorcaches";
    public static final String DIALOGID_DONTSHOWAGAIN_SERVER_MEMORY = "servermemory";
    public static final String DIALOGID_DONTSHOWAGAIN_SERVER_RESTART = "serverrestart";
    public static final String DIALOGID_DONTSHOWAGAIN_SERVER_TSCSIZE = "timeseriescentersize";
    public static final String DIALOGID_DONTSHOWAGAIN_SERVER_MEMORY_WARNING = "servermemorywarning";
    public static final String DIALOGID_DONTSHOWAGAIN_SENSOR_RULES = "SensorRulesChange";
    public static final String DIALOGID_DONTSHOWAGAIN_STOP_TASK = "SchedulerKillTask";
    public static final String DIALOGID_DONTSHOWAGAIN_MEMORY_SENSOR_RULES = "MemorySensorRulesChange";
    public static final String DIALOGID_DONTSHOWAGAIN_MEASURE_PICKER_SESSION_CHANGE = "MeasurePickerSessionChange";
    /**
     * String.format templates with two %s slots. Formatting the update template with "a" and "b"
     * gives "FixpackUpdate_a_b". Passing fewer than two arguments throws
     * MissingFormatArgumentException.
     */
    public static final String DIALOGID_DONTSHOWAGAIN_FIXPACK_UPDATE_TEMPLATE = "FixpackUpdate_%s_%s";
    public static final String DIALOGID_DONTSHOWAGAIN_FIXPACK_DOWNGRADE_TEMPLATE = "FixpackDowngrade_%s_%s";
    public static final String DIALOGID_DONTSHOWAGAIN_PLUGIN_CLEAN_BUILD = "PluginCleanBuild";
    public static final String DIALOGID_DONTSHOWAGAIN_PLUGIN_DELETE_MONITOR = "PluginDeleteMonitor";
    public static final String DIALOGID_DONTSHOWAGAIN_PLUGIN_DELETE_METRIC_GROUP = "PluginDeleteMetricGroups";
    public static final String DIALOGID_DONTSHOWAGAIN_PLUGIN_MULTIPLE_CONFIGS = "PluginMultipleConfigurations";
    public static final String DIALOGID_DONTSHOWAGAIN_INVALID_DATA_SOURCE = "invaliddatasource";
    public static final String DIALOGID_DONTSHOWAGAIN_REANALYZE_SESSION = "ReanalyzeSession";
    public static final String DIALOGID_DONTSHOWAGAIN_REANALYZE_SESSION_LONGLASTING = "ReanalyzeSessionLongLasting";
    public static final String DIALOGID_DONTSHOWAGAIN_TRANSACTION_NOT_AVAILABLE = "transactionnotavailable";
    public static final String DIALOGID_DONTSHOWAGAIN_CLASSBROWSER_FORCE_ALLCLASSES = "ClassbrowserForceAllClasses";
    public static final String DIALOGID_DONTSHOWAGAIN_EXCEPTIONSENSOR_CAPTURE_STACKTRACES = "ExceptionSensorCaptureStacktraces";
    public static final String DIALOGID_RECOMMEND_SIMPLE_MODE_FOR_LTCSE = "recommendSimpleModeForLTCSE";
    public static final String DIALOGID_DONTSHOWAGAIN_EMBEDDED_REPOSITORY_WARNING = "EmbeddedRepositoryWarning";
    public static final String DIALOGID_DONTSHOWAGAIN_JMX_WILDCARD_OVERHEAD = "JmxWildcardOverhead";
    /**
     * Unlike its neighbours, this id is a full dotted key starting with "dialog.", the prefix held
     * by DIALOG near the top, but it is written as a literal instead of being built from DIALOG.
     */
    public static final String DIALOGID_LAUNCHPAD_DONTSHOWONSTARTUP = "dialog.launchpad.dontshowonstartup";
    public static final String DIALOGID_DONTSHOWAGAIN_EMAIL_SETTINGS_WARNING = "emailsettingswarning";
    public static final String DIALOGID_DONTSHOWAGAIN_DELETE_HOSTGROUPS = "deleteHostgroupsWarning";
    public static final String DIALOGID_DONTSHOWAGAIN_SHARE_DASHBOARD_INFO_LINK = "shareDashboardInfoLink";
    public static final String DIALOGID_DONTSHOWAGAIN_LARGE_NUMBER_OF_SERIES = "largeNumberOfSeries";
    public static final String DIALOGID_DONTSHOWAGAIN_SAVE_DASHBOARD_BEFORE_SHARING = "saveDashboardBeforeShareing";
    public static final String DIALOGID_DONTSHOWAGAIN_DELETE_INCIDENT_DOWNTIME = "deleteIncidentDowntime";
    public static final String DIALOGID_DONTSHOWAGAIN_CLEAR_SESSION = "clearSession";
    public static final String DIALOGID_DONTSHOWAGAIN_INCIDENT_ACTIONS_INTERACTIVE = "configureIncidentActionsInteractive";
    public static final String DIALOGID_DONTSHOWAGAIN_SHOW_BIND_VALUES = "showbindvalues";
    public static final String DIALOGID_DONTSHOWAGAIN_NO_AGENTS_CONNECTED_START_CENTER = "noagentsconnectedstartcenter";
    public static final String DIALOGID_DONTSHOWAGAIN_DOJO_FRAMEWORK = "dojoframework";

    /**
     * A prefix that becomes one id per language when a language code is appended, for example
     * "languageMissmatch_de".
     */
    public static final String DIALOGID_DONTSHOWAGAIN_LANGUAGE_MISSMATCH = "languageMissmatch_"; // + language

    public static final String DIALOGID_DONTSHOWAGAIN_CONVERSIONRATE_HOTSENSORPLACEMENT = "zeroConfConversionHotSensorPlacement";
    public static final String DIALOGID_DONTSHOWAGAIN_ADD_BT_TO_MULTIPLE_APPLICATIONS = "addBtToApplicationOverview";
    public static final String DIALOGID_DONTSHOWAGAIN_CLOSE_OTHER_IE10_INSTANCES = "closeOtherIE10Instances";
    public static final String DIALOGID_DONTSHOWAGAIN_HIGHOVERHEAD_SENSOR_SELCECTED = "highOverheadSensorSelcted";

    public static final String ACTIONPANE_DONTSHOW_CLOSEPANE = "actionpane.dontshow.closepane";
    public static final String ACTIONPANE_DONTSHOW_AGENTADDED = "actionpane.dontshow.agentadded";

    public static final String GETTINGSTARTED_DONTSHOW_CONFIG_FINISHED = "gettingstarted.dontshow.config.finished";

    public static final String ZERO_DASHBOARD_ISSHOWN_AUTOSELECTED_POPUP = "zeroconfig.autoselection.show";
    public static final String ZERO_DASHBOARD_DONTSHOW_AUTOSELECTED_POPUP = "zeroconfig.autoselection.dontshow";

    public static final String PUREPATH_CALLTREEVIEW_OLDEXPANDMODE = "com.dynatrace.diagnostics.portlets.diagnostics.purepath.views.defaultExpandLevel";
    /**
     * The suffix starts with a blank, so a group "Admins" becomes "Admins (LDAP)". Removing it
     * means removing the blank as well.
     */
    public static final String LDAP_GROUPPOSTFIX = " (LDAP)";

    public static final String TOKEN_SESSION = "RS";
    public static final String TOKEN_PATHTAG = "PT";
    public static final String TOKEN_PATHAGENT = "PA";

    public static final String TOKEN_TIMERNAME = "NA";
    /**
     * The same text appears again as CLIENT_UPDATE_SETTING_ROOT and inside HELP_SYSTEM_BASE, each
     * written as its own literal, so a change here does not reach them.
     */
    public static final String ID_CLIENT = "com.dynatrace.diagnostics.client";

    /**
     * Server bundle
     */
    public static final String ID_SERVER_BUNDLE = "com.dynatrace.diagnostics.server";
    public static final String ID_BOOTRAP_HOOK_BUNDLE = "com.dynatrace.diagnostics.bootstrap.hook";
    public static final String ID_UTIL_BUNDLE = "com.dynatrace.diagnostics.util";

    public static final String ID_BROWSER = "diagnosticsBrowser";
    public static final String ID_COMPONENT = "component";
    public static final String ID_ROWSFOUND = "rowsFound";

    /**
     * BROWSER_CHOICES holds the five names in a fixed order: the two desktop openers first, then
     * the three browser names from firefox to netscape. Any loop over the array sees that order.
     */
    public static final String BROWSER_NETSCAPE = "netscape";
    public static final String BROWSER_MOZILLA = "mozilla";
    public static final String BROWSER_FIREFOX = "firefox";
    public static final String BROWSER_GNOME_OPEN = "gnome-open";
    public static final String BROWSER_KDE_OPEN = "kde-open";
    public static final String[] BROWSER_CHOICES = { BROWSER_GNOME_OPEN, BROWSER_KDE_OPEN, BROWSER_FIREFOX, BROWSER_MOZILLA, BROWSER_NETSCAPE };

    /**
     * java.io.tmpdir is the standard system property naming the temporary directory. JAVA_VENDOR,
     * JAVA_VERSION and JAVA_VM_INFO hold the same strings as PROPERTY_JAVA_VENDOR,
     * PROPERTY_JAVA_VERSION and PROPERTY_JAVA_VM_INFO.
     */
    public static final String JAVA_IO_TMPDIR = "java.io.tmpdir";
    public static final String JAVA_VENDOR = "java.vendor";
    public static final String JAVA_VERSION = "java.version";
    public static final String JAVA_VM_INFO = "java.vm.info";

    /**
     * Several attribute names share a value: XML_ATTRIBUTE_HOST and XML_ATTRIBUTE_SERVERHOST are
     * both "host", and XML_ATTRIBUTE_PORT and XML_ATTRIBUTE_SERVERPORT are both "port". Inside a
     * document, only the enclosing element tells them apart.
     */
    public static final String XML_ATTRIBUTE_APPEND = "append";
    public static final String XML_ATTRIBUTE_AUTOCONNECT = "autoconnect";
    public static final String XML_ATTRIBUTE_AUTOLOGIN = "autologin";
    public static final String XML_ATTRIBUTE_CONSOLE = "console";
    public static final String XML_ATTRIBUTE_CHECKFORPLUGINS = "checkforplugins";
    public static final String XML_ATTRIBUTE_EVENTNOTIFICATION = "notifyevent";
    public static final String XML_ATTRIBUTE_ENABLE_NEWSTICKER = "enablenewsticker";
    public static final String XML_ATTRIBUTE_FF = "firefox";
    public static final String XML_ATTRIBUTE_HOST = "host";
    public static final String XML_ATTRIBUTE_IE = "internetexplorer";
    public static final String XML_ATTRIBUTE_ID = "id";
    public static final String XML_ATTRIBUTE_LEVEL = "level";
    public static final String XML_ATTRIBUTE_MAXFILES = "maxfiles";
    public static final String XML_ATTRIBUTE_OUTPUT = "output";
    public static final String XML_ATTRIBUTE_PASSWORD = "password";
    public static final String XML_ATTRIBUTE_PATH = "path";
    public static final String XML_ATTRIBUTE_PORT = "port";
    public static final String XML_ATTRIBUTE_DASHBOARD_CONTROL_WIDTH = "width";
    public static final String XML_ATTRIBUTE_REGISTRATION_CODE = "registrationcode";
    public static final String XML_ATTRIBUTE_REGISTRATION_COMPANY = "company";
    public static final String XML_ATTRIBUTE_REGISTRATION_EMAIL = "email";
    public static final String XML_ATTRIBUTE_REGISTRATION_FIRSTNAME = "firstname";
    public static final String XML_ATTRIBUTE_REGISTRATION_LASTNAME = "lastname";
    public static final String XML_ATTRIBUTE_SERVERALIAS = "alias";
    public static final String XML_ATTRIBUTE_SERVERHOST = "host";
    public static final String XML_ATTRIBUTE_SERVERPORT = "port";
    public static final String XML_ATTRIBUTE_USERID = "userid";
    public static final String XML_ATTRIBUTE_USEVIRTUALTREES = "usevtrees";
    public static final String XML_ATTRIBUTE_REFLECTOREXECUTEABLE = "reflectorexecuteable";
    public static final String XML_ATTRIBUTE_TRUESIGHTHOST = "truesighthost";
    public static final String XML_ATTRIBUTE_TEXTEDITOR = "texteditor";
    public static final String XML_ATTRIBUTE_JAVADECOMPILER = "javadecompiler";
    public static final String XML_ATTRIBUTE_USE_DEFAULT_FF_PROFILE = "defaultffprofile";
    public static final String XML_ATTRIBUTE_IMAGES_VERSION = "version";

    /**
     * Element and attribute names are mixed in this block. XML_ELEMENT_DASHBOARDS,
     * XML_ID_DASHBOARDS and DIRECTORY_DASHBOARDS all hold "dashboards", and
     * XML_ELEMENT_IDE_INTEGRATION equals XML_ID_IDE_INTEGRATION.
     */
    public static final String XML_ELEMENT_CLIENT = "client";
    public static final String XML_ELEMENT_CONNECTION = "connection";
    public static final String XML_ELEMENT_DIRECTORIES = "directories";
    public static final String XML_ELEMENT_DASHBOARDS = "dashboards";
    public static final String XML_ELEMENT_DASHBOARD = "dashboard";
    public static final String XML_ATTRIBUTE_NAME = "name";
    public static final String XML_ATTRIBUTE_LOCATION_TYPE = "type";
    public static final String XML_ATTRIBUTE_LOCATION = "location";
    public static final String XML_ATTRIBUTE_ACTIVE = "active";
    public static final String XML_ATTRIBUTE_UEM_WIZARD_MOBILE_AGENT_PATH = "mobileagentpath";
    public static final String XML_ELEMENT_IMAGES = "images";
    public static final String XML_ELEMENT_DIRECTORY = "directory";

    public static final String XML_ELEMENT_IDE = "ide";
    public static final String XML_ELEMENT_IDE_INTEGRATION = "ideintegration";
    public static final String XML_ELEMENT_ROOT = "dynatrace";

    public static final String XML_ELEMENT_SERVERS = "servers";
    public static final String XML_ELEMENT_SETTING = "setting";
    public static final String XML_ELEMENT_SETTINGS = "settings";

    public static final String XML_ID_DASHBOARDS = "dashboards";
    public static final String XML_ID_IDE_INTEGRATION = "ideintegration";
    public static final String XML_ID_LOGGING = "logging";
    public static final String XML_ID_OFFLINE_SESSIONS = "offlinesessions";
    public static final String XML_ID_TEMP_DIR = "tempdirectory";
    public static final String XML_ID_REPORTS = "reports";
    public static final String XML_ID_EXTERNALTOOLS = "externaltools";
    public static final String XML_ID_WEBSERVICE = "webservice";
    public static final String XML_ID_PROXY = "proxy";
    public static final String XML_ID_UEM_WIZARD = "uemwizard";

    public static final String XML_VERSION_10 = "1.0";

    /**
     *  Name of the binary application
     */
    public static final String DT_CLIENT_APPNAME = "dtclient";

    /**
     * Prefix for shared memory mutexes 
     */
    public static final String DT_CLIENT_SHMPREFIX = "dtdclient";
    
    /**
     * Native IPC library
     */
    public static final String DT_IPC_LIBNAME = "dtipc";

    /**
     * Native ThemeEnforcer library
     */
    public static final String DT_THEMEENFORCER_LIBNAME = "dtthemeenforcer";

    /**
     * 64 bit native ThemeEnforcer library
     */
    public static final String DT_THEMEENFORCER_LIBNAME_x64 = "dtthemeenforcer64";

    /**
     * ALL_HOSTNAMES is wrapped in angle brackets, so HTML or XML output needs it escaped, as with
     * REPLACEMENT_LESS and REPLACEMENT_GREATER. INVALID_VALUE holds the same "-" as DASH.
     */
    public static final String ALL_HOSTNAMES = "<all-hosts>";
    public static final String STRING_ALL_AGENTS = "All Agents";
    public static final String STRING_ALL_AGENT_GROUPS = "All Agent Groups";
    public static final String INVALID_VALUE = "-";
    public static final String INVALID_COLUMN = "unknown colum";
    public static final String PENDING_VALUE = "Pending...";
    public static final String MIN_TIMEFRAME_DURATION_TEXT = "(max. zoom)";

    /**
     * A time-zone id string. TimeZone.getTimeZone returns GMT for an id it does not recognize, so
     * an altered spelling silently changes the zone.
     */
    public static final String CET = "CET";
    public static final String LOGFILE_OUTPUT_HTML = "html";
    public static final String LOGFILE_OUTPUT_PLAIN = "plain";
    /**
     * REMOTE_OPEN_URL starts with a blank and ends with an opening parenthesis, so a command built
     * with it still needs the URL and a closing ")" after it. CMD_C_START and USR_BIN_OPEN end
     * with a blank, so the target follows directly. FILE_PROTOCOL is "file:" plus three slashes,
     * while STRING_FILE is the bare scheme.
     */
    public static final String REMOTE_OPEN_URL = " -remote openURL(";
    public static final String FILE_PROTOCOL = "file:///";
    public static final String CMD_C_START = "cmd /c start ";
    public static final String USR_BIN_OPEN = "/usr/bin/open ";
    public static final String STRING_FILE = "file:";
    /**
     * Lower-case texts equal to what Boolean.toString returns. Boolean.parseBoolean reads "true"
     * case-insensitively and treats any other text as false.
     */
    public static final String STRING_FALSE = "false";
    public static final String STRING_TRUE = "true";
    /**
     * Transfer names share one pattern, a lower-case type name followed by "_transfer_format", and
     * each value is distinct.
     */
    public static final String APPCONFIG_TRANSFER_NAME = "appconfig_transfer_format";
    public static final String CHARTCONFIGURATION_TRANSFER_NAME = "chartconfiguration_transfer_format";
    public static final String ROLECONFIGURATION_TRANSFER_NAME = "roleconfiguration_transfer_format";
    public static final String USERCONFIGURATION_TRANSFER_NAME = "userconfiguration_transfer_format";
    public static final String TASKSCHEDULECONFIGURATION_TRANSFER_NAME = "taskscheduleconfiguration_transfer_format";
    public static final String TASKSCHEDULECONFIGURATION_THREAD_TRANSFER_NAME = "taskscheduleconfiguration_thread_transfer_format";
    public static final String TASKSCHEDULECONFIGURATION_MEMORY_TRANSFER_NAME = "taskscheduleconfiguration_memory_transfer_format";
    public static final String TASKSCHEDULECONFIGURATION_SELECTIVEMEMORY_TRANSFER_NAME = "taskscheduleconfiguration_selectivememory_transfer_format";
    public static final String MONITORSCHEDULECONFIGURATION_TRANSFER_NAME = "monitorscheduleconfiguration_transfer_format";
    public static final String MONITORMEASURE_TRANSFER_NAME = "monitormeasure_transfer_format";
    public static final String TIMETABLE_TRANSFER_NAME = "timetable_transfer_format";
    public static final String MONITORCONFIGURATION_TRANSFER_NAME = "monitorconfiguration_transfer_format";
    public static final String MONITORMEASURECONFIGURATION_TRANSFER_NAME = "monitormeasureconfiguration_transfer_format";
    public static final String STRING_CUSTOM = "custom";
    public static final String COMBO_ITEM = "item";

    /**
     * Three unknown texts differ: UNKNOWN is "<unknown>", UNKNOWN_LC is "unknown" and
     * STRING_UNKNOWN is "Unknown". A comparison must use the same constant that produced the
     * value.
     */
    public static final String UNKNOWN = "<unknown>";
    public static final String UNKNOWN_LC = "unknown";

    public static final String STRING_REQUESTING = "Requesting"; //$NON-NLS-1$

    /**
     * Two spacing sets: every PRIME value is 2 and every LAYOUT value is 8, for margins and
     * spacing alike. The unit is that of whatever layout receives them.
     */
    public static final int PRIME_MARGIN_WIDTH = 2;
    public static final int PRIME_MARGIN_HEIGHT = 2;
    public static final int PRIME_VERTICAL_SPACING = 2;
    public static final int PRIME_HORIZONTAL_SPACING = 2;

    public static final int LAYOUT_MARGIN_HEIGHT = 8;
    public static final int LAYOUT_MARGIN_WIDTH = 8;
    public static final int LAYOUT_VERTICAL_SPACING = 8;
    public static final int LAYOUT_HORIZONTAL_SPACING = 8;

    /**
     * Assigned from COMBO_ITEM. Both are compile-time constants, so both are inlined as "item"
     * into the classes that use them.
     */
    public static final String PLUGIN_PROPERTY_COMPONENT_ITEM = COMBO_ITEM; // "item"

    /**
     * RGB triples in red, green, blue order with components from 0 to 255: white for the
     * background, black for the foreground. Each is a single shared array instance.
     */
    public static final int[] DEFAULT_BACKGROUND_COLOR = { 255, 255, 255 };
    public static final int[] DEFAULT_FOREGROUND_COLOR = { 0, 0, 0 };

    /**
     * Minimum sizes given as width and height. The configuration dialog's 880 by 600 exceeds the
     * general 400 by 300, and the table configuration dialog sits between them at 560 by 480.
     */
    public static final int DIALOG_MIN_WIDTH = 400;
    public static final int DIALOG_MIN_HEIGHT = 300;

    public static final int CONFIGURATION_DIALOG_MIN_WIDTH = 880;
    public static final int CONFIGURATION_DIALOG_MIN_HEIGHT = 600;

    public static final int TABLE_CONFIGURATION_DIALOG_MIN_WIDTH = 560; // for table configuration dialog
    public static final int TABLE_CONFIGURATION_DIALOG_MIN_HEIGHT = 480; // for table configuration dialog

    public static final int AGENTCLUSTER_SYMBOL_MINIMUMSIZE = 40;

    public static final int CONNECTION_MAX_RETRIES = 20;
    public static final int CONNECTION_WAIT_TIMEOUT = 1000;

    public static final int CONTEXT_MENU_ENTRY_TEXT_WIDTH_LIMIT = 50;

    public static final int MAX_RESPONSIVENESS_BLOCKING_TIME = 0;

    /**
     * The leading 1L makes the whole product long, giving 5 × 1024^3 = 5368709120. Without it the
     * int product 5 * 1024 * 1024 * 1024 would wrap modulo 2^32 to 1073741824 before any widening.
     */
    public static final long LARGE_SESSION_SIZE_LIMIT = 1L * 5 * 1024 * 1024 * 1024;

    public static final String TRY_NOW_PREFIX = "try.";

    /**
     * The values are strings, not numbers, and past and next are both "120". Each _KEY constant
     * names the property its neighbouring _VALUE belongs to.
     */
    public static final String PLUGIN_PROPERTY_SESSION_STORAGE_PAST_VALUE = "120";
    public static final String PLUGIN_PROPERTY_SESSION_STORAGE_PAST_KEY = "intervalSecs";
    public static final String PLUGIN_PROPERTY_SESSION_STORAGE_NEXT_VALUE = "120";
    public static final String PLUGIN_PROPERTY_SESSION_STORAGE_NEXT_KEY = "nextSecs";
    
    public static final ClientServerConstants.SessionRecordingOption PLUGIN_PROPERTY_SESSION_RECORD_OPTION_VALUE = ClientServerConstants.SessionRecordingOption.VIOLATEDPATHS_TIMESERIES;
    public static final String PLUGIN_PROPERTY_SESSION_RECORD_OPTION_KEY = "sessionRecordingOption";
    public static final String PLUGIN_PROPERTY_LOCK_SESSION_KEY = "locksession";
    
    public static final String SYS_PROP_ENABLE_SCHEDULING_LICENSE = "com.dynatrace.diagnostics.enableScheduling.license";
    public static final String SYS_PROP_MAX_SESSION_SIZE_BYTES_LICENSE = "com.dynatrace.diagnostics.maxSessionSizeBytes.license";
    public static final String SYS_PROP_MAX_SESSION_DURATION_MILLIS_LICENSE = "com.dynatrace.dignostics.maxSessionDurationMillis.license";
    
    public static final String STRING_AND_LOWERCASE = "and";

    public static final String TOOLTIP_SEQUENCE_DIAGRAM = "SequenceDiagramTooltip";
    
    /**
     * Automatic updates for workstation license keys are checked in this interval.
     */
    public static final long LICENSE_WORKSTATION_CHECK_MILLIS = 1000L * 3600L; // 1 hour

    /**
     * Task names tested by membership. Both sets are public, final and mutable HashSets, filled by
     * the static block below when the class initializes; their iteration order is not the
     * insertion order. builtinTasks receives eleven names and immutbleTasks one.
     * "RepoMigrationTask" is only in the second, so contains on builtinTasks returns false for it.
     */
    public static final Set<String> builtinTasks = new HashSet<String>();
    public static final Set<String> immutbleTasks = new HashSet<String>();
    
    static {
        builtinTasks.add("MemoryDumpTask");
        builtinTasks.add("ThreadDumpTask");
        builtinTasks.add("SessionRecorderTask");
        builtinTasks.add("TaskPluginExecutor");
        builtinTasks.add("MonitorPluginExecutor");
        builtinTasks.add("ActionPluginExecutor");
        builtinTasks.add("RepoDeletionTask");
        builtinTasks.add("PwhCleanupTask");
        builtinTasks.add("SamplingTask");
        builtinTasks.add("IncidentDowntimeTask");
        builtinTasks.add("ReportingTask");
        immutbleTasks.add("RepoMigrationTask");
    }

    /**
     * A blank final field: it has no initializer and is assigned exactly once in the static block
     * below, as the compiler requires. Each value is an array of name prefixes for one technology
     * type. Only java and dotnet receive entries, so get returns null for any other type.
     */
    public static final Map<ClientServerConstants.ClassTechnologyType, String[]> instrumentationBlackList;

    static {
        instrumentationBlackList = new HashMap<ClientServerConstants.ClassTechnologyType, String[]>();
        // Each prefix ends with a dot, so a startsWith test on "java." matches "java.lang.String"
        // but not "javafx.scene.Node". The Java list holds fourteen prefixes, and in a test that
        // accepts any match their order does not affect the outcome.
        instrumentationBlackList.put(ClientServerConstants.ClassTechnologyType.java, new String[] { "java.", "javax.", "sun.", "weblogic.", "oracle.", "jrockit.", "java.util.",
                "com.sun.", "com.bea.", "com.weblogic.", "com.ibm.", "com.oracle.", "org.apache.", "org.jboss." });
        // Three .NET prefixes. startsWith is case-sensitive, so "MS." does not match a name
        // beginning "Ms.".
        instrumentationBlackList.put(ClientServerConstants.ClassTechnologyType.dotnet, new String[] { "Microsoft.", "MS.", "System." });
    }

    /**
     * Keys for table preferences. COL_SORT_DIR's value "sort.dir" begins with COL_SORT's "sort",
     * so a prefix search on "sort" finds both.
     */
    public static final String TABLE_PREFERENCES = "table";
    public static final String COL_ORDER = "columnorder";
    public static final String COL_VISIBILITY = "columnvisibility";
    public static final String COL_WIDTH = "columnwidth";
    public static final String COL_SORT = "sort";
    public static final String COL_SORT_DIR = "sort.dir";
    /**
     * MIME type strings. MIME_FOP_XML carries an upper-case "X-", and MIME_BMP is "image/x-ms-bmp"
     * rather than "image/bmp". String.equals compares case-sensitively, so a received type in
     * different case will not match.
     */
    public static final String MIME_TXT = "text/plain";
    public static final String MIME_FOP_XML = "application/X-fop-areatree";
    public static final String MIME_RTF = "application/rtf";
    public static final String MIME_PDF = "application/pdf";
    public static final String MIME_SVG = "image/svg+xml";
    public static final String MIME_JPG = "image/jpeg";
    public static final String MIME_GIF = "image/gif";
    public static final String MIME_PNG = "image/png";
    public static final String MIME_HTML = "text/html";
    public static final String MIME_CSV = "text/csv";
    public static final String MIME_XML = "application/xml";
    public static final String MIME_XLS = "application/vnd.ms-excel";
    public static final String MIME_XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
    public static final String MIME_PPT = "application/vnd.ms-powerpoint";
    public static final String MIME_DOC = "application/msword";
    public static final String MIME_BINARY = "application/octet-stream"; // generic binary format
    public static final String MIME_BMP = "image/x-ms-bmp";

    public static final String AUTHOR_DYNATRACE = "dynaTrace"; //$NON-NLS-1$

    /**
     * Analyzer ids are fully qualified class names held as strings, so the compiler does not check
     * them against the classes they name.
     */
    public static final String ANALYZER_ID_SEQUENCE_DIAGRAMM = "com.dynatrace.diagnostics.sdviewer.SequenceDiagramAnalyzer";
    public static final String ANALYZER_ID_BROWSER_PUREPATHS = "com.dynatrace.diagnostics.ria.analyzers.resources.RiaPurePathAnalyzer";
    public static final String ANALYZER_ID_BROWSER_NETWORK = "com.dynatrace.diagnostics.ria.analyzers.networkdiff.RiaNetworkAnalyzer";
    public static final String ANALYZER_ID_BROWSER_TIMELINE = "com.dynatrace.diagnostics.ria.summary.analyzer.RiaSummaryAnalyzer";
    public static final String ANALYZER_ID_BROWSER_PERFREPORT = "com.dynatrace.diagnostics.ria.PerformanceReportAnalyzer"; //$NON-NLS-1$
    public static final String ANALYZER_ID_BROWSER_HOTSPOTS = "com.dynatrace.diagnostics.ria.BrowserHotspotsAnalyzer";
    public static final String ANALYZER_ID_UEM_PUREPATHS = "com.dynatrace.diagnostics.eue.purepath.analyzer.EndUserPurePathAnalyzer";
    public static final String ANALYZER_ID_UEM_VISITS = "com.dynatrace.diagnostics.eue.visit.analyzer.VisitAnalyzer";
    public static final String ANALYZER_ID_UEM_ACTION = "com.dynatrace.diagnostics.eue.action.analyzer.EndUserActionAnalyzer";
    public static final String ANALYZER_ID_UEM_ERROR = "com.dynatrace.diagnostics.eue.error.analyzer.EndUserErrorAnalyzer";
    public static final String ANALYZER_ID_SERVER_TIMELINE = "com.dynatrace.diagnostics.servertimeline.analyzer.ServerTimelineAnalyzer";
    public static final String ANALYZER_ID_TRANSACTION_FLOW = "com.dynatrace.diagnostics.adm.ADMAnalyzer";

    /**
     * Ends with a dot, so a startsWith test matches only ids whose first segment is exactly this
     * one.
     */
    public static final String DYNATRACE_EXTENSION_POINT_ID_PREFIX = "com.dynatrace.";

    public static final String QUERY_STRING_SECURE = "secure";
    public static final String QUERY_STRING_SOURCE = "source";
    public static final String QUERY_STRING_COMPARE = "compare";
    public static final String QUERY_STRING_COMPRESS = "compress";
    public static final String QUERY_STRING_FILTER = "filter";
    public static final String QUERY_STRING_INIT_PARAMS = "initparam";
    public static final String QUERY_STRING_CONTEXT = "context";
    public static final String QUERY_STRING_SERVER = "server";
    public static final String QUERY_STRING_PORT = "port";
    public static final String QUERY_STRING_COMPARE_SERVER = "compareServer";
    public static final String QUERY_STRING_COMPARE_SERVER_PORT = "compareServerPort";
    public static final String QUERY_STRING_HTTP_METHOD = "httpMethod";

    /**
     * A three-valued license capability stored as a byte: -1 means not yet determined, 0 not
     * supported, 1 supported. A byte field left at Java's default of zero therefore reads as not
     * supported, not as undetermined.
     */
    public static final byte LICENSE_CHECK_ISV_UNDEF = -1;
    public static final byte LICENSE_CHECK_ISV_NOT_SUPPORTED = 0;
    public static final byte LICENSE_CHECK_ISV_SUPPORTED = 1;

    public static final String LICENSE_UEM_AGENT_PREFIX = "UEM_";

    /**
     * The first three HR constants are the readable forms of the three short license strings above
     * them. The last three HR constants have no short counterpart.
     */
    public static final String AGENT_LICENSE_STRING_SYSTEM_MONITORING = "host";
    public static final String AGENT_LICENSE_STRING_Z_OS = "z";
    public static final String AGENT_LICENSE_STRING_MESSAGE_BROKER = "wsmb";
    public static final String AGENT_LICENSE_STRING_HR_SYSTEM_MONITORING = "System Monitoring";
    public static final String AGENT_LICENSE_STRING_HR_Z_OS = "z/OS";
    public static final String AGENT_LICENSE_STRING_HR_MESSAGE_BROKER = "Websphere Message Broker";
    public static final String AGENT_LICENSE_STRING_HR_HADOOP = "Hadoop";
    public static final String AGENT_LICENSE_STRING_HR_NO_SQL = "NoSQL";
    public static final String AGENT_LICENSE_STRING_HR_NODE_JS = "Node.js";

    /**
     * From how long ago timestamps for real time measures are still considered valid (in ms).
     */
    public static final long RTA_TIMESTAMP_VALIDITY_MILLIS = Long.parseLong(System.getProperty("com.dynatrace.diagnostics.timeseries.timestampValidityMillis",
            Long.toString(5 * 2 * 60 * 1000) // default is 600 secs = 10 minutes
            ));

    /**
     * Minimum timespan of the measure result cache in milliseconds. Default is 900 secs.
     */
    public static final long MEASUREMENT_CACHE_MINIMUM_TIMESPAN_MILLIS = (long) (RTA_TIMESTAMP_VALIDITY_MILLIS * 1.5);

    /**
     * Each state carries an integer id, a fixed English description and a display text taken from
     * a Messages field when the enum initializes. The ids run from -1 for UNKNOWN through 0 for OK
     * up to 11, one per constant with no gaps, so valueOf(int) finds exactly one state per listed
     * id. A new state needs an unused id.
     */
    public enum InstrumentationState {
        UNKNOWN(-1, "Unknown", Messages.BaseConstants_INSTRUMENTATION_STATE_UNKNOWN),
        OK(0, "Instrumentation enabled", Messages.BaseConstants_INSTRUMENTATION_STATE_ENABLED),
        NO_CONNECTION(1, "Instrumentation disabled since the agent could not connect during startup", Messages.BaseConstants_INSTRUMENTATION_STATE_DISABLED_NO_STARTUP_CONNECTION),
        NOT_MAPPED(2, "Instrumentation disabled since the agent was not mapped into an agent group", Messages.BaseConstants_INSTRUMENTATION_STATE_DISABLED_AGENT_NOT_MAPPED),
        SLOW_INSTRUMENTATION(3, "Instrumentation disabled because of too slow transformation", Messages.BaseConstants_INSTRUMENTATION_STATE_DISABLED_SLOW_TRANSFORMATION),
        COLLECTOR_OOM_STARTUP(4, "Instrumentation disabled during agent startup because of low memory on collector", Messages.BaseConstants_INSTRUMENTATION_STATE_DISABLED_STARTUP_LOW_COLLECTOR_MEMORY),
        COLLECTOR_OOM_RUNTIME(5, "Instrumentation disabled during agent runtime because of low memory on collector", Messages.BaseConstants_INSTRUMENTATION_STATE_DISABLED_RUNTIME_LOW_COLLECTOR_MEMORY),
        NO_TICKCOUNT_EVENTS(6, "Instrumentation disabled because the agent timestamp was not updated for too long", Messages.BaseConstants_INSTRUMENTATION_STATE_DISABLED_NO_TICKCOUNT_EVENTS_LONG),
        AGENT_OOM(7, "Instrumentation disabled due to low memory", Messages.BaseConstants_INSTRUMENTATION_STATE_DISABLED_LOW_MEMORY),
        AGENT_INCOMPATIBLE(8, "Instrumentation disabled because agent version is instrumentation-incompatible", Messages.BaseConstants_INSTRUMENTATION_STATE_DISABLED_AGENT_INCOMPATIBLE),
        TRANSOFRMATION_FAILED(9, "Instrumentation disabled because an error occurred when instrumenting critical assemblies", Messages.BaseConstants_INSTRUMENTATION_STATE_DISABLED_TRANSFORMATION_FAILED),
        COLLECTOR_AGENT_LIMIT_REACHED(10, "Instrumentation disabled during agent startup because the collector agent limit has been reached", Messages.BaseConstants_INSTRUMENTATION_STATE_DISABLED_AGENT_LIMIT_REACHED),
        /**
         * The last state points to the extended agent state, the value stored under
         * PROPERTY_EXTENDED_AGENT_STATE.
         */
        INSTRUMENTATION_STATE_NOT_INSTRUMENTED_EXTENDED_STATE(11, "Instrumentation disabled, please see Extended Agent State", Messages.BaseConstants_INSTRUMENTATION_STATE_NOT_INSTRUMENTED_EXTENDED_STATE);
        
        /**
         * nameLong holds the fixed English text and displayNameLong the Messages text. Both are
         * set only in the constructor and never change.
         */
        private final String nameLong;
        private final String displayNameLong;
        /**
         * Public and final, so matching code such as valueOf reads the id directly.
         */
        public final int id;
        
        private InstrumentationState(final int id, final String nameLong, final String displayNameLong) {
            this.id = id;
            this.nameLong = nameLong;
            this.displayNameLong = displayNameLong;
        }
        
        /**
         * Parses a decimal id string and resolves it through valueOf(int). A null string maps to
         * OK, not UNKNOWN. Text that Integer.valueOf rejects maps to UNKNOWN, including "", "abc"
         * and " 3" with a leading blank, because nothing is trimmed. A well-formed number without
         * a state, such as "42", also ends as UNKNOWN through valueOf(int), while "3" gives
         * SLOW_INSTRUMENTATION.
         */
        public static InstrumentationState valueOfIdString(final String idString) {
            if (idString == null) {
                return InstrumentationState.OK;
            }
            
            try {
                // With an int argument this calls the method below, not the compiler-generated
                // valueOf(String), which looks up constant names and throws
                // IllegalArgumentException for unknown ones. A number outside the int range also
                // raises NumberFormatException and lands in the catch.
                return InstrumentationState.valueOf(Integer.valueOf(idString).intValue());
            } catch (final NumberFormatException nfe) {
                return InstrumentationState.UNKNOWN;
            }
        }
        
        /**
         * A linear search over values(), which returns a fresh copy of the thirteen constants on
         * every call; the first constant whose id equals the argument wins. An id without a state,
         * such as 12 or -2, returns UNKNOWN, never null. -1 also returns UNKNOWN, but as a real
         * match.
         */
        public static InstrumentationState valueOf(final int id) {
            for (final InstrumentationState is : InstrumentationState.values()) {
                if (is.id == id) {
                    return is;
                }
            }
            
            return InstrumentationState.UNKNOWN;
        }
        
        /**
         * Returns the fixed English text, for example "Instrumentation enabled" for OK.
         */
        public String getNameLong() {
            return nameLong;
        }
        
        /**
         * Returns the text taken from the Messages field at construction, not the English literal
         * held in nameLong.
         */
        public String getDisplayNameLong() {
            return displayNameLong;
        }
        
    }

	/**
	 * Returns the qualified source name of the pool type constant for a code: 6 gives
	 * "Constants.CONNECTION_POOL_TYPE_GENERIC". Only the codes -1 through 8 and 10 through 21 have
	 * cases. Any other, such as 9 or 22, takes the default: a block comment naming this method,
	 * then a blank and the number. A new code needs a case here and one in
	 * resolveConnectionPoolTypeName, or the two methods disagree.
	 */
	public static String resolveConnectionPoolTypeConstant(final int type) {
		switch (type) {
		case -1:
			return "Constants.CONNECTION_POOL_TYPE_NOT_A_POOL";
		case 0:
			return "Constants.CONNECTION_POOL_TYPE_UNKNOWN";
		case 1:
			return "Constants.CONNECTION_POOL_TYPE_WEBSPHERE";
		case 2:
			return "Constants.CONNECTION_POOL_TYPE_WEBLOGIC";
		case 3:
			return "Constants.CONNECTION_POOL_TYPE_JBOSS";
		case 4:
			return "Constants.CONNECTION_POOL_TYPE_DBCP";
		case 5:
			return "Constants.CONNECTION_POOL_TYPE_C3P0";
		case 6:
			return "Constants.CONNECTION_POOL_TYPE_GENERIC";
		case 7:
			return "Constants.CONNECTION_POOL_TYPE_TOMCAT";
		case 8:
			return "Constants.CONNECTION_POOL_TYPE_CASSANDRA";
		case 10:
			return "Constants.CONNECTION_POOL_TYPE_NET_ORACLE";
		case 11:
			return "Constants.CONNECTION_POOL_TYPE_NET_SQLSERVER";
		case 12:
			return "Constants.CONNECTION_POOL_TYPE_NET_SQLSERVERCE";
		case 13:
			return "Constants.CONNECTION_POOL_TYPE_NET_ODBC";
		case 14:
			return "Constants.CONNECTION_POOL_TYPE_NET_OLEDB";
		case 15:
			return "Constants.CONNECTION_POOL_TYPE_ZOS";
		case 16:
			return "Constants.CONNECTION_POOL_TYPE_HBASE";
		case 17:
			return "Constants.CONNECTION_POOL_TYPE_MONGODB";
		case 18:
			return "Constants.CONNECTION_POOL_TYPE_PHP_MYSQL";
		case 19:
			return "Constants.CONNECTION_POOL_TYPE_GLASSFISH";
		case 20:
			return "Constants.CONNECTION_POOL_TYPE_JBOSS_7";
		case 21:
			return "Constants.CONNECTION_POOL_TYPE_HYBRIS";
		default:
			return "/*Cannot Resolve, please add to BaseConstants.resolveConnectionPoolTypeConstant()*/ " + type;
		}
	}

	/**
	 * Maps the same codes to short display names. Unlisted codes give "Unresolved (" plus the
	 * number plus ")", so 9 gives "Unresolved (9)". Codes 3 and 20 return the same name, so a name
	 * cannot be turned back into one code.
	 */
	public static String resolveConnectionPoolTypeName(final int type) {
		switch (type) {
		case -1:
			return "No Pool";
		case 0:
			return "Unknown";
		case 1:
			return "WebSphere";
		case 2:
			return "WebLogic";
		case 3:
			return "JBoss";
		case 4:
			return "dbcp";
		case 5:
			return "c3p0";
		case 6:
			return "Generic";
		case 7:
			return "Tomcat";
		case 8:
			return "Cassandra";
		case 10:
			return ".NET Oracle";
		case 11:
			return ".NET SqlServer";
		case 12:
			return ".NET SqlServer CE";
		case 13:
			return ".NET ODBC";
		case 14:
			return ".NET OLEDB";
		case 15:
			return "zOS";
		case 16:
			return "HBase";
		case 17:
			return "MongoDB";
		case 18:
			return "PHP+MySql";
		case 19:
			return "Glassfish";
		case 20:
			return "JBoss";
		case 21:
			return "Hybris";
		default:
			return "Unresolved (" + type + ")";
		}
	}

    public static final String HOST_HEALTH_OVERVIEW_DASHBOARD = "Host Health Overview"; //$NON-NLS-1$
    public static final String DYNA_TRACE_COLLECTOR_SIZING_DASHBOARD = "dynaTrace Collector Sizing"; //$NON-NLS-1$

    public static final String DYNA_TRACE_PERFORMANCE_WAREHOUSE_READ_DASHBOARD = "Performance Warehouse Overview - Read"; //$NON-NLS-1$
    public static final String DYNA_TRACE_PERFORMANCE_WAREHOUSE_WRITE_DASHBOARD = "Performance Warehouse Overview - Write"; //$NON-NLS-1$
    public static final String DYNA_TRACE_MEASURE_HEALTH = "Measure Health"; //$NON-NLS-1$
    public static final String DYNA_TRACE_SERVER_HEALTH_DASHBOARD = "dynaTrace Server Health"; //$NON-NLS-1$
    public static final String DYNA_TRACE_FRONTEND_SERVER_HEALTH_DASHBOARD = "dynaTrace Frontend Server Health"; //$NON-NLS-1$
    public static final String DYNA_TRACE_SESSION_STORAGE_HEALTH_DASHBOARD = "dynaTrace Session Storage Health"; //$NON-NLS-1$
    public static final String DEFAULT_GARBAGE_COLLECTION_DASHBOARD_NAME = "Garbage Collection Impact"; //$NON-NLS-1$
    public static final String LOAD_TEST_OVERVIEW_DASHBOARD_NAME = "Load Test Overview"; //$NON-NLS-1$
    public static final String WEB_REQUEST_PERFORMANCE_DASHBOARD_NAME = "Web Request Performance"; //$NON-NLS-1$
    /**
     * Both AppOvw names are the base dashboard name with "AppOvw " in front, for example "AppOvw
     * Web Request Performance". Renaming a base dashboard therefore renames its derived one too.
     */
    public static final String WEB_REQUEST_PERFORMANCE_DASHBOARD_FOR_APP_OVERVIEW_NAME = "AppOvw " + WEB_REQUEST_PERFORMANCE_DASHBOARD_NAME; //$NON-NLS-1$
    public static final String DEFAULT_MEMORY_ANALYSIS_DASHBOARD_NAME = "Memory Analysis"; //$NON-NLS-1$
    public static final String UEM_KEY_METRICS_DASHBOARD_NAME = "UEM Key Metrics Dashboard"; //$NON-NLS-1$
    public static final String UEM_KEY_METRICS_DASHBOARD_FOR_APP_OVERVIEW_NAME = "AppOvw " + UEM_KEY_METRICS_DASHBOARD_NAME; //$NON-NLS-1$
    public static final String UEM_MOBILE_APP_PERFORMANCE_DASHBOARD_NAME = "Mobile App Performance Overview";
    public static final String HADOOP_JOB_PERFORMANCE = "Hadoop Job Performance"; //$NON-NLS-1$
    public static final String HADOOP_JOB_OVERVIEW = "Hadoop Job Overview"; //$NON-NLS-1$
    public static final String UEM_CORRELATION_OVERVIEW = "UEM Correlation Overview"; //$NON-NLS-1$
    public static final String DASHBOARD_NAME_WORLD_MAP_VISITS = "User Experience World Map"; //$NON-NLS-1$
    public static final String DASHBOARD_NAME_WORLD_MAP_PAGEACTIONS = "User Actions World Map"; //$NON-NLS-1$
    public static final String DASHBOARD_NAME_UEM_APPLICATION_BUSINESS = "Application Business"; //$NON-NLS-1$
    public static final String DASHBOARD_NAME_UEM_LANDING_PAGES = "Landing Pages"; //$NON-NLS-1$
    public static final String DASHBOARD_NAME_UEM_PERFORMANCE = "Page Performance"; //$NON-NLS-1$
    public static final String DASHBOARD_NAME_UEM_FUNCTIONAL_HEALTH = "User Actions Health"; //$NON-NLS-1$
    public static final String DASHBOARD_NAME_UEM_THIRD_PARTY = "Third Party Content"; //$NON-NLS-1$
    public static final String DASHBOARD_NAME_UEM_STREAMING_MEDIA = "Streaming Media"; //$NON-NLS-1$
    
    public static final String AGENT_PROPERTY_VALUE_CLOUD_TYPE_UNKNOWN = "not detected";
    public static final String AGENT_PROPERTY_VALUE_CLOUD_TYPE_EC2 = "EC2";
    public static final String AGENT_PROPERTY_VALUE_CLOUD_TYPE_AZURE = "Azure";
    
    /**
     * Both UNKNOWN values, cloud and hypervisor, hold "not detected". Two of the hypervisor values
     * differ only in the case of one letter, so an equals test must check both or use
     * equalsIgnoreCase.
     */
    public static final String AGENT_PROPERTY_VALUE_HYPERVISOR_TYPE_UNKNOWN = "not detected";
    public static final String AGENT_PROPERTY_VALUE_HYPERVISOR_TYPE_VMWARE = "VMware";
    public static final String AGENT_PROPERTY_VALUE_HYPERVISOR_TYPE_VMWARE_OLD = "VMWare";
    public static final String AGENT_PROPERTY_VALUE_HYPERVISOR_TYPE_XEN = "Xen";
    public static final String AGENT_PROPERTY_VALUE_HYPERVISOR_TYPE_HYPERV = "Hyper-V";
    public static final String AGENT_PROPERTY_VALUE_HYPERVISOR_TYPE_VIRTUALBOX = "VirtualBox";

    public static final String DASHBOARD_NAME_GOMEZ_SERVER_SIDE = "Synthetic Monitoring - Server Side View"; //$NON-NLS-1$
    public static final String DASHBOARD_NAME_GOMEZ_SERVER_SIDE_PAGE_ACTIONS = "Synthetic Monitoring - End User Perspective"; //$NON-NLS-1$
    public static final String ERROR_AND_WARNING_OVERVIEW_DASHBOARD = "Functional Health Overview"; //$NON-NLS-1$

    public static final String JAVA_SCRIPT_CLICK_EVENT = "click"; //$NON-NLS-1$

    public static final String JAVA_SCRIPT_MOUSE_OVER_EVENT = "mouseover"; //$NON-NLS-1$

    public static final String JAVA_SCRIPT_SCRIPT_TAG = "<script>"; //$NON-NLS-1$

    public static final String STRING_TRANSACTION = "Transaction"; //$NON-NLS-1$

    public static final String STRING_DEBUG = "Debug"; //$NON-NLS-1$

    public static final String COLUMN_GROUP_MAIN = "main";

    public static final String JOB_EXPORT_SESSION = "Export Session";

    public static final String JOB_DOWNLOAD_SESSION = "Download Session";

    /**
     * The string-conversion method name on each platform; the two differ only in the case of the
     * first letter, so only a case-sensitive comparison tells them apart.
     */
    public static final String STRING_TOSTRING_DOTNET = "ToString";

    public static final String STRING_TOSTRING_JAVA = "toString";

    public static final String MEM_DUMP_TYPE_ID_SIMPLE = "simple";
    public static final String MEM_DUMP_TYPE_ID_EXTENDED = "extended";
    public static final String MEM_DUMP_TYPE_ID_SELECTIVE = "selective";
    public static final String MEM_DUMP_TYPE_ID_UNKNOWN = "unknown";

    public static final String LINK_ACTION = "link";
    public static final String LINK_ACTION_ACTIVATE = "linkactivate";
    public static final String LINK_ACTION_DISABLE = "disablelink";
    public static final String LINK_ACTION_GUIDE = "guide";
    public static final String LINK_ACTION_SAVE_MIGRATION_SCRIPT = "saveMigrationScript";
    public static final String LINK_ACTION_WEBSTARTLINK = "webstartlink";
    public static final String LINK_ACTION_AGENT = "agent";
    public static final String LINK_ACTION_COLLECTOR = "collector";
    public static final String LINK_ACTION_USER = "user";
    public static final String LINK_ACTION_GROUP = "group";
    public static final String LINK_ACTION_ROLE = "role";
    public static final String LINK_ACTION_LDAP = "ldap";
    public static final String LINK_ACTION_IMPORT = "linkimport";
    public static final String LINK_ACTION_VOL_IMPORT = "linkvolimport";
    public static final String LINK_ACTION_COMMUNITY_LINK_CERTIFICATE = "communitylinkcertificate";

    /**
     * SESSION_RECORDING_OPTION_DEFAULT is another name for "all". It is separate from
     * PLUGIN_PROPERTY_SESSION_RECORD_OPTION_VALUE above, which holds an enum constant instead of a
     * string.
     */
    public static final String SESSION_RECORDING_OPTION_ALL = "all";
    public static final String SESSION_RECORDING_OPTION_VIOLATIONS = "violations";
    public static final String SESSION_RECORDING_OPTION_TIME_SERIES = "timeseries";
    public static final String SESSION_RECORDING_OPTION_DEFAULT = SESSION_RECORDING_OPTION_ALL;

    public static final String SESSION_STATE_LIVE = "Live";
    public static final String SESSION_STATE_STORED = "Stored";    
    public static final String SESSION_STATE_OFFLINE = "Offline";

    /**
     * Entity replacements. When escaping, replace '&' with REPLACEMENT_AND before the others;
     * otherwise the ampersand that "&lt;" introduces is escaped again and "<" ends up as
     * "&amp;lt;". When unescaping, handle "&amp;" last for the same reason.
     */
    public static final String REPLACEMENT_GREATER = "&gt;";
    public static final String REPLACEMENT_LESS = "&lt;";
    public static final String REPLACEMENT_AND = "&amp;";
    public static final String REPLACEMENT_QUOTATION = "&quot;";
    public static final String REPLACEMENT_APOSTROPHE = "&apos;";

    public static final int PASSWORD_MIN_LENGTH = 5;

    public static final String ACTION_PANE_ACTIVE_STATE = "actionpaneactivestate";

    public static final String DEFAULT_SYSTEM_PROFILE_NAME = "Monitoring";

    public static final String GEO_LAN = "Local Network";
    public static final String GEO_UNKNOWN = "Unknown Location";

    public static final String SELF_MONITORING_COLLECTOR_NAME = "Dynatrace Self-Monitoring";

    public static final String MEMORY_MODEL_VM_ARGUMENTS = "com.dynatrace.diagnostics.memorymodel";

    /**
     * The same values as EXTENSION_XML and EXTENSION_JSON, kept as separate fields, so a change to
     * one pair leaves the other unchanged.
     */
    public static final String WEBUI_DASHBOARDS_EXTENSION_META = ".xml";
    public static final String WEBUI_DASHBOARDS_EXTENSION_JSON = ".json";
    /**
     * CLIENT_UPDATE_SETTING_ROOT equals ID_CLIENT. CLIENT_UPDATE_PLUGINS_FOLDER ends with a slash,
     * unlike DIRECTORY_PLUGINS, so a file name can follow it directly.
     */
    public static final String CLIENT_UPDATE_DATA_UNDEFINED = "UNDEFINED";
    public static final String CLIENT_UPDATE_DATA_FILE_NOT_PRESENT = "FILE_NOT_PRESENT";
    public static final String CLIENT_UPDATE_SETTINGS_UPDATE_FILE = "update.properties";
    public static final String CLIENT_UPDATE_SETTING_ROOT = "com.dynatrace.diagnostics.client";
    public static final String CLIENT_UPDATE_SETTING_BROWSER_XML = "browserxml";
    public static final String CLIENT_UPDATE_SETTING_ANDROID_TXT = "androidtxt";
    public static final String CLIENT_UPDATE_SETTING_APPLE_TXT = "appletxt";
    public static final String CLIENT_UPDATE_SETTING_DATETIME_PROP = "datetime";
    public static final String CLIENT_UPDATE_SETTING_ACTION_PROP = "action";
    public static final String CLIENT_UPDATE_PLUGINS_FOLDER = "plugins/";
    
    public static final String LANGUAGE_EN = "en";
    public static final String NONE = "none";

    public static final String ON = "on";

    public static final String AUTO = "auto";

    /**
     * The same values as HTML_BEGIN_ITALIC and HTML_END_ITALIC near the top, kept as separate
     * fields.
     */
    public static final String ITALIC_TAG_START = "<i>";
    public static final String ITALIC_TAG_END = "</i>";
}
