/*
 * Builds an immutable, hashable description of a method: technology type, modifiers, method name,
 * signature, class name and a source file name. The constructor normalises its input, splitting
 * PHP names on '::' or trimming path prefixes from the class. It stores every name through a
 * shared string cache, which lets equals compare names by reference. The hash is computed once and
 * leaves out modifiers, while equals relaxes the modifier check for some technology types. Display
 * helpers assemble compact names from the stored parts.
 */
package com.dynatrace.diagnostics.global.transactionsampling;

import com.dynatrace.diagnostics.global.TechnologyType;
import com.dynatrace.diagnostics.global.transactionsampling.util.SignatureFormatter;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.sdk.MethodUtils;
import com.dynatrace.diagnostics.util.modern.StringCache;
import com.dynatrace.diagnostics.util.modern.StringCacheFactory;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy("com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory")
public final class MethodRecord {
	/**
	 * Only the low three bits of the modifiers take part in the relaxed comparison in equals.
	 */
	private static final int FLAG_MASK = 7;

	/**
	 * All three caches are the same global instance; the separate fields only name where each is
	 * used.
	 */
	private static final StringCache classNameCache = StringCacheFactory.GLOBAL_CACHE;
	private static final StringCache methodNameCache = StringCacheFactory.GLOBAL_CACHE;
	private static final StringCache signatureCache = StringCacheFactory.GLOBAL_CACHE;

	protected static final String UNKNOWN = "<unknown>";
	
	private final byte techType;
	private final int modifiers;
	private final String methodName;
	private final String signature;
	private final String className;
	private final int hash;

	/**
	 * An empty string when no source is known; set from the class argument in the PHP branch or,
	 * for tech type -128, from fileName.
	 */
	private final String phpSourceFileName;

	public MethodRecord(byte techType, int modifiers, String methodName, String signature, String className) {
		this(techType, modifiers, methodName, signature, className, null);
	}

	public MethodRecord(byte techType, int modifiers, String methodName, String signature, String className, String fileName) {
		this.techType = techType;
		this.modifiers = modifiers;

		String source = "";
		// PHP records need a non-null methodName, because lastIndexOf is called on it unchecked,
		// and they always get an empty signature.
		if (TechnologyType.isPHP(techType)) {
			int lastIndexOfColons = methodName.lastIndexOf("::");

			// Without '::', the method name is kept whole and the class is cut after its last
			// backslash, or failing that its last slash: "lib/util/Foo.php" becomes "Foo.php". A
			// class that ends in a separator becomes the unknown constant.
			if(lastIndexOfColons < 0){
				this.methodName = methodNameCache.cache(methodName);

				if(className != null){
					// A class of "-" still becomes the class name but is not used as the source.
					if(!className.equals("-")){
						source = className;
					}
					int lastSlashIndex = className.lastIndexOf('\\');
					if(lastSlashIndex < 0){
						lastSlashIndex = className.lastIndexOf('/');
					}

					if(lastSlashIndex < 0) {
						this.className = classNameCache.cache(className);
					} else {
						String shortClassName = className.substring(lastSlashIndex + 1);
						if(shortClassName.length() > 0) {
							this.className = classNameCache.cache(shortClassName);
						} else {
							this.className = MethodRecord.UNKNOWN;
						}
					}
				} else {
					this.className = MethodRecord.UNKNOWN;
				}
			} else {
				// With '::', both names come from methodName: "Cart::add" gives class "Cart" and
				// method "add", and the className argument only becomes the source.
				if(className != null){
					source = className;
				}
				this.methodName = methodNameCache.cache(methodName.substring(lastIndexOfColons+2));
				this.className = classNameCache.cache(methodName.substring(0, lastIndexOfColons));

			}
			this.signature = "";
		} else {
			// Other technologies store each name as given and replace null with the shared unknown
			// constant, so neither equals nor the hash ever sees null.
			if (methodName != null) {
				this.methodName = methodNameCache.cache(methodName);
			} else {
				this.methodName = MethodRecord.UNKNOWN;
			}
			if (signature != null) {
				this.signature = signatureCache.cache(signature);
			} else {
				this.signature = MethodRecord.UNKNOWN;
			}
			if (className != null) {
				this.className = classNameCache.cache(className);
			} else {
				this.className = MethodRecord.UNKNOWN;
			}
		}

		// For tech type -128, a supplied fileName replaces any source chosen above.
		if((fileName != null) && (techType == -128)) {
			source = fileName;
		}

		phpSourceFileName = source;

		// Computed once, because every field it reads is final and already set at this point.
		this.hash = computeHash();
	}

	public MethodRecord(String methodName, String signature, String className) {
		this((byte) 0, 0, methodName, signature, className);
	}
	
	public MethodRecord(byte techType, String methodName, String signature, String className) {
		this(techType, 0, methodName, signature, className);
	}

	public MethodRecord(byte techType, String methodName, String signature, String className, String fileName) {
		this(techType, 0, methodName, signature, className, fileName);
	}
	
	public MethodRecord(MetaMethod metaMethod) {
		// The access flags are cast to short, which keeps only their low 16 bits, before widening
		// back to int.
		this(metaMethod.getType(), (short) metaMethod.getAccessFlags(), metaMethod.getName(), metaMethod.getSignature(true), metaMethod.getClassName(), metaMethod.getSourceFileName());
	}

	public final byte getTechType() {
		return techType;
	}

	public final int getModifiers() {
		return modifiers;
	}

	public final String getMethodName() {
		return methodName;
	}

	public final String getSignature() {
		return signature;
	}

	public final String getClassName() {
		return className;
	}

	public final String getCompactClassName() {
		return MethodUtils.getShortClassName(techType, className);
		
 	}
 	
	public final String getPackageName() {
		return MethodUtils.getPackageName(techType, className, "");
	}
	
	/**
	 * Gets the compact full method name: methodName(short parameterlist)
	 * Do not use this method for an equals operation. Use {@link MethodRecord#equals(Object)} instead
	 * @return the compact full method name
	 */
	public final String getCompactFullName() {
		final String compactClassName = getCompactClassName();
		String dot = ".";

		// PHP and SDK records join class and method with "->", giving for example "Cart->add" plus
		// the dequalified signature; a compact class of "-" drops the class part.
		if (TechnologyType.isPHP(techType) || TechnologyType.isSDK(techType)) {
			dot = "->";
			if ("-".equals(compactClassName)) {
				return methodName + SignatureFormatter.dequalifySignature(signature);
			}
		}

		return compactClassName + dot + methodName + SignatureFormatter.dequalifySignature(signature);
	}

	public final String getCompactMethodName() {
		return methodName + SignatureFormatter.dequalifySignature(signature);
	}

	public final String getClassAndMethodName() {
		return getCompactClassName() + "." + methodName;
	}
	
	public final String getMethodWithSignature() {
		return methodName + "(" + signature + ")";
	}

	@Override
	public String toString() {
		return className +"."+ methodName + "(" + signature + ")";
	}

	@Override
	public int hashCode() {
		return hash;
	}

	private int computeHash() {		
		// Note: Not using modifiers, since equal records may differ in them
		final int prime = 31;
		int result = 1;
		result = prime * result + techType;
		result = prime * result + methodName.hashCode();
		result = prime * result + signature.hashCode();
		result = prime * result + className.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (obj.getClass() != MethodRecord.class) {
			return false;
		}
		MethodRecord other = (MethodRecord) obj;
		
		// Strings are cached, so identity comparison is used
		boolean result = 
			techType == other.techType
			&& className == other.className
			&& methodName == other.methodName
			&& signature == other.signature;
		
		// For tech type -128, modifiers are ignored and the name comparison alone decides.
		if (techType == -128) {
			return result;
		}
		
		// Example: modifiers 15 on one side give 15 & 7 = 7, so two records of tech type 1 with
		// matching names are equal whatever the other side's modifiers are.
		if (result && techType == 1 
				&& (( (modifiers & FLAG_MASK) == FLAG_MASK) || ((other.modifiers & FLAG_MASK) == FLAG_MASK))) {
			// if either side has all mask bits set, the modifiers are not compared
			return true;
		}
		
		// Otherwise modifiers must match exactly; records that differ only in modifiers still
		// share a hash.
		return result && modifiers == other.modifiers;
	}
	
	/**
	 * @return returns whether this is a PHP file 
	 */
	public boolean isPhpFunction() {
		// Case-insensitive test on the stored class, which for PHP names without '::' is the
		// trimmed last path segment.
		return TechnologyType.isPHP(techType) && className.toLowerCase().endsWith(".php");
	}
	
	/**
	 * Gets the PHP source file name, or an empty string if none is known
	 * @return filename
	 */
	public String getPhpSourceFileName() {
		return phpSourceFileName;
	}
}
