/*
 * Parses command-line tokens against a list of Parameter definitions, which by default is every
 * Parameter value. apply walks the tokens once. A token starting with one or two dashes selects
 * parameters, and the tokens after it are collected as that parameter's options until its
 * getNumOptions count is reached. Each apply resets appliedArguments and argumentOptions, so
 * isFlagSet, isOptionSet and getOption report only the last apply. Before any apply they report
 * nothing set.
 */
package com.dynatrace.diagnostics.cmd.migration.args;

import com.dynatrace.diagnostics.cmd.migration.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ArgumentParser implements Constants {

	private final List<Parameter> parameters;

	/**
	 * Arguments applied by the last call to apply.
	 */
	private List<Parameter> appliedArguments;
	/**
	 * Option values keyed by parameter name; getOptions creates each entry on first access.
	 */
	private Map<String, List<String>> argumentOptions;


	public ArgumentParser() {
		this.parameters = Arrays.asList(Parameter.values());
	}

	public ArgumentParser(List<Parameter> possibleArguments) {
		this.parameters = possibleArguments;
	}

	public List<Parameter> getParameters() {
		return this.parameters;
	}

	/**
	 * Relies on argumentOptions having been created by apply; returns the live list, so callers
	 * append to it directly.
	 */
	private List<String> getOptions(Parameter arg) {
		String name = arg.getName();
		if (!this.argumentOptions.containsKey(name)) {
			this.argumentOptions.put(name, new LinkedList<String>());
		}

		return this.argumentOptions.get(name);
	}

	/**
	 * Parse the command line arguments.
	 *
	 * @param args the command line string array arguments
	 * @throws ArgumentParsingException if an argument is empty, unexpected or unknown
	 */
	public void apply(List<String> args) throws ArgumentParsingException {
		// The parameter still waiting for option tokens; null means the next token must start with
		// a dash.
		Parameter activeArgument =null ;
		this.appliedArguments = new ArrayList<Parameter>();
		this.argumentOptions = new HashMap<String,List<String>>();

		// If the tokens end before the active parameter has all its options, no error is raised
		// here; getOption reports the shortfall when that index is requested.
		for (String arg : args) {
			// An empty token is rejected here, before the prefix tests would report it as an
			// unexpected argument.
			if(arg.isEmpty()){
				throw new ArgumentParsingException("Argument cannot be an empty string: " + arg );
			}
			if (activeArgument == null) {
				if (isAbbrevOption(arg)) {
					activeArgument = parseAbbrevOption(arg);

				} else if (isNameOption(arg)) {
					activeArgument = parseNamedOption(arg);
				} else {
					throw new ArgumentParsingException("Unexpected argument option: " + arg);
				}

			} else {
				//Just parse options to active argument
				if (getOptions(activeArgument).size() < activeArgument.getNumOptions()) {
					getOptions(activeArgument).add(arg);
				} else {
					throw new ArgumentParsingException("ArgumentParser Internal Error: " + arg);
				}
				// Once the count is reached the parameter is closed; with getNumOptions of 2,
				// tokens "a" and "b" fill it, and the next token must again start with a dash.
				if (getOptions(activeArgument).size() == activeArgument.getNumOptions()) {
					activeArgument = null;
				}
			}
		}

	}

	/**
	 * If the text after the dash equals a parameter name, every such parameter is applied.
	 * Otherwise each character is looked up as an abbreviation, so "-ab" applies flags a and b. A
	 * non-flag abbreviation may only be the last character: "-ax" with option-taking x works, but
	 * "-xa" throws. Returns the non-flag parameter that now expects options, or null if only flags
	 * matched.
	 */
	private Parameter parseAbbrevOption(String arg) throws ArgumentParsingException {
		String flagString = arg.substring(1);
		Parameter rv = null;
		// special case for old style arguments, where the full name follows a single dash

		boolean isOldschool = false;
		for (Parameter parameter : this.parameters) {
			if (parameter.nameEquals(flagString)) {
				isOldschool = true;
				this.appliedArguments.add(parameter);
				if (!parameter.isFlag()) {
					rv = parameter;
				}
			}
		}

		if (!isOldschool) {
			for (int i = 0; i < flagString.length(); i++) {
				char flag = flagString.charAt(i);
				boolean found = false;
				for (Parameter parameter : this.parameters) {
					if (parameter.getAbbreviation() == flag) {
						if (parameter.isFlag()) {
							this.appliedArguments.add(parameter);
							found = true;

						} else {
							if (i == flagString.length() - 1) {
								rv = parameter;
								this.appliedArguments.add(parameter);
								found = true;
							} else {
								throw new ArgumentParsingException("Invalid argument: " + arg);
							}
						}
					}
				}
				if (!found) {
					throw new ArgumentParsingException("Invalid argument: " + arg);
				}
			}
		}
		return rv;
	}

	/**
	 * Strips both dashes and applies the first parameter whose name matches; a flag returns null
	 * so no option tokens follow, and an unknown name throws.
	 */
	private Parameter parseNamedOption(String arg) throws ArgumentParsingException {
		String argString = arg.substring(2);
		Parameter rv = null;
		for (Parameter parameter : this.parameters) {
			if (parameter.nameEquals(argString)) {
				this.appliedArguments.add(parameter);
				if (!parameter.isFlag()) {
					rv = parameter;
				}
				return rv;
			}
		}
		throw new ArgumentParsingException("Invalid argument: " + arg);
	}

	private boolean isAbbrevOption(String arg) {
		// "-x" counts as abbreviated, while "--x" is left to isNameOption.
		return arg.startsWith("-") && !arg.startsWith("--");
	}

	private boolean isNameOption(String arg) {
		return arg.startsWith("--");
	}

	/**
	 * Matches by name and also requires isFlag, so a non-flag parameter with the same name does
	 * not count.
	 */
	private boolean isFlagSet(String name) {
		boolean rv = false;
		if (this.appliedArguments != null) {
			for (Parameter parameter : this.appliedArguments) {
				if (parameter.getName().equals(name) && parameter.isFlag()) {
					rv = true;
				}
			}
		}
		return rv;
	}

	public boolean isFlagSet(Parameter arg) {
		return isFlagSet(arg.getName());
	}

	private boolean isOptionSet(String name) {
		boolean rv = false;
		if (this.appliedArguments != null) {
			for (Parameter parameter : this.appliedArguments) {
				if (parameter.getName().equals(name) && !parameter.isFlag()) {
					rv = true;
				}
			}
		}
		return rv;
	}

	public boolean isOptionSet(Parameter arg) {
		return isOptionSet(arg.getName());
	}

	/**
	 * Returns the given parameter's option at the given index, or an empty string if the parameter is not set.
	 * Throws ArgumentParsingException if the index is out of range or the option is missing.
	 */
	public String getOption(Parameter arg, int index) throws ArgumentParsingException {
		return getOption(arg.getName(), index);
	}

	/**
	 * Uses the first applied non-flag parameter with this name. With getNumOptions of 2 and one
	 * token given, index 1 reports "missing required argument number 2. Found: 1", and index 2
	 * reports "has only 2 options".
	 */
	private String getOption(String name, int index) throws ArgumentParsingException {

		if (this.appliedArguments != null) {

			for (Parameter parameter : this.appliedArguments) {
				if (parameter.getName().equals(name) && !parameter.isFlag()) {
					if (index < parameter.getNumOptions() ) {
						if (getOptions(parameter).size() < index + 1) {
							throw new ArgumentParsingException(parameter.getName()
							+ " is missing required argument number " + (index + 1) + ". Found: "
									+ getOptions(parameter).size());
						}
						return getOptions(parameter).get(index);
					}
					throw new ArgumentParsingException(parameter.getName() + " has only " + parameter.getNumOptions()
					+ " options");
				}
			}
		}
		return "";
	}

	@Override
	public String toString() {
		// Lists every known parameter, not only the applied ones, one per line using Parameter's
		// own text form.
		StringBuffer sb = new StringBuffer();
		for (Parameter parameter : this.parameters) {
			sb.append(parameter);
			sb.append(NEW_LINE);
		}

		return sb.toString();
	}

}
