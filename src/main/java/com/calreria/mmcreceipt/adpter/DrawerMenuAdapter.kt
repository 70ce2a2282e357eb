/*
 * Feeds a two-level navigation drawer menu to an ExpandableListView. Group titles come from the
 * header list, and each group's children come from the map entry keyed by that title. Both row
 * kinds are inflated once and then reused through a holder stored in the view's tag, so every call
 * must rewrite the state of a recycled row. Group rows pick an icon by matching their title text,
 * then set the arrow, title color and divider from whether the group is expanded. Ids are plain
 * positions and are reported as not stable.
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
import java.util.HashMap

/**
 * The order of the header list sets the group order. A header with no key in the child map gets
 * zero children, and map keys missing from the header list are never shown.
 */
class DrawerMenuAdapter(private val context: Context, private val _listDataHeader: List<String>, private val _listDataChild: HashMap<String, List<String>>)
    : BaseExpandableListAdapter() {


    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getChild(listPosition: Int, expandedListPosition: Int): Any {
        // Finds the child list by the group's title rather than by position. For example, with
        // "Documents" mapped to ["A", "B"], getChild(0, 1) gives "B". A title absent from the map
        // gives "" instead of throwing.
        return this._listDataChild[this._listDataHeader[listPosition]]?.get(expandedListPosition) ?:""
    }

    override fun getChildId(listPosition: Int, expandedListPosition: Int): Long {
        // The id is the index within the group, so children of different groups share ids; the
        // first child of every group has id 0.
        return expandedListPosition.toLong()
    }

    override fun getChildView(listPosition: Int, expandedListPosition: Int,
                              isLastChild: Boolean, convertView: View?, parent: ViewGroup): View? {

        lateinit var child_holder: ItemViewHolder
        var childview: View?
        var inflater = LayoutInflater.from(parent.context)

        if (convertView == null) {
            // The row is inflated against the parent for its layout params but not attached,
            // because the list view attaches the rows it gets back.
            childview = inflater.inflate(R.layout.child_row, parent, false);

            child_holder = ItemViewHolder()
            child_holder.label = childview?.findViewById(R.id.child_Title) as TextView?

            childview.tag = child_holder


        } else {
            // Reuse depends on the tag set in the branch above being an ItemViewHolder.
            child_holder = convertView.tag as ItemViewHolder
            childview = convertView
        }

        // The divider is only shown below the last child of a group
        var view_hidden: View? = childview!!.findViewById(R.id.view) as View

        if (isLastChild) {
            view_hidden?.visibility = View.VISIBLE
        } else {
            view_hidden?.visibility = View.GONE
        }



        // getChild returns either the stored item or "", so this cast to String holds.
        var child_title: String = getChild(listPosition, expandedListPosition) as String
        child_holder.label!!.text = child_title

        return childview
    }


    /**
     * Caches the child title view so that reused rows skip the findViewById lookup.
     */
    inner class ItemViewHolder {
        internal var label: TextView? = null
        internal var down_iv: ImageView? = null
        internal var imageicon: ImageView? = null

    }


    override fun getChildrenCount(listPosition: Int): Int {
        // Gives 0 for a title missing from the map, matching the "" fallback in getChild.
        return _listDataChild?.get(this._listDataHeader[listPosition])?.size ?:0
    }

    override fun getGroup(listPosition: Int): Any {
        return this._listDataHeader[listPosition]
    }

    override fun getGroupCount(): Int {
        return this._listDataHeader!!.size
    }

    override fun getGroupId(listPosition: Int): Long {
        return listPosition.toLong()
    }

    override fun getGroupView(listPosition: Int, isExpanded: Boolean,
                              convertView: View?, parent: ViewGroup): View? {
        var convertView = convertView
        lateinit var parentholder: GroupViewHolder

        if (convertView == null) {
            // Unlike child rows, group rows are inflated with no root view.
            val infalInflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = infalInflater.inflate(R.layout.parent_row, null)

            parentholder = GroupViewHolder()
            parentholder.label = convertView!!.findViewById(R.id.parent_Title) as TextView
            parentholder.imageicon = convertView.findViewById(R.id.right_iv_arrow_icon) as ImageView
            parentholder.down_iv = convertView.findViewById(R.id.down_iv) as ImageView
            convertView.tag = parentholder
            // The holder is already in the tag, so filling this field after setting the tag still
            // reaches the same object.
            parentholder.view_hidden = convertView.findViewById(R.id.view)
            // Sets the first-inflation look, but the isExpanded block further down sets the arrow
            // and divider again on every call anyway.
            if (isExpanded) {
                parentholder.view_hidden?.visibility = View.GONE
                parentholder.imageicon!!.setImageResource(R.drawable.ic_arrow_drop_up_24)
            } else {
                parentholder.view_hidden?.visibility = View.VISIBLE
                parentholder.imageicon!!.setImageResource(R.drawable.ic_arrow_drop_down_24)
            }


        } else {
            // A reused row still carries the title, icon, color and divider of whatever group it
            // showed last, so the code below must overwrite them.
            parentholder = convertView.tag as GroupViewHolder
        }


        var parent_group: String = getGroup(listPosition) as String
        parentholder.label!!.text = parent_group
        // Pick the menu icon from the group title
        if (parentholder.label!!.text.toString()==context.getString(R.string.documents )){
            parentholder.down_iv!!.setImageResource(R.drawable.ic_nav_icon_document)

        }
        else  if (parentholder.label!!.text.toString()==context.getString(R.string.menu_account_setting )){
            parentholder.down_iv!!.setImageResource(R.drawable.ic_nav_icon_integrations)

        }else  if (parentholder.label!!.text.toString()==context.getString(R.string.menu_change_company )){
            parentholder.down_iv!!.setImageResource(R.drawable.ic_nav_icon_change_company)

        }else  if (parentholder.label!!.text.toString()=="Settings" ){
            parentholder.down_iv!!.setImageResource(R.drawable.ic_nav_icon_setings)

        }else  if (parentholder.label!!.text.toString()=="Accountant Dashboard" ){
            parentholder.down_iv!!.setImageResource(R.drawable.ic_nav_icon_accountant_dashboard)

        }else  if (parentholder.label!!.text.toString()=="Knowledge Base" ){
            parentholder.down_iv!!.setImageResource(R.drawable.ic_nav_icon_knowledge_base)

        }
        else  if (parentholder.label!!.text.toString()=="Support"){
            parentholder.down_iv!!.setImageResource(R.drawable.ic_nav_icon_support)

        }else  if (parentholder.label!!.text.toString()=="Manage Subscriptions"){
            parentholder.down_iv!!.setImageResource(R.drawable.ic_nav_icon_manage_subscriptions)

        }


        // Example: expanding "Support" shows the up arrow, an orange title and the support active
        // icon, with the divider gone.
        if (isExpanded) {

            parentholder.imageicon!!.setImageResource(R.drawable.ic_arrow_drop_up_24)
            parentholder.label?.setTextColor(context.getColor(R.color.colorOrangePrimary))
            // Expanded groups get the active icon variant
            if (parentholder.label?.text?.toString().equals("Change Company")){
                parentholder.view_hidden?.visibility = View.VISIBLE
                parentholder.down_iv!!.setImageResource( R.drawable.ic_nav_icon_change_company_active)
            }else if (parentholder.label?.text?.toString().equals("Integrations")){
                parentholder.view_hidden?.visibility = View.VISIBLE
                parentholder.down_iv!!.setImageResource( R.drawable.ic_nav_icon_integrations_active)
            }else if (parentholder.label?.text?.toString().equals("Documents")){
            parentholder.view_hidden?.visibility = View.GONE
            parentholder.down_iv!!.setImageResource(R.drawable.ic_nav_icon_document_actie)
            }else if (parentholder.label?.text?.toString().equals("Settings")){
                parentholder.view_hidden?.visibility = View.GONE
                parentholder.down_iv!!.setImageResource(R.drawable.ic_nav_icon_setings_active)
            }else if (parentholder.label?.text?.toString().equals("Knowledge Base")){
                parentholder.view_hidden?.visibility = View.GONE
                parentholder.down_iv!!.setImageResource(R.drawable.ic_nav_icon_knowledge_base_active)
            }else if (parentholder.label?.text?.toString().equals("Support")){
                parentholder.view_hidden?.visibility = View.GONE
                parentholder.down_iv!!.setImageResource(R.drawable.ic_nav_icon_support_active)
            }else if (parentholder.label?.text?.toString().equals("Manage Subscriptions")){
                parentholder.view_hidden?.visibility = View.GONE
                parentholder.down_iv!!.setImageResource(R.drawable.ic_nav_icon_manage_subscriptions_active)
            }else if (parentholder.label?.text?.toString().equals("Accountant Dashboard")){
                parentholder.view_hidden?.visibility = View.GONE
                parentholder.down_iv!!.setImageResource(R.drawable.ic_nav_icon_accountant_dashboard_active)
            }else {
                parentholder.view_hidden?.visibility = View.GONE
            }



        }else{
            // Resetting the color here matters because a recycled row may still have the orange
            // title from an expanded group. The icon is not reset here; only the title chain above
            // replaces it.
            parentholder.view_hidden?.visibility = View.VISIBLE
            parentholder.imageicon!!.setImageResource(R.drawable.ic_arrow_drop_down_24)
            parentholder.label?.setTextColor(context.getColor(R.color.colorlightBlack))
        }
        return convertView
    }


    override fun hasStableIds(): Boolean {
        // Group and child ids are positions, so they do not stay with an item if the lists change.
        return false
    }

    override fun isChildSelectable(listPosition: Int, expandedListPosition: Int): Boolean {
        // Every child reports itself selectable, so a tap on any child row can reach a child click
        // listener.
        return true
    }

    /**
     * Holds the group row's title, the left menu icon (down_iv), the arrow icon (imageicon) and
     * the divider view.
     */
    inner class GroupViewHolder {
        internal var label: TextView? = null
        internal var down_iv: ImageView? = null
        internal var imageicon: ImageView? = null
        internal var view_hidden: View? = null


    }
}
