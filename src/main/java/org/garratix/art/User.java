/*
 * Process-wide singleton holding the current user's license flag, numeric code, password and two
 * auth values. The license flag and password always go through Settings. Code, auth and
 * authPrivate are written to their in-memory field on every set, and also to Settings when
 * persistence is on. Their getters read from Settings or from the field, depending on that same
 * check made at call time.
 */
package org.garratix.art;

import org.apache.commons.lang.StringUtils;
import org.garratix.util.Settings;

public final class User {
    private static final String PROP_ACCEPTED_LICENSE = "user.license.accepted";
    private static final String PROP_CODE = "user.code";
    private static final String PROP_PASS = "user.pass";
    private static final String PROP_AUTH = "user.auth";
    private static final String PROP_AUTH_PRIVATE = "user.auth.private";
    /**
     * Created when the class loads; the constructor is private, so getInstance returns this one
     * object every time.
     */
    private static final User instance = new User();
    /**
     * The Settings instance is obtained with this object as its argument while the constructor
     * runs.
     */
    private Settings userSettings = Settings.getInstance(this);
    private String code;
    private String auth;
    private String authPrivate;

    private User() {
    }

    public static User getInstance() {
        return instance;
    }
    
    /**
     * Not cached: each getter and setter rechecks the service flag. A value set while it was off
     * lives only in the field and is not returned once it turns on.
     */
    public boolean isPersistent() {
        return ARTService.getInstance().getSaveAuth();
    }

    public boolean hasApprovedLicense() {
        return userSettings.getPropertyBool(PROP_ACCEPTED_LICENSE);
    }

    public void setApprovedLicense(boolean approved) {
        userSettings.setProperty(PROP_ACCEPTED_LICENSE, approved);
    }

    /**
     * A null code gives false, as does any non-digit character; for example "4711" gives true and
     * "47a1" gives false.
     */
    public boolean hasCode() {
        return StringUtils.isNumeric(getCode());
    }
    
    public boolean hasAuth() {
        // Both auth values must be non-blank; one alone does not count as authenticated.
        return StringUtils.isNotBlank(getAuth()) && StringUtils.isNotBlank(getAuthPrivate());
    }

    public void setCode(String code) {
        this.code = code;
        if(isPersistent()) {
            userSettings.setProperty(PROP_CODE, code);
        }
    }

    public String getCode() {
        if(isPersistent()) {
            return userSettings.getProperty(PROP_CODE);
        } else {
            return this.code;
        }
    }

    /**
     * The password always goes to Settings, whatever the persistence flag says.
     */
    public void setPass(String pass) {
        userSettings.setProperty(PROP_PASS, pass);
    }

    public String getPass() {
        return userSettings.getProperty(PROP_PASS);
    }

    public void setAuth(String auth) {
        this.auth = auth;
        if (isPersistent()) {
            userSettings.setProperty(PROP_AUTH, auth);
        }
    }

    public String getAuth() {
        if (isPersistent()) {
            return userSettings.getProperty(PROP_AUTH);
        } else {
            return this.auth;
        }
    }

    public void setAuthPrivate(String authPrivate) {
        this.authPrivate = authPrivate;
        if (isPersistent()) {
            userSettings.setProperty(PROP_AUTH_PRIVATE, authPrivate);
        }
    }

    public String getAuthPrivate() {
        if (isPersistent()) {
            return userSettings.getProperty(PROP_AUTH_PRIVATE);
        } else {
            return this.authPrivate;
        }
    }
}
