/*
 * Plays a video from a path or URL passed as an argument in a VideoView, showing a progress bar
 * until the player is prepared and then seeking to a position before starting. The position comes
 * from the arguments on first creation and from the saved state after recreation, so playback
 * resumes where it stopped. A custom MediaController adds a button that switches the activity
 * between portrait and landscape and swaps its icon to match.
 */
package com.obdevan.android.library.fragments;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.obdevan.android.library.R;

public class VideoFragment extends Fragment {

	int playedDuration = 0;
	String videoUrl;

	// states
	VideoView videoView;
	ProgressBar progressBar;

	// Parameterize constructor
	public static VideoFragment newInstance(String videoUrl, int playedDuration) {
		// The bundle keys must match those read in onCreate and written in onSaveInstanceState.
		Bundle args = new Bundle();
		args.putString("VIDEO_URL", videoUrl);
		args.putInt("PLAYED_DURATION", playedDuration);

		VideoFragment fragment = new VideoFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// critical state
		outState.putInt("PLAYED_DURATION", videoView.getCurrentPosition());

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Saved state wins over arguments. On first creation savedInstanceState is null and the
		// start position is the argument; after recreation it is the position written at the last
		// save.
		if (savedInstanceState != null) {
			playedDuration = savedInstanceState.getInt("PLAYED_DURATION");
		} else {
			playedDuration = getArguments().getInt("PLAYED_DURATION");
		}

		videoUrl = getArguments().getString("VIDEO_URL");
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_video, container, false);

		progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
		progressBar.setVisibility(View.VISIBLE);

		videoView = (VideoView) rootView.findViewById(R.id.video_view);
		
		MediaController mediaController = new MediaController(getActivity()) {

			ImageView fullScreenButton;
			// Read from the activity's requested orientation, so a new controller starts in
			// the state the activity is already in.
			boolean isFullScreen = getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

			@Override
			public void setAnchorView(View view) {
				super.setAnchorView(view);
				FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);

				// Pins the added button to the right edge of the controller's frame, vertically
				// centred.
				frameParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

				View v = makeFullScreenButton();
				addView(v, frameParams);
			}

			private View makeFullScreenButton() {
				fullScreenButton = new ImageView(getActivity());
				if (isFullScreen) {
					fullScreenButton.setImageResource(R.drawable.ic_fullscreen_exit_white_24dp);
				} else {
					fullScreenButton.setImageResource(R.drawable.ic_fullscreen_white_24dp);
				}

				fullScreenButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isFullScreen) {
							getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							fullScreenButton.setImageResource(R.drawable.ic_fullscreen_white_24dp);
						} else {
							getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							fullScreenButton.setImageResource(R.drawable.ic_fullscreen_exit_white_24dp);
						}
						// The flag flips after the orientation request and icon swap, so clicks
						// alternate between a landscape request with the exit icon and a portrait
						// request with the enter icon.
						isFullScreen = !isFullScreen;
					}
				});

				return fullScreenButton;
			}
		};
		
		videoView.setMediaController(mediaController);
		videoView.setVideoPath(videoUrl);
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Seeks before starting so playback resumes at playedDuration milliseconds; with
				// 0, as after newInstance(url, 0), it starts from the beginning.
				mp.seekTo(playedDuration);
				progressBar.setVisibility(View.GONE);
				mp.start();
			}
		});

		return rootView;
	}
}
