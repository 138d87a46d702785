/*
 * Builds one DefaultHttpClient in a static field when the class loads, so getInstance and
 * getHttpClient always hand out the same pair. Its routes ask the JVM's default ProxySelector, so
 * the proxy system properties redirect every request made through it.
 */
package pt.gan.http;

import java.net.ProxySelector;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;

/**
 * One HttpClient shared by every adapter. Its pooled connection manager lets several tasks use it
 * at once, and its routes follow the system proxy (http.proxyHost and http.proxyPort).
 */
public class HttpConnectionManager {
	private static HttpConnectionManager singletonObject = new HttpConnectionManager();

	private DefaultHttpClient httpClient;

	/**
	 * Constructor made Private to have it as SingleTon
	 * 
	 */
	private HttpConnectionManager() {
		PoolingClientConnectionManager connectionManager = new PoolingClientConnectionManager();
		httpClient = new DefaultHttpClient(connectionManager);
		httpClient.setRoutePlanner(new ProxySelectorRoutePlanner(
				connectionManager.getSchemeRegistry(), ProxySelector.getDefault()));
	}

	public static HttpConnectionManager getInstance() {
		return singletonObject;
	}

	public HttpClient getHttpClient() {
		return httpClient;
	}
}
