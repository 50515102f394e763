/*
 * Splits a regex list over as many GiantAutomaton instances as needed and wraps each one for
 * execution. matches concatenates their results in order, so slot i of the answer belongs to regex
 * i of the list given to initialize.
 */
package com.dynatrace.diagnostics.server.shared.rta.regexanalysis.engine;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Java2Automaton engine.
 * The engine uses several {@link GiantAutomaton}'s to match regular expressions against input Strings.
 * Internally, the expressions are split across several automata whenever the current automaton
 * cannot take any more of them.
 */
public class GiantEngine implements RegexEngineInterface
{
  private static final String propertyName = "com.dynatrace.diagnostics.server.regexEngine";

  public static final DebugFlag USE_REGEX_ENGINE = DebugFlagUtils.getBooleanFlag(propertyName, false);
  private static final boolean verbose = false;

  private final ArrayList<GiantRunAutomaton> runAutomata = new ArrayList<>();
  private final List<String> regexes = new ArrayList<>();

  @Override
  public synchronized void initialize(List<String> regexes)
  {
    this.runAutomata.clear();
    this.regexes.clear();
    this.regexes.addAll(regexes);
    int i = 0;
    while (i < this.regexes.size())
    {
      GiantAutomaton automaton = new GiantAutomaton();
      // Each automaton consumes at least one regex, because its first addExpression call cannot
      // fail determinization, so the loop always advances. For ten regexes split after four, i
      // goes 0, 4, 10.
      i += automaton.initialize(this.regexes.subList(i, this.regexes.size()));
      this.runAutomata.add(new GiantRunAutomaton(automaton));
    }
  }

  @Override
  public boolean[] matches(String s)
  {
    boolean[] result = new boolean[this.regexes.size()];
    int rs = 0;
    for (int j = 0; j < this.runAutomata.size(); ++j)
    {
      // Each sub-result has one slot per regex its automaton took, and those counts sum to the
      // list size, so rs ends exactly at result.length.
      boolean[] submatches = this.runAutomata.get(j).execute(s);
      for (boolean match : submatches)
      {
        result[rs] = match;
        ++rs;
      }
    }
    return result;
  }

  public Collection<String> getFallbacks()
  {
    // A set, so a regex text used as a fallback in more than one automaton is listed once.
    Set<String> fullFallbacks = new HashSet<>();
    for (GiantRunAutomaton aut : this.runAutomata)
    {
      fullFallbacks.addAll(aut.getFallbacks());
    }
    return fullFallbacks;
  }

}
