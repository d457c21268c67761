// Stand-in for the volunteer app's backend (utils/API.java BASE_URL, https://www.volunteer-service.example),
// which cannot be reached from here; a small working replacement written from the app's callers.
// This file: the Alibaba OSS bucket the app uploads media to.
package server.volunteer;

import com.sun.net.httpserver.Headers;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The object storage the app uploads its photos and videos to with the Alibaba OSS SDK. With an IP
 * endpoint the SDK addresses objects path-style: PUT http://host:port/<bucket>/<objectKey>, signed
 * with the temporary credentials from GetAliToken ("Authorization: OSS <keyId>:<signature>" plus
 * the x-oss-security-token header). A PUT is checked like the real service checks it and answered
 * with 200, the ETag (MD5) and x-oss-hash-crc64ecma, which the SDK compares with its own CRC64.
 * Objects are public to read: GET/HEAD of the same URL serves them back.
 */
final class ObjectStore {

    static final class StoredObject {
        final String contentType;
        final byte[] data;
        final String etag;
        final long crc64;

        StoredObject(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
            this.etag = md5Hex(data);
            this.crc64 = crc64(data);
        }
    }

    private final Map<String, StoredObject> objects = new HashMap<>();

    void put(String key, String contentType, byte[] data) {
        objects.put(key, new StoredObject(contentType, data));
    }

    boolean has(String key) {
        return objects.containsKey(key);
    }

    /** Handles a request under /<bucket>/; the caller holds the store's lock. */
    Reply handle(Store store, String method, String key, Headers headers, byte[] body) {
        if (key.isEmpty()) {
            return error(400, "InvalidObjectName", "The object name is empty.");
        }
        if ("PUT".equals(method)) {
            // Only the Authorization header and the security token are checked here. Real OSS also
            // rejects a Date too far from its clock (RequestTimeTooSkewed) and a Content-MD5 that
            // does not match the body (InvalidDigest); this stub compares neither.
            Reply denied = checkSignature(store, method, "/" + store.bucket + "/" + key, headers);
            if (denied != null) {
                return denied;
            }
            String type = headers.getFirst("Content-Type");
            StoredObject o = new StoredObject(type == null ? "application/octet-stream" : type, body);
            objects.put(key, o);
            Reply r = Reply.raw(200, null, new byte[0]);
            r.headers.put("ETag", "\"" + o.etag + "\"");
            r.headers.put("x-oss-hash-crc64ecma", Long.toUnsignedString(o.crc64));
            r.headers.put("Content-MD5", Base64.getEncoder().encodeToString(md5(body)));
            r.headers.put("x-oss-request-id", store.newSecret());
            return r;
        }
        if ("GET".equals(method) || "HEAD".equals(method)) {
            StoredObject o = objects.get(key);
            if (o == null) {
                return error(404, "NoSuchKey", "The specified key does not exist.");
            }
            byte[] data = o.data;
            int status = 200;
            String range = headers.getFirst("Range");
            Reply r;
            if (range != null && range.startsWith("bytes=") && data.length > 0) {
                String[] p = range.substring(6).split("-", -1);
                long from;
                long to;
                try {
                    from = p[0].isEmpty() ? data.length - Long.parseLong(p[1]) : Long.parseLong(p[0]);
                    to = p[0].isEmpty() || p[1].isEmpty() ? data.length - 1 : Long.parseLong(p[1]);
                } catch (NumberFormatException e) {
                    return error(400, "InvalidArgument", "Bad Range header.");
                }
                from = Math.max(0, from);
                to = Math.min(to, data.length - 1);
                // An unsatisfiable range gets 416 in this stub. OSS by default ignores such a
                // range and returns the whole object with 200.
                if (from > to) {
                    r = error(416, "InvalidRange", "The requested range cannot be satisfied.");
                    r.headers.put("Content-Range", "bytes */" + data.length);
                    return r;
                }
                status = 206;
                r = Reply.raw(status, o.contentType, Arrays.copyOfRange(data, (int) from, (int) to + 1));
                r.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            } else {
                r = Reply.raw(status, o.contentType, data);
            }
            r.headers.put("ETag", "\"" + o.etag + "\"");
            r.headers.put("Accept-Ranges", "bytes");
            r.headers.put("x-oss-hash-crc64ecma", Long.toUnsignedString(o.crc64));
            return r;
        }
        // DELETE, POST and any other method get 405 in this stub, while OSS serves those
        // operations on objects.
        return error(405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
    }

    /** OSS header signature (V1): HMAC-SHA1 over verb, MD5, type, date, x-oss-* headers, resource. */
    private Reply checkSignature(Store store, String method, String resource, Headers headers) {
        String auth = headers.getFirst("Authorization");
        if (auth == null || !auth.startsWith("OSS ") || auth.indexOf(':') < 0) {
            return error(403, "AccessDenied", "Anonymous user has no right to access this bucket.");
        }
        String keyId = auth.substring(4, auth.lastIndexOf(':'));
        String signature = auth.substring(auth.lastIndexOf(':') + 1);
        Store.Credentials c = store.credentials.get(keyId);
        if (c == null) {
            return error(403, "InvalidAccessKeyId", "The OSS Access Key Id you provided does not exist in our records.");
        }
        if (c.expires < store.now()) {
            return error(403, "SecurityTokenExpired", "The security token you provided has expired.");
        }
        if (!c.securityToken.equals(headers.getFirst("x-oss-security-token"))) {
            return error(403, "InvalidSecurityToken", "The security token you provided is invalid.");
        }
        TreeMap<String, String> ossHeaders = new TreeMap<>();
        for (Map.Entry<String, java.util.List<String>> e : headers.entrySet()) {
            String name = e.getKey().toLowerCase();
            if (name.startsWith("x-oss-")) {
                ossHeaders.put(name, String.join(",", e.getValue()).trim());
            }
        }
        StringBuilder toSign = new StringBuilder();
        toSign.append(method).append('\n')
                .append(nonNull(headers.getFirst("Content-MD5"))).append('\n')
                .append(nonNull(headers.getFirst("Content-Type"))).append('\n')
                .append(nonNull(headers.getFirst("Date"))).append('\n');
        for (Map.Entry<String, String> e : ossHeaders.entrySet()) {
            toSign.append(e.getKey()).append(':').append(e.getValue()).append('\n');
        }
        // The resource here is only the bucket and key path. OSS V1 signing also appends signed
        // subresources from the query string, such as acl or uploadId.
        toSign.append(resource);
        String expected;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(c.accessKeySecret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] sig = mac.doFinal(toSign.toString().getBytes(StandardCharsets.UTF_8));
            expected = Base64.getEncoder().encodeToString(sig);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        if (!expected.equals(signature)) {
            return error(403, "SignatureDoesNotMatch",
                    "The request signature we calculated does not match the signature you provided.");
        }
        return null;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /** The XML error body OSS answers with; the SDK reads Code and Message from it. */
    static Reply error(int status, String code, String message) {
        // The body RequestId and the x-oss-request-id header come from two separate nanoTime
        // calls, so they can differ. OSS gives one request ID in both places.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + code + "</Code>\n  <Message>"
                + message + "</Message>\n  <RequestId>" + Long.toHexString(System.nanoTime()) + "</RequestId>\n</Error>\n";
        Reply r = Reply.raw(status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
        r.headers.put("x-oss-request-id", Long.toHexString(System.nanoTime()));
        return r;
    }

    static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5Hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : md5(data)) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    private static final long[] CRC_TABLE = new long[256];

    static {
        // ECMA-182 polynomial, reflected (the CRC-64 OSS reports in x-oss-hash-crc64ecma)
        long poly = 0xC96C5795D7870F42L;
        for (int i = 0; i < 256; i++) {
            long crc = i;
            for (int j = 0; j < 8; j++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ poly : crc >>> 1;
            }
            CRC_TABLE[i] = crc;
        }
    }

    static long crc64(byte[] data) {
        long crc = ~0L;
        for (byte b : data) {
            crc = CRC_TABLE[(int) ((crc ^ b) & 0xff)] ^ (crc >>> 8);
        }
        return ~crc;
    }
}
