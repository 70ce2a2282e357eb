/*
 * Tests the member and accountant screens opened from the navigation drawer under Robolectric.
 * `mainAs` logs in (choosing a company in the picker dialog when asked) and starts MainActivity.
 * `drawer` expands a drawer group and clicks a child by its string, and `fragment` returns the nav
 * host's top fragment. Rows are read by forcing a layout on the RecyclerView so every holder
 * exists, then checked against the server state's memberships, invites, companies and clients.
 * Results arrive asynchronously, so tests use `waitFor` before asserting, and dialogs are reached
 * through ShadowDialog.
 */
package com.calreria.mmcreceipt.activities.ui

import android.app.AlertDialog
import android.app.Dialog
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ExpandableListView
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.calreria.mmcreceipt.AppTest
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.activities.LoginActivity
import com.calreria.mmcreceipt.activities.MainActivity
import com.calreria.mmcreceipt.adpter.DrawerMenuAdapter
import com.calreria.mmcreceipt.utility.AppSharedPref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MembersTest : AppTest() {

    /** Logs in (picking the company of [pick] when the user has several) and opens the main screen under the expire screen. */
    private fun mainAs(email: String, password: String, pick: Int? = null): MainActivity {
        val login = start(LoginActivity::class.java)
        type(login, R.id.email_et, email)
        type(login, R.id.pass_et, password)
        // The remember-me switch is forced off, so every login in this class runs with it
        // unchecked whatever its default is.
        login.findViewById<CompoundButton>(R.id.rm_switch).isChecked = false
        click(login, R.id.sign_in_iv)
        if (pick != null) {
            var picker: Dialog? = null
            // Waits for the company picker, recognized as the latest dialog containing
            // `business_members_rv`. Other dialogs shown first are ignored.
            waitFor("the company list") { picker = ShadowDialog.getLatestDialog()?.takeIf { it.findViewById<View>(R.id.business_members_rv) != null }; picker != null }
            val rows = picker!!.findViewById<RecyclerView>(R.id.business_members_rv)
            // Without a measure and layout the RecyclerView creates no holders, and
            // `findViewHolderForAdapterPosition` would return null.
            rows.measure(0, 0); rows.layout(0, 0, 1000, 1000)
            rows.findViewHolderForAdapterPosition(pick)!!.itemView.performClick()
            picker!!.findViewById<View>(R.id.btn_done).performClick()
        }
        // Must follow the sign-in (and the pick, if any), because it uses the intent that login
        // started.
        return start(MainActivity::class.java, nextStarted(login))
    }

    /** Taps the drawer's row [label] under [group]. */
    private fun drawer(main: MainActivity, group: String, label: Int) {
        val list = main.findViewById<ExpandableListView>(R.id.left_drawer)
        val adapter = list.expandableListAdapter as DrawerMenuAdapter
        // Groups are matched by their label. `first` throws if no group has that label.
        val g = (0 until adapter.groupCount).first { adapter.getGroup(it) == group }
        val c = (0 until adapter.getChildrenCount(g)).first { adapter.getChild(g, it) == main.getString(label) }
        // The group is expanded first because flat list positions only count children that are
        // visible.
        list.expandGroup(g)
        // Clicking at the flat position runs the same child-click handling as a tap on that drawer
        // row.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0)
    }

    /**
     * The last child of the nav host's fragment manager is taken as the screen currently shown.
     */
    private fun fragment(main: MainActivity): Fragment =
        main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments.last()

    private fun rows(main: MainActivity, id: Int): List<View> {
        val rv = fragment(main).requireView().findViewById<RecyclerView>(id)
        // The 5000-pixel height lets every row be laid out. A row left unlaid would make `!!`
        // throw below.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 5000)
        return (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun names(main: MainActivity) = rows(main, R.id.members_rv).map { it.findViewById<TextView>(R.id.member_name).text.toString() }

    /**
     * Null when the user has no membership in the company, which is why some checks use `?.`.
     */
    private fun membership(email: String, company: Int) = server.state.membership(server.state.user(email), company)

    @Test
    fun anOwnerSearchesHerMembersDeactivatesOneChangesARoleAndOpensAMembersDocuments() {
        val main = mainAs("olivia.hart@harborbakery.example", "Olivia#2024")
        drawer(main, "Settings", R.string.menu_member_list)
        // The owner account's company 101 lists 6 members.
        waitFor("the members") { fragment(main).view?.findViewById<RecyclerView>(R.id.members_rv)?.adapter?.itemCount == 6 }
        assertEquals("sorted by name", listOf("Adam Reyes", "Ava Patel", "Eli Brooks", "Ian Ford", "Mia Chen", "Olivia Hart"), names(main))

        val view = fragment(main).requireView()
        view.findViewById<View>(R.id.iv_search).performClick()
        assertEquals("an empty search", main.getString(R.string.error_empty_search), lastToast())
        // "br" matches only one member's name among the six.
        view.findViewById<TextView>(R.id.edt_search).text = "br"
        waitFor("the search") { names(main) == listOf("Eli Brooks") }
        view.findViewById<View>(R.id.iv_search_close).performClick()
        waitFor("the whole list") { names(main).size == 6 }

        val eli = rows(main, R.id.members_rv)[2]
        // Row 2 is the member matched above. Tapping its checkbox deactivates the membership on
        // the server.
        eli.findViewById<CheckBox>(R.id.is_active_cb).performClick()
        waitFor("the deactivation") { !membership("eli.brooks@harborbakery.example", 101)!!.isActive }
        // Searching again rebinds the rows, so the next checks see state bound from data rather
        // than the tapped checkbox.
        view.findViewById<TextView>(R.id.edt_search).text = "br" // rows bound again keep the change
        waitFor("the search") { names(main) == listOf("Eli Brooks") }
        view.findViewById<View>(R.id.iv_search_close).performClick()
        waitFor("the whole list") { names(main).size == 6 }
        callsAnswered()
        // After rebinding, the checkbox still shows the member as inactive, matching the server.
        assertFalse(rows(main, R.id.members_rv)[2].findViewById<CheckBox>(R.id.is_active_cb).isChecked)
        assertFalse(membership("eli.brooks@harborbakery.example", 101)!!.isActive)

        val edit = rows(main, R.id.members_rv)[2].findViewById<View>(R.id.iv_roleEdit)
        val t = SystemClock.uptimeMillis()
        // The edit icon is driven by a raw down/up touch pair at one instant instead of
        // `performClick`.
        edit.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        edit.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1f, 1f, 0))
        val popup = ShadowDialog.getLatestDialog()
        val spinner = popup.findViewById<Spinner>(R.id.spinner_role)
        // The role dialog loads 4 roles and starts on the member's current role.
        waitFor("the roles") { spinner.adapter.count == 4 }
        assertEquals("the dialog opens on the member's role", "Employee", spinner.selectedItem)
        spinner.setSelection(1)
        waitFor("the pick") { spinner.selectedItemPosition == 1 }
        // The selection listener is called by hand for position 1, so the dialog records the pick
        // alongside `setSelection`.
        spinner.onItemSelectedListener!!.onItemSelected(spinner, null, 1, 1)
        popup.findViewById<View>(R.id.update_tv).performClick()
        waitFor("the new role") { membership("eli.brooks@harborbakery.example", 101)!!.role == "Manager" && !popup.isShowing }
        // The role label is bound with a leading space.
        waitFor("the reloaded list") { rows(main, R.id.members_rv)[2].findViewById<TextView>(R.id.role_tv).text.toString() == " Manager" }
        // Row 5 is the owner's own row, and its role cannot be edited.
        assertEquals("owner and accountant rows can't be edited", View.GONE, rows(main, R.id.members_rv)[5].findViewById<View>(R.id.iv_roleEdit).visibility)

        // Row 4's documents icon opens a chooser. Its first item navigates to that member's
        // documents.
        rows(main, R.id.members_rv)[4].findViewById<View>(R.id.receipt_iv).performClick()
        val pick = ShadowDialog.getLatestDialog() as AlertDialog
        pick.listView.measure(0, 0); pick.listView.layout(0, 0, 1000, 1000)
        pick.listView.performItemClick(pick.listView.getChildAt(0), 0, 0)
        val nav = main.findNavController(R.id.nav_host_fragment)
        assertEquals(R.id.nav_view_upload, nav.currentDestination!!.id)
        assertEquals("mia.chen@harborbakery.example", nav.currentBackStackEntry!!.arguments!!.getString("userEmailId"))
        nav.popBackStack()
        // One back step returns to the member list, so the navigation was not pushed twice.
        assertEquals("opened once", R.id.nav_member_list, nav.currentDestination!!.id)
    }

    @Test
    fun anInvitedMemberAppearsInTheListAndLogsInWithTheRecordedPassword() {
        val main = mainAs("olivia.hart@harborbakery.example", "Olivia#2024")
        drawer(main, "Settings", R.string.menu_member_list)
        waitFor("the members") { fragment(main).view?.findViewById<RecyclerView>(R.id.members_rv)?.adapter?.itemCount == 6 }
        // The options menu is bypassed and its handler called with the invite item directly.
        fragment(main).onOptionsItemSelected(RoboMenuItem(R.id.item_invite_member))
        waitFor("the invite screen") { fragment(main).view?.findViewById<Spinner>(R.id.role_spinner)?.adapter?.count == 4 }
        val view = fragment(main).requireView()
        val first = view.findViewById<TextView>(R.id.firstname_et)
        val last = view.findViewById<TextView>(R.id.lastname_et)
        val email = view.findViewById<TextView>(R.id.email_et)
        // Validation runs in field order and stops at the first empty field: first name, then last
        // name, then email.
        view.findViewById<View>(R.id.invite_iv).performClick()
        assertEquals(main.getString(R.string.error_first_name), first.error)
        first.text = "Zoe"
        view.findViewById<View>(R.id.invite_iv).performClick()
        assertEquals(main.getString(R.string.error_last_name), last.error)
        last.text = "Quinn"
        view.findViewById<View>(R.id.invite_iv).performClick()
        assertEquals("an empty email", main.getString(R.string.error_invalid_email), email.error)
        email.text = "mia.chen@harborbakery.example"
        view.findViewById<View>(R.id.invite_iv).performClick()
        // An email that already belongs to a member of company 101 is refused with the server's
        // message in a popup.
        assertEquals("an existing member is refused", "This user is already a member of Harbor Bakery.", popupMessage())
        ShadowDialog.getLatestDialog().dismiss()

        email.text = "zoe.quinn@harborbakery.example"
        view.findViewById<View>(R.id.invite_iv).performClick()
        // A successful invite returns to the member list, which reloads with 7 members.
        waitFor("the member list") { main.findNavController(R.id.nav_host_fragment).currentDestination?.id == R.id.nav_member_list }
        assertEquals(main.getString(R.string.invite_sent_success), lastToast())
        waitFor("the new member") { fragment(main).view?.findViewById<RecyclerView>(R.id.members_rv)?.adapter?.itemCount == 7 }
        assertTrue(names(main).contains("Zoe Quinn"))
        val sent = server.state.invitedMembers.single()
        // The invite was sent with the role spinner's initial choice, Administrator.
        assertEquals("Administrator", sent.role)

        // Clearing all stored preferences makes the next login start with no saved session or user
        // data.
        AppSharedPref.sharedPreferences.edit().clear().commit()
        restartNetwork()
        // Logs in as the invited member with the password the server recorded for the invite.
        mainAs("zoe.quinn@harborbakery.example", sent.password)
        waitFor("the new member's role") { pref("prefKeyUserType") == "Administrator" }
    }

    @Test
    fun anOwnerInvitesAnAccountantAndSeesTheInvitationReadOnly() {
        val main = mainAs("olivia.hart@harborbakery.example", "Olivia#2024")
        drawer(main, "Settings", R.string.menu_invite_accountant)
        waitFor("the invite screen") { fragment(main).view?.findViewById<View>(R.id.invite_client_iv) != null }
        val view = fragment(main).requireView()
        val email = view.findViewById<TextView>(R.id.email_et)
        view.findViewById<View>(R.id.invite_client_iv).performClick()
        // An empty email and an email without a domain give two different errors.
        assertEquals(main.getString(R.string.error_email), email.error)
        email.text = "lena.moss"
        view.findViewById<View>(R.id.invite_client_iv).performClick()
        assertEquals(main.getString(R.string.error_invalid_email), email.error)
        email.text = "lena.moss@ledgerline.example"
        view.findViewById<View>(R.id.invite_client_iv).performClick()
        // The server held 2 invites, and the new one is third. It is tied to company 101, the
        // inviting owner's company.
        waitFor("the invite's company") { synchronized(server.state) { server.state.invites.size == 3 && server.state.invites[2].companyIds == listOf(101) } }
        waitFor("the toast") { lastToast() == "Invitation sent to lena.moss@ledgerline.example." }
        assertEquals("Pending", server.state.invites[2].status)

        drawer(main, "Settings", R.string.menu_pending_invitation)
        waitFor("the invitations") { fragment(main).view?.findViewById<RecyclerView>(R.id.pending_invite_rv)?.adapter?.itemCount == 2 }
        val paula = rows(main, R.id.pending_invite_rv)[0]
        assertEquals("Paula Grant", paula.findViewById<TextView>(R.id.full_name_tv).text.toString())
        // Invitations the owner sent show no accept control in this list.
        assertEquals("read-only", View.GONE, paula.findViewById<View>(R.id.accept_ll).visibility)
    }

    @Test
    fun aPartnerAcceptsOneInvitationAndDeniesAnother() {
        // Adds a third invite, id 3, from company 102's user to the same email as invite 0. The
        // partner then has two to act on.
        server.state.invites.add(server.state.invites[0].let { o ->
            com.calreria.mmcreceipt.server.State.Invite().apply {
                id = 3; fName = "Noah"; lName = "Kim"; inviteBy = "noah.kim@northwind.example"; individualEmail = o.individualEmail
                status = "Pending"; companyIds = arrayListOf(102)
            }
        })
        // Ledgerline Partners (104) comes before Northwind Traders (102) in the picker.
        val main = mainAs("paula.grant@ledgerline.example", "Paula#2024", pick = 0)
        // The picked company is a partner practice account.
        assertTrue(AppSharedPref.getBooleanPreferences(app, "prefKeyIsPartnerPracticeAccount"))
        drawer(main, "Settings", R.string.menu_pending_invitation)
        waitFor("the invitations") { fragment(main).view?.findViewById<RecyclerView>(R.id.pending_invite_rv)?.adapter?.itemCount == 2 }
        val olivia = rows(main, R.id.pending_invite_rv)[0]
        assertEquals("Olivia Hart", olivia.findViewById<TextView>(R.id.full_name_tv).text.toString())
        // Accepting invite 0 makes the partner an Accountant of company 101.
        olivia.findViewById<View>(R.id.accept_ll).performClick()
        waitFor("the accountant membership") { membership("paula.grant@ledgerline.example", 101)?.role == "Accountant" }
        waitFor("the toast") { lastToast() == main.getString(R.string.invitation_accepted_success) }
        waitFor("the accepted row") { rows(main, R.id.pending_invite_rv)[0].findViewById<TextView>(R.id.status_tv).text.toString() == "Accepted" }
        // The accepted row shows its status but keeps the company assignment control hidden.
        assertEquals("assigning companies stays hidden", View.GONE, rows(main, R.id.pending_invite_rv)[0].findViewById<View>(R.id.assign_ll).visibility)

        // Denying row 1 removes invite 3 from the server, and the reload leaves one row.
        rows(main, R.id.pending_invite_rv)[1].findViewById<View>(R.id.deny_ll).performClick()
        waitFor("the denial") { synchronized(server.state) { server.state.invites.none { it.id == 3 } } }
        waitFor("the toast") { lastToast() == main.getString(R.string.invitation_denied_success) }
        waitFor("the reload") { fragment(main).view?.findViewById<RecyclerView>(R.id.pending_invite_rv)?.adapter?.itemCount == 1 }
    }

    @Test
    fun anEmptyInvitationListShowsItsView() {
        // With no invites on the server, the invitation screen shows its empty view instead of
        // rows.
        server.state.invites.clear()
        val main = mainAs("olivia.hart@harborbakery.example", "Olivia#2024")
        drawer(main, "Settings", R.string.menu_pending_invitation)
        waitFor("the empty view") { fragment(main).view?.findViewById<View>(R.id.no_pending_invite_rl)?.visibility == View.VISIBLE }
    }

    /**
     * Each client row's company label is bound with the prefix " : ".
     */
    private fun clients(main: MainActivity) = rows(main, R.id.members_rv).map { it.findViewById<TextView>(R.id.company_tv).text.toString() }

    @Test
    fun aPartnerListsItsClientsShowsTheDeletedOnesAndDeletesOne() {
        val main = mainAs("paula.grant@ledgerline.example", "Paula#2024", pick = 0)
        drawer(main, "Accountant Dashboard", R.string.menu_client_list)
        waitFor("the clients") { fragment(main).view?.findViewById<RecyclerView>(R.id.members_rv)?.adapter?.itemCount == 1 }
        // One active client, company 102.
        assertEquals(listOf(" : Northwind Traders"), clients(main))
        val switch = fragment(main).requireView().findViewById<CompoundButton>(R.id.is_switch)
        // The switch lists the deleted clients instead. Their rows show the deleted label.
        switch.performClick()
        waitFor("the deleted clients") { clients(main) == listOf(" : Harbor Bakery") }
        assertEquals(View.VISIBLE, rows(main, R.id.members_rv)[0].findViewById<View>(R.id.deleted_tv).visibility)
        switch.performClick()
        waitFor("the clients again") { clients(main) == listOf(" : Northwind Traders") }

        rows(main, R.id.members_rv)[0].findViewById<View>(R.id.receipt_iv_delete).performClick()
        // The confirmation names the client's contact before deleting.
        assertTrue(popupMessage().endsWith("delete Noah Kim"))
        clickInPopup(R.id.ok_tv)
        // After the delete, every client on the server is marked as deleted by the accountant, the
        // earlier deleted one included.
        waitFor("the deletion") { server.state.clients.all { it.isDeletedByAccountant } }
        // The active list then has no rows.
        waitFor("the row to go") { fragment(main).view?.findViewById<RecyclerView>(R.id.members_rv)?.adapter?.itemCount == 0 }
    }

    @Test
    fun aPartnerAddsAClientCompanyAndBecomesItsAccountant() {
        val main = mainAs("paula.grant@ledgerline.example", "Paula#2024", pick = 0)
        drawer(main, "Accountant Dashboard", R.string.menu_add_client)
        // The add-client screen is ready once its country spinner has loaded 7 entries.
        waitFor("the countries") { fragment(main).view?.findViewById<Spinner>(R.id.country_spinner)?.adapter?.count == 7 }
        val view = fragment(main).requireView()
        fun field(id: Int) = view.findViewById<TextView>(id)
        val add = view.findViewById<View>(R.id.l_addClient)
        add.performClick()
        // Each tap stops at the first invalid field. The fields are fixed in turn: company name,
        // then phone (too short, "12"), then email.
        assertEquals(main.getString(R.string.error_company_name), field(R.id.company_et).error)
        field(R.id.company_et).text = "Fern Hill Dairy"
        field(R.id.firstname_et).text = "Rita"
        field(R.id.lastname_et).text = "Vale"
        field(R.id.phone_et).text = "12"
        add.performClick()
        assertEquals(main.getString(R.string.error_phone_number_regex), field(R.id.phone_et).error)
        field(R.id.phone_et).text = "+1 555 010 4400"
        add.performClick()
        assertEquals(main.getString(R.string.error_email), field(R.id.email_et).error)
        field(R.id.email_et).text = "rita.vale@fernhill.example"
        add.performClick()
        // Success navigates to the client list and toasts the server's message.
        waitFor("the client list") { main.findNavController(R.id.nav_host_fragment).currentDestination?.id == R.id.nav_frag_client }
        assertEquals("Invitation sent successfully.", lastToast())
        val company = server.state.companies.single { it.name == "Fern Hill Dairy" }
        // The new company gets two memberships: the partner as Accountant and the invited contact
        // as Owner.
        assertEquals("the practice is the new company's accountant", "Accountant", membership("paula.grant@ledgerline.example", company.id)!!.role)
        assertEquals("Owner", membership("rita.vale@fernhill.example", company.id)!!.role)
        waitFor("the new client") { clients(main).contains(" : Fern Hill Dairy") }
    }
}
