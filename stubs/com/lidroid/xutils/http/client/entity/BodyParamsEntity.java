/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves here: a small working
 * replacement with only the members this app calls. */
package com.lidroid.xutils.http.client.entity;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/** Name/value pairs sent as an application/x-www-form-urlencoded body. */
public class BodyParamsEntity {

    private final List<String[]> params = new ArrayList<String[]>();

    public void addParameter(String name, String value) {
        params.add(new String[] { name, value });
    }

    public String encode(String charset) {
        Charset cs = Charset.forName(charset);
        StringBuilder body = new StringBuilder();
        for (String[] p : params) {
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(p[0], cs)).append('=').append(URLEncoder.encode(p[1], cs));
        }
        return body.toString();
    }

    @Override
    public String toString() {
        return encode("UTF-8");
    }
}
