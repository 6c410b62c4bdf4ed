/*
 * sendRequest turns its params into an HTTP entity through the base class, posts it to the URL
 * given at construction, and returns the response as a Reader.
 */
package com.zaltafen.server.communication.requests;

import java.io.Reader;

/**
 * POSTs its first param as the body.
 */
public class PostRequest extends AbsRequest<String, Reader> {

    public PostRequest(String url) {
        super(url);
    }

    @Override
    public Reader sendRequest(String... params) throws Exception {
        return getResponseReader(getHttpPostResponse(createHttpEntity(params)));
    }

    @Override
    public String getUrl() {
        return mUrl;
    }
}
