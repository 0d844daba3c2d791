/*
 * Shows a one-to-one chat with the person passed as the "person" argument. It fetches the
 * conversation through AppPresenter and renders the shared ChatEntity's messages in a RecyclerView
 * whose adapter reads each message by position. Between onResume and onStop, PusherHandler
 * notifies it as an Observer, and it refreshes the list on the UI thread. Text and image messages
 * go out through AppPresenter.sendMessage; text sends are gated by canSend and isSending.
 * Successful loads and sends end by scrolling to the last message. Loading placeholders inside the
 * list start their own fetches and show a try-again button when that fails.
 */
package com.syrino.android.views.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.syrino.android.R;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.extensions.ResourceKt;
import com.syrino.android.models.component.headers.FixedTitleHeaderModel;
import com.syrino.android.models.data.ChatEntity;
import com.syrino.android.models.data.MessageItem;
import com.syrino.android.models.data.Person;
import com.syrino.android.models.global.AppModel;
import com.syrino.android.models.json.data.MemberData;
import com.syrino.android.models.json.data.PersonThinData;
import com.syrino.android.models.utils.UrlUtil;
import com.syrino.android.presenters.AppPresenter;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.network.NetworkPresenter;
import com.syrino.android.presenters.network.PusherHandler;
import com.syrino.android.presenters.utils.AppUtil;
import com.syrino.android.presenters.utils.HackUtil;
import com.syrino.android.presenters.utils.RxUtil;
import com.syrino.android.views.component.headers.FixedTitleHeaderComponent;
import com.syrino.android.views.dialogs.LoadingDialog;
import com.syrino.android.views.dialogs.ViewImageDialog;
import com.syrino.android.views.fragments.profile.ProfileFragment;
import com.syrino.android.views.holders.MNViewHolder;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.navigation.PopupNavigation;
import com.syrino.android.views.populators.TopBarPopulator;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.AsyncRoundedImageView;
import com.syrino.android.views.ui.CustomEditText;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.CustomVerticalScrollView;
import com.syrino.android.views.ui.MBRecyclerView;
import com.syrino.android.views.ui.SpinnerView;
import com.syrino.android.views.utils.AnimationHelper;
import com.syrino.android.views.utils.DialogHelper;
import com.syrino.android.views.utils.KeyboardHandler;
import com.syrino.android.views.utils.ViewHelper;

import java.util.Observable;
import java.util.Observer;

import timber.log.Timber;

import static com.syrino.android.views.utils.ViewHelper.hideViews;
import static com.syrino.android.views.utils.ViewHelper.isViewVisible;
import static com.syrino.android.views.utils.ViewHelper.removeViews;
import static com.syrino.android.views.utils.ViewHelper.showViews;

@PopupNavigation
public class MessageFragment extends MBFragment implements Observer
{
  /**
   * Bubble side margins, read once when the class loads. Each row gets the small margin on one
   * side and the large one on the other, in opposite order for own messages and for others'
   * messages.
   */
  private final static int smallMarginPx = ResourceKt.getDp(R.dimen.pixel_10dp);
  private final static int largeMarginPx = ResourceKt.getDp(R.dimen.pixel_90dp);
  /**
   * Message type strings passed to AppPresenter.sendMessage; the image send passes null as its
   * text.
   */
  private static final String IMAGE_MESSAGE_TYPE = "image";
  private static final String TEXT_MESSAGE_TYPE = "text";

  @BindView(R.id.top_bar_layout)
  RelativeLayout mTopBarLayout;
  @BindView(R.id.input_scroll)
  CustomVerticalScrollView mInputScroll;
  @BindView(R.id.post_button)
  CustomTextView mPostButton;
  @BindView(R.id.message_edittext)
  CustomEditText mMessageEditText;
  @BindView(R.id.recyclerview)
  MBRecyclerView mRecyclerView;
  @BindView(R.id.load_messages_spinner)
  SpinnerView mSpinner;
  @BindView(R.id.cam_button)
  ImageView mCamButton;

  private Person person;
  private ChatEntity chat;
  private RecyclerViewAdapter adapter;
  private LinearLayoutManager layoutManager;
  private boolean canSend = false;
  private boolean isSending = false;
  /**
   * Counts down once per failed fetch in retryFetch. Starting at 3 gives up to three retries after
   * the first attempt, four fetches in all.
   */
  private int retriesLeft = 3;
  private final FixedTitleHeaderModel headerModel = FixedTitleHeaderModel.newInstance(this);
  private FixedTitleHeaderComponent headerComponent;
  /**
   * Set again each time the keyboard closes, so each new keyboard opening scrolls to the bottom
   * once.
   */
  private boolean needsInitialScroll = true;

  //region create view
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Falls back to Person.empty() if no argument was attached. The person's id keys the chat,
    // every fetch and markMessagesRead.
    person = getArgumentSafe("person", Person.empty());

    View view = inflater.inflate(R.layout.message_fragment, container, false);

    // Must come before updateViewNow and any use of the @BindView fields, which are null until
    // binding.
    mUnbinder = ButterKnife.bind(this, view);

    updateViewNow();

    // initMessages runs before the adapter is attached because getItemCount and onBindViewHolder
    // read this chat.
    chat = AppModel.getInstance().getChat();
    chat.initMessages(person.getId());

    adapter = new RecyclerViewAdapter();
    layoutManager = new LinearLayoutManager(mRecyclerView.getContext());

    mRecyclerView.setLayoutManager(layoutManager);
    mRecyclerView.setAdapter(adapter);

    ColorPainter.paint(mInputScroll.getBackground(), R.color.grey_2);
    ColorPainter.paint(mCamButton, R.color.white);
    // With the edit text still empty, this leaves canSend false and greys the post button.
    updateSendButton();

    KeyboardHandler.bindKeyboardListener(view, this, this::onKeyboardChanged);

    mMessageEditText.requestFocus();
    AppUtil.showKeyboard();

    // scroll to the bottom once the layout is ready
    ViewHelper.viewPost(view, this::onLayoutPosted);

    // The spinner stays until onMessagesLoaded removes it, or until retryFetch gives up.
    ViewHelper.showViews(mSpinner);

    AppPresenter.fetchMemberMessages(this,
                                     person.getId(),
                                     this::onMessagesFetched,
                                     this::onFetchFailed);

    return view;
  }

  /**
   * Scrolls only on the first open after a close, so later open events that arrive while the
   * keyboard stays open don't pull the list back down.
   */
  private void onKeyboardChanged(Boolean isOpen)
  {
    if(isOpen)
    {
      if(needsInitialScroll)
      {
        scrollToBottom();
        needsInitialScroll = false;
      }
    }
    else
    {
      needsInitialScroll = true;
    }
  }

  private void onLayoutPosted()
  {
    scrollToBottom();
  }

  private void onMessagesFetched()
  {
    onMessagesLoaded();
  }

  private void onFetchFailed(CommandError error)
  {
    retryFetch(error);
  }
  //endregion

  //region lifecycle
  @Override
  public void onResume()
  {
    // Subscribes to the chat channel before registering for updates. onStop undoes both steps in
    // reverse order.
    PusherHandler.subscribeUserForChat();
    PusherHandler.INSTANCE.addObserver(this);

    super.onResume();
  }

  @Override
  public void onStop()
  {
    AppUtil.hideKeyboard();
    PusherHandler.INSTANCE.deleteObserver(this);
    PusherHandler.unSubscribe(3);
    super.onStop();
  }

  @Override
  public boolean canScrollUp()
  {
    // Negative direction checks upward; the positive check in canScrollDown checks downward.
    return mRecyclerView.canScrollVertically(-1);
  }

  @Override
  public boolean canScrollDown()
  {
    return mRecyclerView.canScrollVertically(1);
  }

  @Override
  public void update(Observable o, Object arg)
  {
    // Observable may notify from a background thread, and adapter changes and scrolling must
    // happen on the main thread.
    getActivity().runOnUiThread(this::onPusherUpdate);
  }

  private void onPusherUpdate()
  {
    adapter.notifyDataSetChanged();
    scrollToBottom();
  }
  //endregion

  //region scrolling

  private void scrollToBottom()
  {
    // mRecyclerView is nulled when the binding is cleared, so callbacks that arrive later skip the
    // scroll.
    if(mRecyclerView != null)
    {
      // The last index is size minus one; with 12 messages this scrolls to position 11.
      mRecyclerView.scrollToPosition(chat.getMessagesSize() - 1);
    }
  }
  //endregion

  //region view data

  private void updateViewNow()
  {
    headerModel.setTitle(person.getFullName())
               .setRightButtonIcon(R.drawable.more_24)
               .markDirty();

    // Tapping the title opens the person's profile, and the right button opens the conversation
    // menu.
    headerComponent = new FixedTitleHeaderComponent(headerModel)
            .setStyle(403)
            .setTitleOnClickListener(this::openMemberProfile)
            .setRightButtonOnClickListener(this::showMoreMenu);

    TopBarPopulator.populate(headerComponent, this, mTopBarLayout);
  }

  private void openMemberProfile(FixedTitleHeaderComponent headerComponent)
  {
    Timber.d("Launching Member Profile %s", person.getId());
    FragmentNavigator.showFragment(ProfileFragment.createForUser(person.getId()));
  }

  private void showMoreMenu(FixedTitleHeaderComponent headerComponent)
  {
    DialogHelper.showConversationMoreMenu(person,
        chat.getCurrentConversationId(),
        MessageFragment::onMoreMenuResult);
  }

  /**
   * Does nothing unless the menu reports that the conversation was removed. In that case it sets a
   * return intent with "Key::update_view" false and navigates back.
   */
  private static void onMoreMenuResult(Boolean didRemoveConversation)
  {
    if(didRemoveConversation)
    {
      FragmentNavigator.setReturnIntent(
          new Intent()
              .putExtra("Key::update_view", false)
      );
      FragmentNavigator.handleBackPressed();
    }
  }
  //endregion

  //region messages
  private void onMessagesLoaded()
  {
    adapter.notifyDataSetChanged();
    mRecyclerView.scrollToPosition(chat.getDisplayPositionAfterFetch());
    NetworkPresenter.markMessagesRead(this, person.getId(), RxUtil.getEmptyConsumer(), MessageFragment::logError);
    ViewHelper.removeViews(mSpinner);
    scrollToBottom();
  }

  private static void logError(CommandError commandError)
  {
    Timber.d(commandError.getMessage());
  }

  private void retryFetch(CommandError error)
  {
    // Trace: the first failure leaves 2, the second 1 and the third 0, and each of these retries.
    // The fourth failure reaches -1, removes the spinner and shows the error dialog.
    retriesLeft--;

    if(retriesLeft > -1)
    {
      AppPresenter.fetchMemberMessages(this,
                                       person.getId(),
                                       this::onRetryFetched,
                                       this::onRetryError);
    }
    else
    {
      ViewHelper.removeViews(mSpinner);
      DialogHelper.showErrorDialog(error.getMessage());
    }

    // Logs every failure, including the one that ends the retries.
    Timber.d(error.getMessage());
  }

  private void onRetryFetched()
  {
    onMessagesLoaded();
  }

  private void onRetryError(CommandError error)
  {
    retryFetch(error);
  }

  //endregion

  //region send
  private void resetAfterSend()
  {
    LoadingDialog.close();
    adapter.notifyDataSetChanged();
    isSending = false;
    mMessageEditText.setText("");
    scrollToBottom();
  }

  private void onSendError(CommandError error)
  {
    LoadingDialog.close();
    DialogHelper.showErrorDialog(error.getMessage());
    isSending = false;
  }

  @OnClick(R.id.post_button)
  protected void sendTextMessage()
  {
    // Requires non-empty input and no send in flight. isSending stays true until onMessageSent or
    // handleSendError clears it, so repeated taps send once.
    if(canSend && !isSending)
    {
      isSending = true;
      AppPresenter.sendMessage(this,
                               person.getId(),
                               TEXT_MESSAGE_TYPE,
                               mMessageEditText.getText().toString().trim(),
                               this::onMessageSent,
                               this::handleSendError);
    }
  }

  private void onMessageSent()
  {
    resetAfterSend();
  }

  private void handleSendError(CommandError error)
  {
    onSendError(error);
  }

  /**
   * Runs after each edit, so the post button follows the trimmed input.
   */
  @OnTextChanged(value = R.id.message_edittext,
                 callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
  protected void onTextChanged(Editable text)
  {
    updateSendButton();
  }
  //endregion

  //region send image
  @OnClick(R.id.cam_button)
  protected void camButtonOnClick()
  {
    DialogHelper.showMessageImageSelectDialog(this::sendImageMessage);
  }

  /**
   * Runs as the callback of the image select dialog. The loading dialog shown here is closed by
   * resetAfterSend or onSendError.
   */
  private void sendImageMessage()
  {
    LoadingDialog.showDark();
    AppPresenter.sendMessage(this,
                             person.getId(),
                             IMAGE_MESSAGE_TYPE,
                             null, this::onImageSent, this::handleImageError);
  }

  private void onImageSent()
  {
    resetAfterSend();
  }

  private void handleImageError(CommandError error)
  {
    onSendError(error);
  }
  //endregion

  //region adapter
  public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder>
  {
    /**
     * Created once and shared by all rows. Each clicked view carries its MessageItem in its tag.
     */
    private View.OnClickListener retryClickListener;
    private View.OnClickListener imageClickListener;

    public class ViewHolder extends MNViewHolder
    {
      @BindView(R.id.progress_bar)
      protected SpinnerView spinnerView;
      @BindView(R.id.loading_layout)
      protected View loadingLayout;
      @BindView(R.id.message_layout)
      protected LinearLayoutCompat messageLayout;
      @BindView(R.id.text_view)
      protected CustomTextView textView;
      @BindView(com.syrino.techaviv.R.id.image_view)
      protected AsyncRoundedImageView imageView;
      @BindView(R.id.avatar_imageview)
      protected AsyncCircularImageView avatarImageView;
      @BindView(R.id.date_text_view)
      protected CustomTextView dateTextView;
      @BindView(R.id.try_again_button)
      protected CustomTextView tryAgainButton;

      protected View view;

      public ViewHolder(View itemView)
      {
        super(itemView);
        view = itemView;
      }
    }

    public RecyclerViewAdapter()
    {
      super();
      retryClickListener = v -> onRetryClicked(v);
      imageClickListener = v -> onImageClicked(v);
    }

    @Override
    public RecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_item, parent, false);
      return new ViewHolder(view);
    }

    /**
     * Each row is either a loading placeholder or a message. Recycled holders keep the visibility,
     * margins and listeners from their previous bind, so every branch sets each of these again.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position)
    {
      final MessageItem message = chat.getMessage(position);

      if(message.isLoadingPlaceholder())
      {
        showViews(holder.loadingLayout);
        removeViews(holder.messageLayout);

        // A placeholder whose fetch failed shows the try-again button. Otherwise it shows the
        // spinner and starts a fetch for that placeholder.
        if(message.shouldShowTryAgainButton())
        {
          showViews(holder.tryAgainButton);
          removeViews(holder.spinnerView);

          holder.tryAgainButton.setTag(message);
          holder.tryAgainButton.setOnClickListener(retryClickListener);
        }
        else
        {
          showViews(holder.spinnerView);
          removeViews(holder.tryAgainButton);

          retryMessage(message);
        }
      }
      else
      {
        showViews(holder.messageLayout);
        removeViews(holder.loadingLayout);

        // Own messages get the large margin first and right gravity; others' messages get the
        // small margin first and left gravity, which puts them on opposite sides.
        if(message.isSelfMessage())
        {
          ColorPainter.paint(holder.textView.getBackground(), R.color.grey_2);
          holder.textView.setTextAppearance(R.style.TextStyle3_White_Regular_Right);
          ViewHelper.alterMargins(holder.textView, largeMarginPx, smallMarginPx, null, null);
          ViewHelper.alterMargins(holder.imageView, largeMarginPx, smallMarginPx, null, null);
          holder.messageLayout.setHorizontalGravity(Gravity.RIGHT);
        }
        else
        {
          ColorPainter.paint(holder.textView.getBackground(), R.color.grey_3);
          holder.textView.setTextAppearance(R.style.TextStyle3_Grey7_Regular);
          ViewHelper.alterMargins(holder.textView, smallMarginPx, largeMarginPx, null, null);
          ViewHelper.alterMargins(holder.imageView, smallMarginPx, largeMarginPx, null, null);
          holder.messageLayout.setHorizontalGravity(Gravity.LEFT);
        }

        // Links render through the same HTML text view as plain text. Any other message is treated
        // as an image.
        if(message.isText() || message.isLink())
        {
          showViews(holder.textView);
          removeViews(holder.imageView);

          holder.textView.setTextAsHtml(message.getText(), true);
          holder.textView.setOnLinkClickedListener(MessageFragment.RecyclerViewAdapter::onLinkClicked);
        }
        else // isImage
        {
          showViews(holder.imageView);
          removeViews(holder.textView);

          // Loads the thumbnail with grey_5 as the placeholder; a click opens the full image from
          // the message link.
          holder.imageView.load(message.getThumbnailUrl(), R.color.grey_5);

          holder.imageView.setTag(message);
          holder.imageView.setOnClickListener(imageClickListener);
        }

        // Three cases: the chat asks for the avatar, so it is shown and opens the sender's
        // profile; another sender without an avatar uses hideViews; an own message uses
        // removeViews.
        if(AppModel.getInstance().getChat().shouldShowOtherAvatar(message))
        {
          showViews(holder.avatarImageView);

          holder.avatarImageView.load(message.getAvatarUrl());
          holder.avatarImageView.setOnClickListener(view -> onAvatarClicked(message, view));

        }
        else if(message.isOtherMessage())
        {
          hideViews(holder.avatarImageView);
        }
        else
        {
          removeViews(holder.avatarImageView);
        }
      }

      if(chat.shouldShowDate(message))
      {
        showViews(holder.dateTextView);
        holder.dateTextView.setText(message.getSimpleDate().toUpperCase());
      }
      else
      {
        removeViews(holder.dateTextView);
      }

      // Normal rows get 5dp below them and the last row gets 40dp, set again on every bind because
      // rows are recycled.
      int endingDimen = R.dimen.pixel_5dp;

      // the last item gets extra space below it
      if(position == getItemCount()-1)
      {
        endingDimen = R.dimen.pixel_40dp;
      }

      int endSpace = ViewHelper.getDimen(endingDimen);

      ViewHelper.alterMargins(holder.itemView, null, null, null, endSpace);
    }

    /**
     * Hands the link to UrlUtil and ignores the result.
     */
    private static void onLinkClicked(CustomTextView customTextView, String url)
    {
      UrlUtil.handleUrl(url, true, true, RxUtil.getEmptyConsumer());
    }

    /**
     * Opens the profile of the message's member, using the member data id.
     */
    private static void onAvatarClicked(MessageItem message, View v)
    {
      MemberData data = message.getMemberData();
      Timber.d("Launching Member Profile %s", data.id);
      FragmentNavigator.showFragment(ProfileFragment.createForUser(data.id));
    }

    @Override
    public int getItemCount()
    {
      return chat.getMessagesSize();
    }

    /**
     * Clears the try-again flag and rebinds. The rebind takes the spinner path, which calls
     * retryMessage.
     */
    private void onRetryClicked(View v)
    {
      MessageItem message = (MessageItem) v.getTag();
      message.setShowTryAgainButton(false);
      adapter.notifyDataSetChanged();
    }

    private static void onImageClicked(View v)
    {
      MessageItem message = (MessageItem) v.getTag();
      FragmentNavigator.showDialog(ViewImageDialog.createUsingUrl(message.getLink()));
    }

    /**
     * Guarded by the message's loading flag, so rebinding the same placeholder while its fetch
     * runs starts no second request.
     */
    private void retryMessage(MessageItem message)
    {
      if(message.isLoading())
      {
        return;
      }

      message.setIsLoading(true);

      AppPresenter.fetchMemberMessages(MessageFragment.this,
                                       person.getId(),
                                       () -> onMessageFetched(message),
                                       e -> onMessageFetchFailed(message, e));
    }

    /**
     * Clears both placeholder flags, then restores a position offset from the last fully visible
     * row. For example, if row 4 was fully visible and the chat reports 20, it scrolls to 24.
     */
    private void onMessageFetched(MessageItem message)
    {
      message.setIsLoading(false);
      message.setShowTryAgainButton(false);

      // Read before notifyDataSetChanged, while it still reflects the old list.
      int oldFirstPosition = layoutManager.findLastCompletelyVisibleItemPosition();

      adapter.notifyDataSetChanged();

      mRecyclerView.scrollToPosition(chat.getDisplayPositionAfterFetch() + oldFirstPosition);

      NetworkPresenter.markMessagesRead(MessageFragment.this,
                                        person.getId(),
                                        RecyclerViewAdapter::ignoreResult,
                                        RecyclerViewAdapter::logError);
    }

    private static void ignoreResult(Object result){}

    private static void logError(CommandError commandError)
    {
      Timber.d(commandError.getMessage());
    }

    /**
     * Turning on the try-again button makes the next bind show it instead of starting another
     * fetch.
     */
    private void onMessageFetchFailed(MessageItem message, CommandError commandError)
    {
      message.setIsLoading(false);
      message.setShowTryAgainButton(true);

      adapter.notifyDataSetChanged();

      Timber.d(commandError.getMessage());
    }
  }
  //endregion

  //region Helpers
  private void updateSendButton()
  {
    if(mMessageEditText.getTrimmedText().isEmpty())
    {
      canSend = false;
      mPostButton.setTextColor(ViewHelper.getColor(R.color.grey_3));

      if(isViewVisible(mPostButton))
      {
        // hidePostButton runs when the slide-out animation ends and removes the button.
        AnimationHelper.runAnimation(mPostButton, this::hidePostButton, R.anim.slide_out_left, 200);
      }
    }
    else
    {
      canSend = true;
      mPostButton.setTextColor(ViewHelper.getColor(R.color.grey_7));

      if(!isViewVisible(mPostButton))
      {
        AnimationHelper.runAnimation(mPostButton, RxUtil.getEmptyAction(), R.anim.slide_in_right, 200);
      }
    }
  }

  private void hidePostButton()
  {
    removeViews(mPostButton);
  }
  //endregion

  //region Get New Instance
  public static MessageFragment create(Person person)
  {
    MessageFragment fragment = new MessageFragment();
    HackUtil.attachFragmentArg(fragment, "person", person);
    return fragment;
  }

  public static MessageFragment create(PersonThinData data)
  {
    return create(Person.create(data));
  }
  //endregion
}
