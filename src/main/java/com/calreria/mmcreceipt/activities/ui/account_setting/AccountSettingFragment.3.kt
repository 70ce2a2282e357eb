package com.calreria.mmcreceipt.activities.ui.account_setting

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.activities.FreshBooksLoginActivity
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import com.calreria.mmcreceipt.model.InsertMMCQBDConnectionRequest
import com.calreria.mmcreceipt.model.InsertMMCQBDConnectionResponse
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AccountSettingFragment : Fragment(), View.OnClickListener {

    private lateinit var businessRV: RecyclerView
    private var isAuthorized = false
    private lateinit var rootView: View

    private fun toggleIntegrationOrXero(fragment: AccountSettingFragment, view: View) {
        if (AppSharedPref.getBooleanPreferences(
                fragment.requireContext(),
                "prefKeyIsIntegrationSoftwareConnected"
            )
        )
            DialogUtil.showTwoButtonDialog(
                fragment.requireContext(), "",
                java.lang.String.format(
                    fragment.requireContext().getString(R.string.disconnect_from_accounting),
                    AppSharedPref.getStringPreferences(
                        fragment.requireContext(),
                        "prefKeySelectedFreshBooksBusinessName"
                    )
                ), fragment.getString(R.string.ok), fragment.getString(R.string.cancel),
                object : DialogUtil.OnAlertOptionSelection {
                    override fun doYes() {
                        fragment.connectDisconnectWithQBO(false)
                    }
                })
        else
            fragment.authorizeWith(
                "https://login.xero.com/identity/connect/authorize?response_type=code&client_id=YOUR_XERO_CLIENT_ID&redirect_uri=https://receipts.example/freshbooks-login/&scope=openid email profile accounting.transactions offline_access accounting.attachments accounting.settings accounting.contacts&state=123",
                "Xero"
            )
    }

    private fun toggleIntegrationOrReckon(fragment: AccountSettingFragment, view: View) {
        if (AppSharedPref.getBooleanPreferences(
                fragment.requireContext(),
                "prefKeyIsIntegrationSoftwareConnected"
            )
        ) {
            DialogUtil.showTwoButtonDialog(
                fragment.requireContext(), "",
                java.lang.String.format(
                    fragment.requireContext().getString(R.string.disconnect_from_accounting),
                    AppSharedPref.getStringPreferences(
                        fragment.requireContext(),
                        "prefKeySelectedFreshBooksBusinessName"
                    )
                ), fragment.getString(R.string.ok), fragment.getString(R.string.cancel),
                object : DialogUtil.OnAlertOptionSelection {
                    override fun doYes() {
                        fragment.connectDisconnectWithQBO(false)
                    }
                })
        } else
            fragment.authorizeWith(
                "https://identity.reckon.com/connect/authorize?client_id=YOUR_RECKON_CLIENT_ID&response_type=code&scope=openid+read+write+offline_access+profile+email&redirect_uri=https://receipts.example/freshbooks-login/&state=random_state&nonce=random_nonce",
                "Reckon"
            )
    }

    private fun toggleQboOrAuthorize(fragment: AccountSettingFragment, view: View) {
        if (AppSharedPref.getBooleanPreferences(
                fragment.requireContext(),
                "prefKeyIsQBOConnected"
            )
        ) {
            fragment.connectDisconnectWithQBO(false)
        } else
            fragment.authorizeWith(
                "https://appcenter.intuit.com/connect/oauth2?client_id=YOUR_QBO_CLIENT_ID&response_type=code&redirect_uri=https://receipts.example/freshbooks-login/&scope=openid email profile address phone com.intuit.quickbooks.accounting&state=YOUR_QBO_OAUTH_STATE/" + AppSharedPref.getStringPreferences(
                    fragment.requireContext(),
                    "prefKeyQBORealmId"
                ), "QuickBook"
            )
    }

    private fun showIntegrationOption() {

        rootView.findViewById<LinearLayout>(R.id.authLL).visibility = View.VISIBLE
        rootView.findViewById<LinearLayout>(R.id.freshbooksAuthorizedLL).visibility =
            View.GONE
        rootView.findViewById<LinearLayout>(R.id.zarmoneyAuthorizedLL).visibility = View.GONE
        rootView.findViewById<LinearLayout>(R.id.qboAuthorizedLL).visibility = View.GONE
        rootView.findViewById<LinearLayout>(R.id.xeroAuthorizedLL).visibility = View.GONE
        rootView.findViewById<LinearLayout>(R.id.reckonAuthorizedLL).visibility = View.GONE
        rootView.findViewById<LinearLayout>(R.id.qboAuthorizedLDesktopL).visibility =
            View.GONE
        rootView.findViewById<LinearLayout>(R.id.qboAuthorizedLDesktopL2).visibility =
            View.GONE
        businessRV.visibility = View.GONE
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.freshbooksAuthorizeLL, R.id.freshbooksAuthorizedLL -> {
                authorizeWith(
                    "https://auth.freshbooks.com/service/auth/oauth/authorize?client_id=YOUR_FRESHBOOKS_CLIENT_ID&response_type=code&redirect_uri=https://receipts.example/freshbooks-login/",
                    "FreshBooks"
                )
            }
            R.id.zarmoneyAuthorizeLL, R.id.zarmoneyAuthorizedLL -> {
                authorizeWith(
                    "https://accounts.zarmoney.com/core/connect/authorize?client_id=YOUR_ZARMONEY_CLIENT_ID&response_type=code&redirect_uri=https://receipts.example/freshbooks-login/&scope=openid email profile offline_access readwrite:basicCompanyInfo readwrite:expenses readwrite:purchases readwrite:vendors readwrite:customers",
                    "ZarMoney"
                )
            }
            R.id.qboAuthorizeLL, R.id.qboAuthorizedLL -> {
                authorizeWith(
                    "https://appcenter.intuit.com/connect/oauth2?client_id=YOUR_QBO_CLIENT_ID&response_type=code&redirect_uri=https://receipts.example/freshbooks-login/&scope=openid email profile address phone com.intuit.quickbooks.accounting&state=YOUR_QBO_OAUTH_STATE",
                    "QuickBook"
                )
            }
            R.id.xeroAuthorizeLL, R.id.xeroAuthorizedLL -> {
                authorizeWith(
                    "https://login.xero.com/identity/connect/authorize?response_type=code&client_id=YOUR_XERO_CLIENT_ID&redirect_uri=https://receipts.example/freshbooks-login/&scope=openid email profile accounting.transactions offline_access accounting.attachments accounting.settings accounting.contacts&state=123",
                    "Xero"
                )
            }
            R.id.reckonAuthorizeLL -> {
                authorizeWith(
                    "https://identity.reckon.com/connect/authorize?client_id=YOUR_RECKON_CLIENT_ID&response_type=code&scope=openid+read+write+offline_access+profile+email&redirect_uri=https://receipts.example/freshbooks-login/&state=random_state&nonce=random_nonce",
                    "Reckon"
                )
            }
            R.id.qboAuthorizedLDesktop -> {
                rootView.findViewById<LinearLayout>(R.id.qboAuthorizedLDesktopL).visibility =
                    View.VISIBLE
                rootView.findViewById<LinearLayout>(R.id.qboAuthorizedLDesktopL2).visibility =
                    View.GONE
                rootView.findViewById<LinearLayout>(R.id.authLL).visibility = View.GONE
            }
            R.id.qboAuthorizedLDesktop2 -> {
                getInsertMMCQBDConnectionRequest(rootView)
            }
            R.id.swipelAuthorizedL -> {
                showIntegrationOption()
            }
            R.id.ivCopy -> {
                copyTextToClipboard(requireView().findViewById<EditText>(R.id.et_secret).text.toString())
            }
        }
    }

    private fun copyTextToClipboard(copyText: String)
    {
        val manager = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText("userLabel", copyText.trim())
        manager.setPrimaryClip(clipData)
        ProjectUtils.showToast(
            requireContext(),
            getString(R.string.connection_secret_copied_msg)
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Check which request we're responding to
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            println("After autorize businesses data  " + data)
            isAuthorized = data?.getBooleanExtra("isAuthorized", false) ?: false
            if (isAuthorized){
                when (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")) {
                    "Reckon" -> {
                        findNavController().popBackStack()
                    }
                    "QuickBook" -> {
                        findNavController().popBackStack()
                    }
                    "Xero" -> {
                        findNavController().popBackStack()
                    }
                    "FreshBooks" -> {
                        getFreshBooksBusinessMembers()
                    }
                    "ZarMoney" -> {
                        findNavController().popBackStack()
                    }
                }
            }
        }
    }

    // Opens the login screen for the given integration; the outcome arrives in onActivityResult
    fun authorizeWith(authorizeURL: String, authType: String) {
        startActivityForResult(
            Intent(requireContext(), FreshBooksLoginActivity::class.java)
                .putExtra("classFrom", "AccountSettingFragment").putExtra("url", authorizeURL)
                .putExtra("loginWith", authType),
            101
        )
    }

    private fun getInsertMMCQBDConnectionRequest(rootView:View) {
        if (NetworkUtil.isOnline(requireContext()))
            try {
                val userCompanyId =
                    AppSharedPref.getIntPreferences(
                        requireContext(),
                        "prefKeyUserCompanyId"
                    )
                val loginEmailName =
                    AppSharedPref.getStringPreferences(
                        requireContext(),
                        "prefKeyUserEmail"
                    )

                val requestModel = InsertMMCQBDConnectionRequest()
                requestModel.companyId = userCompanyId
                requestModel.emailId = loginEmailName
                DialogUtil.showProgress(requireActivity())
                val call: Call<FreshBooksGenricResponse<InsertMMCQBDConnectionResponse>> =
                    ApiConnection.getInsertMMCQBDConnectionRequest(requestModel)
                call.enqueue(object : Callback<FreshBooksGenricResponse<InsertMMCQBDConnectionResponse>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<InsertMMCQBDConnectionResponse>>,
                        response: Response<FreshBooksGenricResponse<InsertMMCQBDConnectionResponse>>
                    ) {
                        println("FreshBook AccessToken data success " + response.code())
                        DialogUtil.hideProgress(requireActivity())
                        if (response.code() == 200) {
                            val responseObject: FreshBooksGenricResponse<InsertMMCQBDConnectionResponse>? =
                                response.body()
                            val connectionId = responseObject?.data?.connectionId
                            rootView.findViewById<LinearLayout>(R.id.qboAuthorizedLDesktopL2).visibility =
                                View.VISIBLE
                            rootView.findViewById<LinearLayout>(R.id.qboAuthorizedLDesktopL).visibility =
                                View.GONE
                            ProjectUtils.showToast(requireContext(), responseObject?.message)

                            rootView.findViewById<EditText>(R.id.et_secret).setText(connectionId)
                            updateIntegrationDataC(connectionId)
                        }
                    }

                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<InsertMMCQBDConnectionResponse>>,
                        t: Throwable
                    ) {
                        DialogUtil.hideProgress(requireActivity())
                        println("desktop connection" + t.message)

                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title), getString(
                                R.string.something_went_wrong_message
                            )
                        )
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        else
            DialogUtil.showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
    }

    companion object {
    }

}
