package com.linecorp.linesdk;

/** Stand-in for the LINE SDK (not served): the access token of a signed-in LINE user. */
public class LineAccessToken {
    private final String tokenString;

    public LineAccessToken(String tokenString) {
        this.tokenString = tokenString;
    }

    public String getTokenString() {
        return tokenString;
    }
}
