package com.zaltafen.server.communication.requests;

import android.text.TextUtils;

import com.zaltafen.server.communication.exceptions.StatusCodeException;
import com.zaltafen.server.communication.tools.DebugLogger;
import com.zaltafen.server.communication.tools.ETagCache;
import com.zaltafen.server.communication.tools.HeaderEntry;
import com.zaltafen.server.communication.tools.HttpRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * This class represents an abstract structure of an HTTP-Request.
 * The class <code>AbsRequest</code> is a generic superclass.
 * There are different generic subclasses which specify the request method.
 */
public abstract class AbsRequest<Params,Result> {

    /**
     * Specifies the default string encoding of this App.
     */
    public static final String ENCODING = "UTF-8";

    /**
     * The default HTTP connection timeout.
     */
    private final static int CONNECTION_TIMEOUT = 15000;


    private String mAuthToken;
    private String mUserAgent;

    private boolean mIsPreviewApp;
    /**
     * The status code of the executed HTTP-Request.
     */
    public int mStatusCode;
    /**
     * The server-URL
     */
    protected String mUrl;

    /**
     * Initialises the protected <code>mUrl</code> field with the given string.
     *
     * @param url the URL as String
     */
    protected AbsRequest(String url) {
        this.mUrl = url;
    }

    /**
     * Sets the given auth token.
     *
     * @param token the auth token
     */
    public void setAuthToken(String token) {
        this.mAuthToken = token;
    }

    /**
     * Sets the user-agent HTTP header field.
     *
     * @param userAgent the header entry
     */
    public void setUserAgent(String userAgent) {
        this.mUserAgent = userAgent;
    }

    /**
     * Sets the isPreView field
     *
     * @param value isPreViewApp
     */
    public void setIsPreviewApp(boolean value) {
        this.mIsPreviewApp = value;
    }

    /**
     * Extracts the input stream from the given response and returns a new buffered reader
     * based on the extracted input stream.
     *
     * @param response the given http-response
     * @return a new buffered reader based on the input stream
     * @throws IOException if the buffer cannot be created
     */
    public BufferedReader getResponseReader(HttpResponse response) throws IOException  {
        BufferedReader reader;
        HttpEntity entity = response.getEntity();
        if(entity != null) {
            InputStream is = entity.getContent();
            // The reader is built without a charset, so the body is decoded with the platform
            // default rather than ENCODING. The caller owns the stream and must close the reader.
            reader = new BufferedReader(new InputStreamReader(is),1024);
        } else {
            // A response without an entity yields an empty reader instead of null, so callers can
            // always read until the end.
            reader = new BufferedReader(new StringReader(""));
        }
        return reader;
    }

    /**
     * Only the first element becomes the body, and any further params are ignored. A null or empty
     * array gives an empty body.
     */
    protected HttpEntity createHttpEntity(String[] params) throws UnsupportedEncodingException {
        final StringEntity entity;
        if(params == null || params.length == 0) {
            // This empty entity is created without an explicit charset, unlike the non-empty
            // branch, which is encoded as UTF-8.
            entity = new StringEntity("");
        } else {
            String requestBody = params[0];
            entity = new StringEntity(requestBody, "UTF-8");
        }
        return entity;
    }

    /**
     * Posts the specified entity to {@link #getUrl()}
     * @param entity the data
     * @param entries to configure the header
     * @return the response from the server
     * @throws IOException if the request fails
     * @throws StatusCodeException if there is a status error code
     * @throws InstantiationException if the etag-cache can't be accessed
     */
    public HttpResponse getHttpPostResponse(HttpEntity entity, HeaderEntry... entries) throws IOException, StatusCodeException, InstantiationException {
        return getHttpResponse("POST", entity, entries);
    }

    /**
     * Performs the specified entity to {@link #getUrl()}
     * @param entity the data
     * @param entries to configure the header
     * @return the response from the server
     * @throws IOException if the request fails
     * @throws StatusCodeException if there is a status error code
     * @throws InstantiationException if the etag-cache can't be accessed
     */
    public HttpResponse getHttpGetResponse(HttpEntity entity, HeaderEntry... entries) throws IOException, StatusCodeException, InstantiationException {
        return getHttpResponse("GET", entity, entries);
    }

    /**
     * Performs without content {@link #getUrl()}
     * @param entries to configure the header
     * @return the response from the server
     * @throws IOException if the request fails
     * @throws StatusCodeException if there is a status error code
     * @throws InstantiationException if the etag-cache can't be accessed
     */
    public HttpResponse getHttpGetResponse(HeaderEntry... entries) throws IOException, StatusCodeException, InstantiationException {
        return getHttpResponse("GET", createEmptyHttpEntity(), entries);
    }

    /**
     * Performs the specified entity to {@link #getUrl()}
     * @param entity the data
     * @param entries to configure the header
     * @return the response from the server
     * @throws IOException if the request fails
     * @throws StatusCodeException if there is a status error code
     * @throws InstantiationException if the etag-cache can't be accessed
     */
    public HttpResponse getHttpPatchResponse(HttpEntity entity, HeaderEntry... entries) throws IOException, StatusCodeException, InstantiationException {
        return getHttpResponse("PATCH", entity, entries);
    }

    /**
     * Performs the specified entity to {@link #getUrl()}
     * @param entity the data
     * @param entries to configure the header
     * @return the response from the server
     * @throws IOException if the request fails
     * @throws StatusCodeException if there is a status error code
     * @throws InstantiationException if the etag-cache can't be accessed
     */
    public HttpResponse getHttpDeleteResponse(HttpEntity entity, HeaderEntry... entries) throws IOException, StatusCodeException, InstantiationException {
        return getHttpResponse("DELETE", entity, entries);
    }

    protected HttpEntity createEmptyHttpEntity() throws UnsupportedEncodingException {
        return new StringEntity("");
    }

    /**
     * Sends this request with defined method, http entity and header entries to the server.
     *
     * @param entity the data
     * @param entries the header entries array
     * @return the response from the server
     * @throws  IOException if the request fails
     */
    private HttpResponse getHttpResponse(String method, HttpEntity entity, HeaderEntry... entries)
            throws IOException, StatusCodeException, InstantiationException {
        // A new client is created for every call, so no connections or cookies carry over between
        // requests.
        final HttpClient httpclient = new DefaultHttpClient();
        final HttpRequest httpRequest = getHttpRequest(method, entries);
        setHttpClientParams(httpclient.getParams());
        httpRequest.setEntity(entity);
        final HttpResponse response = httpclient.execute(httpRequest);
        // The ETag is stored before the status check, so a response whose code makes
        // checkErrorCodes throw still updates the cache.
        saveETag(response);
        checkErrorCodes(response);
        return response;
    }

    /**
     * Sets the user-agent and the timeouts for the given http params.
     *
     * @param params the given http params
     */
    private void setHttpClientParams(HttpParams params) {
        params.setParameter(CoreProtocolPNames.USER_AGENT, mUserAgent);
        // The same 15000 ms value is used for both the socket read timeout and the connection
        // timeout.
        HttpConnectionParams.setSoTimeout(params, CONNECTION_TIMEOUT);
        HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
    }

    /**
     * Returns a http-request based on the given method and the specified header entries array.
     * The header entries are added to a http-request, based on the {@link #getUrl()},
     * a new instance is created.
     * @param method the method
     * @param entries the given header entries array
     * @return a http-request based on the given method
     * @throws InstantiationException if the request can't be created
     */
    private HttpRequest getHttpRequest(String method, HeaderEntry... entries)
            throws InstantiationException {
        String url = getUrl();
        HttpRequest httpRequest = new HttpRequest(url, method);
        for(final HeaderEntry entry : entries) {
            httpRequest.setHeader(entry.mKey, entry.mValue);
        }
        // Default headers are applied after the caller's entries, so a caller entry with the same
        // name (for example Content-Type or Authorization) is overwritten by the default.
        addDefaultRequestHeaders(url, httpRequest);
        return httpRequest;
    }

    protected void addDefaultRequestHeaders(String url, HttpRequest httpRequest) throws InstantiationException {
        // The lookup key is the URL with any "location" part removed, the same key saveETag writes
        // under, so requests that differ only in that part share one cached ETag.
        httpRequest.setHeader("If-None-Match", ETagCache.getETag(removeLocationFromUrlIfNeeded(url)));
        httpRequest.setHeader("Content-Type", "application/json");
        httpRequest.setHeader("Accept", "application/json");
        // A token that was never set produces the literal header value "Token null".
        httpRequest.setHeader("Authorization", ("Token "+mAuthToken));
        httpRequest.setHeader("X-PreviewApp", String.valueOf(mIsPreviewApp));
    }

    private String removeLocationFromUrlIfNeeded(String url) {
        if(!TextUtils.isEmpty(url) && url.contains("location")) {
            int begin = 0;
            // The cut ends one character before "location", so the separator in front of it (such
            // as "?" or "/") is dropped too. For "a/b?location=x" the index of "location" is 4,
            // the end is 3, and the key becomes "a/b". A URL that starts with "location" gives an
            // end of -1 and makes substring throw.
            int end = url.indexOf("location") - 1;
            url = url.substring(begin, end);
        }
        return url;
    }

    /**
     * Checks that the status code within the string response is OK. If not, an error was sent
     * from the server and if needed an exception is thrown.
     *
     * @param response the http response
     * @throws StatusCodeException if the server answered with an error status code
     */
    public void checkErrorCodes(HttpResponse response) throws StatusCodeException, IOException {
        // mStatusCode is overwritten on every checked response and holds only the status of the
        // most recent request.
        mStatusCode = response.getStatusLine().getStatusCode();
        String errorInfoMessage = mStatusCode+" - "+response.getStatusLine().getReasonPhrase();
        DebugLogger.d(errorInfoMessage);
        // Only these six codes throw. Any other code, including other 4xx and 5xx values and 304
        // Not Modified, returns normally and mStatusCode is left for the caller to inspect.
        switch (mStatusCode) {
            case HttpStatus.SC_UNAUTHORIZED:
            case HttpStatus.SC_NOT_FOUND:
            case HttpStatus.SC_UNPROCESSABLE_ENTITY:
            case HttpStatus.SC_NOT_ACCEPTABLE:
            case HttpStatus.SC_INTERNAL_SERVER_ERROR:
            case HttpStatus.SC_BAD_REQUEST:
                // The body is read here to attach it to the exception, which consumes the entity
                // stream, so the response cannot be read again after this throw.
                throw new StatusCodeException(errorInfoMessage, getResponseAsString(response));
        }
    }

    public String getResponseAsString(HttpResponse response) throws IOException {
        BufferedReader br = null;
        StringBuilder  stringbuilder = new StringBuilder();
        HttpEntity entity = response.getEntity();
        // A response without an entity returns an empty string. The reader is closed after reading.
        if (entity != null) {
            InputStream is = entity.getContent();
            br = new BufferedReader(new InputStreamReader(is),1024);
            try {
                while(true) {
                    final String line = br.readLine();
                    if (line == null)
                        break;
                    // readLine strips line terminators, so a multi-line body is joined into one string
                    // with the line breaks removed.
                    stringbuilder.append(line);
                }
            } finally {
                br.close();
            }
        }
        return stringbuilder.toString();
    }

    /**
     * Stores the e-tag from the response to the ETag-cache.
     *
     * @param response the response to store the e-tag
     */
    private void saveETag(HttpResponse response) throws InstantiationException {
        String url = getUrl();
        Header[] headers = response.getAllHeaders();
        for(Header header : headers) {
            // Header names are case-insensitive (a JDK server sends "Etag"). If several ETag
            // headers are present, the last one wins.
            if(header.getName().equalsIgnoreCase("ETag")) {
                ETagCache.saveETag(removeLocationFromUrlIfNeeded(url), header.getValue());
            }
        }
    }

    /**
     * Sends the request to the server.
     *
     * @return the result of the response
     * @throws Exception if the request fails
     */
    public abstract Result sendRequest(Params... params) throws Exception;

    /**
     * The abstract getter to get the url of a request.
     *
     * @return the url as string
     */
    public abstract String getUrl();

    /**
     * The builder class to help simplify creating a certain request.
     */
    public static class Builder {

        private String mUrl;
        private String mAuthToken;
        private String mUserAgent;
        private boolean mIsPreviewApp;

        public Builder(String url) {
            mUrl = url;
        }

        public Builder addAuthToken(String authToken) {
            mAuthToken = authToken;
            return this;
        }

        public Builder addUserAgent(String userAgent) {
            mUserAgent = userAgent;
            return this;
        }

        public Builder isPreviewApp(boolean value) {
            mIsPreviewApp = value;
            return this;
        }

        /**
         * Only the three request classes handled in createRequest are accepted. Any other class
         * throws IllegalArgumentException.
         */
        public <Request extends AbsRequest<String, Reader>> Request build(Class<Request> requestClass) {
            Request request = createRequest(requestClass);
            request.setAuthToken(mAuthToken);
            request.setUserAgent(mUserAgent);
            request.setIsPreviewApp(mIsPreviewApp);
            return request;
        }

        private <Request extends AbsRequest<String,Reader>> Request createRequest(Class<Request> requestClass) {
            Request request;
            // Matching uses exact class equality, so a subclass of a supported request class is
            // rejected.
            if(requestClass.equals(PostRequest.class)) {
                request = requestClass.cast(new PostRequest(mUrl));

            }else if(requestClass.equals(GetRequest.class)) {
                request = requestClass.cast(new GetRequest(mUrl));

            } else if(requestClass.equals(GetRequestWithoutDefaultHeaders.class)) {
                request = requestClass.cast(new GetRequestWithoutDefaultHeaders(mUrl));

            } else {
                throw new IllegalArgumentException(requestClass+" is not supported as request class");
            }
            return request;
        }
    }
}
