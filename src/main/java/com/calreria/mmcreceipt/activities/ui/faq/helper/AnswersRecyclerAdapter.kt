/*
 * Shows a list of answer entries in a RecyclerView. Each row gets an optional title and a body
 * parsed from HTML, and the adapter itself supplies the inline images for that HTML. Links in the
 * body are not opened as web addresses. Instead, their targets are matched against fixed keywords
 * that start an activity, navigate to a destination, open an email chooser or a chat window, or
 * show a dialog. The context is used for inflation, resources, preferences and starting
 * activities, while the activity is passed only to the subscription helper.
 */
package com.calreria.mmcreceipt.activities.ui.faq.helper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.graphics.drawable.LevelListDrawable
import android.net.Uri
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView

import com.livechatinc.inappchat.ChatWindowActivity
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.activities.FreshBooksLoginActivity
import com.calreria.mmcreceipt.activities.MainActivity
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.ProjectUtils
import com.calreria.mmcreceipt.utility.TextViewLinkHandler
import com.calreria.mmcreceipt.utility.UserType

class AnswersRecyclerAdapter(context: Context, activity: Activity, data: List<AnswerModel>?, searchString: String) :
    RecyclerView.Adapter<AnswersRecyclerAdapter.AnswerViewHolder>(), Html.ImageGetter {

    /**
     * Created once from the context in init and reused for every row.
     */
    private var inflater: LayoutInflater
    /**
     * Nullable list; getItemCount reports 0 when it is null, so rows are never bound from a null
     * list.
     */
    private val items: List<AnswerModel>?
    private val searchString = ""
    private val mContext: Context
    private val mActivity: Activity

    /**
     * Looks up the title and answer views once when the row is inflated, so each rebind only sets
     * text, visibility and the link handler.
     */
    class AnswerViewHolder(itemView: View) : RecyclerView.ViewHolder(
        itemView
    ) {
        var titleTV: TextView

        var answerTV: TextView

        init {
            titleTV = itemView.findViewById(R.id.title_tv)
            answerTV = itemView.findViewById(R.id.answer_tv)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnswerViewHolder {
        // The parent is passed so the root layout params apply, but attachToRoot is false because
        // the RecyclerView attaches the row itself.
        val view = inflater.inflate(R.layout.item_answers, parent, false)
        return AnswerViewHolder(view)
    }

    override fun onBindViewHolder(holder: AnswerViewHolder, position: Int) {
        val model = items?.get(position)
        // TextUtils.isEmpty treats null and an empty title alike, so a missing title collapses the
        // view with GONE. Both branches set visibility because a recycled row may arrive in the
        // other state.
        if (!TextUtils.isEmpty(model?.title)) {
            holder.titleTV.text = model?.title
            holder.titleTV.visibility = View.VISIBLE
        } else {
            holder.titleTV.visibility = View.GONE
        }

        // Passing this as the image getter sends every img tag in the answer HTML through
        // getDrawable below; no tag handler is used.
        val spanned: Spanned? = Html.fromHtml(model?.value, this, null)
        holder.answerTV.text = spanned
        // A new handler is set on each bind so the click code captures this row's holder, which
        // the navigation cases use to reach the NavController.
        holder.answerTV.movementMethod = object : TextViewLinkHandler() {
            override fun onLinkClick(url: String?) {
                // The link target from the answer HTML is matched as a plain keyword, and
                // unmatched targets do nothing. The purchase, invite and account settings cases
                // read the stored user type on each click and proceed only when it equals the
                // owner type. Any other value shows an OK dialog with an empty title. Their
                // navigation finds the NavController from the answer view, so the list must sit
                // inside a navigation host.
                when (url) {
                    "WHATSAPP" -> {
                        // Any exception while starting the view intent, such as no app able to
                        // handle it, is caught and only printed.
                        try {
                            mContext.startActivity(
                                Intent(Intent.ACTION_VIEW)
                                    .setData(Uri.parse("https://wa.me/+10000000000"))
                            )
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }

                    }
                    // training videos link has no action here
                    "TRAINING_VIDEOS" -> {}
                    "BUYNOW" -> if (UserType.OWNER.getUserType().equals(
                            AppSharedPref.getStringPreferences(
                                mContext,
                                "prefKeyUserType"
                            )
                        )
                    ) ProjectUtils.openSubscriptionUrl(mActivity, mContext) else DialogUtil.showOkButtonDialog(
                        mContext,
                        "", mContext.getString(R.string.only_owner_buy_any_plan)
                    )
                    "INVITEACCOUNTANT" -> if (UserType.OWNER.getUserType().equals(
                            AppSharedPref.getStringPreferences(
                                mContext,
                                "prefKeyUserType"
                            )
                        )
                    ) Navigation.findNavController(holder.answerTV)
                        .navigate(R.id.nav_invite_client, null) else DialogUtil.showOkButtonDialog(
                        mContext, "",
                        mContext.getString(R.string.only_owner_invite_member)
                    )
                    "INVITEMEMBER" -> if (UserType.OWNER.getUserType().equals(
                            AppSharedPref.getStringPreferences(
                                mContext,
                                "prefKeyUserType"
                            )
                        )
                    ) Navigation.findNavController(holder.answerTV)
                        .navigate(R.id.nav_invite_members, null) else DialogUtil.showOkButtonDialog(
                        mContext, "",
                        mContext.getString(R.string.only_owner_invite_member)
                    )
                    "ACCOUNTSETTINGS" -> if (UserType.OWNER.getUserType().equals(
                            AppSharedPref.getStringPreferences(
                                mContext,
                                "prefKeyUserType"
                            )
                        )
                    ) Navigation.findNavController(holder.answerTV)
                        .navigate(R.id.nav_account_setting, null) else DialogUtil.showOkButtonDialog(
                        mContext, "",
                        mContext.getString(R.string.only_owner_access_account_settings)
                    )
                    "FRESHBOOKSSIGNUP" -> {
                        // Opens the login activity with the sign-up address under both the url and
                        // otherURL extras, and tags the caller as FaqFragment.
                        mContext.startActivity(
                            Intent(
                                mContext,
                                FreshBooksLoginActivity::class.java
                            ).putExtra("classFrom", "FaqFragment")
                                .putExtra("otherURL", "https://www.freshbooks.com/signup")
                                .putExtra("url", "https://www.freshbooks.com/signup")
                        )
                    }
                    "CALL" -> {
                        // Only a MainActivity context can place the support call; from any other
                        // context the click is ignored. The smart cast works because mContext is a
                        // val.
                        if (mContext is MainActivity)
                            mContext.makeSupportCall()
                    }
                    "EMAIL" -> {
                        try {
                            // The chooser is shown with an empty title; any exception while
                            // starting it is caught and printed.
                            val intent = Intent(Intent.ACTION_SENDTO)
                            intent.data = Uri.parse("mailto:support@helpdesk.example") // only email apps should handle this
                            mContext.startActivity(
                                Intent.createChooser(
                                    intent,
                                    ""
                                )
                            )
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    }
                    "CHAT" -> {
                        // The chat configuration is built from the stored first and last name,
                        // joined by one space, and the stored email, then passed as extras to the
                        // chat window activity.
                        mContext.startActivity(
                            Intent(mContext, ChatWindowActivity::class.java).apply {
                                putExtras(
                                    ProjectUtils.getChatWindowConfiguration(
                                        AppSharedPref.getStringPreferences(mContext, "prefKeyUserFirstName") + " " +
                                                AppSharedPref.getStringPreferences(mContext, "prefKeyUserLastName"),
                                        AppSharedPref.getStringPreferences(mContext, "prefKeyUserEmail").toString()
                                    ).asBundle()
                                )
                            }
                        )
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    /**
     * Resolves img sources from the answer HTML by exact file name to bundled drawables; a null or
     * unknown source returns null. Each match is wrapped in a LevelListDrawable at level 0 and
     * given fixed bounds, since the image span sizes the picture from them: 80 by 80 for the two
     * icons and 900 by 800 for the roles image.
     */
    override fun getDrawable(source: String?): Drawable? {
        return if (source.equals("ic_nav_icon_invite_member_new.xml")) {
            val d = LevelListDrawable()
            val empty: Drawable = mContext.resources.getDrawable(R.drawable.ic_nav_icon_invite_member_new)
            d.addLevel(0, 0, empty)
            d.setBounds(0, 0, 80, 80)
            d
        } else if (source.equals("ic_nav_icon_client_inv_new.xml")) {
            val d = LevelListDrawable()
            val empty: Drawable = mContext.resources.getDrawable(R.drawable.ic_nav_icon_client_inv_new)
            d.addLevel(0, 0, empty)
            d.setBounds(0, 0, 80, 80)
            d
        } else if (source.equals("tb_roles_view.png")) {
            val d = LevelListDrawable()
            val empty: Drawable = mContext.resources.getDrawable(R.drawable.tb_roles_view)
            d.addLevel(0, 0, empty)
            d.setBounds(0, 0, 900, 800)
            d
        } else null
    }

    /**
     * Runs after the property declarations above and fills the fields that have no initializer
     * from the constructor arguments.
     */
    init {
        inflater = LayoutInflater.from(context)
        items = data
        mContext = context
        mActivity = activity
    }
}
