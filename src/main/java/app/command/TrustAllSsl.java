/*
 * Builds an SSLSocketFactory and a HostnameVerifier that use the platform's default certificate
 * and host checks. The trust managers come from the default TrustManagerFactory, and the verifier
 * is HttpsURLConnection's default.
 */
package app.command;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/** 使用系统默认的证书校验 */
public class TrustAllSsl {

    /** 安装使用系统默认证书校验的方案 */
    public static SSLSocketFactory createSslSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("SSL");
            // A null key manager array means no client certificate is offered; any setup failure
            // surfaces as an unchecked RuntimeException.
            sslContext.init(
                    null,
                    createTrustAllManagers(),
                    new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** 创建主机名验证器 */
    public static HostnameVerifier createTrustAllVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }

    // 创建信任管理器数组
    private static TrustManager[] createTrustAllManagers() {
        try {
            TrustManagerFactory factory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Passing a null KeyStore makes the factory load the system's default trusted
            // certificates.
            factory.init((KeyStore) null);
            return factory.getTrustManagers();
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

}
