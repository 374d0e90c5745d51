/*
 * Controls the placeholder shown in an empty chat with a matched user: their photo, a match title,
 * an expiry line and an expiry progress bar. The constructor looks up the views and registers a
 * keyboard listener only when both the root view and the user are given. Otherwise every field
 * stays null and later calls leave the views alone. showForEmptyData shows the placeholder for a
 * null or empty list and fills it from the user, and it hides the placeholder for a non-empty
 * list. The keyboard listener hides the title and bottom container while the keyboard is open.
 */
package com.evroren.lib.ui.chat.control.empty;

import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.evroren.lib.model.match.MatchUser;
import com.evroren.lib.utils.AppUtils;
import com.evroren.lib.utils.date.AppPrettyTime;
import com.evroren.lib.utils.image.AppLoadImage;
import com.evroren.lib.utils.locale.AppLocaleUtil;
import com.velrotor.ui.VelrotorApplication;
import com.velrotor.ui.R;

import java.util.List;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

public class ChatEmptyViewControl {
	
	private View rootView;
	private AppCompatTextView chatEmptyTopTitle;
	private AppCompatTextView chatEmptyBottomSubTitle;
	private ProgressBar chatEmptyProgress;
	private AppCompatImageView chatEmptyImage;
	private View chatEmptyBottomContainer;
	private MatchUser matchUser;

	public ChatEmptyViewControl(@Nullable View rootView, @Nullable MatchUser matchUser) {
		// The early return also skips addKeyBoardListener, whose callback reads matchUser without
		// a null check.
		if (rootView == null || matchUser == null)
			return;
		this.rootView = rootView;
		this.matchUser = matchUser;
		chatEmptyTopTitle = rootView.findViewById(R.id.chat_empty_top_title);
		chatEmptyBottomSubTitle = rootView.findViewById(R.id.chat_empty_bottom_sub_title);
		chatEmptyProgress = rootView.findViewById(R.id.chat_empty_progress);
		chatEmptyImage = rootView.findViewById(R.id.chat_empty_image);
		chatEmptyBottomContainer = rootView.findViewById(R.id.chat_empty_bottom_container);
		addKeyBoardListener();
	}

	public void showForEmptyData(List items) {
		if (items == null || items.isEmpty()) {
			if (rootView != null)
				rootView.setVisibility(View.VISIBLE);
			// Any exception while loading the image or text hides the whole placeholder instead of
			// showing it half filled.
			try {
				loadUserImage(matchUser, chatEmptyImage);
				loadMatchInfo(matchUser, chatEmptyTopTitle, chatEmptyBottomSubTitle, chatEmptyProgress);
			} catch (Exception e) {
				if (rootView != null)
					rootView.setVisibility(View.GONE);
			}
		} else {
			if (rootView != null)
				rootView.setVisibility(View.GONE);
		}
	}

	private void loadUserImage(@Nullable MatchUser detailsDTO, @Nullable AppCompatImageView userImage) throws Exception {
		if (detailsDTO == null || userImage == null)
			return;
		AppLoadImage.getInstance().loadImageWithGender(detailsDTO.getUserProfilePicUrl(), detailsDTO.getGender(), userImage, true);
	}

	private void loadMatchInfo(@Nullable MatchUser matchUser, @Nullable AppCompatTextView topTitle, @Nullable AppCompatTextView bottomSubTitle, @Nullable ProgressBar progress) throws Exception {
		if (matchUser == null || topTitle == null || bottomSubTitle == null || progress == null)
			return;
		// The string resource takes two arguments, the display name and the match time formatted
		// by AppPrettyTime, and the result is parsed as HTML.
		String info = String.format(VelrotorApplication.getGeneralContext().getString(R.string.chat_empty_top_title), matchUser.getUserDisplayName(), AppPrettyTime.getInstance().getPrettyTime(matchUser.getMatchedOn()));
		topTitle.setText(AppUtils.fromHtml(info));
		String info2 = String.format(VelrotorApplication.getGeneralContext().getString(R.string.chat_empty_bottom_info), matchUser.getTimeToExpire(), AppLocaleUtil.getLocalizedMatchedAgo(matchUser.getTimeToExpireUnit()));
		bottomSubTitle.setText(AppUtils.fromHtml(info2));
		// Progress is set to the remaining share: 30 percent gives 70, and 100 gives 1 rather than
		// 0. At 0 the bar keeps its previous value.
		if (Math.abs(matchUser.getPercentageToExpire()) != 0) {
			int val = matchUser.getPercentageToExpire() == 100 ? 1 : 100 - matchUser.getPercentageToExpire();
			progress.setProgress(val);
		}
		// When getTimeToExpire() or its unit is null or empty, the title, bottom container and progress bar
		// are hidden.
		if (TextUtils.isEmpty(matchUser.getTimeToExpire()) || TextUtils.isEmpty(matchUser.getTimeToExpireUnit())) {
			topTitle.setVisibility(View.GONE);
			chatEmptyBottomContainer.setVisibility(View.GONE);
			progress.setVisibility(View.GONE);
		} else {
			topTitle.setVisibility(View.VISIBLE);
			chatEmptyBottomContainer.setVisibility(View.VISIBLE);
			progress.setVisibility(View.VISIBLE);
		}
	}

	private void addKeyBoardListener() {
		// Registered against the application's current activity at construction time. The callback
		// therefore fires for keyboard changes in that activity even while the placeholder is
		// hidden.
		KeyboardVisibilityEvent.registerEventListener(VelrotorApplication.getActivity(), new KeyboardVisibilityEventListener() {
			@Override
			public void onVisibilityChanged(boolean visible) {
				// The expiry rule runs first and the keyboard state second, so the keyboard
				// decides the visibility of the title and bottom container. The progress bar
				// follows only the expiry rule.
				if (TextUtils.isEmpty(matchUser.getTimeToExpire()) || TextUtils.isEmpty(matchUser.getTimeToExpireUnit())) {
					chatEmptyTopTitle.setVisibility(View.GONE);
					chatEmptyBottomContainer.setVisibility(View.GONE);
					chatEmptyProgress.setVisibility(View.GONE);
				} else {
					chatEmptyTopTitle.setVisibility(View.VISIBLE);
					chatEmptyBottomContainer.setVisibility(View.VISIBLE);
					chatEmptyProgress.setVisibility(View.VISIBLE);
				}
				if (visible) {
					if (chatEmptyTopTitle != null)
						chatEmptyTopTitle.setVisibility(View.GONE);
					if (chatEmptyBottomContainer != null)
						chatEmptyBottomContainer.setVisibility(View.GONE);
				} else {
					if (chatEmptyTopTitle != null)
						chatEmptyTopTitle.setVisibility(View.VISIBLE);
					if (chatEmptyBottomContainer != null)
						chatEmptyBottomContainer.setVisibility(View.VISIBLE);
				}
			}
		});
	}

}
