/*
 * Immutable description of one HTTPS request, created through NetRequestBuilder, which collects
 * the method, host, path, parameters, an optional JSON body and flags. A Post sends toBody as its
 * body and a Get puts toQueryString in the URL; both are built from the same parameter map. When
 * the version path is enabled, build appends a segment from Config to the path.
 */
package com.cysario.fly.app.network;

import com.cysario.fly.app.Config;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.SystemUtility;
import com.google.gson.JsonPrimitive;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class NetRequest {

    private final HttpMethod method;
    private final HashMap<String, String> params;
    private final NetRequestType type;

    private final String fullPath;
    private final String host;
    private final boolean encrypted;
    private final String body;

    /**
     * A non-empty body from setBody wins and all params, the default ones included, are left out;
     * with no params the body is an empty JSON object.
     */
    public String toBody() {
        if (body != null && body.length() > 0)
            return body;
        else if (params.size() == 0) {
            return "{}"; //json empty
        }
        int i = 1;
        int s = params.size();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{");
        // Entries come out in HashMap iteration order, not insertion order, and keys are written
        // without escaping.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            stringBuilder.append("\"");
            stringBuilder.append(entry.getKey());
            stringBuilder.append("\":");
            if (entry.getValue() != null) {
                // Leading-zero digits, and anything that is neither a plain number nor wrapped in
                // braces, become JSON strings: 007 -> "007", 0 -> 0, 12 -> 12, 3.5 -> 3.5, {"x":1}
                // is embedded as an object, abc -> "abc".
                if (entry.getValue().matches("0[0-9]+") || (!entry.getValue().matches("[0-9]+([.][0-9]+)?") && !entry.getValue().matches("[{].*?[}]"))) {
                    // 以JSON字串輸出並跳脫特殊字元
                    stringBuilder.append(new JsonPrimitive(entry.getValue()).toString());
                } else {
                    stringBuilder.append(entry.getValue());
                }
            } else {
                stringBuilder.append("null");
            }
            // i counts entries from 1, so a comma follows every entry except the last.
            if (i != s) {
                stringBuilder.append(",");
            }
            i++;
        }
        stringBuilder.append("}");
        return stringBuilder.toString();
    }

    public enum HttpMethod
    {
        Get, Post
    }

    /**
     * Keys and values are URL-encoded as UTF-8, so a b becomes a+b; a null value gives key= with
     * nothing after it.
     */
    public String toQueryString() {
        if (params.size() == 0)
            return "";
        int i = 1;
        int s = params.size();

        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            try {
                stringBuilder.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            } catch (UnsupportedEncodingException e2) {
                LogUtils.logException(e2);
            }
            stringBuilder.append("=");
            if (entry.getValue() != null) {
                try {
                    stringBuilder.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                } catch (UnsupportedEncodingException e3) {
                    LogUtils.logException(e3);
                }
            }
            if (i != s) {
                stringBuilder.append("&");
            }
            ++i;
        }
        return stringBuilder.toString();
    }

    public NetRequestType getType() {
        return type;
    }

    private NetRequest(final NetRequestBuilder builder) {
        this.method = builder.method;
        boolean useCache = builder.useCache;
        this.encrypted = builder.encrypted;
        this.params = builder.params;
        this.type = builder.type;
        this.body = builder.body;

        boolean appendVersion = builder.appendVersion;
        // The segment is read from Config when the request is built, and fullPath is final, so
        // later changes to Config do not reach this request.
        String versionPath = appendVersion ? "/" + Config.getOauthToken() : "";

        this.fullPath = builder.path + versionPath;

        this.host = builder.host;
    }

    public URL toUrl() throws MalformedURLException {
        URL url;
        // The URL is always https, on the port the host names (the default one when it names
        // none). A Get with no params still ends in "?".
        url = new URL("https://" + host + (isPost()
                ? fullPath
                : fullPath + "?" + toQueryString()));
        return url;
    }

    public boolean isEncrypted() {
        return encrypted;
    }
    public boolean isPost() {
        return HttpMethod.Post.equals(this.method);
    }

    public static class NetRequestBuilder {
        /**
         * Defaults: a Post of Default type, unencrypted, with no version segment and no body.
         */
        private HttpMethod method = HttpMethod.Post;
        private boolean useCache = true;
        private boolean encrypted = false;
        private HashMap<String, String> params = new HashMap<String, String>();
        private String path = null;
        private String host = null;
        private NetRequestType type = NetRequestType.Default;
        private boolean appendVersion = false;
        String body = null;//for json data

        /**
         * Adds the userId and appVersion params and takes the host from Config.
         */
        public NetRequestBuilder() {

            putParam("userId", "YOUR_USER_ID");
            putParam("appVersion", SystemUtility.getVersionName());

            this.host = Config.getAppHost();
        }

        /**
         * Unlike the no-argument constructor, this one leaves host unset, so setHost must be
         * called before toUrl.
         */
        public NetRequestBuilder(final boolean withDefaultParams) {
            if (withDefaultParams) {
                putParam("userId", "YOUR_USER_ID");
                putParam("appVersion", SystemUtility.getVersionName());
            }
        }

        public NetRequestBuilder putParam(final String key, String value) {
            params.put(key, value);
            return this;
        }

        /**
         * The value is serialized with Gson, so an object becomes brace-wrapped text, which toBody
         * embeds as a JSON object instead of a string.
         */
        public NetRequestBuilder putJsonParam(final String key, Object value, Type type) {
            String valueString = SystemUtility.getGson().toJson(value, type);
            LogUtils.logObject("NetRequest json param [" + key + "]=[" + valueString + "]");
            params.put(key, valueString);
            return this;
        }

        public NetRequest build() {
            return new NetRequest(this);
        }

        public NetRequestBuilder setHost(final String host) {
            this.host = host;
            return this;
        }

        public NetRequestBuilder setUseCache(final boolean useCache) {
            this.useCache = useCache;
            return this;
        }

        public NetRequestBuilder setEncrypted(final boolean encrypted) {
            this.encrypted = encrypted;
            return this;
        }

        /**
         * Serializes the object as the whole Post body, which replaces the object toBody would
         * build from the params.
         */
        public NetRequestBuilder setBody(Object object, Type type)
        {
            this.body = SystemUtility.getGson().toJson(object, type);
            return this;
        }

        public NetRequestBuilder setPath(final String path) {
            this.path = path;
            return this;
        }

        /**
         * The type is exposed through getType; its value is the Code that counts as success for
         * this request.
         */
        public NetRequestBuilder setPathAndType(final String path, NetRequestType type) {
            this.path = path;
            this.type = type;
            return this;
        }

        public NetRequestBuilder enableVersionPath() {
            appendVersion = true;
            return this;
        }

    }
}
