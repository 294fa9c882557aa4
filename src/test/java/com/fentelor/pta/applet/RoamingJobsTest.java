package com.fentelor.pta.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Base64;
import java.util.HashMap;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.fentelor.pta.TestCa;
import com.fentelor.pta.ui.awt.AbstractPtaDialog;
import com.fentelor.pta.ui.awt.Dialogs;
import com.fentelor.pta.ui.awt.DisplayIDsUI;
import com.fentelor.pta.ui.awt.InputQAUI;
import com.fentelor.pta.ui.awt.LoginUI;
import com.fentelor.pta.ui.awt.NewUserUI;
import com.fentelor.roaming.RoamingClient;
import com.fentelor.stub.AppletHost;
import com.fentelor.stub.RoamingServerStub;

/**
 * The roaming jobs of PtaApplet as the page script and the user run them: the applet in the host
 * stand-in with StorageType=Roaming, the profile kept by the roaming servers' stand-in, and the
 * dialogs of each newly loaded page driven through their own fields and buttons.
 */
public class RoamingJobsTest {

    private static final String USER = "alice";
    private static final String PASSWORD = "secret12";
    private static final String NEW_PASSWORD = "newpass99";
    private static final String QUESTION = "Favourite colour?";
    private static TestCa ca;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AppletHost host;
    /** The RoamingClientInfo and RoamingClientInfoSig values that the page passes in. */
    private String[] clientInfo;

    @BeforeClass
    public static void createCa() throws Exception {
        ca = new TestCa();
    }

    @After
    public void leave() {
        closeSession();
        RoamingServerStub.stop();
        // Puts the static roaming version back to the applet's constant, so no test starts from a
        // value left by the one before.
        RoamingClient.ROAMING_VERSION = PtaApplet.ROAMING_VERSION;
    }

    @Test
    public void basicProfileOpensWithThePasswordOnly() throws Exception {
        // Version "1.2" enrolls a basic profile with no question dialog, so enrollAndInstall gets
        // no answer.
        clientInfo = RoamingServerStub.start(0, "1.2");
        byte[] certificate = enrollAndInstall(null);
        newSession();
        host.call("setPreferences AppServerURL http://bank.example/");
        // The call itself returns an empty result; the signature is read later with getKey
        // SIGNATURE, after the login.
        assertEquals("", host.call("signChallenge 41424344"));
        // A wrong password leaves the login dialog showing.
        assertTrue(login("wrong-pw1") instanceof LoginUI);
        Dialogs.press(login(PASSWORD), "continueButton");
        // The signed text is this fixed sentence, then the challenge bytes 41 42 43 44 as "ABCD",
        // then the host of AppServerURL.
        byte[] data = "The following data is for authentication purpose only.ABCDbank.example".getBytes();
        PtaAppletJobsTest.verify(host.call("getKey SIGNATURE"), data, certificate);
    }

    @Test
    public void changedPasswordOpensTheProfileAndTheOldOneDoesNot() throws Exception {
        clientInfo = RoamingServerStub.start(0, "+6.0");
        enrollAndInstall("blue");
        newSession();
        // The job first asks for the current password on the login dialog; the change dialog comes
        // after it.
        host.call("changePassword");
        AbstractPtaDialog change = login(PASSWORD);
        Dialogs.fill(change, "oldPasswordField", PASSWORD);
        Dialogs.fill(change, "passwordField", NEW_PASSWORD);
        Dialogs.fill(change, "confirmPasswordField", NEW_PASSWORD);
        Dialogs.press(change, "continueButton");
        assertOpensWith(NEW_PASSWORD, PASSWORD);
    }

    @Test
    public void resetWithTheRightAnswerSetsANewPassword() throws Exception {
        clientInfo = RoamingServerStub.start(0, "+6.0");
        enrollAndInstall("blue");
        newSession();
        // The wrong answer goes first; the later checks show it changed nothing that the right
        // answer then needs.
        assertEquals("16658", reset("red"));
        assertEquals("Initial", host.call("getState"));
        // the wrong answer sends the user back to the page the job started from (logout)
        newSession();
        // "0" is the last error when the reset succeeds.
        assertEquals("0", reset("blue"));
        assertOpensWith(NEW_PASSWORD, PASSWORD);
    }

    @Test
    public void enrollWithADifferingConfirmationFromThePageAsksForThePasswordAgain() throws Exception {
        clientInfo = RoamingServerStub.start(0, "+6.0");
        newSession();
        host.call("setPreferences UserName " + USER);
        host.call("setPreferences Password " + PASSWORD);
        // The confirmation differs from the password on purpose.
        host.call("setPreferences ConfirmedPassword " + NEW_PASSWORD);
        host.call("userEnroll");
        Dialogs.press(dialog(), "continueButton");
        // not the question dialog: the new user dialog, where the user types the password twice
        assertTrue(dialog() instanceof NewUserUI);
        Dialogs.fill(dialog(), "userNameField", USER);
        Dialogs.fill(dialog(), "passwordField", PASSWORD);
        Dialogs.fill(dialog(), "confirmPasswordField", PASSWORD);
        Dialogs.press(dialog(), "continueButton");
        Dialogs.fill(dialog(), "questionField", QUESTION);
        Dialogs.fill(dialog(), "answerField", "blue");
        Dialogs.press(dialog(), "continueButton");
        // The certificate request exists only once the typed password has been accepted.
        byte[] certificate = ca.issue(Base64.getDecoder().decode(host.call("getKey CertificateRequest")));
        assertEquals("true", host.call("installCertificate " + TestCa.certsOnlyPkcs7Base64(certificate, ca.getCertificate())
                + " FrndlyName=Alice"));
        // The password typed in the dialog opens the profile; the page's confirmation does not.
        assertOpensWith(PASSWORD, NEW_PASSWORD);
    }

    @Test
    public void serverInfoWhoseSignatureDoesNotMatchIsRefused() throws Exception {
        clientInfo = RoamingServerStub.start(0, "+6.0");
        byte[] info = Base64.getDecoder().decode(clientInfo[0]);
        // Flipping the low bit of the last byte breaks the signature while keeping valid Base64.
        info[info.length - 1] ^= 1;
        clientInfo[0] = Base64.getEncoder().encodeToString(info);
        newSession();
        // userEnroll and signChallenge need the version that loadRoamingVersion reads from a good
        // info; reset password reaches the servers' info without it
        host.call("resetPassword");
        Dialogs.fill(dialog(), "userNameField", USER);
        Dialogs.press(dialog(), "continueButton");
        assertEquals("16677", host.call("getLastError"));
    }

    /** A new browser visit: the registry is cleared and the page sets its preferences. */
    private void newSession() throws Exception {
        // Only one applet may be registered under APPLET_NAME, so the previous session is closed
        // first.
        closeSession();
        // A new folder per session gives an empty registry; the map holds no applet parameters.
        host = new AppletHost(folder.newFolder(), new HashMap<String, String>());
        host.call("setPreferences StorageType Roaming");
        // clientInfo must be set by RoamingServerStub.start before the first session.
        host.call("setPreferences RoamingClientInfo " + clientInfo[0]);
        host.call("setPreferences RoamingClientInfoSig " + clientInfo[1]);
        host.call("setPreferences mail_email alice@test.example");
        host.call("setPreferences mail_firstName Alice");
        host.call("setPreferences mail_lastName Liddell");
    }

    private void closeSession() {
        if (host != null) {
            host.frame().dispose();
            // Unregistering lets the next session's applet register under the same name.
            AppletRegistry.unregApplet(PtaApplet.APPLET_NAME);
        }
    }

    private AbstractPtaDialog dialog() {
        // Read again after every button press, because each step replaces the dialog that is
        // shown.
        return host.applet().dialog;
    }

    /**
     * Enrolls in a new session through the intro and new user dialogs, and the question dialog
     * when an answer is given ("+6.0"), then installs the test CA's certificate for the request;
     * returns the certificate.
     */
    private byte[] enrollAndInstall(String answer) throws Exception {
        newSession();
        host.call("userEnroll");
        Dialogs.press(dialog(), "continueButton");
        Dialogs.fill(dialog(), "userNameField", USER);
        Dialogs.fill(dialog(), "passwordField", PASSWORD);
        Dialogs.fill(dialog(), "confirmPasswordField", PASSWORD);
        Dialogs.press(dialog(), "continueButton");
        if (answer != null) {
            // With "+6.0" the question dialog follows the new user dialog.
            assertTrue(dialog() instanceof InputQAUI);
            Dialogs.fill(dialog(), "questionField", QUESTION);
            Dialogs.fill(dialog(), "answerField", answer);
            Dialogs.press(dialog(), "continueButton");
        }
        // The request comes from the applet, and the certificate is installed as certs-only PKCS#7
        // with the CA certificate after it.
        byte[] certificate = ca.issue(Base64.getDecoder().decode(host.call("getKey CertificateRequest")));
        assertEquals("true", host.call("installCertificate " + TestCa.certsOnlyPkcs7Base64(certificate, ca.getCertificate())
                + " FrndlyName=Alice"));
        return certificate;
    }

    /**
     * Resets the password through the user name dialog and the dialog that shows the question
     * asked at enrollment, with the answer given; returns the last error.
     */
    private String reset(String answer) throws Exception {
        // The call returns "false" at once; the outcome is read from getLastError after the
        // dialogs.
        assertEquals("false", host.call("resetPassword"));
        Dialogs.fill(dialog(), "userNameField", USER);
        Dialogs.press(dialog(), "continueButton");
        // The question shown is the one typed at enrollment.
        assertEquals(QUESTION, Dialogs.text(dialog(), "userQuestionLabel"));
        Dialogs.fill(dialog(), "answerField", answer);
        Dialogs.fill(dialog(), "newpasswordField", NEW_PASSWORD);
        Dialogs.fill(dialog(), "newconfirmpasswordField", NEW_PASSWORD);
        Dialogs.press(dialog(), "continueButton");
        return host.call("getLastError");
    }

    /** Logs in on the login dialog shown; returns the dialog shown next. */
    private AbstractPtaDialog login(String password) throws Exception {
        Dialogs.login(dialog(), USER, password);
        // Logging in replaces the dialog, so the one returned is the next step.
        return dialog();
    }

    /** A new session's sign challenge opens the profile with the one password and not the other. */
    private void assertOpensWith(String password, String refused) throws Exception {
        newSession();
        host.call("signChallenge 41424344");
        // The refused password comes first; the login dialog stays up, so the right one can be
        // tried on it.
        assertTrue(login(refused) instanceof LoginUI);
        assertTrue(login(password) instanceof DisplayIDsUI);
    }
}
