/*
 * Caches the child views of a link preview so callers can fill them without repeated lookups.
 * Unlike the other holders it is not a RecyclerView.ViewHolder. It takes an existing
 * RelativeLayout, keeps it in linkLayout and resolves each child by id from it once. A child
 * absent from that layout leaves its field null.
 */
package com.syrino.android.views.holders;

import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syrino.android.R;
import com.syrino.android.views.ui.AsyncImageView;
import com.syrino.android.views.ui.CustomTextView;

public class LinkViewHolder
{
    public RelativeLayout linkLayout;
    public AsyncImageView linkImageView;
    public RelativeLayout linkInfoLayout;
    public ImageView linkFileIconView;
    public CustomTextView linkTitleTextView;
    public CustomTextView linkDescriptionTextView;
    public AsyncImageView linkIconImageView;
    public CustomTextView linkSourceTextView;
    public ImageView linkPlayImageView;

    /**
     * Every lookup searches only inside the given layout, not the whole screen.
     */
    public LinkViewHolder(RelativeLayout linkLayout)
    {
        this.linkLayout = linkLayout;
        linkImageView = this.linkLayout.findViewById(R.id.link_imageview);
        linkInfoLayout = this.linkLayout.findViewById(R.id.link_info_layout);
        linkFileIconView = this.linkLayout.findViewById(R.id.link_file_icon);
        linkTitleTextView = this.linkLayout.findViewById(R.id.link_title_textview);
        linkDescriptionTextView = this.linkLayout.findViewById(R.id.link_content_textview);
        linkIconImageView = this.linkLayout.findViewById(R.id.link_icon_imageview);
        linkSourceTextView = this.linkLayout.findViewById(R.id.link_source_textview);
        linkPlayImageView = this.linkLayout.findViewById(R.id.link_play_imageview);
    }
}
