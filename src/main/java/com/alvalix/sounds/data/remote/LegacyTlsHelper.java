package com.alvalix.sounds.data.remote;

import android.content.Context;
import android.os.Build;

import com.alvalix.sounds.R;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * TLS for Android versions whose system store lacks current roots: the system roots plus the
 * certificates bundled in R.raw.alvalix_ca_bundle.
 */
public final class LegacyTlsHelper {
    private LegacyTlsHelper() {
    }

    /**
     * Android 7.1.1 (API 25) is the first release that trusts ISRG Root X1, the root behind
     * Let's Encrypt certificates; older releases need the bundle.
     */
    public static boolean isLegacyAndroid() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1;
    }

    /**
     * Sets a socket factory and trust manager trusting the system roots and the bundle. On any
     * failure the builder keeps the system defaults.
     */
    public static void apply(Context context, OkHttpClient.Builder builder) {
        try {
            KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
            store.load(null, null);
            int index = 0;
            for (X509Certificate cert : trustManager(null).getAcceptedIssuers()) {
                store.setCertificateEntry("system" + index++, cert);
            }
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            try (InputStream in = context.getResources().openRawResource(R.raw.alvalix_ca_bundle)) {
                for (Certificate cert : factory.generateCertificates(in)) {
                    store.setCertificateEntry("bundle" + index++, cert);
                }
            }
            X509TrustManager manager = trustManager(store);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{manager}, null);
            builder.sslSocketFactory(sslContext.getSocketFactory(), manager);
        } catch (Exception ignored) {
            // The system defaults stay in place.
        }
    }

    /**
     * The X509 trust manager for the given store; null gives the system's own.
     */
    private static X509TrustManager trustManager(KeyStore store) throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(store);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) return (X509TrustManager) manager;
        }
        throw new IllegalStateException("No X509TrustManager");
    }
}
