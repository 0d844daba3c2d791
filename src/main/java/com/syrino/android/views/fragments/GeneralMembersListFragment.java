/*
 * Shows a paginated list of members drawn from one of several sources, chosen by list type. Each
 * static factory packs a title, a type and the ids or filter that source needs into the arguments
 * bundle, and onCreateView reads them back. onCreateView then seeds the adapter with any members
 * already supplied and sets the header and the empty-list text. When the inner adapter needs more
 * rows, it sends the NetworkPresenter request that matches listType, asking for 10 members per
 * page, and every success or failure callback ends in onFetchSuccess or onFetchFail. The fragment
 * fields expandedPosition and spaceInfo are shared with the adapter: the first keeps at most one
 * row expanded, and the second sets the row colors.
 */
package com.syrino.android.views.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syrino.android.R;
import com.syrino.android.models.FragmentModel;
import com.syrino.android.models.component.content.MemberListModel;
import com.syrino.android.models.component.headers.FixedTitleHeaderModel;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.CourseState;
import com.syrino.android.models.data.MemberList;
import com.syrino.android.models.data.SpaceInfo;
import com.syrino.android.models.data.User;
import com.syrino.android.models.data.query.MemberQueryOptions;
import com.syrino.android.models.global.AppModel;
import com.syrino.android.models.json.data.ListData;
import com.syrino.android.models.json.data.MemberData;
import com.syrino.android.models.utils.HtmlUtil;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.network.NetworkPresenter;
import com.syrino.android.views.adapters.PaginatedRecyclerViewAdapter;
import com.syrino.android.views.component.content.MemberListComponent;
import com.syrino.android.views.component.headers.FixedTitleHeaderComponent;
import com.syrino.android.views.navigation.FeedNavigation;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.populators.TopBarPopulator;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.MBRecyclerView;
import com.syrino.android.views.utils.DialogHelper;
import com.syrino.android.views.utils.ViewHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

@FeedNavigation
public class GeneralMembersListFragment extends MBFragment
{
    /**
     * Filled by ButterKnife.bind in onCreateView and set back to null by the binding's unbind, so
     * they are usable only while the view exists.
     */
    @BindView(R.id.top_bar_layout)   RelativeLayout mTopBarLayout;
    @BindView(R.id.recyclerview)
    MBRecyclerView mRecyclerView;
    @BindView(R.id.empty_textview) CustomTextView mEmptyListText;

    /**
     * Created in onCreateView after every argument has been read, because its fetch and bind code
     * reads listType, the ids and spaceInfo from this fragment.
     */
    private RecyclerViewAdapter adapter;
    /**
     * Adapter position of the single expanded row, or -1 when no row is expanded; bindViewHolder
     * reads it and onExpandedChanged writes it.
     */
    private int expandedPosition = -1;
    /**
     * Null when no course state exists for spaceId; rows then keep their default color.
     */
    private SpaceInfo spaceInfo;

    /**
     * The model receives the cleaned title in onCreateView, and TopBarPopulator renders the
     * component into mTopBarLayout.
     */
    private final FixedTitleHeaderModel headerModel = FixedTitleHeaderModel.newInstance(this);
    private final FixedTitleHeaderComponent headerComponent = new FixedTitleHeaderComponent(headerModel);

    /**
     * These constants select the factory used, the empty-list text and the request that
     * fetchMoreItems sends. INVALID is set only when a LOCATION or NEARBY list is opened while
     * feature 10 is disabled.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ListType {
        int PRE_FETCHED = 0;
        int FOLLOWED = 1;
        int FOLLOWING = 2;
        int REFERRED = 3;
        int PROFESSION = 4;
        int LOCATION = 5;
        int NEARBY = 6;
        int EVENT_RSVP = 7;
        int INSTRUCTORS = 8;
        int BY_SPACE_MEMBER_FILTER = 9;
        int BY_BUNDLE_MEMBER_FILTER = 10;
        int INVALID = -1;
    }

    /**
     * Read from the "type" argument, which every factory stores; onCreateView may replace it with
     * INVALID.
     */
    private @ListType int listType;

    /**
     * Only the list types that use these fields fill them from arguments; for every other type
     * they stay null or 0.
     */
    private String rsvpStatus;
    private long userId;
    private long spaceId;
    private long postId;
    private MemberQueryOptions memberFilter;

    /**
     * The caller supplies the whole list, and with no "initial_page" and type PRE_FETCHED the
     * adapter is marked as having no more pages.
     */
    public static GeneralMembersListFragment fromPreFetchedList(MemberList members, String title)
    {
        GeneralMembersListFragment fragment = new GeneralMembersListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("members", members);
        bundle.putSerializable("title", title);
        bundle.putSerializable("type", ListType.PRE_FETCHED);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * members and members.members must be non-null, since the list size is read here.
     */
    public static GeneralMembersListFragment fromInitialList(MemberList members, String title, @ListType int type)
    {
        GeneralMembersListFragment fragment = new GeneralMembersListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("members", members);
        bundle.putSerializable("title", title);
        bundle.putSerializable("type", type);
        // Rows already loaded count as whole pages of 10: 25 members gives 25/10 = 2 by integer
        // division. The divisor matches getNumberPerPageForFetch.
        bundle.putSerializable("initial_page", members.members.size()/10);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * No members are stored, so the list starts empty and the adapter fetches the first page by
     * post id and RSVP status.
     */
    public static GeneralMembersListFragment forEventRsvpList(String title, long postId, String rsvpStatus)
    {
        GeneralMembersListFragment fragment = new GeneralMembersListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("title", title);
        bundle.putSerializable("type", ListType.EVENT_RSVP);
        bundle.putLong("post_id", postId);
        bundle.putString("rsvp_status", rsvpStatus);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * associationId is stored under "id" and read back into userId, which the FOLLOWED, FOLLOWING
     * and NEARBY requests send; the type is stored exactly as given.
     */
    public static GeneralMembersListFragment forAssociation(long associationId,
                                                   String title,
                                                   @ListType int type)
    {
        GeneralMembersListFragment fragment = new GeneralMembersListFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("id", associationId);
        bundle.putSerializable("title", title);
        bundle.putSerializable("type", type);

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * space_id is used to look up course state for the row colors, and post_id is sent to
     * getInstructors.
     */
    public static GeneralMembersListFragment forCourseInstructors(String title, long spaceId,
                                                                  long postId)
    {
        GeneralMembersListFragment fragment = new GeneralMembersListFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("title", title);
        bundle.putSerializable("type", ListType.INSTRUCTORS);
        bundle.putLong("space_id", spaceId);
        bundle.putLong("post_id", postId);

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * space_id and the filter go to getSpaceAllMembers.
     */
    public static GeneralMembersListFragment forSpaceMembersFiltered(String title, long spaceId,
                                                                     MemberQueryOptions memberFilter)
    {
        GeneralMembersListFragment fragment = new GeneralMembersListFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("title", title);
        bundle.putSerializable("type", ListType.BY_SPACE_MEMBER_FILTER);
        bundle.putLong("space_id", spaceId);
        bundle.putSerializable("member_filter", memberFilter);

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Uses the same keys as the space variant, but the type routes fetches to getBundlesMembers.
     */
    public static GeneralMembersListFragment forBundleMembersFiltered(String title, long spaceId, MemberQueryOptions memberFilter)
    {
        GeneralMembersListFragment fragment = new GeneralMembersListFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("title", title);
        bundle.putSerializable("type", ListType.BY_BUNDLE_MEMBER_FILTER);
        bundle.putLong("space_id", spaceId);
        bundle.putSerializable("member_filter", memberFilter);

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The arguments must come from one of the factories, because getArguments() is dereferenced
     * before any null check. The order matters: views are bound, the type is validated, and the
     * ids, header and spaceInfo are all set before the adapter that reads them is built.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.members_list_fragment, container, false);
        mUnbinder = ButterKnife.bind(this, v);

        String title = (String) getArguments().getSerializable("title");

        // The factories store the type as a boxed Integer through putSerializable, and getInt
        // reads it back.
        listType = getArguments().getInt("type");

        //cleanses the list type if location was passed but location is disabled
        if (!Community.current()
                      .isFeatureEnabled(10) && (listType == ListType.LOCATION || listType == ListType.NEARBY))
        {
            DialogHelper.showErrorDialog(R.string.error_location_feature_disabled_template);
            listType = ListType.INVALID;
            // Dropping the supplied members makes an invalidated list show only the empty text.
            if(getArguments() != null)
                getArguments().remove("members");
        }

        List<MemberData> members = null;

        // A missing list falls back to an empty one, so the adapter always receives a non-null
        // list.
        if(getArguments().getSerializable("members") != null)
            members = ((MemberList)getArguments().getSerializable("members")).members;

        if (members == null)
            members = new ArrayList<>();

        // Only forAssociation stores "id".
        if (getArguments().getSerializable("id") != null)
            userId = getArguments().getLong("id");

        if (listType == ListType.EVENT_RSVP)
        {
            postId = getArguments().getLong("post_id");
            rsvpStatus = getArguments().getString("rsvp_status", "maybe"); //defaults to maybe
        }

        if (listType == ListType.INSTRUCTORS)
        {
            spaceId = getArguments().getLong("space_id");
            postId = getArguments().getLong("post_id");
        }

        if (listType == ListType.BY_SPACE_MEMBER_FILTER || listType == ListType.BY_BUNDLE_MEMBER_FILTER)
        {
            spaceId = getArguments().getLong("space_id");
            memberFilter = (MemberQueryOptions) getArguments().getSerializable("member_filter");
        }

        // HTML tags are removed first, and Html.fromHtml then turns what is left, such as
        // entities, into plain text for the header.
        title = Html.fromHtml(HtmlUtil.stripHtml(title)).toString();
        headerModel.setTitle(title);

        headerComponent.setStyle(403);
        TopBarPopulator.populate(headerComponent, this, mTopBarLayout);

        // spaceId is nonzero only for INSTRUCTORS and the two filter types; every other type looks
        // up course state for 0.
        final long courseId = spaceId;
        CourseState courseState = AppModel.getInstance().getCurrentCourseState(courseId);
        if (courseState != null)
            spaceInfo = courseState.getSpaceInfo();

        adapter = new RecyclerViewAdapter();
        adapter.setItems(members);

        // PRE_FETCHED already holds everything, and INVALID has no source, so both are marked as
        // having no further pages.
        if (listType == ListType.PRE_FETCHED || listType == ListType.INVALID)
            adapter.markNoMore();

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
        mRecyclerView.setAdapter(adapter);

        // Only fromInitialList stores this value; it tells the adapter which page the next fetch
        // starts from.
        if (getArguments().getSerializable("initial_page") != null)
        {
            adapter.setInitialPage((Integer) getArguments().getSerializable("initial_page"));
        }

        // PRE_FETCHED, PROFESSION, LOCATION, NEARBY and INSTRUCTORS have no case here and keep the
        // layout's own empty text.
        switch (listType)
        {
            case ListType.FOLLOWED:
                mEmptyListText.setText(StringUtil.getString(R.string.no_following_members));
                break;
            case ListType.FOLLOWING:
                mEmptyListText.setText(StringUtil.getString(R.string.no_members_follow_you));
                break;
            case ListType.REFERRED:
                mEmptyListText.setText(StringUtil.getString(R.string.no_referred_members));
                break;
            case ListType.INVALID:
                mEmptyListText.setText(StringUtil.getString(R.string.no_location_template));
                break;
            case ListType.EVENT_RSVP:

                // The label stays empty for a null status or for any value other than no, maybe or
                // yes.
                String rsvpLabel = "";
                if (rsvpStatus != null)
                {
                    switch (rsvpStatus)
                    {
                        case "no":
                            rsvpLabel = StringUtil.getString(R.string.not_going);
                            break;
                        case "maybe":
                            rsvpLabel = StringUtil.getString(R.string.maybe_going);
                            break;
                        case "yes":
                            rsvpLabel = StringUtil.getString(R.string.going);
                            break;
                    }

                }

                mEmptyListText.setText(StringUtil.getStringTemplate(R.string.no_rsvp_template, rsvpLabel));
                break;
            case ListType.BY_SPACE_MEMBER_FILTER:
            case ListType.BY_BUNDLE_MEMBER_FILTER:
                mEmptyListText.setText(StringUtil.getString(R.string.no_members));
                break;
        }

        // The empty text starts hidden, except for INVALID, where no fetch runs. onFetchSuccess
        // shows it only when the adapter holds no items.
        ViewHelper.toggleViews(listType == ListType.INVALID, mEmptyListText);

        return v;
    }

    /**
     * Registers this fragment's model under the key "members".
     */
    @Override protected FragmentModel onCreateFragmentModel()
    {
        return new FragmentModel(this, "members");
    }

    /**
     * Leaves this screen through the shared navigator's back handling.
     */
    protected void back()
    {
        Timber.d("Navigating Back...");
        FragmentNavigator.handleBackPressed();
    }

    /**
     * An inner class, so it reads the fragment's listType, ids, filter, spaceInfo and
     * expandedPosition directly.
     */
    private class RecyclerViewAdapter extends PaginatedRecyclerViewAdapter
    {
        /**
         * Each holder owns its own model and component, which are attached to the inflated row
         * once and reused whenever the row is recycled.
         */
        public class ViewHolder extends PaginatedRecyclerViewAdapter.ViewHolder
        {
            private MemberListModel model = new MemberListModel();
            private MemberListComponent component = new MemberListComponent(model);

            public ViewHolder(View v)
            {
                super(v);
                this.component.attachRootView(v, getLayoutInflater());
                // spaceInfo is read when the holder is created, so rows only pick it up because
                // onCreateView sets it before creating the adapter.
                if (spaceInfo != null)
                    this.component.setSpaceColor(spaceInfo);
            }

            /**
             * The base adapter switches between this loading view and the content view below.
             */
            @Override public View getLoadingView()
            {
                return this.component.getProgressBar();
            }

            @Override public View getContentView()
            {
                return component.getContentLayout();
            }
        }

        /**
         * The cast holds because onCreateViewHolder always returns this adapter's ViewHolder.
         */
        @Override public void onBindPaginatedViewHolder(PaginatedRecyclerViewAdapter.ViewHolder holder, int position)
        {
            bindViewHolder((ViewHolder)holder, position);
        }

        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return createMemberViewHolder(parent, viewType);
        }

        public ViewHolder createMemberViewHolder(ViewGroup parent, int viewType)
        {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                                                .inflate(R.layout.component_member_list_item, parent, false));
        }

        /**
         * The model is reset on every bind because holders are recycled. markDirty makes
         * renderAndPopulate redraw the row with the new member and expanded flag.
         */
        public void bindViewHolder(ViewHolder holder, int position)
        {
            MemberData member = (MemberData) mItems.get(position);

            holder.model.setMember(member)
                        .setExpanded(expandedPosition == position)
                        .markDirty();
            // The listener captures the position of this bind and passes it to onExpandedChanged.
            holder.component.setOnExpandedListener((component) -> onExpandedChanged(position, component))
                            .renderAndPopulate();
        }

        /**
         * Example: with row 2 expanded, expanding row 5 refreshes row 2, sets expandedPosition to
         * 5 and then refreshes row 5, so row 2 rebinds collapsed. Expanding the row that is
         * already expanded leaves it expanded.
         */
        private void onExpandedChanged(int position, MemberListComponent component)
        {
            if (expandedPosition != position)
                notifyItemChanged(expandedPosition);

            expandedPosition = position;
            this.notifyItemChanged(position);
        }

        /**
         * After the base handles the page, the empty text is shown only if the adapter holds no
         * items at all, and it is hidden otherwise.
         */
        @Override protected void onFetchSuccess(List items)
        {
            super.onFetchSuccess(items);
            ViewHelper.toggleViews(adapter.getItems()
                                          .isEmpty(), mEmptyListText);
        }

        /**
         * Each call sends one request for getPage() with 10 per page. LOCATION uses the current
         * user's id, NEARBY uses the id from the arguments and PROFESSION uses the current user's
         * segment id. INVALID has no case, so nothing is sent.
         */
        @Override protected void fetchMoreItems()
        {
            switch (listType)
            {
                case ListType.PRE_FETCHED:
                    // No request is made; the fetch finishes with null items.
                    onFetchSuccess(null);
                    break;
                case ListType.FOLLOWED:
                    NetworkPresenter.getFollowedMembers(GeneralMembersListFragment.this, userId, getPage(), getNumberPerPageForFetch(),
                            data -> this.onFollowedMembersLoaded(data), error -> this.onFollowedMembersFailed(error));
                    break;
                case ListType.FOLLOWING:
                    NetworkPresenter.getFollowingMembers(GeneralMembersListFragment.this, userId, getPage(), getNumberPerPageForFetch(),
                            data -> this.onFollowingMembersLoaded(data), error -> this.onFollowingMembersFailed(error));
                    break;
                case ListType.REFERRED:
                    NetworkPresenter.getReferredMembers(GeneralMembersListFragment.this, getPage(), getNumberPerPageForFetch(),
                            data -> this.onReferredMembersLoaded(data), error -> this.onReferredMembersFailed(error));
                    break;
                case ListType.PROFESSION:
                    NetworkPresenter.getSpaceMembersByProfession(GeneralMembersListFragment.this, User.current()
                                                                                                      .getSegmentId(), getPage(),
                            getNumberPerPageForFetch(), data -> this.onProfessionMembersLoaded(data),
                            error -> this.onProfessionMembersFailed(error));
                    break;
                case ListType.LOCATION:
                    NetworkPresenter.getNearbyMember(GeneralMembersListFragment.this, User.current()
                                                                                          .getId(), getPage(), getNumberPerPageForFetch(),
                            data -> this.onNearbyMembersLoaded(data), error -> this.onNearbyMembersFailed(error));
                    break;
                case ListType.NEARBY:
                    NetworkPresenter.getMembersNearMember(GeneralMembersListFragment.this, userId, getPage(), getNumberPerPageForFetch(), null,
                            data -> this.onMembersNearMemberLoaded(data), error -> this.onMembersNearMemberFailed(error));
                    break;
                case ListType.EVENT_RSVP:
                    NetworkPresenter.getEventMembersByRSVP(GeneralMembersListFragment.this, postId, rsvpStatus, getPage(),
                            getNumberPerPageForFetch(), list -> this.onRsvpMembersLoaded(list),
                            error -> this.onRsvpMembersFailed(error));
                    break;
                case ListType.INSTRUCTORS:
                    NetworkPresenter.getInstructors(GeneralMembersListFragment.this, postId, getPage(), getNumberPerPageForFetch(),
                            data -> this.onInstructorsLoaded(data), error -> this.onInstructorsFailed(error));
                    break;
                case ListType.BY_SPACE_MEMBER_FILTER:
                    NetworkPresenter.getSpaceAllMembers(GeneralMembersListFragment.this, spaceId, getPage(), getNumberPerPageForFetch(),
                            null, memberFilter, data -> this.onSpaceMembersLoaded(data), error -> this.onSpaceMembersFailed(error));
                    break;
                case ListType.BY_BUNDLE_MEMBER_FILTER:
                    NetworkPresenter.getBundlesMembers(GeneralMembersListFragment.this, spaceId, getPage(), getNumberPerPageForFetch(),
                            memberFilter, data -> this.onBundleMembersLoaded(data), error -> this.onBundleMembersFailed(error));
                    break;
            }
        }

        /**
         * Each Loaded/Failed pair below forwards the page's items or the error to the base
         * adapter's completion handlers.
         */
        private void onFollowedMembersLoaded(ListData data)
        {
            this.onFetchSuccess(data.items);
        }

        private void onFollowedMembersFailed(CommandError error)
        {
            this.onFetchFail(error);
        }

        private void onFollowingMembersLoaded(ListData data)
        {
            this.onFetchSuccess(data.items);
        }

        private void onFollowingMembersFailed(CommandError error)
        {
            this.onFetchFail(error);
        }

        private void onReferredMembersLoaded(ListData data)
        {
            this.onFetchSuccess(data.items);
        }

        private void onReferredMembersFailed(CommandError error)
        {
            this.onFetchFail(error);
        }

        private void onProfessionMembersLoaded(ListData data)
        {
            this.onFetchSuccess(data.items);
        }

        private void onProfessionMembersFailed(CommandError error)
        {
            this.onFetchFail(error);
        }

        private void onNearbyMembersLoaded(ListData data)
        {
            this.onFetchSuccess(data.items);
        }

        private void onNearbyMembersFailed(CommandError error)
        {
            this.onFetchFail(error);
        }

        private void onMembersNearMemberLoaded(ListData data)
        {
            this.onFetchSuccess(data.items);
        }

        private void onMembersNearMemberFailed(CommandError error)
        {
            this.onFetchFail(error);
        }

        /**
         * The RSVP request returns a bare list rather than ListData, so the list is forwarded as
         * it is.
         */
        private void onRsvpMembersLoaded(List list)
        {
            this.onFetchSuccess(list);
        }

        private void onRsvpMembersFailed(CommandError error)
        {
            this.onFetchFail(error);
        }

        private void onInstructorsLoaded(ListData data)
        {
            this.onFetchSuccess(data.items);
        }

        private void onInstructorsFailed(CommandError error)
        {
            this.onFetchFail(error);
        }

        private void onSpaceMembersLoaded(ListData data)
        {
            this.onFetchSuccess(data.items);
        }

        private void onSpaceMembersFailed(CommandError error)
        {
            this.onFetchFail(error);
        }

        private void onBundleMembersLoaded(ListData data)
        {
            this.onFetchSuccess(data.items);
        }

        private void onBundleMembersFailed(CommandError error)
        {
            this.onFetchFail(error);
        }

        /**
         * Overriding only to call super makes this protected base method callable from the
         * enclosing fragment, which sits in a different package from the base adapter.
         */
        @Override protected void setInitialPage(int page)
        {
            super.setInitialPage(page);
        }

        /**
         * The page size used by every request; fromInitialList divides by the same 10.
         */
        @Override protected int getNumberPerPageForFetch()
        {
            return 10;
        }
    }
}
