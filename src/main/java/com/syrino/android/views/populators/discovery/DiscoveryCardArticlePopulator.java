/*
 * Fills an article card's view holder from a post. It first sets up the shared bottom bar and
 * click targets through the base class, then sets the title, author name and avatar. It then picks
 * one of two layouts depending on whether the post has a main image. Both branches set view
 * visibility, name colour, title line count, title layout params and avatar border colour, so a
 * recycled holder does not keep these values from the post it showed before.
 */
package com.syrino.android.views.populators.discovery;

import android.widget.RelativeLayout;

import com.syrino.android.R;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.data.Post;
import com.syrino.android.models.data.User;
import com.syrino.android.models.utils.HtmlUtil;
import com.syrino.android.models.utils.ImgUtil;
import com.syrino.android.models.utils.MemberUtil;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.views.adapters.DiscoveryCardAdapter;
import com.syrino.android.views.adapters.DiscoveryCardAdapter.ArticleViewHolder;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.utils.ViewHelper;

public class DiscoveryCardArticlePopulator extends DiscoveryCardBasePopulator<ArticleViewHolder>
{
    public DiscoveryCardArticlePopulator(DiscoveryCardAdapter adapter, MBFragment fragment, ArticleViewHolder holder)
    {
        super(adapter, fragment, holder);
    }

    public void populate(Post post)
    {
        populateBottom(post);
        // The whole card area and the title both open the post, through the base class's post
        // listener.
        setClickHandler(post, mHolder.articleLayout, mHolder.articleTextView);

        // The title may hold HTML entities, so it is unescaped before display rather than shown
        // raw.
        mHolder.articleTextView.setText(HtmlUtil.unescapeHtml(post.postData.title));
        mHolder.articleNameTextView.setText(MemberUtil.getFullName(post.postData.creator));
        mHolder.articleAvatarImageView.load(post.postData.creator.avatarUrl);
        mHolder.articleAvatarImageView.setBorderOverlay(true);

        // The avatar gets a 2dp border only when the current user follows the creator. The else
        // branch resets the width to 0 so a recycled holder does not keep a border from an earlier
        // post.
        if (User.current().hasFollowedMember(post.postData.creator))
        {
            mHolder.articleAvatarImageView.setBorderWidth(ViewHelper.getDimen(R.dimen.pixel_2dp));
        }
        else
        {
            mHolder.articleAvatarImageView.setBorderWidth(0);
        }

        // An empty mainImageUrl means the post has no image. The field must not be null, since
        // isEmpty is called on it directly.
        if (!post.postData.mainImageUrl.isEmpty())
        {
            // Show background image
            ViewHelper.showViews(mHolder.articleBackgroundImageView, mHolder.articleDarkView);

            // The image is requested at a square size, 194dp by 194dp, through the path that
            // ImgUtil generates.
            mHolder.articleBackgroundImageView.load(ImgUtil.generateImagePath(post.postData.mainImageUrl,
                    ViewHelper.getDimen(R.dimen.pixel_194dp),
                    ViewHelper.getDimen(R.dimen.pixel_194dp)));

            mHolder.articleBackgroundImageView.mutateBackground(true);
            // Two of the four corner radii are set to 6dp and the other two to 0.
            mHolder.articleBackgroundImageView.setCornerRadius(ViewHelper.getDimen(R.dimen.pixel_6dp),
                    ViewHelper.getDimen(R.dimen.pixel_6dp), 0, 0);

            // The dark overlay is tinted black at 20% alpha so the white name and border stay
            // readable over the image.
            ColorPainter.paint(mHolder.articleDarkView.getBackground(), R.color.black_alpha20);

            mHolder.articleNameTextView.setTextColor(ViewHelper.getColor(R.color.white_alpha80));

            // The title is full width with wrapped height, 10dp side margins and a 5dp top margin,
            // and is anchored below the image view. A new params object replaces whatever layout
            // an earlier bind set.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(ViewHelper.getDimen(R.dimen.pixel_10dp), ViewHelper.getDimen(R.dimen.pixel_5dp), ViewHelper.getDimen(R.dimen.pixel_10dp), 0);
            params.addRule(RelativeLayout.BELOW, R.id.article_image_view);

            // Remove see textview
            ViewHelper.removeViews(mHolder.articleDescriptionTextView);

            // Set article title
            mHolder.articleTextView.setMaxLines(3);
            mHolder.articleTextView.setLayoutParams(params);
            mHolder.articleAvatarImageView.setBorderColor(ViewHelper.getColor(R.color.white_alpha60));
        }
        else
        {
            // Remove background image
            ViewHelper.removeViews(mHolder.articleBackgroundImageView, mHolder.articleDarkView);

            mHolder.articleNameTextView.setTextColor(ViewHelper.getColor(R.color.grey_3));

            // Without an image, the title is anchored below the author name instead, with a larger
            // 15dp top margin.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(ViewHelper.getDimen(R.dimen.pixel_10dp), ViewHelper.getDimen(R.dimen.pixel_15dp), ViewHelper.getDimen(R.dimen.pixel_10dp), 0);
            params.addRule(RelativeLayout.BELOW, R.id.article_name_text_view);

            // Show see article
            ViewHelper.showViews(mHolder.articleDescriptionTextView);
            mHolder.articleDescriptionTextView.setText(StringUtil.getString(R.string.see_article));

            // Set title up
            mHolder.articleTextView.setMaxLines(4);
            mHolder.articleTextView.setLayoutParams(params);
            mHolder.articleAvatarImageView.setBorderColor(ViewHelper.getColor(R.color.grey_5));
        }
    }
}
