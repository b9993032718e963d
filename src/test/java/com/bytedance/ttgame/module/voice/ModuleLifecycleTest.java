/*
 * Checks that the voice, speech-recognition and Firebase services, once fetched from ModuleManager
 * while the stub game server is up, are already bound to the Robolectric application. It also
 * checks that they share one SDK config object. The server is opened once for the class and closed
 * after its last test.
 */
package com.bytedance.ttgame.module.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.module.asr.SpeechRecognitionService;
import com.bytedance.ttgame.module.asr.api.ISpeechRecognitionService;
import com.bytedance.ttgame.module.firebase.FirebaseService;
import com.bytedance.ttgame.module.firebase.api.IFirebaseService;
import com.bytedance.ttgame.module.voice.api.IVoiceMessageService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubGameServer;

/**
 * The start runs the voice and Firebase module lifecycles, which start their services with the
 * app and the game's config.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleLifecycleTest {
    private static StubGameServer server;

    @BeforeClass
    public static void startServer() {
        server = StubGameServer.startForSdk();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Test
    public void startRunsTheVoiceAndFirebaseLifecycles() {
        Application app = RuntimeEnvironment.getApplication();
        // The casts to the concrete classes give access to getAppContext and getSdkConfig; they
        // throw ClassCastException if another implementation is registered for an interface.
        VoiceMessageService voice = (VoiceMessageService) ModuleManager.INSTANCE.getService(IVoiceMessageService.class);
        SpeechRecognitionService asr = (SpeechRecognitionService) ModuleManager.INSTANCE.getService(ISpeechRecognitionService.class);
        FirebaseService firebase = (FirebaseService) ModuleManager.INSTANCE.getService(IFirebaseService.class);

        assertSame(app, voice.getAppContext());
        // The app id is compared as a string.
        assertEquals("1807", voice.getSdkConfig().appId);
        assertSame(app, asr.getAppContext());
        // assertSame requires the speech service to hold the very config object the voice service
        // holds, not an equal copy.
        assertSame(voice.getSdkConfig(), asr.getSdkConfig());
        // Firebase is checked through its app's context rather than a getter on the service.
        assertSame(app, firebase.getFirebaseApp().getApplicationContext());
    }
}
