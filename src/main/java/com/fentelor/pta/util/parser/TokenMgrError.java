package com.fentelor.pta.util.parser;

/**
 * Thrown by the token manager when the input fits no token of the current lexical state, or when
 * it is switched to a lexical state that does not exist.
 */
public class TokenMgrError extends Error {

    /**
     * The reason (2 for an invalid lexical state) is not kept.
     */
    public TokenMgrError(String message, int reason) {
        super(message);
    }

    /**
     * A lexical error: curChar, read after errorAfter, starts no token in lexState. The reason
     * (0) is not kept.
     */
    public TokenMgrError(boolean EOFSeen, int lexState, int errorLine, int errorColumn,
                         String errorAfter, char curChar, int reason) {
        // The character is shown by its code number, so 'a' appears as "character 97, "; at end of
        // input only "<EOF>" is shown.
        this("Lexical error at line " + errorLine + ", column " + errorColumn + ".  Encountered: "
             + (EOFSeen ? "<EOF> " : "character " + (int) curChar + ", ")
             + "after : \"" + errorAfter + "\" in lexical state " + lexState, reason);
    }

}
