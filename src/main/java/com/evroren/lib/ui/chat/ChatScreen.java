/*
 * Runs a one-to-one chat with a single matched user, who is passed in as JSON by openScreen and
 * parsed back in getBundleExtra. Messages live in one insertion-ordered map keyed by message id.
 * The adapter, the empty view, the send paths and the event-bus listener all share this map.
 * Loaded history is put into it, outgoing messages are inserted at the front under a local UUID
 * before the server answers, and push events add incoming messages, a typing placeholder and read
 * updates. Paid matches use the paid request classes, and every other match uses the plain ones.
 * Leaving through onBackPressed stores any unsent draft for the match, and onDestroy stops
 * requests, the audio task and the match channel subscription.
 */
package com.evroren.lib.ui.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.blankj.utilcode.util.FileUtils;
import com.evroren.lib.BaseActivity;
import com.evroren.lib.manager.PersistentData;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.ErrorResponse;
import com.evroren.lib.model.chat.Message;
import com.evroren.lib.model.chat.MessageMetadata;
import com.evroren.lib.model.chat.MessagesResponse;
import com.evroren.lib.model.chat.SendMessageResponse;
import com.evroren.lib.model.chat.UnSendMessage;
import com.evroren.lib.model.match.MatchUser;
import com.evroren.lib.model.user.BasicStatusResponse;
import com.evroren.lib.net.BlockUserRequest;
import com.evroren.lib.net.VelrotorUncrushRequest;
import com.evroren.lib.net.ReportChatRequest;
import com.evroren.lib.net.server.AppRequestManager;
import com.evroren.lib.net.server.request.GetMessagesRequest;
import com.evroren.lib.net.server.request.GetPaidMessagesRequest;
import com.evroren.lib.net.server.request.SendMessageRequest;
import com.evroren.lib.net.server.request.SendPaidMessageRequest;
import com.evroren.lib.services.analitycs.AnalyticsTrackers;
import com.evroren.lib.services.pusher.PusherServices;
import com.evroren.lib.services.pusher.events.PusherLastRead;
import com.evroren.lib.services.pusher.events.PusherTriggerTyping;
import com.evroren.lib.ui.MainVelroTorActivity;
import com.evroren.lib.ui.SwipeUserInfo;
import com.evroren.lib.ui.chat.adapter.ChatAdapter;
import com.evroren.lib.ui.chat.common.IOnSendActions;
import com.evroren.lib.ui.chat.control.box.ChatBoxControl;
import com.evroren.lib.ui.chat.control.box.actions.ChatAttachmentsActions;
import com.evroren.lib.ui.chat.control.empty.ChatEmptyViewControl;
import com.evroren.lib.ui.chat.send.ChatSendPhotoScreen;
import com.evroren.lib.ui.chat.send.ChatSendVideoScreen;
import com.evroren.lib.ui.chat.util.ChatAudioFileToBase64;
import com.evroren.lib.ui.chat.util.type.AppMessageType;
import com.evroren.lib.ui.views.load.AppLoadUtil;
import com.evroren.lib.ui.views.recylerview.GridSpacingItemDecoration;
import com.evroren.lib.utils.AppTasksWrapper;
import com.evroren.lib.utils.bus.AppBusListener;
import com.evroren.lib.utils.bus.AppBusProvider;
import com.evroren.lib.utils.connection.AppConnection;
import com.evroren.lib.utils.gson.AppGson;
import com.evroren.lib.utils.image.AppLoadImage;
import com.velrotor.ui.AppConfig;
import com.velrotor.ui.VelrotorApplication;
import com.velrotor.ui.R;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements IOnSendActions so that ChatBoxControl and the photo and video send screens, which all
 * receive this activity as their callback, can hand finished messages back through the onSend
 * methods.
 */
public class ChatScreen extends BaseActivity implements IOnSendActions {
	/**
	 * Bound by ButterKnife in onCreate and then handed to ChatEmptyViewControl in initItems, so
	 * the bind has to happen before initItems runs.
	 */
	@BindView(R.id.chat_empty_view)
	View chatEmptyView;
	/**
	 * Dropdown panel that the options button toggles; each of its actions hides it again before
	 * doing anything else.
	 */
	@BindView(R.id.chat_toolbar_menu)
	View chatToolbarMenu;
	@BindView(R.id.recycler_view)
	RecyclerView recyclerView;
	
	/**
	 * Parsed from the EXTRA_MATCH_USER JSON and left null when the intent has no extras. Nearly
	 * every method checks it for null and then does nothing.
	 */
	private MatchUser matchUser;
	public MatchUser getMatchUser() {
		return matchUser;
	}
	
	/**
	 * Read from EXTRA_FROM_SHALOM_LIST. When true, the unread sets are not cleared on open, and a
	 * paid send ends in a dialog instead of staying in the chat.
	 */
	private boolean fromShalomList;
	/**
	 * Static, so other classes can read it after this screen has finished. initItems resets it to
	 * false on each creation, and it is set to true only after a paid message sent from a
	 * shalom-list chat is confirmed by the server.
	 */
	public static boolean sentShalomSucc = false;
	private boolean isLoading;
	private boolean noMoreItems;
	
	/**
	 * Created in initItems, registered at the end of onCreate and unregistered in onDestroy.
	 */
	private BusListener busListener;
	
	/**
	 * Each of these four fields holds only the latest request of its kind; onDestroy passes all of
	 * them to stopTask.
	 */
	private GetMessagesRequest getMessagesRequest;
	private GetPaidMessagesRequest getPaidMessagesRequest;
	private SendMessageRequest sendMessageRequest;
	private SendPaidMessageRequest sendPaidMessageRequest;
	
	/**
	 * Holds the latest audio conversion task so that onDestroy can close it.
	 */
	private AsyncTask<Void, Void, MessageMetadata> chatAudioFileToBase64;
	
	private ChatBoxControl chatBox;
	private ChatEmptyViewControl chatEmptyViewControl;
	
	/**
	 * Display order of the chat, with keys that are server or local UUID message ids. Putting an
	 * existing key replaces its value without moving it, whereas new entries go to the front
	 * through add().
	 */
	private LinkedHashMap<String, Message> messages;
	
	private ChatAdapter adapter;
	
	/**
	 * The order matters here: getBundleExtra must set matchUser before initItems builds the
	 * controls from it, and initItems must create the map and busListener before messages load and
	 * the listener registers.
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/** Init views */
		setContentView(R.layout.chat_screen);
		// Bind the views first, because the toolbar and empty-view setup below read the bound
		// fields.
		ButterKnife.bind(this);
		
		/** Get bundle extra */
		getBundleExtra();
		
		/** Init toolbar */
		initToolbar();
		
		/** Init items */
		initItems();
		
		/** Load messages */
		addLoadMessages(getMatchUser(), true);
		
		/** Add input listener */
		addInputListener(getMatchUser());
		
		// Registration comes last because busListener is only created in initItems; from now on,
		// events can insert into the map.
		AppBusProvider.getInstance().registerBus(busListener);
	}
	
	/**
	 * Reads the match from the extras, clears this user from the unread sets, and subscribes to
	 * the match's push channel, which onDestroy unsubscribes.
	 */
	private void getBundleExtra() {
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			String jsonMatch = bundle.getString("EXTRA_MATCH_USER");
			this.matchUser = AppGson.getInstance().getGson().fromJson(jsonMatch, MatchUser.class);
			this.fromShalomList = bundle.getBoolean("EXTRA_FROM_SHALOM_LIST");
			
			if(getMatchUser() != null) {
				// Opening from the shalom list leaves the unread sets alone. Otherwise the user id
				// is removed from unreadShalomsList for a paid match, or from unreadCrushesList
				// for any other match.
				if(!fromShalomList) {
					if(getMatchUser().isPaid())
						PersistentData.getInstance().unreadShalomsList.remove(getMatchUser().getUserId());
					else
						PersistentData.getInstance().unreadCrushesList.remove(getMatchUser().getUserId());
				}
				
				PusherServices.getInstance().subscribeToMatchChannel(matchUser.getMatchId());
			}
		}
	}
	
	/**
	 * Fills the toolbar with the match's picture and name and wires the profile, back, menu,
	 * block, report and uncrush actions. Block, report and uncrush each require a connection and a
	 * confirmation before any request is sent.
	 */
	private void initToolbar() {
		/** Init elements */
		AppCompatImageView toolbarUserIcon = (AppCompatImageView) findViewById(R.id.toolbar_user_icon);
		AppCompatTextView toolbarUserName = (AppCompatTextView) findViewById(R.id.toolbar_user_name);
		
		/** Set values */
		if(getMatchUser() != null) {
			// The gender is passed along with the picture URL to loadImageWithGender.
			AppLoadImage.getInstance().loadImageWithGender(getMatchUser().getUserProfilePicUrl(),
				getMatchUser().getGender(), toolbarUserIcon, true);
			toolbarUserName.setText(String.valueOf(getMatchUser().getUserDisplayName()));
		}
		
		/** Set click listeners */
		toolbarUserIcon.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				// The profile opens only when there is a connection, the match user is known and
				// it is not an ad match. It is launched from the application's current activity
				// with a fade transition.
				if(AppConnection.hasConnection(false) && getMatchUser() != null) {
					if(!getMatchUser().isAdMatch()) {
						Intent intent = new Intent(VelrotorApplication.getActivity(), SwipeUserInfo.class);
						intent.putExtra("user_id", getMatchUser().getUserId());
						VelrotorApplication.getActivity().startActivity(intent);
						VelrotorApplication.getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					}
				}
			}
		});
		
		/** Back button */
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				onBackPressed();
			}
		});
		
		/** Main options button */
		findViewById(R.id.toolbar_options).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				// Toggles the panel between VISIBLE and GONE, so the panel takes no layout space
				// while it is hidden.
				if(chatToolbarMenu.getVisibility() == View.VISIBLE)
					chatToolbarMenu.setVisibility(View.GONE);
				else
					chatToolbarMenu.setVisibility(View.VISIBLE);
			}
		});
		
		/** Toolbar block button */
		findViewById(R.id.button_chat_block).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				/** Hide menu */
				chatToolbarMenu.setVisibility(View.GONE);
				
				/** Block user */
				if(hasInternetConnection(false)) {
					// Nothing is sent unless the user taps Yes, which dismisses the dialog and
					// then calls blockUser; No only dismisses it.
					final AlertDialog.Builder blockAlertDialog = new AlertDialog.Builder(ChatScreen.this);
					blockAlertDialog.setTitle(getString(R.string.BlockTitle));
					blockAlertDialog.setMessage(getString(R.string.BlockDescription));
					blockAlertDialog.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface dialog, int i) {
							dialog.dismiss();
							
							/** Block user */
							blockUser();
						}
					}).setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface dialog, int i) {
							dialog.dismiss();
						}
					}).show();
				}
			}
		});
		
		/** Toolbar report button */
		findViewById(R.id.button_chat_report).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				/** Hide menu */
				chatToolbarMenu.setVisibility(View.GONE);
				
				/** Report user */
				if(hasInternetConnection(false)) {
					final AlertDialog.Builder reportAlertDialog = new AlertDialog.Builder(ChatScreen.this);
					// The list items come from items_chat_report_reasons. The tapped index is
					// passed to reportUser, which reads the same array, so the text sent is the
					// label the user picked.
					reportAlertDialog.setTitle(getString(R.string.ReportTitle)).setItems(R.array.items_chat_report_reasons,
						new DialogInterface.OnClickListener() {
							@Override public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								
								/** Sent request to report user */
								reportUser(which);
							}
						}).show();
				}
			}
		});
		
		/** Toolbar uncrush button */
		findViewById(R.id.button_chat_uncrush).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				/** Hide menu */
				chatToolbarMenu.setVisibility(View.GONE);
				
				/** Delete current user */
				if(hasInternetConnection(false) && getMatchUser() != null) {
					AlertDialog.Builder uncrushDialog = new AlertDialog.Builder(ChatScreen.this);
					// The confirmation text is formatted with the match's display name. Only the
					// Uncrush button goes on to deleteUser.
					uncrushDialog.setMessage(String.format(getString(R.string.UncrushConfirmation), getMatchUser()
						.getUserDisplayName())).setPositiveButton(R.string.Uncrush, new DialogInterface.OnClickListener() {
							@Override public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								
								deleteUser();
							}
						}).setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
							@Override public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
				}
			}
		});
	}
	
	/**
	 * Creates the shared state that the later onCreate steps depend on. Because the controls are
	 * built from matchUser here, getBundleExtra must already have run.
	 */
	private void initItems() {
		/** Listener */
		this.busListener = new BusListener();
		
		/** Messages */
		this.messages = new LinkedHashMap<>();
		
		/** Chat box */
		this.chatBox = new ChatBoxControl(ChatScreen.this, getMatchUser(), ChatScreen.this);
		
		/** Init empty view control */
		this.chatEmptyViewControl = new ChatEmptyViewControl(chatEmptyView, getMatchUser());
		
		/** Sent shalom succ. */
		sentShalomSucc = false;
	}
	
	/**
	 * Starts a single history request for the match, paid or plain depending on user.isPaid(). The
	 * response is merged into the map by message id, so a message already present keeps its
	 * position and only its value changes. A null user does nothing at all, not even show the
	 * loader.
	 */
	private void addLoadMessages(@Nullable final MatchUser user, boolean showLoad) {
		if(user != null) {
			/** Show load */
			if(showLoad)
				AppLoadUtil.getInstance().showBigLoad(ChatScreen.this);
			
			/** Set loading */
			this.isLoading = true;
			
			/** Request value */
			if(user.isPaid()) {
				// Called with the match id and the fixed arguments 0 and 25. The request is kept
				// in a field so that onDestroy can stop it.
				this.getPaidMessagesRequest = new GetPaidMessagesRequest(user.getMatchId(), 0, 25,
					new Response.Listener<MessagesResponse>() {
						@Override public void onResponse(MessagesResponse response) {
							/** Set loading */
							isLoading = false;
							
							/** Populate data */
							if(!isFinishing()) {
								// A null or empty payload leaves the map unchanged.
								// addPopulateData still runs afterwards, so the loader is hidden
								// and the empty view is refreshed either way.
								if(response == null || response.getPayload() == null || response.getPayload().isEmpty()) {
									noMoreItems = true;
								}else {
									for(Message message : response.getPayload())
										messages.put(message.getMessageId(), message);
								}
								
								/** Populate data */
								addPopulateData(getMatchUser());
								
								/** Set message as read */
								PusherServices.getInstance().sendLastRead(user.getMatchId());
							}
						}
					}, new Response.ErrorListener() {
						// On failure, whatever the map already holds stays on screen. Only the
						// loader is hidden and the empty-view check is redone.
						@Override public void onErrorResponse(VolleyError error) {
							/** Set loading */
							isLoading = false;
							
							if(!isFinishing()) {
								/** Hide load */
								AppLoadUtil.getInstance().hideBigLoad(ChatScreen.this);
								
								/** Show empty layout */
								chatEmptyViewControl.showForEmptyData(new ArrayList<>(messages.values()));
							}
						}
					});
				AppRequestManager.getInstance().startTask(this.getPaidMessagesRequest);
			} else {
				// The plain-match branch works the same way as the paid branch above; only the
				// request class differs.
				this.getMessagesRequest = new GetMessagesRequest(user.getMatchId(), 0, 25, new Response.Listener<MessagesResponse>() {
					@Override public void onResponse(MessagesResponse response) {
						/** Set loading */
						isLoading = false;
						
						/** Populate data */
						if(!isFinishing()) {
							if(response == null || response.getPayload() == null || response.getPayload().isEmpty()) {
								noMoreItems = true;
							}else {
								for(Message message : response.getPayload())
									messages.put(message.getMessageId(), message);
							}
							
							/** Populate data */
							addPopulateData(getMatchUser());
							
							/** Set message as read */
							PusherServices.getInstance().sendLastRead(user.getMatchId());
						}
					}
				}, new Response.ErrorListener() {
					@Override public void onErrorResponse(VolleyError error) {
						/** Set loading */
						isLoading = false;
						
						if(!isFinishing()) {
							/** Hide load */
							AppLoadUtil.getInstance().hideBigLoad(ChatScreen.this);
							
							/** Show empty layout */
							chatEmptyViewControl.showForEmptyData(new ArrayList<>(messages.values()));
						}
					}
				});
				AppRequestManager.getInstance().startTask(getMessagesRequest);
			}
		}
	}
	
	/**
	 * On the first call, while the RecyclerView has no adapter yet, this builds the adapter, the
	 * layout and the decoration; every later call only pushes the map to the adapter. The loader
	 * is hidden even when the screen is finishing or the user is null.
	 */
	private void addPopulateData(@Nullable MatchUser user) {
		if(!isFinishing() && user != null) {
			if(recyclerView != null && recyclerView.getAdapter() == null) {
				/** Set adapter */
				adapter = new ChatAdapter(user, messages);
				
				/** Set layout manager */
				GridLayoutManager layoutManager = new GridLayoutManager(VelrotorApplication.getGeneralContext(), 1);
				// Reverse layout puts adapter position 0 at the bottom. Entries that add() inserts
				// at the front therefore appear at the bottom edge, which
				// smoothScrollToPosition(0) then targets.
				layoutManager.setReverseLayout(true);
				recyclerView.setLayoutManager(layoutManager);
				
				/** Set recycler view options */
				recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, (int) getResources()
					.getDimension(R.dimen.size_8), true));
				// The layout manager and the decoration are set before the adapter so that the
				// first layout pass already uses them.
				recyclerView.setAdapter(adapter);
				
				/** Add scroll listener */
				addScrollAction();
			}else {
				adapter.updateList(messages);
			}
			
			/** Show empty layout */
			chatEmptyViewControl.showForEmptyData(new ArrayList(messages.values()));
		}
		
		/** Hide load */
		AppLoadUtil.getInstance().hideBigLoad(ChatScreen.this);
	}
	
	private void addScrollAction() {
		if(recyclerView != null) {
			recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);
					
					/** Check total items */
					GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
					recyclerView.getLayoutManager().getItemCount();
					layoutManager.findLastCompletelyVisibleItemPosition();
				}
			});
		}
	}
	
	/**
	 * Sends typing start and stop signals to the match channel as the input changes, then restores
	 * any draft saved by onBackPressed.
	 */
	private void addInputListener(@Nullable final MatchUser user) {
		if(chatBox != null && user != null) {
			/** Add text change listener */
			chatBox.getChatInput().addTextChangedListener(new TextWatcher() {
				// Per-watcher flag that ensures a start trigger is sent once for each run of
				// non-empty input.
				boolean sendTrigger = false;
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Typing "h" then "i" sends a single start trigger, because the flag is
					// already true by the second character.
					if (s.length() > 0 && !sendTrigger) {
						sendTrigger = true;
						PusherServices.getInstance().startTypingTrigger(user.getMatchId());
					}
					// Clearing the field sends stop and re-arms the flag, so the next character
					// sends start again.
					if (s.length() == 0) {
						sendTrigger = false;
						PusherServices.getInstance().stopTypingTrigger(user.getMatchId());
					}
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			
			// The watcher is attached before this point, so restoring a non-empty draft here also
			// fires the start typing trigger.
			if(SettingManager.getInstance().getUnSendMessage(user.getMatchId()) != null) {
				UnSendMessage lastMessage = SettingManager.getInstance().getUnSendMessage(user.getMatchId());
				chatBox.getChatInput().setText(lastMessage.getMessage());
			}
		}
	}
	
	/**
	 * Builds a text message on the spot. It is marked as not yet sent and given a random UUID,
	 * which serves as its key until the server confirms it.
	 */
	@Override public void onSendText(@Nullable String value) {
		if (value != null && getMatchUser() != null) {
			/** Set up message */
			Message message = new Message();
			message.setSend(false);
			message.setMessageId(UUID.randomUUID().toString());
			message.setUserId(getMatchUser().getUserId());
			message.setUserDisplayName(getMatchUser().getUserDisplayName());
			message.setUserProfilePicUrl(getMatchUser().getUserProfilePicUrl());
			message.setType(AppMessageType.MESSAGE_TEXT.getType());
			message.setText(value);
			message.setMatchId(getMatchUser().getMatchId());
			message.setCreatedAt(new Date());
			message.setMine(true);
			
			/** Add on sent message */
			addOnSendMesasge(message);
		}
	}
	
	/**
	 * Converts the recording in the background into the message metadata, then sends a voice
	 * message carrying it. A progress dialog is shown for the duration of the conversion.
	 */
	@Override @SuppressLint("StaticFieldLeak") public void onSendAudio(String filePath) {
		AnalyticsTrackers.getInstance().gaEvent(
			"chat",
			"sends a voice note"
		);
		
		// The task is stored in the field so that onDestroy can close it if the screen goes away
		// mid-conversion.
		this.chatAudioFileToBase64 = new ChatAudioFileToBase64(filePath) {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				AppLoadUtil.getInstance().showProgressDialog(getString(R.string.loading));
			}

			// Runs on the UI thread once conversion ends. It hides the dialog first, so the dialog
			// also closes when the match user is null and nothing is sent.
			@Override protected void onPostExecute(MessageMetadata messageMetadata) {
				super.onPostExecute(messageMetadata);

				AppLoadUtil.getInstance().hideProgressDialog();
				
				if (getMatchUser() != null) {
					/** Set up message */
					Message message = new Message();
					message.setSend(false);
					message.setMessageId(UUID.randomUUID().toString());
					message.setUserId(getMatchUser().getUserId());
					message.setUserDisplayName(getMatchUser().getUserDisplayName());
					message.setUserProfilePicUrl(getMatchUser().getUserProfilePicUrl());
					message.setType(AppMessageType.MESSAGE_VOICE.getType());
					message.setMatchId(getMatchUser().getMatchId());
					message.setCreatedAt(new Date());
					message.setMetadata(messageMetadata);
					message.setMine(true);

					/** Input into chat */
					addOnSendMesasge(message);
				}
			}
		}.execute();
	}
	
	/**
	 * The caller supplies the message content; this fills in only the local UUID, the pending
	 * state and the match identity fields. The analytics event fires before the null check, so it
	 * is logged even when nothing gets sent.
	 */
	@Override public void onSendPhoto(@Nullable Message message) {
		AnalyticsTrackers.getInstance().gaEvent(
			"chat",
			"sends an image"
		);
		
		/** Add message on send */
		if(message != null && getMatchUser() != null) {
			/** Set up message */
			message.setMessageId(UUID.randomUUID().toString());
			message.setSend(false);
			message.setUserId(getMatchUser().getUserId());
			message.setUserDisplayName(getMatchUser().getUserDisplayName());
			message.setUserProfilePicUrl(getMatchUser().getUserProfilePicUrl());
			message.setMatchId(getMatchUser().getMatchId());
			message.setMine(true);
			
			/** Add insert message */
			addOnSendMesasge(message);
		}
	}
	
	/**
	 * Works the same way as onSendPhoto, with its own analytics label.
	 */
	@Override public void onSendVideo(@Nullable Message message) {
		AnalyticsTrackers.getInstance().gaEvent(
			"chat",
			"sends a video"
		);
		
		/** Add message on send */
		if(message != null && getMatchUser() != null) {
			/** Set up message */
			message.setMessageId(UUID.randomUUID().toString());
			message.setSend(false);
			message.setUserId(getMatchUser().getUserId());
			message.setUserDisplayName(getMatchUser().getUserDisplayName());
			message.setUserProfilePicUrl(getMatchUser().getUserProfilePicUrl());
			message.setMatchId(getMatchUser().getMatchId());
			message.setMine(true);
			
			/** Add insert message */
			addOnSendMesasge(message);
		}
	}
	
	/**
	 * Works the same way as onSendPhoto; the analytics label recorded here is "search place".
	 */
	@Override public void onSendLocation(@Nullable Message message) {
		AnalyticsTrackers.getInstance().gaEvent(
			"chat",
			"search place"
		);

		/** Add message on send */
		if(message != null && getMatchUser() != null) {
			/** Set up message */
			message.setMessageId(UUID.randomUUID().toString());
			message.setSend(false);
			message.setUserId(getMatchUser().getUserId());
			message.setUserDisplayName(getMatchUser().getUserDisplayName());
			message.setUserProfilePicUrl(getMatchUser().getUserProfilePicUrl());
			message.setMatchId(getMatchUser().getMatchId());
			message.setMine(true);
			
			/** Add insert message */
			addOnSendMesasge(message);
		}
	}
	
	/**
	 * Works the same way as onSendPhoto, with the giphy analytics label.
	 */
	@Override public void onSendGif(@Nullable Message message) {
		AnalyticsTrackers.getInstance().gaEvent(
			"chat",
			"sends a giphy"
		);

		/** Add message on send */
		if(message != null && getMatchUser() != null) {
			/** Set up message */
			message.setMessageId(UUID.randomUUID().toString());
			message.setSend(false);
			message.setUserId(getMatchUser().getUserId());
			message.setUserDisplayName(getMatchUser().getUserDisplayName());
			message.setUserProfilePicUrl(getMatchUser().getUserProfilePicUrl());
			message.setMatchId(getMatchUser().getMatchId());
			message.setMine(true);
			
			/** Add insert message */
			addOnSendMesasge(message);
		}
	}
	
	/**
	 * Works the same way as onSendPhoto and logs the same "sends an image" label.
	 */
	@Override public void onSendSticker(@Nullable Message message) {
		AnalyticsTrackers.getInstance().gaEvent(
			"chat",
			"sends an image"
		);

		/** Add message on send */
		if(message != null && getMatchUser() != null) {
			/** Set up message */
			message.setMessageId(UUID.randomUUID().toString());
			message.setSend(false);
			message.setUserId(getMatchUser().getUserId());
			message.setUserDisplayName(getMatchUser().getUserDisplayName());
			message.setUserProfilePicUrl(getMatchUser().getUserProfilePicUrl());
			message.setMatchId(getMatchUser().getMatchId());
			message.setMine(true);
			
			/** Add insert message */
			addOnSendMesasge(message);
		}
	}
	
	/**
	 * Shows the message immediately and only then sends it. For example, a pending message with
	 * local id U goes to the front of the map; on success the server payload is stored under U
	 * with the sent flag, which replaces the pending entry in place; on failure, U is removed.
	 */
	private void addOnSendMesasge(@Nullable final Message message) {
		if(getMatchUser() != null && message != null) {
			/** Add to messages list */
			addInsertMessage(message);
			
			/** Sent request */
			if(getMatchUser().isPaid()) {
				/** Set match id */
				message.setPaidMatchId(getMatchUser().getMatchId());
				
				/** Sent request */
				this.sendPaidMessageRequest = new SendPaidMessageRequest(message,
					new Response.Listener<SendMessageResponse>() {
						@Override public void onResponse(SendMessageResponse response) {
							/** Check finish status */
							if(!isFinishing() && response != null && response.getPayload() != null) {
								Message receivedMesage = response.getPayload();
								// Reusing the local id is what lets add() overwrite the pending
								// entry instead of adding a second copy of it.
								receivedMesage.setMessageId(message.getMessageId());
								receivedMesage.setSend(true);
								addInsertMessage(receivedMesage);
								// A paid send from the shalom list ends the chat. The static
								// success flag is set, and a non-cancellable dialog appears whose
								// OK button calls finish(), which bypasses onBackPressed, so no
								// draft is stored and the main activity is not relaunched.
								if(fromShalomList) {
									sentShalomSucc = true;
									
									AlertDialog.Builder shalomAddAlertDialog = new AlertDialog.Builder(ChatScreen.this);
									shalomAddAlertDialog.setTitle(getString(R.string.ShalomSentTitle))
										.setMessage(getString(R.string.ShalomSentDescription))
										.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
											@Override public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												finish();
											}
										});
									AlertDialog alertDialog = shalomAddAlertDialog.create();
									alertDialog.setCanceledOnTouchOutside(false);
									alertDialog.setCancelable(false);
									alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
									alertDialog.show();
								}
							}
						}
					}, new Response.ErrorListener() {
						// The pending message is removed before any dialog appears, so a failed
						// send never stays on screen.
						@Override public void onErrorResponse(VolleyError error) {
							/** Check finishing status */
							if(!isFinishing()) {
								/** Stop load */
								AppLoadUtil.getInstance().hideBigLoad(ChatScreen.this);
								
								/** Remove not sent message */
								addRemoveMessage(message);
								
								if(fromShalomList) {
									AlertDialog.Builder shalomFailAlertDialog = new AlertDialog.Builder(ChatScreen.this);
									shalomFailAlertDialog.setTitle(getString(R.string.SendShalomFailedTitle))
										.setMessage(getString(R.string.SendShalomFailedDescription))
										.setNeutralButton(R.string.OK, null).show();
								}else {
									// Outside the shalom-list flow, only ErrorResponse failures
									// show a dialog, using the server message when it has one. Its
									// OK button leaves through onBackPressed. Any other
									// VolleyError just removes the message without a dialog.
									if(error instanceof ErrorResponse) {
										/** Get error message */
										String errorMessage;
										if(((ErrorResponse) error).getErrorMessage() != null)
											errorMessage = ((ErrorResponse) error).getErrorMessage();
										else
											errorMessage = getString(R.string.errOccured);
										
										AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ChatScreen.this);
										alertDialogBuilder.setMessage(errorMessage)
											.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
												@Override public void onClick(DialogInterface dialog, int which) {
													/** Finish chat activity */
													onBackPressed();
												}
											});
										AlertDialog alertDialog = alertDialogBuilder.create();
										alertDialog.setCanceledOnTouchOutside(false);
										alertDialog.setCancelable(false);
										alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
										alertDialog.show();
									}
								}
							}
						}
					});
				AppRequestManager.getInstance().startTask(this.sendPaidMessageRequest);
			}else {
				// The plain path works like the paid one, except that there is no paid match id
				// and no shalom-list dialog.
				this.sendMessageRequest = new SendMessageRequest(message, new Response.Listener<SendMessageResponse>() {
					@Override public void onResponse(SendMessageResponse response) {
						/** Check finish status */
						if(!isFinishing() && response != null && response.getPayload() != null) {
							Message receivedMesage = response.getPayload();
							receivedMesage.setMessageId(message.getMessageId());
							receivedMesage.setSend(true);
							addInsertMessage(receivedMesage);
						}
					}
				}, new Response.ErrorListener() {
					@Override public void onErrorResponse(VolleyError error) {
						/** Check finishing status */
						if(!isFinishing()) {
							/** Stop load */
							AppLoadUtil.getInstance().hideBigLoad(ChatScreen.this);
							
							/** Remove not sent message */
							addRemoveMessage(message);
							
							/** Show error message */
							if(error instanceof ErrorResponse) {
								/** Get error message */
								String errorMessage;
								if(((ErrorResponse) error).getErrorMessage() != null)
									errorMessage = ((ErrorResponse) error).getErrorMessage();
								else
									errorMessage = getString(R.string.errOccured);
								
								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ChatScreen.this);
								alertDialogBuilder.setMessage(errorMessage).setPositiveButton(R.string.OK,
									new DialogInterface.OnClickListener() {
										@Override public void onClick(DialogInterface dialog, int which) {
											/** Finish chat activity */
											onBackPressed();
										}
									});
								AlertDialog alertDialog = alertDialogBuilder.create();
								alertDialog.setCanceledOnTouchOutside(false);
								alertDialog.setCancelable(false);
								alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
								alertDialog.show();
							}
						}
					}
				});
				AppRequestManager.getInstance().startTask(this.sendMessageRequest);
			}
		}
	}
	
	/**
	 * Inserts or replaces the message at the front of the map by id, refreshes the adapter,
	 * scrolls to position 0 and rechecks the empty view. This is shared by the optimistic sends,
	 * the server confirmations and incoming bus messages.
	 */
	private void addInsertMessage(@Nullable Message message) {
		if(message != null && this.messages != null) {
			/** Add message */
			add(this.messages, 0, message.getMessageId(), message);
			
			/** Update list */
			if(adapter != null)
				adapter.updateList(this.messages);
			
			/** Update recycler view */
			if(recyclerView != null)
				recyclerView.smoothScrollToPosition(0);
			
			/** Check if show empty view */
			if(chatEmptyViewControl != null)
				chatEmptyViewControl.showForEmptyData(new ArrayList(this.messages.values()));
		}
	}
	
	/**
	 * Removes the message by id, which does nothing if the id is absent, and then refreshes the
	 * same views as addInsertMessage.
	 */
	private void addRemoveMessage(@Nullable Message message) {
		if(message != null && this.messages != null) {
			/** Remove message from list */
			this.messages.remove(message.getMessageId());
			
			/** Update list */
			if(adapter != null)
				adapter.updateList(this.messages);
			
			/** Update recycler view */
			if(recyclerView != null)
				recyclerView.smoothScrollToPosition(0);
			
			/** Check if show empty view */
			if(chatEmptyViewControl != null)
				chatEmptyViewControl.showForEmptyData(new ArrayList(this.messages.values()));
		}
	}
	
	/** Inserts the entry at the given position by re-appending all entries that follow it */
	@SuppressLint("Assert") public <K,V> void add(LinkedHashMap<K,V> currentHashMap, int position, K key, V
		value) {
		// Runs in O(n) for each insert, because every entry from the position onward is moved.
		// With position 0, all existing entries are collected, so the new key ends up first.
		int i = 0;
		List<Map.Entry<K, V>> hashMapEntries = new ArrayList<>();
		for (Map.Entry<K, V> entry : currentHashMap.entrySet()) {
			// The comparison uses the index before incrementing. For A,B,C,D with position 2, only
			// C and D are collected.
			if (i++ >= position)
				hashMapEntries.add(entry);
		}
		
		// A new key is appended at the end, for example A,B,C,K. An existing key instead keeps its
		// slot and only its value changes.
		currentHashMap.put(key, value);
		
		for (int j = 0; j < hashMapEntries.size(); j++) {
			Map.Entry<K, V> entry = hashMapEntries.get(j);
			// Each collected entry is removed and put back, which moves it to the end: A,B,C,K
			// becomes K,A,B,C. When the key already existed, all keys are re-appended in their old
			// order, so it stays where it was.
			currentHashMap.remove(entry.getKey());
			currentHashMap.put(entry.getKey(), entry.getValue());
		}
	}
	
	/**
	 * These request codes separate the four media flows in onActivityResult; anything else, or any
	 * result other than RESULT_OK, is ignored.
	 */
	public static final int ACTION_TAKE_VIDEO = 3134;
	public static final int ACTION_TAKE_PICTURE = 3135;
	public static final int ACTION_PICK_PICTURE = 3136;
	public static final int ACTION_PICK_EDITED_PICTURE = 3137;
	
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		/** Check result status */
		if(resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case ACTION_TAKE_VIDEO :
					// The video path comes from the configured temp file rather than from the
					// result intent, so data is not read in this case.
					File videoFile = AppConfig.getTempVideoFile();
					if (videoFile != null) {
						ChatSendVideoScreen.openScreen(ChatScreen.this, videoFile.getAbsolutePath(), this);
					}
					break;
				case ACTION_PICK_EDITED_PICTURE:
					// Both picture cases read the path from the RESULT_IMAGE_PATH extra and open
					// the photo send screen with this activity as the callback.
					String editedImagePath = data.getStringExtra("RESULT_IMAGE_PATH");
					ChatSendPhotoScreen.openScreen(ChatScreen.this, editedImagePath, this);
					break;
				case ACTION_TAKE_PICTURE :
					String takePictureImagePath = data.getStringExtra("RESULT_IMAGE_PATH");
					ChatSendPhotoScreen.openScreen(ChatScreen.this, takePictureImagePath, this);
					break;
				case ACTION_PICK_PICTURE:
					// The picked-image intent is handed on as it is to ChatAttachmentsActions.
					ChatAttachmentsActions.pickImage(ChatScreen.this, data);
					break;
			}
		}
	}
	
	/**
	 * Sends a block request for the match's user id through the spice manager and shows a progress
	 * dialog until a result arrives. Every result hides the dialog unless the screen is finishing.
	 */
	public void blockUser() {
		if (getMatchUser() != null) {
			/** Show load */
			AppLoadUtil.getInstance().showProgressDialog(getString(R.string.loading));
			
			/** Request */
			getSpiceManager().removeDataFromCache(BasicStatusResponse.class);
			getSpiceManager().execute(new BlockUserRequest(getMatchUser().getUserId(), ChatScreen.this),
				new RequestListener<BasicStatusResponse>() {
					@Override public void onRequestFailure(SpiceException spiceException) {
						if (!isFinishing()) {
							/** Hide load */
							AppLoadUtil.getInstance().hideProgressDialog();
							
							/** Show error message */
							AlertDialog.Builder blockResponseAlert = new AlertDialog.Builder(ChatScreen.this);
							blockResponseAlert.setMessage(getString(R.string.BlockError)).setNeutralButton(R.string.OK,
								null).show();
						}
					}
					
					@Override public void onRequestSuccess(final BasicStatusResponse response) {
						if (!isFinishing()) {
							/** Hide load */
							AppLoadUtil.getInstance().hideProgressDialog();
							
							// Only a non-null response whose status is "ok" counts as success.
							// Even then, the block flag is recorded only when SettingManager has a
							// current crush user.
							if (response != null && response.getStatus().equals("ok")) {
								/** Set block */
								if (SettingManager.getInstance().getCurrentCrushUser() != null)
									SettingManager.getInstance().setUserWasBlock(true);
								
								/** Show dialog */
								AlertDialog.Builder blockResponseAlert = new AlertDialog.Builder(ChatScreen.this);
								blockResponseAlert.setMessage(String.format(getString(R.string.BlockResponse), getMatchUser().getUserDisplayName()))
									.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
										@Override public void onClick(DialogInterface dialog, int which) {
											/** Back */
											onBackPressed();
										}
									});
								
								// The dialog cannot be cancelled, so OK is the only way out, and
								// OK leaves through onBackPressed.
								AlertDialog alertDialog = blockResponseAlert.create();
								alertDialog.setCanceledOnTouchOutside(false);
								alertDialog.setCancelable(false);
								alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
								alertDialog.show();
							} else {
								/** Show error message */
								AlertDialog.Builder blockResponseAlert = new AlertDialog.Builder(ChatScreen.this);
								blockResponseAlert.setMessage(getString(R.string.BlockError)).setNeutralButton(R.string.OK, null).show();
							}
						}
					}
				});
		}
	}
	
	/**
	 * Sends an uncrush request for the match id. On an "ok" status it sets the uncrush flag, only
	 * if a current crush user exists, and goes straight back without showing a dialog.
	 */
	private void deleteUser() {
		if(getMatchUser() != null) {
			/** Show loading */
			AppLoadUtil.getInstance().showProgressDialog(getString(R.string.loading));
			
			/** Sent delete request */
			getSpiceManager().execute(new VelrotorUncrushRequest(getMatchUser().getMatchId(), ChatScreen.this),
				new RequestListener<BasicStatusResponse>() {
				@Override public void onRequestFailure(SpiceException spiceException) {
					/** Check if activity not finish working */
					if(!ChatScreen.this.isFinishing()) {
						/** Hide loading */
						AppLoadUtil.getInstance().hideProgressDialog();
						
						/** Show not delete message */
						AlertDialog.Builder uncrushFailDialog = new AlertDialog.Builder(ChatScreen.this);
						uncrushFailDialog.setMessage(getString(R.string.UncrushFail)).setNeutralButton(R.string.OK,
							null).show();
					}
				}
				
				@Override public void onRequestSuccess(BasicStatusResponse response) {
					/** Check if activity not finish working */
					if(!ChatScreen.this.isFinishing()) {
						/** Hide loading */
						AppLoadUtil.getInstance().hideProgressDialog();
						
						if(response != null && response.getStatus().equals("ok")) {
							if(SettingManager.getInstance().getCurrentCrushUser() != null)
								SettingManager.getInstance().setUserWasUncrush(true);
							
							/** Back into list */
							onBackPressed();
						}else {
							/** Show not delete message */
							AlertDialog.Builder uncrushFailDialog = new AlertDialog.Builder(ChatScreen.this);
							uncrushFailDialog.setMessage(getString(R.string.UncrushFail)).setNeutralButton(R.string.OK,
								null).show();
						}
					}
				}
			});
		}
	}
	
	/**
	 * The index comes from the report dialog and is looked up in the same string array, so the
	 * reason text sent matches the item the user tapped. The constant 1 is passed to
	 * ReportChatRequest unchanged.
	 */
	public void reportUser(int selectedItemPosition) {
		if(getMatchUser() != null) {
			/** Show loading */
			AppLoadUtil.getInstance().showProgressDialog(getString(R.string.loading));
			
			/** Get item selected */
			String selectedItem = getResources().getStringArray(R.array.items_chat_report_reasons)[selectedItemPosition];
			
			/** Sent server request */
			getSpiceManager().execute(new ReportChatRequest(getMatchUser().getUserId(), selectedItem, 1, ChatScreen.this),
				new RequestListener<BasicStatusResponse>() {
					@Override public void onRequestFailure(SpiceException spiceException) {
						/** Check if activity is not finish yet */
						if(!ChatScreen.this.isFinishing()) {
							/** Hide loading */
							AppLoadUtil.getInstance().hideProgressDialog();
							
							/** Show report error */
							new AlertDialog.Builder(ChatScreen.this).setMessage(R.string.ReportError).setNeutralButton(R.string
								.OK, null).show();
						}
					}
					
					@Override public void onRequestSuccess(BasicStatusResponse response) {
						/** Check if activity is not finish yet */
						if(!ChatScreen.this.isFinishing()) {
							/** Hide loading */
							AppLoadUtil.getInstance().hideProgressDialog();
							
							/** Show message */
							if(response != null && response.getStatus().equals("ok")) {
								/** Show dialog */
								AlertDialog.Builder reportResponseAlert = new AlertDialog.Builder(ChatScreen.this);
								reportResponseAlert.setMessage(String.format(getString(R.string.ReportResponse), getMatchUser().getUserDisplayName()))
									.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
										@Override public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
								
								AlertDialog alertDialog = reportResponseAlert.create();
								alertDialog.setCanceledOnTouchOutside(false);
								alertDialog.setCancelable(false);
								alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
								alertDialog.show();
							} else {
								/** Show error message */
								new AlertDialog.Builder(ChatScreen.this).setMessage(R.string.ReportError).setNeutralButton(R.string.OK, null).show();
							}
						}
					}
				});
		}
	}
	
	/**
	 * The draft is saved under the match id when the input is non-empty and removed otherwise, and
	 * addInputListener restores it on the next open. The method then always returns to the main
	 * activity instead of the previous screen.
	 */
	@Override public void onBackPressed() {
		if(matchUser != null && chatBox != null && chatBox.getChatInput() != null && chatBox.getChatInput().getText().toString().length() > 0)
			SettingManager.getInstance().setUnSendMessage(matchUser.getMatchId(), new UnSendMessage(matchUser.getMatchId(), chatBox.getChatInput().getText().toString()));
		else if(matchUser != null)
			SettingManager.getInstance().removeEntry(matchUser.getMatchId());
		
		Intent intent = new Intent(this, MainVelroTorActivity.class);
		// REORDER_TO_FRONT brings an existing instance of the main activity forward instead of
		// stacking a new one, and finish() then drops this chat.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Teardown: stops the four stored requests, unregisters the bus listener, deletes the files in
	 * the app's main directory, closes the audio task and unsubscribes from the match channel.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		/** App request manager */
		AppRequestManager.getInstance().stopTask(getMessagesRequest);
		AppRequestManager.getInstance().stopTask(this.getPaidMessagesRequest);
		AppRequestManager.getInstance().stopTask(this.sendMessageRequest);
		AppRequestManager.getInstance().stopTask(this.sendPaidMessageRequest);
		
		/** Bus provider */
		AppBusProvider.getInstance().unregisterBus(busListener);
		
		/** Delete files in the main directory */
		FileUtils.deleteFilesInDir(AppConfig.getMainDirectory());
		
		/** Close audio conversion task */
		AppTasksWrapper.getInstance().closeExecutedTask(chatAudioFileToBase64);
		
		/** Pusher services */
		PusherServices.getInstance().unSubscribeToMatchChannel();
	}
	
	/**
	 * EventBus dispatches by parameter type, so the three getMessage overloads each receive one
	 * kind of event. MAIN_ORDERED queues every delivery on the main thread, so all of them can
	 * touch the map and views directly.
	 */
	private class BusListener extends AppBusListener {
		@Subscribe(threadMode = ThreadMode.MAIN_ORDERED) public void getMessage(@NonNull Message data) {
			/** Add data to list */
			if (getMatchUser() != null) {
				// Messages for other matches are not inserted, but a last-read signal is still
				// sent for this match on every Message event.
				if (data.getMatchId().equals(getMatchUser().getMatchId()))
					addInsertMessage(data);
				
				/** Set message as read */
				PusherServices.getInstance().sendLastRead(getMatchUser().getMatchId());
			}
		}
		
		/**
		 * Shows or hides a typing row, but only when the chat already has messages.
		 */
		@Subscribe(threadMode = ThreadMode.MAIN_ORDERED) public void getMessage(@NonNull PusherTriggerTyping data) {
			if(messages != null && !messages.isEmpty()) {
				/** Set typing */
				Message msg = new Message();
				msg.setSend(true);
				// A fixed id means there is at most one typing row: a repeated start replaces it
				// in place, and a stop removes it by the same key.
				msg.setMessageId("06-12-89");
				msg.setUserId(getMatchUser().getUserId());
				msg.setUserDisplayName(getMatchUser().getUserDisplayName());
				msg.setUserProfilePicUrl(getMatchUser().getUserProfilePicUrl());
				msg.setMatchId(getMatchUser().getMatchId());
				msg.setType(AppMessageType.MESSAGE_TYPING.getType());
				msg.setCreatedAt(new Date());
				// A start event inserts the row at the front, where new messages appear; a stop
				// event removes it. The adapter is refreshed in both cases.
				if(data.isTyping())
					add(messages, 0, msg.getMessageId(), msg);
				else
					messages.remove("06-12-89");
				
				/** Update list */
				if(adapter != null)
					adapter.updateList(messages);
			}
		}
		
		/**
		 * The adapter refreshes its read markers; the event's own fields are not used.
		 */
		@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
		public void getMessage(@NonNull PusherLastRead data) {
			if (adapter != null)
				adapter.updateLastReadMessage();
		}
	}
	
	/**
	 * Does nothing when there is no activity or no connection. Otherwise it serializes the match
	 * to JSON and starts this screen with the match and the list-origin flag.
	 */
	public static void openScreen(@Nullable Activity activity, @Nullable MatchUser matchUser, boolean fromShalomList) {
		if(activity != null && AppConnection.hasConnection(false)) {
			Intent intent = new Intent(activity, ChatScreen.class);
			// The key must match the one that getBundleExtra reads, because the match reaches this
			// screen only as this JSON string.
			intent.putExtra("EXTRA_MATCH_USER", AppGson.getInstance().objectToJson(matchUser));
			intent.putExtra("EXTRA_FROM_SHALOM_LIST", fromShalomList);
			activity.startActivity(intent);
		}
	}
}
