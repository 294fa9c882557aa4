package com.fentelor.pta.util.parser;

/**
 * A token read by MarkupTokenManager: its kind, its text and where it stands in the input.
 */
public class Token {

    /**
     * The kind of this token, an index into MarkupTokenManager.jjstrLiteralImages; 0 is the end of
     * input.
     */
    public int kind;

    /**
     * Line and column of the first and the last character of this token.
     */
    public int beginLine, beginColumn, endLine, endColumn;

    /**
     * The text of this token.
     */
    public String image;

    /**
     * The token that follows this one, or null while it has not been read.
     */
    public Token next;

    /**
     * Every kind is represented by this class.
     */
    public static final Token newToken(int ofKind) {
        // The kind is not set here: the new token has kind 0 until the caller assigns it.
        return new Token();
    }

}
