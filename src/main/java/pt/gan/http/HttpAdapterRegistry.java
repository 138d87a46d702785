/*
 * A single, eagerly created map from string keys to HttpAdapterInterface implementations, reached
 * through getInstance. Entries are added and looked up with ordinary HashMap methods.
 */
package pt.gan.http;

import java.util.HashMap;

public class HttpAdapterRegistry extends HashMap<String, HttpAdapterInterface>{

	private static final long serialVersionUID = -1079993103202953155L;
	private static HttpAdapterRegistry singletonObject = new HttpAdapterRegistry();
	
	private HttpAdapterRegistry() {
	}
	
    public static HttpAdapterRegistry getInstance() {
        return singletonObject;
    }
	
}
