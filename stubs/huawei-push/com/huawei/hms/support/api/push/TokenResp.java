package com.huawei.hms.support.api.push;

/**
 * Stand-in for Huawei's HMS SDK, which no registry here serves: the token part of a TokenResult.
 * The token is null when the request failed.
 */
public class TokenResp {

    private final String token;

    TokenResp(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
