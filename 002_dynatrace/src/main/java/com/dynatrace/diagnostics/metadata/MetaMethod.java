/*
 * Models one method of a class: its name, arguments, return type, raw access flags, owning
 * MetaClass, annotations and several packed flag bytes. Access and modifier queries read the same
 * accessFlags int differently depending on the owning class's technology type: Java bits are
 * tested by mask, .NET access is a value in the low three bits, other known types answer false,
 * and unknown type values throw. getMethodFlags and setMethodFlags pack and unpack the method type
 * and presence bits into a short. The identity hash, the argument-type string list and the
 * MethodRecord are computed lazily and cached in fields. setName, setArguments, setMetaClass and
 * setMethodFlags drop the cached record so that it is looked up again.
 */
package com.dynatrace.diagnostics.metadata;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.Resolvable;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaclass.MethodRef;
import com.dynatrace.diagnostics.global.transactionsampling.MethodRecord;
import com.dynatrace.diagnostics.global.transactionsampling.MethodRecordCacheFactory;
import com.dynatrace.diagnostics.global.transactionsampling.api.APICenter;
import com.dynatrace.diagnostics.global.transactionsampling.api.APIDescriptor;
import com.dynatrace.diagnostics.ruleset.MethodRule;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SerializedBy({"com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory", "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory"})
public final class MetaMethod implements Resolvable<MethodRef>, MetaAnnotatable, Cloneable, java.io.Serializable {
    // These are bit positions, not masks; the flag methods shift 1 by them, so IS_ENTRYPOINT (2)
    // becomes 4. EMPTY_METHOD has no position of its own and is encoded by setting positions 0 and
    // 1 together.
    public static final int METHOD_FLAG_IS_NORMAL_METHOD = 0;
    public static final int METHOD_FLAG_IS_PROPERTY_METHOD = 1;
    public static final int METHOD_FLAG_IS_ENTRYPOINT = 2;
    public static final int METHOD_FLAG_HAS_SOURCELINENUMBER = 3;
    public static final int METHOD_FLAG_HAS_RETURNVALUE = 4;
    public static final int METHOD_FLAG_HAS_ARGUMENTS = 5;
    public static final int METHOD_FLAG_HAS_ANNOTATIONS = 6;
    public static final int METHOD_FLAG_IS_RIA_SPECIAL = 7;
    public static final int METHOD_FLAG_IS_RIA_IGNORE = 8;
    public static final int METHOD_FLAG_IS_RIA_START_LINK = 9;
    public static final int METHOD_FLAG_IS_RIA_END_LINK = 10;

    // Shared empty arrays, so methods without arguments need no new allocation;
    // getArgumentTypeStrings hands out NO_STRINGS itself, which is harmless because a zero-length
    // array cannot be written to.
    private static final MetaArgument[] NO_ARGUMENTS = new MetaArgument[0];
    private static final String[] NO_STRINGS = new String[0];

    // Immutable one-element lists for common single-argument signatures, cached by
    // getArgumentTypeStringsAsList so that such methods share one list instead of each allocating
    // their own.
    private static final List<String> BOOLEAN_TYPE_NAMES = Collections.singletonList(MetaType.booleanType.toString());
    private static final List<String> CHAR_TYPE_NAMES = Collections.singletonList(MetaType.charType.toString());
    private static final List<String> FLOAT_TYPE_NAMES = Collections.singletonList(MetaType.floatType.toString());
    private static final List<String> DOUBLE_TYPE_NAMES = Collections.singletonList(MetaType.doubleType.toString());
    private static final List<String> BYTE_TYPE_NAMES = Collections.singletonList(MetaType.byteType.toString());
    private static final List<String> SHORT_TYPE_NAMES = Collections.singletonList(MetaType.shortType.toString());
    private static final List<String> INT_TYPE_NAMES = Collections.singletonList(MetaType.intType.toString());
    private static final List<String> LONG_TYPE_NAMES = Collections.singletonList(MetaType.longType.toString());

    private static final List<String> STRING_TYPE_NAMES = Collections.singletonList(MetaType.stringMetaType.toString());
    private static final List<String> OBJECT_TYPE_NAMES = Collections.singletonList(MetaType.objectType.toString());
    private static final List<String> CLASS_TYPE_NAMES = Collections.singletonList(MetaType.classType.toString());

    private static final byte JAVA_TYPE_BIT = 1;
    private static final byte DOTNET_TYPE_BIT = 2;
    private static final byte SDK_TYPE_BIT = 4;
    private static final byte BROWSER_TYPE_BIT = 8;
    private static final byte EXTRA_TYPE_BIT = 16;

    private static final byte NOT_JAVA_TYPE_BIT = (byte) ~JAVA_TYPE_BIT;
    private static final byte NOT_DOTNET_TYPE_BIT = (byte) ~DOTNET_TYPE_BIT;
    private static final byte NOT_SDK_TYPE_BIT = (byte) ~SDK_TYPE_BIT;
    private static final byte NOT_BROWSER_TYPE_BIT = (byte) ~BROWSER_TYPE_BIT;

    public static MetaMethod UNKNOWN_METHOD;

    public static final byte METAMETHOD_TYPE_JAVA = 1;
    public static final byte METAMETHOD_TYPE_DOTNET = 2;
    public static final byte METAMETHOD_TYPE_SDK = 4;
    public static final byte METAMETHOD_TYPE_BROWSER = 8;

    // getMethodFlags encodes these; UNKNOWN sets no type bit, so round-tripping an UNKNOWN method
    // through the flags leaves the receiver's type unchanged.
    public enum MethodType {
        UNKNOWN,
        PROPERTY_METHOD,
        EMPTY_METHOD,
        NORMAL_METHOD,
        RIA_SPECIAL,
        RIA_IGNORE;
    }

    // Raw modifier bits whose meaning depends on metaClass.getType(): Java masks such as 0x8 for
    // static, or .NET attributes where the low three bits hold one access value.
    private int accessFlags;
    private MethodType methodType = MethodType.UNKNOWN;
    private String name;
    // toString and the signature methods tolerate null here, but getArgumentCount,
    // getArgumentTypeStrings and getArgumentTypeStringsAsList dereference the array directly and
    // require it non-null.
    private MetaArgument[] arguments = NO_ARGUMENTS;

    // Null means no annotations: getAnnotationCount then returns 0 and getMethodFlags leaves
    // HAS_ANNOTATIONS clear.
    private MetaAnnotation[] annotations;

    // Defaults to void, so HAS_RETURNVALUE stays clear until a non-void type is set.
    private MetaType returnType = MetaType.voidType;
    // Most queries dereference this without a null check (access tests, getClassName,
    // computeIdentity); getFullyQualifiedName, getQualifiedName, isPhpMethod and getMethodRecord
    // handle null.
    @ExcludeFromSerializer({"com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory", "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory"})
    private MetaClass metaClass;
    // -1 means not assigned; getMethodIndex throws until setMethodIndex stores a non-negative
    // value.
    @ExcludeFromSerializer({"com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory", "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory"})
    private int methodIndex = -1;

    private byte riaLinkId = 0;

    // -1 means no line is known and -2 marks an entry point, so this one field holds two facts:
    // setEntryPoint(false) resets any real line to -1, and setting a real line clears entry-point
    // status.
    private int sourceLineNumber = -1;

    /**
     * linkFlags(8 bits)
     * bit 0 methodIsStartLink
     * bit 1 methodIsEndLink
     * bit 2 methodIsJdbcPreparedStatement
     * bit 3 methodIsJdbcExecuteStatement
     * bit 4 methodIsJdbcCalculated
     */
    private byte linkFlags;

    /** cached identity hash, 0 until computed */
    @ExcludeFromSerializer("ANY")
    private long cachedIdentity = 0;
    // Filled on first getMethodRecord call; setters that change name, arguments, class or flags
    // reset it to null.
    @ExcludeFromSerializer("ANY")
    private MethodRecord methodRecord = null;

    // Filled on the first getArgumentTypeStringsAsList call and returned as the same instance
    // afterwards.
    @ExcludeFromSerializer("ANY")
    private List<String> argumentTypeStringsCache = null;

    // Index handed to APICenter.getAPI by getApi; 0 until setApiIdx is called.
    private int apiIdx = 0;

    // -1 until given by the four-argument constructor or setId.
    private int id = -1;

    static {
        // touches MetaClass so its static state is initialized
        MetaClass unknownClass = MetaClass.UNKNOWN_CLASS;
    }

    // Leaves name and metaClass null; equals, hashCode and the access queries need both set before
    // use.
    public MetaMethod() {
    }

    public MetaMethod(MetaClass mc) {
        metaClass = mc;
    }

    // Return type stays void and arguments stay the shared empty array.
    public MetaMethod(MetaClass mc, String n, int ac, int id) {
        this(mc);
        name = n;
        accessFlags = ac;
        this.id = id;

    }

    // The argument array is stored by reference, so later changes to it by the caller show through
    // this method.
    public MetaMethod(MetaClass mc, String n, int ac, MetaType rt, MetaArgument[] args) {
        this(mc);
        name = n;
        accessFlags = ac;
        returnType = rt;
        arguments = args;
    }

    // Access flags are 0, so on Java no access bit is set and getVisibility gives the default
    // type.
    public MetaMethod(MetaClass mc, String n, MetaType rt, MetaArgument[] args) {
        this(mc, n, 0, rt, args);
    }

    // Convenience form for methods returning void.
    public MetaMethod(MetaClass mc, String n, int ac, MetaArgument[] args) {
        this(mc, n, ac, MetaType.voidType, args);
    }

    // Polynomial hash seeded with 7 and multiplied by 31 per step over the class hash, name hash,
    // each argument's string hash and the return type's string hash, in long arithmetic. With no
    // arguments it is ((7*31 + classHash)*31 + nameHash)*31 + returnHash. Zero serves as the
    // not-yet-computed marker, so a result that is truly 0 is recomputed on every call. Once a
    // non-zero value is stored it is returned without reading the fields again.
    private final long computeIdentity() {
        long value = cachedIdentity;
        if (value == 0) {
            value = 7;
            value = 31 * value + metaClass.hashCode();
            value = 31 * value + name.hashCode();
            if (arguments != null) {
                for (int i = 0; i < arguments.length; i++) {
                    value = 31 * value + arguments[i].toString().hashCode();
                }
            }
            if (returnType != null) {
                value = 31 * value + returnType.toString().hashCode();
            }
            cachedIdentity = value;
        }
        return value;
    }

    // Keeps only the low 32 bits of the cached long.
    public final int getIdentity() {
        return (int) computeIdentity();
    }

    // Two methods are equal when name and argument type strings match; owning class, return type
    // and flags are ignored, so equal signatures in different classes compare equal.
    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (this == other) {
            return true;
        }
        if (other instanceof MetaMethod == false) {
            return false;
        }
        MetaMethod o = (MetaMethod) other;
        if (!name.equals(o.name)) {
            return false;
        }
        // List.equals compares element by element, so a shared singleton list and an ArrayList
        // holding the same text compare equal.
        if (!getArgumentTypeStringsAsList().equals(o.getArgumentTypeStringsAsList())) {
            return false;
        }

        return true;
    }

    // Name-only hash stays consistent with equals, since equal methods always have equal names.
    @Override
    public int hashCode() {
        return name.hashCode();
    }

    public int getAccessFlags() {
        return accessFlags;
    }

    public void setAccessFlags(int accessFlags) {
        this.accessFlags = accessFlags;
    }

    // Java tests mask 0x1; .NET compares the low three bits to 6.
    public boolean isPublic() {
        return hasAccessFlag((short) 1, 6);        // 1 1 0
    }

    // Java tests mask 0x4; .NET compares the low three bits to 4.
    public boolean isProtected() {
        return hasAccessFlag((short) 4, 4);        // 1 0 0
    }

    // Java tests mask 0x2; .NET compares the low three bits to 1.
    public boolean isPrivate() {
        return hasAccessFlag((short) 2, 1);        // 0 0 1
    }

    // Only .NET can answer true; every other known type returns false in hasAccessKind.
    public boolean isAssembly() {
        return hasAccessKind(3); //0 1 1
    }

    public boolean isFamOrAssembly() {
        return hasAccessKind(5);//1 0 1
    }

    public boolean isFamAndAssembly() {
        return hasAccessKind(2); //0 1 0
    }

    // Java tests mask 0x8, .NET mask 16.
    public boolean isStatic() {
        return hasModifier((short) 8, 16);
    }

    // Java tests mask 0x10, .NET mask 32.
    public boolean isFinal() {
        return hasModifier((short) 16, 32);
    }

    public boolean isAbstract() {
        return hasModifier((short) 1024, 1024);
    }

    // Java only: tests mask 0x20; .NET and the other known types give false.
    public boolean isSynchronized() {
        return hasFlag((short) 32);        //32
    }

    // Java tests 0x100. For .NET the result is true when any bit of 0x30000, 0x10000000 or 0x2000
    // is set; for example flags 0x20000 pass the second test. Type 16 and the other non-Java types
    // give false, and unknown types throw.
    public boolean isNative() {
        switch (metaClass.getType()) {
        case MetaClass.TYPE_JAVA: // Java
            return (accessFlags & 0x100) != 0;
        case MetaClass.TYPE_DOTNET: // .NET
            return (accessFlags & 0x10000) != 0
                    || (accessFlags & 0x30000) != 0
                    || (accessFlags & 0x10000000) != 0
                    || (accessFlags & 0x2000) != 0;
        case MetaClass.TYPE_PHP:
        case MetaClass.TYPE_UNKNOWN:
        case MetaClass.TYPE_SDK:
        case MetaClass.TYPE_BROWSER:
        case 16:
            return false;
        default:
            throw new UnsupportedOperationException("unknown metaclass type=" + metaClass.getType() + " of class "
                    + metaClass);
        }
    }

    // Java only: tests mask 0x800.
    public boolean isStrictfp() {
        return hasFlag((short) 2048);        //0x800
    }

    // Java only: tests mask 0x40.
    public boolean isVolatile() {
        return hasFlag((short) 64);        //0x40
    }

    // The first argument is the Java mask and the second the .NET access value. For example, .NET
    // flags 0x86 give 0x86 & 7 = 6, so isPublic is true; Java flags 0x9 give 0x9 & 1 = 1, also
    // public.
    private boolean hasAccessFlag(short netFlag, int type) {
        switch (metaClass.getType()) {
        case MetaClass.TYPE_JAVA: // Java
            return (accessFlags & netFlag) != 0;
        case MetaClass.TYPE_DOTNET: // .NET
            return (accessFlags & 0x00000007) == type;
        case MetaClass.TYPE_PHP:
        case MetaClass.TYPE_UNKNOWN:
        case MetaClass.TYPE_SDK:
        case MetaClass.TYPE_BROWSER:
        case 16:
            return false;
        default:
            throw new UnsupportedOperationException("unknown metaclass type=" + metaClass.getType() + " of class "
                    + metaClass);
        }
    }

    // Masks the flags for Java classes only; every other known type gives false and unknown types
    // throw.
    private boolean hasFlag(short netFlag) {
        switch (metaClass.getType()) {
        case MetaClass.TYPE_JAVA: // Java
            return (accessFlags & netFlag) != 0;
        case MetaClass.TYPE_PHP:
        case MetaClass.TYPE_UNKNOWN:
        case MetaClass.TYPE_DOTNET:
        case MetaClass.TYPE_SDK:
        case MetaClass.TYPE_BROWSER:
        case 16:
            return false;
        default:
            throw new UnsupportedOperationException("unknown metaclass type=" + metaClass.getType() + " of class "
                    + metaClass);
        }
    }

    // Exact comparison of the .NET three-bit access value, so 3 matches isAssembly but not
    // isFamOrAssembly (5).
    private boolean hasAccessKind(int netFlag) {
        switch (metaClass.getType()) {
        case MetaClass.TYPE_DOTNET: // .NET
            return ((accessFlags & 0x00000007) == netFlag);
        case MetaClass.TYPE_PHP:
        case MetaClass.TYPE_UNKNOWN:
        case MetaClass.TYPE_JAVA:
        case MetaClass.TYPE_SDK:
        case MetaClass.TYPE_BROWSER:
        case 16:
            return false;
        default:
            throw new UnsupportedOperationException("unknown metaclass type=" + metaClass.getType() + " of class "
                    + metaClass);
        }
    }

    // Like hasFlag but with a separate .NET mask, since the same modifier sits on different bits
    // in the two formats.
    private boolean hasModifier(short javaFlag, int netFlag) {
        switch (metaClass.getType()) {
        case MetaClass.TYPE_JAVA: // Java
            return (accessFlags & javaFlag) != 0;
        case MetaClass.TYPE_DOTNET: // .NET
            return (accessFlags & netFlag) != 0;
        case MetaClass.TYPE_PHP:
        case MetaClass.TYPE_UNKNOWN:
        case MetaClass.TYPE_SDK:
        case MetaClass.TYPE_BROWSER:
        case 16:
            return false;
        default:
            throw new UnsupportedOperationException("unknown metaclass type=" + metaClass.getType() + " of class "
                    + metaClass);
        }
    }

    public String getName() {
        return name;
    }

    public int getArgumentCount() {
        return arguments.length;
    }

    // Returns the internal array; writing into it changes this method without resetting the cached
    // identity or argument strings.
    public MetaArgument[] getArgumentTypes() {
        return arguments;
    }

    public MetaType getReturnType() {
        return returnType;
    }

    public MetaClass getMetaClass() {
        return metaClass;
    }

    // Builds a new array on each call except in the empty case, reading each argument's MetaType
    // text.
    public String[] getArgumentTypeStrings() {
        if (arguments.length == 0) {
            return NO_STRINGS;
        }
        String[] ret = new String[arguments.length];
        for (int i = 0; i < arguments.length; i++) {
            ret[i] = arguments[i].getMetaType().toString();
        }
        return ret;
    }

    // Entries whose argument has no name stay null in the new array.
    public String[] getArgumentNameStrings() {
        if (arguments.length == 0) {
            return NO_STRINGS;
        }
        String[] ret = new String[arguments.length];
        for (int i = 0; i < arguments.length; i++) {
            if (arguments[i].getName() != null) {
                ret[i] = arguments[i].getName();
            }
        }
        return ret;
    }

    // Computed once and then cached. No arguments gives the empty list; one argument of a
    // primitive base type, or of String, Object or Class, gives the matching shared list; any
    // other single type gets its own singleton; two or more arguments build one ArrayList that
    // every later call returns. For example, a single int argument yields INT_TYPE_NAMES.
    public List<String> getArgumentTypeStringsAsList() {
        if (argumentTypeStringsCache == null) {
            if (arguments.length == 0) {
                argumentTypeStringsCache = Collections.emptyList();
            } else if (arguments.length == 1) {
                MetaType metaType = arguments[0].getMetaType();
                switch (metaType.getBaseType()) {
                case booleanType:
                    argumentTypeStringsCache = BOOLEAN_TYPE_NAMES;
                    break;
                case charType:
                    argumentTypeStringsCache = CHAR_TYPE_NAMES;
                    break;
                case floatType:
                    argumentTypeStringsCache = FLOAT_TYPE_NAMES;
                    break;
                case doubleType:
                    argumentTypeStringsCache = DOUBLE_TYPE_NAMES;
                    break;
                case byteType:
                    argumentTypeStringsCache = BYTE_TYPE_NAMES;
                    break;
                case shortType:
                    argumentTypeStringsCache = SHORT_TYPE_NAMES;
                    break;
                case intType:
                    argumentTypeStringsCache = INT_TYPE_NAMES;
                    break;
                case longType:
                    argumentTypeStringsCache = LONG_TYPE_NAMES;
                    break;
                case objectType:
                    // The object base type covers every class, so equality against the three
                    // well-known meta types decides whether a shared list can be used.
                    if (MetaType.stringMetaType.equals(metaType)) {
                        argumentTypeStringsCache = STRING_TYPE_NAMES;
                    } else if (MetaType.objectType.equals(metaType)) {
                        argumentTypeStringsCache = OBJECT_TYPE_NAMES;
                    } else if (MetaType.classType.equals(metaType)) {
                        argumentTypeStringsCache = CLASS_TYPE_NAMES;
                    } else {
                        argumentTypeStringsCache = Collections.singletonList(metaType.toString());
                    }
                    break;
                default:
                    argumentTypeStringsCache = Collections.singletonList(metaType.toString());
                    break;
                }
            } else {
                List<String> list = new ArrayList<String>(arguments.length);
                for (int i = 0; i < arguments.length; i++) {
                    list.add(arguments[i].getMetaType().toString());
                }
                argumentTypeStringsCache = list;
            }
        }
        return argumentTypeStringsCache;
    }

    /** Marks the method as one without parameters. */
    public void setNoParamMethod() {
        setArguments(NO_ARGUMENTS);
    }

    // Clearing the record forces getMethodRecord to build a new one from the new arguments.
    public void setArguments(MetaArgument[] arguments) {
        this.arguments = arguments;
        methodRecord = null;
    }

    public void setMetaClass(MetaClass metaClass) {
        this.metaClass = metaClass;
        methodRecord = null;
    }

    public void setName(String name) {
        this.name = name;
        methodRecord = null;
    }

    public void setReturnType(MetaType returnType) {
        this.returnType = returnType;
    }

    /**
     * Packs the method type and the presence of optional details into a bit set.
     */
    public short getMethodFlags() {
        // Example: a NORMAL_METHOD that is an entry point, with no annotations, a non-null
        // argument array and a void return, gets bits 0, 2, 3 and 5, giving 1+4+8+32 = 45.
        short methodFlags = 0;
        if (getMethodType() == MethodType.RIA_IGNORE) {
            methodFlags |= 1 << METHOD_FLAG_IS_RIA_IGNORE;
        } else if (getMethodType() == MethodType.RIA_SPECIAL) {
            methodFlags |= 1 << METHOD_FLAG_IS_RIA_SPECIAL;
        } else if (getMethodType() == MethodType.NORMAL_METHOD) {
            methodFlags |= 1 << METHOD_FLAG_IS_NORMAL_METHOD;
        } else if (getMethodType() == MethodType.PROPERTY_METHOD) {
            methodFlags |= 1 << METHOD_FLAG_IS_PROPERTY_METHOD;
        } else if (getMethodType() == MethodType.EMPTY_METHOD) {
            methodFlags |= 1 << METHOD_FLAG_IS_NORMAL_METHOD;
            methodFlags |= 1 << METHOD_FLAG_IS_PROPERTY_METHOD;
        }
        // An entry point keeps -2 in sourceLineNumber, so it also sets HAS_SOURCELINENUMBER,
        // because -2 is not -1.
        methodFlags |= (isEntryPoint() ? 1 << METHOD_FLAG_IS_ENTRYPOINT : 0);
        methodFlags |= (getSourceLineNumber() != -1 ? 1 << METHOD_FLAG_HAS_SOURCELINENUMBER : 0);
        methodFlags |= (getAnnotations() != null ? 1 << METHOD_FLAG_HAS_ANNOTATIONS : 0);
        // The default is the empty array, not null, so this bit is set even for methods without
        // parameters.
        methodFlags |= (getArgumentTypes() != null ? 1 << METHOD_FLAG_HAS_ARGUMENTS : 0);
        // Requires returnType to be non-null.
        methodFlags |= (getReturnType().getBaseType() != MetaType.BaseType.voidType ? 1 << METHOD_FLAG_HAS_RETURNVALUE : 0);
        methodFlags |= (isRiaStartLink() ? 1 << METHOD_FLAG_IS_RIA_START_LINK : 0);
        methodFlags |= (isRiaEndLink() ? 1 << METHOD_FLAG_IS_RIA_END_LINK : 0);
        return methodFlags;
    }

    // Type bits are read with a fixed priority: RIA_IGNORE, then RIA_SPECIAL, then the
    // normal/property pair; if none of them is set, the current type stays. Presence bits such as
    // line number, annotations, arguments and return value are not read. For example, 45 sets
    // NORMAL_METHOD and makes the method an entry point.
    public void setMethodFlags(short flags) {
        boolean isNormalMethod = (flags & (1 << METHOD_FLAG_IS_NORMAL_METHOD)) > 0;
        boolean isPropertyMethod = (flags & (1 << METHOD_FLAG_IS_PROPERTY_METHOD)) > 0;
        if ((flags & (1 << METHOD_FLAG_IS_RIA_IGNORE)) > 0) {
            setMethodType(MethodType.RIA_IGNORE);
        } else if ((flags & (1 << METHOD_FLAG_IS_RIA_SPECIAL)) > 0) {
            setMethodType(MethodType.RIA_SPECIAL);
        } else if (isNormalMethod && !isPropertyMethod) {
            setMethodType(MethodType.NORMAL_METHOD);
        } else if (isPropertyMethod && !isNormalMethod) {
            setMethodType(MethodType.PROPERTY_METHOD);
        } else if (isPropertyMethod && isNormalMethod) {
            setMethodType(MethodType.EMPTY_METHOD);
        }
        // This only turns entry-point status on, overwriting any source line with -2; a clear bit
        // leaves the current line number as it is.
        if ((flags & (1 << METHOD_FLAG_IS_ENTRYPOINT)) > 0) {
            setEntryPoint(true);
        }
        // Unlike the entry-point bit, both RIA link bits are written either way, so a clear bit
        // clears them.
        setRiaStartLink((flags & (1 << METHOD_FLAG_IS_RIA_START_LINK)) != 0);
        setRiaEndLink((flags & (1 << METHOD_FLAG_IS_RIA_END_LINK)) != 0);

        methodRecord = null;
    }

    @Override
    public String toString() {
        // Produces name(arg, arg) using each argument's toString; the flag is set after the first
        // argument so that ", " goes only before later ones.
        StringBuilder b = new StringBuilder();
        b.append(name);
        b.append("(");
        boolean beforeFirst = false;
        if (arguments != null) {
            for (MetaArgument argument : arguments) {
                if (beforeFirst) {
                    b.append(", ");
                }
                b.append(argument.toString());
                beforeFirst = true;
            }
        }
        b.append(")");
        return b.toString();
    }

    public String toShortString() {
        // Same layout as toString, using each argument's short form.
        StringBuilder b = new StringBuilder();
        b.append(name);
        b.append("(");
        boolean beforeFirst = false;
        if (arguments != null) {
            for (MetaArgument argument : arguments) {
                if (beforeFirst) {
                    b.append(", ");
                }
                b.append(argument.toShortString());
                beforeFirst = true;
            }
        }
        b.append(")");
        return b.toString();
    }

    // Checked in a fixed order with the first match winning. For Java only the first three can
    // match; for .NET each test compares one exact value, so low bits of 0 or 7 fall through to
    // defaultType, as do all other types.
    public MethodRule.VisibilityType getVisibility() {
        if (isPublic()) {
            return MethodRule.VisibilityType.publicType;
        }
        if (isProtected()) {
            return MethodRule.VisibilityType.protectedType;
        }
        if (isPrivate()) {
            return MethodRule.VisibilityType.privateType;
        }
        if (isAssembly()) {
            return MethodRule.VisibilityType.assemblyType;
        }
        if (isFamOrAssembly()) {
            return MethodRule.VisibilityType.familyOrAssemblyType;
        }
        if (isFamAndAssembly()) {
            return MethodRule.VisibilityType.familyAndAssemblyType;
        }
        return MethodRule.VisibilityType.defaultType;
    }

    public int getSourceLineNumber() {
        return sourceLineNumber;
    }

    public void setSourceLineNumber(int sourceLineNumber) {
        this.sourceLineNumber = sourceLineNumber;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    // -2 in sourceLineNumber is the entry-point marker, not a line.
    public boolean isEntryPoint() {
        return sourceLineNumber == -2;
    }

    public void setEntryPoint(boolean isEntryPoint) {
        sourceLineNumber = isEntryPoint ? -2 : -1;
    }

    /**
     * just returns the full information of the return type
     */
    public String getReturnTypeForInfo() {
        return getReturnType().toString();
    }

    /**
     * generates a String of the access flags
     */
    public String getAccessFlagsForInfo() {
        // Appends abbreviations in a fixed order. For example, Java flags 0x19 (bits 0x1, 0x8 and
        // 0x10) give "PubFinSta". Like the queries it calls, it throws for an unknown class type.
        String info = "";
        if (isPublic()) {
            info += "Pub";
        }
        if (isPrivate()) {
            info += "Pri";
        }
        if (isProtected()) {
            info += "Pro";
        }
        if (isNative()) {
            info += "Nat";
        }
        if (isFinal()) {
            info += "Fin";
        }
        if (isStatic()) {
            info += "Sta";
        }
        if (isSynchronized()) {
            info += "Syn";
        }
        if (isStrictfp()) {
            info += "Str";
        }
        return info;
    }

    public MethodType getMethodType() {
        return methodType;
    }

    public void setMethodType(MethodType methodType) {
        this.methodType = methodType;
    }

    public void setAnnotations(MetaAnnotation[] annotations) {
        this.annotations = annotations;
    }

    @Override
    public int getAnnotationCount() {
        // A null array counts as zero annotations.
        return annotations == null ? 0 : annotations.length;
    }

    @Override
    public MetaAnnotation[] getAnnotations() {
        return annotations;
    }

    /**
     * @return the name of the class and the method, joined by a dot; null for a method without class
     */
    public String getFullyQualifiedName() {
        if (metaClass == null || name == null) {
            return null;
        }
        return metaClass.getName() + "." + name;
    }

    // Requires metaClass to be non-null, unlike getFullyQualifiedName.
    public String getClassName() {
        return metaClass.getName();
    }

    public String getShortClassName() {
        return metaClass.getShortName();
    }

    public byte[] getMd5ByteCodeHash() {
        return metaClass.getMd5ByteCodeHash();
    }

    public String getSourceFileName() {
        // Uses the record only if one was already resolved, since it reads the field and does not
        // call getMethodRecord; non-PHP records fall through to the class's file name.
        if (methodRecord != null && methodRecord.getTechType() == MetaClass.TYPE_PHP) { // PHP
            return methodRecord.getPhpSourceFileName();
        }
        return metaClass.getSourceFileName();
    }

    public byte getType() {
        return metaClass.getType();
    }

    public boolean isDotNetMethod() {
        return metaClass.isDotNetType();
    }

    public boolean isJavaMethod() {
        return metaClass.isJavaClass();
    }

    public boolean isPhpType() {
        return metaClass.isPhpType();
    }

    public boolean isPhpMethod() {
        // A PHP class counts as a method holder unless isPhpFunction matches.
        return metaClass != null && metaClass.isPhpType() && !isPhpFunction();
    }

    // True when the PHP class's source file name ends with the class name, e.g. source
    // "src/helpers.php" with class name "helpers.php"; a null file name or class name gives false.
    public boolean isPhpFunction() {
        if (metaClass != null && metaClass.isPhpType()) {
            String sourceFileName = getMetaClass().getSourceFileName();
            String name = getMetaClass().getName();
            if (sourceFileName != null && name != null) {
                return sourceFileName.endsWith(name);
            }
        }
        return false;
    }

    // Bit 0 of linkFlags; bit 1 marks the end link and bits 2 to 4 hold the JDBC state.
    public boolean isRiaStartLink() {
        return (linkFlags & (1 << 0)) != 0;
    }

    public boolean isRiaEndLink() {
        return (linkFlags & (1 << 1)) != 0;
    }

    public final boolean isJdbcPreparedStatement() {
        return (linkFlags & (1 << 2)) != 0;
    }

    public final boolean isJdbcExecuteStatement() {
        return (linkFlags & (1 << 3)) != 0;
    }

    public void setRiaStartLink(boolean isStartLink) {
        if (isStartLink) {
            linkFlags |= (1 << 0);
        } else {
            linkFlags &= ~(1 << 0);
        }
    }

    public void setRiaEndLink(boolean isEndLink) {
        if (isEndLink) {
            linkFlags |= (1 << 1);
        } else {
            linkFlags &= ~(1 << 1);
        }
    }

    // Both JDBC setters also set bit 4, so isJdbcCalculated can tell a computed false from a value
    // never computed; no code clears bit 4.
    public void setJdbcExecuteStatement(boolean isJdbcExecuteStatement) {
        if (isJdbcExecuteStatement) {
            linkFlags |= (1 << 3);
        } else {
            linkFlags &= ~(1 << 3);
        }
        markJdbcCalculated();
    }

    public void setJdbcPreparedStatement(boolean isJdbcPreparedStatement) {
        if (isJdbcPreparedStatement) {
            linkFlags |= (1 << 2);
        } else {
            linkFlags &= ~(1 << 2);
        }
        markJdbcCalculated();
    }

    private void markJdbcCalculated() {
        linkFlags |= (1 << 4);
    }

    public boolean isJdbcCalculated() {
        return (linkFlags & (1 << 4)) != 0;
    }

    public byte getRiaLinkId() {
        return riaLinkId;
    }

    public void setRiaLinkId(byte riaLinkId) {
        this.riaLinkId = riaLinkId;
    }

    // Requires annotations to be allocated with length greater than Idx; otherwise the write
    // throws.
    public void setAttribute(MetaAnnotation annotation, int Idx) {
        annotations[Idx] = annotation;
    }

    /**
     * Lazily resolves the method record through the shared cache.
     */
    public final MethodRecord getMethodRecord() {
        // Returns null while metaClass is null. The record passed through the shared cache is the
        // one kept until a setter resets the field.
        if (methodRecord == null && metaClass != null) {
            methodRecord = MethodRecordCacheFactory.CACHE.cache(new MethodRecord(this));
        }
        return methodRecord;
    }

    public final void setApiIdx(int apiIdx) {
        this.apiIdx = apiIdx;
    }

    public final int getApiIdx() {
        return apiIdx;
    }

    public final APIDescriptor getApi() {
        // Looks up the descriptor for the stored index each time; nothing is cached here.
        return APICenter.getAPI(apiIdx);
    }

    public String getMethodSignature(boolean showFQN) {
        int numArgs = this.arguments != null ? this.arguments.length : 0;
        // Capacity guess: name length plus 30 characters per argument with full names or 15 with
        // short ones, e.g. 2 arguments with showFQN give name length + 60. Requires getName() to
        // be non-null.
        StringBuilder buffer = new StringBuilder(getName().length() + numArgs * (showFQN ? 30 : 15));
        appendMethodSignature(buffer, showFQN);
        return buffer.toString();
    }

    // Appends name(Type argName, Type), leaving out the name of any argument that has none; null
    // arguments give name().
    public void appendMethodSignature(StringBuilder builder, boolean showFQN) {
        MetaArgument[] args = getArgumentTypes();
        builder.append(getName());
        builder.append("(");
        boolean beforeFirst = false;
        if (args != null) {
            for (MetaArgument argument : args) {
                if (beforeFirst) {
                    builder.append(", ");
                }
                appendArgument(argument, builder, showFQN);
                beforeFirst = true;
            }
        }
        builder.append(")");
    }

    // Only the comma-separated type names, with no method name or parentheses; a null argument
    // array gives "".
    public String getSignature(boolean showFQN) {
        MetaArgument[] args = getArgumentTypes();
        if (args == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(args.length * (showFQN ? 30 : 15));
        boolean beforeFirst = false;
        for (MetaArgument arg : args) {
            if (beforeFirst) {
                builder.append(", ");
            }
            builder.append(typeDisplayName(arg.getMetaType(), showFQN));
            beforeFirst = true;
        }
        return builder.toString();
    }

    private void appendArgument(MetaArgument arg, StringBuilder buffer, boolean showFQN) {
        String name = arg.getName();
        buffer.append(typeDisplayName(arg.getMetaType(), showFQN));
        if (name == null) {
            return;
        }

        buffer.append(" ");
        buffer.append(name);
    }

    // A base type with a fixed text form returns it. Otherwise only object and array types with a
    // class name are shown, fully or simplified; every other case gives "".
    private String typeDisplayName(MetaType type, boolean fullyQualified) {
        MetaType.BaseType bt = type.getBaseType();
        if (bt.getAsString() != null) {
            return bt.getAsString();
        }
        String className = type.getClassName();
        if (className == null || bt != MetaType.BaseType.objectType && bt != MetaType.BaseType.arrayType) {
            return "";
        }
        return fullyQualified ? className : simplifyTypeName(className);
    }

    // strips package prefixes, also inside generic type arguments
    private String simplifyTypeName(String className) {
        if (className == null) {
            return "";
        }

        // Generic names are scanned from the end: after a '.' the characters are dropped until a
        // space, comma or angle bracket, so each package prefix goes. For example,
        // "java.util.Map<java.lang.String, java.util.List<java.lang.Integer>>" becomes
        // "Map<String, List<Integer>>". The buffer is built backwards and reversed at the end.
        boolean generics = className.indexOf('<') != -1 && className.indexOf('>') != -1;
        if (generics) {
            StringBuilder buffer = new StringBuilder(className.length());
            boolean shouldStrip = false;
            for (int i = className.length() - 1; i >= 0; i--) {
                char ch = className.charAt(i);
                switch (ch) {
                case ' ':
                case ',':
                case '>':
                case '<':
                    buffer.append(ch);
                    shouldStrip = false;
                    break;

                case '.':
                    shouldStrip = true;
                    break;

                default:
                    if (!shouldStrip) {
                        buffer.append(ch);
                    }
                }
            }
            return buffer.reverse().toString();
        }

        // Without generics only the part after the last dot is kept, so "a.b.C[]" gives "C[]"; a
        // name with no dot is returned unchanged.
        int index = className.lastIndexOf(".");
        if (index >= 0) {
            return className.substring(index + 1);
        }
        return className;
    }

    // Formats as ShortName.method (package), e.g. class Foo in package a.b with method run gives
    // "Foo.run (a.b)"; without a class only the method name is returned.
    public String getQualifiedName() {
        MetaClass metaClass = getMetaClass();
        if (metaClass == null) {
            return getName();
        }
        return metaClass.getShortName() + "." + getName() + " (" + metaClass.getPackageName() + ")";
    }

    // ------------------------------------------------------------------------
    // Package private

    int getMethodIndex() {
        // The index must have been assigned through setMethodIndex; the default -1 raises the
        // exception.
        if (methodIndex < 0) {
            throw new IllegalArgumentException("Method " + getName() + " can not be found in class " + getClassName());
        }
        return methodIndex;
    }

    void setMethodIndex(MetaClass metaClass, int methodIndex) {
        // The assert runs only when assertions are enabled; otherwise the index is stored even for
        // a different class.
        assert (metaClass == this.metaClass) : "Unable to set the method index for class " + metaClass.getName() +
                ", as this is not the class related by this method";
        this.methodIndex = methodIndex;
    }

    // Builds a stand-alone MetaClass holding just this one private method. The Bcel helper
    // supplies the access flag only for Java, and the Cilicium helper parses arguments only for
    // .NET, so other types mix the two helpers. The return type stays void.
    public static MetaMethod createMetaMethod(byte type, String className, String methodSignature) {
        boolean isJava = type == MetaClass.TYPE_JAVA;
        boolean isDotNet = type == MetaClass.TYPE_DOTNET;

        MetaClass metaClass = new MetaClass(className, null, type);
        int accessFlag = isJava ? BcelHelper.getPrivateAccessFlag() : CiliciumHelper.getPrivateAccessFlag();
        // The name is the text before the first '(' or the whole signature if there is none, so
        // "run(int)" gives "run".
        String methodName = methodSignature.substring(0, methodSignature.indexOf("(") == -1 ? methodSignature.length() : methodSignature.indexOf("("));

        MetaArgument[] arguments = isDotNet ? CiliciumHelper.parseArguments(methodSignature) : BcelHelper.parseArguments(methodSignature);

        MetaMethod metaMethod = new MetaMethod(metaClass, methodName, accessFlag, arguments);
        metaClass.setMethods(new MetaMethod[]{metaMethod});

        return metaMethod;
    }

    // XORs each byte into the long at byte position 7 - i%8, so bytes 0 to 7 fill it from the most
    // significant end and later bytes wrap around. For example, bytes {0x01, 0x02} give
    // 0x0102000000000000. The 0xFF mask stops negative bytes from sign-extending; a 16-byte MD5
    // ends up with its two halves XORed together.
    private static long hashBytes(final byte[] chksum) {
        long hash = 0;
        for (int i = 0; i < chksum.length; i++) {
            hash ^= ((((long) chksum[i]) & 0xFFl) << (7 - (i % 8)) * 8);
        }
        return hash;
    }

    public final long getHashForInstrumentation() {
        // Combines the method identity with the class's bytecode digest; requires that digest to
        // be non-null, since hashBytes reads its length.
        return 31 * computeIdentity() + hashBytes(getMetaClass().getMd5ByteCodeHash());
    }

}
