/*
 * Builds an X509Certificate from an encoded byte array by streaming the bytes into the platform's
 * X.509 CertificateFactory.
 */
package cert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class CertificateParser {

    /**
     * One X.509 certificate from DER bytes or PEM text.
     */
    public static X509Certificate parse(byte[] encoded) throws CertificateException, IOException {
        try (InputStream in = new ByteArrayInputStream(encoded)) {
            // The factory reads one certificate from the stream and throws CertificateException
            // when the bytes do not parse. An X.509 factory yields X509Certificate objects, so the
            // cast holds.
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
    }
}
