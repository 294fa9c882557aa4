/*
 * Runs roaming profile operations through RoamingStorage against RoamingServerStub, which is
 * started in-process for each test and stopped after it. Each test calls startServers first: it
 * sets the preferences, keeps the signed server info that the RoamingStorage constructors take,
 * and sets the static RoamingClient.ROAMING_VERSION from it. enroll stores a Timeout_Period of 15,
 * and later opens read that property back to show which password or state the servers now hold.
 */
package com.fentelor.roaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.fentelor.pta.storage.AppStorage;
import com.fentelor.pta.storage.CryptoStorageException;
import com.fentelor.pta.storage.RoamingStorage;
import com.fentelor.pta.storage.StorageException;
import com.fentelor.pta.util.Password;
import com.fentelor.pta.util.Preferences;
import com.fentelor.pta.util.PtaResourceUtil;
import com.fentelor.pta.util.VerisignException;
import com.fentelor.stub.RoamingServerStub;

import java.util.Base64;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Test;

/**
 * A roaming profile as CreateProfile, OpenProfile, SaveProfile, ChangePassword, DeleteProfile and
 * the reset password operations use RoamingStorage, against the stand-in servers.
 */
public class RoamingProfileTest {

    /**
     * The apostrophe and the space put characters other than letters into the user name sent to
     * the servers.
     */
    private static final String PROFILE = "alice's Example";
    /**
     * Stored at enroll and expected back unchanged from getUserQuestion.
     */
    private static final String QUESTION = "2f6a0c";

    /**
     * The base64 RoamingClientInfo and its signature as UTF-8 bytes, passed to every
     * RoamingStorage built here.
     */
    private byte[] info;
    private byte[] sig;

    private void startServers(String version) throws Exception {
        PtaResourceUtil.setPreferences(new Preferences());
        // Port 0 lets the server take any free port, and the info returned points at that port.
        String[] clientInfo = RoamingServerStub.start(0, version);
        info = clientInfo[0].getBytes("UTF-8");
        sig = clientInfo[1].getBytes("UTF-8");
        // as PtaApplet.loadRoamingVersion does before any operation
        RoamingClient.ROAMING_VERSION = new RoamingServerInfo(info, sig).getRoamingVersion();
    }

    @After
    public void stopServers() {
        RoamingServerStub.stop();
    }

    @Test
    public void basicProfileIsKeptOnTheServers() throws Exception {
        startServers("1.2");
        enroll("1.2", "secret12", "", null, "");

        RoamingStorage storage = open("1.2", "secret12");
        // 15 is the value enroll stored, so this shows the profile loaded is the one created.
        assertEquals(Integer.valueOf(15), timeout(storage));
        assertRefused("1.2", "wrong");

        // SaveProfile
        storage.getDB().getApplicationInfo(AppStorage.PTA_APP, false).setProperty("Timeout_Period", Integer.valueOf(20));
        storage.save();
        // A fresh open reads 20, so the change reached the servers and was not only kept in the
        // storage object.
        assertEquals(Integer.valueOf(20), timeout(open("1.2", "secret12")));

        // DeleteProfile
        open("1.2", "secret12").delete();
        try {
            open("1.2", "secret12");
            fail("deleted profile opened");
        } catch (StorageException e) {
            // After delete, the servers report an unknown user rather than a wrong password.
            assertEquals(RoamingErrorCodes.ERR_NO_SUCH_USER, e.getErrCode());
        }
    }

    @Test
    public void enhancedProfileChangesAndResetsItsPassword() throws Exception {
        startServers("+6.0");
        // The answer goes in both as a Password and as text; "blue" is the answer the reset below
        // must match.
        enroll("+6.0", "secret12", QUESTION, new Password("blue"), "blue");

        // ChangePassword
        open("+6.0", "secret12").setPassword(new Password("newpass9"));
        assertEquals(Integer.valueOf(15), timeout(open("+6.0", "newpass9")));
        // After the change, the old password no longer opens the profile.
        assertRefused("+6.0", "secret12");

        // ValidateUserName, NewResetPassword
        assertEquals(QUESTION, new RoamingStorage(PROFILE, info, sig).getUserQuestion());

        // ResetPassword
        try {
            new RoamingStorage(PROFILE, new Password("red"), info, sig, "+6.0").resetPassword(new Password("reset77"));
            fail("reset with a wrong answer");
        } catch (StorageException e) {
            // A wrong answer gets the same code that assertRefused expects for a wrong password.
            assertEquals(16658, e.getErrCode());
        }
        new RoamingStorage(PROFILE, new Password("blue"), info, sig, "+6.0").resetPassword(new Password("reset77"));
        assertEquals(Integer.valueOf(15), timeout(open("+6.0", "reset77")));
        // The reset replaces the changed password too, so the password set before the reset now
        // fails.
        assertRefused("+6.0", "newpass9");
    }

    @Test
    public void serverInfoMustBeWellFormedAndSigned() throws Exception {
        startServers("+6.0");
        // Flipping the low bit of the decoded info's last byte keeps it well formed but breaks its
        // signature, so it must give a different code from the malformed "bad".
        byte[] otherInfo = Base64.getDecoder().decode(info);
        otherInfo[otherInfo.length - 1] ^= 1;

        assertServerInfoRefused("bad".getBytes(), sig, 16675);
        assertServerInfoRefused(Base64.getEncoder().encode(otherInfo), sig, 16677);
    }

    // CreateProfile, SaveProfile
    private void enroll(String version, String password, String question, Password answerObj, String answer)
            throws Exception {
        RoamingStorage storage = new RoamingStorage(PROFILE, new Password(password), info, sig,
                "", "", "", question, answerObj, version, answer);
        // The name is reserved on the servers first, and the create flag makes the save below
        // create the profile rather than update it.
        storage.reserveUserName();
        storage.setCreateFlag();
        // A new PTA entry holding Timeout_Period 15 gives every later open a known value to read
        // back.
        AppStorage pta = new AppStorage(AppStorage.PTA_APP, AppStorage.PTA_HOST, new Hashtable());
        pta.setProperty("Timeout_Period", Integer.valueOf(15));
        storage.getDB().setApplicationInfo(pta, false);
        storage.save();
    }

    // OpenProfile
    private RoamingStorage open(String version, String password) throws Exception {
        // Each open builds a new RoamingStorage and loads it, so every check reads what the
        // servers hold now.
        RoamingStorage storage = new RoamingStorage(PROFILE, new Password(password), info, sig, version);
        storage.load();
        return storage;
    }

    private static Object timeout(RoamingStorage storage) {
        // Returns the raw property object; callers compare it with an Integer.
        return storage.getDB().getApplicationInfo(AppStorage.PTA_APP, false).getProperty("Timeout_Period");
    }

    // OpenProfile takes a CryptoStorageException as a wrong password
    private void assertRefused(String version, String password) throws Exception {
        try {
            open(version, password);
            fail("profile opened with password " + password);
        } catch (CryptoStorageException e) {
            assertEquals(16658, e.getErrCode());
        }
    }

    private void assertServerInfoRefused(byte[] badInfo, byte[] badSig, int errCode) {
        try {
            // The constructor checks the server info itself, so the refusal comes before any load.
            new RoamingStorage(PROFILE, new Password("secret12"), badInfo, badSig, "+6.0");
            fail("server info accepted");
        } catch (VerisignException e) {
            assertEquals(errCode, e.getErrCode());
        }
    }
}
