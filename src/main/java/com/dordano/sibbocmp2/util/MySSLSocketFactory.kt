/*
 * Wraps an existing SSLSocketFactory and passes each overridden call through to it. Each
 * createSocket overload takes the socket the wrapped factory returns, casts it to SSLSocket, and
 * sets its enabled protocols before handing it back, so the handshake, which has not started yet,
 * can only use that protocol. Cipher-suite queries are answered by the wrapped factory unchanged.
 */
package com.dordano.sibbocmp2.util

import java.io.IOException
import java.net.InetAddress
import java.net.Socket
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

// Delegates to the wrapped factory and restricts every created socket to TLS 1.2.
class MySSLSocketFactory(private val sslSocketFactory: SSLSocketFactory) : SSLSocketFactory() {
    override fun getDefaultCipherSuites(): Array<String> = sslSocketFactory.defaultCipherSuites

    override fun getSupportedCipherSuites(): Array<String> = sslSocketFactory.supportedCipherSuites

    @Throws(IOException::class)
    override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean): SSLSocket {
        // This overload layers TLS over the already connected socket s; autoClose decides whether
        // closing the TLS socket also closes s.
        val sslSocket = sslSocketFactory.createSocket(s, host, port, autoClose) as SSLSocket
        // Assigning the array replaces the whole protocol list, and throws
        // IllegalArgumentException if the platform does not support TLSv1.2.
        sslSocket.enabledProtocols = arrayOf("TLSv1.2")
        return sslSocket
    }

    @Throws(IOException::class)
    override fun createSocket(host: String, port: Int): Socket {
        val sslSocket = sslSocketFactory.createSocket(host, port) as SSLSocket
        sslSocket.enabledProtocols = arrayOf("TLSv1.2")
        return sslSocket
    }

    @Throws(IOException::class)
    override fun createSocket(
        host: String,
        port: Int,
        localHost: InetAddress,
        localPort: Int
    ): Socket {
        val sslSocket = sslSocketFactory.createSocket(host, port, localHost, localPort) as SSLSocket
        sslSocket.enabledProtocols = arrayOf("TLSv1.2")
        return sslSocket
    }

    @Throws(IOException::class)
    override fun createSocket(host: InetAddress, port: Int): Socket {
        val sslSocket = sslSocketFactory.createSocket(host, port) as SSLSocket
        sslSocket.enabledProtocols = arrayOf("TLSv1.2")
        return sslSocket
    }

    @Throws(IOException::class)
    override fun createSocket(
        address: InetAddress,
        port: Int,
        localAddress: InetAddress,
        localPort: Int
    ): Socket {
        val sslSocket = sslSocketFactory.createSocket(address, port, localAddress, localPort) as SSLSocket
        sslSocket.enabledProtocols = arrayOf("TLSv1.2")
        return sslSocket
    }
}
