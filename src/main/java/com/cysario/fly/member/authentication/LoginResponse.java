package com.cysario.fly.member.authentication;

import com.cysario.fly.member.login.model.LoginDTO;

/**
 * A refused or unfinished login as the old login pages read it: the result, the server's message
 * and, for an external account that no member is linked to yet, that account's id.
 */
public class LoginResponse {
    /** The external account id (Facebook) to sign up with. */
    public final String data;
    /** The external account id (PayEasy) to sign up with. */
    public final String externalAccountId;
    private final LoginResult result;
    private final String message;

    public LoginResponse(LoginDTO dto) {
        result = LoginResult.fromValue(dto.replyType == null ? -1 : dto.replyType);
        message = dto.getReplyMessage();
        data = dto.extId;
        externalAccountId = dto.extId;
    }

    public LoginResult getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public boolean needsRegistration() {
        return result == LoginResult.MemberLinkNotExist;
    }
}
