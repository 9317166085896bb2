/*
 * Robolectric tests of HttpRequester against a MockWebServer. Each test queues canned answers,
 * calls one requester method and pumps the main looper until the shared callback records an
 * outcome. Outcomes are kept in one list as strings prefixed with failure:, string: or json:, so
 * each assert checks both the path taken and its payload. Recorded requests are then taken in the
 * order they were sent, to check method, path, query encoding, headers and body.
 */
package com.welsatec.metrobeijing.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.alibaba.fastjson.JSONObject;
import com.welsatec.metrobeijing.d.HttpCallback;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
public class HttpRequesterTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * JUnit makes a new test instance for each test method, so every test gets a fresh requester,
     * server and result list.
     */
    private final HttpRequester requester = HttpRequester.newInstance();
    private final List<String> results = new ArrayList<>();
    private final HttpCallback callback = new HttpCallback() {
        @Override
        public void onFailure(String e) {
            results.add("failure:" + e);
        }

        @Override
        public void onSuccess(String result) {
            results.add("string:" + result);
        }

        @Override
        public void onSuccess(JSONObject data) {
            results.add("json:" + data);
        }
    };
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server.start();
        ServerConfig.setServerHost("http://" + server.getHostName() + ":" + server.getPort());
        // WeChat's fixed https://api.weixin.qq.com URLs go to the same local server
        OkHttpUtils.initClient(new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            // Only the scheme, host and port change, so a WeChat https request keeps its path and
            // query, e.g. /sns/userinfo?access_token=AT&openid=OID.
            HttpUrl url = request.url().newBuilder().scheme("http").host(server.getHostName()).port(server.getPort()).build();
            return chain.proceed(request.newBuilder().url(url).build());
        }).build());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private String awaitResult() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (results.isEmpty() && System.currentTimeMillis() < deadline) {
            // Runs the callbacks posted to the main looper so far, which is how results reach the
            // list on this thread.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Null on timeout, so equality asserts fail and startsWith checks throw
        // NullPointerException.
        return results.isEmpty() ? null : results.remove(0);
    }

    /**
     * Pairs alternating arguments: params("k", "v") gives {k=v} and params() an empty map; an odd
     * count throws ArrayIndexOutOfBoundsException.
     */
    private static Map<String, String> params(String... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) params.put(keysAndValues[i], keysAndValues[i + 1]);
        return params;
    }

    @Test
    public void queryJsonDataSendsSignedGetAndHandsOnData() throws Exception {
        // commit() writes synchronously, so the token is stored before the request reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("loginToken", "token-1").commit();
        server.enqueue(new MockResponse().setBody("{\"err\":0,\"msg\":\"\",\"data\":{\"id\":7}}"));

        // The second value tests query encoding: comma, space, colon, quote and ampersand must
        // become %2C, +, %3A, %22 and %26.
        requester.queryJsonData(callback, context, params("k1", "v1", "k2", "a, b:\"c\"&d"), "some/path");

        // Only the envelope's data object reaches onSuccess(JSONObject), and it prints as compact
        // JSON.
        assertEquals("json:{\"id\":7}", awaitResult());
        RecordedRequest request = server.takeRequest();
        assertEquals("GET /some/path?k1=v1&k2=a%2C+b%3A%22c%22%26d HTTP/1.1", request.getRequestLine());
        assertEquals("token-1", request.getHeader("Authorization"));
        assertEquals("android", request.getHeader("appdevice"));
        assertEquals("1.0", request.getHeader("appversion"));
        // Only the shape is checked: 40 lowercase hex digits, the form that CryptoUtils.SHA1
        // returns.
        assertTrue(request.getHeader("apptoken").matches("[0-9a-f]{40}"));
    }

    @Test
    public void sendPutAndDeleteCarryParamsAsJsonBody() throws Exception {
        // Each answer carries its index, so a response matched to the wrong call shows up as a
        // wrong ok value.
        for (int i = 0; i < 3; i++) server.enqueue(new MockResponse().setBody("{\"err\":0,\"data\":{\"ok\":" + i + "}}"));

        requester.sendJsonData(callback, context, params("k", "v"), "a");
        assertEquals("json:{\"ok\":0}", awaitResult());
        requester.putJsonData(callback, context, params("k", "v"), "a");
        assertEquals("json:{\"ok\":1}", awaitResult());
        requester.deleteJsonData(callback, context, params("k", "v"), "a");
        assertEquals("json:{\"ok\":2}", awaitResult());

        for (String method : new String[]{"POST", "PUT", "DELETE"}) {
            RecordedRequest request = server.takeRequest();
            assertEquals(method + " /a", request.getMethod() + " " + request.getPath());
            // All three methods send the params as a JSON body, and the path carries no query.
            assertEquals("{\"k\":\"v\"}", request.getBody().readUtf8());
        }
    }

    @Test
    public void reqParamsAddsAppFields() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("loginToken", "token-2").commit();

        Map<String, String> params = requester.reqParams(params("k", "v"), context, "json");

        assertEquals("v", params.get("k"));
        assertEquals("1.0", params.get("appver"));
        assertEquals("android", params.get("appdevice"));
        assertEquals("json", params.get("responsetype"));
        assertTrue(params.get("apptoken").matches("[0-9a-f]{40}"));
        assertEquals("token-2", params.get("logintoken"));
    }

    @Test
    public void backendErrorsReachOnFailure() throws Exception {
        // A non-zero err passes the envelope's msg text to onFailure.
        server.enqueue(new MockResponse().setBody("{\"err\":3,\"msg\":\"未登录\"}"));
        // An empty body is not an error: it reaches onSuccess(String) as an empty string.
        server.enqueue(new MockResponse().setBody(""));
        server.enqueue(new MockResponse().setResponseCode(500));

        requester.queryJsonData(callback, context, params(), "a");
        assertEquals("failure:未登录", awaitResult());
        // This test stores no loginToken, so Authorization is sent as an empty value rather than
        // left out.
        assertEquals("", server.takeRequest().getHeader("Authorization"));
        requester.queryJsonData(callback, context, params(), "a");
        assertEquals("string:", awaitResult());
        requester.sendJsonData(callback, context, params(), "a");
        // The failure text is the status code followed by the reason phrase, here 500 Server
        // Error.
        assertEquals("failure:500 Server Error", awaitResult());

        // With the server down the connection fails; only the failure: prefix is checked, not the
        // message.
        server.shutdown();
        requester.queryJsonData(callback, context, params(), "a");
        assertTrue(awaitResult().startsWith("failure:"));
    }

    @Test
    public void requestGetHandsOnAnyUrlBody() throws Exception {
        server.enqueue(new MockResponse().setBody("plain text"));
        server.enqueue(new MockResponse().setResponseCode(404));

        // requestGet takes a full URL rather than a path under ServerConfig, and passes the raw
        // body to onSuccess(String).
        requester.requestGet(server.url("/any?x=1").toString(), callback, context);
        assertEquals("string:plain text", awaitResult());
        requester.requestGet(server.url("/missing").toString(), callback, context);
        assertTrue(awaitResult().startsWith("failure:"));
    }

    @Test
    public void queryAccessTokenLogsInThroughWeChat() throws Exception {
        // One answer per step: the WeChat access token, the WeChat user info, then the backend
        // login.
        server.enqueue(new MockResponse().setBody("{\"access_token\":\"AT\",\"openid\":\"OID\"}"));
        server.enqueue(new MockResponse().setBody("{\"unionid\":\"UID\",\"openid\":\"OID\",\"nickname\":\"tom\","
                + "\"headimgurl\":\"http://img/a.png\"}"));
        server.enqueue(new MockResponse().setBody("{\"err\":0,\"data\":{\"user\":\"tom\"}}"));

        requester.queryAccessToken(callback, context, "CODE");

        assertEquals("json:{\"user\":\"tom\"}", awaitResult());
        String tokenPath = server.takeRequest().getPath();
        // Only code=CODE is checked, and it must sit between other query parameters.
        assertTrue(tokenPath, tokenPath.startsWith("/sns/oauth2/access_token?") && tokenPath.contains("&code=CODE&"));
        assertEquals("/sns/userinfo?access_token=AT&openid=OID", server.takeRequest().getPath());
        HttpUrl login = server.takeRequest().getRequestUrl();
        assertEquals("/rd/login/app", login.encodedPath());
        assertEquals("UID", login.queryParameter("wx_uid"));
        assertEquals("OID", login.queryParameter("wx_openid"));
        assertEquals("tom", login.queryParameter("wx_nickname"));
        // Checked on the encoded query to show that the head image URL is percent-encoded.
        assertTrue(login.encodedQuery().contains("wx_head_img=http%3A%2F%2Fimg%2Fa.png"));
    }

    @Test
    public void accessTokenAnswerWithoutOpenIdStopsLogin() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"access_token\":\"AT\"}"));

        requester.queryAccessToken(callback, context, "CODE");

        assertEquals("failure:参数获取失败:token:AT openid:null", awaitResult());
        // Gives any follow-up request that was sent by mistake time to arrive before the request
        // count is checked.
        Thread.sleep(200);
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void cancelRequestEndsWaitingGet() throws Exception {
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));

        requester.requestGet(server.url("/slow").toString(), callback, context);
        // Blocks until the server has the GET, so cancelRequest runs while the call is still in
        // flight.
        server.takeRequest();
        requester.cancelRequest(context);

        assertTrue(awaitResult().startsWith("failure:"));
        // Waits, then drains the looper again, to show that no second callback follows the
        // cancellation failure.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());
    }
}
