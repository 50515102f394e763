/*
 * Turns a textual pattern into a tree of boolean values that test one string. tokenize scans the
 * text into quoted literals, parentheses and bare words, accepting only the and/or/not keywords
 * and the registered function names, case-insensitively. It returns a TokenList that is either
 * complete or records what category was expected where it failed. compile rejects incomplete
 * lists, then makes one shunting-yard pass with a symbol stack and a value stack. It binds each
 * function to the literal after it and folds operators by priority and associativity, and the
 * StringValue given to compile is handed to every function node as the value under test.
 */
package com.dynatrace.diagnostics.server.shared.infrastructure.config.patterns;

import com.dynatrace.diagnostics.server.infrastructure.config.PatternParseException;
import com.dynatrace.diagnostics.server.shared.infrastructure.config.patterns.InvalidToken.TokenCategory;
import com.dynatrace.diagnostics.server.shared.infrastructure.config.patterns.functions.Contains;
import com.dynatrace.diagnostics.server.shared.infrastructure.config.patterns.functions.EndsWith;
import com.dynatrace.diagnostics.server.shared.infrastructure.config.patterns.functions.Equals;
import com.dynatrace.diagnostics.server.shared.infrastructure.config.patterns.functions.StartsWith;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

public class StringPatternMatcher {

	/**
	 * Function names accepted by addToken; words are lower-cased before the lookup, so an entry
	 * matches only if it is itself lower case.
	 */
	private static final Set<String> functionNames = new HashSet<String>();

	static {
		functionNames.add(Contains.FUNCTION_NAME);
		functionNames.add(EndsWith.FUNCTION_NAME);
		functionNames.add(Equals.FUNCTION_NAME);
		functionNames.add(StartsWith.FUNCTION_NAME);
	}

	/**
	 * In compile, an arriving left-associative operator first applies stacked operators of equal
	 * priority, while a right-associative one leaves them stacked.
	 */
	private enum Associativity {
		Left, Right;
	}

	/**
	 * Priorities rank not 3, and 2, or 1, so "x or y and z" groups as "x or (y and z)".
	 */
	private static abstract class Operator extends Token {

		private Operator(int end, int length, Object content) {
			super(end, length, content);
		}

		public abstract int getArgumentsCount();

		@Override
		public boolean isOperator() {
			return true;
		}

		public abstract Associativity getAssociativity();

		public abstract int getPriority();

	}

	/**
	 * The content keeps both surrounding quotes; parseLiteral strips them.
	 */
	private static final class Literal extends Token {

		private Literal(int end, String string) {
			super(end, string.length(), string);
		}

		@Override
		public boolean isLiteral() {
			return true;
		}

	}

	private static final class AndToken extends Operator {

		private AndToken(int end) {
			super(end, And.OPERATOR_NAME.length(), And.OPERATOR_NAME);
		}

		@Override
		public int getArgumentsCount() {
			return 2;
		}

		@Override
		public boolean isAndOr() {
			return true;
		}

		@Override
		public Associativity getAssociativity() {
			return Associativity.Left;
		}

		@Override
		public int getPriority() {
			return 2;
		}

	}

	private static final class OrToken extends Operator {

		private OrToken(int end) {
			super(end, Or.OPERATOR_NAME.length(), Or.OPERATOR_NAME);
		}

		@Override
		public int getArgumentsCount() {
			return 2;
		}

		@Override
		public boolean isAndOr() {
			return true;
		}

		@Override
		public Associativity getAssociativity() {
			return Associativity.Left;
		}

		@Override
		public int getPriority() {
			return 1;
		}

	}

	/**
	 * Unary and right-associative, so in "not not x" both nots stay stacked and the inner one is
	 * applied first.
	 */
	private static final class NotToken extends Operator {

		private NotToken(int end) {
			super(end, Not.OPERATOR_NAME.length(), Not.OPERATOR_NAME);
		}

		@Override
		public int getArgumentsCount() {
			return 1;
		}

		@Override
		public Associativity getAssociativity() {
			return Associativity.Right;
		}

		@Override
		public int getPriority() {
			return 3;
		}

	}

	private static final class GroupStart extends Token {

		/**
		 * Callers pass the index just past the parenthesis, so the derived start is the
		 * parenthesis itself.
		 */
		private GroupStart(int i) {
			super(i, 1, "(");
		}

		@Override
		public boolean isGroupStart() {
			return true;
		}

	}

	private static final class GroupEnd extends Token {

		private GroupEnd(int i) {
			super(i, 1, ")");
		}

		@Override
		public boolean isGroupEnd() {
			return true;
		}

	}

	/**
	 * Holds the lower-cased name; compile pairs it with the literal that follows it.
	 */
	private static final class Function extends Token {

		private Function(int end, String functionName) {
			super(end, functionName.length(), functionName);
		}

		@Override
		public boolean isFunction() {
			return true;
		}
	}

	/**
	 * A tokenizing failure surfaces from the second compile as a PatternParseException carrying
	 * the InvalidToken.
	 */
	public AbstractValue compile(String pattern, StringValue stringValue) throws PatternParseException {
		TokenList tokens = tokenize(pattern);
		return compile(tokens, stringValue);
	}

	public AbstractValue compile(TokenList tokenList, StringValue value) throws PatternParseException {
		// Incomplete token lists are rejected before any stack work, reusing the tokenizer's
		// InvalidToken.
		if (!tokenList.isComplete())
			throw new PatternParseException(tokenList.getInvalidToken());

		Iterator<Token> tokens = tokenList.iterator();
		Deque<Token> symbols = new ArrayDeque<Token>();
		Deque<AbstractValue> values = new ArrayDeque<AbstractValue>();
		Token lastToken = null;

		while (tokens.hasNext()) {
			Token token = tokens.next();
			// The group start marks where a closing parenthesis stops unwinding operators.
			if (token instanceof GroupStart) {
				symbols.push(token);
			} else if (token instanceof GroupEnd) {
				// lastToken is still null only when ")" is the very first token.
				if (lastToken == null)
					throw new PatternParseException("Pattern cannot start with a " + token.toString(), token);

				boolean missingGroupStart = true;
				// Operators stacked since the matching "(" are applied, and that "(" is popped and
				// discarded.
				while (!symbols.isEmpty()) {
					Token symbol = symbols.pop();
					if (symbol instanceof GroupStart) {
						missingGroupStart = false;
						break;
					}

					applyToken(values, symbol);
				}
				if (missingGroupStart)
					throw new PatternParseException("Missing group start", token);
			} else if (token instanceof Operator) {
				// Stacked operators are applied while they bind at least as tightly. For "x and y
				// or z", "or" (1) meets "and" (2); since 1 > 2 is false, "and" is applied first,
				// giving (x and y) or z. A "not" (3) meeting "not" (3) stops because 3 >= 3, so
				// both stay.
				while (!symbols.isEmpty()) {
					Token top = symbols.peek();
					if (!(top instanceof Operator))
						break;

					Operator operator = ((Operator) token);
					Operator topOperator = (Operator) top;

					if (operator.getAssociativity().equals(Associativity.Left)) {
						if (operator.getPriority() > topOperator.getPriority())
							break;
					} else {
						if (operator.getPriority() >= topOperator.getPriority())
							break;
					}

					applyToken(values, symbols.pop());
				}

				symbols.push(token);
			} else if (token.isFunction()) {
				symbols.push(token);
			} else if (symbols.peek() instanceof Function) {
				StringValue literal = parseLiteral(token);

				Token functionToken = symbols.pop();
				AbstractValue result = createFunction(functionToken.toString(), literal, value);
				values.push(result);
			} else {
				// A literal with no function in front is pushed as a plain StringValue; two in a
				// row are refused.
				if (lastToken instanceof Literal) {
					throw new PatternParseException("A literal can't follow another literal", token);
				}
				applyToken(values, token);
			}
			lastToken = token;
		}

		// After the input ends, remaining operators are applied; a leftover "(" means a group was
		// never closed.
		while (!symbols.isEmpty()) {
			Token symbol = symbols.pop();
			if (symbol instanceof GroupEnd || symbol instanceof GroupStart)
				throw new PatternParseException("Parentheses mismatch", symbol);
			applyToken(values, symbol);
		}

		// Exactly one value must remain. "contains 'a' contains 'b'" yields two function values
		// and no operator to join them, so it fails as missing logical operators.
		int size = values.size();
		if (size == 0) {
			throw new PatternParseException("An empty string is not a valid pattern");
		} else if (size > 1) {
			throw new PatternParseException("Missing logical operators");
		}
		return values.pop();
	}

	/**
	 * A literal becomes a StringValue; an operator consumes its arity from the value stack and
	 * pushes the combined node; anything else here is an error.
	 */
	private void applyToken(Deque<AbstractValue> values, Token token) throws PatternParseException {
		if (token instanceof Literal) {
			values.push(parseLiteral(token));
			return;
		}

		if (!(token instanceof Operator))
			throw new PatternParseException("Operator or literal expected", token);

		Operator operator = (Operator) token;
		// null means too few values, as in "x and" with only one operand available.
		Iterator<AbstractValue> arguments = popArguments(values, operator.getArgumentsCount());
		if (arguments == null)
			throw new PatternParseException("Missing parameter for '" + operator.toString() + "'", token);

		AbstractValue result = createOperator(token.toString(), arguments);
		values.push(result);
	}

	/**
	 * Each popped value goes to the front, restoring push order: for "a and b", b is on top, and
	 * the list becomes [a, b], so the first argument is the left operand.
	 */
	private Iterator<AbstractValue> popArguments(Deque<AbstractValue> values, int count) {
		if (values.size() < count)
			return null;

		LinkedList<AbstractValue> result = new LinkedList<AbstractValue>();
		for (int i = 0; i < count; i++) {
			result.addFirst(values.pop());
		}

		return result.iterator();
	}

	/**
	 * Needs a quote at each end and length above 1, so a lone "'" fails while "''" yields an empty
	 * string.
	 */
	private StringValue parseLiteral(Token token) throws PatternParseException {
		String string = token.toString();
		if (!string.startsWith("'") || !string.endsWith("'") || string.length() <= 1)
			throw new PatternParseException("'" + string + "' is not a valid literal", token);

		return new StringValue(string.substring(1, string.length() - 1));
	}

	/**
	 * Operator tokens always carry the constant OPERATOR_NAME as content, so the input's letter
	 * case doesn't affect this match; an unknown name returns null.
	 */
	private AbstractValue createOperator(String operatorName, Iterator<AbstractValue> arguments) {
		if (operatorName.equals(Not.OPERATOR_NAME)) {
			BooleanValue value = arguments.next().asBooleanValue();
			return new Not(value);
		} else if (operatorName.equals(Or.OPERATOR_NAME)) {
			BooleanValue first = arguments.next().asBooleanValue();
			BooleanValue second = arguments.next().asBooleanValue();
			return new Or(first, second);
		} else if (operatorName.equals(And.OPERATOR_NAME)) {
			BooleanValue first = arguments.next().asBooleanValue();
			BooleanValue second = arguments.next().asBooleanValue();
			return new And(first, second);
		}

		return null;
	}

	/**
	 * Each node gets the value under test first and the literal second; an unknown name returns
	 * null.
	 */
	private AbstractValue createFunction(String functionName, StringValue functionArgument, StringValue actualValue) {
		if (functionName.equals(Contains.FUNCTION_NAME)) {
			return new Contains(actualValue, functionArgument);
		} else if (functionName.equals(EndsWith.FUNCTION_NAME)) {
			return new EndsWith(actualValue, functionArgument);
		} else if (functionName.equals(StartsWith.FUNCTION_NAME)) {
			return new StartsWith(actualValue, functionArgument);
		} else if (functionName.equals(Equals.FUNCTION_NAME)) {
			return new Equals(actualValue, functionArgument);
		}
		return null;
	}

	/**
	 * tokenStart marks the first character of an open bare word and literalStart the opening quote
	 * of an open literal, with -1 meaning none is open.
	 */
	public TokenList tokenize(String pattern) {
		LinkedList<Token> result = new LinkedList<Token>();

		// replace control characters like line breaks with a space character
		// (ASCII 32)
		pattern = pattern.replaceAll("\\p{Cntrl}", " ");

		int tokenStart = -1;
		int literalStart = -1;
		boolean hasEscape = false;

		for (int i = 0; i < pattern.length(); i++) {
			char character = pattern.charAt(i);

			switch (character) {
			// Inside a literal a parenthesis is ordinary text and the switch skips it.
			case '(':
				if (literalStart == -1) {
					// A parenthesis also ends the current word.
					if (tokenStart != -1) {
						String word = pattern.substring(tokenStart, i);
						if (!addToken(result, i, word)) {
							TokenCategory expected = expectedCategory(result);
							// Failures found mid-text use -1 as the InvalidToken position.
							return new TokenList(result, false, new InvalidToken(expected, -1, word));
						}
						tokenStart = -1;
					}
					result.add(new GroupStart(i + 1));
				}
				break;
			case ')':
				// Inside a literal the character is text and no token is added.
				if (literalStart == -1)
					result.add(new GroupEnd(i + 1));
				break;
			// The first quote opens a literal and the next unescaped one closes it, keeping both
			// quotes. For 'it\'s' the escape is rewritten, giving 'it's', which parseLiteral turns
			// into it's.
			case '\'':
				if (literalStart == -1) {
					literalStart = i;
				} else {
					String string = pattern.substring(literalStart, i + 1);
					if (hasEscape) {
						string = string.replace("\\'", "'");
					}
					result.add(new Literal(i + 1, string));
					literalStart = -1;
					hasEscape = false;
				}
				break;
			// Inside a literal the next character is skipped, so an escaped quote doesn't close
			// it; only \' is rewritten, and outside a literal the backslash falls through and
			// counts as a word character.
			case '\\':
				if (literalStart != -1) {
					i++;
					hasEscape = true;
					continue;
				}
			default:
				// A space ends an open word; a non-space outside a literal starts one, and inside
				// a literal nothing changes.
				if (character == ' ' && tokenStart != -1) {
					String word = pattern.substring(tokenStart, i);
					if (!addToken(result, i, word)) {
						TokenCategory expected = expectedCategory(result);
						return new TokenList(result, false, new InvalidToken(expected, -1, word));
					}
					tokenStart = -1;
				} else if (character != ' ' && literalStart == -1 && tokenStart == -1) {
					tokenStart = i;
				}
			}
		}

		// An unclosed literal yields an incomplete list whose InvalidToken holds the text from the
		// opening quote.
		if (literalStart != -1) {
			String literal = pattern.substring(literalStart);
			return new TokenList(result, false, new InvalidToken(TokenCategory.Literal, pattern.length(), literal));
		}

		// Any word is an operator or a function, both awaiting something after them, so a pattern
		// ending in a bare word is always incomplete, with an empty InvalidToken naming what
		// should follow.
		if (tokenStart != -1) {
			String word = pattern.substring(tokenStart);
			boolean success = addToken(result, pattern.length(), word);

			TokenCategory expected = expectedCategory(result);
			if (!success) {
				return new TokenList(result, false, new InvalidToken(expected, pattern.length(), word));
			}

			if (expected != null) {
				return new TokenList(result, false, new InvalidToken(expected, pattern.length(), ""));
			}
		}

		// An empty or blank pattern is incomplete, expecting a function.
		if (result.isEmpty()) {
			TokenCategory expected = expectedCategory(result);
			return new TokenList(result, false, new InvalidToken(expected, 0, ""));
		}

		return new TokenList(result, true, null);
	}

	/**
	 * Keywords match in any letter case; returns false for any other word so the caller can report
	 * it.
	 */
	private boolean addToken(LinkedList<Token> tokens, int end, String word) {
		if (word.equalsIgnoreCase(Or.OPERATOR_NAME)) {
			tokens.add(new OrToken(end));
		} else if (word.equalsIgnoreCase(And.OPERATOR_NAME)) {
			tokens.add(new AndToken(end));
		} else if (word.equalsIgnoreCase(Not.OPERATOR_NAME)) {
			tokens.add(new NotToken(end));
		} else if (functionNames.contains(word.toLowerCase())) {
			tokens.add(new Function(end, word.toLowerCase()));
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Derives the category that may follow the last token, for error reporting: a function first,
	 * after an operator or "(" a function or not, after a literal or ")" and/or, after a function
	 * a literal.
	 */
	private TokenCategory expectedCategory(LinkedList<Token> tokens) {
		if (tokens.isEmpty()) {
			return TokenCategory.Function;
		}

		Token last = tokens.getLast();
		if (last.isOperator()) {
			return TokenCategory.FunctionOrNot;
		} else if (last.isLiteral() || last.isGroupEnd()) {
			return TokenCategory.AndOr;
		} else if (last.isGroupStart()) {
			return TokenCategory.FunctionOrNot;
		} else if (last.isFunction()) {
			return TokenCategory.Literal;
		}
		return null;
	}
}
