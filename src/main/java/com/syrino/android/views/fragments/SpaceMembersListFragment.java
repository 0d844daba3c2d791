/*
 * Shows one page of the members screen: a RecyclerView listing a space's members for a single
 * MemberListType, loaded ten at a time. newInstance stores the type, space id and optional
 * secondary space. onCreateView reads them, looks up a course state for the space to tint rows,
 * and sets the empty-list text. The inner paginated adapter picks the network call by list type
 * and passes each page of results to onFetchSuccess; deliverPendingResults then shows or hides the
 * empty text. The fragment and adapter share expandedPosition so that only one row is drawn
 * expanded.
 */
package com.syrino.android.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.syrino.android.R;
import com.syrino.android.models.component.content.MemberListModel;
import com.syrino.android.models.data.CourseState;
import com.syrino.android.models.data.SpaceInfo;
import com.syrino.android.models.global.AppModel;
import com.syrino.android.models.json.data.ListData;
import com.syrino.android.models.json.data.MemberData;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.network.NetworkPresenter;
import com.syrino.android.views.adapters.PaginatedRecyclerViewAdapter;
import com.syrino.android.views.component.content.MemberListComponent;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.MBRecyclerView;
import com.syrino.android.views.utils.ViewHelper;

import java.util.List;

public class SpaceMembersListFragment extends MBFragment
{
    @BindView(R.id.recyclerview)
    MBRecyclerView mRecyclerView;

    @BindView(R.id.empty_textview)
    CustomTextView mEmptyListText;

    private View rootView;
    private long spaceId;
    private int listType;
    private SpaceInfo secondarySpace;
    private SpaceInfo courseSpace;

    /**
     * Built with the fragment and attached to the RecyclerView in onCreateView; it holds the
     * loaded members in mItems.
     */
    private RecyclerViewAdapter adapter = new RecyclerViewAdapter();
    /**
     * Index of the single expanded row, or -1 when none is expanded; only onExpandedChanged
     * changes it.
     */
    private int expandedPosition = -1;

    public static SpaceMembersListFragment newInstance(@SpaceMembersFragment.MemberListType int type, long spaceId, SpaceInfo secondarySpace)
    {
        SpaceMembersListFragment fragment = new SpaceMembersListFragment();

        Bundle arguments = new Bundle();
        arguments.putSerializable("members_list_type", type);
        arguments.putSerializable("space_id", spaceId);
        arguments.putSerializable("secondary_space", secondarySpace);

        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Defaults apply when arguments are missing: type 0 matches no MemberListType, so
        // fetchMoreItems sends no request and the empty text stays no_members.
        spaceId = getArgumentSafe("space_id", 0L);
        listType = getArgumentSafe("members_list_type", 0);
        secondarySpace = getArgumentSafe("secondary_space", null);

        rootView = inflater.inflate(R.layout.space_members_list_fragment, container, false);
        mUnbinder = butterknife.ButterKnife.bind(SpaceMembersListFragment.this, rootView);

        // courseSpace is set only when a course state exists for this id; ViewHolder constructors
        // read it, so it is set before the adapter is attached.
        CourseState courseState = AppModel.getInstance().getCurrentCourseState(spaceId);
        if (courseState != null)
        {
            courseSpace = courseState.getSpaceInfo();
        }

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
        mRecyclerView.setAdapter(adapter);

        // Picks the empty-list message by type; ALL and unknown types keep the generic no_members
        // text.
        int textId = R.string.no_members;
        switch (listType) {
            case SpaceMembersFragment.MemberListType.TOP:
                textId = R.string.no_top_members;
                break;
            case SpaceMembersFragment.MemberListType.NEAR_YOU:
                textId = R.string.no_nearby_members;
                break;
            case SpaceMembersFragment.MemberListType.NEWEST:
                textId = R.string.no_new_members;
                break;
        }
        mEmptyListText.setText(StringUtil.getString(textId));

        return rootView;
    }

    @Override
    public View getView()
    {
        return rootView;
    }

    /**
     * Shows the empty text when no members are loaded and removes it otherwise; it runs after each
     * successful fetch.
     */
    private void deliverPendingResults()
    {
        if (adapter.getItems().isEmpty())
        {
            ViewHelper.showViews(mEmptyListText);
        }
        else
        {
            ViewHelper.removeViews(mEmptyListText);
        }
    }

    private class RecyclerViewAdapter extends PaginatedRecyclerViewAdapter<MemberData, PaginatedRecyclerViewAdapter.ViewHolder>
    {
        @Override
        public void onBindPaginatedViewHolder(PaginatedRecyclerViewAdapter.ViewHolder holder, int position)
        {
            bindMember((ViewHolder) holder, position);
        }

        @Override
        public PaginatedRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return createMemberViewHolder(parent, viewType);
        }

        public ViewHolder createMemberViewHolder(ViewGroup parent, int viewType)
        {
            View contactView = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_member_list_item, parent, false);
            return new ViewHolder(contactView);
        }

        /**
         * Each bind marks the row expanded only if its position matches expandedPosition. It also
         * installs a listener that captures this position for onExpandedChanged.
         */
        public void bindMember(final SpaceMembersListFragment.RecyclerViewAdapter.ViewHolder holder, final int position)
        {
            MemberData memberData = mItems.get(position);

            holder.model.setMember(memberData)
                    .setExpanded(expandedPosition == position)
                    .markDirty();
            holder.component.renderAndPopulate();
            holder.component.setOnExpandedListener(memberListComponent -> onExpandedChanged(position, memberListComponent));
        }

        /**
         * With row 2 expanded and row 5 tapped, rows 2 and 5 are redrawn and row 2 rebinds
         * collapsed. Tapping row 5 again only redraws it, and it stays expanded.
         */
        private void onExpandedChanged(int position, MemberListComponent memberListComponent)
        {
            int oldExpandedPosition = expandedPosition;
            if (expandedPosition != position)
            {
                mRecyclerView.getAdapter().notifyItemChanged(oldExpandedPosition);
            }

            expandedPosition = position;

            mRecyclerView.getAdapter().notifyItemChanged(expandedPosition);
        }

        /**
         * Issues one request per call based on listType, using the base adapter's current page and
         * a size of ten. Each success callback passes result.items to onFetchSuccess; each failure
         * callback passes the error to onFetchFail.
         */
        @Override
        protected void fetchMoreItems()
        {
            switch (listType)
            {
                case SpaceMembersFragment.MemberListType.ALL:
                    // The ALL request takes one more argument than the other three, passed here as
                    // null.
                    NetworkPresenter.getSpaceAllMembers(SpaceMembersListFragment.this,
                            spaceId,
                            getPage(),
                            getNumberPerPageForFetch(),
                            resetPage(),
                            null,
                            this::onAllMembersFetched,
                            this::onAllMembersFailed);
                    break;
                case SpaceMembersFragment.MemberListType.NEWEST:
                    NetworkPresenter.getSpaceNewMembers(SpaceMembersListFragment.this,
                            spaceId,
                            getPage(),
                            getNumberPerPageForFetch(),
                            resetPage(),
                            this::onNewMembersFetched,
                            this::onNewMembersFailed);
                    break;
                case SpaceMembersFragment.MemberListType.NEAR_YOU:
                    NetworkPresenter.getSpaceMembersNearYou(SpaceMembersListFragment.this,
                            spaceId,
                            getPage(),
                            getNumberPerPageForFetch(),
                            resetPage(),
                            this::onNearYouMembersFetched,
                            this::onNearYouMembersFailed);
                    break;
                case SpaceMembersFragment.MemberListType.TOP:
                    NetworkPresenter.getSpaceTopMembers(SpaceMembersListFragment.this,
                            spaceId,
                            getPage(),
                            getNumberPerPageForFetch(),
                            resetPage(),
                            this::onTopMembersFetched,
                            this::onTopMembersFailed);
                    break;
            }
        }

        private void onTopMembersFetched(ListData<MemberData> result)
        {
            onFetchSuccess(result.items);
        }

        private void onTopMembersFailed(CommandError error)
        {
            onFetchFail(error);
        }

        private void onNearYouMembersFetched(ListData<MemberData> result)
        {
            onFetchSuccess(result.items);
        }

        private void onNearYouMembersFailed(CommandError error)
        {
            onFetchFail(error);
        }

        private void onNewMembersFetched(ListData<MemberData> result)
        {
            onFetchSuccess(result.items);
        }

        private void onNewMembersFailed(CommandError error)
        {
            onFetchFail(error);
        }

        private void onAllMembersFetched(ListData<MemberData> result)
        {
            onFetchSuccess(result.items);
        }

        private void onAllMembersFailed(CommandError error)
        {
            onFetchFail(error);
        }

        /**
         * Returns the secondary space's id, or null when none was given; it is passed with every
         * member request.
         */
        private Long resetPage()
        {
            return secondarySpace != null
                    ? secondarySpace.getSpaceId()
                    : null;
        }

        /**
         * The base class handles the new items first, so the empty-text check sees the updated
         * item list.
         */
        @Override
        protected void onFetchSuccess(List<MemberData> newItems)
        {
            super.onFetchSuccess(newItems);

            deliverPendingResults();
        }

        @Override
        protected int getNumberPerPageForFetch()
        {
            return 10;
        }

        /**
         * Each holder owns its own model and component, so binding one row never changes another's
         * state.
         */
        public class ViewHolder extends PaginatedRecyclerViewAdapter.ViewHolder
        {
            private MemberListModel model = new MemberListModel();
            private MemberListComponent component = new MemberListComponent(model);

            @Override
            public View getLoadingView()
            {
                return component.getProgressBar();
            }

            @Override
            public View getContentView()
            {
                return component.getContentLayout();
            }

            public ViewHolder(View view)
            {
                super(view);

                component.attachRootView(view, getLayoutInflater());

                // Tints the row with the course space's color only when this space has a course
                // state.
                if(courseSpace != null)
                {
                    component.setSpaceColor(courseSpace);
                }
            }
        }
    }
}
