/*
 * Full-screen viewer for a still photo whose path is passed in the launching intent. openScreen
 * starts the activity only when a non-null activity is given and AppConnection reports a
 * connection. onCreate binds views, reads the path from the extras, hooks the back button to
 * onBackPressed and hands the path to AppLoadImage.loader with the bound image view.
 */
package com.evroren.lib.ui.chat.preview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evroren.lib.BaseActivity;
import com.evroren.lib.utils.connection.AppConnection;
import com.evroren.lib.utils.image.AppLoadImage;
import com.velrotor.ui.R;

public class ChatPreviewPhotoScreen extends BaseActivity {

    @BindView(R.id.image)
    AppCompatImageView imageView;

    private String imagePath;

    /**
     * Silently skips the launch when the activity is null or offline; a null path is still
     * forwarded.
     */
    public static void openScreen(@Nullable final Activity activity, @Nullable final String imagePath) {
        if (activity != null && AppConnection.hasConnection(false)) {
            Intent intent = new Intent(activity, ChatPreviewPhotoScreen.class);
            intent.putExtra("EXTRA_IMAGE_PATH", imagePath);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_preview_photo_screen);
        // Must precede addLoadImage, which relies on the bound imageView.
        ButterKnife.bind(this);

        getBundleExtra();
        addInitToolbar();
        addLoadImage();
    }

    /**
     * With no extras, imagePath stays null and is passed to the loader as is.
     */
    private void getBundleExtra() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            imagePath = extras.getString("EXTRA_IMAGE_PATH");
        }
    }

    private void addInitToolbar() {
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void addLoadImage() {
        AppLoadImage.getInstance().loader(imagePath, imageView, false);
    }
}
