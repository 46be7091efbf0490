/*
 * Defines three enums for network settings, each backed by an int code: content type, request
 * method and protocol. Each enum fills a static map from all its constants once, when the class is
 * initialized, so that getKey can turn an int code back into its constant. ContentType constants
 * also override toString to give their MIME type string instead of the constant name.
 */
package com.cysario.ceres.utility.network;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import android.annotation.SuppressLint;

@SuppressLint("UseSparseArrays")
public class NetworkConf {

    public enum ContentType {
        /**
         * String concatenation or String.valueOf on Json yields "application/json", not "Json".
         */
        Json(0) {
            public String toString() {
                return "application/json";
            }
        },
        Encode(1) {
            public String toString() {
                return "application/x-www-form-urlencoded";
            }
        };

        private int mValue;
        /**
         * Enum constructors cannot touch static fields, so this map is filled in the static block
         * after all constants exist, not in the constructor.
         */
        private static final Map<Integer, ContentType> valueLookup = new HashMap<Integer, ContentType>();
        static {
            for (ContentType type : EnumSet.allOf(ContentType.class))
                valueLookup.put(type.getValue(), type);
        }

        ContentType(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return this.mValue;
        }

        /**
         * Plain map lookup, so any code without a constant returns null; getKey(2) gives null.
         */
        public static ContentType getKey(int contentType) {
            return valueLookup.get(contentType);
        }
    }

    public enum RequestMethod {
        GET(0),
        POST(1);

        private int mValue;
        private static final Map<Integer, RequestMethod> valueLookup = new HashMap<Integer, RequestMethod>();
        static {
            for (RequestMethod method : EnumSet.allOf(RequestMethod.class))
                valueLookup.put(method.getValue(), method);
        }

        RequestMethod(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return this.mValue;
        }

        /**
         * Same lookup as ContentType.getKey: 0 gives GET, 1 gives POST, any other code gives null.
         */
        public static RequestMethod getKey(int requestMethod) {
            return valueLookup.get(requestMethod);
        }
    }

    public enum RequestProtocol {
        HTTP(0),
        HTTPS(1);

        private int mValue;
        private static final Map<Integer, RequestProtocol> valueLookup = new HashMap<Integer, RequestProtocol>();
        static {
            for (RequestProtocol protocol : EnumSet.allOf(RequestProtocol.class))
                valueLookup.put(protocol.getValue(), protocol);
        }

        RequestProtocol(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return this.mValue;
        }

        /**
         * 0 gives HTTP, 1 gives HTTPS, any other code gives null.
         */
        public static RequestProtocol getKey(int requestProtocol) {
            return valueLookup.get(requestProtocol);
        }
    }
}
