/*
 * init must run before firebaseApp is read; until then the property is null.
 */
package com.bytedance.ttgame.module.firebase

import android.content.Context
import com.bytedance.ttgame.core.SdkConfig
import com.bytedance.ttgame.module.firebase.api.IFirebaseService
import com.google.firebase.FirebaseApp
import timber.log.Timber

/**
 * The Firebase service: its Lifecycle starts it, which initialises the app's default Firebase
 * app.
 */
class FirebaseService : IFirebaseService {
    var firebaseApp: FirebaseApp? = null
        private set

    fun init(context: Context, config: SdkConfig) {
        // Initialises from the options in the app's resources; the app id from the config is only
        // written to the log.
        firebaseApp = FirebaseApp.initializeApp(context)
        Timber.tag("gsdk_firebase").i("firebase initialised for app %s", config.appId)
    }
}
