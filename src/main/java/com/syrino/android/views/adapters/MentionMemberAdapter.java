/*
 * Supplies a paginated list of members matching the keywords typed for a mention, fetching pages
 * of 10 through NetworkPresenter on top of the paging in PaginatedRecyclerViewAdapter. setKeywords
 * clears the list and restarts paging; binding the trailing spinner row then calls fetchMoreItems.
 * Each request is tagged with the keywords current when it was sent. Results whose keywords no
 * longer match are dropped. Accepted results are appended and the whole list is handed to the
 * result callback. Choosing a row inserts the mention into the edit text.
 */
package com.syrino.android.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.syrino.android.R;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.data.MemberMention;
import com.syrino.android.models.global.AppModel;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.network.NetworkPresenter;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.CustomEditText;
import com.syrino.android.views.ui.CustomTextView;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MentionMemberAdapter extends PaginatedRecyclerViewAdapter<MemberMention, MentionMemberAdapter.ViewHolder>
{
    private String keywords = "";
    private MNConsumer<List<MemberMention>> resultCallback;
    /**
     * Holds the keywords of the latest accepted request that returned nothing. It is null before
     * any such result and becomes null again once an accepted request returns members.
     */
    private String lastNoResultKeywords;

    private MBFragment fragment;
    private CustomEditText editText;

    public class ViewHolder extends PaginatedRecyclerViewAdapter.ViewHolder
    {
        public final CustomTextView nameTextView;
        public final AsyncCircularImageView avatarImageview;
        public final RelativeLayout contentLayout;
        public final ProgressBar spinner;

        public ViewHolder(View view)
        {
            super(view);
            nameTextView = (CustomTextView)view.findViewById(R.id.name_text_view);
            avatarImageview = (AsyncCircularImageView)view.findViewById(R.id.avatar_image_view);
            contentLayout = (RelativeLayout)view.findViewById(R.id.content_layout);
            spinner = (ProgressBar)view.findViewById(R.id.progress_bar);

            ColorPainter.paintLoadingProgressBar(spinner, R.color.grey_4);
        }

        @Override
        public View getLoadingView()
        {
            return spinner;
        }

        @Override
        public View getContentView()
        {
            return contentLayout;
        }
    }

    public void setKeywords(String keywords, MNConsumer<List<MemberMention>> callback)
    {
        this.keywords = keywords;
        // reset empties the items and sets hasMore back to true, so after the notify the list
        // holds only the spinner row, and binding that row starts the first page for the new
        // keywords.
        reset();
        notifyDataSetChanged();
        resultCallback = callback;
    }

    public String getLastNoResultKeywords()
    {
        return lastNoResultKeywords;
    }

    public MentionMemberAdapter(MBFragment fragment, CustomEditText editText)
    {
        this.fragment = fragment;
        this.editText = editText;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mention_member_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindPaginatedViewHolder(ViewHolder holder, int position)
    {
        // The base class calls this only for real rows, never for the trailing spinner row, so the
        // index is always inside mItems.
        MemberMention member = mItems.get(position);
        holder.avatarImageview.load(member.getAvatarUrl());

        holder.nameTextView.setText(member.getFullName());
        holder.itemView.setOnClickListener(view -> this.onMentionSelected(member, view));
    }

    private void onMentionSelected(MemberMention mention, View view)
    {
        // When the draft post is a question, a question mark is appended after the inserted
        // mention.
        editText.insertMention(mention);
        if ( AppModel.getInstance().getDraftPost().isQuestion() )
        {
            editText.appendQuestionMark();
        }
    }

    @Override
    protected void fetchMoreItems()
    {
        // Remember the keywords of this request so stale results can be ignored
        String requestKeywords = keywords;
        // fetch has already incremented the page, so the first request after setKeywords asks for
        // page 1.
        NetworkPresenter.getMembersForMention(fragment, getPage(), getNumberPerPageForFetch(), requestKeywords,
                (results) -> this.onKeywordResults(requestKeywords, results),
                this::onFetchFail);
    }

    private void onKeywordResults(String keywords, List<MemberMention> memberMentions)
    {
        // StringUtils.equals is null-safe. If "jo" is typed and then "joh", late results for "jo"
        // fail this check and are ignored.
        if (StringUtils.equals(keywords, this.keywords))
        {
            onFetchSuccess(memberMentions);
            // The callback receives the full accumulated list, not just the page that arrived.
            resultCallback.accept(getItems());

            if (memberMentions.isEmpty())
            {
                lastNoResultKeywords = keywords;
            }
            else
            {
                lastNoResultKeywords = null;
            }
        }
    }

    @Override
    protected int getNumberPerPageForFetch()
    {
        // A page of fewer than 10 results tells the base class that there is nothing more to load.
        return 10;
    }
}
