package app.iot;

import android.util.Base64;

import com.amazonaws.mobileconnectors.iot.AWSIotKeystoreHelper;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import od.a_2;

import wc.e_2;
import wc.g_2;

@SuppressWarnings("WeakerAccess")
public abstract class IotCertificates {

    static final String keystoreName = "iot_keystore";

    static final String keystorePassword = "default";

    /**
     * Returns null if the keystore file is missing, the entry check fails, or loading throws.
     * connect passes that result on unchanged.
     */
    public static KeyStore loadKeyStore(String filesDir, String uniqueId) {
        if (AWSIotKeystoreHelper.f(filesDir, keystoreName)) {
            if (AWSIotKeystoreHelper.g(keystorePassword, filesDir, keystoreName, uniqueId)) {
                try {
                    return AWSIotKeystoreHelper.d(keystorePassword, filesDir, keystoreName, uniqueId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
   public static String toPemString(KeyPair keyPair) throws IOException, md.d_2 {
        // NO_WRAP gives a single line and NO_PADDING drops trailing '=' characters.
        return Base64.encodeToString(createCertificate(keyPair).a(), Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private static a_2 createCertificate(KeyPair keyPair) throws IOException, md.d_2 {
        dd.a_2 content = fd.a_2.b(keyPair.getPrivate().getEncoded());

        // SHA1 with RSA signer over the private key
        wc.a_2 signer = new md.c_2().b("SHA1WITHRSA");
        wc.a_2 sha1Digest = new md.b_2().a("SHA-1");
        md.a_2 source = new nd.d_2(signer, sha1Digest).b(content);

        // Every certificate gets this same fixed subject, whatever the key pair.
        od.b_2 certGen = new pd.a_2(new uc.c_2("CN=AWS IoT Certificate, O=Amazon"), keyPair.getPublic());
        g_2  extension = new g_2 ();
        extension.a(e_2.J0, true, new wc.b_2(true));
        certGen.a(rc.e_2.f0, extension.c());
        return certGen.b(source);
    }

    /**
     * Each call makes a fresh 2048-bit RSA pair, so any certificate saved earlier no longer
     * matches.
     */
    public static KeyPair generateKeyPair() throws NoSuchAlgorithmException {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
            kpg.initialize(2048, new SecureRandom());
            return kpg.generateKeyPair();
    }
}
