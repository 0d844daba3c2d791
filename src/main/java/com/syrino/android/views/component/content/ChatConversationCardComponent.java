/*
 * Lays out a card of avatar, title, content, info text and a count badge, all read from a
 * ChatConversationCardModel. onInitializeLayout wires the root's long click to an optional
 * listener, onRenderLayout picks text colors from the READ or UNREAD style, and onPopulateView
 * fills each view and hides those the model has no data for. setStyle only stores the style, so
 * colors change on the next onRenderLayout call.
 */
package com.syrino.android.views.component.content;

import android.view.View;

import butterknife.BindView;

import com.syrino.android.R;
import com.syrino.android.models.component.content.ChatConversationCardModel;
import com.syrino.android.presenters.callbacks.MNResponder;
import com.syrino.android.views.component.BaseComponent;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.IndicatorView;
import com.syrino.android.views.utils.ViewHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.apache.commons.lang3.StringUtils;

public class ChatConversationCardComponent extends BaseComponent<ChatConversationCardComponent, ChatConversationCardModel>
{
    // region Constants
    @Retention(RetentionPolicy.SOURCE)
    public @interface Style
    {
        int READ = 1;
        int UNREAD = 2;
    }
    // endregion

    // region Interface Elements
    @BindView(R.id.item_imageview)  AsyncCircularImageView mAvartarImageView;
    @BindView(R.id.indicator_badge) IndicatorView mIndicatorBadge;
    @BindView(com.syrino.techaviv.R.id.title_textview)   CustomTextView mTitleTextView;
    @BindView(R.id.content_textview) CustomTextView mContentTextView;
    @BindView(R.id.info_textview)    CustomTextView mInfoTextView;
    // endregion

    private int                                mStyle = Style.UNREAD;
    private MNResponder<Boolean, ChatConversationCardComponent> mLongClickListener;
    /**
     * The same model given to the base class, kept here with its concrete type for the getters
     * below.
     */
    private ChatConversationCardModel model;

    public ChatConversationCardComponent(ChatConversationCardModel model)
    {
        super(model);
        this.model = model;
    }

    public ChatConversationCardComponent setStyle(@Style int style)
    {
        mStyle = style;
        return this;
    }

    public ChatConversationCardComponent setLongClickListener(MNResponder<Boolean, ChatConversationCardComponent> listener)
    {
        mLongClickListener = listener;
        return this;
    }

    @Override
    protected void onInitializeLayout(View view)
    {
        view.setOnLongClickListener(this::handleRootClick);
    }

    /**
     * Returns false when there is no listener, so the long click is not consumed; otherwise the
     * listener's answer decides.
     */
    private boolean handleRootClick(View view)
    {
        return mLongClickListener != null && mLongClickListener.accept(this);
    }

    @Override
    protected void onRenderLayout()
    {
        switch (mStyle)
        {
            case Style.READ:
                mTitleTextView.setTextColor(ViewHelper.getColor(R.color.grey_5));
                mContentTextView.setTextColor(ViewHelper.getColor(R.color.grey_5));
                break;
            case Style.UNREAD:
                mTitleTextView.setTextColor(ViewHelper.getColor(R.color.grey_1));
                mContentTextView.setTextColor(ViewHelper.getColor(R.color.grey_4));
                break;
        }
    }

    @Override
    protected void onPopulateView()
    {
        // A blank or null image URL falls back to the default avatar drawable.
        if(StringUtils.isNotBlank(model.getImageUrl()))
            mAvartarImageView.load(model.getImageUrl());
        else
            mAvartarImageView.setImageResource(R.drawable.greyed_default_avatar);

        // Text is set only when present, and visibility then hides the view, so an absent value
        // leaves the old text in a hidden view.
        if(model.hasTitle()) mTitleTextView.setText(model.getTitle());

        ViewHelper.toggleViews(model.hasTitle(), mTitleTextView);

        // HTML content wins over plain text when the model has both.
        if(model.hasContentHtmlText())
            mContentTextView.setTextAsHtml(model.getContentHtmlText());
        else if(model.hasContentText())
            mContentTextView.setText(model.getContentText());

        ViewHelper.toggleViews(model.hasContentText() || model.hasContentHtmlText()
                , mContentTextView);

        if(model.hasInfoText()) mInfoTextView.setText(model.getInfoText());

        ViewHelper.toggleViews(model.hasInfoText(), mInfoTextView);

        ViewHelper.toggleViews(model.hasIndicator(), mIndicatorBadge);

        // The count is set after the badge's visibility, and only when the model has an indicator.
        if(model.hasIndicator()) mIndicatorBadge.setCount(model.getIndicatorNumber());
    }

    @Override
    protected int getLayoutResource()
    {
        return R.layout.component_chat_conversation_card;
    }
}
