package mc;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface a_2 {

    /**
     * Each later constant is built from an earlier one through branch, so changing a, b or c changes
     * every constant after it.
     */
    public final static ASN1ObjectIdentifier a = new ASN1ObjectIdentifier("0.4.0.127.0.7");

    final static ASN1ObjectIdentifier b = a.branch("1.1");
    final static ASN1ObjectIdentifier c = b.branch("4.1");
    final static ASN1ObjectIdentifier d = c.branch("1");
    final static ASN1ObjectIdentifier e = c.branch("2");
    final static ASN1ObjectIdentifier f = c.branch("3");
    final static ASN1ObjectIdentifier g = c.branch("4");
    final static ASN1ObjectIdentifier h = c.branch("5");
    final static ASN1ObjectIdentifier i = c.branch("6");
}
