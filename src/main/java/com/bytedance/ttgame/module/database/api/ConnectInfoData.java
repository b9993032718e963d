/*
 * One third-party binding, stored inside the user's JSON under these field names.
 */
package com.bytedance.ttgame.module.database.api;

import java.io.Serializable;

/** A third-party account bound to a user. */
public class ConnectInfoData implements Serializable {
    private static final long serialVersionUID = 1L;

    public int user_type;
    public String puid;
    public String nickname;
    public String avatar_url;

    @Override
    public String toString() {
        // Prints only user_type and puid.
        return "ConnectInfoData(user_type=" + user_type + ", puid=" + puid + ")";
    }
}
