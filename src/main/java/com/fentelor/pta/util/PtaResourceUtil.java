/*
 * Looks up user-visible text by key, letting a value held in the application's Preferences
 * override the text from a locale ResourceBundle. The public string constants are those keys, and
 * each one's value equals its own field name. setPreferences and setResourceBundle must both be
 * called before any lookup, because getString reads both static fields. getErrorString maps
 * numeric error codes to keys through errorCodeTable, and getPasswordQualityString decodes a
 * packed password-rule number into a filled-in template; both end in getString. The two browser
 * checks read the Browser and OS values from the same Preferences object.
 */
package com.fentelor.pta.util;

import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

public class PtaResourceUtil
{
    private final static Log log = Log.getInstance(PtaResourceUtil.class.getName());
    /**
     * Each constant from here on is a lookup key for getString, so a bundle or preference entry
     * must use exactly the constant's name to be found.
     */
    public final static String PTADialogTitle = "PTADialogTitle";
    public final static String IDS_PROMPT_WAIT_TEXT = "IDS_PROMPT_WAIT_TEXT";
    public final static String IDS_PROJNAME = "IDS_PROJNAME";
    public final static String IDS_ERR_INITIALIZED = "IDS_ERR_INITIALIZED";
    public final static String IDS_ERR_EMPTYARGS = "IDS_ERR_EMPTYARGS";
    public final static String IDS_ERR_INVALIDARGS = "IDS_ERR_INVALIDARGS";
    public final static String IDS_LGNDLG_TITLE="IDS_LGNDLG_TITLE";
    public final static String IDS_NEWPASSWD_TEXT="IDS_NEWPASSWD_TEXT";
    public final static String IDS_NEWPASSWD_TITLE="IDS_NEWPASSWD_TITLE";
    public final static String IDS_OPENPROF_TEXT="IDS_OPENPROF_TEXT";
    public final static String IDS_OPENPROF_TITLE="IDS_OPENPROF_TITLE";
    public final static String IDS_RVWMSG_TEXT="IDS_RVWMSG_TEXT";
    public final static String IDS_RVWMSG_TITLE="IDS_RVWMSG_TITLE";
    public final static String IDS_SELID_TEXT="IDS_SELID_TEXT";
    public final static String IDS_SELID_TITLE="IDS_SELID_TITLE";
    public final static String IDS_SELID_CHKBOXTEXT="IDS_SELID_CHKBOXTEXT";
    public final static String IDS_SGNDLG_TITLE="IDS_SGNDLG_TITLE";
    public final static String IDS_ERR_NOTINITIALIZED = "IDS_ERR_NOTINITIALIZED";
    public final static String IDS_ERR_CARDNOTOPEN ="IDS_ERR_CARDNOTOPEN";
    public final static String IDS_ERR_CAPIMODEONLY = "IDS_ERR_CAPIMODEONLY";
    public final static String IDS_ERR_LANGNOTSUPPORTED = "IDS_ERR_LANGNOTSUPPORTED";
    public final static String IDS_ERR_NOFONT ="IDS_ERR_NOFONT";
    public final static String IDS_ERR_FONTNOTAVAILABLE ="IDS_ERR_FONTNOTAVAILABLE";
    public final static String IDS_ERR_FONTDOESNOTSUPPORTLANG ="IDS_ERR_FONTDOESNOTSUPPORTLANG";
    public final static String  IDS_OK="IDS_OK";
    public final static String  IDS_SIGN="IDS_SIGN";
    public final static String  IDS_ACCEPT="IDS_ACCEPT";
    public final static String  IDS_LOGIN="IDS_LOGIN";
    public final static String  IDS_SELECT="IDS_SELECT";
    public final static String  IDS_RENEW="IDS_RENEW";

    public final static String  IDS_YES="IDS_YES";
    public final static String  IDS_CANCEL="IDS_CANCEL";
    public final static String  IDS_REJECT="IDS_REJECT";
    public final static String  IDS_NO="IDS_NO";
    public final static String  IDS_ERR_INVALIDVALUE = "IDS_ERR_INVALIDVALUE";
    public final static String  IDS_ERR_IDNOTSELECTED = "IDS_ERR_IDNOTSELECTED";
    public final static String  IDS_ERR_CARDOPEN = "IDS_ERR_CARDOPEN";
    public final static String  IDS_ERR_CANNOTLOADMSCAPI = "IDS_ERR_CANNOTLOADMSCAPI";
    public final static String  IDS_ERR_CANNOTLOADVSCAPI = "IDS_ERR_CANNOTLOADVSCAPI";
    public final static String  IDS_ERR_NONCAPIMODEONLY = "IDS_ERR_NONCAPIMODEONLY";
    public final static String  IDS_ERR_INVALIDFLAGS = "IDS_ERR_INVALIDFLAGS";
    public final static String  IDS_PREV = "IDS_PREV";
    public final static String  IDS_NEXT = "IDS_NEXT";
    public final static String  IDS_HELP = "IDS_HELP";
    public final static String  IDS_OPEN = "IDS_OPEN";
    public final static String  IDS_CREATE = "IDS_CREATE";
    public final static String  IDS_ERR_CARDALREADYOPEN ="IDS_ERR_CARDALREADYOPEN";

    public final static String IDS_DEFLOGOURL = "IDS_DEFLOGOURL";

    public final static String IDS_CREATEPROF_PROFNAMELBL="IDS_CREATEPROF_PROFNAMELBL";
    public final static String IDS_CREATEPROF_PASSWDLBL="IDS_CREATEPROF_PASSWDLBL";
    public final static String IDS_CREATEPROF_CNFRMPASSWDLBL="IDS_CREATEPROF_CNFRMPASSWDLBL";
    public final static String IDS_VALIDITYLBL="IDS_VALIDITYLBL";

    public final static String IDS_CERTLIST_FNCOL_HEAD="IDS_CERTLIST_FNCOL_HEAD";
    public final static String IDS_CERTLIST_CNCOL_HEAD="IDS_CERTLIST_CNCOL_HEAD";
    public final static String IDS_CERTLIST_EXPIRES_HEAD="IDS_CERTLIST_EXPIRES_HEAD";

    public final static String IDS_CREATEDLG_TITLE="IDS_CREATEDLG_TITLE";
    public final static String IDS_INTRODLG_TITLE="IDS_INTRODLG_TITLE";
    public final static String IDS_INTRODLG_TEXT="IDS_INTRODLG_TEXT";

    public final static String IDS_PASSWDQUALINTRO ="IDS_PASSWDQUALINTRO";
    public final static String IDS_PASSWDLENINTRO ="IDS_PASSWDLENINTRO";
    public final static String IDS_NUMERICONLYINTRO ="IDS_NUMERICONLYINTRO";
    public final static String IDS_ALPHANUMERICINTRO="IDS_ALPHANUMERICINTRO";
    public final static String IDS_PASSWDNUMOFNUMINTRO ="IDS_PASSWDNUMOFNUMINTRO";
    public final static String IDS_PASSWDNUMNOTATBEGININTRO ="IDS_PASSWDNUMNOTATBEGININTRO";
    public final static String IDS_PASSWDNUMNOTATENDINT ="IDS_PASSWDNUMNOTATENDINT";
    public final static String IDS_PASSWDNUMNOTATBEGINE ="IDS_PASSWDNUMNOTATBEGINE";
    public final static String IDS_NUMBERRANDCHARS ="IDS_NUMBERRANDCHARS";

    public final static String IDS_INVALIDPASSWDMSG = "IDS_INVALIDPASSWDMSG";
    public final static String IDS_PROFILEDOESTNOTEXISTMSG ="IDS_PROFILEDOESTNOTEXISTMSG";
    public final static String IDS_PROFILEEXISTMSG ="IDS_PROFILEEXISTMSG";
    public final static String IDS_CONFIRMPASSWORDNOMATCH ="IDS_CONFIRMPASSWORDNOMATCH";
    public final static String IDS_PASSWDQUALERRINTRO ="IDS_PASSWDQUALERRINTRO";
    public final static String IDS_INSTALLCERTPROFNOTCORRECT ="IDS_INSTALLCERTPROFNOTCORRECT";

    public final static String IDS_CNFRMACTIONCREATE ="IDS_CNFRMACTIONCREATE";
    public final static String IDS_CNFRMACTIONDELETE ="IDS_CNFRMACTIONDELETE";
    public final static String IDS_CNFRMACTIONOPEN="IDS_CNFRMACTIONOPEN";
    public final static String IDS_NEWPASSWDNOPROF_TEXT="IDS_NEWPASSWDNOPROF_TEXT";
    public final static String IDS_PROFLOCKEDOUTMSG ="IDS_PROFLOCKEDOUTMSG";

    public final static String IDS_ANYCHARS ="IDS_ANYCHARS";

    public final static String IDS_CHANGEPASSWD_TEXT="IDS_CHANGEPASSWD_TEXT";
    public final static String IDS_CHANGEPASSWD_TITLE="IDS_CHANGEPASSWD_TITLE";
    public final static String IDS_CHANGE="IDS_CHANGE";
    public final static String IDS_CHNGPASSWD_OLDPASSWDLBL="IDS_CHNGPASSWD_OLDPASSWDLBL";

    public final static String IDS_CHANGEPASSWD_NEWPASSWDLBL="IDS_CHANGEPASSWD_NEWPASSWDLBL";
    public final static String IDS_UNLOCK="IDS_UNLOCK";

    public final static String IDS_TIMEOUT_TEXT="IDS_TIMEOUT_TEXT";
    public final static String IDS_TIMEOUT_TITLE="IDS_TIMEOUT_TITLE";
    public final static String IDS_INSTALL_FAILED="IDS_INSTALL_FAILED";
    public final static String IDS_READ_FILE_ERR="IDS_READ_FILE_ERR";
    public final static String IDS_FILE_SIZE_ERR="IDS_FILE_SIZE_ERR";
    public final static String IDS_MEMORY_FAIL="IDS_MEMORY_FAIL";
    public final static String IDS_OPEN_FILE_ERR="IDS_OPEN_FILE_ERR";
    public final static String IDS_INVALID_SIGFILE="IDS_INVALID_SIGFILE";
    public final static String IDS_REG_CREATE_ERR="IDS_REG_CREATE_ERR";
    public final static String IDS_REG_WRITE_ERR="IDS_REG_WRITE_ERR";
    public final static String IDS_MODULE_NAME_ERR="IDS_MODULE_NAME_ERR";
    public final static String IDS_STRING_ERR="IDS_STRING_ERR";

    public final static String IDS_IMPORT ="IDS_IMPORT";
    public final static String IDS_IMPORT_TEXT ="IDS_IMPORT_TEXT";
    public final static String IDS_IMPORTDLG_TITLE ="IDS_IMPORTDLG_TITLE";
    public final static String IDS_IMPORT_TITLE ="IDS_IMPORT_TITLE";
    public final static String IDS_SIGNATURE_NOTIFICATION ="IDS_SIGNATURE_NOTIFICATION";
    public final static String IDS_DECRYPT_NOTIFICATION ="IDS_DECRYPT_NOTIFICATION";
    public final static String IDS_EXPORTP12_FILENAMELBL ="IDS_EXPORTP12_FILENAMELBL";
    public final static String IDS_EXPORT ="IDS_EXPORT";
    public final static String IDS_EXPORT_TEXT ="IDS_EXPORT_TEXT";
    public final static String IDS_EXPORT_TITLE ="IDS_EXPORT_TITLE";
    public final static String IDS_EXPORTDLG_TITLE ="IDS_EXPORTDLG_TITLE";
    public final static String IDS_FILEEXISTS = "IDS_FILEEXISTS";
    public final static String IDS_CNFRMACTIONNEWPATH="IDS_CNFRMACTIONNEWPATH";
    public final static String IDS_BROWSE="IDS_BROWSE";
    public final static String IDS_FILEFILTER="IDS_FILEFILTER";
    public final static String IDS_INVALID_PATH = "IDS_INVALID_PATH";


    public final static String IDS_EXPORTPROFDLG_TITLE ="IDS_EXPORTPROFDLG_TITLE";
    public final static String IDS_IMPORTPROFDLG_TITLE ="IDS_IMPORTPROFDLG_TITLE";

    public final static String IDS_PASSWDNUMNOTATENDINTRO ="IDS_PASSWDNUMNOTATENDINTRO";
    public final static String IDS_PASSWDNUMNOTATBEGINENDINTRO ="IDS_PASSWDNUMNOTATBEGINENDINTRO";
    public final static String IDS_RENEW_INTRO ="IDS_RENEW_INTRO";

    public final static String  IDS_RESETPASSWD_SECQUESLBL="IDS_RESETPASSWD_SECQUESLBL";
    public final static String  IDS_RESETPASSWD_SECANSWERLBL="IDS_RESETPASSWD_SECANSWERLBL";
    public final static String  IDS_CREATESECRET_TITLE="IDS_CREATESECRET_TITLE";

    public final static String  IDS_GETSECRETQUESTION_TITLE="IDS_GETSECRETQUESTION_TITLE";
    public final static String  IDS_CREATESECRET_TEXT="IDS_CREATESECRET_TEXT";
    public final static String  IDS_RESET="IDS_RESET";

    public final static String  IDS_RESETPASSWD_TITLE="IDS_RESETPASSWD_TITLE";
    public final static String  IDS_GETSECRETQUESTION_TEXT="IDS_GETSECRETQUESTION_TEXT";
    public final static String  IDS_RESETPASSWD_NEWPASSWDLBL="IDS_RESETPASSWD_NEWPASSWDLBL";

    public final static String  IDS_RESETPASSWD_WRONGANSWER="IDS_RESETPASSWD_WRONGANSWER";
    public final static String  IDS_RESETPASSWD_ANSWERPASSWDREQD="IDS_RESETPASSWD_ANSWERPASSWDREQD";
    public final static String  IDS_GETSECRET_PROFILEREQD="IDS_GETSECRET_PROFILEREQD";

    public final static String  IDS_RESETPASSWD_TEXT="IDS_RESETPASSWD_TEXT";
    public final static String  IDS_GETSECRET_PROFDOESNOTEXIST="IDS_GETSECRET_PROFDOESNOTEXIST";

    public final static String  IDS_PASSWD_NUMERIC="IDS_PASSWD_NUMERIC";
    public final static String  IDS_PASSWD_ALPHANUMERIC="IDS_PASSWD_ALPHANUMERIC";
    public final static String  IDS_PASSWD_ALPHANUMERIC_NUMLEN="IDS_PASSWD_ALPHANUMERIC_NUMLEN";
    public final static String  IDS_PASSWD_ALPHANUMERIC_NUMLEN_NOTATBEGIN="IDS_PASSWD_ALPHANUMERIC_NUMLEN_NOTATBEGIN";
    public final static String  IDS_PASSWD_ALPHANUMERIC_NUMLEN_NOTATEND="IDS_PASSWD_ALPHANUMERIC_NUMLEN_NOTATEND";
    public final static String  IDS_PASSWD_ALPHANUMERIC_NUMLEN_NOTATBEGINEND="IDS_PASSWD_ALPHANUMERIC_NUMLEN_NOTATBEGINEND";
    public final static String  IDS_PASSWD_ANY="IDS_PASSWD_ANY";

    /**
     * Keys are error codes written as Integer.toHexString text, with no 0x prefix, and values are
     * key constants for getString. The table is a raw Hashtable, so lookups need a cast.
     */
    public final static Hashtable errorCodeTable = new Hashtable();
    static
    {
        errorCodeTable.put("6004",IDS_INVALIDPASSWDMSG);
        errorCodeTable.put("6009",IDS_RESETPASSWD_WRONGANSWER);
        errorCodeTable.put("6010",IDS_GETSECRET_PROFDOESNOTEXIST);
    }
    /**
     * Null until setResourceBundle runs, and getString dereferences it whenever the preferences
     * give no usable value for a key.
     */
    private static ResourceBundle res;
    /**
     * Null until setPreferences runs; getString and both browser checks dereference it, so they
     * throw NullPointerException if called earlier.
     */
    private static Preferences appPreferences;

    /**
     * All members are static, so an instance carries no state of its own.
     */
    public PtaResourceUtil()
    {}

    public static void setResourceBundle(String bName,Locale locale)
    {
        // Because res is static, this replaces the bundle for every later lookup in the program.
        // ResourceBundle.getBundle throws MissingResourceException when no bundle with that base
        // name exists for the locale or its fallbacks.
        res = ResourceBundle.getBundle(bName,locale);
    }

    public static void setPreferences(Preferences pref)
    {
        // The object is shared by every caller, and a later call replaces it for all following
        // lookups and browser checks.
        appPreferences = pref;
    }

    public static Preferences getPreferences()
    {
        return appPreferences;
    }

    public static String getString(String key)
    {

        // Preferences are checked first so that a configured text overrides the bundle text. The
        // cast assumes the stored value is a String.
        String value = (String)appPreferences.get(key);
        // An empty preference value counts as unset, so the bundle text is used.
        // ResourceBundle.getString throws MissingResourceException when the key is missing there
        // too.
        if(value == null || value.equals(""))
        {
            value = res.getString(key);
        }
        return value;
    }
    /**
     * The int is converted to hex before the lookup. For example, errorCode 0x6004 (24580 decimal)
     * becomes "6004" and maps to IDS_INVALIDPASSWDMSG. Passing 6004 decimal would produce "1774",
     * which is not in the table. A code that is not in the table has no text and gives "".
     */
    public static String getErrorString(int errorCode)
    {
        String key = (String)errorCodeTable.get(Integer.toHexString(errorCode));
        // Only codes found in the table reach getString, so an unknown code never touches the
        // preferences or the bundle.
        return key == null ? "" : getString(key);
    }
    /**
     * quality is a decimal string that Integer.parseInt turns into the packed number, and
     * non-numeric text throws NumberFormatException. For example, "17936" is 0x4610: type 0x4000,
     * digit count 6 and position 0x10, so the not-at-beginning template is filled with pwdLen and
     * 6. Only types 0x2000, 0x3000 and 0x4000 add text. Bits 0-3 are never read.
     */
    public static String getPasswordQualityString(String quality,int pwdLen)
    {
        // bits 12-15: character type, bits 8-11: number of digits, bits 4-7: digit position rule
        int type = (Integer.parseInt(quality))&0xf000;
        StringBuffer buf = new StringBuffer();
        // Numeric-only rule: only the first %d is filled, with pwdLen, and the other fields of
        // quality are ignored.
        if(type == 0x3000)
        {
            buf.append(PtaResourceUtil.getString(PtaResourceUtil.IDS_PASSWD_NUMERIC).replaceFirst("%d",Integer.toString(pwdLen)));
        }
        // Any-character rule: the same single %d substitution as the numeric case, with the digit
        // fields ignored.
        if(type == 0x2000)
            {
                buf.append(PtaResourceUtil.getString(PtaResourceUtil.IDS_PASSWD_ANY).replaceFirst("%d",Integer.toString(pwdLen)));
            }
       if(type == 0x4000)
        {
            // Masks bits 8-11 and shifts them down by 8, giving a required digit count from 0 to
            // 15.
            int numLen = ((Integer.parseInt(quality))&0x0f00)&0xffff;
            numLen = numLen >>> 8;
            // In each digit-count template the first %d receives pwdLen, the second %d receives
            // numLen and the first %s is removed. replaceFirst takes a regex, but "%d" and "%s"
            // contain no special characters, so they match literally. A count of zero falls to the
            // plain alphanumeric template, which takes only the length.
            if(numLen > 0)
            {
                // Bits 4-7 give the digit position rule. 0x10, 0x20 and 0x30 each select a
                // dedicated template, and any other value, such as 0x00 or 0x40, uses the generic
                // digit-count template.
                int position = (Integer.parseInt(quality))&0xf0;
                if(position == 0x10)
                    buf.append(getString(IDS_PASSWD_ALPHANUMERIC_NUMLEN_NOTATBEGIN).replaceFirst("%d",Integer.toString(pwdLen)).replaceFirst("%d",String.valueOf(numLen)).replaceFirst("%s",""));
                else if(position == 0x20)
                    buf.append(getString(IDS_PASSWD_ALPHANUMERIC_NUMLEN_NOTATEND).replaceFirst("%d",Integer.toString(pwdLen)).replaceFirst("%d",String.valueOf(numLen)).replaceFirst("%s",""));
                else if(position == 0x30)
                    buf.append(getString(IDS_PASSWD_ALPHANUMERIC_NUMLEN_NOTATBEGINEND).replaceFirst("%d",Integer.toString(pwdLen)).replaceFirst("%d",String.valueOf(numLen)).replaceFirst("%s",""));
                else
                    buf.append(getString(IDS_PASSWD_ALPHANUMERIC_NUMLEN).replaceFirst("%d",Integer.toString(pwdLen)).replaceFirst("%d",String.valueOf(numLen)).replaceFirst("%s",""));
            }
            else
                buf.append(getString(IDS_PASSWD_ALPHANUMERIC).replaceFirst("%d",Integer.toString(pwdLen)));
        }
        // The result is empty when the type matched none of the three branches, for example 0x1000
        // or 0x0000.
        return buf.toString();
    }
    public static boolean needsNetscapeUIAdjustment()
    {
        // True only when the Browser preference is netscape and the OS preference does not start
        // with "Windows". The && skips reading OS for any other browser.
        return isNetscapeBrowser() && ! appPreferences.getString("OS").startsWith("Windows");
    }

    public static boolean isNetscapeBrowser()
    {
        // The literal is the receiver, so a null Browser value gives false rather than an
        // exception. Case is ignored, so "Netscape" also matches.
        return "netscape".equalsIgnoreCase(appPreferences.getString("Browser"));
    }

}
