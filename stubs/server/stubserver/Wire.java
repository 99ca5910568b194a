package stubserver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Wire formats of the Apptics SDK as the backend stand-in reads and writes them: HS256 JWS bodies
 * (jjwt, claim "sub" = JSON text), hand-built gzip JWS bodies (middle segment = base64url(gzip(JSON))),
 * RSA-OAEP (SHA-1) values encrypted with the app's public key, issued bearer tokens, multipart
 * uploads and query strings.
 */
final class Wire {
    private Wire() {}

    /** A request the server refuses; {@code code} goes out as the envelope's error_code. */
    static final class Fail extends RuntimeException {
        final String code;
        Fail(String code, String detail) { super(code + ": " + detail); this.code = code; }
    }

    static final Base64.Decoder URL_DEC = Base64.getUrlDecoder();
    static final Base64.Encoder URL_ENC = Base64.getUrlEncoder().withoutPadding();

    static byte[] hmac(byte[] key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String[] verifiedSegments(String compact, byte[] zak) {
        if (compact == null) throw new Fail("INVALID_REQUEST", "no body");
        String[] p = compact.trim().split("\\.");
        if (p.length != 3) throw new Fail("INVALID_REQUEST", "body is not a compact JWS");
        Map<String, Object> header = Json.parseObject(utf8(URL_DEC.decode(p[0])));
        if (!"HS256".equals(header.get("alg"))) throw new Fail("INVALID_REQUEST", "alg " + header.get("alg"));
        byte[] expected = hmac(zak, p[0] + "." + p[1]);
        if (!MessageDigest.isEqual(expected, URL_DEC.decode(p[2]))) {
            throw new Fail("INVALID_SIGNATURE", "HS256 signature does not match the app key");
        }
        return p;
    }

    /** Body of getJwtEncodedPayloadString: verifies HS256 with zak, returns the parsed "sub" JSON. */
    static Map<String, Object> jwsSubject(String compact, byte[] zak) {
        String[] p = verifiedSegments(compact, zak);
        Map<String, Object> claims = Json.parseObject(utf8(URL_DEC.decode(p[1])));
        if (!"apptics".equals(claims.get("iss"))) throw new Fail("INVALID_REQUEST", "iss " + claims.get("iss"));
        Object sub = claims.get("sub");
        if (!(sub instanceof String)) throw new Fail("INVALID_REQUEST", "no sub claim");
        return Json.parseObject((String) sub);
    }

    /** Body of gzippedString: verifies HS256 with zak, gunzips the middle segment, parses the JSON. */
    static Map<String, Object> gzipJws(String compact, byte[] zak) {
        String[] p = verifiedSegments(compact, zak);
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(URL_DEC.decode(p[1])))) {
            return Json.parseObject(utf8(in.readAllBytes()));
        } catch (IOException e) {
            throw new Fail("INVALID_REQUEST", "payload is not gzip: " + e.getMessage());
        }
    }

    static KeyPair rsaKeyPair() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            return g.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Undoes rsaEncrypt: URL-safe Base64 (padded) of RSA/ECB/OAEPPadding with the public key. */
    static String rsaDecrypt(PrivateKey key, String encoded) {
        if (encoded == null || encoded.isEmpty()) throw new Fail("INVALID_UUID", "no encrypted value");
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/OAEPPadding");
            c.init(Cipher.DECRYPT_MODE, key);
            String urlSafe = encoded.trim().replace('+', '-').replace('/', '_');
            return utf8(c.doFinal(URL_DEC.decode(urlSafe)));
        } catch (Exception e) {
            throw new Fail("INVALID_UUID", "cannot decrypt with the server's private key: " + e);
        }
    }

    /** The session claim: RSA/ECB/PKCS1Padding with the server's private key, which the client opens with the public key. */
    static String rsaSeal(PrivateKey key, String plain) {
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.ENCRYPT_MODE, key);
            return URL_ENC.encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A three-segment token. The client Base64-decodes the middle segment with android.util.Base64
     * DEFAULT and reads the "sessionToken" claim, so that segment is standard Base64 (no padding).
     */
    static String token(Map<String, Object> claims, byte[] secret) {
        String head = URL_ENC.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String body = Base64.getEncoder().withoutPadding().encodeToString(Json.write(claims).getBytes(StandardCharsets.UTF_8));
        return head + "." + body + "." + URL_ENC.encodeToString(hmac(secret, head + "." + body));
    }

    /** Stable positive 12-digit id for (kind, input); never -1. */
    static long idFor(String kind, String input) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest((kind + ":" + input).getBytes(StandardCharsets.UTF_8));
            return 100_000_000_000L + (ByteBuffer.wrap(h).getLong() & Long.MAX_VALUE) % 900_000_000_000L;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    /** One part of the SDK's hand-written multipart body: {name, filename, bytes}. */
    static Object[] multipart(String contentType, byte[] body) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) throw new Fail("INVALID_REQUEST", "no multipart boundary");
        byte[] delim = ("--" + contentType.substring(b + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delim, 0);
        int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
        if (start < 0 || headEnd < 0) throw new Fail("INVALID_REQUEST", "malformed multipart");
        String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
        int end = indexOf(body, ("\r\n" + new String(delim, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1), headEnd);
        if (end < 0) throw new Fail("INVALID_REQUEST", "unterminated multipart");
        byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, end);
        return new Object[]{attr(head, "name"), attr(head, "filename"), content};
    }

    private static String attr(String head, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[;\\s]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    static String utf8(byte[] b) { return new String(b, StandardCharsets.UTF_8); }
}
