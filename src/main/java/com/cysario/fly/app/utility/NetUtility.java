/*
 * Sends one HTTP request described by a NetRequest over HttpURLConnection and passes a 200
 * response body to a ResponseCallback as a string. execute builds the URL and, for posts, a JSON
 * body. HttpExecutor.doRequest opens the connection, attaches stored cookies and an OAuth header,
 * writes the body and saves any Set-Cookie headers, then lets a ResponseHandler (StreamReader)
 * copy the body into a StringBuilder. Cookies live in a static map shared by every call and
 * mirrored as JSON in AppPrefs, so each request may reload them and each response may rewrite
 * them. Exceptions from the connection and the callback are caught and logged, and the caller sees
 * only the returned status.
 */
package com.cysario.fly.app.utility;

import android.text.TextUtils;
import android.util.Log;

import com.cysario.fly.app.Config;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.network.NetRequest;
import com.cysario.fly.app.network.NetRequestType;
import com.cysario.fly.app.network.ResponseCallback;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class NetUtility {

    /**
     * Maps a cookie name to its Cookie, so two cookies with the same name but different domains or
     * paths overwrite each other. If AppPrefs holds no cookie string, the map is not reloaded and
     * keeps whatever earlier responses put in it.
     */
    private static Map<String, Cookie> cookies = new HashMap<String, Cookie>();

    /**
     * Returns null if the URL cannot be built, -1 if no status was obtained, and otherwise the
     * HTTP status. The status is set before the body is read, so a 200 whose body fails to read
     * still reaches the listener with whatever text was read.
     */
    public static Integer execute(NetRequest request, ResponseCallback listener) {
        URL url;
        try {
            url = request.toUrl();
        } catch (MalformedURLException e) {
            LogUtils.logException(e);
            return null;
        }

        Integer respCode;
        String content = null;
        String contentType = null;
        // With no body, doRequest sets no Content-Type or User-Agent and opens no output stream.
        // A post sends its params as a JSON body.
        if (request.isPost()) {
            content = request.toBody();
            contentType = "application/json";
        }

        HttpExecutor executor = new HttpExecutor();
        // Stays empty unless the status is 200, because only then does StreamReader append to it.
        StringBuilder response = new StringBuilder();
        respCode = executor.doRequest(url,
                                      new StreamReader(),
                                      response,
                                      content,
                                      contentType);

        try {
            if (respCode != null && respCode == HttpURLConnection.HTTP_OK) {
                if (url == null) {
                    LogUtils.logAndRecordMessage("url=[null]");
                } else {
                    LogUtils.logAndRecordMessage("url=[" + url.toString() + "]");
                }
                // Default requests get only the text; any other type is passed along so the
                // listener can tell responses apart.
                if (request.getType() == NetRequestType.Default) {
                    listener.onResponse(response.toString());
                } else {
                    listener.onResponseWithType(response.toString(), request.getType());
                }
            } else {
                // Non-200 statuses, including -1, are only logged with the sent body, and the
                // listener is not called.
                LogUtils.logAndRecordMessage("status:%1$s, url:%2$s, request:%3$s", respCode, url == null ? "" : url.toString(), content);
            }
        } catch (Exception | Error e) {
            LogUtils.logAndRecordMessage("url=[" + url.toString() + "]");
            LogUtils.logException(e);
        }

        return respCode;
    }

    /**
     * Decodes the stream with the platform default charset, because InputStreamReader is given
     * none, and appends it to the caller's StringBuilder.
     */
    private static class StreamReader implements ResponseHandler<StringBuilder> {
        /**
         * Set by doRequest before readStream to the URL, plus the body for posts, and logged only
         * if reading fails.
         */
        private String logMessage;

        @Override
        public void setLogMessage(String message) {
            this.logMessage = message;
        }

        @Override
        public void readStream(InputStream in, StringBuilder outContent) {
            InputStreamReader reader = null;
            BufferedReader bufferReader = null;
            try {
                reader = new InputStreamReader(in);
                bufferReader = new BufferedReader(reader);
                int count;
                char[] buff = new char[256];
                while (true) {
                    count = bufferReader.read(buff);
                    // read returns up to 256 chars; on the last chunk count can be smaller, so
                    // only count chars are appended.
                    if (count == -1) break;
                    outContent.append(buff, 0, count);
                }
            } catch (Exception e) {
                LogUtils.logAndRecordMessage((logMessage != null) ? logMessage : "");
                LogUtils.logException(e);
            } catch (OutOfMemoryError e) {
                LogUtils.logAndRecordMessage((logMessage != null) ? logMessage : "");
                try {
                    if (null != outContent) {
                        LogUtils.logAndRecordMessage("OOM, outContent length=[" + outContent.length() + "]");
                    }
                    LogUtils.logException(e);
                } catch (Exception | Error e1) {
                    LogUtils.logException(e1);
                }

            } finally {
                // Closing the BufferedReader also closes the reader and stream beneath it.
                // doRequest closes its stream again in its own finally.
                if (bufferReader != null)
                    try {
                        bufferReader.close();
                    } catch (IOException e) {
                        LogUtils.logException(e);
                    }
                if (reader != null)
                    try {
                        reader.close();
                    } catch (IOException e) {
                        LogUtils.logException(e);
                    }
            }
        }

        /**
         * Called after readStream with the Content-Length header, or -1 when it is absent; this
         * reader ignores it.
         */
        @Override
        public void onContentLength(int length) {
        }
    }

    private static class HttpExecutor {
        /**
         * Opens and disconnects one connection per call. Returns -1 unless getResponseCode and the
         * cookie handling both complete.
         */
        public <T> Integer doRequest(URL url,
                                     ResponseHandler<T> handler,
                                     T outResult,
                                     String body,
                                     String contentType) {
            // Gson needs the full generic type to rebuild Map<String, Cookie> from JSON, since a
            // plain Map.class would lose the Cookie element type.
            Type cookieType = new TypeToken<Map<String, Cookie>>() {}.getType();
            BufferedInputStream bis = null;
            HttpURLConnection conn = null;
            Integer respCode = -1;
            try {
                conn = (HttpURLConnection) url.openConnection();
                // Connect waits 5 s and each read 30 s; expiry raises SocketTimeoutException,
                // caught below.
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(30000);
                // This local list shadows the static field, so the static map is always written as
                // NetUtility.cookies.
                List<String> cookies = new ArrayList<>();
                AppPrefs appPrefs = new AppPrefs(FlyApp.getInstance());
                // Send the cookies persisted from earlier responses
                if (appPrefs.getCookie() != null) {
                    if (!appPrefs.getCookie().equals("")) {
                        // The shared map is replaced from preferences on every request; of its
                        // cookies, those that match this URL and have not expired are sent.
                        NetUtility.cookies = (Map<String, Cookie>) SystemUtility.getGson().fromJson(appPrefs.getCookie(), cookieType);
                        for (String key : NetUtility.cookies.keySet()) {
                            Cookie stored = NetUtility.cookies.get(key);
                            if (stored.expiresAt() >= System.currentTimeMillis() && stored.matches(HttpUrl.parse(url.toString()))) {
                                cookies.add(stored.name() + "=" + stored.value());
                            }
                        }
                        // For example, matching cookies sid=1 and lang=en give "sid=1; lang=en".
                        // If none match, an empty Cookie header is still set.
                        String cookiesStr = TextUtils.join("; ", cookies);
                        conn.setRequestProperty("Cookie", cookiesStr);
                    }
                }
                // Sent on every request, whether or not cookies were found.
                conn.addRequestProperty("Authorization", "OAuth " + Config.getOauthToken());
                // Only posts carry a body. setDoOutput(true) makes HttpURLConnection send POST
                // instead of GET. The writer is closed before getResponseCode so the whole UTF-8
                // body is sent first.
                if (body != null) {
                    conn.addRequestProperty("Content-Type",
                                            contentType);
                    String userAgent = FlyApp.getInstance().buildUserAgent("");
                    conn.addRequestProperty("User-Agent", userAgent);
                    conn.setDoOutput(true);
                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer =
                            new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(body);
                    writer.flush();
                    writer.close();
                    os.close();
                }

                // Returns -1 when the reply is not valid HTTP, which is the case checked below.
                int responseCode = conn.getResponseCode();

                // Store cookies set by the server; a failure here still reports -1
                Map<String, List<String>> headerFields = conn.getHeaderFields();
                for (String key : headerFields.keySet()) {
                    // HttpURLConnection reports the status line under a null key, which the empty
                    // check skips. Names are matched ignoring case.
                    if (!FlyTextUtils.isNullOrEmpty(key) && key.equalsIgnoreCase("Set-Cookie")) {
                        List<String> cookieList = headerFields.get(key);
                        for (String cookieString : cookieList) {
                            // Cookie.parse gives null for a cookie that cannot be parsed or does
                            // not fit this URL, and such cookies are dropped.
                            Cookie cookie = Cookie.parse(HttpUrl.parse(url.toString()), cookieString);
                            if (cookie != null) {
                                NetUtility.cookies.put(cookie.name(), cookie);
                            }
                        }
                        // The whole map, including cookies reloaded at the start of this call, is
                        // written back to preferences.
                        appPrefs.setCookie(SystemUtility.getGson().toJson(NetUtility.cookies, cookieType));
                    }
                }

                respCode = responseCode;

                if (respCode != -1) {
                    // Only 200 reads the body. Any other status, including other 2xx codes, is
                    // recorded as an exception and leaves outResult empty.
                    if (respCode == 200) {
                        bis = new BufferedInputStream(conn.getInputStream());
                        String debugBodyMessage = body != null ? "\n" + body : "";
                        handler.setLogMessage(String.format("%s%s",
                                                            url.toString(),
                                                            debugBodyMessage));

                        // StreamReader catches its own read failures, so onContentLength still
                        // runs after a partial read.
                        handler.readStream(bis, outResult);

                        handler.onContentLength(conn.getContentLength());
                    } else {
                        Log.e("TAG", "[NetUtility] respCode[" + respCode + "]at url[" + url.toString() + "]");
                        RuntimeException runtimeException = new RuntimeException("[NetUtility] respCode[" + respCode + "]at url[" + url.toString() + "]");
                        LogUtils.logException(runtimeException);
                    }
                } else {
                    Log.e("TAG", "[NetUtility] respCode[" + respCode + "] at url[" + url.toString() + "]");
                    RuntimeException runtimeException = new RuntimeException("[NetUtility] respCode[" + respCode + "] at url[" + url.toString() + "]");
                    LogUtils.logException(runtimeException);
                }
            } catch (ConnectException e) {

                // Connection refusals and unknown hosts only set a key and print the trace,
                // without recording the exception.
                LogUtils.setCrashlyticsKeyByName("ConnectException");
                e.printStackTrace();

            } catch (UnknownHostException e) {

                LogUtils.setCrashlyticsKeyByName("UnknownHostException");
                e.printStackTrace();

            } catch (SocketTimeoutException e) {

                // SocketTimeoutException extends InterruptedIOException, so its catch must come
                // first to be told apart.
                LogUtils.setCrashlyticsKeyByName("SocketTimeoutException");
                LogUtils.logAndRecordMessage("SocketTimeoutException at url[" + url.toString() + "]");
                LogUtils.logException(e);
                e.printStackTrace();

            } catch (InterruptedIOException e) {

                LogUtils.setCrashlyticsKeyByName("InterruptedIOException");
                LogUtils.logAndRecordMessage("InterruptedIOException at url[" + url.toString() + "]");
                LogUtils.logException(e);
                e.printStackTrace();

            } catch (Exception e) {

                LogUtils.logAndRecordMessage("Exception at url[" + url.toString() + "]");
                LogUtils.logException(e);
                e.printStackTrace();

            } catch (OutOfMemoryError e) {

                // OOM is caught separately because it is an Error. Other Errors are not caught
                // here and leave execute.
                LogUtils.setCrashlyticsKeyByName("OutOfMemoryError");
                LogUtils.logAndRecordMessage("OutOfMemoryError at url[" + url.toString() + "]");
                LogUtils.logException(e);
                e.printStackTrace();

            } finally {
                // Runs on every path, so the stream is closed and the connection released even
                // after a failure.
                try {
                    if (bis != null) {
                        bis.close();
                    }
                } catch (IOException e) {
                    LogUtils.logException(e);
                }

                if (conn != null) {
                    conn.disconnect();
                }
            }
            return respCode;
        }
    }

    /**
     * doRequest calls setLogMessage, then readStream, then onContentLength, in that order and only
     * when the status is 200.
     */
    private interface ResponseHandler<T> {

        void setLogMessage(String debugMessage);

        void readStream(InputStream is, T outContent);

        void onContentLength(int length);

    }

}
