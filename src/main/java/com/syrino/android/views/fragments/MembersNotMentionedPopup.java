/*
 * Asks whether to post even though some mentioned members won't be notified, and returns the
 * answer as a Boolean result. showAppropriateDialog picks the form by count: exactly one member
 * gets a small two-button dialog, and any other count opens this fragment as a popup that lists
 * the members. Both forms return a request id and later post false for cancel or close, and true
 * for post anyway. The popup reads its members from the "members_list" argument and shows each
 * member's avatar, full name and upper-cased segment title.
 */
package com.syrino.android.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.syrino.android.R;
import com.syrino.android.models.component.headers.FixedTitleHeaderModel;
import com.syrino.android.models.data.ActionWithTitle;
import com.syrino.android.models.json.data.MemberData;
import com.syrino.android.models.utils.IdFactory;
import com.syrino.android.models.utils.MemberUtil;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.callbacks.MNCallback;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.utils.HackUtil;
import com.syrino.android.views.component.headers.FixedTitleHeaderComponent;
import com.syrino.android.views.dialogs.component.SmallDialog;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.navigation.PopupNavigation;
import com.syrino.android.views.populators.TopBarPopulator;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.MBRecyclerView;

import java.util.ArrayList;
import java.util.List;

@PopupNavigation
public class MembersNotMentionedPopup extends MBFragment
{
    @BindView(R.id.recyclerview) MBRecyclerView mRecyclerView;
    @BindView(com.syrino.techaviv.R.id.title_textview) CustomTextView mTitleText;
    @BindView(R.id.top_bar_layout) RelativeLayout mTopBarLayout;

    /**
     * Set in onCreateView from the arguments and read by the adapter, so it must be set before the
     * adapter is attached.
     */
    private List<MemberData> members;
    private final FixedTitleHeaderModel headerModel     = FixedTitleHeaderModel.newInstance(this);
    private final FixedTitleHeaderComponent headerComponent = new FixedTitleHeaderComponent(headerModel);

    /**
     * With one member the dialog branch runs; with zero or two or more, the popup branch runs.
     * Either way the caller gets the id under which the answer will be posted.
     */
    public static String showAppropriateDialog(ArrayList<MemberData> members)
    {
        if (members.size() == 1)
        {
            // A fresh id is registered on the current fragment before the dialog appears, so the
            // answer posted later can be matched to this request.
            String requestId = IdFactory.generate(MembersNotMentionedPopup.class);

            FragmentNavigator.getCurrentFragment().prepareForFragmentResult(requestId);

            // Both dialog buttons go through this one callback, so either answer is posted and the
            // view is refreshed in the same way.
            MNConsumer<Boolean> callback = (result) -> handleResult(requestId, result);

            new SmallDialog.SmallDialogBuilder()
                    .withTitle(StringUtil.getStringTemplate(R.string.member_not_notify_template, MemberUtil.getFullName(members.get(0))))
                    .withGutters(new ActionWithTitle(R.string.cancel, () -> cancelAction(callback)),
                                          new ActionWithTitle(R.string.post_anyway, () -> confirmAction(callback)))
                    .show();

            return requestId;
        }
        else
        {
            MembersNotMentionedPopup fragment = new MembersNotMentionedPopup();
            HackUtil.attachFragmentArg(fragment, "members_list", members);
            // close and postAnyway later read their request id from the "result_request_id"
            // argument, falling back to an empty string.
            return FragmentNavigator.showFragmentForResult(fragment);

        }
    }

    /**
     * The result is posted first, and then the current fragment is asked to update its view.
     */
    private static void handleResult(String requestId, Boolean result)
    {
        postResult(requestId, result);
        FragmentNavigator.getCurrentFragment().updateViewWhenReady();
    }

    private static void cancelAction(MNConsumer<Boolean> callback)
    {
        // Cancel yields false, which handleResult posts under the dialog's request id.
        MNCallback.safeInvoke(callback, false);
    }

    private static void confirmAction(MNConsumer<Boolean> callback)
    {
        MNCallback.safeInvoke(callback, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.members_not_mentioned_popup, container, false);
        mUnbinder = ButterKnife.bind(this, view);

        // If the argument is missing, the list is empty and getItemCount returns 0.
        members = getArgumentSafe("members_list", new ArrayList<>());
        deliverPendingResults();
        mTitleText.setText(StringUtil.getStringTemplate(R.string.members_not_notify_template));

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
        mRecyclerView.setAdapter(new MemberListAdapter());

        return view;
    }

    @Override
    public boolean canScrollUp()
    {
        // -1 checks whether the list can scroll toward its top, and the +1 below checks toward its
        // bottom.
        return mRecyclerView.canScrollVertically(-1);
    }

    @Override
    public boolean canScrollDown()
    {
        return mRecyclerView.canScrollVertically(1);
    }

    @OnClick(R.id.left_action_button)
    protected void close()
    {
        // Posts false under the request id from the arguments, then leaves the popup through back
        // handling.
        postResult(getArgumentSafe("result_request_id", ""), false);
        FragmentNavigator.handleBackPressed();
    }

    @OnClick(R.id.right_action_button)
    protected void postAnyway()
    {
        // Same order as close, but it posts true.
        postResult(getArgumentSafe("result_request_id", ""), true);
        FragmentNavigator.handleBackPressed();
    }

    /**
     * Backed directly by the members field, with one row per member.
     */
    private class MemberListAdapter extends RecyclerView.Adapter<MemberListAdapter.MemberViewHolder>
    {
        @Override
        public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new MemberViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mention_member_not_notify_item, parent, false));
        }

        @Override
        public void onBindViewHolder(MemberViewHolder holder, int position)
        {
            MemberData member = members.get(position);
            holder.avatarImage.load(member.avatarUrl);
            holder.nameText.setText(MemberUtil.getFullName(member));
            holder.segmentText.setText(MemberUtil.getSegmentTitle(member).toUpperCase());
        }

        @Override
        public int getItemCount()
        {
            return members.size();
        }

        /**
         * Finds the three subviews once, when a row is created, so binding a row does no lookups.
         */
        class MemberViewHolder extends RecyclerView.ViewHolder
        {
            final CustomTextView          nameText;
            final AsyncCircularImageView  avatarImage;
            final CustomTextView          segmentText;

            public MemberViewHolder(View view)
            {
                super(view);
                nameText = view.findViewById(R.id.name_text);
                avatarImage = view.findViewById(R.id.avatar_image);
                segmentText = view.findViewById(R.id.segment_text);
            }
        }
    }

    // Styles and fills the top bar
    private void deliverPendingResults()
    {
        headerComponent.setStyle(401);
        TopBarPopulator.populate(headerComponent, this, mTopBarLayout);
    }
}
