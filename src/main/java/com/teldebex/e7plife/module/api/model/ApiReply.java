package com.teldebex.e7plife.module.api.model;

/** A reply of the old member service: its code (UranusEnum.RegisterReplyCode) and the server's message, if any. */
public class ApiReply {
    public int code;
    public String message;
}
