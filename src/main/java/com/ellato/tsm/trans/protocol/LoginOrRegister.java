/*
 * Authentication request with no fields beyond BaseRequest, tagged with the UserAuthentication
 * command.
 */
package com.ellato.tsm.trans.protocol;

/**
 * 用户鉴权（登录或注册）请求
 */
public class LoginOrRegister extends BaseRequest {

    public LoginOrRegister() {
        super(CommandType.UserAuthentication);
    }
}
