/*
 * The two answers, confirm or cancel, that an upgrade dialog can return.
 */
package gsdk.impl.upgrade.DEFAULT

enum class UpgradeDialogChoice {
    CONFIRM,
    CANCEL
}
