/*
 * Creates an RSA key pair, builds a signed PKCS#10 certificate request from it as Base64 text, and
 * loads the keystore that AwsIotService writes. keystoreName and keystorePassword are package-wide
 * and shared with AwsIotService, so both classes reach the same file and alias. The alias is the
 * caller's uniqueId, which AwsIotService fills with its clientId.
 */
package app.iot;

import android.util.Base64;

import com.amazonaws.mobileconnectors.iot.AWSIotKeystoreHelper;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.util.PrivateKeyFactory;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.bc.BcRSAContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

@SuppressWarnings("WeakerAccess")
public abstract class IotCertificates {

    static final String keystoreName = "iot_keystore";

    static final String keystorePassword = "default";

    /**
     * Returns null in three cases: the keystore file is absent, it has no entry for uniqueId, or
     * loading throws. In the last case the stack trace is printed.
     */
    public static KeyStore loadKeyStore(String filesDir, String uniqueId) {
        if (AWSIotKeystoreHelper.isKeystorePresent(filesDir, keystoreName)) {
            if (AWSIotKeystoreHelper.keystoreContainsAlias(keystorePassword, filesDir, keystoreName, uniqueId)) {
                try {
                    return AWSIotKeystoreHelper.getIotKeystore(keystorePassword, filesDir, keystoreName, uniqueId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
   public static String toPemString(KeyPair keyPair) throws IOException, OperatorCreationException {
        // The output is bare Base64 of the DER-encoded request, on one line and without '='
        // padding, with no PEM header lines.
        return Base64.encodeToString(createCertificate(keyPair).getEncoded(), Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /**
     * Despite the name, this builds a certificate signing request and not a certificate. It is
     * signed with the private key of the pair and carries the public key.
     */
    private static PKCS10CertificationRequest createCertificate(KeyPair keyPair) throws IOException, OperatorCreationException {
        AsymmetricKeyParameter content = PrivateKeyFactory.createKey(keyPair.getPrivate().getEncoded());

        // SHA1 with RSA signer over the private key
        AlgorithmIdentifier signer = new DefaultSignatureAlgorithmIdentifierFinder().find("SHA1WITHRSA");
        AlgorithmIdentifier sha1Digest = new DefaultDigestAlgorithmIdentifierFinder().find("SHA-1");
        ContentSigner source = new BcRSAContentSignerBuilder(signer, sha1Digest).build(content);

        // The subject name is fixed, so every request carries the same subject and differs only in
        // its key.
        PKCS10CertificationRequestBuilder certGen = new JcaPKCS10CertificationRequestBuilder(new X500Name("CN=AWS IoT Certificate, O=Amazon"), keyPair.getPublic());
        ExtensionsGenerator extension = new ExtensionsGenerator();
        // Marked critical, with the CA flag set to true, and sent as a PKCS#9 extension-request
        // attribute.
        extension.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
        certGen.addAttribute(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest, extension.generate());
        return certGen.build(source);
    }

    public static KeyPair generateKeyPair() throws NoSuchAlgorithmException {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
            // Uses 2048-bit keys. Each call makes a new pair, so the key passed to saveCertificate
            // must come from the same call as the request.
            kpg.initialize(2048, new SecureRandom());
            return kpg.generateKeyPair();
    }
}
