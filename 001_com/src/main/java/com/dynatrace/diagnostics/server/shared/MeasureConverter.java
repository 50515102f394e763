/*
 * formatArgumentTypes wraps a list in parentheses with comma-space separators, and
 * parseArgumentTypes splits a comma list back into trimmed entries.
 */
package com.dynatrace.diagnostics.server.shared;

import java.util.ArrayList;
import java.util.List;

/**
 *  Converts between argument type lists and their string form.
 */
public class MeasureConverter
{
	private MeasureConverter()
	{
		
	}
	
	/**
	 * Example: int and List<String> give (int, List<String>); null and an empty list both give ().
	 */
	public static String formatArgumentTypes (List<String> args)
    {
    	if (args == null)
    		return "()";
    	
    	int len = args.size();
    	StringBuffer buffer = new StringBuffer();
    	
    	buffer.append("(");
    	if (len > 0)
    	{
    		for (int i = 0; i < len; i++)
    		{
    			if (i > 0)
    				{
    					buffer.append(",");
    					if (i < len) buffer.append(" ");
    				}
				buffer.append(args.get(i));
    		}
    	}
    	buffer.append(")");
    	
    	return buffer.toString();
    }
	
	/**
	 * Commas inside angle brackets do not split, so Map<K,V>, int gives Map<K,V> and int. A stray
	 * '>' only resets the depth to zero. The surrounding parentheses are not stripped, and empty
	 * trailing input adds no entry.
	 */
	public static ArrayList<String> parseArgumentTypes (String arg)
	{
		ArrayList<String> args = new ArrayList<String>();
		StringBuilder tmp = new StringBuilder();
		int nestedBrackets=0;
		for (char c : arg.toCharArray())
		{
			if (c == ',' && nestedBrackets == 0)
			{
				args.add(tmp.toString().trim());
				tmp = new StringBuilder();
			}
			else
			{
				if (c == '<')
				{
					nestedBrackets += 1;
				}
				if (c == '>')
				{
					nestedBrackets -= 1;
					if (nestedBrackets < 0) 
						nestedBrackets = 0;
				}
				tmp.append(c);
			}
		}
		
		if (tmp.length() > 0)
		{
			args.add(tmp.toString().trim());
		}
		
		return args;
	}
}
