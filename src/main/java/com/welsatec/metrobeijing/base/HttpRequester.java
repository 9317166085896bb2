/*
 * Sends the app's HTTP calls through one shared OkHttp client. The public helpers pick a verb and
 * hand the parameter map to doRequest. doRequest prefixes the configured server host, adds the
 * auth and app headers (including a time-based SHA1 apptoken) and tags each call with the Context
 * so that cancelRequest can drop it later. The *JsonData wrappers unwrap the server's err/msg/data
 * envelope before calling back. A separate three-argument requestGet fetches absolute URLs through
 * OkHttpUtils; the login chain uses it to exchange an OAuth code for user info, then passes that
 * info to the app server's login path.
 */
package com.welsatec.metrobeijing.base;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.orhanobut.logger.Logger;
import com.welsatec.metrobeijing.d.HttpCallback;
import com.welsatec.metrobeijing.e.ApiResponse;
import com.welsatec.metrobeijing.f.AppUtils;
import com.welsatec.metrobeijing.f.CryptoUtils;
import com.welsatec.metrobeijing.f.EmptyUtils;
import com.welsatec.metrobeijing.f.PrefsUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpRequester {

    /**
     * Created lazily by newInstance; volatile so that every thread sees the published reference.
     */
    private static volatile HttpRequester instance = null;

    /**
     * Selects the branch in doRequest's switch; these four verbs are the only ones it builds.
     */
    private enum HttpMethod {
        post,
        put,
        delete,
        get
    }

    /**
     * Media type of the JSON body that doRequest builds from the parameter map.
     */
    public static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

    /**
     * Shared by every doRequest call, with 10 s connect and 20 s read timeouts. It is separate
     * from the OkHttpUtils client used by the three-argument requestGet, which is why
     * cancelRequest has to search both.
     */
    private OkHttpClient client = null;

    private HttpRequester() {
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)//设置连接超时时间
                .readTimeout(20, TimeUnit.SECONDS)//设置读取超时时间
                .build();
    }

    /**
     * Builds one request for the chosen verb and queues it asynchronously. The url argument is a
     * path under ServerConfig's host, joined with a single slash, so callers pass it without a
     * leading slash. enqueue returns at once, and the outcome reaches httpCallback through
     * RequestCallback.
     */
    private void doRequest(String url,
                           Map<String, String> params,
                           final HttpCallback httpCallback,
                           Context context,
                           HttpMethod method) {
        // Copying the map into a JSONObject lets the same data serve as the JSON body and, for
        // GET, as the source of the query string.
        JSONObject jsonObject = new JSONObject();
        jsonObject.putAll(params);

        RequestBody body = RequestBody.create(jsonMediaType, jsonObject.toJSONString());

        Request request = null;

        // Read from preferences on every request, so a token stored after login is used on the
        // next call; before login it may be empty.
        String logintoken = PrefsUtils.getString(context, "loginToken");

        switch (method) {
            case post:
                Logger.d("post==================");
                url = ServerConfig.getServerHost() + "/" + url;
                request = new Request.Builder()
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .addHeader("Authorization", logintoken)
                        .addHeader("appdevice", "android")
                        .addHeader("appversion", AppUtils.getVersionName(context))
                        .addHeader("apptoken", buildAppToken()).url(url)
                        .tag(context)
                        .post(body)
                        .build();
                break;
            case put:
                Logger.d("put==================");
                url = ServerConfig.getServerHost() + "/" + url;
                request = new Request.Builder()
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .addHeader("Authorization", logintoken)
                        .addHeader("appdevice", "android")
                        .addHeader("appversion", AppUtils.getVersionName(context))
                        .addHeader("apptoken", buildAppToken()).url(url)
                        .tag(context)
                        .put(body)
                        .build();
                break;
            case delete:
                Logger.d("delete==================");
                url = ServerConfig.getServerHost() + "/" + url;
                request = new Request.Builder()
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .addHeader("Authorization", logintoken)
                        .addHeader("appdevice", "android")
                        .addHeader("appversion", AppUtils.getVersionName(context))
                        .addHeader("apptoken", buildAppToken()).url(url)
                        .tag(context)
                        .delete(body)
                        .build();
                break;
            case get:
                Logger.d("get==================");
                // GET sends no body, so the parameters move into the URL query. For {line=1,
                // name=null} the loop yields "?line=1", skipping the null just as toJSONString
                // leaves null values out.
                StringBuilder param = new StringBuilder();
                for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
                    if (entry.getValue() != null) {//与toJSONString一致，不传空值
                        // The first kept entry opens with '?' and later ones with '&'. Keys and
                        // values are URL-encoded, so a space or '&' inside a value cannot split
                        // the query.
                        param.append(param.length() == 0 ? "?" : "&").append(URLEncoder.encode(entry.getKey()))
                                .append("=").append(URLEncoder.encode("" + entry.getValue()));
                    }
                }
                url = ServerConfig.getServerHost() + "/" + url + param;
                request = new Request.Builder()
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .addHeader("Authorization", logintoken)
                        .addHeader("appdevice", "android")
                        .addHeader("appversion", AppUtils.getVersionName(context))
                        .addHeader("apptoken", buildAppToken()).url(url)
                        .tag(context)
                        .get()
                        .build();
                break;
            default:
                break;
        }

        Logger.d(url);
        // The logged copy of the headers has Authorization removed, and the token below is printed
        // only as a mask, so the login token never reaches the log.
        Logger.d(request.headers().newBuilder().removeAll("Authorization").build());
        Logger.json(jsonObject.toJSONString());
        Logger.d("======token:" + (logintoken == null || logintoken.isEmpty() ? "" : "******"));
        // Every branch above tags the request with the Context; cancelRequest matches calls on
        // that tag.
        client.newCall(request).enqueue(new RequestCallback(request, httpCallback));
    }

    /**
     * 生成apptoken（SHA1）
     */
    private String buildAppToken() {
        // For a 13-digit millisecond time such as 1234567812345 the parts are "123456" and "78".
        // These first eight digits change only once every 100,000 ms, so tokens built within the
        // same 100-second window are identical.
        String currStr = System.currentTimeMillis() + "";
        String[] strings = new String[3];
        strings[0] = currStr.substring(0, 6);
        strings[1] = currStr.substring(6, 8);
        strings[2] = "YOUR_APP_TOKEN_SALT";

        // Sorting lexicographically fixes the join order by content rather than by slot; in the
        // example, "123456" sorts before "78".
        Arrays.sort(strings);

        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < strings.length; i++) {
            buffer.append(strings[i]);
        }
        // The SHA1 of the joined pieces is sent as the apptoken header by doRequest and as a
        // parameter by reqParams.
        return CryptoUtils.SHA1(buffer.toString());
    }

    /**
     * Locks on the class on every call, so the first caller creates the instance and all later
     * callers get that same one.
     */
    public static HttpRequester newInstance() {
        synchronized (HttpRequester.class) {
            if (instance == null) {
                instance = new HttpRequester();
            }
        }

        return instance;
    }

    /**
     * Cancels every call tagged with this Context in both clients. OkHttpUtils looks up its own
     * tags, while this class's client is scanned in both its queued and running lists, because a
     * call may sit in either one when this runs.
     */
    public void cancelRequest(Context context) {
        OkHttpUtils.getInstance().cancelTag(context);
        for (Call call : client.dispatcher().queuedCalls()) {
            if (context.equals(call.request().tag())) call.cancel();
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (context.equals(call.request().tag())) call.cancel();
        }
    }

    /**
     * Sends a DELETE and unwraps the ApiResponse envelope. When err is 0, the data field is
     * reparsed as a JSONObject and handed to the caller; any other err reports msg as a failure;
     * an empty body is passed through as success. sendJsonData, putJsonData and queryJsonData
     * apply the same rule for POST, PUT and GET.
     */
    public void deleteJsonData(final HttpCallback callback,
                               Context context,
                               Map<String, String> param,
                               String reqUrl) {
        requestDelete(reqUrl, param, new HttpCallback() {
            @Override
            public void onFailure(String e) {
                callback.onFailure(e);
            }

            @Override
            public void onSuccess(String result) {//需要根据err判断后台是否出现异常
                if (!EmptyUtils.isEmpty(result)) {
                    ApiResponse ar = JSON.parseObject(result, ApiResponse.class);
                    if (ar.getErr() == 0) {
                        // Concatenation turns a null data field into the text "null" and otherwise
                        // uses the field's string form, which is then parsed again.
                        String data = "" + ar.getData();
                        callback.onSuccess(JSON.parseObject(data));
                    } else {
                        callback.onFailure(ar.getMsg());
                    }
                } else {
                    // An empty body has no envelope to check, so it is forwarded unchanged.
                    callback.onSuccess(result);
                }
            }
        }, context);
    }

    /**
     * PUT counterpart of deleteJsonData, with the same err/msg/data handling; param becomes the
     * JSON body.
     */
    public void putJsonData(final HttpCallback callback,
                            Context context,
                            Map<String, String> param,
                            String reqUrl) {
        requestPut(reqUrl, param, new HttpCallback() {
            @Override
            public void onFailure(String e) {
                callback.onFailure(e);
            }

            @Override
            public void onSuccess(String result) {//需要根据err判断后台是否出现异常
                if (!EmptyUtils.isEmpty(result)) {
                    ApiResponse ar = JSON.parseObject(result, ApiResponse.class);
                    if (ar.getErr() == 0) {
                        String data = "" + ar.getData();
                        callback.onSuccess(JSON.parseObject(data));
                    } else {
                        callback.onFailure(ar.getMsg());
                    }
                } else {
                    callback.onSuccess(result);
                }
            }
        }, context);
    }

    /**
     * 查询access_token
     */
    public void queryAccessToken(final HttpCallback callback,
                                 final Context context,
                                 String code) {
        // The URL is absolute, so it goes through the three-argument requestGet rather than
        // doRequest, which would prefix the server host.
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" +
                "YOUR_WECHAT_APP_ID" +
                "&secret=" +
                "YOUR_WECHAT_APP_SECRET" +
                "&code=" +
                code +
                "&grant_type=authorization_code";
        Logger.d("requestGet URL:" + url);
        requestGet(url, new HttpCallback() {
            @Override
            public void onFailure(String e) {
                callback.onFailure(e);
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // Both access_token and openid must be present to continue; otherwise the failure
                // message carries whichever values came back, and these may be null.
                JSONObject data = JSON.parseObject(result);
                String token = data.getString("access_token");
                String openId = data.getString("openid");
                if (!EmptyUtils.isEmpty(token) && !EmptyUtils.isEmpty(openId)) {
                    // Chains into queryUserInfo with the same caller callback, so the caller hears
                    // only the final login result or the first failure along the way.
                    queryUserInfo(callback, context, token, openId);
                } else {
                    callback.onFailure("参数获取失败:token:" + token + " openid:" + openId);
                }
            }
        }, context);
    }

    /**
     * 查询用户信息
     */
    public void queryUserInfo(final HttpCallback callback,
                              final Context context,
                              String token,
                              String openId) {
        // Like queryAccessToken, this targets an absolute URL outside the server host, so it skips
        // doRequest's headers.
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" +
                token + "&openid=" + openId;
        Logger.d("requestGet URL:" + url);
        requestGet(url, new HttpCallback() {
            @Override
            public void onFailure(String e) {
                callback.onFailure(e);
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                JSONObject data = JSON.parseObject(result);
                // Maps the profile fields to the wx_* names sent to rd/login/app. A missing field
                // becomes null, and because doRequest's GET loop skips nulls, it is left out of
                // the query.
                Map<String, String> param = new HashMap<>();
                param.put("wx_uid", data.getString("unionid"));
                param.put("wx_openid", data.getString("openid"));
                param.put("wx_nickname", data.getString("nickname"));
                param.put("wx_head_img", data.getString("headimgurl"));
                queryJsonData(callback, context, param, "rd/login/app");
            }
        }, context);
    }

    /**
     * GET counterpart using the four-argument requestGet, so reqUrl is relative to the server host
     * and param becomes the query string.
     */
    public void queryJsonData(final HttpCallback callback,
                              Context context,
                              Map<String, String> param,
                              String reqUrl) {
        requestGet(reqUrl, param, new HttpCallback() {
            @Override
            public void onFailure(String e) {
                callback.onFailure(e);
            }

            @Override
            public void onSuccess(String result) {//需要根据err判断后台是否出现异常
                if (!EmptyUtils.isEmpty(result)) {
                    ApiResponse ar = JSON.parseObject(result, ApiResponse.class);
                    if (ar.getErr() == 0) {
                        String data = "" + ar.getData();
                        callback.onSuccess(JSON.parseObject(data));
                    } else {
                        callback.onFailure(ar.getMsg());
                    }
                } else {
                    callback.onSuccess(result);
                }
            }
        }, context);
    }

    /**
     * Adds the app version, device, response type, apptoken and stored login token to the caller's
     * own map and returns that same map, overwriting any existing keys with those names.
     */
    public Map<String, String> reqParams(Map<String, String> param,
                                         Context context,
                                         String resType) {
        param.put("appver", AppUtils.getVersionName(context));
        param.put("appdevice", "android");
        param.put("responsetype", resType);
        param.put("apptoken", buildAppToken());
        param.put("logintoken", "" + PrefsUtils.get(context, "loginToken", ""));
        return param;
    }

    /**
     * The four request* methods only choose the verb for doRequest; url is a path under the server
     * host.
     */
    public void requestDelete(String url,
                              Map<String, String> param,
                              HttpCallback callback,
                              Context context) {
        doRequest(url, param, callback, context, HttpMethod.delete);
    }

    public void requestGet(String url,
                           Map<String, String> param,
                           HttpCallback callback,
                           Context context) {
        doRequest(url, param, callback, context, HttpMethod.get);
    }

    public void requestPost(String url,
                            Map<String, String> param,
                            HttpCallback callback,
                            Context context) {
        doRequest(url, param, callback, context, HttpMethod.post);
    }

    public void requestPut(String url,
                           Map<String, String> param,
                           HttpCallback callback,
                           Context context) {
        doRequest(url, param, callback, context, HttpMethod.put);
    }

    /**
     * POST counterpart of deleteJsonData; param goes into the JSON body, and the envelope is
     * checked the same way.
     */
    public void sendJsonData(final HttpCallback callback,
                             Context context,
                             Map<String, String> param,
                             String reqUrl) {
        requestPost(reqUrl, param, new HttpCallback() {
            @Override
            public void onFailure(String e) {
                callback.onFailure(e);
            }

            @Override
            public void onSuccess(String result) {//需要根据err判断后台是否出现异常
                if (!EmptyUtils.isEmpty(result)) {
                    ApiResponse ar = JSON.parseObject(result, ApiResponse.class);
                    if (ar.getErr() == 0) {
                        String data = "" + ar.getData();
                        callback.onSuccess(JSON.parseObject(data));
                    } else {
                        callback.onFailure(ar.getMsg());
                    }
                } else {
                    callback.onSuccess(result);
                }
            }
        }, context);
    }

    /**
     * Fetches an absolute URL through OkHttpUtils with 30-second connect, read and write timeouts,
     * without doRequest's host prefix or headers. The raw response text goes straight to onSuccess
     * with no envelope check.
     */
    public void requestGet(String url,
                           final HttpCallback callback,
                           Context context) {
        Logger.d("requestGet URL:" + url);
        OkHttpUtils.get()
                .url(url)
                .tag(context)
                .build()
                .connTimeOut(30000L)
                .readTimeOut(30000L)
                .writeTimeOut(30000L)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // Failures report only the exception's localized message, which can be
                        // null.
                        Logger.e("requestGet onError:" + e.getLocalizedMessage());
                        callback.onFailure(e.getLocalizedMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        Logger.json(response);
                        callback.onSuccess(response);
                    }
                });
    }
}
