/*
 * Reads its arguments when the view is created, then fills allTags as results arrive. For spaces,
 * the current network is added at once and circles and courses come from two separate requests;
 * for topics, one request is made. Each arrival and each edit of the search text runs
 * showMatchingTags, which rebuilds shownTags from allTags and notifies the adapter, which reads
 * shownTags directly. A tap changes the draft post held by AppModel, posts the tag under the
 * caller's request id and navigates back.
 */
package com.syrino.android.views.dialogs;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.syrino.android.R;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.component.headers.FixedTitleHeaderModel;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.DraftPost;
import com.syrino.android.models.data.Tag;
import com.syrino.android.models.global.AppModel;
import com.syrino.android.models.json.data.ListData;
import com.syrino.android.models.json.data.space.CircleData;
import com.syrino.android.models.json.data.space.CourseData;
import com.syrino.android.models.json.data.space.TopicData;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.network.NetworkPresenter;
import com.syrino.android.presenters.utils.HackUtil;
import com.syrino.android.views.component.headers.FixedTitleHeaderComponent;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.navigation.PopupNavigation;
import com.syrino.android.views.populators.TopBarPopulator;
import com.syrino.android.views.ui.CustomEditText;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.MBRecyclerView;
import com.syrino.android.views.utils.DialogHelper;
import com.syrino.android.views.utils.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Picker for the draft post's tags, opened for a result from the composer. Type 0 picks the
 * space the post goes to (the community, or one of the member's circles and courses); type 1 picks
 * a topic of the given space. The typed text filters the list; a tap puts the tag on the draft
 * post and closes the picker.
 */
@PopupNavigation
public class TagPickerFragment extends MBFragment
{
    /**
     * Any type other than TYPE_SPACE loads topics, since onCreateView sends every other value to
     * the else branch.
     */
    public static final int TYPE_SPACE = 0;
    public static final int TYPE_TOPIC = 1;

    /**
     * Only the first page of 100 items is requested for each list, so items past it are not
     * offered.
     */
    private static final int FIRST_PAGE = 1;
    private static final int PAGE_SIZE = 100;

    RelativeLayout mTopBarLayout;
    ImageView      mSearchIcon;
    CustomEditText mSearchEditText;
    MBRecyclerView mTagsRecyclerView;
    CustomTextView mEmptyTextView;

    private final FixedTitleHeaderModel     headerModel     = FixedTitleHeaderModel.newInstance(this);
    private final FixedTitleHeaderComponent headerComponent = new FixedTitleHeaderComponent(headerModel);

    /**
     * allTags holds everything loaded; shownTags is the filtered subset the adapter reads, so the
     * adapter must be notified after it changes.
     */
    private final List<Tag> allTags   = new ArrayList<>();
    private final List<Tag> shownTags = new ArrayList<>();
    private final TagAdapter adapter  = new TagAdapter();

    private long networkId;
    private Tag  selectedTag;
    private int  type;

    public static TagPickerFragment newInstance(long networkId, int type)
    {
        return newInstance(networkId, null, type);
    }

    public static TagPickerFragment newInstance(Tag selectedTag, int type)
    {
        // The space defaults to the current community's id.
        return newInstance(Community.current().getId(), selectedTag, type);
    }

    public static TagPickerFragment newInstance(long networkId, Tag selectedTag, int type)
    {
        TagPickerFragment fragment = new TagPickerFragment();
        // These keys are read back in onCreateView; a null selectedTag is attached as well.
        HackUtil.attachFragmentArg(fragment, "network_id", networkId);
        HackUtil.attachFragmentArg(fragment, "selected_tag", selectedTag);
        HackUtil.attachFragmentArg(fragment, "type", type);
        return fragment;
    }

//*********************************************************************************************************************
// FOUNDATION
//*********************************************************************************************************************

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.tag_picker_fragment, container, false);
        mUnbinder = ButterKnife.bind(this, view);

        // The defaults apply when an argument is absent: the current community, no selected tag,
        // and TYPE_TOPIC.
        networkId = getArgumentSafe("network_id", Community.current().getId());
        selectedTag = getArgumentSafe("selected_tag", null);
        type = getArgumentSafe("type", TYPE_TOPIC);

        headerModel.setTitle(StringUtil.getString(R.string.choose)).markDirty();
        headerComponent.setStyle(403);
        TopBarPopulator.populate(headerComponent, this, mTopBarLayout);

        ColorPainter.paint(mSearchIcon, R.color.grey_4);

        mTagsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mTagsRecyclerView.setAdapter(adapter);
        mSearchEditText.addTextChangedListener(new SearchWatcher());
        mEmptyTextView.setText(StringUtil.getString(R.string.no_results));

        // allTags is a final field of the fragment, so without this a second onCreateView would
        // append the same tags again.
        allTags.clear();
        if (type == TYPE_SPACE)
        {
            loadSpaces();
        }
        else
        {
            loadTopics();
        }

        return view;
    }

//*********************************************************************************************************************
// DATA
//*********************************************************************************************************************

    private void loadSpaces()
    {
        // The current network is listed before any response arrives.
        allTags.add(Tag.fromCurrentNetwork());
        showMatchingTags();

        // The two requests are independent, so circles and courses are appended in whichever order
        // they return. A failure of either calls onLoadFailed on its own.
        NetworkPresenter.getCurrentUserCircles(this, FIRST_PAGE, PAGE_SIZE, this::onCirclesLoaded, this::onLoadFailed);
        NetworkPresenter.getCurrentUserCourses(this, FIRST_PAGE, PAGE_SIZE, this::onCoursesLoaded, this::onLoadFailed);
    }

    private void onCirclesLoaded(ListData<CircleData> data)
    {
        // Items are appended without a duplicate check, then the filter is reapplied.
        for (CircleData circle : data.items)
        {
            allTags.add(new Tag(circle));
        }
        showMatchingTags();
    }

    private void onCoursesLoaded(ListData<CourseData> data)
    {
        for (CourseData course : data.items)
        {
            allTags.add(new Tag(course));
        }
        showMatchingTags();
    }

    private void loadTopics()
    {
        NetworkPresenter.getTopics(this, networkId, FIRST_PAGE, PAGE_SIZE, this::onTopicsLoaded, this::onLoadFailed);
    }

    private void onTopicsLoaded(ListData<TopicData> data)
    {
        for (TopicData topic : data.items)
        {
            allTags.add(new Tag(topic));
        }
        showMatchingTags();
    }

    /**
     * Tags already loaded stay listed; the error is logged and shown.
     */
    private void onLoadFailed(CommandError error)
    {
        Timber.w("Failed to load tags: %s", error.getMessage());
        DialogHelper.showErrorDialog(error);
    }

    /**
     * Shows the tags whose name contains the typed text, ignoring case.
     */
    private void showMatchingTags()
    {
        // Responses can arrive after the view is gone, when the search field can no longer be
        // read.
        if (!isViewAvailable())
        {
            return;
        }

        // Typing " Des" gives the query "des", which matches "Design Circle". An empty query
        // matches every tag that has a name, and tags with a null name are never shown.
        String query = mSearchEditText.getTrimmedText().toLowerCase();
        shownTags.clear();
        for (Tag tag : allTags)
        {
            if (tag.getName() != null && tag.getName().toLowerCase().contains(query))
            {
                shownTags.add(tag);
            }
        }

        adapter.notifyDataSetChanged();
        // The empty text is shown only when no tag matches.
        ViewHelper.toggleViews(shownTags.isEmpty(), mEmptyTextView);
    }

//*********************************************************************************************************************
// SELECTION
//*********************************************************************************************************************

    /**
     * A new space drops the draft's topic, which belongs to the space it was picked in.
     */
    private void onTagClicked(Tag tag)
    {
        DraftPost draftPost = AppModel.getInstance().getDraftPost();

        // The topic is dropped only when the new space's id differs from the draft's current
        // owning space. Picking the same space again keeps its topic.
        if (type == TYPE_SPACE && draftPost.getOwningSpaceTag().getId() != tag.getId())
        {
            draftPost.removeTopicTag();
        }
        draftPost.addTag(tag);

        // An absent request id falls back to "".
        MBFragment.postResult(getArgumentSafe(ARGUMENT_RESULT_REQUEST_ID, ""), tag);
        // Going back closes the picker after the result is posted.
        FragmentNavigator.handleBackPressed();
    }

    private boolean isSelected(Tag tag)
    {
        // Tags are compared by id; with no selected tag, nothing is highlighted.
        return selectedTag != null && selectedTag.getId() == tag.getId();
    }

//*********************************************************************************************************************
// CLASSES
//*********************************************************************************************************************

    private class SearchWatcher implements TextWatcher
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            showMatchingTags();
        }
    }

    private class TagAdapter extends RecyclerView.Adapter<TagViewHolder>
    {
        @NonNull
        @Override
        public TagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            return new TagViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull TagViewHolder holder, int position)
        {
            Tag tag = shownTags.get(position);
            holder.title.setText(tag.getName());
            // The selected tag is drawn in grey_1, the others in grey_4.
            holder.title.setTextColor(ViewHelper.getColor(isSelected(tag) ? R.color.grey_1 : R.color.grey_4));
            // The listener is set on every bind because holders are reused for other positions;
            // the lambda captures this position's tag.
            holder.itemView.setOnClickListener(v -> onTagClicked(tag));
        }

        @Override
        public int getItemCount()
        {
            return shownTags.size();
        }
    }

    private static class TagViewHolder extends RecyclerView.ViewHolder
    {
        private final TextView title;

        private TagViewHolder(View itemView)
        {
            super(itemView);
            // The title view is looked up once per holder, not on each bind.
            title = itemView.findViewById(R.id.item_title);
        }
    }
}
