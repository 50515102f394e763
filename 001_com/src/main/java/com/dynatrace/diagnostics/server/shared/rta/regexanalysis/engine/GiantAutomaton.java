/*
 * Builds one combined automaton from a list of regexes and tags every state with the regex it came
 * from, so a single walk over an input can tell which regexes match the whole input. Regexes the
 * automaton route cannot handle, either flagged by RegexFallbackChecker or rejected while
 * preparing, are compiled with java.util.regex and matched separately in run, where they override
 * their result slot. initialize adds regexes in order, unioning and determinizing after each one.
 * It stops at the first regex whose union cannot be determinized, and the returned count tells the
 * caller where the next automaton must start. initialize must be called before run.
 */
package com.dynatrace.diagnostics.server.shared.rta.regexanalysis.engine;

import com.dynatrace.diagnostics.server.shared.rta.regexanalysis.java2automaton.RegexFallbackChecker;
import com.dynatrace.diagnostics.server.shared.rta.regexanalysis.java2automaton.RegexPreparer;
import com.dynatrace.diagnostics.server.shared.rta.regexanalysis.modifiedbrics.Automaton;
import com.dynatrace.diagnostics.server.shared.rta.regexanalysis.modifiedbrics.RegExp;
import com.dynatrace.diagnostics.server.shared.rta.regexanalysis.modifiedbrics.State;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Automaton that builds and combines Java2Automaton's of all regular expressions.
 * When running this automaton against an input, the result will be a boolean array.
 * The i-th entry of the returned array is {@code true} if the i-th regular expression matched against the whole input.
 */
public class GiantAutomaton
{
  private static final Logger logger = Logger.getLogger(GiantAutomaton.class.getName());
  private List<String> regexes;
  private Automaton automaton;
  /**
   * Keyed by regex text. Each entry holds the compiled Pattern and every list index that has that
   * same text, so duplicates compile once and all their result slots get the same answer.
   */
  protected Map<String, Map.Entry<Pattern, Set<Integer>>> fallbacks;

  /**
   * Initializes the automaton with a set of regular expressions
   * A giant automaton is constructed from regular expressions and saved locally.
   *
   * @param regexes
   *            the regular expressions
   * @return the number of regular expressions that were used to initialize the automaton
   */
  public int initialize(List<String> regexes)
  {
    this.automaton = null;
    this.fallbacks = new HashMap<>();
    this.regexes = regexes;
    // Declared outside the loop so that after a break it holds the index of the regex that could
    // not be added, which becomes the returned count.
    int i;
    for (i = 0; i < regexes.size(); ++i)
    {
      try
      {
        if (!addExpression(regexes.get(i), i))
        {
          break; // combined automaton could not be determinized
        }
      }
      catch (PatternSyntaxException e)
      {
        // A regex that Pattern.compile rejects is neither in the automaton nor in fallbacks, so
        // its result slot stays false; the loop goes on with the next index.
        GiantAutomaton.logger.log(Level.WARNING, invalidRegexMessage + regexes.get(i));
      }
    }
    // Keeps only the regexes actually taken, so run sizes its result to them. For example, with
    // five regexes and a failure at index 3, this holds indices 0 to 2 and 3 is returned. The new
    // ArrayList also detaches this list from the caller's list.
    this.regexes = new ArrayList<>(regexes.subList(0, i));
    return i;
  }

  /**
   * Run the automaton against an input.
   *
   * @param s
   *              the input String
   * @return a boolean array showing the result of the matching
   */
  public boolean[] run(String s)
  {
    if (this.regexes.size() == 0)
    {
      return new boolean[0];
    }
    boolean[] result = new boolean[this.regexes.size()];
    // The automaton is null when every taken regex went to fallbacks or was invalid; then only the
    // fallback loop can set entries.
    State current = this.automaton == null ? null : this.automaton.getInitialState();
    int pos = 0;
    while (current != null && pos < s.length())
    {
      State trans = current.step(s.charAt(pos));
      // A missing transition means no regex in the automaton can match, so the walk stops without
      // accepting.
      if (trans == null)
      {
        current = null;
        break;
      }

      current = trans;
      ++pos;
    }

    // Only the state reached after consuming the whole input counts, which gives whole-input
    // matching; its accept IDs mark every regex that accepts there.
    if (current != null && current.isAccept())
    {
      this.unionAcceptIDs(result, current.getAcceptOriginIDs());
    }

    // perform the fallback matches
    for (Map.Entry<Pattern, Set<Integer>> fallback : this.fallbacks.values())
    {
      // Fallback results are assigned rather than ORed, after the automaton result. A fallback
      // regex never enters the automaton, so without this its slot would stay false.
      final boolean match;
      match = fallback.getKey().matcher(s).matches();
      for (Integer regId : fallback.getValue())
      {
        result[regId] = match;
      }
    }
    return result;
  }

  public Automaton getAutomaton()
  {
    return this.automaton;
  }

  public List<String> getRegex()
  {
    return this.regexes;
  }

  @Override
  public String toString()
  {
    return this.automaton.getStates().size() + " States:\n" + this.automaton.toString();
  }


  private static final String invalidRegexMessage = "Invalid regular expression found. It will " + "be ignored and will always return false when matched against an input. Expression: ";

  /**
   * Returns false only when unioning this regex into an existing automaton gives a result that
   * determinize rejects. The first regex that reaches the automaton is converted without a
   * determinize check, so a call with a null automaton either returns true or throws
   * PatternSyntaxException from addFallback.
   */
  private boolean addExpression(String regex, int index) throws PatternSyntaxException
  {
    Automaton temp;
    if (this.automaton == null)
    {
      RegExp exp;
      try
      {
        // Checked before preparing so unsupported constructs go straight to java.util.regex; an
        // IllegalArgumentException from the checker or the preparer also routes the regex to
        // fallbacks.
        if (RegexFallbackChecker.containsFallback(regex))
        {
          this.addFallback(regex, index);
          return true;
        }

        String prepared = RegexPreparer.prepareForAutomaton(regex);
        exp = new RegExp(prepared);
      }
      catch (IllegalArgumentException e)
      {
        this.addFallback(regex, index);
        return true;
      }
      this.automaton = exp.toAutomaton();
      // Tags each state with this regex's index; run reads the accept tags back through
      // getAcceptOriginIDs.
      this.assignOriginIDs(this.automaton, index);
    }
    else
    {
      RegExp right;
      try
      {
        if (RegexFallbackChecker.containsFallback(regex))
        {
          this.addFallback(regex, index);
          return true;
        }
        String prepared = RegexPreparer.prepareForAutomaton(regex);
        right = new RegExp(prepared);
      }
      catch (IllegalArgumentException e)
      {
        addFallback(regex, index);
        return true;
      }
      temp = right.toAutomaton();
      this.assignOriginIDs(temp, index);
      // The union runs on a clone, so if determinize fails this.automaton still holds the regexes
      // added so far.
      Automaton copy = this.automaton.clone();
      temp = copy.union(temp);
      if (!temp.determinize())
      {
        return false;
      }
      this.automaton = temp;
    }

    return true;
  }

  /**
   * Pattern.compile throws PatternSyntaxException for invalid syntax, which initialize catches; a
   * repeated regex text only adds its index to the existing entry.
   */
  private void addFallback(String regex, int index)
  {
    Map.Entry<Pattern, Set<Integer>> entry;
    entry = this.fallbacks.get(regex);
    if (entry != null)
    {
      entry.getValue().add(index);
    }
    else
    {
      Pattern pattern = Pattern.compile(regex);
      Set<Integer> set = new HashSet<>();
      set.add(index);
      entry = new AbstractMap.SimpleEntry<>(pattern, set);
      this.fallbacks.put(regex, entry);
    }
  }

  /**
   * ORs second into first over the shorter of the two lengths, so arrays of different sizes never
   * index out of range.
   */
  private void unionAcceptIDs(boolean[] first, boolean[] second)
  {
    for (int i = 0; i < first.length && i < second.length; ++i)
    {
      first[i] |= second[i];
    }
  }

  private void assignOriginIDs(Automaton automaton, int index)
  {


    // Sized to the regex list as passed to initialize, with only the slot of index set. Each state
    // gets its own copy, and non-accepting states get an all-false accept array.
    boolean[] originIDs = new boolean[this.regexes.size()];
    Arrays.fill(originIDs, false);
    originIDs[index] = true;
    for (State state : automaton.getStates())
    {

      state.setOriginIDs(Arrays.copyOf(originIDs, originIDs.length));
      if (state.isAccept())
      {
        state.setAcceptOriginIDs(Arrays.copyOf(originIDs, originIDs.length));
      }
      else
      {
        state.setAcceptOriginIDs(new boolean[this.regexes.size()]);
      }
    }

  }
}
