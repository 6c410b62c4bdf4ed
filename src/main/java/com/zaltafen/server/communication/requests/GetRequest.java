/*
 * Sends a GET to the URL given at construction and returns the response as a Reader; sendRequest
 * ignores its params.
 */
package com.zaltafen.server.communication.requests;

import java.io.Reader;

public class GetRequest extends AbsRequest<String, Reader> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    public Reader sendRequest(String... params) throws Exception {
        return getResponseReader(getHttpGetResponse());
    }

    @Override
    public String getUrl() {
        return mUrl;
    }
}
