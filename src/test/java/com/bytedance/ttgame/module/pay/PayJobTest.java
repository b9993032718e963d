/*
 * Drives IPayService after the SDK start, using BillingStore as the store and the StubGameServer
 * pay endpoints. It covers product details, the goods list before and after login, a pay the store
 * answers as unpaid and then a paid one, rewards, compensation of the unpaid order, and
 * ChannelAdapterPay called directly with a callback. The steps share state and must run in this
 * order. Store products and server goods are set first, the unpaid order id is reused for
 * compensation, and purchases added to BillingStore are what later calls find. Each asynchronous
 * call reports through an AccountSupport.Answer that the test awaits.
 */
package com.bytedance.ttgame.module.pay;

import com.bytedance.ttgame.module.account.AccountSupport;
import static com.bytedance.ttgame.module.account.AccountSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bytedance.ttgame.base.GSDKError;
import com.bytedance.ttgame.channel.adapter.ChannelAdapterPay;
import com.bytedance.ttgame.channelapi.ChannelPayResult;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.module.pay.api.IPayService;
import com.bytedance.ttgame.rocketapi.account.IAccountService;
import com.bytedance.ttgame.rocketapi.account.UserInfoResult;
import com.bytedance.ttgame.rocketapi.pay.Goods;
import com.bytedance.ttgame.rocketapi.pay.IPayCallback;
import com.bytedance.ttgame.rocketapi.pay.IQueryProductsCallback;
import com.bytedance.ttgame.rocketapi.pay.QueryGoodsParams;
import com.bytedance.ttgame.rocketapi.pay.RocketGoods;
import com.bytedance.ttgame.rocketapi.pay.RocketPayInfo;
import com.bytedance.ttgame.rocketapi.pay.RocketPayResult;
import com.bytedance.ttgame.rocketapi.pay.RocketProductInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import billing.BillingStore;
import stubserver.PayEndpoints;
import stubserver.StubGameServer;

/**
 * IPayService's jobs as a game calls them after the start (goods and products, pay, rewards and
 * compensation), and the channel's pay adapter as a channel host drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class PayJobTest {
    /**
     * Started once for the class and closed after it.
     */
    private static StubGameServer server;

    @BeforeClass
    public static void startServer() {
        server = StubGameServer.startForSdk();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    /**
     * serverId "s1" matches the key under which the server's goods are stored, and role-1 is the
     * role the reward order must carry.
     */
    private static RocketPayInfo payInfo(String productId) {
        RocketPayInfo info = new RocketPayInfo();
        info.productId = productId;
        info.roleId = "role-1";
        info.serverId = "s1";
        return info;
    }

    /**
     * A generic helper, so each Answer's type is inferred from the call it is passed to.
     */
    private static <T> AccountSupport.Answer<T> answer() {
        return new AccountSupport.Answer<>();
    }

    @Test
    public void payJobs() throws Exception {
        AccountSupport.awaitStart();
        IPayService pay = ModuleManager.INSTANCE.getService(IPayService.class);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Store prices are in micros: 990_000 micros is US$0.99, and 9_990_000 is US$9.99.
        BillingStore.addProduct("gem_60", "US$0.99", 990_000L, "USD");
        BillingStore.addProduct("vip_month", "US$9.99", 9_990_000L, "USD");
        // Server goods are keyed by server id. Product type 1 is later overridden by the store's
        // currency and price; product type 3 keeps the server's.
        server.getState().put(PayEndpoints.GOODS, new JSONObject().put("s1", new JSONArray()
                .put(new JSONObject().put("product_id", "gem_60").put("product_name", "60 gems")
                        .put("product_type", 1).put("price", 600).put("currency", "CNY").put("coins", 60))
                .put(new JSONObject().put("product_id", "vip_month").put("product_name", "VIP")
                        .put("product_type", 3).put("price", 6800).put("currency", "CNY"))));

        // The start loaded the channel's pay adapter, whose init reached the store side by name.
        assertTrue(((PayService) pay).getChannelPay() instanceof ChannelAdapterPay);
        assertTrue(BillingStore.INSTANCE.getConnected());

        // Products: the store's details of the ids it sells.
        List<List<RocketProductInfo>> products = new ArrayList<>();
        // gem_none is not a store product, so only two details come back.
        pay.queryProducts(Arrays.asList("gem_60", "vip_month", "gem_none"), new IQueryProductsCallback() {
            @Override
            public void onSuccess(List<RocketProductInfo> infos) {
                products.add(infos);
            }

            @Override
            public void onFailed(GSDKError error) {
                throw new AssertionError(error.toString());
            }
        });
        // The callback can arrive off the test thread, so the test waits until the list is filled.
        idleUntil(() -> !products.isEmpty());
        assertEquals(2, products.get(0).size());
        assertEquals("US$0.99", products.get(0).get(0).price);
        assertEquals(990_000L, products.get(0).get(0).priceAmountMicros);

        // Not logged in, the goods list is refused.
        QueryGoodsParams params = new QueryGoodsParams();
        params.serverId = "s1";
        AccountSupport.Answer<RocketGoods> refused = answer();
        pay.queryGoods(activity, params, refused);
        // Before login, queryGoods answers with ERROR_NOT_LOGIN and no success.
        assertEquals(PayService.ERROR_NOT_LOGIN, refused.await().gsdkError.getCode());
        assertFalse(refused.success);

        AccountSupport.Answer<UserInfoResult> login = new AccountSupport.Answer<>();
        ModuleManager.INSTANCE.getService(IAccountService.class).loginNoUI(activity, 1, login);
        login.awaitSuccess();

        // Goods: the server's two, with the store's currency and prices; the subscription keeps the server's.
        AccountSupport.Answer<RocketGoods> goodsAnswer = answer();
        pay.queryGoods(activity, params, goodsAnswer);
        List<Goods> goods = goodsAnswer.await().rocketGoods.goods;
        assertTrue(goodsAnswer.success);
        assertEquals(2, goods.size());
        assertEquals("60 gems", goods.get(0).productName);
        assertEquals("USD", goods.get(0).currencyType);
        // The store's 990_000 micros divided by 10_000 gives 99, the US$0.99 price in hundredths.
        assertEquals(99L, goods.get(0).price);
        assertEquals("US$0.99", goods.get(0).priceDesc);
        // The subscription keeps the server's CNY 6800 and currency.
        assertEquals("CNY", goods.get(1).currencyType);
        assertEquals(6800L, goods.get(1).price);

        // Pay: the store answers unpaid, which reaches the game with the order; the order stays undelivered.
        AccountSupport.Answer<RocketPayResult> unpaid = answer();
        pay.pay(activity, payInfo("gem_60"), unpaid);
        RocketPayResult failed = unpaid.await();
        assertFalse(unpaid.success);
        // The store's UNPAID code reaches the game together with the product and a game order id.
        // That order id is kept for the compensation step.
        assertEquals(BillingStore.UNPAID, failed.code);
        assertEquals("gem_60", failed.gameProductId);
        String unpaidOrder = failed.gameOrderId;
        // A null delivered token means the server has not delivered this order.
        assertNull(PayEndpoints.orders(server).get(unpaidOrder).getDeliveredToken());

        // The user pays in the store: the server confirms it with the store and delivers; the purchase is consumed.
        BillingStore.payNext("gem_60");
        AccountSupport.Answer<RocketPayResult> paid = answer();
        pay.pay(activity, payInfo("gem_60"), paid);
        RocketPayResult done = paid.await();
        assertTrue(paid.success);
        assertNotNull(PayEndpoints.orders(server).get(done.gameOrderId).getDeliveredToken());
        // No owned purchases remain, so the paid purchase was consumed after delivery.
        assertTrue(BillingStore.INSTANCE.ownedPurchases().getResult().isEmpty());

        // Rewards: none held at first; a reward the store holds is delivered to the role under a new order.
        AccountSupport.Answer<RocketPayResult> noReward = answer();
        pay.receiveRewards(activity, payInfo("vip_month"), noReward);
        // With no vip_month purchase held, the store answers ITEM_NOT_OWNED.
        assertEquals(BillingStore.ITEM_NOT_OWNED, noReward.await().code);
        // The held purchase has no game order, so delivery creates a new order, for the role from
        // payInfo.
        BillingStore.addPurchase("vip_month", null);
        AccountSupport.Answer<RocketPayResult> reward = answer();
        pay.receiveRewards(activity, payInfo("vip_month"), reward);
        String rewardOrder = reward.await().gameOrderId;
        assertTrue(reward.success);
        assertEquals("role-1", PayEndpoints.orders(server).get(rewardOrder).getRoleId());

        // Compensation: the unpaid order's payment went through later; it is delivered on the extra pay callback.
        AccountSupport.Answer<RocketPayResult> nothing = answer();
        // Compensation answers on the extra pay callback, not on a per-call callback. A fresh
        // Answer is registered before each compensate call.
        pay.registerExtraPayCallback(nothing);
        pay.compensate(unpaidOrder, "gem_60", "late");
        assertEquals(BillingStore.ITEM_NOT_OWNED, nothing.await().code);
        // Ties the store purchase to the unpaid order, so compensation delivers that order and
        // stores "late" as its extra info.
        BillingStore.addPurchase("gem_60", unpaidOrder);
        AccountSupport.Answer<RocketPayResult> compensated = answer();
        pay.registerExtraPayCallback(compensated);
        pay.compensate(unpaidOrder, "gem_60", "late");
        assertEquals(unpaidOrder, compensated.await().gameOrderId);
        assertTrue(compensated.success);
        assertEquals("late", PayEndpoints.orders(server).get(unpaidOrder).getExtraInfo());

        // The adapter as a channel host drives it: -200 without an order; else 102, 103, then the store's answer.
        ChannelAdapterPay adapter = new ChannelAdapterPay();
        List<Integer> codes = new ArrayList<>();
        // With a null order id, the callback gets only -200.
        adapter.payOnSuccess(activity, null, payInfo("gem_60"), (code, result) -> codes.add(code));
        assertEquals(Arrays.asList(-200), codes);
        codes.clear();
        ChannelPayResult[] last = new ChannelPayResult[1];
        adapter.payOnSuccess(activity, "order-x", payInfo("gem_60"), (code, result) -> {
            codes.add(code);
            last[0] = result;
        });
        // With an order, the codes are 102 and 103, then 1. The final result carries the store's
        // UNPAID code and the order id the host passed.
        assertEquals(Arrays.asList(102, 103, 1), codes);
        assertEquals(BillingStore.UNPAID, last[0].code);
        assertEquals("order-x", last[0].rocketPayResult.gameOrderId);
    }
}
