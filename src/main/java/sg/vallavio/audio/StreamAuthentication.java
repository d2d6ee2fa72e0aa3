/*
 * Builds a short-lived HS256-signed JWT carrying an organisation id and appends it to a stream URI
 * as an authtoken query parameter. The key string is decoded as URL-safe Base64 and used as the
 * HMAC secret. Each call to appendTokenForStreamUri signs a fresh token, so tokens are never
 * reused. Equality and hashing use both the id and the key.
 */
package sg.vallavio.audio;

import android.net.Uri;
import android.util.Base64;

import java.security.Key;

import javax.crypto.spec.SecretKeySpec;

import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.lang.JoseException;

/**
 * Handles the generation of JWT based on supplied OID and KEY
 */
public class StreamAuthentication {

    private String oid;
    private String key;

    /**
     * Ctor
     *
     * @param oid Organization ID
     * @param key Secret key
     */
    public StreamAuthentication(String oid, String key) {
        // Only the oid is checked here; the key is first used, and decoded, when a token is
        // generated.
        if (oid == null || oid.isEmpty()) {
            throw new IllegalArgumentException("oid cannot be empty/null");
        }
        this.oid = oid;
        this.key = key;
    }

    /**
     * The token's claims are an expiry ten minutes ahead, an issued-at of now and the oid. Only a
     * JoseException during signing is caught; in that case an empty string is returned, and
     * appendTokenForStreamUri then leaves the URI unchanged.
     */
    private String generateToken() {
        String strToken = "";
        try {
            JwtClaims claims = new JwtClaims();

            claims.setExpirationTimeMinutesInTheFuture(10.0f);
            claims.setIssuedAtToNow();
            claims.setClaim("oid", oid);

            JsonWebSignature jwtObject = new JsonWebSignature();
            jwtObject.setAlgorithmHeaderValue("HS256");
            jwtObject.setHeader("typ", "JWT");
            jwtObject.setPayload(claims.toJson());
            // With key validation turned off, jose4j does not reject the decoded key before
            // signing.
            jwtObject.setDoKeyValidation(false);

            byte[] decodedKey = Base64.decode(key, Base64.URL_SAFE);

            Key k = new SecretKeySpec(decodedKey, "HmacSHA256");

            jwtObject.setKey(k);

            strToken = jwtObject.getCompactSerialization();

        } catch (JoseException e) {
            e.printStackTrace();
        }

        return strToken;
    }

    public Uri appendTokenForStreamUri(Uri uri) {
        Uri modifiedUrl = uri;
        String strToken = generateToken();
        if (strToken != null && !strToken.isEmpty()) {
            String appnededToken = "authtoken=" + strToken;

            if (modifiedUrl.getQueryParameterNames().isEmpty()) {
                modifiedUrl = Uri.parse(modifiedUrl.toString() + "?" +
                        appnededToken);

            } else {
                modifiedUrl = Uri.parse(modifiedUrl.toString() + "&" +
                        appnededToken);
            }
        }
        return modifiedUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StreamAuthentication that = (StreamAuthentication) o;

        // Two instances are equal only if both oid and key match; hashCode below combines the same
        // two fields.
        if (oid != null ? !oid.equals(that.oid) : that.oid != null) return false;
        return key != null ? key.equals(that.key) : that.key == null;

    }

    @Override
    public int hashCode() {
        int result = oid != null ? oid.hashCode() : 0;
        result = 31 * result + (key != null ? key.hashCode() : 0);
        return result;
    }
}
