package crypto;

import android.content.Context;

import java.io.IOException;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Wraps and unwraps a secret key with a key pair kept in the device's key store. */
public interface KeyCipher {
    Cipher createCipher(Context context);

    /**
     * Reverses wrapKey; the bytes must come from wrapKey with the same stored key pair.
     */
    Key unwrapKey(byte[] wrapped) throws Exception;

    byte[] wrapKey(SecretKeySpec key) throws Exception;

    void deleteKey() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException;
}
