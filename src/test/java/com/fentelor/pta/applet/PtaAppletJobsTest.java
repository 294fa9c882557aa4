package com.fentelor.pta.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.security.interfaces.RSAPublicKey;
import java.time.Instant;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.fentelor.pta.TestCa;
import com.fentelor.pta.storage.FileProfileStorage;
import com.fentelor.pta.storage.StoredCertificate;
import com.fentelor.pta.ui.awt.AbstractPtaDialog;
import com.fentelor.pta.ui.awt.Dialogs;
import com.fentelor.pta.ui.awt.DisplayIDsUI;
import com.fentelor.pta.ui.awt.IntroUI;
import com.fentelor.pta.ui.awt.LoginUI;
import com.fentelor.pta.ui.awt.MultilineLabel;
import com.fentelor.pta.ui.awt.NewUserUI;
import com.fentelor.pta.ui.awt.UnlockProfileUI;
import com.fentelor.pta.util.Password;
import com.fentelor.pta.util.PtaResourceUtil;
import com.fentelor.stub.AppletHost;

/**
 * Each job of PtaApplet as the page script and the user run it: the applet in the host stand-in,
 * a local profile in a temporary folder, and the dialogs of each newly loaded page driven through
 * their own fields and buttons.
 */
public class PtaAppletJobsTest {

    private static final String USER = "alice";
    private static final String PASSWORD = "secret12";
    private static final String NEW_PASSWORD = "newpass99";
    /**
     * The profile made for USER; on disk it is this name plus " Profile.pta" in the profiles
     * folder.
     */
    private static final String PROFILE = USER + "'s Application";
    private static final Color NAVY = new Color(0, 0, 128);
    /**
     * One CA is shared by every test in the class, so its key and its serial counter carry over
     * from test to test.
     */
    private static TestCa ca;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AppletHost host;
    private File profiles;

    @BeforeClass
    public static void createCa() throws Exception {
        ca = new TestCa();
    }

    @Before
    public void visit() throws Exception {
        profiles = folder.newFolder("profiles");
        // Every test starts with its own host and an empty profiles folder.
        newSession();
    }

    @After
    public void leave() {
        host.frame().dispose();
        // AppletRegistry is reached through static methods; freeing the name lets the next
        // session's applet register under it.
        AppletRegistry.unregApplet(PtaApplet.APPLET_NAME);
    }

    @Test
    public void startShowsTheVersionStringsAndHelpPage() throws Exception {
        assertEquals("1.0", call("getVersion"));
        assertEquals("Next", call("getString", "IDS_NEXT"));
        call("userEnroll");
        assertTrue(dialog() instanceof IntroUI);
        assertEquals("intro.html", call("getHelpPage"));
    }

    @Test
    public void dialogsDrawThePagesHeaderLogoInTheHeader() throws Exception {
        BufferedImage logo = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = logo.getGraphics();
        graphics.setColor(NAVY);
        // The logo is navy throughout, so any point inside it is navy.
        graphics.fillRect(0, 0, 120, 40);
        File file = folder.newFile("logo.png");
        ImageIO.write(logo, "png", file);
        call("setPreferences", "AppHeaderLogoURL", file.toURI().toString());
        call("setAppHeaderLogo");
        call("userEnroll");

        Canvas canvas = (Canvas) Dialogs.component(dialog(), "imgCanvas");
        BufferedImage painted = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
        canvas.paint(painted.getGraphics());
        // the middle of the logo, right of the title in the 65-pixel header (the canvas lies at its own place)
        int x = dialog().getWidth() - 6 - 60 - canvas.getX();
        assertEquals(NAVY.getRGB(), painted.getRGB(x, 32 - canvas.getY()));
    }

    @Test
    public void headerLogoTakesUncompressedBitmaps() throws Exception {
        // 24 bits with no image size and padded rows, 24 bits with bytes after the pixels, 8 bits
        // with its image size, 8 bits with bytes after the pixels
        byte[][] bitmaps = {bitmap(5, 24, false, 0), bitmap(4, 24, true, 2), bitmap(5, 8, true, 0), bitmap(4, 8, false, 2)};
        for (int n = 0; n < bitmaps.length; n++) {
            File file = folder.newFile("logo" + n + ".bmp");
            Files.write(file.toPath(), bitmaps[n]);
            call("setPreferences", "AppHeaderLogoURL", file.toURI().toString());
            // This loads the image named by AppHeaderLogoURL into the AppHeaderLogoImage
            // preference read below.
            call("setAppHeaderLogo");
            // the top right pixel, the last of the bitmap's rows
            int[] pixel = new int[1];
            Image logo = (Image) host.applet().preferences.get("AppHeaderLogoImage");
            // Byte 18 is the low byte of the width (after the 14-byte file header and the 4-byte
            // header size), so x is the rightmost column.
            assertTrue("bitmap " + n, new PixelGrabber(logo, bitmaps[n][18] - 1, 0, 1, 1, pixel, 0, 1).grabPixels(5000));
            assertEquals("bitmap " + n, NAVY.getRGB(), pixel[0]);
        }
    }

    @Test
    public void aSearchDateAtNoonStaysAtNoon() throws Exception {
        call("setPreferences", "SrchCritEffDate", "2027.01.01 AD at 12:30:00 UTC");
        assertEquals(Date.from(Instant.parse("2027-01-01T12:30:00Z")), host.applet().preferences.getDate("SrchCritEffDate"));
    }

    @Test
    public void enrollReturnsARequestAndCreatesTheProfile() throws Exception {
        JcaPKCS10CertificationRequest request = new JcaPKCS10CertificationRequest(Base64.getDecoder().decode(enroll()));
        assertTrue(request.isSignatureValid(new JcaContentVerifierProviderBuilder().build(request.getSubjectPublicKeyInfo())));
        assertEquals("CN=vsc1enroll", request.getSubject().toString());
        // KeySize 1024: two 512-bit primes, whose product has 1023 or 1024 bits
        assertEquals(128, (((RSAPublicKey) request.getPublicKey()).getModulus().bitLength() + 7) / 8);
        assertTrue(new File(profiles, PROFILE + " Profile.pta").isFile());
    }

    @Test
    public void enrollUnderAnExistingNameMakesTheRequestInThatProfileOnNo() throws Exception {
        enroll();
        newSession();
        // the same user name: the question whether to choose another name; No opens the profile
        createProfile();
        pressInQuestion(PtaResourceUtil.getString("IDS_NO"));
        login(PASSWORD);
        String request = call("getKey", "CertificateRequest");
        JcaPKCS10CertificationRequest pkcs10 = new JcaPKCS10CertificationRequest(Base64.getDecoder().decode(request));
        assertTrue(pkcs10.isSignatureValid(new JcaContentVerifierProviderBuilder().build(pkcs10.getSubjectPublicKeyInfo())));

        byte[] certificate = ca.issue(pkcs10.getEncoded());
        assertEquals("true", call("installCertificate", TestCa.certsOnlyPkcs7Base64(certificate, ca.getCertificate()), "FrndlyName=Alice"));
        assertEquals("MY", stored(certificate).getProperty("CertStore"));
    }

    @Test
    public void installPutsTheCertificateAndItsChainInTheProfile() throws Exception {
        byte[] certificate = enrollAndInstall();
        assertEquals("MY", stored(certificate).getProperty("CertStore"));
        assertEquals("Alice", stored(certificate).getProperty("FrndlyName"));
        assertEquals("CA", stored(ca.getCertificate()).getProperty("CertStore"));
        assertEquals("Initial", call("getState"));
    }

    @Test
    public void signChallengeWithThePasswordVerifiesWithTheInstalledCertificate() throws Exception {
        byte[] certificate = enrollAndInstall();
        newSession();
        call("setPreferences", "AppServerURL", "http://bank.example/");
        // This call only opens the login and returns an empty string; the signature is made after
        // Continue.
        assertEquals("", call("signChallenge", "41424344"));
        assertTrue(login("wrong-pw1") instanceof LoginUI);
        assertEquals("", call("getKey", "SIGNATURE"));
        Dialogs.press(login(PASSWORD), "continueButton");
        // signed: the disclaimer, the challenge ("ABCD" in hex) and the application server's host
        byte[] data = "The following data is for authentication purpose only.ABCDbank.example".getBytes();
        verify(call("getKey", "SIGNATURE"), data, certificate);
    }

    @Test
    public void signChallengeWithTheDefaultCertificateOptionBeforeADefaultIsStored() throws Exception {
        byte[] certificate = enrollAndInstall();
        newSession();
        // the new profile's application info holds no default serial number or issuer yet
        call("setPreferences", "UseDefaultCert", "true");
        call("setPreferences", "AppServerURL", "http://bank.example/");
        call("signChallenge", "41424344");
        Dialogs.press(login(PASSWORD), "continueButton");
        byte[] data = "The following data is for authentication purpose only.ABCDbank.example".getBytes();
        verify(call("getKey", "SIGNATURE"), data, certificate);
    }

    @Test
    public void signTransactionSignsTextAndPlainHtmlAfterConfirmation() throws Exception {
        byte[] certificate = enrollAndInstall();
        newSession();
        String text = "Pay 100 EUR to Bob";
        assertEquals("", call("signTransaction", text));
        login(PASSWORD);
        // The plain text is signed byte for byte, with no disclaimer or host added.
        verify(confirm(), text.getBytes(), certificate);

        String html = "<html><body><b>Pay</b> <i>100 EUR</i><table><tr><td>to Bob</td></tr></table></body></html>";
        assertEquals("", call("signTransaction", html, "true"));
        verify(confirm(), html.getBytes(), certificate);
    }

    @Test
    public void signTransactionRefusesUnsafeHtml() throws Exception {
        enrollAndInstall();
        newSession();
        String[][] refused = {
            {"<html><body><script>pay()</script></body></html>", "16687"},
            {"<html><body><a href=x>Pay</a></body></html>", "16688"},
            {"<html><body bgcolor=white text=white>Pay</body></html>", "16689"},
            {"<html><body><b Pay</body></html>", "16686"},
        };
        for (String[] html : refused) {
            // A refused transaction returns the text "null", not an empty string; the reason is
            // the code that getLastError returns.
            assertEquals(html[0], "null", call("signTransaction", html[0], "true"));
            assertEquals(html[0], html[1], call("getLastError"));
            // nothing went on to the signing: no data to sign, no dialog
            assertNull(html[0], host.applet().preferences.get("DataToSign"));
            assertNull(html[0], dialog());
        }
    }

    @Test
    public void renewalGivesTheFormAndInstallsTheRenewedCertificate() throws Exception {
        // DaysToRenew is 30: a certificate expiring in 10 days is up for renewal
        byte[] certificate = enrollAndInstall(10);
        newSession();
        call("RenewCert");
        Dialogs.press(login(PASSWORD), "continueButton");
        // the renewal page: the certificate expires soon, and the user confirms its renewal
        call("Renewal");
        Dialogs.press(dialog(), "yesBtn");
        String form = call("Renewal");
        verify(field(form, "pkcsInformation"), "Renew Digital ID".getBytes(), certificate);
        String serial = field(form, "orig_cert_serial");
        String issuer = field(form, "orig_cert_issuerdn");
        // The form gives the serial number in hexadecimal.
        assertEquals(new X509CertificateHolder(certificate).getSerialNumber(), new BigInteger(serial, 16));
        // This is the issuer as the form writes it: ';' between the parts and EmailAddress for E,
        // taken from TestCa.NAME.
        assertEquals("C=US; O=Test Trust, Inc.; CN=Test CA; EmailAddress=ca@test.example", issuer);

        byte[] renewed = ca.issue(Base64.getDecoder().decode(field(form, "encodedp10")));
        assertEquals("true", call("installRenewalCertificate", TestCa.certsOnlyPkcs7Base64(renewed, ca.getCertificate()),
                "FrndlyName=Alice", "Separator=|SerialNumber=" + serial + "|IssuerDN=" + issuer + "|Renewed=1"));
        assertEquals("MY", stored(renewed).getProperty("CertStore"));
        assertTrue(stored(certificate).isRenewed());
    }

    @Test
    public void renewalRefusesACertificateOutsideTheRenewalWindow() throws Exception {
        enrollAndInstall();
        newSession();
        call("RenewCert");
        login(PASSWORD);
        // no certificate is up for renewal: no renewal request, and the page is sent to its cancel URL
        assertEquals("28674", call("getLastError"));
        assertNull(host.applet().preferences.get("CertificateRenewalP10"));
        assertEquals("Initial", call("getState"));
    }

    @Test
    public void changedPasswordOpensTheProfileAndTheOldOneDoesNot() throws Exception {
        enrollAndInstall();
        newSession();
        call("changePassword");
        AbstractPtaDialog change = login(PASSWORD);
        Dialogs.fill(change, "oldPasswordField", PASSWORD);
        Dialogs.fill(change, "passwordField", NEW_PASSWORD);
        Dialogs.fill(change, "confirmPasswordField", NEW_PASSWORD);
        Dialogs.press(change, "continueButton");

        newSession();
        call("signChallenge", "41424344");
        // The old password no longer opens the profile, so the login dialog stays up.
        assertTrue(login(PASSWORD) instanceof LoginUI);
        assertTrue(login(NEW_PASSWORD) instanceof DisplayIDsUI);
    }

    @Test
    public void unlockAfterTheTimeoutGoesOnWithTheRightCredentials() throws Exception {
        enrollAndInstall();
        newSession();
        call("signChallenge", "41424344");
        Dialogs.press(login(PASSWORD), "continueButton");
        // the profile was last used 16 minutes ago: its ProfileTimeout of 15 has run out (a page
        // cannot set the internal access time, and a timeout of 0 would run out again on unlock)
        host.applet().preferences.put("ProfileAccessTime", new Date(System.currentTimeMillis() - 16 * 60 * 1000));
        call("signChallenge", "45464748");
        // The access time lies past the timeout, so the profile must be unlocked before the
        // challenge.
        assertTrue(dialog() instanceof UnlockProfileUI);
        // A wrong password keeps the unlock dialog up; the right one goes on to the ID list of the
        // pending challenge.
        assertTrue(unlock("wrong-pw1") instanceof UnlockProfileUI);
        assertTrue(unlock(PASSWORD) instanceof DisplayIDsUI);
    }

    @Test
    public void cancelPreviousAndLogoutReturnToTheStart() throws Exception {
        call("userEnroll");
        Dialogs.press(dialog(), "continueButton");
        assertTrue(dialog() instanceof NewUserUI);
        Dialogs.press(dialog(), "previousButton");
        assertTrue(dialog() instanceof IntroUI);
        assertEquals("IntroDisplayed", call("getState"));
        Dialogs.press(dialog(), "cancelButton");
        assertEquals("Initial", call("getState"));

        call("userEnroll");
        assertTrue(dialog() instanceof IntroUI);
        call("logout");
        assertEquals("Initial", call("getState"));
    }

    /**
     * The timeout turns a paint that never ends into a failure instead of a hung run.
     */
    @Test(timeout = 20000)
    public void labelsPaintAtAWidthNarrowerThanACharacter() throws Exception {
        call("userEnroll");
        MultilineLabel label = (MultilineLabel) Dialogs.component(dialog(), "introTextLabel");
        // no character fits a zero width: each line still takes one, and the text ends
        label.setSize(0, 40);
        label.paint(new BufferedImage(10, 40, BufferedImage.TYPE_INT_RGB).getGraphics());
    }

    @Test
    public void unregisteringAnotherAppletKeepsThisOne() throws Exception {
        assertTrue(AppletRegistry.regApplet("OtherApplet", host.applet()));
        assertTrue(AppletRegistry.unregApplet("OtherApplet"));
        assertNull(AppletRegistry.getApplet("OtherApplet"));
        assertSame(host.applet(), AppletRegistry.getApplet(PtaApplet.APPLET_NAME));
    }

    @Test
    public void selectAfterLogoutTakesTheRenewalAsTheButtonsDo() throws Exception {
        enrollAndInstall();
        newSession();
        call("signChallenge", "41424344");
        assertTrue(login(PASSWORD) instanceof DisplayIDsUI);
        // the page logs out while the ID list is shown: no action list, which setupButtons labels Renew
        call("logout");
        Dialogs.press(dialog(), "continueButton");
        assertTrue(call("getKey", "CANCEL_URL").endsWith("client/" + PtaApplet.RENEW_HTML));
    }

    /** The page's call of a public method of the applet; arguments go through files. */
    private String call(String method, String... args) throws Exception {
        StringBuilder line = new StringBuilder(method);
        for (String arg : args) {
            File file = folder.newFile();
            Files.write(file.toPath(), arg.getBytes("UTF-8"));
            // Each argument sits in its own file and the line holds only its path after " @", so
            // text with spaces, quotes or line breaks, such as the HTML transactions, stays whole.
            line.append(" @").append(file);
        }
        return host.call(line.toString());
    }

    /** A new browser visit: the registry is cleared and the page sets its preferences. */
    private void newSession() throws Exception {
        // The previous session is ended first: its frame is disposed and the applet name is
        // unregistered.
        if (host != null) {
            leave();
        }
        // Each session gets a fresh host folder but the same profiles folder, so a profile made in
        // one session opens in the next.
        host = new AppletHost(folder.newFolder(), new HashMap<String, String>());
        call("setPreferences", "LocalStoragePath", profiles.getPath());
        call("setPreferences", "mail_email", "alice@test.example");
        call("setPreferences", "mail_firstName", "Alice");
        call("setPreferences", "mail_lastName", "Liddell");
    }

    private AbstractPtaDialog dialog() {
        return host.applet().dialog;
    }

    /** Enrolls through the intro and new user dialogs; returns the Base64 request. */
    private String enroll() throws Exception {
        createProfile();
        return call("getKey", "CertificateRequest");
    }

    /** Goes through the intro and new user dialogs and presses Create. */
    private void createProfile() throws Exception {
        call("userEnroll");
        Dialogs.press(dialog(), "continueButton");
        Dialogs.fill(dialog(), "userNameField", USER);
        Dialogs.fill(dialog(), "passwordField", PASSWORD);
        Dialogs.fill(dialog(), "confirmPasswordField", PASSWORD);
        Dialogs.press(dialog(), "continueButton");
    }

    /** Enrolls and installs the test CA's certificate for the request; returns the certificate. */
    private byte[] enrollAndInstall() throws Exception {
        return enrollAndInstall(365);
    }

    /** The same with a certificate that expires in that many days. */
    private byte[] enrollAndInstall(int days) throws Exception {
        byte[] certificate = ca.issue(Base64.getDecoder().decode(enroll()), days);
        assertEquals("true", call("installCertificate", TestCa.certsOnlyPkcs7Base64(certificate, ca.getCertificate()), "FrndlyName=Alice"));
        return certificate;
    }

    /** Presses the button with that label on the modal question shown over the applet. */
    private void pressInQuestion(String label) throws Exception {
        // The question is a separate modal Dialog, not the applet's dialog field, so it is looked
        // for among all the showing windows.
        for (Window window : Window.getWindows()) {
            if (window instanceof Dialog && window.isShowing()) {
                for (Component component : ((Dialog) window).getComponents()) {
                    if (component instanceof Button && label.equals(((Button) component).getLabel())) {
                        // The listeners run on the event thread, as they would for a real click.
                        EventQueue.invokeAndWait(() -> {
                            for (ActionListener listener : ((Button) component).getActionListeners()) {
                                listener.actionPerformed(new ActionEvent(component, ActionEvent.ACTION_PERFORMED, label));
                            }
                        });
                        // This empty task is queued after them, so it returns only once whatever
                        // the listeners posted has been handled.
                        EventQueue.invokeAndWait(() -> { });
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no question with " + label);
    }

    /** Selects the certificate and confirms the transaction shown; returns the signature. */
    private String confirm() throws Exception {
        Dialogs.press(dialog(), "continueButton");
        Dialogs.press(dialog(), "continueButton");
        return call("getVal", "signature");
    }

    /** Opens the unlock dialog shown with the password; the page then goes on with the job. */
    private AbstractPtaDialog unlock(String password) throws Exception {
        Dialogs.fill(dialog(), "passwordField", password);
        Dialogs.press(dialog(), "continueButton");
        call("callOperation");
        return dialog();
    }

    /** Logs in on the login dialog shown; returns the dialog shown next. */
    private AbstractPtaDialog login(String password) throws Exception {
        Dialogs.login(dialog(), USER, password);
        return dialog();
    }

    /** The value of a hidden field of the renewal form. */
    private static String field(String form, String name) {
        // The value must follow the name attribute directly and be in double quotes; any other
        // attribute order fails the assertion.
        Matcher matcher = Pattern.compile("name=\"" + name + "\" value=\"([^\"]*)\"").matcher(form);
        assertTrue(name, matcher.find());
        return matcher.group(1);
    }

    /** The stored certificate with that encoding in the saved profile, as OpenProfile reads it. */
    private StoredCertificate stored(byte[] certificate) throws Exception {
        // The profile file is read from disk with the original password, so only what the applet
        // has saved is seen.
        FileProfileStorage storage = new FileProfileStorage(PROFILE, new Password(PASSWORD), profiles.getPath());
        storage.load();
        for (Object stored : storage.getDB().getCertificates()) {
            if (Arrays.equals(certificate, ((StoredCertificate) stored).getEncoded())) {
                return (StoredCertificate) stored;
            }
        }
        throw new AssertionError("certificate not in the profile");
    }

    /** A navy bitmap of that width, two rows high, of 24 bits or 8 bits with a palette. */
    private static byte[] bitmap(int width, int bits, boolean imageSize, int bytesAfter) {
        // Rows are padded to a multiple of 4 bytes: width 5 at 24 bits is 15 bytes, padded to 16;
        // at 8 bits it is 5, padded to 8; width 4 needs no padding.
        int row = (width * bits / 8 + 3) & ~3;
        int palette = bits == 8 ? 256 * 4 : 0;
        // 54 is the 14-byte file header plus the 40-byte info header; an 8-bit bitmap adds 256
        // four-byte palette entries; bytesAfter adds zero bytes past the pixels.
        ByteBuffer bitmap = ByteBuffer.allocate(54 + palette + 2 * row + bytesAfter).order(ByteOrder.LITTLE_ENDIAN);
        // File size, a reserved field, then the offset of the pixels, which start right after the
        // headers and the palette.
        bitmap.put((byte) 'B').put((byte) 'M').putInt(bitmap.capacity()).putInt(0).putInt(54 + palette);
        // The info header: its size 40, the width, a height of 2 (positive, so rows run
        // bottom-up), one plane, the bit depth, compression 0 (uncompressed), the pixel byte count
        // or 0, the resolution in pixels per metre, and 0 colours used and important, which at 8
        // bits means the full palette.
        bitmap.putInt(40).putInt(width).putInt(2).putShort((short) 1).putShort((short) bits).putInt(0)
                .putInt(imageSize ? 2 * row : 0).putInt(2835).putInt(2835).putInt(0).putInt(0);
        // blue, green, red: the 8-bit pixels are all 0, the palette's first entry
        byte[] navy = {(byte) 128, 0, 0};
        // At 24 bits every pixel of both rows is written navy; at 8 bits a single pass writes navy
        // over the first palette entry at offset 54.
        for (int pixel = 0; pixel < (bits == 8 ? 1 : 2 * width); pixel++) {
            // pixel / width is the row and pixel % width the column, at 3 bytes per pixel.
            bitmap.position(54 + pixel / width * row + pixel % width * 3);
            bitmap.put(navy);
        }
        return bitmap.array();
    }

    /** Checks a Base64 detached PKCS#7 over the data, signed with the key of the certificate. */
    static void verify(String pkcs7, byte[] data, byte[] certificate) throws Exception {
        // The signature is detached, so the signed data is passed in separately; the MIME decoder
        // accepts Base64 that contains line breaks.
        CMSSignedData signed = new CMSSignedData(new CMSProcessableByteArray(data), Base64.getMimeDecoder().decode(pkcs7));
        // Only the first signer is checked.
        SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
        assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(new X509CertificateHolder(certificate))));
    }
}
