package com.bytedance.ttgame.rocketapi.account;

/** A succession code and its password, to log in with on another device. */
public class SuccessionCodeInfo {
    public String successionCode;
    public String password;

    public SuccessionCodeInfo() {
    }

    public SuccessionCodeInfo(String successionCode, String password) {
        this.successionCode = successionCode;
        this.password = password;
    }
}
