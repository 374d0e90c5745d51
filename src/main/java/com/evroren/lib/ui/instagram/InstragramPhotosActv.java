/*
 * Lets the user pick a photo from their own recent Instagram media and crop it. On create it reads
 * the picture index from the intent, builds the first page URL from the session access token and
 * starts a RoboSpice request. Each success appends that page's posts to the shared items list,
 * moves fetchUrl to the pagination's next URL and refreshes the grid. Scrolling to the grid's end
 * fetches the next page when taskIsRunning and noMorePages allow it. Tapping a cell sends its
 * standard-resolution URL to the crop helper, and a successful crop returns the cropped file name
 * to the caller and finishes.
 */
package com.evroren.lib.ui.instagram;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import br.com.dina.oauth.instagram.InstagramSession;

import com.evroren.lib.BaseActivity;
import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.model.instagram.InstagramMediaResponse;
import com.evroren.lib.model.instagram.InstagramPostData;
import com.evroren.lib.net.FetchInstagramPhotosRequest;
import com.evroren.lib.ui.instagram.adapter.InstagramPhotosAdapter;
import com.evroren.lib.utils.crop.CropUtils;
import com.velrotor.ui.R;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;

public class InstragramPhotosActv extends BaseActivity {
	private FetchInstagramPhotosRequest request;
	/**
	 * Set when a request is sent and cleared only by hideLoad, so the scroll listener starts at
	 * most one page request at a time.
	 */
	private boolean taskIsRunning;
	/**
	 * Set once a response arrives without pagination; after that, scrolling never asks for another
	 * page.
	 */
	private boolean noMorePages;

	private GridView gridView;

	private InstagramPhotosAdapter adapter;
	/**
	 * The adapter is given this same list, so appending here and calling notifyDataSetChanged is
	 * enough to show new posts.
	 */
	private List<InstagramPostData> items;

	/**
	 * URL of the next page to fetch; getPhotos returns early when it is null or empty, so it also
	 * marks the end of the data.
	 */
	private String fetchUrl;

	private static final int IMAGES_PER_REQUEST = 50;

	private ProgressBar loadView;

    private SpiceManager taskManager;

    /* =================================================================== *
	/* ++ Default parent method ++
	/* =================================================================== */
    private int profileIndexPicture = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instagram_photos_actv);
		// Order matters: initItems creates the views, list and spice manager that getPhotos and
		// the listeners use, and buidlFetchUrl must set fetchUrl before getPhotos, which does
		// nothing on an empty URL.
		getBundleExtra();
		initItems();
		buidlFetchUrl();
		getPhotos(true);
		gridScrollAction();
		gridItemAction();
		backAction();
	}

	private void getBundleExtra() {
		profileIndexPicture = getIntent().getIntExtra("com.velrotor.profile.edit.current_picture_index", 0);
	}


	/* =================================================================== *
  	/* ++ Private methods ++
  	/* =================================================================== */

	private void initItems() {
		gridView = (GridView) findViewById(R.id.gridview);
		loadView = (ProgressBar) findViewById(R.id.load_view);
        taskManager = getSpiceManager();

		items = new ArrayList<InstagramPostData>();
	}

	private void buidlFetchUrl() {
		String mAccessToken = new InstagramSession(this).getAccessToken();
		// With IMAGES_PER_REQUEST at 50, the first URL ends in &count=50, asking for up to 50
		// posts; later pages use the API's own next URL instead.
		this.fetchUrl = NetworkConstants.INSTAGRAM_API_URL
				+ String.format("/users/self/media/recent?access_token=%s", mAccessToken) + "&count=" + IMAGES_PER_REQUEST;
	}

	private void getPhotos(boolean showLoad) {
		if(TextUtils.isEmpty(fetchUrl)) return;
		if(showLoad) {
			showLoad();
		}
		// Marked before execute so a scroll event that arrives while the request is pending cannot
		// start a second one.
		taskIsRunning = true;
		request = new FetchInstagramPhotosRequest(this, fetchUrl);
        taskManager.execute(request, mRequestListener);
    }

    private RequestListener<InstagramMediaResponse> mRequestListener = new RequestListener<InstagramMediaResponse>() {
        @Override
        public void onRequestSuccess(InstagramMediaResponse result) {
            // Responses that arrive after the activity began finishing are dropped, so no views
            // are touched.
            if (!isFinishing()) {
                // A missing pagination block ends paging: fetchUrl is cleared and noMorePages is
                // set, while any posts in the same response are still added below.
                if(result == null || result.getPagination() == null) {
                    fetchUrl = null;
                    noMorePages = true;
                }else fetchUrl = result.getPagination().getNext_url();
                if (result != null && result.getData() != null) {
                    for (InstagramPostData data : result.getData()) {
                        items.add(data);
                    }
                }
                // populatePhotos ends with hideLoad, which clears taskIsRunning and so lets the
                // scroll listener request the next page.
                populatePhotos();
            }
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            if (!isFinishing()) {
                // fetchUrl is left unchanged here, and hideLoad clears taskIsRunning, so scrolling
                // to the end again retries the same page.
                hideLoad();
                showErrorDialog();
            }
        }
    };

	private void showErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(String.format(getString(R.string.errOccured)))
		.setNeutralButton(R.string.OK, null).show();
	}

	private void populatePhotos() {
		// The adapter is created on the first successful page and kept afterwards; because it
		// holds the items list, later pages only need a refresh.
		if(gridView.getAdapter() == null) {
			adapter = new InstagramPhotosAdapter(this, items);
			gridView.setAdapter(adapter);
		}else {
			adapter.notifyDataSetChanged();
		}
		hideLoad();
	}

	private void gridScrollAction() {
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Example: with posts 40 to 49 visible out of 50, firstVisibleItem 40 plus
				// visibleItemCount 10 equals totalItemCount 50, so the next page is requested
				// without showing the spinner.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				if(lastInScreen == totalItemCount && !taskIsRunning && !noMorePages) {
					getPhotos(false);
				}
			}

		});
	}

	private void gridItemAction() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes items directly, which matches the grid because the adapter
                // reads the same list.
                String selectedImage = items.get(position).getImages().getStandard_resolution().getUrl();
                CropUtils.getInstance().addShowCrop(InstragramPhotosActv.this, selectedImage, profileIndexPicture, new CropUtils.ICropCallback() {
                    @Override
                    public void onSuccess(String filename) {
                        // The cropped file name goes back to the calling activity under
                        // extra_photo_url, and this screen closes.
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("extra_photo_url", filename);
                        returnIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        setResult(2, returnIntent);
                        finish();
                    }

                    @Override
                    public void onFailed() {
                    }
                });
			}

		});
	}

	private void showLoad() {
		if(loadView != null) loadView.setVisibility(View.VISIBLE);
	}

	/**
	 * This is the only place taskIsRunning is cleared, so every path that ends a request must call
	 * it.
	 */
	private void hideLoad() {
		if(loadView != null) loadView.setVisibility(View.GONE);
		taskIsRunning = false;
	}

	private void backAction() {
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * Cancels the pending page request and resets the spinner and the running flag.
	 */
	private void finishAll() {
        taskManager.cancel(request);
		hideLoad();
	}

	/* =================================================================== */
	/* ++ Default parent method ++
	/* =================================================================== */
	// Before BaseActivity.onStop stops the spice manager, which then refuses a cancel.
	@Override
	protected void onStop() {
		finishAll();
		super.onStop();
	}

}
