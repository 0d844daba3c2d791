/*
 * Lets the user pick any number of creator categories during network creation, showing each
 * SelectableCategory from the network registration as a row in a RecyclerView. The fragment and
 * its inner adapter share the categories list and change its entries in place. A row tap toggles
 * selection, and a selected custom row shows a text field whose value is written straight back to
 * its category. After each toggle, and while the custom text is nearly empty,
 * deliverPendingResults relabels the bottom bar's next button as Skip or Next from the selected
 * count. The next button hides the keyboard and continues onboarding, and a scroll listener fades
 * the separator in as the first row scrolls away.
 */
package com.syrino.android.views.fragments.onboarding.network;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syrino.android.R;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.data.NetworkRegistration;
import com.syrino.android.models.data.SelectableCategory;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.network.Analytics;
import com.syrino.android.presenters.utils.AppUtil;
import com.syrino.android.views.fragments.onboarding.BaseOnboardingLegacyFragment;
import com.syrino.android.views.ui.BottomBarView;
import com.syrino.android.views.ui.CustomEditText;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.MBRecyclerView;
import com.syrino.android.views.ui.SmoothScrollLinearLayoutManager;
import com.syrino.android.views.utils.ViewHelper;

import java.util.List;

import timber.log.Timber;

@SuppressWarnings("rawtypes") public class CreatorCategoryFragment extends BaseOnboardingLegacyFragment
{
    /**
     * These ids come from com.syrino.techaviv.R while the others come from
     * com.syrino.android.R. CreatorCategoryFragment_ViewBinding looks them up the same way, so
     * keep both in step.
     */
    @BindView(com.syrino.techaviv.R.id.recyclerView)  MBRecyclerView mRecyclerView;
    @BindView(R.id.bottom_bar)    BottomBarView mNavBar;
    @BindView(com.syrino.techaviv.R.id.title_textview)   CustomTextView mTitleTextView;
    @BindView(R.id.subtitle_textview) CustomTextView mSubtitleTextView;
    @BindView(R.id.separator)        View           mSeparator;

    /**
     * Kept so the scroll listener can ask for the first visible position and the view at position
     * 0.
     */
    private LinearLayoutManager         layoutManager;
    /**
     * Shared with the adapter; each SelectableCategory is changed in place by toggles and custom
     * text edits.
     */
    private List<SelectableCategory>    categories;
    /**
     * Hint for the custom text field, read once in onCreateView and reused on every bind.
     */
    private String                      hint;

    //region Lifecycle
    //*********************************************************************************************

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View result = inflater.inflate(R.layout.creator_category_fragment, container, false);
        // Views must be bound here before any of the bound fields below are touched; the unbinder
        // is kept in the base class field.
        mUnbinder = ButterKnife.bind(this, result);

        // Loaded before the adapter is set, since bindHolder and getItemCount read this list.
        categories = this.getNetworkRegistration().getCreatorCategories();

        mTitleTextView.setText(StringUtil.getString(R.string.describe_yourself));
        mSubtitleTextView.setText(StringUtil.getString(R.string.pick_as_many_apply));
        hint = StringUtil.getString(R.string.describe_yourself);

        mNavBar.setProgress(getCurrentProgress());
        // The next button runs runCachedUIActions, which hides the keyboard and continues
        // onboarding.
        mNavBar.setOnNextClickListener(this::runCachedUIActions);

        layoutManager = new SmoothScrollLinearLayoutManager(mRecyclerView.getContext(), LinearLayoutManager.VERTICAL, 1);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(new RecyclerViewAdapter());

        // Sets the first next-button label from the categories that are already selected, for
        // example Skip when none are.
        deliverPendingResults();

        Analytics.sendEvent("visited network_create_funnel",
                "visit",
                "network_create_funnel",
                "network_create_categories");

        return result;
    }

    private void runCachedUIActions()
    {
        Timber.d("Next Button Clicked");

        AppUtil.hideKeyboard();
        continueOnboarding();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Added on every resume and cleared in onPause, so one such listener is attached per
        // resumed period.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);

                // Once row 0 is no longer the first visible row, the separator is fully opaque.
                if (layoutManager.findFirstVisibleItemPosition() >= 1)
                {
                    mSeparator.setAlpha(1f);
                }
                else
                {
                    // Otherwise the alpha is one minus the value getHeightPercent gives for row 0,
                    // so a value of 0.6 gives alpha 0.4.
                    mSeparator.setAlpha(1f - ViewHelper.calculateVisibility(layoutManager.findViewByPosition(0)).getHeightPercent());
                }
            }
        });
    }

    @Override
    public void onPause()
    {
        // This removes every scroll listener on the view, not only the one added in onResume.
        mRecyclerView.clearOnScrollListeners();
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        AppUtil.hideKeyboard();
        super.onDestroy();
    }

    //endregion Lifecycle

    //region Internal
    //*********************************************************************************************
    private void deliverPendingResults()
    {
        // The label reads Skip when no category is selected and Next once at least one is. It is
        // set on create, after each toggle, and from custom text changes.
        if (NetworkRegistration.getSelectedCategoriesCount(categories) == 0)
        {
            mNavBar.setNextButtonText(StringUtil.getString(R.string.skip));
        }
        else
        {
            mNavBar.setNextButtonText(StringUtil.getString(R.string.next));
        }
    }
    //endregion Internal

    //region Inner Classes
    //*********************************************************************************************
    @SuppressWarnings("unchecked")
    private class RecyclerViewAdapter extends RecyclerView.Adapter
    {
        /**
         * Each adapter callback hands off to a typed helper, casting to the inner ViewHolder that
         * inflateHolder creates.
         */
        @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)        { bindHolder((ViewHolder)holder, position); }
        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { return inflateHolder(parent, viewType); }
        @Override public void onViewRecycled(RecyclerView.ViewHolder holder)              { releaseHolder((ViewHolder) holder); }

        public ViewHolder inflateHolder(ViewGroup parent, int viewType)
        {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.selectable_category_item, parent, false);
            return new ViewHolder(view);
        }

        public void bindHolder(ViewHolder holder, int position)
        {
            SelectableCategory category = categories.get(position);

            // Both margins start at 0 so a recycled holder drops a margin set for another
            // position. The first row gets 32dp on top and the last row 32dp at the bottom. With a
            // single row, position 0 takes the first branch and gets only the top margin.
            int topMargin = 0;
            int bottomMargin = 0;
            if ( position == 0)
            {
                topMargin = ViewHelper.getDimen(R.dimen.pixel_32dp);
            }
            else if( position == categories.size() - 1 )
            {
                bottomMargin = ViewHelper.getDimen(R.dimen.pixel_32dp);
            }

            ViewHelper.alterMargins(holder.itemView,
                    null,
                    null,
                    topMargin,
                    bottomMargin);

            // A selected row shows the select icon, plus the text field and counter when it is the
            // custom category. An unselected row shows only the unselect icon, tinted translucent
            // white.
            if (category.isSelected())
            {
                ViewHelper.showViews(holder.selectIcon);
                ViewHelper.removeViews(holder.unselectIcon);

                if (category.isCustom())
                {
                    ViewHelper.showViews(holder.customEdit, holder.remainingCountView);
                    // The stored value is set before the watcher is added, so filling the field
                    // here does not reach onCustomTextChanged through this bind's watcher.
                    holder.customEdit.setText(category.getValue());
                    holder.customEdit.setHint(hint);
                    // The 150-character cap matches the figure remainingCharCount subtracts from.
                    holder.customEdit.setMaxLength(150);
                    holder.remainingCountView.setText(remainingCharCount(holder.customEdit.getTrimmedText()));
                    // The watcher is kept on the holder so releaseHolder can detach it when the
                    // row is recycled.
                    holder.textWatcher = holder.customEdit.addAfterTextChangedWatcher(e ->
                                    onCustomTextChanged(holder, category, e));

                    holder.customEdit.setOnFocusChangeListener((v, hasFocus) ->
                            onCustomFocusChanged(holder, v, hasFocus));
                }
                else
                {
                    ViewHelper.removeViews(holder.customEdit, holder.remainingCountView);
                }
            }
            else
            {
                ViewHelper.showViews(holder.unselectIcon);
                ViewHelper.removeViews(holder.selectIcon, holder.customEdit, holder.remainingCountView);
                ColorPainter.paint(holder.unselectIcon, R.color.white_alpha20);
            }

            holder.descriptionView.setText(category.getTitle());
            // The listener keeps the position from this bind and passes it to onCategoryToggled.
            holder.itemView.setOnClickListener(v -> onCategoryToggled(category, position, holder, v));
        }

        /**
         * Each edit scrolls if the caret is on the last line, stores the untrimmed text as the
         * category value, and updates the counter from the trimmed text. The next-button label is
         * refreshed only while the trimmed text is at most one character long.
         */
        private void onCustomTextChanged(ViewHolder holder, SelectableCategory category, Editable e)
        {
            scrollIfCaretOnLastLine(holder);
            category.setValue(e.toString());
            holder.remainingCountView.setText(remainingCharCount(holder.customEdit.getTrimmedText()));
            if (holder.customEdit.getTrimmedText().length() <= 1)
            {
                deliverPendingResults();
            }
        }

        private void onCustomFocusChanged(ViewHolder holder, View v, boolean hasFocus)
        {
            // The field's background must be a GradientDrawable for these casts. Its 2dp stroke is
            // white while focused and translucent white otherwise.
            if (hasFocus)
            {
                ColorPainter.paintStroke((GradientDrawable) holder.customEdit.getBackground(), R.dimen.pixel_2dp, R.color.white);
                // Posted so the caret check runs after the focus change has been laid out.
                ViewHelper.viewPost(mRecyclerView, () -> scrollCaretOnFocus(holder));
            }
            else
                ColorPainter.paintStroke((GradientDrawable) holder.customEdit.getBackground(), R.dimen.pixel_2dp, R.color.white_alpha30);
        }

        private void scrollCaretOnFocus(ViewHolder holder)
        {
            scrollIfCaretOnLastLine(holder);
        }

        /**
         * Flips the category, rebinds its row and relabels the next button.
         */
        private void onCategoryToggled(SelectableCategory category, int position, ViewHolder holder, View v)
        {
            category.toggleSelection();
            notifyItemChanged(position);
            deliverPendingResults();
            // When the custom category has just been selected, the post waits for the rebind so
            // the field is shown. It then focuses the field, moves the caret to the end and posts
            // a further scroll check.
            if (category.isCustom() && category.isSelected())
            {
                ViewHelper.viewPost(mRecyclerView, () ->
                {
                    RecyclerView.ViewHolder found = mRecyclerView.findViewHolderForAdapterPosition(position);
                    // No holder is found when the row is not laid out; the instanceof check also
                    // rejects null, and the focus step is skipped.
                    if (!(found instanceof ViewHolder)) return;
                    ViewHolder bound = (ViewHolder) found;
                    bound.customEdit.requestFocus();
                    // Puts the caret at the end of the text, or at 0 when the field is empty. For
                    // example, "abc" gives offset 3.
                    bound.customEdit.setSelection(bound.customEdit.length());
                    ViewHelper.viewPost(mRecyclerView, () -> scrollCaretOnToggle(bound));
                });
            }
        }

        private void scrollCaretOnToggle(ViewHolder holder)
        {
            scrollIfCaretOnLastLine(holder);
        }

        /**
         * Detaches the watcher and focus listener so a recycled holder no longer writes into the
         * category it was bound to.
         */
        public void releaseHolder(ViewHolder holder)
        {
            holder.customEdit.removeTextChangedListener(holder.textWatcher);
            holder.customEdit.setOnFocusChangeListener(null);
            holder.textWatcher = null;
            super.onViewRecycled(holder);
        }

        @Override
        public int getItemCount()
        {
            // A null list shows no rows.
            return categories == null ? 0 : categories.size();
        }

        private void scrollIfCaretOnLastLine(ViewHolder holder)
        {
            // The layout is null until the field has been laid out, and then nothing scrolls.
            if (holder.customEdit.getLayout() == null) return;
            // Scrolls the list down by 1000 pixels only when the caret sits on the field's last
            // line.
            if (holder.customEdit.getLayout()
                          .getLineForOffset(holder.customEdit.getSelectionStart())
                == holder.customEdit.getLayout().getLineCount() - 1)
            {
                mRecyclerView.scrollBy(0, 1000);
            }
        }

        private String remainingCharCount(String entryValue)
        {
            // Characters left under the 150 cap, as text; a trimmed entry of 42 characters gives
            // 108.
            return String.valueOf(150 - entryValue.length());
        }

        /**
         * Views are looked up once per inflated row. textWatcher is the only mutable field, set
         * when a custom row is bound and cleared in releaseHolder.
         */
        public class ViewHolder extends RecyclerView.ViewHolder
        {
            final ImageView selectIcon;
            final ImageView unselectIcon;
            final CustomTextView descriptionView;
            final CustomEditText customEdit;
            final CustomTextView remainingCountView;
            TextWatcher textWatcher;

            public ViewHolder(View itemView)
            {
                super(itemView);
                selectIcon = itemView.findViewById(R.id.select_imageview);
                unselectIcon = itemView.findViewById(R.id.unselect_imageview);
                descriptionView = itemView.findViewById(com.syrino.techaviv.R.id.description_textview);
                customEdit = itemView.findViewById(R.id.custom_edittext);
                remainingCountView = itemView.findViewById(R.id.remaining_char_count_textview);
            }
        }
    }
    //endregion Inner Classes
}
