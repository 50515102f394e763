package com.dynatrace.diagnostics.server.shared.rta.regexanalysis.engine;

import com.dynatrace.diagnostics.server.shared.rta.regexanalysis.modifiedbrics.Automaton;
import com.dynatrace.diagnostics.server.shared.rta.regexanalysis.modifiedbrics.RegExp;
import com.dynatrace.diagnostics.server.shared.rta.regexanalysis.modifiedbrics.RunAutomaton;
import com.dynatrace.diagnostics.server.shared.rta.regexanalysis.modifiedbrics.State;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Extension of the built in RunAutomaton and the GiantAutomaton.
 * When running this automaton against an input, the returned array needs to be unfolded to match the original regexes.
 */
public class GiantRunAutomaton extends RunAutomaton
{
  private static final long serialVersionUID = -4418264028764339616L;

  /**
   * Accept origin flags indexed by state number. Rows may be longer than numRegex, which is why
   * the union is bounded.
   */
  private final boolean[][] acceptIDs;

  private final int numStates;
  private final int numRegex;
  private final Map<String, Map.Entry<Pattern, Set<Integer>>> fallbacks;

  public GiantRunAutomaton(GiantAutomaton aut)
  {
    // Holding only fallback or invalid expressions, aut has no automaton; an empty one, which
    // accepts nothing, stands in for it.
    this(aut, aut.getAutomaton() != null ? aut.getAutomaton() : new RegExp("#").toAutomaton());
  }

  private GiantRunAutomaton(GiantAutomaton aut, Automaton automaton)
  {
    super(automaton);
    // The fallback map is shared with the GiantAutomaton, not copied.
    this.fallbacks = aut.fallbacks;
    this.numRegex = aut.getRegex().size();
    this.numStates = automaton.getNumberOfStates();
    this.acceptIDs = new boolean[this.numStates][this.numRegex];
    for (State state : automaton.getStates())
    {
      int number = state.getNumber();
      boolean[] actual = state.getAcceptOriginIDs();
      this.acceptIDs[number] = actual;
    }

  }

  /**
   * Execute the java2automaton algorithm with the given input on this automaton.
   *
   * @param s
   *         the input
   * @return The result of the algorithm, an array of the different matchings
   */
  public boolean[] execute(String s)
  {
    boolean[] result = new boolean[this.numRegex];
    int pos = this.initial;
    int len = s.length();
    for (int i = 0; i < len; ++i)
    {
      // A step result of -1 is treated as a dead end, and no further input is consumed.
      pos = this.step(pos, s.charAt(i));
      if (pos == -1)
      {
        break;
      }
    }
    if (pos != -1 && this.accept[pos])
    {
      this.unionAcceptIDs(result, this.acceptIDs[pos]);
    }

    // perform the fallback matches
    for (Map.Entry<Pattern, Set<Integer>> fallback : this.fallbacks.values())
    {
      final boolean match;
      // Fallback indexes are relative to this automaton's chunk, the same index space as result.
      match = fallback.getKey().matcher(s).matches();
      for (Integer regId : fallback.getValue())
      {
        result[regId] = match;
      }
    }
    return result;
  }


  public Collection<String> getFallbacks()
  {
    return this.fallbacks.keySet();
  }


  private void unionAcceptIDs(boolean[] first, boolean[] second)
  {
    for (int i = 0; i < first.length && i < second.length; ++i)
    {
      first[i] |= second[i];
    }
  }

}
