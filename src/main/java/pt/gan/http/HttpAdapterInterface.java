/*
 * Declares the operations an adapter provides: fetching a list of headlines for a url and a
 * buttonPressed value, filling a Headlines object's detail and thumbnail, and reset.
 */
package pt.gan.http;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

import pt.gan.bean.Headlines;

public interface HttpAdapterInterface {

	   public ArrayList<?> getHeadlines(String url, int buttonPressed) throws ClientProtocolException, IOException, HttpClientException;
	   public void populateNewsDetail(Headlines headline) throws ClientProtocolException, IOException, HttpClientException;
	   public void populateThumbnail(Headlines headline) throws ClientProtocolException, IOException, HttpClientException;
	   public void reset();
	   
}
