/*
 * Shows a horizontal strip of presence items from a PresenceBarModel, optionally ending in a "view
 * more" cell, with one callback for each kind of tap. The constructor stores the model.
 * onInitializeLayout builds a PresenceBarAdapter over that same model and attaches it to the list,
 * and onPopulateView asks the adapter to redraw. The adapter fills each cell through a ViewHolder,
 * which sizes the cell from the component's style field. Taps go through dispatch methods that
 * read the listener fields when the tap happens, so listeners set after layout still apply.
 */
package com.syrino.android.views.component.content.shared;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syrino.android.R;
import com.syrino.android.models.component.content.shared.PresenceBarModel;
import com.syrino.android.models.component.content.shared.PresenceBarModel.Item;
import com.syrino.android.presenters.callbacks.MNBiConsumer;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.views.component.BaseComponent;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.HorizontalListView;
import com.syrino.android.views.ui.IndicatorView;
import com.syrino.android.views.ui.SpinnerView;
import com.syrino.android.views.utils.ViewHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PresenceBarLegacyComponent extends BaseComponent<PresenceBarLegacyComponent, PresenceBarModel>
{
    /**
     * These values are read by applyStyle. Because style is an int field, a component whose
     * setStyle is never called uses 0, which is SMALL.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Style
    {
        int SMALL = 0;
        int LARGE = 1;
    }

    /**
     * getItemViewType returns MEMBER for positions backed by a model item and VIEW_MORE for the
     * extra trailing cell.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ItemViewType
    {
        int MEMBER = 0;
        int VIEW_MORE = 1;
    }

    @BindView(R.id.presence_list_view)
    HorizontalListView mListView;

    private int style;

    private MNBiConsumer<PresenceBarLegacyComponent, Item> itemClickListener;
    private MNBiConsumer<PresenceBarLegacyComponent, Item> itemButtonClickListener;
    private MNConsumer<PresenceBarLegacyComponent> moreClickListener;
    private PresenceBarAdapter adapter;
    /**
     * Kept here as well as passed to the superclass because onInitializeLayout builds the adapter
     * from this reference.
     */
    private final PresenceBarModel presenceBarModel;

    /**
     * ViewHolder.applyStyle reads this on every getView, so a new value shows once the list
     * redraws, for example after onPopulateView.
     */
    public PresenceBarLegacyComponent setStyle(@Style int style)
    {
        this.style = style;
        return this;
    }

    public PresenceBarLegacyComponent setItemClickListener(MNBiConsumer<PresenceBarLegacyComponent, Item> itemClickListener)
    {
        this.itemClickListener = itemClickListener;
        return this;
    }

    public PresenceBarLegacyComponent setItemButtonClickListener(MNBiConsumer<PresenceBarLegacyComponent, Item> itemButtonClickListener)
    {
        this.itemButtonClickListener = itemButtonClickListener;
        return this;
    }

    public PresenceBarLegacyComponent setMoreClickListener(MNConsumer<PresenceBarLegacyComponent> moreClickListener)
    {
        this.moreClickListener = moreClickListener;
        return this;
    }

    public PresenceBarLegacyComponent(PresenceBarModel presenceBarModel)
    {
        super(presenceBarModel);
        this.presenceBarModel = presenceBarModel;
    }

    @Override
    protected int getLayoutResource()
    {
        return R.layout.component_presence_bar_legacy;
    }

    @Override
    protected void onInitializeLayout(View view)
    {
        detachRootViewClickListener();
        // The adapter and the component share one model object, so onPopulateView only signals a
        // change and passes no new data.
        adapter = new PresenceBarAdapter(presenceBarModel);
        mListView.setAdapter(adapter);
        mListView.setOvershootEnabled(false);
    }

    @Override
    protected void onRenderLayout()
    {

    }

    @Override
    protected void onPopulateView()
    {
        adapter.notifyDataSetChanged();
    }

    public class PresenceBarAdapter extends BaseAdapter
    {
        private final PresenceBarModel model;

        public PresenceBarAdapter(PresenceBarModel model)
        {
            this.model = model;
        }

        @Override
        public int getCount()
        {
            // One extra cell is reserved for the more icon. With 5 items and the icon enabled, the
            // list has 6 cells, and position 5 is VIEW_MORE.
            return model.shouldShowMoreIcon() ? model.getItemCount() + 1 : model.getItemCount();
        }

        @Override
        public Item getItem(int position)
        {
            return model.getItem(position);
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public int getItemViewType(int position)
        {
            if (position < model.getItemCount()) return ItemViewType.MEMBER;
            else
            {
                return ItemViewType.VIEW_MORE;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // A view with no tag is inflated fresh, so every cell used below carries a ViewHolder.
            // Otherwise the tagged holder is reused.
            if (convertView == null || convertView.getTag() == null)
            {
                convertView = mInflater.inflate(R.layout.component_presence_bar_item, parent, false);

                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            // Style is reapplied on every bind, including recycled cells, so a cell inflated under
            // an earlier style picks up the current one.
            holder.applyStyle();

            if (getItemViewType(position) == ItemViewType.MEMBER)
            {
                Item item = model.getItem(position);
                // The detail layout appears only when the bar has 3 items or fewer. With 4 items,
                // it is removed from every member cell.
                holder.toggleExpand(model.getItemCount() <= 3);
                holder.toggleIndicator(item.showIndicator());
                // Avatar and icon are both set on every bind because a recycled cell may last have
                // shown the more cell.
                ViewHelper.showViews(holder.mAvatar);
                ViewHelper.removeViews(holder.mIcon);
    
                // Only position 0 gets the model's first-item margin as the first padding
                // argument. Other positions get 0, so a recycled cell that was once first drops
                // that offset.
                if(position == 0)
                    ViewHelper.alterPadding(holder.rootView, getModel().getFirstItemMargin(), null, null, null);
                else //Reset the padding
                    ViewHelper.alterPadding(holder.rootView, 0, null, null, null);
    
                holder.mAvatar.load(item.getAvatarUrl());
                holder.mTitle.setText(item.getTitle());
    
                // The button layout's visibility follows hasButton on every bind. Its text and
                // click handler are set only when the item has a button.
                ViewHelper.toggleViews(item.hasButton(), holder.mButtonLayout);
                if (item.hasButton())
                {
                    holder.mButtonText.setText(model.getButtonText(item.getButtonState()));
                    // The lambda captures this bind's item, and handlers are replaced on each
                    // bind, so a recycled cell reports the item it currently shows.
                    ViewHelper.setOnClickToViews(v-> dispatchItemButtonClick(item, v), holder.mButtonLayout, holder.mButtonText);
                }
    
                ViewHelper.setOnClickToViews(v-> dispatchItemClick(item, v), holder.rootView);
            }
            else
            {
                // The more cell hides the avatar, details and indicator and resets padding, which
                // undoes whatever a recycled member cell had set.
                ViewHelper.showViews(holder.mIcon);
                ViewHelper.removeViews(holder.mAvatar);
                holder.toggleExpand(false);
                holder.toggleIndicator(false);
                ViewHelper.alterPadding(holder.rootView, 0, null, null, null);
                holder.mIcon.setImageResource(model.getMoreIconResId());
    
                ViewHelper.setOnClickToViews(this::dispatchMoreClick, holder.rootView);
            }

            return convertView;
        }

        /**
         * Each dispatcher checks its listener at tap time and does nothing when none is set. Only
         * the component and the item are passed on, not the tapped view.
         */
        private void dispatchItemButtonClick(Item item, View v)
        {
            if(itemButtonClickListener != null)
            {
                itemButtonClickListener.accept(PresenceBarLegacyComponent.this, item);
            }
        }

        private void dispatchItemClick(Item item, View v)
        {
            if(itemClickListener != null)
            {
                itemClickListener.accept(PresenceBarLegacyComponent.this, item);
            }
        }

        private void dispatchMoreClick(View v)
        {
            if(moreClickListener != null)
            {
                moreClickListener.accept(PresenceBarLegacyComponent.this);
            }
        }
    }

    /**
     * Holds the views of one cell, bound from its root view and stored as that view's tag so
     * getView can reuse it.
     */
    public class ViewHolder
    {
        private final View rootView;
        @BindView(R.id.image_layout) FrameLayout mImageLayout;
        @BindView(com.syrino.techaviv.R.id.avatar) AsyncCircularImageView mAvatar;
        @BindView(butterknife.R.id.icon) ImageView mIcon;
        @BindView(R.id.indicator) IndicatorView mIndicator;
        @BindView(R.id.detail_layout) RelativeLayout mDetailLayout;
        @BindView(butterknife.R.id.title) CustomTextView mTitle;
        @BindView(R.id.button_layout) RelativeLayout mButtonLayout;
        @BindView(R.id.button_text) CustomTextView mButtonText;
        @BindView(com.syrino.techaviv.R.id.spinner) SpinnerView mSpinner;

        public ViewHolder(View rootView)
        {
            this.rootView = rootView;
            ButterKnife.bind(this, rootView);
        }

        public void applyStyle()
        {
            int rootViewTopPadding = 0;
            int imageLayoutDimen = 0;
            int iconDimen = 0;

            // Any value other than SMALL or LARGE leaves all three sizes at 0.
            switch(style)
            {
                case Style.SMALL:
                    rootViewTopPadding = ViewHelper.getDimen(R.dimen.pixel_5dp);
                    imageLayoutDimen = ViewHelper.getDimen(R.dimen.pixel_40dp);
                    iconDimen = ViewHelper.getDimen(R.dimen.pixel_16dp);
                    break;
                case Style.LARGE:
                    rootViewTopPadding = ViewHelper.getDimen(R.dimen.pixel_8dp);
                    imageLayoutDimen = ViewHelper.getDimen(R.dimen.pixel_64dp);
                    iconDimen = ViewHelper.getDimen(R.dimen.pixel_24dp);
                    break;
            }

            ViewHelper.alterPadding(rootView, null, rootViewTopPadding, null, null);
            // The image layout and avatar are sized from imageLayoutDimen in both dimensions, and
            // the icon from iconDimen.
            ViewHelper.alterViewDimensions(imageLayoutDimen, imageLayoutDimen, mImageLayout, mAvatar);
            ViewHelper.alterViewDimensions(mIcon, iconDimen, iconDimen);
            mIndicator.setCustomColor(ViewHelper.getColor(R.color.color_7));
        }

        public void toggleIndicator(boolean showIndicator)
        {
            ViewHelper.toggleViews(showIndicator, mIndicator);
        }

        /**
         * Shows either the spinner or the button text, never both.
         */
        public void toggleSpinner(boolean showSpinner)
        {
            ViewHelper.toggleViews(showSpinner, mSpinner);
            ViewHelper.toggleViews(!showSpinner, mButtonText);
        }

        public void toggleExpand(boolean isExpanded)
        {
            if(isExpanded)
            {
                ViewHelper.showViews(mDetailLayout);
            }
            else
            {
                ViewHelper.removeViews(mDetailLayout);
            }
        }
    }
}
