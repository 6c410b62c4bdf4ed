package com.zaltafen.server.communication.tools;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

import java.net.URI;

/**
 * A request of any method that may carry an entity.
 */
public class HttpRequest extends HttpEntityEnclosingRequestBase {

    private final String mMethod;

    /**
     * Any method name is returned as given, so any verb can carry a body; URI.create throws on a
     * malformed url.
     */
    public HttpRequest(String url, String method) {
        mMethod = method;
        setURI(URI.create(url));
    }

    @Override
    public String getMethod() {
        return mMethod;
    }
}
