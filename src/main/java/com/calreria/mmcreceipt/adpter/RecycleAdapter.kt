/*
 * Drives an expandable navigation menu. The list view first asks getGroupCount and
 * getChildrenCount how many rows there are, then calls getGroupView and getChildView for each
 * visible row. Group rows get their label and icon from their position and a stored
 * partner-account flag. Child rows show strings from dataList, keyed by the group's title. Both
 * row kinds reuse recycled views through holder objects kept in each view's tag. Each title in
 * titleList needs an entry in dataList, or child lookups throw.
 */
package com.calreria.mmcreceipt.adpter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.utility.AppSharedPref

/**
 * titleList fixes the order and number of groups, and dataList maps each of those titles to its
 * child strings.
 */
class RecycleAdapter(
    private val context: Context,
    private val titleList: List<String>,
    private val dataList: HashMap<String, List<String>>
) : BaseExpandableListAdapter() {

    private val inflater: LayoutInflater

    init {
        inflater = LayoutInflater.from(context)
    }

    override fun getChild(listPosition: Int, expandedListPosition: Int): Any {
        // Looks up the title at the group position, then indexes that title's child list. For
        // example, with titleList ["Documents"] and dataList["Documents"] = ["A", "B"],
        // getChild(0, 1) returns "B". A title with no entry fails at the non-null assertion, and a
        // bad index throws an index error.
        return dataList[titleList[listPosition]]!![expandedListPosition]
    }

    override fun getChildId(listPosition: Int, expandedListPosition: Int): Long {
        // The id is only the index inside the group, so children of different groups share ids
        // such as 0 and 1.
        return expandedListPosition.toLong()
    }

    override fun getChildView(
        listPosition: Int,
        expandedListPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {
        var view: View? = convertView
        val holder: ItemViewHolder
        // A new row is inflated only when the list offers no recycled view. attachToRoot is false
        // because the list view attaches the row itself.
        if (view == null) {

            view = LayoutInflater.from(parent.context)
                .inflate(R.layout.child_row, parent, false)
            holder = ItemViewHolder()
            holder.label = view?.findViewById(R.id.child_Title)
            view!!.tag = holder
        } else {
            // A recycled row carries the holder stored when it was first inflated here, so the
            // cast relies on convertView always coming from this method.
            holder = view.tag as ItemViewHolder
        }

        val view1: View = view!!.findViewById(R.id.view)
        // Both branches must set visibility, because a recycled row keeps whatever state it had
        // for its previous child. The view with id view is shown only under the last child of a
        // group.
        if (isLastChild) {
            view1.visibility = View.VISIBLE
        } else {
            view1.visibility = View.GONE
        }

        // The cast holds as long as dataList values are strings.
        val expandedListText = getChild(listPosition, expandedListPosition) as String
        holder.label!!.text = expandedListText
        return view
    }

    override fun getChildrenCount(listPosition: Int): Int {
        // A title mapped to an empty list gives a group with zero children, while a missing title
        // throws at the assertion.
        return dataList[titleList[listPosition]]!!.size
    }

    override fun getGroup(listPosition: Int): Any {
        return titleList[listPosition]
    }

    override fun getGroupCount(): Int {
        return titleList.size
    }

    override fun getGroupId(listPosition: Int): Long {
        // Group ids are positions, so they shift if titleList changes.
        return listPosition.toLong()
    }

    override fun getGroupView(
        listPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {
        var convertView = convertView
        val holder: GroupViewHolder
        val listTitle = getGroup(listPosition) as String
        if (convertView == null) {
            val layoutInflater = context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = layoutInflater.inflate(R.layout.parent_row, null)

            holder = GroupViewHolder()
            holder.label = convertView!!.findViewById<TextView>(R.id.parent_Title)
            holder.imageicon = convertView.findViewById<ImageView>(R.id.right_iv_arrow_icon)
            holder.down_iv = convertView.findViewById<ImageView>(R.id.down_iv)
            convertView.tag = holder

            // view_hidden is the element with id view in the group row, and its visibility is
            // reset further down on every bind.
            holder.view_hidden = convertView.findViewById(R.id.view)

            if (isExpanded) {
                holder.view_hidden?.visibility=View.GONE
                holder.imageicon!!.setImageResource(R.drawable.ic_arrow_drop_up_24)
            } else {
                holder.view_hidden?.visibility=View.VISIBLE
                holder.imageicon!!.setImageResource(R.drawable.ic_arrow_drop_down_24)
            }
        } else {
            holder = convertView.tag as GroupViewHolder
        }

        // The flag is read from shared preferences on every group bind, and it picks which
        // position table sets the label and icon. With the flag set there are eight positions, 0
        // to 7; without it there are seven, 0 to 6. From position 4 onward the two tables differ
        // by one. For example, position 4 reads "Accountant Dashboard" with the flag set and
        // "Knowledge Base" without it. A position outside the table leaves the text and icon the
        // row already had.
        val partner=AppSharedPref.getBooleanPreferences(context,"prefKeyIsPartnerPracticeAccount")

        // Partner practice accounts get an extra "Accountant Dashboard" entry
        if(partner){
            when (listPosition) {
                0 ->
                {
                    holder.label!!.text = "Documents"
                    holder.down_iv!!.setImageResource(R.drawable.ic_nav_icon_document)
                }
                1 ->
                {
                    holder.label!!.text = "Integrations"
                    holder.down_iv!!.setImageResource(R.drawable.ic_nav_icon_integrations)
                }
                2 ->
                {
                    holder.label!!.text = "Change Company"
                    holder.down_iv!!.setImageResource(R.drawable.ic_nav_icon_change_company)
                }
                3 ->
                {
                    holder.label!!.text = "Settings"
                    holder.down_iv!!.setImageResource(R.drawable.ic_nav_icon_setings)
                }
                4 ->
                {
                    holder.label!!.text = "Accountant Dashboard"
                    holder.down_iv!!.setImageResource(R.drawable.ic_nav_icon_accountant_dashboard)
                }
                5 ->
                {
                    holder.label!!.text = "Knowledge Base"
                    holder.down_iv!!.setImageResource(R.drawable.ic_nav_icon_knowledge_base)
                }
                6 ->
                {
                    holder.label!!.text = "Support"
                    holder.down_iv!!.setImageResource(R.drawable.ic_nav_icon_support)
                }
                7 ->{
                    holder.label!!.text = "Manage Subscriptions"
                    holder.down_iv!!.setImageResource(R.drawable.ic_nav_icon_manage_subscriptions)
                }
            }
        }else{
            when (listPosition) {
                0 ->
                {
                    holder.label!!.text = "Documents"
                    holder.down_iv!!.setImageResource(R.drawable.ic_nav_icon_document)

                }
                1 ->
                {
                    holder.label!!.text = "Integrations"
                    holder.down_iv!!.setImageResource(R.drawable.ic_nav_icon_integrations)
                }
                2 ->
                {
                    holder.label!!.text = "Change Company"
                    holder.down_iv!!.setImageResource(R.drawable.ic_nav_icon_change_company)
                }
                3 ->
                {
                    holder.label!!.text = "Settings"
                    holder.down_iv!!.setImageResource(R.drawable.ic_nav_icon_setings)
                }

                4 ->
                {
                    holder.label!!.text = "Knowledge Base"
                    holder.down_iv!!.setImageResource(R.drawable.ic_nav_icon_knowledge_base)
                }
                5 ->
                {
                    holder.label!!.text = "Support"
                    holder.down_iv!!.setImageResource(R.drawable.ic_nav_icon_support)
                }
                6 ->{
                    holder.label!!.text = "Manage Subscriptions"
                    holder.down_iv!!.setImageResource(R.drawable.ic_nav_icon_manage_subscriptions)
                }
            }
        }

        // The active icon is chosen by comparing the label text just set by the tables above. Any
        // change to a label string must therefore be made in both places, or the row falls to the
        // final else. While expanded, the divider stays visible only for "Change Company" and
        // "Integrations".
        if (isExpanded) {
            holder.imageicon!!.setImageResource(R.drawable.ic_arrow_drop_up_24)

            holder.label?.setTextColor(context.getColor(R.color.colorOrangePrimary))
            if (holder.label?.text?.toString().equals("Change Company")) {

                holder.view_hidden?.visibility=View.VISIBLE
                holder.down_iv!!.setImageResource(R.drawable.ic_nav_icon_change_company_active)
            }else if (holder.label?.text?.toString().equals("Integrations")) {

                holder.view_hidden?.visibility=View.VISIBLE
                holder.down_iv!!.setImageResource(R.drawable.ic_nav_icon_integrations_active)
            }else if (holder.label?.text?.toString().equals("Documents")) {

                holder.view_hidden?.visibility=View.GONE
                holder.down_iv!!.setImageResource(R.drawable.ic_nav_icon_document_actie)
            }else if (holder.label?.text?.toString().equals("Settings")) {

                holder.view_hidden?.visibility=View.GONE
                holder.down_iv!!.setImageResource(R.drawable.ic_nav_icon_setings_active)
            }else if (holder.label?.text?.toString().equals("Knowledge Base")) {

                holder.view_hidden?.visibility=View.GONE
                holder.down_iv!!.setImageResource(R.drawable.ic_nav_icon_knowledge_base_active)
            }else if (holder.label?.text?.toString().equals("Support")) {

                holder.view_hidden?.visibility=View.GONE
                holder.down_iv!!.setImageResource(R.drawable.ic_nav_icon_support_active)
            }else if (holder.label?.text?.toString().equals("Manage Subscriptions")) {

                holder.view_hidden?.visibility=View.GONE
                holder.down_iv!!.setImageResource(R.drawable.ic_nav_icon_manage_subscriptions_active)
            }else if (holder.label?.text?.toString().equals("Accountant Dashboard")) {

                holder.view_hidden?.visibility=View.GONE
                holder.down_iv!!.setImageResource(R.drawable.ic_nav_icon_accountant_dashboard_active)
            }else{
                // An unmatched label hides the divider and keeps the inactive icon set by the
                // tables.
                holder.view_hidden?.visibility=View.GONE
            }
        } else {
            // A collapsed row restores the down arrow, the dark label color and the divider. The
            // tables above have already set the inactive icon for positions they cover.
            holder.view_hidden?.visibility=View.VISIBLE
            holder.imageicon!!.setImageResource(R.drawable.ic_arrow_drop_down_24)
            holder.label?.setTextColor(context.getColor(R.color.colorlightBlack))
        }
        return convertView
    }

    override fun hasStableIds(): Boolean {
        // Ids come from positions, not from the data, so they cannot identify an item across data
        // changes.
        return false
    }

    override fun isChildSelectable(listPosition: Int, expandedListPosition: Int): Boolean {
        // Every child row is selectable, so the list view delivers child clicks for all of them.
        return true
    }

    /**
     * Caches the group row's views so that rebinding a recycled row skips the findViewById
     * lookups. Here imageicon is the expand arrow and down_iv is the leading menu icon.
     */
    inner class GroupViewHolder {
        internal var view_hidden: View? = null
        internal var label: TextView? = null
        internal var imageicon: ImageView? = null
        internal var down_iv: ImageView? = null
    }

    /**
     * getChildView fills in only label; the other two fields stay null.
     */
    inner class ItemViewHolder {
        internal var label: TextView? = null
        internal var imageicon: ImageView? = null
        internal var down_iv: ImageView? = null
    }
}
