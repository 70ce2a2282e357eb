/*
 * Shows the tutorial videos as a vertical list: when the view is created it loads the entries
 * through JsonHelper and binds them to a TVListRVAdapter in a RecyclerView.
 */
package com.calreria.mmcreceipt.activities.ui.tutorial_videos

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.activities.ui.faq.helper.JsonHelper

class TVListFragment : Fragment() {
    private lateinit var tvRV: RecyclerView
    private lateinit var tvListAdapter: TVListRVAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_tvlist, container, false)
        initFragView(root)
        return root
    }

    private fun initFragView(root: View) {
        tvRV = root.findViewById(R.id.tv_rv)
        // The data is loaded again each time the view is created, because the list and its adapter
        // are rebuilt in onCreateView.
        val tvData = JsonHelper(requireContext()).getTVData()
        // The view's lifecycle goes to the adapter so every player view it inflates can
        // observe it.
        tvListAdapter = TVListRVAdapter(requireContext(), tvData, (viewLifecycleOwner.lifecycle))
        tvRV.adapter = tvListAdapter
        // LinearLayoutManager lays the rows out vertically by default.
        tvRV.layoutManager = LinearLayoutManager(requireContext())
    }
}
