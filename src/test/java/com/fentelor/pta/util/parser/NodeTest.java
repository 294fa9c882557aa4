/*
 * Tests Node.validateHtmlForTransSigning on pages meant for signing. check turns a pass into 0 and
 * a refusal into the VerisignException's error code, so each case compares one number.
 */
package com.fentelor.pta.util.parser;

import static org.junit.Assert.assertEquals;

import com.fentelor.pta.util.VerisignException;
import org.junit.Test;

public class NodeTest {

    private static int check(String html) {
        try {
            // getBytes uses the platform default charset, which gives the same bytes on any
            // platform for this ASCII input.
            Node.validateHtmlForTransSigning(html.getBytes());
            return 0;
        } catch (VerisignException e) {
            return e.getErrCode();
        }
    }

    @Test
    public void acceptsPlainFormattedHtml() {
        assertEquals(0, check("<!DOCTYPE html>\n<HTML><body bgcolor=\"#FFFFFF\" text=black>"
                + "<b>Pay</b> <i>100 EUR</i> to<br>\n"
                + "<table border=1 width=\"100%\"><tr><td align=left>Account</td><td>12-34</td></tr></table>"
                + "</body></html>"));
        // An attribute without a value, such as noshade, must still pass.
        assertEquals(0, check("<html><body>Pay<hr noshade size=2></body></html>"));
    }

    @Test
    public void refusesWhatTheSignerCannotSeeAsSigned() {
        assertEquals(16687, check("<html><body><b>x<script>send()</script></b></body></html>"));
        assertEquals(16688, check("<html><body><table><tr><td><a href=\"http://x\">x</a></td></tr></table></body></html>"));
        assertEquals(16689, check("<html><body bgcolor=white text=white>hidden</body></html>"));
        // A font tag with no enclosing html or body is still checked, and its color value draws
        // the same code as white text on a white body.
        assertEquals(16689, check("<font color=nocolor>x</font>"));
        // a tag cut off by the end of input, and a tag name the lexer does not know
        assertEquals(16686, check("<html><body><b"));
        assertEquals(16686, check("<html><zz>x</zz></html>"));
    }
}
