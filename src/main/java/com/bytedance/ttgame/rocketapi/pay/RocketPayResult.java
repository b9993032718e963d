package com.bytedance.ttgame.rocketapi.pay;

/**
 * A pay result: code 0 is paid; otherwise the code and message are those of the store or the game
 * server that refused. The ids are the game server's order and the product.
 */
public class RocketPayResult {
    public int code;
    public String message;
    public String gameOrderId;
    public String gameProductId;

    public static RocketPayResult newSuccessPayResult() {
        RocketPayResult result = new RocketPayResult();
        result.message = "success";
        return result;
    }

    public static RocketPayResult newChannelErrorPayResult(int code, String message) {
        RocketPayResult result = new RocketPayResult();
        result.code = code;
        result.message = message;
        return result;
    }

    @Override
    public String toString() {
        return "RocketPayResult{code=" + code + ", message=" + message + ", gameOrderId=" + gameOrderId
                + ", gameProductId=" + gameProductId + '}';
    }
}
