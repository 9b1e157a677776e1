/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves here: a small working
 * replacement with only the members this app calls. */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
