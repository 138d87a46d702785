/*
 * A checked exception the HTTP helpers throw for failures such as a null url or response. It
 * offers the four usual Exception constructors.
 */
package pt.gan.http;

public class HttpClientException extends Exception {
	
	private static final long serialVersionUID = 1L;
	
	public HttpClientException() {
		super();
	}
	
	public HttpClientException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
	
	public HttpClientException(String detailMessage) {
		super(detailMessage);
	}
	
	public HttpClientException(Throwable throwable) {
		super(throwable);
	}
	
}
