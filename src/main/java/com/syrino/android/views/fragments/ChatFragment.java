/*
 * Shows the chat screen: a header and a bottom button that both open a member search for the
 * current community, plus a list of conversations read from the shared chat model in AppModel.
 * onCreateView builds the header, attaches the adapter to the list, then starts a fetch that shows
 * a spinner until updateViewNow or onConversationsLoadFailed removes it and decides whether the
 * empty layout is shown. The adapter keeps no copy of the conversations; every count and bind
 * reads AppModel's chat directly, so what it shows depends on what that model holds when it is
 * notified. Tapping a card opens a message screen for the partner stored in the card view's tag,
 * and when that screen is dismissed the list is either fetched again or only redrawn.
 */
package com.syrino.android.views.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syrino.android.R;
import com.syrino.android.models.component.content.ChatConversationCardModel;
import com.syrino.android.models.component.generic.ButtonModel;
import com.syrino.android.models.component.headers.FixedTitleHeaderModel;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.Person;
import com.syrino.android.models.data.User;
import com.syrino.android.models.global.AppModel;
import com.syrino.android.models.json.data.ConversationData;
import com.syrino.android.models.json.data.MemberData;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.AppPresenter;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.network.Analytics;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.views.callbacks.OnDialogDismissListener;
import com.syrino.android.views.component.content.ChatConversationCardComponent;
import com.syrino.android.views.component.generic.ButtonComponent;
import com.syrino.android.views.component.headers.FixedTitleHeaderComponent;
import com.syrino.android.views.dialogs.LoadingDialog;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.navigation.ShowDrawerButton;
import com.syrino.android.views.ui.MBRecyclerView;
import com.syrino.android.views.ui.SpinnerView;
import com.syrino.android.views.utils.DialogHelper;
import com.syrino.android.views.utils.ViewHelper;

import timber.log.Timber;

@ShowDrawerButton
public class ChatFragment extends MBFragment
{
    /**
     * Filled by ButterKnife.bind in onCreateView through ChatFragment_ViewBinding and set back to
     * null when the bindings are cleared; the layout must contain every one of these ids, or
     * binding throws.
     */
    @BindView(R.id.top_bar_layout)    RelativeLayout mTopBarLayout;
    @BindView(R.id.recyclerview)      MBRecyclerView mRecyclerView;
    @BindView(R.id.chat_loading_spinner)    SpinnerView mSpinner;
    @BindView(R.id.empty_layout)    LinearLayout mEmptyLayout;
    @BindView(R.id.chat_button)     View mChatButton;

    private RecyclerViewAdapter conversationAdapter;
    /**
     * One listener instance shared by every conversation card; it can serve all rows because
     * openConversation reads the partner from the tapped card's view tag, not from the binding
     * position.
     */
    private MNConsumer<ChatConversationCardComponent> conversationClickConsumer = this::openConversation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.chat_fragment, container, false);
        mUnbinder = ButterKnife.bind(this, view);

        // Builds the header, so it has to come after ButterKnife.bind, which fills mTopBarLayout.
        runCachedUIActions();

        // The adapter is created and attached before deliverPendingResults because both fetch
        // callbacks touch conversationAdapter; a callback arriving first would find it still null.
        conversationAdapter = new RecyclerViewAdapter(getActivity());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
        mRecyclerView.setAdapter(conversationAdapter);

        deliverPendingResults();

        ButtonModel button = new ButtonModel()
                .setTitle(StringUtil.getString(R.string.find_members_to_chat_with));

        ButtonComponent buttonComponent = new ButtonComponent(button)
                .setStyle(100)
                .setOnClickListener(ChatFragment::openMemberSearchFromChatButton);
        buttonComponent.attachRootView(mChatButton, inflater);
        buttonComponent.renderAndPopulate();

        Analytics.sendGAScreen("Chat");

        return view;
    }

    /**
     * Static with a component parameter so it fits as a method reference for the button's click
     * listener without capturing the fragment; it opens the member search for the current
     * community's id.
     */
    private static void openMemberSearchFromChatButton(ButtonComponent component)
    {
        SpaceMembersFragment fragment = SpaceMembersFragment.newInstance(Community.current().getId(),
                StringUtil.getString(R.string.find_a_member),
                true);

        FragmentNavigator.showFragment(fragment);
    }

    /**
     * Shows the spinner and asks the presenter for the conversations; both callbacks remove the
     * spinner again. Also runs after a message screen is dismissed with the update flag set.
     */
    private void deliverPendingResults()
    {
        ViewHelper.showViews(mSpinner);

        AppPresenter.fetchConversation(this,
                        this::updateViewNow,
                        this::onConversationsLoadFailed);
    }

    /**
     * Both branches call notifyDataSetChanged so the list re-reads AppModel; only the empty layout
     * differs, removed when the model has conversations and shown when it has none.
     */
    private void updateViewNow()
    {
        ViewHelper.removeViews(mSpinner);

        if ( AppModel.getInstance().getChat().hasConversations() )
        {
            ViewHelper.removeViews(mEmptyLayout);
            conversationAdapter.notifyDataSetChanged();
            return;
        }

        conversationAdapter.notifyDataSetChanged();
        ViewHelper.showViews(mEmptyLayout);
    }

    /**
     * Leaves any conversations already listed in place and shows the empty layout only when the
     * model still has none; the error itself is only logged at debug level.
     */
    private void onConversationsLoadFailed(CommandError error)
    {
        ViewHelper.removeViews(mSpinner);
        if ( ! AppModel.getInstance().getChat().hasConversations() )
        {
            ViewHelper.showViews(mEmptyLayout);
        }
        Timber.d(error.getMessage());
    }

    /**
     * Builds the fixed title header with the chat title and an add icon whose right button opens
     * the member search.
     */
    private void runCachedUIActions()
    {
        FixedTitleHeaderModel headerModel = FixedTitleHeaderModel.newInstance(this)
                .setTitle(StringUtil.getString(R.string.chat))
                .setRightButtonIcon(R.drawable.add_boxed_24);

        FixedTitleHeaderComponent headerComponent = new FixedTitleHeaderComponent(headerModel)
                .setStyle(403)
                .setRightButtonOnClickListener(ChatFragment::openMemberSearchFromHeader);
        headerComponent.attachRootView(mTopBarLayout, getLayoutInflater());
        headerComponent.renderAndPopulate();
    }

    private static void openMemberSearchFromHeader(FixedTitleHeaderComponent component)
    {
        SpaceMembersFragment fragment = SpaceMembersFragment.newInstance(Community.current().getId(),
                StringUtil.getString(R.string.find_a_member),
                true);

        FragmentNavigator.showFragment(fragment);
    }

    /**
     * Shows a dark loading dialog, then opens the message screen for the member held in the card's
     * view tag. Only cards bound with a partner get this click listener, and bindConversation sets
     * their tag to that MemberData, so the cast sees a member. The dismiss listener closes the
     * dialog and, once the adapter exists, refetches when the result's "Key::update_view" extra is
     * true or absent (the default is true), otherwise only redraws the list.
     */
    private void openConversation(ChatConversationCardComponent component)
    {
        LoadingDialog.showDark();
        MessageFragment messageFragment = MessageFragment.create((MemberData)component.getRootView().getTag());
        OnDialogDismissListener listener = new OnDialogDismissListener()
        {
            @Override
            public void onDismiss(Intent data)
            {
                LoadingDialog.close();
                if ( conversationAdapter != null )
                {
                    if (data.getBooleanExtra("Key::update_view", true))
                    {
                        deliverPendingResults();
                    }
                    else
                    {
                        conversationAdapter.notifyDataSetChanged();
                    }
                }
            }
        };

        FragmentNavigator.showFragment(messageFragment, listener);
    }

    /**
     * Adapter whose rows are positions in AppModel's chat conversations; each holder owns one card
     * model and component pair that is updated and rendered again on every bind.
     */
    private class RecyclerViewAdapter extends RecyclerView.Adapter
    {

        private Context context;

        public RecyclerViewAdapter(Context context)
        {
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
        {
            return createItemViewHolder(viewGroup, i);
        }

        /**
         * viewType is not read, so every row inflates the same conversation card layout.
         */
        public ViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType)
        {
            View v = LayoutInflater.from(viewGroup.getContext())
                                       .inflate(R.layout.component_chat_conversation_card,
                                               viewGroup,
                                               false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i)
        {
            bindConversation((ViewHolder) holder, i);
        }

        /**
         * Picks the conversation partner by keeping the last user who is not the current user: for
         * users [self, A, B] the loop ends with B. When the list is empty or holds only the
         * current user, memberData stays null and the card is drawn without a partner.
         */
        public void bindConversation(ViewHolder holder, int position)
        {
            ConversationData conversation = AppModel.getInstance().getChat().conversations.get(position);
            MemberData memberData = null;

            // The last participant who isn't the current user is the conversation partner
            for ( MemberData user : conversation.users )
            {
                if ( !User.current().isSelf(user) )
                {
                    memberData = user;
                }
            }

            holder.cardModel.updateMemberAndConversation(memberData, conversation).markDirty();

            // Holders are recycled, so a partnerless card has to clear the tag and both listeners
            // explicitly; otherwise it would keep the click and long click handlers of the
            // conversation it showed before.
            if ( memberData == null )
            {
                holder.mView.setTag(null);
                holder.cardComponent.setLongClickListener(null);
                holder.cardComponent
                        .setStyle(1)
                        .setOnClickListener(null)
                        .renderAndPopulate();
            }
            else
            {
                ChatConversationCardComponent component;
                // The lambda below needs an effectively final variable, and memberData is
                // reassigned inside the loop, so the value is copied here.
                MemberData finalMemberData = memberData;

                // This tag is what openConversation casts to MemberData when the card is tapped.
                holder.mView.setTag(memberData);
                // Style 2 when the conversation has unread messages (unreadMessageCount > 0),
                // otherwise style 1.
                component = holder.cardComponent
                        .setStyle((conversation.unreadMessageCount > 0) ? 2 : 1)
                        .setOnClickListener(conversationClickConsumer);

                component.setLongClickListener(c -> onConversationLongClick(finalMemberData, conversation, holder, c))
                        .renderAndPopulate();
            }
        }

        /**
         * Opens the conversation menu for the partner and conversation id, then returns true; the
         * menu callback reports whether the conversation was removed.
         */
        private Boolean onConversationLongClick(MemberData person, ConversationData conversation, ViewHolder holder, ChatConversationCardComponent component)
        {
            DialogHelper.showConversationMoreMenu(Person.create(person), conversation.id, removed -> removeConversationItem(holder, removed));
            return true;
        }

        /**
         * Uses the holder's current adapter position rather than the one it was bound at, since
         * earlier removals can shift rows. Nothing is taken out of the model here, and
         * getItemCount reads the model, so its count has to be one lower by the time this
         * notifies.
         */
        private void removeConversationItem(ViewHolder holder, Boolean removed)
        {
            if ( removed )
                notifyItemRemoved(holder.getAdapterPosition());
        }

        /**
         * The card component is attached to the inflated view once, in the constructor; later
         * binds only update cardModel and render again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder
        {
            public final View mView;
            private final ChatConversationCardModel cardModel = new ChatConversationCardModel();
            private final ChatConversationCardComponent cardComponent = new ChatConversationCardComponent(cardModel);

            public ViewHolder(View view)
            {
                super(view);
                mView = view;

                cardComponent.attachRootView(mView, getLayoutInflater());
            }
        }

        /**
         * Returns 0 when the model reports no conversations or the list is null; the null check
         * keeps the size() call below from failing.
         */
        @Override
        public int getItemCount()
        {
            if (!AppModel.getInstance().getChat().hasConversations())
            {
                return 0;
            }

            if (AppModel.getInstance().getChat().conversations == null)
            {
                return 0;
            }

            return AppModel.getInstance().getChat().conversations.size();
        }
    }
}
