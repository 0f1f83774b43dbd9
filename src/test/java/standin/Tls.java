package standin;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * A certificate for the fixed HTTPS hosts of the code (which the hosts file points here), made
 * the trusted one of this JVM.
 */
public class Tls {
    private static SSLContext serverContext;

    public static synchronized SSLContext serverContext() throws Exception {
        if (serverContext == null) {
            HeldCertificate cert = new HeldCertificate.Builder()
                    .addSubjectAlternativeName("api.myip.la")
                    .addSubjectAlternativeName("manifest.video.example")
                    .build();
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry("standin", cert.certificate());
            // kept for the whole run: the JVM reads the trust store whenever a client is built
            File file = new File("target/standin-trust.p12");
            try (FileOutputStream out = new FileOutputStream(file)) {
                trust.store(out, "standin".toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", "standin");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            serverContext = new HandshakeCertificates.Builder().heldCertificate(cert).build().sslContext();
        }
        return serverContext;
    }
}
