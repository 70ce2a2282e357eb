/*
 * Creates a client account on behalf of the signed-in user from a form of company, names, country,
 * phone and email, with the country list fetched from the server when the view is built.
 * onCreateView adjusts the action bar's up icon, then initFragView binds the spinner to
 * countryListAL and starts getAllCountriesDetail, whose reply fills both countryListAL and
 * countriesResponseAL. Tapping l_addClient runs AddClient, which validates fields in order and
 * posts a SignupRequest with a generated password. On HTTP 200, inviteclient adds the logged-in
 * user to the new company as an accountant and navigates to the client list. Every network
 * callback returns early when the fragment is no longer added.
 */
package com.calreria.mmcreceipt.activities.ui.client_list

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.activities.MainActivity
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.GetAllCountriesResponse
import com.calreria.mmcreceipt.model.InviteMemberRequest
import com.calreria.mmcreceipt.model.SignupLoginResponse
import com.calreria.mmcreceipt.model.SignupRequest
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.PasswordUtils
import com.calreria.mmcreceipt.utility.ProjectUtils
import com.calreria.mmcreceipt.utility.UserType
import java.util.regex.Pattern
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * These are argument keys for param1 and param2; onCreate reads the same keys as literal strings.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class AddClientFragment : Fragment(), View.OnClickListener {
    // TODO: Rename and change types of parameters
    private var param1: String? = null
    private var param2: String? = null

    private lateinit var l_addClient: LinearLayout
    private lateinit var country_spinner: Spinner
    /**
     * These are the display names shown by the spinner. The adapter holds this list object itself,
     * so the list must be changed in place and followed by notifyDataSetChanged rather than
     * replaced.
     */
    private val countryListAL = ArrayList<String>()
    private lateinit var countryAdapter: ArrayAdapter<String>
    /**
     * Holds the server country records, kept index-aligned with countryListAL so a spinner
     * position picks the matching record in AddClient. Each countries response replaces it
     * wholesale, and it becomes null if the body is null.
     */
    private var countriesResponseAL: ArrayList<GetAllCountriesResponse>? = ArrayList()
    /**
     * Stays -1 until the spinner reports a selection; AddClient treats any negative value as no
     * country chosen, which blocks submission before the list loads.
     */
    private var selectedCountryPosition: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The block runs only when arguments exist, so requireArguments inside it cannot throw.
        arguments?.let {
            param1 = requireArguments().getString("param1")
            param2 = requireArguments().getString("param2")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view=inflater.inflate(R.layout.fragment_add_client, container, false)
        // When the navigation argument gotoFragment equals the client-list menu title, the host's
        // onchnge is called; otherwise the up indicator shows the hamburger icon.
        val gotoFrag = ((arguments?.getString("gotoFragment")))
        // The cast assumes the host is an AppCompatActivity; any other host throws
        // ClassCastException here.
        val appCompatActivity = activity as AppCompatActivity
        appCompatActivity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (gotoFrag==getString(R.string.menu_client_list)){
            (requireActivity() as MainActivity).onchnge()
        }else{
            updateNavigationIcon(R.drawable.ic_hamburger_menu)
        }


        initFragView(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The home/up button pops this fragment off the navigation back stack instead of
            // taking the default handling.
            android.R.id.home -> {
                // Handle back button click here
                findNavController().popBackStack()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Replaces only the drawable of the action bar's up indicator; whether the indicator shows is
     * set by setDisplayHomeAsUpEnabled in onCreateView.
     */
    fun updateNavigationIcon(iconResId: Int) {
        val appCompatActivity = activity as AppCompatActivity // Get the hosting Activity

        appCompatActivity.supportActionBar?.setHomeAsUpIndicator(iconResId) // Set the new icon

    }

    private fun initFragView(root: View){
        country_spinner=root.findViewById(R.id.country_spinner)
        l_addClient=root.findViewById(R.id.l_addClient)

        // hint_item lays out the closed spinner, while custom_dropdown_item lays out each row of
        // the open list.
        countryAdapter= ArrayAdapter(requireContext(),R.layout.hint_item,countryListAL)
        countryAdapter.setDropDownViewResource(R.layout.custom_dropdown_item)
        country_spinner.adapter=countryAdapter


        country_spinner.onItemSelectedListener=object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                p0: AdapterView<*>?,
                p1: View?,
                position: Int,
                p3: Long
            ) {
                // Only the position is stored; the record is looked up in countriesResponseAL
                // later, so both lists must still match when AddClient runs.
                selectedCountryPosition=position
                if(selectedCountryPosition>-1){

                    Log.v("Selected Role ",selectedCountryPosition.toString()+" / "+countriesResponseAL?.get(selectedCountryPosition))
                }
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {

            }

        }
        // The fetch starts after the adapter and listener are attached, so its reply can update
        // the spinner directly.
        getAllCountriesDetail()
        l_addClient.setOnClickListener(this)

    }



    private fun getAllCountriesDetail(){
        if (NetworkUtil.isOnline(requireContext())) {
            try {

                val call: Call<ArrayList<GetAllCountriesResponse>> =
                    ApiConnection.getAllCountries()

                DialogUtil.showProgress(requireActivity())
                call.enqueue(object : Callback<ArrayList<GetAllCountriesResponse>> {
                    override fun onResponse(call: Call<ArrayList<GetAllCountriesResponse>>, response: Response<ArrayList<GetAllCountriesResponse>>) {
                        // Returning before requireActivity avoids an IllegalStateException when
                        // the reply arrives after the fragment is detached; on that path the
                        // progress dialog is not hidden.
                        if (!isAdded) return
                        println("MMC Receipt getAllCountries success " + Gson().toJson(response.body()) + "/n" +  response.body().toString())
                        DialogUtil.hideProgress(requireActivity())
                        if (response.code() == 200) {

                            // Clearing before refilling keeps a repeated fetch from duplicating
                            // names. A null body clears the names and sets countriesResponseAL to
                            // null.
                            countryListAL.clear()
                            countriesResponseAL = response.body()
                            countriesResponseAL?.let {
                                for (response in it) {
                                    // toString turns a null countryName into the text "null", so
                                    // every record still gets exactly one row and the indexes stay
                                    // aligned.
                                    countryListAL.add(response.countryName.toString())
                                }
                                // Selects the first country without animation; the adapter is
                                // notified right after so the spinner shows the new rows.
                                country_spinner.setSelection(0,false)
                                countryAdapter.notifyDataSetChanged()
                            }
                        }
                    }

                    override fun onFailure(call: Call<ArrayList<GetAllCountriesResponse>>, t: Throwable) {
                        if (!isAdded) return
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt getAllCountries error " + t.message)
                        DialogUtil.showOkButtonDialog(requireActivity(), getString(R.string.something_went_wrong_title), getString(R.string.something_went_wrong_message))
                    }
                })

            } catch (e: Exception) {
                // Only exceptions thrown while creating or enqueuing the call reach here; request
                // errors go to onFailure.
                e.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(requireActivity(), getString(R.string.msg_net_not_found_title), getString(R.string.msg_net_not_found_message))
        }

    }

    override fun onClick(v: View?) {
        when (v?.id){

            R.id.l_addClient ->{
                AddClient()
            }
        }

    }

    /**
     * Validation runs in a fixed order and stops at the first failure: company, first name, last
     * name, country, phone (empty, then format), then email (empty, then format). Text fields get
     * focus, a cursor and an inline error, while the spinner gets its shown row turned red with
     * the error text.
     */
    private fun AddClient() {


        if(TextUtils.isEmpty(requireView().findViewById<TextInputEditText>(R.id.company_et).text.toString().trim())){
            requireView().findViewById<TextInputEditText>(R.id.company_et).requestFocus()
            requireView().findViewById<TextInputEditText>(R.id.company_et).isCursorVisible=true
            requireView().findViewById<TextInputEditText>(R.id.company_et).error = getString(R.string.error_company_name)
        }
        else if(TextUtils.isEmpty(requireView().findViewById<TextInputEditText>(R.id.firstname_et).text.toString().trim())){
            requireView().findViewById<TextInputEditText>(R.id.firstname_et).requestFocus()
            requireView().findViewById<TextInputEditText>(R.id.firstname_et).isCursorVisible=true
            requireView().findViewById<TextInputEditText>(R.id.firstname_et).error = getString(R.string.error_first_name)
        }
        else if(TextUtils.isEmpty(requireView().findViewById<TextInputEditText>(R.id.lastname_et).text.toString().trim())){
            requireView().findViewById<TextInputEditText>(R.id.lastname_et).requestFocus()
            requireView().findViewById<TextInputEditText>(R.id.lastname_et).isCursorVisible=true
            requireView().findViewById<TextInputEditText>(R.id.lastname_et).error = getString(R.string.error_last_name)
        }

        else if(selectedCountryPosition<0){
            // The spinner has no error property, so the TextView of the shown row is recoloured
            // and rewritten. If no row is shown, the as? cast yields null and only the focus
            // moves.
            country_spinner.requestFocus()
            val view = (country_spinner.selectedView as? TextView)
            view?.setTextColor(Color.RED)
            view?.text = getString(R.string.error_country)

        }
        else if(TextUtils.isEmpty(requireView().findViewById<TextInputEditText>(R.id.phone_et).text.toString().trim())){
            requireView().findViewById<TextInputEditText>(R.id.phone_et).requestFocus()
            requireView().findViewById<TextInputEditText>(R.id.phone_et).isCursorVisible=true
            requireView().findViewById<TextInputEditText>(R.id.phone_et).error = getString(R.string.error_phone_number_blank)
        }

        else if(!(Pattern.matches("^\\+?(?:[0-9] ?){6,14}[0-9]$",requireView().findViewById<TextInputEditText>(R.id.phone_et).text.toString().trim()))){
            // The pattern accepts an optional leading + and then 7 to 15 digits, with at most one
            // space after each digit except the last. For example, "+1 234 567 8901" has 11 digits
            // and passes, "12345" has 5 and fails, and "123  4567" fails on the double space.
            requireView().findViewById<TextInputEditText>(R.id.phone_et).requestFocus()
            requireView().findViewById<TextInputEditText>(R.id.phone_et).isCursorVisible=true
            requireView().findViewById<TextInputEditText>(R.id.phone_et).error = getString(R.string.error_phone_number_regex)
        }
        else if(TextUtils.isEmpty(requireView().findViewById<TextInputEditText>(R.id.email_et).text.toString().trim())){
            requireView().findViewById<TextInputEditText>(R.id.email_et).requestFocus()
            requireView().findViewById<TextInputEditText>(R.id.email_et).isCursorVisible=true
            requireView().findViewById<TextInputEditText>(R.id.email_et).error = getString(R.string.error_email)
        }
        else if (!Patterns.EMAIL_ADDRESS.matcher(requireView().findViewById<TextInputEditText>(R.id.email_et).text.toString().trim()).matches()){
            // The format is checked with Android's Patterns.EMAIL_ADDRESS against the trimmed
            // text.
            requireView().findViewById<TextInputEditText>(R.id.email_et).requestFocus()
            requireView().findViewById<TextInputEditText>(R.id.email_et).isCursorVisible=true
            requireView().findViewById<TextInputEditText>(R.id.email_et).error = getString(R.string.error_invalid_email)
        }

        else if (NetworkUtil.isOnline(requireContext())) {
            try {
                // The logged-in user's company id is sent further down as accountantId, converted
                // to text.
                val companyid=AppSharedPref.getIntPreferences(requireContext(),"prefKeyUserCompanyId")

                val signup = SignupRequest()
                // The client's trimmed email fills tag, emailId, createdBy and assignTo alike.
                signup.tag=requireView().findViewById<TextInputEditText>(R.id.email_et).text.toString().trim()
                signup.company=requireView().findViewById<TextInputEditText>(R.id.company_et).text.toString().trim()
                signup.firstName=requireView().findViewById<TextInputEditText>(R.id.firstname_et).text.toString().trim()
                signup.lastName=requireView().findViewById<TextInputEditText>(R.id.lastname_et).text.toString().trim()
                signup.emailId=requireView().findViewById<TextInputEditText>(R.id.email_et).text.toString().trim()
                // The client gets a generated password rather than one typed in this form.
                signup.password=PasswordUtils.generatePassword()
                signup.isRegisteredByFreshbook=false
                signup.createdBy=requireView().findViewById<TextInputEditText>(R.id.email_et).text.toString().trim()
                signup.assignTo=requireView().findViewById<TextInputEditText>(R.id.email_et).text.toString().trim()
                signup.mobileDeviceType="Android"
                signup.registrationId=AppSharedPref.getStringPreferences(requireContext(),"prefKeyPushRegId")
                signup.appVersion="3.1"
                signup.phoneNumber=requireView().findViewById<TextInputEditText>(R.id.phone_et).text.toString().trim()
                signup.isPartnerPracticeAccount=false
                // selectedCountryPosition is at least 0 here and indexes countriesResponseAL; a
                // null list leaves country and countryId null.
                signup.country=countriesResponseAL?.get(selectedCountryPosition)?.countryName
                signup.countryId=countriesResponseAL?.get(selectedCountryPosition)?.countryID
                // The new account is created with the OWNER role and its id.
                signup.role= UserType.OWNER.userType
                signup.roleId=UserType.OWNER.userId
                 signup.accountantId=companyid.toString()
                signup.mmcDefaultCurrency = "USD"
                signup.mmcDefaultCurrencySymbol = "$"
                val call: Call<SignupLoginResponse> = ApiConnection.addClient(signup)

                DialogUtil.showProgress(requireActivity())

                call.enqueue(object : Callback<SignupLoginResponse> {
                    override fun onResponse(call: Call<SignupLoginResponse>, response: Response<SignupLoginResponse>) {
                        if (!isAdded) return
                        println("MMC Receipt add client  success " + response.code())
                        DialogUtil.hideProgress(requireActivity())
                        // Any code other than 200 shows a generic error. On 200, the returned
                        // company name and id, either of which may be null, are passed on for the
                        // invitation.
                        if (response.code() == 200) {
                            val res=response.body()
                            val companyname=res?.company
                            val companyId=res?.companyId

                            // The invitation is sent only after the client account exists, because
                            // it needs the companyId returned by the signup reply.
                            inviteclient(companyname,companyId)

                        } else {
                            DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.something_went_wrong_title), getString(R.string.something_went_wrong_message))
                        }
                    }

                    override fun onFailure(call: Call<SignupLoginResponse>, t: Throwable) {
                        if (!isAdded) return
                        DialogUtil.hideProgress(requireActivity())

                        println("MMC Receipt getPendingInvite error " + t.message)
                        DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.something_went_wrong_title), getString(R.string.something_went_wrong_message))
                    }
                })

            } catch (e: Exception) {
                // Only synchronous exceptions from building or enqueuing the request are printed
                // here.
                e.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.msg_net_not_found_title), getString(R.string.msg_net_not_found_message))
        }


    }

    /**
     * Sends the logged-in user's stored names and email as an ACCOUNTANT member of the given
     * company, with a freshly generated password. roleId is sent as text while companyId stays an
     * Int, and no progress dialog is shown for this call.
     */
    private fun inviteclient(companyname:String?,companyId:Int?) {

        var request = InviteMemberRequest()
        request.firstName = AppSharedPref.getStringPreferences(requireContext(),"prefKeyUserFirstName")
        request.lastName = AppSharedPref.getStringPreferences(requireContext(),"prefKeyUserLastName")
        request.emailId = AppSharedPref.getStringPreferences(requireContext(),"prefKeyUserEmail")
        request.role = UserType.ACCOUNTANT.userType
        request.roleId = UserType.ACCOUNTANT.userId.toString()
        request.company = companyname
        request.companyId = companyId
        request.assignTo = AppSharedPref.getStringPreferences(requireContext(),"prefKeyUserEmail")
        request.tag = AppSharedPref.getStringPreferences(requireContext(),"prefKeyUserEmail")
        request.createdBy = AppSharedPref.getStringPreferences(requireContext(),"prefKeyUserEmail")
        request.password= PasswordUtils.generatePassword()
        val call: Call<SignupLoginResponse> = ApiConnection.InviteAccountants(request)

        call.enqueue(object : Callback<SignupLoginResponse> {
            override fun onResponse(
                call: Call<SignupLoginResponse>,
                response: Response<SignupLoginResponse>
            ) {
                if (!isAdded) return
                // Codes other than 200 produce no dialog or toast.
                if (response.code() == 200) {
                    val loginResponse: SignupLoginResponse? = response.body()
                    // success is compared as text, ignoring case, so a Boolean true or the string
                    // "TRUE" both pass, while null becomes "null" and fails.
                    if (loginResponse != null && "true".equals(loginResponse?.success.toString(),true)) {
                        ProjectUtils.showToast(requireContext(), loginResponse?.message)
                        // After the toast, the user is taken to the client list destination.
                        findNavController().navigate(R.id.nav_frag_client)

                    } else {
                        // An unsuccessful body shows its message under an empty title; a null body
                        // passes a null message.
                        DialogUtil.showOkButtonDialog(requireContext(), "", loginResponse?.message)
                    }
                }
            }

            override fun onFailure(call: Call<SignupLoginResponse>, t: Throwable) {
                if (!isAdded) return
                // A failed invitation request shows the generic error dialog.
                DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.something_went_wrong_title), getString(R.string.something_went_wrong_message))
            }
        })

    }

}
