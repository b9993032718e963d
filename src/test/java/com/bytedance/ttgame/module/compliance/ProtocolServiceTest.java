package com.bytedance.ttgame.module.compliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bytedance.ttgame.framework.module.util.SpUtil;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.module.cloud.api.ICloudService;
import com.bytedance.ttgame.module.cloud.api.ICloudServiceCallback;
import com.bytedance.ttgame.module.compliance.api.protocol.IProtocolService;
import com.bytedance.ttgame.module.compliance.api.protocol.pojo.ProtocolAddressData;
import com.bytedance.ttgame.module.database.api.RequestCloudDao;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import stubserver.StubGameServer;

/**
 * The protocol addresses and the "protocol updated" flag through IProtocolService. The cloud
 * config comes from a test ICloudService: the cloud module is not in this build.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolServiceTest {
    private static StubGameServer server;

    @BeforeClass
    public static void startServer() {
        server = StubGameServer.startForSdk();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    /** Cloud config held by the test: loaded, or loading until the test answers the callback. */
    private static final class TestCloud implements ICloudService {
        final Map<String, Object> values = new HashMap<>();
        boolean loaded;
        ICloudServiceCallback loading;

        @Override
        public boolean isRequestSuccess() {
            return loaded;
        }

        @Override
        public Object fetchValue(String key) {
            return values.get(key);
        }

        @Override
        public void loadCloudInfo(ICloudServiceCallback callback) {
            loading = callback;
        }

        @Override
        public RequestCloudDao getDBDaoImpl() {
            return null;
        }
    }

    @Test
    public void addressesComeFromTheCloudConfigAndTheUpdateFlagReadsOnce() throws Exception {
        SdkSupport.awaitStart();
        TestCloud cloud = new TestCloud();
        ModuleManager.INSTANCE.registerService(ICloudService.class, cloud);
        IProtocolService protocol = ModuleManager.INSTANCE.getService(IProtocolService.class);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        cloud.loaded = true;
        cloud.values.put("protocol_url", "https://game.example/terms");
        cloud.values.put("policy_url", "https://game.example/privacy");
        SdkSupport.Answer<ProtocolAddressData> loaded = new SdkSupport.Answer<>();
        protocol.protocolAddress(activity, loaded);
        loaded.await();
        assertTrue(loaded.success);
        assertEquals("https://game.example/terms", loaded.result.getUserAgreementUrl());
        assertEquals("https://game.example/privacy", loaded.result.getPrivacyPolicy());

        cloud.loaded = false;
        SdkSupport.Answer<ProtocolAddressData> fetched = new SdkSupport.Answer<>();
        protocol.protocolAddress(activity, fetched);
        cloud.loading.onSuccess(new com.bytedance.ttgame.sdk.module.account.pojo.ProtocolAddressData(
                "https://game.example/privacy-2", "https://game.example/terms-2"));
        fetched.await();
        assertTrue(fetched.success);
        assertEquals("https://game.example/terms-2", fetched.result.getUserAgreementUrl());
        assertEquals("https://game.example/privacy-2", fetched.result.getPrivacyPolicy());

        // A failed load is a failure to the game, also when the cloud hands over nothing.
        SdkSupport.Answer<ProtocolAddressData> failed = new SdkSupport.Answer<>();
        protocol.protocolAddress(activity, failed);
        cloud.loading.onFailed(null);
        failed.await();
        assertFalse(failed.success);
        assertNull(failed.result.getUserAgreementUrl());

        assertFalse(protocol.checkProtocolVersion());
        SpUtil.setSharedPreferences("updateProtocolTag", true, RuntimeEnvironment.getApplication());
        assertTrue(protocol.checkProtocolVersion());
        assertFalse(protocol.checkProtocolVersion());
    }
}
