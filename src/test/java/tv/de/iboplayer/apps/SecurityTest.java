/*
 * Checks Security.verifyPurchase in two ways: it must throw IOException for the placeholder key
 * string, and with a freshly generated RSA key it must accept a SHA1withRSA signature only over
 * the exact payload that was signed.
 */
package tv.de.iboplayer.apps;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    @Test
    public void placeholderKeyRefusesAndOnlyTheKeysOwnSignaturePasses() throws Exception {
        assertThrows(IOException.class, () -> Security.verifyPurchase("YOUR_BASE64_LICENSE_KEY", "{}", "c2ln"));

        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update("{\"productId\":\"iboplayer_product\"}".getBytes());
        // NO_WRAP keeps the signature and key as single unbroken base64 strings.
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        String key = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
        assertTrue(Security.verifyPurchase(key, "{\"productId\":\"iboplayer_product\"}", signature));
        // The same signature over a different payload must fail.
        assertFalse(Security.verifyPurchase(key, "{\"productId\":\"other\"}", signature));
    }
}
