package com.netease.mobile.link;

/**
 * Why a flow runs; the game names a scene by its ordinal (PageFactory switches on them), the server by its key.
 */
public enum LoginScene {
    Status("status"),
    Link("link"),
    RoleUpgrade("role_upgrade"),
    Verify("verify"),
    UserCenter("user_center"),
    Update("update"),
    ForceUpdate("force_update"),
    GuideInLogin("guide_in_login"),
    Status_Verify("status_verify");

    public final String key;
    public String source;

    LoginScene(String key) {
        this.key = key;
    }

    public boolean isVerify() {
        return this == Verify || this == Status_Verify;
    }

    /** The scene of the ordinal, Status for an unknown one. */
    public static LoginScene of(int ordinal) {
        return ordinal >= 0 && ordinal < values().length ? values()[ordinal] : Status;
    }
}
