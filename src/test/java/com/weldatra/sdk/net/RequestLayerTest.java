/*
 * Runs SDK requests against a JDK HttpServer on a free loopback port. Before each test,
 * startServer points SdkConfigs at that port. The server's handler stores the method, path,
 * decoded parameters and the sign and Authorization headers in seen, then replies with
 * answerStatus and answerBody. Each test sets the answer, builds a request whose callback
 * completes a CompletableFuture with the status and the response, and calls send, which runs exec
 * and waits for that callback. The tests cover form POST with parsing, a GET that gets an error
 * code, transport failure, and the MD5 helpers behind the sign.
 */
package com.weldatra.sdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.weldatra.sdk.open.bean.SdkConfigs;
import com.weldatra.sdk.sdk.request.UserInfoRequest;
import com.weldatra.sdk.sdk.request.UserLoginRequest;
import com.weldatra.sdk.sdk.response.UserInfoResponse;
import com.weldatra.sdk.sdk.response.UserLoginResponse;
import com.weldatra.sdk.utils.EncrKeyUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * The request layer against a local server that records what it was sent and answers a set body.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestLayerTest {
    private HttpServer server;
    /**
     * Filled by the server's handler thread and read by the test only after the future completes;
     * each request overwrites the previous entries.
     */
    private final Map<String, String> seen = new HashMap<>();
    private int answerStatus = 200;
    private String answerBody = "{}";

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, read back below; a backlog of 0 means the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String query = exchange.getRequestURI().getRawQuery();
            seen.put("method", exchange.getRequestMethod());
            seen.put("path", exchange.getRequestURI().getPath());
            // The raw query if there is one, otherwise the body, decoded as one string, so a GET
            // query and a POST form are compared the same way (for example "package_id=3").
            seen.put("params", URLDecoder.decode(query != null ? query : body, StandardCharsets.UTF_8));
            seen.put("sign", exchange.getRequestHeaders().getFirst("sign"));
            seen.put("auth", exchange.getRequestHeaders().getFirst("Authorization"));
            byte[] out = answerBody.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(answerStatus, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        SdkConfigs.setSdkConfigs("game", "1", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Waits at most 10 seconds for the callback; if it never comes, get throws TimeoutException
     * and the test fails.
     */
    private static <T> Object[] send(BasicHttp<T> request, CompletableFuture<Object[]> result) throws Exception {
        request.exec();
        return result.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void postSendsMarkedFieldsAsFormAndParsesTheAnswer() throws Exception {
        answerBody = "{\"code\":200,\"message\":\"ok\",\"data\":{\"access_token\":\"t1\",\"expires_in\":7200}}";
        CompletableFuture<Object[]> result = new CompletableFuture<>();
        UserLoginRequest request = new UserLoginRequest((status, response) -> result.complete(new Object[]{status, response}));
        request.name = "player1";
        request.password = EncrKeyUtil.stringToMD5("secret1");
        request.game_id = "7";
        request.addHead("sign", "abc");
        Object[] r = send(request, result);

        assertEquals("POST", seen.get("method"));
        assertEquals("/api/authorizations", seen.get("path"));
        assertTrue(seen.get("params"), seen.get("params").contains("name=player1"));
        assertTrue(seen.get("params").contains("game_id=7"));
        assertFalse("null fields are not sent", seen.get("params").contains("channel_id"));
        assertEquals("abc", seen.get("sign"));
        assertTrue(((BaseStatus) r[0]).isSuccessful());
        UserLoginResponse response = (UserLoginResponse) r[1];
        assertTrue(response.isOK());
        assertEquals("t1", response.data.access_token);
        // The JSON number 7200 in the answer is compared as the string "7200".
        assertEquals("7200", response.data.expires_in);
    }

    @Test
    public void getSendsQueryAndAnErrorCodeStillReachesTheCaller() throws Exception {
        // The server answers HTTP 401 with a body code of 401; the status below still reports
        // success, so the failure shows only in the parsed response's code and message.
        answerStatus = 401;
        answerBody = "{\"code\":401,\"message\":\"未登录\"}";
        CompletableFuture<Object[]> result = new CompletableFuture<>();
        UserInfoRequest request = new UserInfoRequest((status, response) -> result.complete(new Object[]{status, response}));
        request.package_id = "3";
        request.addHead("Authorization", "Bearer t1");
        Object[] r = send(request, result);

        assertEquals("GET", seen.get("method"));
        // An exact match, so package_id is the only parameter sent.
        assertEquals("package_id=3", seen.get("params"));
        assertEquals("Bearer t1", seen.get("auth"));
        assertTrue(((BaseStatus) r[0]).isSuccessful());
        UserInfoResponse response = (UserInfoResponse) r[1];
        assertFalse(response.isOK());
        assertEquals(401, response.code());
        assertEquals("未登录", response.message);
    }

    @Test
    public void transportFailureIsAnUnsuccessfulStatus() throws Exception {
        // With the server stopped, nothing listens on the configured port, so the request fails
        // before any answer is parsed.
        server.stop(0);
        CompletableFuture<Object[]> result = new CompletableFuture<>();
        Object[] r = send(new UserInfoRequest((status, response) -> result.complete(new Object[]{status, response})), result);

        assertFalse(((BaseStatus) r[0]).isSuccessful());
        assertNotNull(((BaseStatus) r[0]).getThrowable());
        assertNull(r[1]);
    }

    @Test
    public void signIsTheMd5OfTheSortedNonNullParameters() {
        // The expected digest is 32 lowercase hex characters, which fixes the output format; an
        // empty input gives an empty string, not a digest.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", EncrKeyUtil.stringToMD5("123456"));
        assertEquals("", EncrKeyUtil.stringToMD5(""));
        Map<String, String> map = new HashMap<>();
        map.put("name", "p");
        map.put("game_id", "1");
        map.put("oaid", null);
        // Traced: the non-null keys are sorted to game_id, name, oaid is dropped because it is
        // null, the pairs are joined with & into "game_id=1&name=p", and the result equals the MD5
        // of that string.
        assertEquals(EncrKeyUtil.stringToMD5("game_id=1&name=p"), EncrKeyUtil.getRequestParamString(map));
    }
}
