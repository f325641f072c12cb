/*
 * Contract with three accessors: a byte array, an OutputStream and a Bouncy Castle
 * AlgorithmIdentifier.
 */
package md;

import java.io.OutputStream;

public interface a_2 {

   byte[] c();

   OutputStream a();

   org.bouncycastle.asn1.x509.AlgorithmIdentifier b();
}
