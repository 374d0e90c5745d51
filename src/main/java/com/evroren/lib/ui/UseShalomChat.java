/*
 * Shows a message screen for one other user, filled from the launch extras. It loads that user's
 * picture, builds the title and header from the name plus an age found in shared in-memory lists,
 * and sends the typed text as a background post request. The order in onCreate matters because
 * later steps read fields that earlier ones set, and loadUserCrushImage must run before
 * initInfoMessages so the matched user is known. The reply arrives in SendMessageListener, which
 * shows a result dialog whose button hides the keyboard and closes the screen. A successful send
 * also raises the static sentShalomSucc flag.
 */
package com.evroren.lib.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.evroren.lib.BaseActivity;
import com.evroren.lib.manager.PersistentData;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.model.user.FeedUser;
import com.evroren.lib.model.user.UseShalomSimpleResponse;
import com.evroren.lib.net.UseShalomPostRequest;
import com.evroren.lib.ui.fragments.SwipeFragmentProper;
import com.evroren.lib.ui.views.JTextView;
import com.evroren.lib.utils.AppUtils;
import com.evroren.lib.utils.KeyboardUtils;
import com.evroren.lib.utils.image.AppLoadImage;
import com.velrotor.ui.R;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class UseShalomChat extends BaseActivity {

  /**
   * Feed entry whose id equals userId, or null when none matches; initInfoMessages reads it to add
   * the age to the header.
   */
  private CurrentUser      user              = null;
  private EditText         editText;
  private String           userId;
  private String           matchId;
  private String           userDisplayName;
  private String           userUrlPic;
  private String           userGender;
  private ImageView        userPicture;
  /**
   * Static, so it outlives this activity; it is set true on a successful send and never reset in
   * this class.
   */
  public static boolean    sentShalomSucc    = false;
  protected String         matchedAgo;
  protected String         matchedAgoUnit;
  private SendMessageListener messageListener;
  private JTextView        headerText;
  private JTextView        bottomInfo;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.actv_use_shalom_chat);

    // Extras are read first because every later step uses the fields they fill. setupItems must
    // then bind the views that the image, title and info steps write into.
    getBundleExtra();
    setupItems();
    setupTitle();
    // Must run before initInfoMessages, which relies on the user field set here.
    loadUserCrushImage();
    initInfoMessages();
    goToUserProfile();
    backButton();
    sendButton();
    KeyboardUtils.showSoftKeyboard(this, editText);
    isKeyboardOn();
  }


  private void getBundleExtra() {
    // Requires the launching intent to carry extras, since a missing bundle makes the reads below
    // throw; any absent key leaves its field null.
    Bundle bundle = getIntent().getExtras();
    userId = bundle.getString("user_id");
    matchId = bundle.getString("match_id");
    userDisplayName = bundle.getString("user_first_name");
    userUrlPic = bundle.getString("user_profile_pic_url");
    userGender = bundle.getString("user_gender");
    matchedAgo = bundle.getString("matched_ago");
    matchedAgoUnit = bundle.getString("matched_ago_unit");
  }


  private void setupItems() {
    editText = (EditText) findViewById(R.id.text_chat_text);
    userPicture = (ImageView) findViewById(R.id.user_picture);
    headerText = (JTextView) findViewById(R.id.chat_header_text);
    bottomInfo = (JTextView) findViewById(R.id.chat_bottom_text);
    messageListener = new SendMessageListener();
  }


  private void loadUserCrushImage() {
    if (PersistentData.getCurrentFeedUsers() != null) {
      // Linear scan that stops on the first entry whose id equals userId; each element is cast to
      // CurrentUser, so the shared list must hold only that type.
      for (int i = 0; i < PersistentData.getCurrentFeedUsers().size(); i++) {
        user = (CurrentUser) PersistentData.getCurrentFeedUsers().get(i);
        String idUser = user.get_id();
        if (idUser.equals(userId)) {
          break;
        }
      }
      // Without a match the loop leaves user pointing at the last entry, so this resets it to
      // null. An empty list never assigns user, and it stays null.
      if (user != null && !userId.equals(user.get_id())) user = null;
    }
    // The picture loads from the extra URL even when no feed entry matched, with the gender passed
    // along to loadImageWithGender.
    AppLoadImage.getInstance().loadImageWithGender(userUrlPic, userGender, userPicture, true);
  }


  private void setupTitle() {
    JTextView textTitle = (JTextView) findViewById(R.id.text_chat_title);
    textTitle.setText(userDisplayName);
    // When LoversList is not showing, the age comes from the card currently displayed in
    // SwipeFragmentProper if it has a non-empty birthday; otherwise the title stays the bare name.
    if (!LoversList.isVisible) {
      if (SwipeFragmentProper.currentDisplayFeedUser != null
          && SwipeFragmentProper.currentDisplayFeedUser.getBirthday() != null && !SwipeFragmentProper.currentDisplayFeedUser
          .getBirthday().equals("")) {
        textTitle.setText(userDisplayName
            + ", "
            + AppUtils.getInstance().parseAge(
                SwipeFragmentProper.currentDisplayFeedUser.getBirthday()));
      }
    } else {
      if (LoversList.lovers == null) {
        // No lovers list is loaded, so the title keeps the bare name set above.
        return;
      }
      FeedUser user = null;
      for (int i = 0; i < LoversList.lovers.size(); i++) {
        user = LoversList.lovers.get(i);
        if (user.getObjectId().equals(userId)) {
          break;
        }
      }
      // Same last-element reset as in loadUserCrushImage, so a scan without a match does not put
      // another user's birthday into the title.
      if (user != null && !userId.equals(user.getObjectId())) user = null;
      if (user != null) {
        textTitle.setText(userDisplayName + ", "
            + AppUtils.getInstance().parseAge(user.getBirthday()));
      } else {
        textTitle.setText(userDisplayName);
      }
    }
  }


  private void initInfoMessages() {
    // The bottom line always substitutes the display name into the MessageAlready format.
    String bottomString = String.format(getString(R.string.MessageAlready), userDisplayName);
    String headerString = "";
    if (!TextUtils.isEmpty(userDisplayName)) {
      headerString = userDisplayName;
      if (user != null) {
        headerString = headerString + ", " + AppUtils.getInstance().parseAge(user.getBirthday());
      }
    } else {
      // With no display name the header falls back to the MatchedWith format, filled with the
      // matched-ago amount, the localized unit and the Ago word. Null extras become empty strings
      // so the format never prints "null".
      String ma = !TextUtils.isEmpty(matchedAgo) ? matchedAgo : "";
      String mu = !TextUtils.isEmpty(matchedAgoUnit) ? matchedAgoUnit : "";
      String u = !TextUtils.isEmpty(userDisplayName) ? userDisplayName : "";
      headerString = String.format(getString(R.string.MatchedWith), u, ma,
          getLocalizedMatchedAgo(mu.trim()), getString(R.string.Ago));
    }
    bottomInfo.setText(bottomString);
    headerText.setText(headerString);
  }


  /**
   * Maps the server's unit word to a localized string, ignoring case: "Hours" gives
   * R.string.Hours, while an empty or unknown unit such as "week" gives "", so the header leaves
   * the unit out.
   */
  private String getLocalizedMatchedAgo(String unit) {
    if (TextUtils.isEmpty(unit)) {
      return "";
    }
    if (unit.equalsIgnoreCase("minute")) {
      return getString(R.string.Minute);
    } else if (unit.equalsIgnoreCase("minutes")) {
      return getString(R.string.Minutes);
    } else if (unit.equalsIgnoreCase("hour")) {
      return getString(R.string.Hour);
    } else if (unit.equalsIgnoreCase("hours")) {
      return getString(R.string.Hours);
    } else if (unit.equalsIgnoreCase("day")) {
      return getString(R.string.Day);
    } else if (unit.equalsIgnoreCase("days")) {
      return getString(R.string.Days);
    } else if (unit.equalsIgnoreCase("month")) {
      return getString(R.string.Month);
    } else if (unit.equalsIgnoreCase("months")) {
      return getString(R.string.Months);
    } else if (unit.equalsIgnoreCase("year")) {
      return getString(R.string.Year);
    } else if (unit.equalsIgnoreCase("years")) {
      return getString(R.string.Years);
    } else {
      return "";
    }
  }


  private void isKeyboardOn() {
    final View activityRootView = findViewById(R.id.chat_container);
    activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
        new ViewTreeObserver.OnGlobalLayoutListener() {

          @Override
          public void onGlobalLayout() {
            // a large height difference means the soft keyboard is shown
            int heightDiff =
                activityRootView.getRootView().getHeight() - activityRootView.getHeight();
            if (heightDiff > 300) {
              bottomInfo.setVisibility(View.GONE);
            } else {
              headerText.setVisibility(View.VISIBLE);
              bottomInfo.setVisibility(View.VISIBLE);
            }
          }
        });
  }


  private void goToUserProfile() {
    userPicture.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // The profile opens only when hasInternetConnection(false) reports a connection; it
        // receives just the user id.
        if (hasInternetConnection(false)) {
          Intent userProfileIntent = new Intent(UseShalomChat.this, SwipeUserInfo.class);
          userProfileIntent.putExtra("user_id", userId);
          startActivity(userProfileIntent);
          overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
      }
    });
  }


  private void backButton() {
    ImageView buttonBack = (ImageView) findViewById(R.id.button_back);
    buttonBack.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (editText != null) {
          // Hiding the keyboard first keeps it from lingering over the previous screen after this
          // one closes.
          KeyboardUtils.hideSoftKeyboard(UseShalomChat.this);
        }
        onBackPressed();
      }
    });
  }
  
  @Override
  public void onBackPressed() {
   super.onBackPressed();
   finish();
  }


  private void sendButton() {
    Button buttonSend = (Button) findViewById(R.id.button_chat_send);
    buttonSend.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (hasInternetConnection(false)) {
          String textToSend = editText.getText().toString();
          // Blank input sends nothing. Non-empty text is queued on the spice manager with an empty
          // second argument, and the field is cleared at once, before the reply arrives.
          if (!TextUtils.isEmpty(textToSend)) {
            getSpiceManager().execute(
                new UseShalomPostRequest(userId, "", textToSend, UseShalomChat.this),
                messageListener);
            editText.setText("");
          }
        }
      }
    });
  }


  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Hides the keyboard on teardown so it does not stay open over the next screen.
    if (editText != null) {
      KeyboardUtils.hideSoftKeyboard(this);
    }
  }

  /**
   * Receives the post result; both callbacks do nothing once the activity is finishing, so no
   * dialog is built for a closing screen.
   */
  public class SendMessageListener implements RequestListener<UseShalomSimpleResponse> {

    @Override
    public void onRequestFailure(SpiceException exception) {
      // A request failure shows the generic failure dialog with a plain OK that only dismisses it,
      // leaving the screen open for another try.
      if (!isFinishing()) {
        exception.printStackTrace();
        AlertDialog.Builder builder = new AlertDialog.Builder(UseShalomChat.this);
        builder.setTitle(getString(R.string.SendShalomFailedTitle))
            .setMessage(getString(R.string.SendShalomFailedDescription))
            .setNeutralButton(R.string.OK, null).show();
      }
    }
  

    @Override
    public void onRequestSuccess(UseShalomSimpleResponse response) {
      if (!isFinishing()) {
        // Success requires a non-null response whose status is exactly "ok", with case mattering;
        // anything else falls through to the error dialog.
        if (response != null && response.getStatus().equals("ok")) {
          sentShalomSucc = true;
          // everything fine, so show proper dialog
          AlertDialog.Builder builder = new AlertDialog.Builder(UseShalomChat.this);
          builder
              .setTitle(getString(R.string.ShalomSentTitle))
              .setMessage(getString(R.string.ShalomSentDescription))
              .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                  if (editText != null) {
                    KeyboardUtils.hideSoftKeyboard(UseShalomChat.this);
                  }
                  onBackPressed();
                }
              });
          AlertDialog alertDialog = builder.create();
          // The dialog cannot be dismissed by an outside touch or by back, so its OK button is the
          // only exit, and that button closes the screen.
          alertDialog.setCanceledOnTouchOutside(false);
          alertDialog.setCancelable(false);
          alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
          alertDialog.show();
        } else { // something went wrong...
          // Uses the server's error text, falling back to the generic failure description when the
          // response or its error is null.
          String errorMessage =
              response != null && response.getError() != null ? response.getError()
                  : getString(R.string.SendShalomFailedDescription);
          AlertDialog.Builder builder = new AlertDialog.Builder(UseShalomChat.this);
          builder
              .setTitle(getString(R.string.SendShalomFailedTitle))
              .setMessage(errorMessage)
              .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                  if (editText != null) {
                    KeyboardUtils.hideSoftKeyboard(UseShalomChat.this);
                  }
                  onBackPressed();
                }
              });
          AlertDialog alertDialog = builder.create();
          alertDialog.setCanceledOnTouchOutside(false);
          alertDialog.setCancelable(false);
          alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
          alertDialog.show();
        }
      }
    }
  }

}
