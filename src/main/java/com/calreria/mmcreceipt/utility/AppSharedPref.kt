/*
 * Provides app-wide key-value storage backed by one EncryptedSharedPreferences file named
 * APP_PREF, protected by an AES-256-GCM master key kept in the Android Keystore. The encrypted
 * store and a single editor are built once, when the object is first used. Every typed getter and
 * setter goes through them, so the Context and file-name arguments the helpers accept never change
 * where data goes. Setters commit synchronously, and getters fall back to fixed defaults for
 * absent keys. Only clearSharedPreference touches a separate, unencrypted preference file.
 */
package com.calreria.mmcreceipt.utility

import android.content.Context
import android.content.SharedPreferences
import android.security.keystore.KeyGenParameterSpec
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import com.calreria.mmcreceipt.MMCReceiptApplication

object AppSharedPref {
    /**
     * Serves both as the encrypted file's name and as the preferenceFile argument the typed
     * helpers pass, which the helpers then ignore.
     */
    const val APP_PREF = "MMCPreference"
    const val PREF_KEY_FCM_TOKEN = "prefKeyFCMToken"
    const val PREF_KEY_PUSH_REG_ID = "prefKeyPushRegId"
    const val PREF_KEY_IS_REMEMBER = "prefKeyIsRemember"
    const val PREF_KEY_IS_USER_LOGGED_IN = "prefKeyIsUserLoggedIn"
    const val PREF_KEY_REMEMBER_ME_USER_NAME = "prefKeyRememberMeUserName"
    const val PREF_KEY_REMEMBER_ME_USER_PASSWORD = "prefKeyRememberMePassword"
    const val PREF_KEY_USER_ID = "prefKeyUserId"
    const val PREF_KEY_USER_TYPE = "prefKeyUserType"
    const val PREF_KEY_USER_NAME = "prefKeyUserName"
    const val PREF_KEY_USER_FIRST_NAME = "prefKeyUserFirstName"
    const val PREF_KEY_USER_LAST_NAME = "prefKeyUserLastName"
    const val PREF_KEY_USER_EMAIL = "prefKeyUserEmail"
    const val PREF_KEY_USER_EMAIL_IN_ADDRESS = "prefKeyUserEmailInAddress"
    const val PREF_KEY_MEMBERS_EMAIL_ADDRESS = "prefKeyMemberEmailAddress"
    const val PREF_KEY_USER_COMPANY = "prefKeyUserCompany"
    const val PREF_KEY_USER_COMPANY_ID = "prefKeyUserCompanyId"
    const val PREF_KEY_USER_COMPANY_DEFAULT_CURRENCY = "prefKeyUserCompanyDefaultCurrency"
    const val PREF_KEY_USER_COMPANY_DEFAULT_SYMBOL = "prefKeyUserCompanyDefaultSymbol"
    const val PREF_KEY_USER_LOGIN_ACCESS_TOKEN = "prefKeyUserLoginAccessToken"
    const val PREF_KEY_USER_LOGIN_REFRESH_TOKEN = "prefKeyUserLoginRefreshToken"
    const val PREF_KEY_SELECTED_FRESHBOOKS_BUSINESS_NAME =
        "prefKeySelectedFreshBooksBusinessName"
    const val PREF_KEY_USER_AUTHORIZED_WITH_FRESHBOOKS =
        "prefKeyUserAuthorizedWithFreshBooks"
    const val PREF_KEY_IS_MARK_AS_BILLABLE = "markAsBillable"
    const val PREF_KEY_IS_MARK_AS_BILLABLE_CLIENT_ID =
        "prefKeyClientID"
    const val PREF_KEY_IS_MARK_AS_markup = "markup"
    const val PREF_KEY_IS_MARK_AS_markupPercentFB = "markupPercentFB"
    const val PREF_KEY_IS_Tax_Inclusive = "isTaxInclusive"
    const val PREF_KEY_IS_Quickbook_connected = "isQuickBooksConnected"

    const val PREF_KEY_TAX_CLASSIFICATION_Id = "prefKeyClassificationId"
    const val PREF_KEY_TAX_CLASSIFICATION_NAME = "prefKeyClassificationName"
    const val PREF_KEY_TaxGrouprate = "prefKeytaxGrouprate"
    const val PREF_KEY_TAX_GROUP_NAME = "prefKeyTaxGroupName"
    const val PREF_KEY_TAX_RATE_QBO_US = "prefKeyTaxRateUs"
    const val PREF_KEY_CLASS_NAME = "prefKeyClassname"

    const val PREF_KEY_IS_CONNECTION_SECRET = "connectionSecret"
    const val PREF_KEY_IS_QuickbookOnlineRegion = "quickBooksOnlineRegion"

    const val PREF_KEY_IS_CLIENT_ID = "clientId"
    const val PREF_KEY_QBO_REALM_ID = "prefKeyQBORealmId"
    const val PREF_KEY_IS_QBO_CONNECTED = "prefKeyIsQBOConnected"
    const val PREF_KEY_CAN_PUSH_FRESHBOOKS_BILL = "prefKeyCanPushFreshbooksBill"
    const val PREF_KEY_INTEGRATION_WITH = "prefKeyIntegrationWith"
    const val PREF_KEY_IS_INTEGRATION_SOFTWARE_CONNECTED = "prefKeyIsIntegrationSoftwareConnected"

    const val PREF_KEY_IS_PARTNER_PRACTICE_ACCOUNT = "prefKeyIsPartnerPracticeAccount"
    const val PREF_KEY_CAN_IS_ONLY_OCR_AND_STORAGE = "prefKeyCanPushFreshbooksBill"
    const val PREF_KEY_USER_SUBSCRIPTION_EXPIRY_DATE =
        "prefKeyUserSubscriptionExpiryDate"
    const val PREF_KEY_USER_SUBSCRIPTION_TYPE = "prefKeyUserSubscriptionType"
    const val PREF_KEY_USER_SUBSCRIPTION_GRACE_PERIOD =
        "prefKeyUserSubscriptionGracePeriod"


    const val PREF_KEY_IS_LINE_ITEM_PROCESS = "prefKeyIsLineItemProcess"
    const val PREF_KEY_ZARMONEY_CONNECTED_BUSINESS_ID =
        "prefKeyZarMoneyConnectedBusinessId"
    const val PREF_KEY_RECKON_ACCOUNT_ID = "prefKeyRECKONAccountId"

    /**
     * A plain preference file kept apart from APP_PREF; clearSharedPreference empties it.
     */
    const val PREF_LOCATION_NAME2 = "MMCPreference2"

    /**
     * Uses the library's predefined AES-256-GCM key spec for the master key.
     */
    val keyGenParameterSpec: KeyGenParameterSpec = MasterKeys.AES256_GCM_SPEC
    /**
     * getOrCreate generates the key in the Android Keystore on first run and afterwards returns
     * the alias of the existing key, so stored values stay readable across launches.
     */
    val masterKeyAlias: String = MasterKeys.getOrCreate(keyGenParameterSpec)

    /**
     * Key names are encrypted with deterministic AES-SIV, so the same name always maps to the same
     * stored entry and can be looked up, while values use AES-GCM. This runs during object
     * initialization, so MMCReceiptApplication.appContext is read the first time any member of
     * AppSharedPref is touched.
     */
    var sharedPreferences = EncryptedSharedPreferences.create(
        APP_PREF,
        masterKeyAlias,
        MMCReceiptApplication.appContext,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )

    /**
     * One editor is shared by every setter, so changes staged on it by any caller are written
     * together by the next commit.
     */
    var editor = sharedPreferences.edit()

    // The preference file argument is ignored; all values go to the encrypted preferences.
    fun getSharedPreference(context: Context, preferenceFile: String): SharedPreferences {
        return sharedPreferences
    }

    /**
     * Like getSharedPreference, ignores both arguments and hands out the shared editor rather than
     * a fresh one.
     */
    fun getSharedPreferenceEditor(
        context: Context,
        preferenceFile: String
    ): SharedPreferences.Editor {
        return editor
    }

    /**
     * Removes every value of the named plain preference file. The encrypted APP_PREF values are
     * not touched.
     */
    fun clearSharedPreference(preferenceFile: String) {
        MMCReceiptApplication.appContext
            .getSharedPreferences(preferenceFile, Context.MODE_PRIVATE).edit().clear().commit()
    }

    fun setStringPreferences(context: Context, prefKey: String?, value: String?) {
        // commit writes on the calling thread and returns a success flag, which is discarded here.
        getSharedPreferenceEditor(context, APP_PREF).putString(prefKey, value).commit()
    }

    fun getStringPreferences(context: Context, prefKey: String?): String? {
        // Absent keys fall back to an empty string, so callers cannot tell a missing entry from a
        // stored empty value.
        return getSharedPreference(context, APP_PREF).getString(prefKey, "")
    }

    fun setBooleanPreferences(context: Context, prefKey: String?, value: Boolean) {
        getSharedPreferenceEditor(context, APP_PREF).putBoolean(prefKey, value).commit()
    }

    fun getBooleanPreferences(context: Context, prefKey: String?): Boolean {
        // Absent keys read as false, so a flag turns on only after an explicit true is saved.
        return getSharedPreference(context, APP_PREF).getBoolean(prefKey, false)
    }

    fun setIntPreferences(context: Context, prefKey: String?, value: Int?) {
        // A null value is skipped, so the previously stored number stays in place instead of being
        // cleared.
        if (value != null) {
            getSharedPreferenceEditor(context, APP_PREF).putInt(
                prefKey, value
            ).commit()
        }
    }

    fun getIntPreferences(context: Context, prefKey: String?): Int {
        // Absent keys read as -1, so a stored -1 cannot be told apart from a missing entry.
        return getSharedPreference(context, APP_PREF).getInt(prefKey, -1)
    }

    /**
     * The Long is written with putLong, so it has to be read back as a long. A null value is
     * skipped and leaves the old entry unchanged.
     */
    fun setDoublePreferences(context: Context, prefKey: String?, value: Long?) {
        if (value != null) {
            getSharedPreferenceEditor(context, APP_PREF).putLong(
                prefKey,
                value
            ).commit()
        }
    }
}
