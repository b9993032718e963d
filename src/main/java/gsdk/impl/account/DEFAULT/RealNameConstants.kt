package gsdk.impl.account.DEFAULT

/**
 * Log tag for timber
 */
const val REALNAME_TAG = "gsdk_realname"
