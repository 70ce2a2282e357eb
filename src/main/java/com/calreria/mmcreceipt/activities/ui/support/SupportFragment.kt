/*
 * Shows a support screen where the user types a suggestion into a note field and taps a submit
 * image to send it. A tap goes through onClick to InviteClient, which flags blank text on the
 * field, checks connectivity, fills an InsertSuggestionRequest from values stored in AppSharedPref
 * and enqueues it through ApiConnection. A progress dialog is shown before the call and hidden in
 * both callbacks. On an HTTP 200 the server's message is toasted and the note is cleared, while a
 * failed call shows a generic error dialog.
 */
package com.calreria.mmcreceipt.activities.ui.support

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import com.calreria.mmcreceipt.model.InsertSuggestionRequest
import com.calreria.mmcreceipt.model.InsertsuggestionResponse
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SupportFragment: Fragment(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers the fragment for options menu callbacks; both menu overrides below only defer
        // to the superclass.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?

    ): View? {
        val root =inflater.inflate(R.layout.fragment_support, container, false)
        initView(root)

        return root
    }

    private fun initView(view: View) {
        // The fragment itself is the click listener, so onClick dispatches by view id.
        view. findViewById<ImageView>(R.id.submit_support_iv).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.submit_support_iv -> {
                InviteClient()
            }

        }
    }

    private fun InviteClient() {
        // The emptiness check uses trimmed text, so input made only of whitespace counts as empty
        // and the field is flagged instead of sent.
        val suggestion = requireView().findViewById<EditText>(R.id.edit_note).text.toString().trim()
        if (TextUtils.isEmpty(suggestion)) {

            requireView().findViewById<EditText>(R.id.edit_note).requestFocus()
            requireView().findViewById<EditText>(R.id.edit_note).isCursorVisible = true
            requireView().findViewById<EditText>(R.id.edit_note).error = getString(R.string.error_suggestion)

        } else {
            if (NetworkUtil.isOnline(requireContext())) {
                try {
                    val request = InsertSuggestionRequest()
                    // Sender details come from stored preferences; the user id is read as an Int
                    // and sent as its string form, while the company id stays an Int.
                    request.clientEmail = AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserEmail").toString()
                    request.clientName = AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserFirstName").toString()
                    request.companyId = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                    request.integrationWith = AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith").toString()
                    request.status = "active"
                    request.suggestion =   requireView().findViewById<EditText>(R.id.edit_note).text.toString()
                    request.userId = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserId").toString()


                    val call: Call<FreshBooksGenricResponse<List<InsertsuggestionResponse>>> = ApiConnection.insertSuggestion(request)

                    // The activity is captured before enqueueing so the callbacks can dismiss the
                    // progress dialog on it even if the fragment has since detached, when
                    // requireActivity would throw.
                    val hostActivity = requireActivity()
                    DialogUtil.showProgress(hostActivity)
                    call.enqueue(object : Callback<FreshBooksGenricResponse<List<InsertsuggestionResponse>>> {
                        override fun onResponse(call: Call<FreshBooksGenricResponse<List<InsertsuggestionResponse>>>, response:
                        Response<FreshBooksGenricResponse<List<InsertsuggestionResponse>>>) {
                            println("MMC Receipt suggestion successkk ${response.body()}")
                            DialogUtil.hideProgress(hostActivity)
                            // The dialog is hidden first, then this check keeps the callback from
                            // touching views or calling requireContext once the fragment or its
                            // view is gone.
                            if (!isAdded || view == null) return
                            // Any status other than 200 only dismisses the progress dialog: the
                            // user gets no message and the note keeps its text.
                            if (response.code() == 200) {
                                val resp = response.body()
                                ProjectUtils.showToast(requireContext(), resp?.message)
                                requireView().findViewById<EditText>(R.id.edit_note).text.clear()
                            }
                        }

                        override fun onFailure(call: Call<FreshBooksGenricResponse<List<InsertsuggestionResponse>>>, t: Throwable) {
                            DialogUtil.hideProgress(hostActivity)
                            // Same guard as in onResponse, since requireContext and getString need
                            // an attached fragment.
                            if (!isAdded) return
                            println("MMC Receipt InviteClient error ${t.message}")
                            DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.something_went_wrong_title), getString(R.string.something_went_wrong_message))

                        }


                    })

                } catch (e: Exception) {
                    // Exceptions thrown while building or enqueueing the request are only printed.
                    e.printStackTrace()
                }

            } else {
                DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.msg_net_not_found_title), getString(R.string.msg_net_not_found_message))
            }
        }
    }

}
