package com.teldebex.e7plife.module.api;

import com.teldebex.e7plife.module.api.model.ApiReply;

/** The old member sign-up's answer (RegistActivity): the server's reply code and message. */
public class RegisterResponse {
    public ApiReply reply;
}
