/*
 * Tests the protocol addresses against cloud configs served by the stub. The first answer comes
 * from the config the start already loaded. Registering a fresh CloudService forces a new request,
 * which picks up changed addresses. An unreadable config makes the answer a failure that still
 * carries the addresses stored last. Finally, the "protocol updated" flag kept in shared
 * preferences reads true once and then false.
 */
package com.bytedance.ttgame.module.compliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bytedance.ttgame.framework.module.util.SpUtil;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.module.cloud.CloudService;
import com.bytedance.ttgame.module.cloud.api.ICloudService;
import com.bytedance.ttgame.module.compliance.api.protocol.IProtocolService;
import com.bytedance.ttgame.module.compliance.api.protocol.pojo.ProtocolAddressData;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.CloudEndpoints;
import stubserver.StubGameServer;

/**
 * The protocol addresses and the "protocol updated" flag through IProtocolService, with the cloud
 * config of the game server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolServiceTest {
    private static StubGameServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubGameServer.startForSdk();
        server.getState().put(CloudEndpoints.CLOUD_CONFIG, new JSONObject()
                .put("protocol_url", "https://game.example/terms").put("policy_url", "https://game.example/privacy"));
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    /**
     * Waits for the answer, checks whether it succeeded or failed as expected, and returns the
     * addresses either way, since a failed answer still carries them.
     */
    private static ProtocolAddressData address(IProtocolService protocol, Activity activity, boolean success) throws Exception {
        SdkSupport.Answer<ProtocolAddressData> answer = new SdkSupport.Answer<>();
        protocol.protocolAddress(activity, answer);
        answer.await();
        assertEquals(success, answer.success);
        return answer.result;
    }

    @Test
    public void addressesComeFromTheCloudConfigAndTheUpdateFlagReadsOnce() throws Exception {
        SdkSupport.awaitStart();
        IProtocolService protocol = ModuleManager.INSTANCE.getService(IProtocolService.class);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The start loaded the cloud config once the device id came: answered at once.
        ICloudService cloud = ModuleManager.INSTANCE.getService(ICloudService.class);
        // The start loads the cloud config after the device id arrives. Waiting for that request
        // to succeed means the address is answered without a new request.
        SdkSupport.idleUntil(cloud::isRequestSuccess);
        ProtocolAddressData loaded = address(protocol, activity, true);
        assertEquals("https://game.example/terms", loaded.getUserAgreementUrl());
        assertEquals("https://game.example/privacy", loaded.getPrivacyPolicy());

        // Not loaded in this run: the config is asked for first.
        server.getState().put(CloudEndpoints.CLOUD_CONFIG, new JSONObject()
                .put("protocol_url", "https://game.example/terms-2").put("policy_url", "https://game.example/privacy-2"));
        // The new CloudService has loaded nothing, so protocolAddress must request the config
        // first and sees the -2 addresses.
        ModuleManager.INSTANCE.registerService(ICloudService.class, new CloudService());
        assertEquals("https://game.example/terms-2", address(protocol, activity, true).getUserAgreementUrl());

        // A failed load is a failure to the game, with the addresses stored last.
        server.getState().put(CloudEndpoints.CLOUD_CONFIG, "unreadable");
        ModuleManager.INSTANCE.registerService(ICloudService.class, new CloudService());
        assertEquals("https://game.example/privacy-2", address(protocol, activity, false).getPrivacyPolicy());

        assertFalse(protocol.checkProtocolVersion());
        SpUtil.setSharedPreferences("updateProtocolTag", true, RuntimeEnvironment.getApplication());
        // Reading the flag clears it, so the first check after setting it is true and the next is
        // false.
        assertTrue(protocol.checkProtocolVersion());
        assertFalse(protocol.checkProtocolVersion());
    }
}
