/*
 * Supplies TLS sockets to Apache HttpClient, checking server certificates against the KeyStore
 * given to the constructor. The constructor builds its own SSLContext from that store's trust
 * managers, and both createSocket overrides take sockets from it rather than from the superclass's
 * context.
 */
package com.solnotro.unse;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * 주어진 KeyStore를 신뢰 저장소로 사용하는 SSLSocketFactory.
 */
public class SFSSLSocketFactory extends SSLSocketFactory
{
	/**
	 * Field initialisers run after super(truststore), so this context exists uninitialised until
	 * the constructor body calls init; no key managers are passed, so no client certificate is
	 * offered.
	 */
	SSLContext sslContext = SSLContext.getInstance( "TLS" );

	public SFSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
															KeyStoreException, UnrecoverableKeyException
	{
		super(truststore);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance( "X509" );
		tmf.init(truststore);
		sslContext.init( null, tmf.getTrustManagers(), null );
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException
	{
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket( socket, host, port, autoClose );
		// The superclass's hostname verifier throws if the certificate does not match host, so a
		// mismatch fails before the socket is returned.
		getHostnameVerifier().verify( host, sslSocket );
		return sslSocket;
	}

	@Override
	public Socket createSocket() throws IOException
	{
		return sslContext.getSocketFactory().createSocket();
	}

}
