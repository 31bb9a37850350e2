/*
 * Runs ChannelHandler's RSA key wrapping against the AndroidKeyStoreProvider installed for the
 * test: an AES key wraps and unwraps under the alias built from the storage namespace, a second
 * instance with the same namespace finds the same pair, and deleting the key makes unwrapping fail
 * with the alias named in the message.
 */
package plugin.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import java.util.Locale;

import javax.crypto.spec.SecretKeySpec;

import keystore.AndroidKeyStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import plugins.SecureStorageOptions;

@RunWith(RobolectricTestRunner.class)
public class KeyCipherTest {
    @Test
    public void wrapsAndUnwrapsWithThePairUnderTheAlias() throws Exception {
        AndroidKeyStoreProvider.install();
        Context context = RuntimeEnvironment.getApplication();
        Locale.setDefault(Locale.GERMANY);
        ChannelHandler cipher = new ChannelHandler(context, new SecureStorageOptions("n"));
        // The constructor must leave the German default locale as it was.
        assertEquals(Locale.GERMANY, Locale.getDefault());
        // The alias is the package name, a fixed key name and the namespace, joined by dots.
        assertEquals(context.getPackageName() + ".FlutterSecureStoragePluginKeyOAEP.n", cipher.first);

        SecretKeySpec key = new SecretKeySpec(new byte[16], "AES");
        byte[] wrapped = cipher.wrapKey(key);
        assertArrayEquals(key.getEncoded(), cipher.unwrapKey(wrapped).getEncoded());
        // The same namespace reuses the pair; another namespace gets its own.
        assertArrayEquals(key.getEncoded(), new ChannelHandler(context, new SecureStorageOptions("n")).unwrapKey(wrapped).getEncoded());
        ChannelHandler other = new ChannelHandler(context, new SecureStorageOptions(null));
        // A null namespace yields another alias and so another pair, which cannot open these
        // wrapped bytes.
        assertThrows(Exception.class, () -> other.unwrapKey(wrapped));

        cipher.deleteKey();
        Exception e = assertThrows(Exception.class, () -> cipher.unwrapKey(wrapped));
        assertEquals("No key found under alias: " + cipher.first, e.getMessage());
    }
}
