/*
 * Binds a list of TVModel entries to rows that each hold a label and an embedded YouTube player
 * view. Every player view is registered as an observer of the lifecycle passed in. Each ViewHolder
 * cues its row's video once the player is ready and an id has been bound, whichever of the two
 * comes last.
 */
package com.calreria.mmcreceipt.activities.ui.tutorial_videos

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView

import com.calreria.mmcreceipt.R
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

class TVListRVAdapter(val mContext: Context, var dataList: List<TVModel>?, var lifecycle: Lifecycle): RecyclerView.Adapter<TVListRVAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_tutorial, parent, false)
        // Registered once per created holder, so each player view receives the host lifecycle's
        // events.
        lifecycle.addObserver(v.findViewById<YouTubePlayerView>(R.id.youtube_player_view))
        return ViewHolder(v, mContext)
    }

    override fun getItemCount(): Int {
        return dataList?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItems(dataList?.get(position), position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Returning the position makes every row its own view type, so RecyclerView never recycles a
     * holder, or its player, into another position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }


    inner class ViewHolder(itemView: View, val mContext: Context) : RecyclerView.ViewHolder(itemView) {
        /**
         * Stays null until onReady fires; bindItems cues directly only when it is set.
         */
        private var youTubePlayer: YouTubePlayer? = null
        private var currentVideoId: String? = null

        init {
            val youTUbePlayer = itemView.findViewById<YouTubePlayerView>(R.id.youtube_player_view)

            youTUbePlayer.addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
                override fun onReady(initializedYouTubePlayer: YouTubePlayer) {
                    youTubePlayer = initializedYouTubePlayer
                    // cue the bound video once the player is ready
                    currentVideoId?.let { youTubePlayer?.cueVideo(it, 0F) }
                }
            })
        }

        fun bindItems(item: TVModel?, position: Int) {
            itemView.findViewById<TextView>(R.id.label_tv).text = item?.label
            // the video id is the part of the link after "v="
            currentVideoId = dataList?.get(position)?.link?.split("v=")?.getOrNull(1)
            // Before onReady the id is only stored and the listener in init cues it later. For a
            // link ending in watch?v=abc the split gives abc, while a link without v= yields null
            // and nothing is cued.
            if(youTubePlayer == null) return
            if(currentVideoId != null && youTubePlayer !=null) {
                youTubePlayer?.cueVideo(currentVideoId!!, 0F)
            }
        }
    }
}
