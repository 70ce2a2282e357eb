/*
 * Shows the user's email-in address, read from shared preferences, in an underlined and selected
 * text field, and offers a share menu action that sends the same address as text through a
 * chooser. onCreate turns on the options menu. onCreateView inflates the layout and passes it to
 * initView, which fills the field and sets the activity toolbar title. The display and the share
 * both read the same preference key.
 */
package com.calreria.mmcreceipt.activities.ui.email_in

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.utility.AppSharedPref

class EmailInFragment : Fragment(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this request, onCreateOptionsMenu is never called and the share item never
        // appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.email_in_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.item_share -> {
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.type = "text/email"
                // The preference is read when the item is tapped, so the shared text uses the
                // value stored at that moment, not the one shown when the view was built.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Email in address : " + AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserEmailInAddress"))
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share)))
            }
        }
        // The share branch does not return true itself; the result for that item comes from the
        // base implementation.
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val root: View = inflater.inflate(R.layout.fragment_email_in, container, false)
        initView(root)
        return root
    }

    private fun initView(root: View) {
        // The toolbar belongs to the host activity, not this fragment's layout, so it is looked up
        // there; when it is absent the title is simply not set.
        val toolbar = requireActivity().findViewById<Toolbar>(R.id.toolbar)
        if (toolbar != null) {
            toolbar.title = requireActivity().resources.getString(R.string.email_in_title)
        }
        root.findViewById<EditText>(R.id.email_in_tv).isSelected = true
        // OR-ing the underline flag into the current flags keeps any paint flags already set.
        root.findViewById<EditText>(R.id.email_in_tv).paintFlags = root.findViewById<EditText>(R.id.email_in_tv).paintFlags.or(Paint.UNDERLINE_TEXT_FLAG)
        root.findViewById<EditText>(R.id.email_in_tv).setText(AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserEmailInAddress").toString())
    }

    override fun onClick(v: View?) {
        when (v?.id) {

        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
