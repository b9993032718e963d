/*
 * Gson writes every field into the stored JSON under its field name, so renaming a field loses
 * that value in rows already saved.
 */
package com.bytedance.ttgame.module.database.api;

import com.bytedance.ttgame.library.luffy.db.PrimaryKey;
import com.bytedance.ttgame.library.luffy.db.TableName;

import java.io.Serializable;
import java.util.List;

/**
 * One account that logged in on this device, as the account server gave it. The token is stored
 * encrypted in the database (GsdkDb), and isEncrypted says whether it is now.
 */
@NeedEncryption
@TableName("user_info")
public class UserInfoData implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The key of the user_info row; inserting an account with the same userId replaces the old
     * row.
     */
    @PrimaryKey
    public long userId;
    public int userType;
    public long ttUserId;
    public String nickname;
    public String avatarUrl;
    @NeedEncryption
    public String token;
    /**
     * Orders the history, latest first.
     */
    public long loginTime;
    public boolean isBound;
    public boolean hasPwd;
    public boolean isVerified;
    /** The client UUID the account was made with (visitors). */
    public String uuid;
    /**
     * Snake-case name, used as the JSON key in stored rows.
     */
    public List<ConnectInfoData> connect_infos;
    @EncryptionMark
    public boolean isEncrypted;

    @Override
    public String toString() {
        // Leaves out the token, ttUserId and the flags.
        return "UserInfoData(userId=" + userId + ", userType=" + userType + ", nickname=" + nickname
                + ", loginTime=" + loginTime + ", uuid=" + uuid + ", connect_infos=" + connect_infos + ")";
    }
}
