package gsdk.impl.push.DEFAULT

import android.content.Context
import com.ss.android.pushmanager.c

/**
 * The push channels' keys handed to the push SDK at init.
 */
class KeyConfiguration(context: Context) : c()
