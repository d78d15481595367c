/*
 * Keeps one secret string in the "native-auth" SharedPreferences under "token", encrypted with
 * AES-GCM by an Android Keystore key named "refresh-token". saveToken reuses that key or creates
 * it on first use, encrypts the value, and stores the length-prefixed IV plus ciphertext as
 * Base64. getToken reverses this. If the key has vanished, it deletes the stored entry and returns
 * null. Keystore I/O failures reach callers as GeneralSecurityException.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public final class SecureTokenStore {
    public final SharedPreferences prefs;

    public SecureTokenStore(Context context) {
        this.prefs = context.getSharedPreferences("native-auth", Context.MODE_PRIVATE);
    }

    // Stored value is Base64 of [iv length][iv][ciphertext].
    public final String getToken() throws GeneralSecurityException {
        String encoded = this.prefs.getString("token", null);
        if (encoded == null) return null;
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        try {
            // The AndroidKeyStore must be loaded, with a null parameter, before aliases or keys
            // can be queried.
            keyStore.load(null);
        } catch (IOException e) {
            throw new GeneralSecurityException(e);
        }
        // Without the key the ciphertext can never be decrypted, so the orphaned entry is removed
        // rather than kept.
        if (!keyStore.containsAlias("refresh-token")) {
            this.prefs.edit().remove("token").commit();
            return null;
        }
        byte[] combined = Base64.decode(encoded, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // Example with a 12-byte IV: bytes 1 to 12 hold the IV and the ciphertext starts at index
        // 13, with length total minus 13. The 128-bit GCM tag sits at the end of the ciphertext,
        // and doFinal fails if it does not verify.
        byte ivLength = combined[0];
        cipher.init(Cipher.DECRYPT_MODE, keyStore.getKey("refresh-token", null), new GCMParameterSpec(128, combined, 1, ivLength));
        return new String(cipher.doFinal(combined, ivLength + 1, combined.length - 1 - ivLength), StandardCharsets.UTF_8);
    }

    public final void saveToken(String value) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        try {
            keyStore.load(null);
        } catch (IOException e) {
            throw new GeneralSecurityException(e);
        }
        
        SecretKey secretKey;
        if (keyStore.containsAlias("refresh-token")) {
            secretKey = (SecretKey) keyStore.getKey("refresh-token", null);
        } else {
            // The key is created inside the Keystore and restricted to GCM without padding,
            // matching the cipher used in both methods.
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
            KeyGenParameterSpec keySpec = new KeyGenParameterSpec.Builder(
                "refresh-token",
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT
            )
            .setBlockModes("GCM")
            .setEncryptionPaddings("NoPadding")
            .build();
            keyGenerator.init(keySpec);
            secretKey = keyGenerator.generateKey();
        }
        
        // No IV is passed, so the provider picks a fresh one for each encryption; it is read back
        // next so it can be stored.
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        byte[] iv = cipher.getIV();
        byte[] cipherText = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
        byte[] combined = new byte[1 + iv.length + cipherText.length];
        combined[0] = (byte) iv.length;
        System.arraycopy(iv, 0, combined, 1, iv.length);
        System.arraycopy(cipherText, 0, combined, 1 + iv.length, cipherText.length);
        // commit writes synchronously and reports success, so a failed write surfaces as an
        // exception instead of being lost.
        boolean success = this.prefs
            .edit()
            .putString("token", Base64.encodeToString(combined, Base64.NO_WRAP))
            .commit();
        if (!success) {
            throw new GeneralSecurityException("The refresh token could not be saved");
        }
    }
}
