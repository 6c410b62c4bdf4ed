/*
 * Checks the request classes against a real HTTP server on a local port. The one handler records
 * the method, headers and body of each call. It answers with the status in mCode, the body "body
 * <code>" and, when mETag is set, an ETag header. builder() gives every request the same token,
 * user agent and preview flag. send() builds the given class, sends it and returns the first line
 * of the reply.
 */
package com.zaltafen.server.communication;

import static org.junit.Assert.*;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import com.zaltafen.server.communication.exceptions.BaseServerUrlException;
import com.zaltafen.server.communication.exceptions.StatusCodeException;
import com.zaltafen.server.communication.requests.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.Reader;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {
    HttpServer mServer;
    String mUrl, mMethod, mBody, mETag;
    Headers mHeaders;
    int mCode = 200;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build mUrl; backlog
        // 0 uses the system default.
        mServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        mServer.createContext("/", x -> {
            mMethod = x.getRequestMethod();
            mHeaders = x.getRequestHeaders();
            mBody = new String(x.getRequestBody().readAllBytes(), "UTF-8");
            if (mETag != null) x.getResponseHeaders().add("ETag", mETag);
            byte[] b = ("body " + mCode).getBytes();
            // A length of -1 tells the server there is no body, since a 304 reply must carry none.
            x.sendResponseHeaders(mCode, mCode == 304 ? -1 : b.length);
            x.getResponseBody().write(mCode == 304 ? new byte[0] : b);
            x.close();
        });
        mServer.start();
        mUrl = "http://localhost:" + mServer.getAddress().getPort() + "/x";
    }

    @After
    public void stop() {
        // A delay of 0 shuts the server down at once instead of waiting for open exchanges.
        mServer.stop(0);
    }

    AbsRequest.Builder builder() {
        return new AbsRequest.Builder(mUrl).addAuthToken("t1").addUserAgent("ua").isPreviewApp(true);
    }

    <R extends AbsRequest<String, Reader>> String send(Class<R> c, String... p) throws Exception {
        // readLine gives null on an empty reply, which is how a 304 shows up to the tests.
        return new BufferedReader(builder().build(c).sendRequest(p)).readLine();
    }

    @Test
    public void getSendsDefaultHeadersAndETagBackAndPasses304() throws Exception {
        mETag = "\"e1\"";
        assertEquals("body 200", send(GetRequest.class));
        assertEquals("GET", mMethod);
        assertEquals("Token t1", mHeaders.getFirst("Authorization"));
        assertEquals("ua", mHeaders.getFirst("User-Agent"));
        assertEquals("true", mHeaders.getFirst("X-PreviewApp"));
        assertEquals("application/json", mHeaders.getFirst("Accept"));
        assertEquals("application/json", mHeaders.getFirst("Content-Type"));
        mCode = 304;
        // The ETag from the first reply is sent back as If-None-Match, and the 304 is passed
        // through as an empty reader, not as an error.
        assertNull(send(GetRequest.class));
        assertEquals("\"e1\"", mHeaders.getFirst("If-None-Match"));
    }

    @Test
    public void builderMakesPostAndPlainGetAndRefusesOthers() throws Exception {
        // Only the first parameter becomes the POST body; the second is not sent.
        assertEquals("body 200", send(PostRequest.class, "{\"a\":1}", "ignored"));
        assertEquals("POST", mMethod);
        assertEquals("{\"a\":1}", mBody);
        assertEquals("body 200", send(GetRequestWithoutDefaultHeaders.class));
        assertEquals("GET", mMethod);
        // This GET class leaves out the token and preview headers.
        assertNull(mHeaders.getFirst("Authorization"));
        assertNull(mHeaders.getFirst("X-PreviewApp"));
        // The raw cast gets the abstract base class past the generic bound so that the builder's
        // refusal of it can be checked.
        assertThrows(IllegalArgumentException.class, () -> builder().build((Class) AbsRequest.class));
    }

    @Test
    public void errorCodesThrowWithTheBody() throws Exception {
        // Each of these codes throws a StatusCodeException carrying the reply body, with a message
        // that starts with the code and a space.
        for (int code : new int[] {400, 401, 404, 406, 422, 500}) {
            mCode = code;
            StatusCodeException e = assertThrows(StatusCodeException.class, () -> send(PostRequest.class));
            assertEquals("body " + code, e.getBody());
            assertTrue(e.getMessage().startsWith(code + " "));
        }
        // 403 is not among them, and its body is returned as on success.
        mCode = 403;
        assertEquals("body 403", send(GetRequest.class));
    }

    @Test
    public void emptyBaseUrlIsRefused() throws Exception {
        assertThrows(BaseServerUrlException.class, () -> ServerUrlHolder.setBaseServerUrl(""));
        // The refused empty URL is not stored, so the getter still gives the localhost 8080
        // address.
        assertEquals("http://localhost:8080/", ServerUrlHolder.getBaseServerUrl());
    }
}
