/*
 * Shows FAQ questions in a RecyclerView, each with a nested list of answers that can be expanded
 * or collapsed, and supports search through Android's Filter. The filter reads the full `data`
 * list and publishes its matches into `items`, which binding and clicks use. It also stores the
 * query, so every bound row highlights the match and passes the query to its answers adapter.
 * Expansion is stored on the shared QuestionModel objects, so both search and clicks change what
 * bind shows.
 */
package com.calreria.mmcreceipt.activities.ui.faq.helper

import android.app.Activity
import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calreria.mmcreceipt.R

class QuestionRecyclerAdapter(context: Context, activity: Activity, data: List<QuestionModel>?) : RecyclerView.Adapter<QuestionRecyclerAdapter.QuestionViewHolder>(), Filterable {
    var context = context
    var activity = activity
    /**
     * `data` is the unfiltered source that every filter pass reads; the filter never reads
     * `items`.
     */
    var data = data

    private var mContext = context
    private var mActivity = activity
    /**
     * Starts as the full list and is replaced by each published filter result; positions in bind
     * and click index into it.
     */
    private var items: List<QuestionModel>? = data
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var answerAdapter: AnswersRecyclerAdapter? = null
    /**
     * Last published query, set only in publishResults.
     */
    private var searchString = ""

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Android runs this on a worker thread; the local searchString shadows the field, so
             * the field stays unchanged until publishResults.
             */
            override fun performFiltering(charSequence: CharSequence): Filter.FilterResults {
                val searchString = charSequence.toString()
                val filterResults = Filter.FilterResults()
                // An empty query restores the full list and collapses every question.
                if (searchString.isEmpty()) {
                    filterResults.values = data
                    data?.forEach {
                        it.isExpanded = false
                    }

                } else {
                    // Keep questions matching by text or by any answer; expand those matched by an answer
                    val filteredData: MutableList<QuestionModel> = ArrayList()
                    // Matching is a case-insensitive substring test: for "pay", "How to pay?" is
                    // kept, and "Refunds" with answer "Paid by card" is kept and expanded.
                    data?.forEach { question ->
                        if(question.question!!.lowercase().contains(searchString.lowercase())) {
                            filteredData.add(question)
                        }

                        question.answers?.forEach { answer ->
                            if(answer.value!!.lowercase().contains(searchString.lowercase())) {
                                // The contains check adds a question only once, even when its text
                                // and several answers all match.
                                if (!filteredData.contains(question))
                                    filteredData.add(question)

                                // This changes the shared model, so the question stays expanded
                                // until a later empty query collapses it.
                                question.isExpanded = true
                            }
                        }
                    }
                    filterResults.values = filteredData
                }
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                searchString = charSequence.toString()
                items = filterResults.values as List<QuestionModel>?
                notifyDataSetChanged()
            }
        }
    }

    class QuestionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var questionTV: TextView = itemView.findViewById(R.id.question_tv)
        var answersRV: RecyclerView = itemView.findViewById(R.id.answers_rv)
        var arrowIV: ImageView = itemView.findViewById(R.id.arrow_iv)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuestionViewHolder {
        val itemView = inflater.inflate(R.layout.item_question, parent, false)
        return QuestionViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: QuestionViewHolder, position: Int) {

        val model = items?.get(position)
        // A new answers adapter is built on every bind so it gets the current query; the field
        // holds only the latest one.
        answerAdapter = AnswersRecyclerAdapter(mContext, mActivity, model?.answers, searchString)
        holder.answersRV.apply {
            adapter = answerAdapter
            layoutManager = LinearLayoutManager(mContext)
        }

        // The position is fixed when the row is bound; notifyDataSetChanged rebinds every row, so
        // the listeners are refreshed after each change.
        holder.itemView.setOnClickListener {
            onItemClicked(position)
        }

        if (model?.isExpanded!!) {
            holder.answersRV.visibility = View.VISIBLE
            holder.arrowIV.setImageResource(R.drawable.ic_faq_up_arrow)
            holder.itemView.findViewById<View>(R.id.qa_seperator).visibility = View.VISIBLE
        } else {
            holder.answersRV.visibility = View.GONE
            holder.arrowIV.setImageResource(R.drawable.ic_faq_arrow)
            holder.itemView.findViewById<View>(R.id.qa_seperator).visibility = View.GONE
        }

        // Each exact-case occurrence of the query is wrapped in a font tag, which Html.fromHtml
        // draws in colour.
        if(searchString.isNotEmpty()) {
            // Highlight the search term in the question text
            val indexedQuestion =  model?.question?.replace(searchString, "<font color='#fe6658'>$searchString</font>")
            holder.questionTV.text = Html.fromHtml(indexedQuestion)
        } else {
            holder.questionTV.text = model?.question
        }
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    /**
     * -1 means no question has been clicked yet.
     */
    var mLastExpandedPosition = -1
    /**
     * Example: clicking 2 expands it, clicking 2 again collapses it, and clicking 5 then collapses
     * 2 and toggles 5.
     */
    private fun onItemClicked(position: Int) {
        if (mLastExpandedPosition != -1) {
            if (mLastExpandedPosition != position) {
                items?.getOrNull(mLastExpandedPosition)?.isExpanded = false
                mLastExpandedPosition = position
            }

            items?.get(mLastExpandedPosition)?.isExpanded = !items?.get(mLastExpandedPosition)?.isExpanded!!
        } else {
            mLastExpandedPosition = position
            items?.get(position)?.isExpanded = !items?.get(mLastExpandedPosition)?.isExpanded!!
        }
        notifyDataSetChanged()
    }
}
