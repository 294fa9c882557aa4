package com.fentelor.pta.util.parser;

/**
 * A source of tokens for the parser.
 */
public interface TokenManager {

    /**
     * Returns the next token; at the end of input, a token of kind 0.
     */
    public Token getNextToken();

}
