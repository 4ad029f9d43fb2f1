package com.huawei.hms.support.api.push;

/**
 * Stand-in for Huawei's HMS SDK, which no registry here serves: the answer to a push token
 * request. getStatus() is 0 on success, otherwise the reason it failed.
 */
public class TokenResult {

    private final int status;
    private final TokenResp tokenRes;

    TokenResult(int status, String token) {
        this.status = status;
        this.tokenRes = new TokenResp(token);
    }

    public int getStatus() {
        return status;
    }

    public TokenResp getTokenRes() {
        return tokenRes;
    }
}
