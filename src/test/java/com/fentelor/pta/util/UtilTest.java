/*
 * Tests three utility paths. Password.createPassword must refuse weak or mismatched passwords
 * without echoing the password in its message. An error page must escape the HTML in its text.
 * Resource lookups and word wrapping must give their expected strings.
 */
package com.fentelor.pta.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Locale;

import org.junit.Test;

public class UtilTest {

    @Test
    public void refusedPasswordsStayOutOfTheMessages() {
        // password, confirmation, quality: mismatch, numeric only, alphanumeric, digit at the
        // beginning, too few digits
        String[][] refused = {
            {"secret12", "secret13", "8192"},
            {"secret12", "secret12", "12288"},
            {"secret-12", "secret-12", "16384"},
            {"12secret", "12secret", "16400"},
            {"secretab", "secretab", "16640"},
        };
        for (String[] password : refused) {
            try {
                Password.createPassword(password[0], password[1], password[2], 4);
                // Reached only when createPassword accepts the password; the quality string
                // becomes the failure message, so the report names the case that got through.
                fail(password[2]);
            } catch (PasswordInvalidException e) {
                // Every refused password contains "secret", so finding that word in the message
                // means some part of the password leaked into it.
                assertFalse(e.getErrMsg(), e.getErrMsg().contains("secret"));
            }
        }
    }

    @Test
    public void errorPageAndTextsShowWhatTheyAreGiven() {
        String html = new VerisignException(VerisignException.ERR_USER_PREF_MISS, "No preference a<b>c").toHTML();
        // The < and > of the message must come out as &lt; and &gt; in the page.
        assertTrue(html, html.contains("<strong>Error Message: </strong> No preference a&lt;b&gt;c"));

        PtaResourceUtil.setResourceBundle("com.fentelor.pta.applet.res", Locale.ENGLISH);
        PtaResourceUtil.setPreferences(new Preferences());
        // the select ID code has no text in the error table
        assertEquals("", PtaResourceUtil.getErrorString(0x6001));

        // the second line holds exactly five characters
        assertEquals("ab \ncdefg \nhi", Tools.wrap("ab cdefg hi", 5));
    }
}
