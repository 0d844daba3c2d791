/*
 * Shows a horizontal, scrollable row of presence items from a PresenceBarModel, optionally ending
 * in a more cell. onInitializeLayout builds the adapter and a horizontal LinearLayoutManager.
 * onPopulateView tells the adapter its data changed, and binding reads items directly from the
 * shared model. Each bound cell applies the current SMALL or LARGE style, so a style change
 * reaches cells as they are next bound. Taps on an item, its button or the more cell go to the
 * matching optional listener together with this component.
 */
package com.syrino.android.views.component.content.shared;

import static com.syrino.android.views.utils.ViewHelper.alterMargins;
import static com.syrino.android.views.utils.ViewHelper.alterViewDimensions;
import static com.syrino.android.views.utils.ViewHelper.getDimen;
import static com.syrino.android.views.utils.ViewHelper.removeViews;
import static com.syrino.android.views.utils.ViewHelper.setOnClickToViews;
import static com.syrino.android.views.utils.ViewHelper.showViews;
import static com.syrino.android.views.utils.ViewHelper.toggleViews;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.IntDef;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.syrino.android.R;
import com.syrino.android.models.component.content.shared.PresenceBarModel;
import com.syrino.android.presenters.callbacks.MNBiConsumer;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.views.component.BaseComponent;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.IndicatorView;
import com.syrino.android.views.ui.MBRecyclerView;
import com.syrino.android.views.ui.SpinnerView;
import com.syrino.android.views.utils.AnimationHelper;
import com.syrino.android.views.utils.ViewHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PresenceBarComponent extends BaseComponent<PresenceBarComponent, PresenceBarModel>
{
    /**
     * The same instance is handed to the adapter, so the component and the adapter read the same
     * items.
     */
    private final PresenceBarModel model;

    /**
     * No default is assigned, so the field starts at 0, which is Style.SMALL.
     */
    private int                                             style;
    private MNBiConsumer<PresenceBarComponent, PresenceBarModel.Item> itemClickListener;
    private MNConsumer<PresenceBarComponent>                moreClickListener;
    private MNBiConsumer<PresenceBarComponent, PresenceBarModel.Item> itemButtonClickListener;

    private PresenceBarAdapter adapter;

    @BindView(R.id.presence_recycler)
    MBRecyclerView mRecyclerView;

    /**
     * Available styles for this component
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({Style.SMALL, Style.LARGE})
    public @interface Style
    {
        int SMALL = 0;
        int LARGE = 1;
    }

    public PresenceBarComponent(PresenceBarModel model)
    {
        super(model);
        this.model = model;
    }

    /**
     * Sets the style for the presence bar component
     */
    public PresenceBarComponent setStyle(@Style int style)
    {
        this.style = style;
        return this;
    }

    /**
     * Sets the click listener that will be fired when a presence item is tapped
     */
    public PresenceBarComponent setItemClickListener(MNBiConsumer<PresenceBarComponent, PresenceBarModel.Item> itemClickListener)
    {
        this.itemClickListener = itemClickListener;
        return this;
    }

    /**
     * Sets a click listener for presence item buttons
     */
    public PresenceBarComponent setItemButtonClickListener(MNBiConsumer<PresenceBarComponent, PresenceBarModel.Item> itemButtonClickListener)
    {
        this.itemButtonClickListener = itemButtonClickListener;
        return this;
    }

    /**
     * Sets the callback to fire when the more (...) icon is clicked
     */
    public PresenceBarComponent setMoreClickListener(MNConsumer<PresenceBarComponent> moreClickListener)
    {
        this.moreClickListener = moreClickListener;
        return this;
    }

    @Override
    protected void onInitializeLayout(View rootView)
    {
        detachRootViewClickListener();
        // The adapter is created only here, and onPopulateView calls it, so initialization must
        // run before populate or that call meets a null adapter.
        adapter = new PresenceBarAdapter(model);
        mRecyclerView.setAdapter(adapter);
        // With reverseLayout false, item 0 sits at the start edge, which is where the first-item
        // margin is applied.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    @Override
    protected void onRenderLayout()
    {
    }

    @Override
    protected void onPopulateView()
    {
        // Rebinds every cell, the more cell included, from the model's current state.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutResource()
    {
        return R.layout.component_presence_bar;
    }

    public class PresenceBarAdapter extends RecyclerView.Adapter<ViewHolder>
    {
        private final PresenceBarModel model;

        public PresenceBarAdapter(PresenceBarModel model)
        {
            this.model = model;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // attachToRoot is false because RecyclerView adds the cell itself; passing parent
            // still lets the item layout's params resolve.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_presence_bar_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position)
        {
            // Holders are recycled, so the style is reapplied on each bind rather than once at
            // creation.
            holder.applyStyle();

            // Positions below the model's item count are real items. The one extra position from
            // getItemCount falls through to the more cell. Example: 3 items with the more icon
            // give 4 rows, and position 3 becomes the more cell.
            if (position < model.getItemCount())
            {
                final PresenceBarModel.Item item = model.getItem(position);
                // Every item cell starts collapsed; toggleExpand only acts in LARGE style.
                holder.toggleExpand(false);
                holder.toggleIndicator(item.showIndicator());

                // Both views are reset because a recycled holder may last have shown the more
                // cell.
                showViews(holder.avatarView);
                removeViews(holder.iconView);

                // Only the first cell gets the model's first-item margin. Other cells are set back
                // to 0, so a recycled first cell does not carry the margin to another position.
                if (position == 0)
                {
                    alterMargins(holder.rootView, getModel().getFirstItemMargin(), null, null, null);
                }
                else
                {
                    alterMargins(holder.rootView, 0, null, null, null);
                }

                holder.avatarView.load(item.getAvatarUrl());
                holder.titleTextView.setText(item.getTitle());

                toggleViews(item.hasButton(), holder.buttonLayout);
                if (item.hasButton())
                {
                    // The label comes from the model for this item's button state.
                    holder.buttonTextView.setText(model.getButtonText(item.getButtonState()));
                    // The lambdas capture this item, and each rebind replaces them with handlers
                    // for the newly bound item.
                    setOnClickToViews(view -> onItemButtonClicked(item, view),
                                      holder.buttonLayout, holder.buttonTextView);
                }

                setOnClickToViews(view -> onItemClicked(item, view), holder.rootView);

                // Returning here keeps item cells out of the more-cell setup below.
                return;
            }

            // More cell: clears every item-specific part a recycled holder might still show, then
            // sets the model's more icon and the more handler.
            showViews(holder.iconView);
            removeViews(holder.avatarView);
            alterMargins(holder.rootView, 0, null, null, null);
            holder.titleTextView.setText(null);
            toggleViews(false, holder.buttonLayout);
            holder.toggleExpand(false);
            holder.toggleIndicator(false);
            holder.iconView.setImageResource(model.getMoreIconResId());
            setOnClickToViews(this::onMoreClicked, holder.rootView);
        }

        private void onItemButtonClicked(PresenceBarModel.Item item, View view)
        {
            if (itemButtonClickListener != null)
            {
                itemButtonClickListener.accept(PresenceBarComponent.this, item);
            }
        }

        private void onItemClicked(PresenceBarModel.Item item, View view)
        {
            if (itemClickListener != null)
            {
                itemClickListener.accept(PresenceBarComponent.this, item);
            }
        }

        private void onMoreClicked(View view)
        {
            if (moreClickListener != null)
            {
                moreClickListener.accept(PresenceBarComponent.this);
            }
        }

        @Override
        public int getItemCount()
        {
            // Adds one slot for the more cell when the model asks for it. With 0 items and the
            // more icon, the bar shows only that cell.
            return model.shouldShowMoreIcon() ? model.getItemCount() + 1 : model.getItemCount();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Looked up once by id per inflated cell and reused on every bind of this holder.
         */
        private final View                   rootView;
        private final FrameLayout            imageLayout;
        private final AsyncCircularImageView avatarView;
        private final ImageView              iconView;
        private final IndicatorView          indicatorView;
        private final RelativeLayout         detailLayout;
        private final CustomTextView         titleTextView;
        private final RelativeLayout         buttonLayout;
        private final CustomTextView         buttonTextView;
        private final SpinnerView            spinnerView;

        public ViewHolder(View rootView)
        {
            super(rootView);

            this.rootView = rootView;

            this.imageLayout = rootView.findViewById(R.id.image_layout);
            this.avatarView = rootView.findViewById(com.syrino.techaviv.R.id.avatar);
            this.iconView = rootView.findViewById(butterknife.R.id.icon);
            this.indicatorView = rootView.findViewById(R.id.indicator);
            this.detailLayout = rootView.findViewById(R.id.detail_layout);
            this.titleTextView = rootView.findViewById(butterknife.R.id.title);
            this.buttonLayout = rootView.findViewById(R.id.button_layout);
            this.buttonTextView = rootView.findViewById(R.id.button_text);
            this.spinnerView = rootView.findViewById(com.syrino.techaviv.R.id.spinner);
        }

        /**
         * Picks top margin, image edge and icon edge for the style; any value other than SMALL or
         * LARGE leaves all three at 0. Example: LARGE gives the 8dp, 64dp and 24dp dimensions.
         */
        public void applyStyle()
        {
            int topMargin = 0;
            int imageSize = 0;
            int iconSize = 0;

            switch (style)
            {
                case Style.SMALL:
                    topMargin = getDimen(R.dimen.pixel_5dp);
                    imageSize = getDimen(R.dimen.pixel_40dp);
                    iconSize = getDimen(R.dimen.pixel_16dp);
                    break;
                case Style.LARGE:
                    topMargin = getDimen(R.dimen.pixel_8dp);
                    imageSize = getDimen(R.dimen.pixel_64dp);
                    iconSize = getDimen(R.dimen.pixel_24dp);
                    break;
            }

            alterMargins(rootView, null, topMargin, null, null);
            // imageLayout and avatarView get the same square size. The indicator colour is color_7
            // in both styles.
            alterViewDimensions(imageSize, imageSize, imageLayout, avatarView);
            alterViewDimensions(iconView, iconSize, iconSize);
            indicatorView.setCustomColor(ViewHelper.getColor(R.color.color_7));
        }

        public void toggleIndicator(boolean show)
        {
            toggleViews(show, indicatorView);
        }

        /**
         * Spinner and button label are shown one at a time: showing the spinner hides the label,
         * and hiding it shows the label.
         */
        public void toggleSpinner(boolean showing)
        {
            toggleViews(showing, spinnerView);
            toggleViews(!showing, buttonTextView);
        }

        public void toggleExpand(boolean expanded)
        {
            // Expand and collapse run only in LARGE; in SMALL the detail layout is left as it is.
            if (style != PresenceBarComponent.Style.LARGE)
            {
                return;
            }

            if (expanded)
            {
                AnimationHelper.expandView(detailLayout, null);
            }
            else
            {
                AnimationHelper.collapseView(detailLayout, null);
            }
        }
    }
}
