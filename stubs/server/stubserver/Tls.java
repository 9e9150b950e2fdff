// Part of the stand-in backend for the app: a replacement for the app's real server, which can't be had.
package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.UUID;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** A self-signed key pair for localhost, made at start by the JDK's own keytool. */
final class Tls {
    record Identity(SSLContext context, Certificate certificate) {}

    private Tls() {}

    static Identity selfSigned(Path dir) throws Exception {
        Path file = dir.resolve("stub.p12");
        String pass = UUID.randomUUID().toString();
        String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "EC",
                "-validity", "3650", "-dname", "CN=localhost",
                "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", file.toString(), "-storepass", pass, "-keypass", pass, "-noprompt")
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(file)) {
            ks.load(in, pass.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return new Identity(ctx, ks.getCertificate("stub"));
    }

    /**
     * Makes TLS clients created later in this process (the app's, when it runs beside the server) trust this
     * server's certificate, and only it: a trust store holding it, set as the process's default.
     */
    static void trustInThisProcess(Path dir, Certificate certificate) throws Exception {
        Path file = dir.resolve("trust.p12");
        String pass = UUID.randomUUID().toString();
        KeyStore ts = KeyStore.getInstance("PKCS12");
        ts.load(null, null);
        ts.setCertificateEntry("stub", certificate);
        try (OutputStream out = Files.newOutputStream(file)) {
            ts.store(out, pass.toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.toString());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", pass);
    }
}
