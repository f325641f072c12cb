// Stands in for the AWS IoT device SDK for Android: its keystore helper, on a real PKCS12 KeyStore file
// (keystorePath/keystoreName) that holds each certificate with its private key under an alias.
package com.amazonaws.mobileconnectors.iot;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

public final class AWSIotKeystoreHelper {

    private AWSIotKeystoreHelper() {
    }

    public static boolean isKeystorePresent(String keystorePath, String keystoreName) {
        return new File(keystorePath, keystoreName).isFile();
    }

    public static boolean keystoreContainsAlias(String certId, String keystorePath, String keystoreName, String keystorePassword) {
        try {
            return load(keystorePath, keystoreName, keystorePassword).containsAlias(certId);
        } catch (Exception e) {
            return false;
        }
    }

    public static KeyStore getIotKeystore(String certId, String keystorePath, String keystoreName, String keystorePassword) {
        try {
            KeyStore file = load(keystorePath, keystoreName, keystorePassword);
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(null, null);
            char[] password = keystorePassword.toCharArray();
            keyStore.setKeyEntry(certId, file.getKey(certId, password), password, file.getCertificateChain(certId));
            return keyStore;
        } catch (Exception e) {
            throw new IllegalStateException("keystore " + keystoreName + " has no usable entry " + certId, e);
        }
    }

    public static void deleteKeystoreAlias(String certId, String keystorePath, String keystoreName, String keystorePassword) {
        try {
            KeyStore keyStore = load(keystorePath, keystoreName, keystorePassword);
            keyStore.deleteEntry(certId);
            store(keyStore, keystorePath, keystoreName, keystorePassword);
        } catch (Exception e) {
            throw new IllegalStateException("can't delete " + certId + " from " + keystoreName, e);
        }
    }

    public static void saveCertificateAndPrivateKey(String certId, String certPem, PrivateKey privateKey,
                                                    String keystorePath, String keystoreName, String keystorePassword) {
        try {
            Certificate certificate = CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(certPem.getBytes(StandardCharsets.US_ASCII)));
            KeyStore keyStore;
            if (isKeystorePresent(keystorePath, keystoreName)) {
                keyStore = load(keystorePath, keystoreName, keystorePassword);
            } else {
                keyStore = KeyStore.getInstance("PKCS12");
                keyStore.load(null, null);
            }
            keyStore.setKeyEntry(certId, privateKey, keystorePassword.toCharArray(), new Certificate[]{certificate});
            store(keyStore, keystorePath, keystoreName, keystorePassword);
        } catch (Exception e) {
            throw new IllegalStateException("can't save " + certId + " in " + keystoreName, e);
        }
    }

    private static KeyStore load(String keystorePath, String keystoreName, String keystorePassword) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(keystorePath, keystoreName))) {
            keyStore.load(in, keystorePassword.toCharArray());
        }
        return keyStore;
    }

    private static void store(KeyStore keyStore, String keystorePath, String keystoreName, String keystorePassword) throws Exception {
        try (OutputStream out = new FileOutputStream(new File(keystorePath, keystoreName))) {
            keyStore.store(out, keystorePassword.toCharArray());
        }
    }
}
