/*
 * Stand-in for the roaming servers and the storage server of roaming profiles, which cannot be
 * had. One small program serves roaming server 1, roaming server 2 and the storage server over HTTP
 * on 127.0.0.1 (paths /roam1, /roam2 and /store of one port), speaking the protocol as the client
 * classes of com.fentelor.roaming send and read it. It keeps each user's secret exponent, verifiers,
 * question and encrypted profile in memory only, computes every reply, and refuses an unknown user
 * or a wrong verifier. At start it makes its RSA keys and a self-signed signing certificate and
 * prints the RoamingClientInfo and RoamingClientInfoSig values for its port and version.
 *
 * Run: mvn -q exec:java -Dexec.mainClass=com.fentelor.stub.RoamingServerStub -Dexec.args="8450 +6.0"
 * (the version is "1.2" or "+6.0"). Tests start it in-process with start(port, version) and stop().
 */
package com.fentelor.stub;

import com.fenlalix.security.asn1.Asn1Object;
import com.fenlalix.security.asn1.AsnInteger;
import com.fenlalix.security.asn1.AsnNull;
import com.fenlalix.security.asn1.AsnSet;
import com.fenlalix.security.asn1.BitString;
import com.fenlalix.security.asn1.ObjectIdentifier;
import com.fenlalix.security.asn1.PrintableString;
import com.fenlalix.security.asn1.Sequence;
import com.fenlalix.security.asn1.UtcTime;
import com.fentelor.pta.security.CryptoUtil;
import com.fentelor.pta.security.crypto.RsaPublicKey;
import com.fentelor.pta.util.VerisignException;
import com.fentelor.roaming.RoamingErrorCodes;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.crypto.Cipher;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class RoamingServerStub {
    /** The roaming server whose keys the storage server shares (RoamingServerInfo: the first). */
    private static final int SHARED = 0;
    private static final SecureRandom random = new SecureRandom();
    private static HttpServer server;

    private final String version;
    /** The storage server's id; both roaming servers send it as theirs, as the "+6.0" client binds their verifiers to it. */
    private final byte[] serverId = randomBytes(20);
    private final KeyPair[] roamingKeys = new KeyPair[2];
    private final List<Map<String, RoamingUser>> roamingUsers = List.of(new HashMap<>(), new HashMap<>());
    private final Map<String, StoredProfile> storedProfiles = new HashMap<>();

    /** A user as a roaming server knows it. */
    private static class RoamingUser {
        BigInteger secret = new BigInteger(160, random).setBit(159);
        byte[] nonce;
        byte[] randomKey;
        byte[] tag;
        String pending;
        byte[] verifier;
        byte[] previousVerifier;
        byte[] answerVerifier;
        String question;
        boolean deleted;
    }

    /** A user as the storage server knows it. */
    private static class StoredProfile {
        byte[] nonce;
        byte[] verifier;
        byte[] answerVerifier;
        byte[] encryptedKey;
        byte[] encryptedKey2;
        byte[] encryptedData;
    }

    private RoamingServerStub(String version) {
        this.version = version;
    }

    public static void main(String[] args) throws Exception {
        String[] info = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("Roaming and storage servers on http://127.0.0.1:" + server.getAddress().getPort()
                + "/ (version " + args[1] + ")");
        System.out.println("RoamingClientInfo=" + info[0]);
        System.out.println("RoamingClientInfoSig=" + info[1]);
    }

    /**
     * Starts the servers on the port (0: any free port) and returns the RoamingClientInfo and
     * RoamingClientInfoSig values that point at them.
     */
    public static synchronized String[] start(int port, String version) throws Exception {
        RoamingServerStub stub = new RoamingServerStub(version);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", stub::handle);
        server.start();
        return stub.clientInfo("http://127.0.0.1:" + server.getAddress().getPort());
    }

    public static synchronized void stop() {
        server.stop(0);
    }

    private String[] clientInfo(String base) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        roamingKeys[0] = generator.generateKeyPair();
        roamingKeys[1] = generator.generateKeyPair();
        KeyPair signingKeys = generator.generateKeyPair();
        byte[] certificate = selfSignedCertificate(signingKeys);

        Msg info = new Msg();
        info.text("version", version);
        info.text("roam1_url", base + "/roam1");
        info.text("roam2_url", base + "/roam2");
        info.text("store_url", base + "/store");
        info.put("roam1_pubkey", rsaPublicKey(roamingKeys[0]));
        info.put("roam2_pubkey", rsaPublicKey(roamingKeys[1]));
        info.put("signing_cert", certificate);
        info.text("jurisdiction_hash", HexFormat.of().formatHex(sha1(certificate)));
        info.text("company", "Stand-in Company");
        info.text("dept", "Stand-in Department");
        byte[] infoBytes = info.toBytes();
        return new String[] { Base64.getEncoder().encodeToString(infoBytes),
                Base64.getEncoder().encodeToString(sign(infoBytes, signingKeys.getPrivate())) };
    }

    private void handle(HttpExchange exchange) {
        Msg reply;
        try {
            Msg request = Msg.parse(exchange.getRequestBody().readAllBytes());
            String path = exchange.getRequestURI().getPath();
            synchronized (this) {
                reply = path.equals("/store") ? storage(request)
                        : roaming(path.equals("/roam1") ? 0 : 1, request);
            }
        } catch (VerisignException e) {
            reply = new Msg();
            reply.status = e.getErrCode();
        } catch (Exception e) {
            reply = new Msg();
            reply.status = RoamingErrorCodes.ERR_BAD_REQUEST;
        }
        reply.text("version", version);
        try (OutputStream out = exchange.getResponseBody()) {
            byte[] body = reply.toBytes();
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, body.length);
            out.write(body);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Roaming server i. */
    private Msg roaming(int i, Msg request) throws Exception {
        String op = request.text("op");
        String userName = request.text("username");
        RoamingUser user = roamingUsers.get(i).get(userName);
        boolean enrolled = user != null && user.verifier != null && !user.deleted;
        Msg reply = new Msg();

        switch (op) {
        case "reserve":
            refuse(enrolled, RoamingErrorCodes.ERR_USER_ALREADY_EXISTS);
            user = new RoamingUser();
            user.nonce = randomBytes(20);
            roamingUsers.get(i).put(userName, user);
            reply.hex("nonce", user.nonce);
            return reply;
        case "enroll":
            // The key init request comes encrypted under a random key sent under this server's RSA key.
            refuse(user == null || user.verifier != null, RoamingErrorCodes.ERR_BAD_STATE);
            byte[] encrypted = request.hex("encrypted_data");
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, roamingKeys[i].getPrivate());
            user.randomKey = rsa.doFinal(request.hex("encrypted_key"));
            Msg inner = Msg.parse(unmac(rc2(Cipher.DECRYPT_MODE, encrypted, user.randomKey, request.hex("iv"))));
            refuse(!Arrays.equals(inner.hex("nonce"), user.nonce), RoamingErrorCodes.ERR_BAD_STATE);
            user.pending = op;
            byte[] replyBytes = rc2(Cipher.ENCRYPT_MODE, mac(keyInit(user, inner).toBytes()), user.randomKey,
                    Arrays.copyOfRange(encrypted, encrypted.length - 8, encrypted.length));
            user.tag = Arrays.copyOfRange(replyBytes, replyBytes.length - 8, replyBytes.length);
            reply.hex("encrypted_data", replyBytes);
            return reply;
        case "recover": case "update": case "delete": case "change pwd": case "reset pwd":
            refuse(!enrolled, RoamingErrorCodes.ERR_NO_SUCH_USER);
            user.pending = op;
            return keyInit(user, request);
        case "enroll verify":
            refuse(user == null || !op.equals(user.pending + " verify"), RoamingErrorCodes.ERR_BAD_STATE);
            inner = Msg.parse(unmac(rc2(Cipher.DECRYPT_MODE, request.hex("encrypted_data"), user.randomKey, user.tag)));
            refuse(!Arrays.equals(inner.hex("nonce"), user.nonce), RoamingErrorCodes.ERR_VERIFIER_MISMATCH);
            user.verifier = inner.hex("verifier");
            user.answerVerifier = inner.hex("verifier2").length > 0 ? inner.hex("verifier2") : null;
            user.question = inner.text("question");
            user.pending = null;
            return reply;
        case "recover verify": case "update verify": case "delete verify": case "change pwd verify":
        case "reset pwd verify":
            // A reset proves the key of the answer; a new verifier comes encrypted under the proven one.
            refuse(!enrolled || !op.equals(user.pending + " verify"), RoamingErrorCodes.ERR_BAD_STATE);
            byte[] proven = op.equals("reset pwd verify") ? user.answerVerifier : user.verifier;
            checkProof(request, proven, user.nonce);
            if (request.hex("new_verifier") != null) {
                user.previousVerifier = user.verifier;
                user.verifier = unmac(rc4(request.hex("new_verifier"), proven));
            }
            user.deleted = op.equals("delete verify");
            user.pending = null;
            return reply;
        case "enroll rollback veriifed": case "change pwd rollback verified": case "reset pwd rollback verified":
        case "delete rollback verified":
            refuse(user == null || user.verifier == null, RoamingErrorCodes.ERR_NO_SUCH_USER);
            checkProof(request, user.verifier, user.nonce);
            if (op.startsWith("enroll")) {
                roamingUsers.get(i).remove(userName);
            } else if (op.startsWith("delete")) {
                user.deleted = false;
            } else {
                user.verifier = user.previousVerifier;
            }
            return reply;
        case "clear pending":
            refuse(user == null || !Arrays.equals(request.hex("nonce"), user.nonce), RoamingErrorCodes.ERR_BAD_STATE);
            user.pending = null;
            if (user.verifier == null) {
                roamingUsers.get(i).remove(userName);
            }
            return reply;
        case "get question":
            refuse(!enrolled, RoamingErrorCodes.ERR_NO_SUCH_USER);
            reply.text("question", user.question == null ? "" : user.question);
            return reply;
        default:
            throw new VerisignException(RoamingErrorCodes.ERR_UNSUPPORT_OPERATION);
        }
    }

    /** The reply to a key init: this server's secret exponent applied to the blinded values. */
    private Msg keyInit(RoamingUser user, Msg request) {
        user.nonce = randomBytes(20);
        Msg reply = new Msg();
        reply.hex("nonce", user.nonce);
        reply.put("server_id", serverId);
        reply.hex("data", exponentiate(request.hex("data"), user.secret));
        byte[] data2 = request.hex("data2");
        if (data2 != null && data2.length > 0) {
            reply.hex("data2", exponentiate(data2, user.secret));
            reply.hex("new_data", exponentiate(data2, user.secret));
        }
        return reply;
    }

    /** The storage server. */
    private Msg storage(Msg request) throws Exception {
        String op = request.text("op");
        String userName = request.text("username");
        StoredProfile profile = storedProfiles.get(userName);
        boolean enrolled = profile != null && profile.verifier != null;
        Msg reply = new Msg();

        switch (op) {
        case "epd reserve":
            refuse(enrolled, RoamingErrorCodes.ERR_USER_ALREADY_EXISTS);
            profile = new StoredProfile();
            storedProfiles.put(userName, profile);
            break;
        case "epd enroll":
            // Encrypted under the key and the last reply tag of the shared roaming server.
            RoamingUser shared = roamingUsers.get(SHARED).get(userName);
            refuse(profile == null || enrolled || shared == null || shared.tag == null,
                    RoamingErrorCodes.ERR_BAD_STATE);
            Msg inner = Msg.parse(unmac(rc2(Cipher.DECRYPT_MODE, request.base64("encrypted_data"), shared.randomKey,
                    shared.tag)));
            refuse(!Arrays.equals(inner.hex("nonce"), profile.nonce), RoamingErrorCodes.ERR_VERIFIER_MISMATCH);
            profile.verifier = inner.hex("verifier");
            profile.answerVerifier = inner.hex("verifier2");
            profile.encryptedKey = inner.base64("encrypted_key");
            profile.encryptedKey2 = inner.base64("encrypted_key2");
            profile.encryptedData = inner.base64("encrypted_data");
            break;
        case "epd recover": case "epd update": case "epd delete": case "epd change pwd": case "epd reset pwd":
            refuse(!enrolled, RoamingErrorCodes.ERR_NO_SUCH_USER);
            reply.base64("encrypted_key", profile.encryptedKey);
            if (profile.encryptedKey2 != null) {
                reply.base64("encrypted_key2", profile.encryptedKey2);
            }
            reply.base64("encrypted_data", profile.encryptedData);
            break;
        case "epd update upload": case "epd change pwd upload": case "epd reset pwd upload":
            refuse(!enrolled, RoamingErrorCodes.ERR_NO_SUCH_USER);
            byte[] proven = op.equals("epd reset pwd upload") ? profile.answerVerifier : profile.verifier;
            checkProof(request, proven, profile.nonce);
            if (request.hex("new_verifier") != null) {
                profile.verifier = unmac(rc4(request.hex("new_verifier"), proven));
            }
            profile.encryptedKey = request.base64("encrypted_key");
            profile.encryptedData = request.base64("encrypted_data");
            break;
        case "epd delete verify": case "epd enroll rollback":
            refuse(!enrolled, RoamingErrorCodes.ERR_NO_SUCH_USER);
            checkProof(request, profile.verifier, profile.nonce);
            storedProfiles.remove(userName);
            return reply;
        default:
            throw new VerisignException(RoamingErrorCodes.ERR_UNSUPPORT_OPERATION);
        }
        profile.nonce = randomBytes(20);
        reply.hex("nonce", profile.nonce);
        return reply;
    }

    /**
     * Checks the proof of a key digest: nonce_verifier is SHA-1 of the digest and the nonce, and
     * opmac, when sent, is the op under RC4 keyed with the digest XOR the nonce.
     */
    private static void checkProof(Msg request, byte[] digest, byte[] nonce) throws Exception {
        refuse(digest == null || !Arrays.equals(request.hex("nonce"), nonce)
                || !Arrays.equals(request.hex("nonce_verifier"), sha1(digest, nonce)),
                RoamingErrorCodes.ERR_VERIFIER_MISMATCH);
        byte[] opmac = request.hex("opmac");
        byte[] key = new byte[digest.length];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) (digest[i] ^ nonce[i]);
        }
        refuse(opmac != null && !request.text("op").equals(new String(rc4(opmac, key), StandardCharsets.UTF_8)),
                RoamingErrorCodes.ERR_VERIFIER_MISMATCH);
    }

    private static void refuse(boolean condition, int errorCode) throws VerisignException {
        if (condition) {
            throw new VerisignException(errorCode);
        }
    }

    private static byte[] exponentiate(byte[] value, BigInteger exponent) {
        return new BigInteger(1, value).modPow(exponent, CryptoUtil.getMod()).toByteArray();
    }

    private static byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return bytes;
    }

    private static byte[] sha1(byte[]... parts) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        for (byte[] part : parts) {
            digest.update(part);
        }
        return digest.digest();
    }

    /** The data with its SHA-1 in front, as CryptoUtil.addHash makes it. */
    private static byte[] mac(byte[] data) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(sha1(data));
        out.write(data);
        return out.toByteArray();
    }

    /** The data behind a SHA-1 that must match it. */
    private static byte[] unmac(byte[] data) throws Exception {
        byte[] rest = Arrays.copyOfRange(data, 20, data.length);
        refuse(!Arrays.equals(Arrays.copyOf(data, 20), sha1(rest)), RoamingErrorCodes.ERR_VERIFIER_MISMATCH);
        return rest;
    }

    private static byte[] rc4(byte[] data, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("ARCFOUR");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "ARCFOUR"));
        return cipher.doFinal(data);
    }

    /** RC2 in CBC mode with PKCS#5 padding, all key bits effective, as CryptoUtil uses it. */
    private static byte[] rc2(int mode, byte[] data, byte[] key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("RC2/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "RC2"), new RC2ParameterSpec(key.length * 8, iv));
        return cipher.doFinal(data);
    }

    private static byte[] sign(byte[] data, PrivateKey key) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(key);
        signature.update(data);
        return signature.sign();
    }

    /** The DER RSAPublicKey (modulus, exponent) that RoamingServerInfo reads. */
    private static byte[] rsaPublicKey(KeyPair keys) {
        RSAPublicKey key = (RSAPublicKey) keys.getPublic();
        return new RsaPublicKey(key.getModulus(), key.getPublicExponent()).encode();
    }

    /** A version 1 X.509 certificate of the key, signed by itself. */
    private static byte[] selfSignedCertificate(KeyPair keys) throws Exception {
        Sequence algorithm = new Sequence();
        algorithm.addComponent(new ObjectIdentifier("1.2.840.113549.1.1.5"));
        algorithm.addComponent(new AsnNull());
        Sequence attribute = new Sequence();
        attribute.addComponent(new ObjectIdentifier("2.5.4.3"));
        attribute.addComponent(new PrintableString("Roaming stand-in"));
        AsnSet rdn = new AsnSet();
        rdn.addComponent(attribute);
        Sequence name = new Sequence();
        name.addComponent(rdn);
        Sequence validity = new Sequence();
        validity.addComponent(new UtcTime("250101000000Z"));
        validity.addComponent(new UtcTime("491231235959Z"));

        Sequence tbs = new Sequence();
        tbs.addComponent(new AsnInteger(new BigInteger(64, random)));
        tbs.addComponent(algorithm);
        tbs.addComponent(name);
        tbs.addComponent(validity);
        tbs.addComponent(name);
        tbs.addComponent(Asn1Object.decode(keys.getPublic().getEncoded()));
        Sequence certificate = new Sequence();
        certificate.addComponent(tbs);
        certificate.addComponent(algorithm);
        certificate.addComponent(new BitString(sign(tbs.encode(), keys.getPrivate())));
        return certificate.encode();
    }

    /**
     * A message as RoamingMessage frames it: a 4-byte status, a 2-byte count, then each name and
     * value with a 2-byte and a 4-byte length, all least significant byte first.
     */
    private static class Msg {
        int status;
        final Map<String, byte[]> fields = new LinkedHashMap<>();

        static Msg parse(byte[] bytes) {
            ByteBuffer in = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
            Msg msg = new Msg();
            msg.status = in.getInt();
            for (int count = in.getShort() & 0xffff; count > 0; count--) {
                byte[] name = new byte[in.getShort() & 0xffff];
                in.get(name);
                byte[] value = new byte[in.getInt()];
                in.get(value);
                msg.fields.put(new String(name, StandardCharsets.UTF_8), value);
            }
            return msg;
        }

        byte[] toBytes() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ByteBuffer head = ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN);
            out.writeBytes(head.putInt(status).putShort((short) fields.size()).array());
            for (Map.Entry<String, byte[]> field : fields.entrySet()) {
                byte[] name = field.getKey().getBytes(StandardCharsets.UTF_8);
                out.writeBytes(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) name.length).array());
                out.writeBytes(name);
                out.writeBytes(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(field.getValue().length).array());
                out.writeBytes(field.getValue());
            }
            return out.toByteArray();
        }

        void put(String name, byte[] value) {
            fields.put(name, value);
        }

        void text(String name, String value) {
            put(name, value.getBytes(StandardCharsets.UTF_8));
        }

        void hex(String name, byte[] value) {
            text(name, HexFormat.of().formatHex(value));
        }

        void base64(String name, byte[] value) {
            put(name, Base64.getEncoder().encode(value));
        }

        String text(String name) {
            byte[] value = fields.get(name);
            return value == null ? null : new String(value, StandardCharsets.UTF_8);
        }

        byte[] hex(String name) {
            String value = text(name);
            return value == null ? null : HexFormat.of().parseHex(value);
        }

        byte[] base64(String name) {
            byte[] value = fields.get(name);
            return value == null ? null : Base64.getMimeDecoder().decode(value);
        }
    }
}
