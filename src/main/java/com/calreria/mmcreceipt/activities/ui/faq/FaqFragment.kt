package com.calreria.mmcreceipt.activities.ui.faq

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.activities.ui.faq.helper.JsonHelper
import com.calreria.mmcreceipt.activities.ui.faq.helper.QuestionRecyclerAdapter
import com.calreria.mmcreceipt.utility.KeyboardUtils
import com.calreria.mmcreceipt.utility.ProjectUtils

class FaqFragment : Fragment() {
    /**
     * These three views are assigned only in onPrepareOptionsMenu. Reading them before the menu is
     * prepared throws an UninitializedPropertyAccessException.
     */
    private lateinit var edtSearch: EditText
    private lateinit var ivSearch: ImageView
    private lateinit var ivSearchClose: ImageView
    /**
     * Set by onSearch and cleared by clearSearch. It lets clearSearch skip re-filtering when no
     * search is applied.
     */
    private var isSearchOn: Boolean = false
    private lateinit var faqAdapter: QuestionRecyclerAdapter
    /**
     * Holds the watcher added last time, so a repeated onPrepareOptionsMenu can remove it before
     * adding a new one. Without this, watchers on the same field could stack, and each keystroke
     * would filter several times.
     */
    private var searchTextWatcher: TextWatcher? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(true)
        val root = inflater.inflate(R.layout.fragment_faq, container, false)
        val rv : RecyclerView = root.findViewById(R.id.faq_rv)
        // The FAQ data is read once, when the view is created, and handed to the adapter along
        // with both the context and the host activity.
        faqAdapter = QuestionRecyclerAdapter(
            requireContext(),
            requireActivity() as Activity,
            JsonHelper(requireContext()).getFaqData()
        )
        rv.adapter = faqAdapter
        rv.layoutManager = LinearLayoutManager(requireContext())
        return root
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // The search item's action view must be a FrameLayout. Any other view type in the menu
        // resource makes this cast throw a ClassCastException.
        val searchRow = menu.findItem(R.id.item_search).actionView as FrameLayout

        edtSearch = searchRow.findViewById(R.id.edt_search)
        ivSearch = searchRow.findViewById(R.id.iv_search)
        ivSearchClose = searchRow.findViewById(R.id.iv_search_close)

        searchTextWatcher?.let { edtSearch.removeTextChangedListener(it) }
        val watcher = object: TextWatcher{
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            // Each edit re-filters the list. Typing "abc" filters three times: "a", "ab", then
            // "abc". Text that becomes blank or only spaces swaps the icons back and clears the
            // filter.
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                if (TextUtils.isEmpty(charSequence.toString().trim())) {
                    ivSearch.visibility = View.VISIBLE
                    ivSearchClose.visibility = View.GONE
                    searchStartClear(true)
                } else {
                    ivSearch.visibility = View.GONE
                    ivSearchClose.visibility = View.VISIBLE
                    searchStartClear(false)
                }
            }

            override fun afterTextChanged(editable: Editable) {

            }
        }
        edtSearch.addTextChangedListener(watcher)
        searchTextWatcher = watcher

        // For the search or done key, the handler hides the keyboard and applies the current text.
        // Every action id returns true, so the editor event is always consumed.
        edtSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                if (TextUtils.isEmpty(edtSearch.text.toString())) {
                    if (TextUtils.isEmpty(edtSearch.text.toString().trim())) {
                        ProjectUtils.showToast(requireActivity(), getString(R.string.error_empty_search))
                        return@setOnEditorActionListener true
                    }
                }
                KeyboardUtils.hideKeyboard(this@FaqFragment)
                ivSearch.visibility = View.GONE
                ivSearchClose.visibility = View.VISIBLE
                searchStartClear(false)
            }
            return@setOnEditorActionListener true
        }

        // setText("") already fires the watcher, which calls clearSearch and sets isSearchOn to
        // false. The explicit searchStartClear(true) that follows therefore finds no active search
        // and does not filter a second time.
        ivSearchClose.setOnClickListener {
            KeyboardUtils.hideKeyboard(this@FaqFragment)
            edtSearch.setText("")
            edtSearch.clearFocus()
            searchStartClear(true)
        }

        // The search icon does the same work as the keyboard search action, triggered by a tap.
        ivSearch.setOnClickListener {
            if (TextUtils.isEmpty(edtSearch.text.toString())) {
                if (TextUtils.isEmpty(edtSearch.text.toString().trim())) {
                    ProjectUtils.showToast(requireActivity(), getString(R.string.error_empty_search))
                    return@setOnClickListener
                }
            }
            KeyboardUtils.hideKeyboard(this@FaqFragment)
            ivSearch.visibility = View.GONE
            ivSearchClose.visibility = View.VISIBLE
            searchStartClear(false)
        }

        super.onPrepareOptionsMenu(menu)
    }

    /**
     * true hides the keyboard, shows the search icon and resets the filter. false filters by the
     * field's current text.
     */
    private fun searchStartClear(isSearchClear: Boolean) {
        if (isSearchClear) {
            KeyboardUtils.hideKeyboard(this)
            ivSearchClose.visibility = View.GONE
            ivSearch.visibility = View.VISIBLE
            clearSearch()
        } else {
            onSearch(edtSearch.text.toString())
        }
    }

    fun clearSearch() {
        Log.e("PendingFragment", "clearSearch")
        if (isSearchOn) {
            isSearchOn = false
            val filter = faqAdapter.filter
            // Filtering with an empty string is how the list is reset. With the safe call, nothing
            // happens if the adapter returns no filter.
            filter?.filter("")
        }
    }

    fun onSearch(searchVal: String) {
        // The flag is set before the filter is fetched, so it stays true even when the adapter
        // returns no filter.
        isSearchOn = true
        Log.e("FaqFragment", searchVal)
        val filter = faqAdapter.filter
        filter?.filter(searchVal)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // This menu must contain item_search with an action view holding edt_search, iv_search and
        // iv_search_close, because onPrepareOptionsMenu looks up all three.
        inflater.inflate(R.menu.document_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }
}
