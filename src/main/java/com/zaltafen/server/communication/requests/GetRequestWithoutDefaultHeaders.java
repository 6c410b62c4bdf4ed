package com.zaltafen.server.communication.requests;

import com.zaltafen.server.communication.tools.HttpRequest;

/**
 * A GET for plain file downloads: none of the API's default headers are sent.
 */
public class GetRequestWithoutDefaultHeaders extends GetRequest {

    public GetRequestWithoutDefaultHeaders(String url) {
        super(url);
    }

    /**
     * Left empty so no default header is added; everything else behaves like GetRequest.
     */
    @Override
    protected void addDefaultRequestHeaders(String url, HttpRequest httpRequest) {
    }
}
