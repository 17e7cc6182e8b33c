/*
 * An SSLSocketFactory over the given trust manager whose sockets enable TLS 1.2 and 1.3 wherever
 * the platform supports them, since older devices leave them off by default.
 */
package com.example.lib_bridging_gift.utils.transport;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Each createSocket overload lets the delegate build the socket and then passes it through
 * enableTls before returning it.
 */
public class SSLSocketFactoryCompat extends SSLSocketFactory {
    private final SSLSocketFactory mDelegate;

    public SSLSocketFactoryCompat(X509TrustManager trustManager) throws Exception {
        SSLContext context = SSLContext.getInstance("TLS");
        // A null SecureRandom lets the platform pick its default source; the given trust manager
        // decides which server certificates are accepted.
        context.init(null, new TrustManager[]{trustManager}, null);
        mDelegate = context.getSocketFactory();
    }

    private Socket enableTls(Socket socket) {
        // Sockets that are not SSLSockets are returned unchanged.
        if (socket instanceof SSLSocket) {
            List<String> protocols = new ArrayList<>();
            for (String protocol : ((SSLSocket) socket).getSupportedProtocols()) {
                // Keeps only the TLS 1.2 and 1.3 names the socket supports; for example, supported
                // {TLSv1, TLSv1.1, TLSv1.2} becomes enabled {TLSv1.2}, which switches the older
                // versions off.
                if (protocol.startsWith("TLSv1.2") || protocol.startsWith("TLSv1.3")) {
                    protocols.add(protocol);
                }
            }
            // When neither version is supported, the socket keeps the delegate's default protocols
            // instead of an empty list, with which no handshake could succeed.
            if (!protocols.isEmpty()) {
                ((SSLSocket) socket).setEnabledProtocols(protocols.toArray(new String[0]));
            }
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        // Cipher suites are not changed; only the protocol versions are.
        return mDelegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return mDelegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over the existing socket s; autoClose decides whether closing the new socket
        // also closes s.
        return enableTls(mDelegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls(mDelegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls(mDelegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(mDelegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(mDelegate.createSocket(address, port, localAddress, localPort));
    }
}
