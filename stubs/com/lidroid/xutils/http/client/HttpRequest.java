/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves here: a small working
 * replacement with only the members this app calls. */
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}
