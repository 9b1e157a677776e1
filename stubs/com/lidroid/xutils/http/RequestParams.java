/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves here: a small working
 * replacement with only the members this app calls. */
package com.lidroid.xutils.http;

import com.lidroid.xutils.http.client.entity.BodyParamsEntity;

public class RequestParams {

    private final String charset;
    private BodyParamsEntity bodyEntity;

    public RequestParams(String charset) {
        this.charset = charset;
    }

    public String getCharset() {
        return charset;
    }

    public BodyParamsEntity getBodyEntity() {
        return bodyEntity;
    }

    public void setBodyEntity(BodyParamsEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }
}
