/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves here: a small working
 * replacement with only the members this app calls. */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
