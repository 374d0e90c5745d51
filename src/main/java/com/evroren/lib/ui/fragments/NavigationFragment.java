/*
 * Builds the side navigation menu: it inflates the layout, wires each row to a content switch on
 * the host (through ContentChanger), a new activity or a network request, and shows or hides the
 * VIP and referral rows from the cached current user. The user is read from SettingManager on
 * attach and read again on every local "user_changed" broadcast, after which checkForVip and
 * checkForReferral refresh the views. The host must be a BaseActivity that also implements
 * ContentChanger, since both casts happen during attach and activity creation. The lover-list row
 * runs a request whose LoversListener passes results to InboxFragment and opens LoversList.
 */
package com.evroren.lib.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evroren.lib.BaseActivity;
import com.evroren.lib.BaseFragment;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.CrushResponse;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.model.user.FeedResponse;
import com.evroren.lib.model.user.FeedUser;
import com.evroren.lib.net.LoverListRequest;
import com.evroren.lib.services.analitycs.AnalyticsTrackers;
import com.evroren.lib.ui.ContentChanger;
import com.evroren.lib.ui.CurrentUserInfoActivity;
import com.evroren.lib.ui.LoversList;
import com.evroren.lib.ui.MainVelroTorActivity;
import com.evroren.lib.ui.TutorialActivity;
import com.evroren.lib.ui.buy.ProfileInvisibility;
import com.evroren.lib.ui.buy.ProfileVip;
import com.evroren.lib.ui.referral.ReferralScreen;
import com.evroren.lib.ui.views.JTextView;
import com.evroren.lib.utils.AppUtils;
import com.evroren.lib.utils.image.GlideApp;
import com.velrotor.ui.R;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;

public class NavigationFragment extends BaseFragment {

	/**
	 * Content indices handed to ContentChanger; the crushes and settings rows use these constants,
	 * while the scroll and OyVey rows pass the literal indices 0 and 2.
	 */
	public static final int ITEM_OYVEY = 5;
	public static final int ITEM_SETTINGS = 4;
	public static final int ITEM_CRUSHES = 3;

	private BaseActivity activity;
	/**
	 * Smaller side of the display, set in onCreate; half of it is the target width and height for
	 * the profile picture.
	 */
	protected int displayMinSide;
	private ContentChanger mContentChanger;
	private ImageView ivProfilePicture, ivGoVip, ivVip;
	private TextView tvGoVip;
	private CurrentUser currentUser;

	/**
	 * On each "user_changed" local broadcast, the cached user is replaced before the views are
	 * refreshed; checkForReferral does nothing when getView() returns null.
	 */
	private BroadcastReceiver brUserChanged = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			currentUser = SettingManager.getInstance().getCurrentUser();
			checkForVip();
			checkForReferral(getView());
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		displayMinSide = AppUtils.getInstance().getDisplayMinSide(getActivity());
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires a BaseActivity host; this reference later supplies the spice manager
		// and the menu, and is cast to ContentChanger.
		this.activity = (BaseActivity) activity;
		currentUser = SettingManager.getInstance().getCurrentUser();
		// Registered on the application context's LocalBroadcastManager and paired with the
		// unregister in onDetach, so each attach/detach cycle holds one registration.
		LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(brUserChanged, new IntentFilter("user_changed"));
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Without this unregister, the receiver would keep writing to this fragment after it
		// leaves its activity.
		LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(brUserChanged);
	}

	/**
	 * Reloads the picture, then toggles three views on getIs_vip() > 0: a VIP shows the badge,
	 * hides the go-VIP icon (INVISIBLE keeps its space) and removes the label; a non-VIP gets the
	 * reverse. The fields must already be set by onCreateView.
	 */
	private void checkForVip() {
		loadProfilePicture();
		if (currentUser != null) {
			ivGoVip.setVisibility(currentUser.getIs_vip() > 0 ? View.INVISIBLE : View.VISIBLE);
			tvGoVip.setVisibility(currentUser.getIs_vip() > 0 ? View.GONE : View.VISIBLE);
			ivVip.setVisibility(currentUser.getIs_vip() > 0 ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * The view fields are assigned before initMenuItems, checkForVip and checkForReferral run,
	 * because those methods read them. The first name is set only here, so later user changes do
	 * not update it.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View toReturn = inflater.inflate(R.layout.fragment_navigation, container, false);

		ImageView ivScroll = toReturn.findViewById(R.id.iv_menu_scroll);
		ivScroll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mContentChanger is assigned in onActivityCreated, which runs after this view is
				// built but before a click can arrive.
				mContentChanger.changeContentData(0);
			}
		});

		ivProfilePicture = toReturn.findViewById(R.id.iv_menu_profile_picture);

		LinearLayout parentGoVip = toReturn.findViewById(R.id.llGoVip);
		parentGoVip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(ProfileVip.getIntent(getActivity(), 0));
			}
		});
		ivVip = toReturn.findViewById(R.id.iv_menu_vip);
		ivGoVip = toReturn.findViewById(R.id.iv_menu_go_vip);

		tvGoVip = toReturn.findViewById(R.id.tv_menu_go_vip);

		if (currentUser != null) {
			JTextView firstName = toReturn.findViewById(R.id.txt_menu_first_name);
			// A null or empty display name becomes "".
			firstName.setText(TextUtils.isEmpty(currentUser.getDisplayName()) ? "" : currentUser.getDisplayName());
		}

		initMenuItems(toReturn);
		checkForVip();
		checkForReferral(toReturn);
		return toReturn;
	}

	/**
	 * The referral row is hidden only for a VIP user; a null user counts as non-VIP, so the row
	 * shows. The click listener is set again on each call.
	 */
	private void checkForReferral(View rootView) {
		if (rootView != null) {
			LinearLayout view = rootView.findViewById(R.id.nav_go_referral);
			view.setVisibility(currentUser != null && currentUser.getIs_vip() > 0 ? View.GONE : View.VISIBLE);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ReferralScreen.openScreen(getActivity());
				}
			});

		}
	}

	private void initMenuItems(View view) {
		View mSayShalom = view.findViewById(R.id.layout_menu_shalom);
		mSayShalom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setGaTracker();
				// The loading overlay shown here is hidden by LoversListener on both success and
				// failure, unless the host is finishing.
				if (validateNetwork()) {
					((BaseActivity) getActivity()).showFullScreenLoading(getString(R.string.loading));
					// Cached CrushResponse data is cleared before the request is queued with
					// arguments 0 and 20.
					activity.getSpiceManager().removeDataFromCache(CrushResponse.class);
					activity.getSpiceManager().execute(new LoverListRequest(0, 20, activity), new LoversListener());

				}
			}
		});

		View mMessages = view.findViewById(R.id.layout_menu_messages);
		mMessages.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setGaTracker();
				// Opens the secondary menu, then sends "reloadCrushList" with tab "tabCrush" as a
				// global broadcast, not through LocalBroadcastManager, and finally asks the host
				// about the VIP popup with 2.
				activity.getMenu().showSecondaryMenu(true);
				Intent reloadCrush = new Intent("reloadCrushList");
				reloadCrush.putExtra("tab", "tabCrush");
				activity.sendBroadcast(reloadCrush);
				((BaseActivity)getActivity()).checkShowVipPopupOrReferral(2);
			}
		});

		View mOyVey = view.findViewById(R.id.layout_menu_oyvey);
		mOyVey.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Non-VIP users get the ProfileVip screen with 4 instead of the content switch to
				// index 2.
				if (currentUser.getIs_vip() > 0) {
					setGaTracker();
					mContentChanger.changeContentData(2);
				} else {
					startActivity(ProfileVip.getIntent(getActivity(), 4));
				}
			}
		});

		View mCrushes = view.findViewById(R.id.layout_menu_crushes);
		mCrushes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setGaTracker();
				mContentChanger.changeContentData(ITEM_CRUSHES);
			}
		});

		View mTutorial = view.findViewById(R.id.iv_menu_tutorial);
		mTutorial.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setGaTracker();
				getActivity().startActivity(new Intent(getActivity(), TutorialActivity.class));
			}
		});

		View mSettings = view.findViewById(R.id.layout_menu_settings);
		mSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setGaTracker();
				// A new SettingsFragment is created on each tap.
				mContentChanger.changeContentFragment(new SettingsFragment(), ITEM_SETTINGS);
			}
		});

		View mProfile = view.findViewById(R.id.layout_menu_profile);
		mProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setGaTracker();
				if (validateNetwork()) {
					Intent userProfileIntent = new Intent(activity, CurrentUserInfoActivity.class);
					// The profile screen receives feedType 6.
					userProfileIntent.putExtra("feedType", 6);
					startActivity(userProfileIntent);
					getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				}
			}
		});

		View mIncognito = view.findViewById(R.id.layout_menu_incognito);
		mIncognito.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validateNetwork()) {
					// A user who cannot yet be invisible opens ProfileInvisibility for result with
					// request code 2, which onActivityResult matches; the extra passed is
					// therefore false. A user who can, or a null user, goes to settings.
					if (currentUser != null && currentUser.getCan_be_invisible() == 0) {
						Intent i = new Intent(getActivity(), ProfileInvisibility.class);
						i.putExtra("profile_invisibility_is_already_bought", currentUser.getCan_be_invisible() > 0);
						startActivityForResult(i, 2);
					} else {
						mContentChanger.changeContentFragment(new SettingsFragment(), ITEM_SETTINGS);
					}
				}
			}
		});
	}

	/**
	 * Every tracked menu tap logs the same "menu"/"menu tap" event; the incognito row does not
	 * call this method.
	 */
	private void setGaTracker(){
		AnalyticsTrackers.getInstance().gaEvent("menu","menu tap");
	}

	/**
	 * Both callbacks hide the overlay unless the host activity is finishing, so a failure ends
	 * with the menu unchanged.
	 */
	public class LoversListener implements RequestListener<FeedResponse> {

		@Override
		public void onRequestFailure(SpiceException arg0) {
			if (!activity.isFinishing()) {
                ((BaseActivity) getActivity()).hideFullScreenLoading();
			}
		}

		@Override
		public void onRequestSuccess(FeedResponse response) {
			if (!activity.isFinishing()) {
                ((BaseActivity) getActivity()).hideFullScreenLoading();
				// Only status "ok" proceeds; any other status just hides the overlay.
				if (response != null && response.getStatus().equals("ok")) {
					if (response.getPayload() != null) {
						// The payload is copied into a new list, which goes into InboxFragment's
						// static lovers field before LoversList starts.
						List<FeedUser> receivedData = new ArrayList<>(response.getPayload());
						// An empty payload and a null payload both show the no-data dialog; that
						// cast requires a MainVelroTorActivity host.
						if (receivedData.size() == 0) {
							InboxFragment.noDataDialog((MainVelroTorActivity)getActivity());
						} else {
							InboxFragment.lovers = receivedData;
							Intent i = new Intent(activity, LoversList.class);
							startActivity(i);
							activity.overridePendingTransition(0, R.anim.activity_slide_left);
						}
					} else {
						InboxFragment.noDataDialog((MainVelroTorActivity)getActivity());
					}
				}
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A host that does not implement ContentChanger fails with ClassCastException here.
		mContentChanger = (ContentChanger) activity;
	}

	/**
	 * With a picture URL, it loads the image at half of displayMinSide in each dimension (1080
	 * gives 540x540) as RGB_565 with full disk caching, using the gender placeholder while loading
	 * and on error; the VIP and non-VIP branches build the same request. Without a URL, it loads
	 * the placeholder itself, center-cropped and without a size override.
	 */
	public void loadProfilePicture() {
		if (currentUser == null) {
			return;
		}

		Integer defaultImageId = getDefaultImageRes(currentUser.getGender());
		if (!TextUtils.isEmpty(currentUser.getProfile_pic_url())) {
			if (currentUser.getIs_vip() > 0) {
				GlideApp.with(this).load(currentUser.getProfile_pic_url())
						.error(defaultImageId)
						.placeholder(defaultImageId)
						.override(displayMinSide / 2, displayMinSide / 2)
						.format(DecodeFormat.PREFER_RGB_565).diskCacheStrategy
						(DiskCacheStrategy.ALL).into(ivProfilePicture);
			} else {
				GlideApp.with(this).load(currentUser.getProfile_pic_url())
						.error(defaultImageId)
						.placeholder(defaultImageId)
						.override(displayMinSide / 2, displayMinSide / 2)
						.format(DecodeFormat.PREFER_RGB_565).diskCacheStrategy
						(DiskCacheStrategy.ALL).into(ivProfilePicture);
			}
		} else {
			GlideApp.with(this).load(defaultImageId)
					.error(defaultImageId)
					.centerCrop()
					.placeholder(defaultImageId)
					.format(DecodeFormat.PREFER_RGB_565).diskCacheStrategy
					(DiskCacheStrategy.ALL).into(ivProfilePicture);
		}
	}



	/**
	 * A null or empty gender gives default_image; only the exact, case-sensitive "male" gives the
	 * male placeholder; any other value, such as "Male", gives the female one.
	 */
	protected Integer getDefaultImageRes(String gender) {
		return TextUtils.isEmpty(gender) ? R.drawable.default_image : (gender.equals
				("male")) ? R.drawable.placeholder_male : R.drawable
				.placeholder_female;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 2 matches the incognito row; result code 20 marks the cached user as both
		// able to be invisible and invisible.
		if (requestCode == 2 && resultCode == 20) {
			currentUser.setCan_be_invisible(1);
			currentUser.setInvisible(1);
		}
	}
}
