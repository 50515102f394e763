/*
 * Token that is also iterable over Tokens, declaring nothing further.
 */
package com.dynatrace.cmd;

public interface TokenCollection extends Iterable<Token>, Token {

}
