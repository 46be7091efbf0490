package com.linecorp.linesdk;

/**
 * Stand-in for the LINE SDK (not served by any registry): a permission scope asked for at sign-in.
 * Only the scope the app asks for is here.
 */
public final class Scope {
    public static final Scope PROFILE = new Scope("profile");

    private final String code;

    private Scope(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
