package com.dynatrace.diagnostics.util;

import com.dynatrace.diagnostics.util.compatible.Strings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This util class is able to parse and transform generic signatures coming from ASM.
 */
public class GenericsSignatureFormatter {

	/**
	 * Creates a human-readable signature from ASMs generic signature.
	 * @param rawSignature the signature coming from ASM
	 * @return the final signature or null if signature is null
	 */
	public static String formatGenericSignature(String rawSignature) throws Exception {
		if (rawSignature == null) {
			return null;
		}

		// Holds the characters of the item being read; it is replaced with a fresh builder after
		// every delimiter.
		StringBuilder current = new StringBuilder();
		SignatureElement root = null;
		SignatureElement curElem = null;

		for (int t = 0; t < rawSignature.length(); t++) {
			char curChar = rawSignature.charAt(t);

			// A '<' turns the text read so far into a new element and makes it the parent of the
			// items that follow, until the matching '>'.
			if (curChar == '<') {
				// we might have something in front of the class element
				current.append(";");

				SignatureElement newElem = new SignatureElement(current.toString());
				newElem.setParent(curElem);

				if (curElem != null) {
					curElem.addChild(newElem);
				}

				// The first element created becomes the root, and the output is built only from
				// the root's subtree.
				if (root == null) {
					root = newElem;
				}

				curElem = newElem;

				// create a new StringBuilder
				current = new StringBuilder();
			} else if (curChar == '[' || curChar == ';') {
				// we passed an item and need to add it to the current element
				current.append(";");

				String curSig = current.toString();
				if (curSig.length() > 1) {
					SignatureElement newElem = new SignatureElement(curSig);
					newElem.setParent(curElem);

					if (curElem != null) {
						curElem.addChild(newElem);
					}

					if (root == null) {
						root = newElem;
					}
				}

				// create a new StringBuilder
				current = new StringBuilder();
			} else if (curChar == '>') {
				// When '>' is directly followed by ';', that ';' closes the enclosing type.
				// Skipping it prevents an element whose signature is only ";".
				if ((rawSignature.length() > t + 1) && (rawSignature.charAt(t + 1) == ';')) {
					// just skip the next element as it only closes the last
					// parameter
					t++;
				}

				String sig = current.toString();
				if (!sig.isEmpty()) {
					SignatureElement newElem = new SignatureElement(current.toString());
					newElem.setParent(curElem);

					if (curElem != null) {
						curElem.addChild(newElem);
					}

					if (root == null) {
						root = newElem;
					}
				}

				// create a new StringBuilder
				current = new StringBuilder();

				// After '>', later items belong one level up, next to the element that was just
				// closed.
				if (curElem != null) {
					curElem = curElem.parent;
				}
			} else {
				// append the current char (might be *)
				current.append(curChar);
			}
		}

		// we are finished but have not seen a closing tag, so the last element is still in current.
		// add it now as root element
		if (root == null) {
			// Reached only when no delimiter occurred at all, for example a bare run of '*'. The
			// whole text then becomes the single element.
			root = new SignatureElement(current.toString());
		}

		StringBuilder sig = new StringBuilder();
		buildSignature(sig, root);

		return sig.toString();
	}

	/*
	 * converts a raw type into its human-readable form
	 */
	private static String formatSignature(String raw) {
		// Each leading '*' becomes "?", and ", " is added while characters follow. The scan stops
		// at the first non-'*' character.
		if (raw.startsWith("*")) {
			// check how many * are in the raw signature, as it may be more than
			// one
			StringBuilder sb = new StringBuilder();
			for (int idx = 0; idx < raw.length(); idx++) {
				if (raw.charAt(idx) == '*') {
					sb.append("?");

					// add a comma if there are more elements that will follow
					if (raw.length() - 1 > idx) {
						sb.append(", ");
					}
				} else {
					break;
				}
			}

			return sb.toString();
		} else if (raw.startsWith("+")) {
			// substring(2) drops the bound sign and the character after it. The same applies to
			// the '-' case below.
			return "? extends " + raw.substring(2);
		} else if (raw.startsWith("-")) {
			return "? super " + raw.substring(2);
		} else {

			// Remove the first character and the trailing ';' if the returned string ends with it.
			String sig = Strings.formatSignature(raw);
			if (sig.endsWith(";")) {
				return sig.substring(1, sig.length() - 1);
			} else {
				return sig;
			}

		}
	}

	/**
	 * Internal recursive method to parse a list of {@link SignatureElement} into a builder
	 * 
	 * @param sb
	 *            a string builder to write the signature into
	 * @param elem
	 *            the current signature element to continue to parse
	 */
	private static void buildSignature(StringBuilder sb, SignatureElement elem) {
		// Depth-first: writes the element, then its children in insertion order inside "<...>"
		// separated by ", ". Recursion depth equals the generic nesting depth.
		String curSig = elem.getSignature();

		String formattedSig = formatSignature(curSig);
		sb.append(formattedSig);

		Iterator<SignatureElement> iterator = elem.getChildren().iterator();

		// children are written as inline generic parameters
		boolean hasGeneric = false;
		if (iterator.hasNext()) {
			hasGeneric = true;
			sb.append("<");
		}

		while (iterator.hasNext()) {
			SignatureElement next = iterator.next();

			buildSignature(sb, next);

			if (iterator.hasNext()) {
				sb.append(", ");
			}
		}

		if (hasGeneric) {
			sb.append(">");
		}
	}

	/*
	 * this special class is needed to build the nested signature information
	 */
	static class SignatureElement {

		private String signature;
		private SignatureElement parent;
		private final List<SignatureElement> children = new ArrayList<SignatureElement>();

		/**
		 * 
		 * @param sig
		 *            the inner signature of the element without potential
		 *            ancestors
		 */
		public SignatureElement(String sig) {
			signature = sig;
		}

		/**
		 * Adds an inner {@link SignatureElement} for a nested generic.
		 * 
		 * @param child
		 *            the inner element.
		 */
		public void addChild(SignatureElement child) {
			children.add(child);
		}

		/**
		 * Returns all {@link SignatureElement} direct descendents.
		 * 
		 * @return the direct children
		 */
		public List<SignatureElement> getChildren() {
			return children;
		}

		/**
		 * Sets the direct ancestor of this element.
		 * 
		 * @param parent the direct ancestor
		 */
		public void setParent(SignatureElement parent) {
			this.parent = parent;
		}

		/**
		 * Sets the signature string.
		 * 
		 * @param sig
		 *            the signature
		 */
		public void setSignature(String sig) {
			signature = sig;
		}

		/**
		 * Returns the signature string.
		 * 
		 * @return the signature
		 */
		public String getSignature() {
			return signature;
		}
	}

}
