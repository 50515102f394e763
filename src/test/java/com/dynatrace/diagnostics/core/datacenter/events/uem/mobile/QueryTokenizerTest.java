/*
 * Tokenizes a query string pair by pair and checks that pairs with broken percent escapes are
 * dropped while the rest are decoded, in order.
 */
package com.dynatrace.diagnostics.core.datacenter.events.uem.mobile;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.util.KeyValuePair;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class QueryTokenizerTest {

	@Test
	void aPairWithABrokenPercentEscapeIsSkippedAndTheOthersAreKept() {
		List<String> pairs = new ArrayList<String>();
		// %zz has no hex digits and %4 stops after one; %20 decodes to a space.
		QueryTokenizer tokenizer = new QueryTokenizer("a=1&b=%zz&c=x%20y&d=%4");
		while (tokenizer.hasNext()) {
			KeyValuePair<String, String> pair = tokenizer.next();
			pairs.add(pair.getKey() + "=" + pair.getValue());
		}
		assertEquals(List.of("a=1", "c=x y"), pairs);
	}
}
