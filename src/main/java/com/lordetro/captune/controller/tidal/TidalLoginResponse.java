package com.lordetro.captune.controller.tidal;

/**
 * Stores the TIDAL server response to a login request: the user id, session id and country code
 * of a successful login, or the status and subStatus of a failed one.
 */
public class TidalLoginResponse extends TidalResponse {
    private boolean isLogin;
    private String userId;
    private String session;
    private String countryCode;

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
