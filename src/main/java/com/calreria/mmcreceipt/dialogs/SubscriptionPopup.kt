/*
 * Shows a prompt that cannot be cancelled; its single image button opens a full-screen YouTube
 * tutorial dialog and then closes the prompt. The tutorial dialog cues one video once the player
 * reports ready, switches to immersive full screen when playback starts, and cancels itself when
 * the video ends. The skip button, back press and video end all cancel through one listener, which
 * releases the player before dismissing. disableWebViewsBackground walks the player's view tree so
 * that the embedded web views draw transparent.
 */
package com.calreria.mmcreceipt.dialogs

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.view.children

import com.calreria.mmcreceipt.R
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

class SubscriptionPopup(val mContext: Context) :
	Dialog(mContext), View.OnClickListener {

	override fun onCreate(savedInstanceState: Bundle?) {
		requestWindowFeature(Window.FEATURE_NO_TITLE)
		setContentView(R.layout.popup_subscription)
		// With cancelling turned off, the go-ahead image is the only way to leave.
		setCancelable(false)
		window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
		findViewById<ImageView>(R.id.go_ahead_iv).setOnClickListener(this)
	}

	override fun onClick(view: View) {
		when (view.id) {
			R.id.go_ahead_iv -> {
				// The tutorial is a separate Dialog on the same context, so it stays up after this
				// prompt is dismissed.
				showvideo()
				dismiss()
			}
		}
	}

	private fun showvideo() {
		val dialog = Dialog(mContext, android.R.style.Theme_Dialog)
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
		if (dialog.window != null) {
			dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
		}

		dialog.setContentView(R.layout.fragment_signup_tutorial_video)
		val window = dialog.window
		// Sets the size after setContentView so that the window fills the screen in both
		// directions.
		window!!.setLayout(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT
		)

		val videoView = dialog.findViewById<YouTubePlayerView>(R.id.youtube_player_view)
		val button = dialog.findViewById<Button>(R.id.btn_skip1)
		disableWebViewsBackground(videoView)
		var youTubePlayer: YouTubePlayer? = null
		// Takes the text after the first "v=" of the watch URL as the video id. The split gives an
		// out-of-range index if the URL has no "v=".
		var currentVideoId =
			"https://www.youtube.com/watch?v=zGL7illtsU8".split("v=")[1]
		youTubePlayer?.cueVideo(currentVideoId, 0F)

		videoView.addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {

			override fun onReady(initializedYouTubePlayer: YouTubePlayer) {
				// The player can be used only from onReady, so the id is cued here. cueVideo loads
				// the video at 0 seconds without starting playback.
				youTubePlayer = initializedYouTubePlayer
				youTubePlayer?.cueVideo(currentVideoId, 0F)
			}

			override fun onStateChange(
				youTubePlayer: YouTubePlayer,
				state: PlayerConstants.PlayerState
			) {
				super.onStateChange(youTubePlayer, state)
				// ENDED goes through cancel so that the cancel listener releases the player.
				if (state == PlayerConstants.PlayerState.ENDED) {
					dialog.cancel()
				} else if (state == PlayerConstants.PlayerState.PLAYING) {

					// The sticky immersive flags hide the status and navigation bars once playback
					// begins. A swipe shows them only briefly.
					dialog.window!!.decorView.systemUiVisibility =
						View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
								View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
								View.SYSTEM_UI_FLAG_FULLSCREEN

					// The FrameLayout only supplies MATCH_PARENT params (-1) for the player view.
					val frameLayout = FrameLayout(mContext)
					frameLayout.layoutParams = FrameLayout.LayoutParams(-1, -1)
					val params = frameLayout.layoutParams
					videoView.layoutParams = params
				}
			}

		})

		dialog.setCancelable(true)
		dialog.setCanceledOnTouchOutside(false)
		dialog.show()
		// Every cancel path ends here, so the player is released before the dialog is dismissed.
		dialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
			override fun onCancel(dialogInterface: DialogInterface) {
				videoView.release()
				dialog.dismiss()
			}

		})
		// cancel already runs the listener's dismiss, so the second dismiss finds the dialog
		// already closed.
		button.setOnClickListener {
			dialog.cancel()
			dialog.dismiss()
		}
	}

	/**
	 * Recurses depth-first through nested ViewGroups. Views that are neither a WebView nor a
	 * ViewGroup are left unchanged.
	 */
	fun disableWebViewsBackground(player: ViewGroup) {
		for (view in player.children) {
			if (view is WebView)
				view.setBackgroundColor(Color.TRANSPARENT)
			else if (view is ViewGroup)
				disableWebViewsBackground(view)
		}
	}

}
