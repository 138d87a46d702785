/*
 * Gives adapter subclasses shared HTTP helpers built on the client held by HttpConnectionManager.
 * The GET and POST calls return the response body decoded as text, optionally setting a User-Agent
 * first. A separate helper downloads an image and decodes it into a Bitmap, optionally scaled. The
 * class is abstract and leaves the HttpAdapterInterface methods to subclasses, which call these
 * helpers. The text helpers throw HttpClientException for a null url and let transport and read
 * errors propagate, while the bitmap helper catches IOException and returns null instead.
 */
package pt.gan.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public abstract class HttpAdapter implements HttpAdapterInterface{
	
	   /**
	    * Returns the whole response body as a string. codepage is the charset used when the
	    * response declares none of its own.
	    */
	   public String httpGet(String url, String codepage) throws ClientProtocolException, IOException, HttpClientException{
		   // Create the GET request
		   if (url == null) throw new HttpClientException("url is null");
		   HttpGet req = new HttpGet(url);
		   if (req == null) throw new HttpClientException("req is null");   		   
	   		   
		   // Execute the GET request
		   HttpResponse rsp = HttpConnectionManager.getInstance().getHttpClient().execute(req);
		   if (rsp == null) throw new HttpClientException("rsp is null");   		   
		   
		   return EntityUtils.toString(rsp.getEntity(), codepage);   		   
	   }

	   public String httpGet(String url, String codepage, String userAgent) throws ClientProtocolException, IOException, HttpClientException{
		   // Create the GET request
		   if (url == null) throw new HttpClientException("url is null");
		   HttpGet req = new HttpGet(url);
		   if (req == null) throw new HttpClientException("req is null");

		   HttpClient httpClient = HttpConnectionManager.getInstance().getHttpClient();
		   // The User-Agent is written into the shared client's parameters. It stays in effect for
		   // later requests through that client, including calls that pass no agent, while a null
		   // or blank agent leaves the current value unchanged.
		   if (userAgent != null && userAgent.trim().length() > 0)
			   HttpProtocolParams.setUserAgent(httpClient.getParams(), userAgent);

		   // Execute the GET request
		   HttpResponse rsp = httpClient.execute(req);
		   if (rsp == null) throw new HttpClientException("rsp is null");   		   
		   
		   return EntityUtils.toString(rsp.getEntity(), codepage);   		   
	   }
	   
	   public String httpPost(String url, List<NameValuePair> nameValuePairs, String codepage) throws ClientProtocolException, IOException, HttpClientException{
		   // Create the POST request
		   if (url == null) throw new HttpClientException("url is null");
		   HttpPost req = new HttpPost(url);
		   if (req == null) throw new HttpClientException("req is null");

		   // Set the parameters of the POST request
		   if (nameValuePairs != null) req.setEntity(new UrlEncodedFormEntity(nameValuePairs));

		   // Execute the POST request
		   HttpResponse rsp = HttpConnectionManager.getInstance().getHttpClient().execute(req);
		   if (rsp == null) throw new HttpClientException("rsp is null");   		   
		   
		   return EntityUtils.toString(rsp.getEntity(), codepage);   		   	   
	   }
	   
	   /**
	    * Combines the form body handling of the three-argument POST with the User-Agent handling
	    * of the three-argument GET.
	    */
	   public String httpPost(String url, List<NameValuePair> nameValuePairs, String codepage, String userAgent) throws ClientProtocolException, IOException, HttpClientException{
		   // Create the POST request
		   if (url == null) throw new HttpClientException("url is null");
		   HttpPost req = new HttpPost(url);
		   if (req == null) throw new HttpClientException("req is null");

		   // Set the parameters of the POST request
		   if (nameValuePairs != null) req.setEntity(new UrlEncodedFormEntity(nameValuePairs));

		   HttpClient httpClient = HttpConnectionManager.getInstance().getHttpClient();
		   if (userAgent != null && userAgent.trim().length() > 0)
			   HttpProtocolParams.setUserAgent(httpClient.getParams(), userAgent);

		   // Execute the POST request
		   HttpResponse rsp = httpClient.execute(req);
		   if (rsp == null) throw new HttpClientException("rsp is null");   		   
		   
		   return EntityUtils.toString(rsp.getEntity(), codepage);   		   	   
	   }
	   
	   /**
	    * Returns null when the client or url is null, when the request or stream fails with
	    * IOException, or when the data can't be decoded. When width and height are both positive,
	    * the image is scaled to exactly that size; for example, 64 and 48 give a 64x48 bitmap
	    * whatever the source size. Any zero or negative value keeps the decoded size.
	    */
	   public Bitmap getBitmapFromURL(String url, int width, int height) throws IOException, HttpClientException {
		   HttpClient httpclient = HttpConnectionManager.getInstance().getHttpClient();
		   Bitmap myBitmap = null;
		   HttpResponse rsp;
		   
		   if ((httpclient != null) && (url != null)){
			   // Create the GET request
			   HttpGet req = new HttpGet(url);		   		   

			   InputStream input = null;
			   try {
				   // Execute the GET request
				   rsp = httpclient.execute(req);
				   input = rsp.getEntity().getContent();
	               Bitmap image = BitmapFactory.decodeStream(input);
	               if ((width > 0) && (height > 0)){
	            	   if (image != null) myBitmap = Bitmap.createScaledBitmap(image, width, height, true);
	               }
	               else myBitmap = image;	               
	           } catch (IOException e) {
					Log.e("error", e.getMessage());
	           } finally {
				   // The stream is closed on every path, and a failure while closing is ignored.
				   if (input != null){
					   try {
						   input.close();
					   } catch (IOException ex) {					
					   }
				   }		           
	           }  
		  }
	      return myBitmap;	  
	   }	   
}
