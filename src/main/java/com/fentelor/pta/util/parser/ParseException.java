package com.fentelor.pta.util.parser;

/**
 * This exception is thrown when parse errors are encountered.
 */
public class ParseException extends Exception {

    /**
     * Creates an exception carrying the fields "currentToken",
     * "expectedTokenSequences", and "tokenImage", which are used to build
     * the error message.
     */
    public ParseException(Token currentTokenVal, int[][] expectedTokenSequencesVal, String[] tokenImageVal) {
        // The message is empty; getMessage builds the text from the token fields instead.
        super("");
        hasTokenInfo = true;
        currentToken = currentTokenVal;
        expectedTokenSequences = expectedTokenSequencesVal;
        tokenImage = tokenImageVal;
    }

    /**
     * Constructing the exception in this manner makes the exception behave in
     * the normal way - i.e., as documented in the class "Throwable". The
     * fields "currentToken", "expectedTokenSequences", and "tokenImage" do not
     * contain relevant information.
     */

    public ParseException() {
        // With hasTokenInfo false, getMessage returns the Throwable message, which is null for
        // this constructor.
        hasTokenInfo = false;
    }

    /**
     * Constructor with message.
     */
    public ParseException(String message) {
        super(message);
        hasTokenInfo = false;
    }

    /**
     * This variable determines which constructor was used to create this object
     * and thereby affects the semantics of the "getMessage" method (see below).
     */
    protected boolean hasTokenInfo;

    /**
     * This is the last token that has been consumed successfully. If this
     * object has been created due to a parse error, the token following this
     * token will (therefore) be the first error token.
     */
    public Token currentToken;

    /**
     * Each entry in this array is an array of integers. Each array of integers
     * represents a sequence of tokens (by their ordinal values) that is
     * expected at this point of the parse.
     */
    public int[][] expectedTokenSequences;

    /**
     * The token images, indexed by token kind, used to describe the expected
     * tokens.
     */
    public String[] tokenImage;

    /**
     * This method has the standard behavior when this object has been created
     * using the standard constructors. Otherwise, it uses "currentToken" and
     * "expectedTokenSequences" to generate a parse error message and returns
     * it.
     */
    public String getMessage() {
        // Only the three-argument constructor sets hasTokenInfo, and only then are currentToken,
        // expectedTokenSequences and tokenImage read.
        if (!hasTokenInfo) {
            return super.getMessage();
        }
        else {
            String expected = "";
            int maxSize = 0;
            // Each sequence is listed on its own indented line; a sequence whose last kind is not
            // 0 is followed by "..." because more input could follow it.
            for (int i = 0; i < expectedTokenSequences.length; i++) {
                if (maxSize < expectedTokenSequences[i].length) {
                    maxSize = expectedTokenSequences[i].length;
                }
                for (int j = 0; j < expectedTokenSequences[i].length; j++) {
                    // Every kind in a sequence must be a valid index into tokenImage.
                    expected += tokenImage[expectedTokenSequences[i][j]] + " ";
                }
                // Reads the last element, so every sequence must be non-empty or this throws
                // ArrayIndexOutOfBoundsException.
                if (expectedTokenSequences[i][expectedTokenSequences[i].length - 1] != 0) {
                    expected += "...";
                }
                expected += lineSeparator + "    ";
            }
            String retval = "Encountered \"";
            // The offending input starts at the token after currentToken, so currentToken.next
            // must not be null here.
            Token tok = currentToken.next;
            // Echoes as many following tokens as the longest expected sequence, e.g. sequences of
            // lengths 1 and 3 echo up to 3 tokens.
            for (int i = 0; i < maxSize; i++) {
                if (i != 0) {
                    retval += " ";
                }
                // Kind 0 is treated as end of input: its image is printed once and the echo stops,
                // since no token follows it.
                if (tok.kind == 0) {
                    retval += tokenImage[0];
                    break;
                }
                retval += addEscapes(tok.image);
                // The chain must hold maxSize tokens or reach a kind 0 token first. Otherwise tok
                // becomes null and the next pass throws NullPointerException.
                tok = tok.next;
            }
            // Line and column come from the first unexpected token, not from the last token
            // consumed.
            retval += ("\" at line " + currentToken.next.beginLine + ", column " + currentToken.next.beginColumn);
            retval += ("." + lineSeparator);

            // One sequence gives the singular wording and several give "one of"; an empty array
            // also gets "one of" with nothing listed after it.
            if (expectedTokenSequences.length == 1) {
                retval += ("Was expecting:" + lineSeparator + "    ");
            }
            else {
                retval += ("Was expecting one of:" + lineSeparator + "    ");
            }
            retval += expected;
            return retval;
        }

    }

    /**
     * The end of line string for this machine.
     */
    protected String lineSeparator = System.getProperty("line.separator", "\n");

    /**
     * Used to convert raw characters to their escaped version when these raw
     * version cannot be used as part of an ASCII string literal.
     */
    protected String addEscapes(String str) {
        StringBuffer retval = new StringBuffer();
        char ch;
        for (int i = 0; i < str.length(); i++) {
            switch (str.charAt(i)) {
            // NUL characters are dropped from the output rather than escaped.
            case 0:
                break;
            case '\b':
                retval.append("\\b");
                break;
            case '\t':
                retval.append("\\t");
                break;
            case '\n':
                retval.append("\\n");
                break;
            case '\f':
                retval.append("\\f");
                break;
            case '\r':
                retval.append("\\r");
                break;
            case '\"':
                retval.append("\\\"");
                break;
            case '\'':
                retval.append("\\\'");
                break;
            case '\\':
                retval.append("\\\\");
                break;
            default:
                if ((ch = str.charAt(i)) < 0x20 || ch > 0x7e) {
                    String s = "0000" + Integer.toString(ch, 16);
                    retval.append("\\u" + s.substring(s.length() - 4, s.length()));
                }
                else {
                    retval.append(ch);
                }
                break;
            }
        }
        return retval.toString();
    }

}
