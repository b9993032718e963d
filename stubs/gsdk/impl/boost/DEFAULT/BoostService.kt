/* Stand-in for the boost module, which patches the Android runtime of a device: there is none to patch on this host. */
package gsdk.impl.boost.DEFAULT

import android.content.Context
import android.util.Log
import com.bytedance.ttgame.module.boost.api.IBoostService

class BoostService : IBoostService {
    override fun disableClassVerify(context: Context) {
        Log.i(TAG, "class verify left on: no device runtime to patch")
    }

    override fun shrinkVM(context: Context) {
        Log.i(TAG, "VM left as is: no device runtime to patch")
    }

    private companion object {
        const val TAG = "gsdk_boost"
    }
}
