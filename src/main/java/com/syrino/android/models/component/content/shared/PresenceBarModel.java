/*
 * Holds the state for a horizontal bar of member avatars: a list of items, a map from button state
 * to button text, a left margin for the first item, and an optional trailing "more" icon.
 * syncFromMembersList rebuilds the items from members, and addItem puts any item that shows an
 * indicator at the front of the bar. Each item can carry a button state, and the view is expected
 * to turn that state into a label through getButtonText. Setters return the model so calls can be
 * chained.
 */
package com.syrino.android.models.component.content.shared;

import com.syrino.android.R;
import com.syrino.android.models.component.BaseComponentModel;
import com.syrino.android.models.json.data.MemberData;
import com.syrino.android.models.utils.MemberUtil;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.views.utils.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PresenceBarModel extends BaseComponentModel<PresenceBarModel>
{
    private Integer moreIconResId;
    private boolean showMoreIcon;
    /**
     * Indicator items sit before plain ones. Among indicator items, the most recently added comes
     * first, because each one is inserted at index 0.
     */
    private List<Item> items;
    /**
     * Button label per state value, shared by all items; a state with no entry reads back as null.
     */
    private HashMap<Integer, String> buttonTexts;
    /**
     * Pixels; 0 until one of the margin setters runs.
     */
    private int firstItemMargin;

    public PresenceBarModel()
    {
        this.items = new ArrayList<>();
        this.buttonTexts = new HashMap<>();
        this.firstItemMargin = 0;
    }

    public static PresenceBarModel fromMembersList( List<MemberData> memberDataList )
    {
        return new PresenceBarModel().syncFromMembersList( memberDataList );
    }

    /**
     * Replaces all current items, one per member, in list order apart from indicator items moving
     * to the front. The title puts the first and last name on separate lines, the avatar URL is
     * used as given, and the indicator shows when the member's clients list is not empty. The
     * member is kept as the item's data tag so a click can be traced back to it. The list, each
     * member and each clients list must be non-null.
     */
    public PresenceBarModel syncFromMembersList( List<MemberData> memberDataList )
    {
        this.items.clear();

        for( MemberData memberData : memberDataList )
        {
            addItem( StringUtil.addNewlines( MemberUtil.getFirstName( memberData ), MemberUtil.getLastName( memberData ) ),
                     memberData.avatarUrl,
                     !memberData.clients.isEmpty(),
                     memberData );
        }

        return this;
    }

    public boolean hasItems()
    {
        return !this.items.isEmpty();
    }

    public int getItemCount()
    {
        return this.items.size();
    }

    /**
     * Returns a copy, so adding to or removing from the result leaves the bar unchanged; the Item
     * objects themselves are shared.
     */
    public List<Item> getItems()
    {
        return new ArrayList<>( this.items );
    }

    public Item getItem( int index )
    {
        return this.items.get( index );
    }

    public PresenceBarModel addItem( String title, String avatarUrl, boolean showIndicator, Object dataTag )
    {
        return addItem( title, avatarUrl, showIndicator, dataTag, null );
    }

    /**
     * A null buttonState means the item has no button. Ordering example: adding A with no
     * indicator, then B and C with indicators, gives the order C, B, A.
     */
    public PresenceBarModel addItem( String title, String avatarUrl, boolean showIndicator, Object dataTag, Integer buttonState )
    {
        Item item = new Item().setTitle( title )
                              .setAvatarUrl( avatarUrl )
                              .setShowIndicator( showIndicator )
                              .setDataTag( dataTag )
                              .setButtonState( buttonState );

        if( showIndicator )
        {
            this.items.add( 0, item );
        }
        else
        {
            this.items.add( item );
        }

        return this;
    }

    public PresenceBarModel removeItem( int index )
    {
        this.items.remove( index );

        return this;
    }

    /**
     * Removes by equals, and Item does not override it, so only this exact instance is removed.
     */
    public PresenceBarModel removeItem( Item item )
    {
        this.items.remove( item );

        return this;
    }

    public boolean hasButtonStates()
    {
        return !this.buttonTexts.isEmpty();
    }

    public String getButtonText( int state )
    {
        return this.buttonTexts.get( state );
    }

    public PresenceBarModel mapButtonText( int state, String text )
    {
        this.buttonTexts.put( state, text );

        return this;
    }

    /**
     * Uses the string template lookup rather than the plain string lookup, so the text can be
     * formatted later.
     */
    public PresenceBarModel mapButtonText( int state,
                                           int textResId )
    {
        String template = StringUtil.getStringTemplate( textResId );
        return mapButtonText( state, template );
    }

    public int getFirstItemMargin()
    {
        return firstItemMargin;
    }

    public PresenceBarModel setFirstItemMargin( int marginPixels )
    {
        this.firstItemMargin = marginPixels;
        return this;
    }

    public PresenceBarModel setFirstItemMarginRes( int dimenResId )
    {
        int marginSizeInPixels = ViewHelper.getDimen( dimenResId );
        return setFirstItemMargin( marginSizeInPixels );
    }

    /**
     * Uses the 20dp dimension resource, converted to pixels when called.
     */
    public PresenceBarModel setFirstItemMarginDefault()
    {
        return setFirstItemMarginRes( R.dimen.pixel_20dp );
    }

    public boolean hasMoreIcon()
    {
        return this.moreIconResId != null;
    }

    /**
     * Call only after hasMoreIcon returns true; unboxing a null Integer throws
     * NullPointerException.
     */
    public int getMoreIconResId()
    {
        return this.moreIconResId;
    }

    public PresenceBarModel setMoreIconResId( int iconResId )
    {
        this.moreIconResId = iconResId;

        return this;
    }

    public PresenceBarModel setMoreIconChevron()
    {
        return setMoreIconResId( R.drawable.chevron_forward_16 );
    }

    /**
     * Both are needed: an icon resource must be set and showMoreIcon must be true, so setting the
     * icon alone does not show it.
     */
    public boolean shouldShowMoreIcon()
    {
        return hasMoreIcon() && this.showMoreIcon;
    }

    public PresenceBarModel setShowMoreIcon( boolean showMoreIcon )
    {
        this.showMoreIcon = showMoreIcon;

        return this;
    }

    /**
     * An inner, non-static class, so each Item keeps a reference to the PresenceBarModel that
     * created it.
     */
    public class Item
    {
        private String title;
        private String avatarUrl;
        private boolean showIndicator;
        private Integer buttonState;
        /**
         * Any caller object attached to the item; syncFromMembersList stores the MemberData here.
         */
        private Object dataTag;

        public Item()
        {

        }

        public boolean hasAvatar()
        {
            return StringUtils.isNotBlank( this.avatarUrl );
        }

        public String getAvatarUrl()
        {
            return this.avatarUrl;
        }

        public Item setAvatarUrl( String avatarUrl )
        {
            this.avatarUrl = avatarUrl;

            return this;
        }

        public boolean hasTitle()
        {
            return StringUtils.isNotBlank( this.title );
        }

        public String getTitle()
        {
            return this.title;
        }

        public Item setTitle( String title )
        {
            this.title = title;

            return this;
        }

        public boolean showIndicator()
        {
            return this.showIndicator;
        }

        public Item setShowIndicator( boolean showIndicator )
        {
            this.showIndicator = showIndicator;

            return this;
        }

        public boolean hasButton()
        {
            return this.buttonState != null;
        }

        /**
         * Call only when hasButton is true, because a null state cannot be unboxed to int.
         */
        public int getButtonState()
        {
            return this.buttonState;
        }

        public Item setButtonState( Integer buttonState )
        {
            this.buttonState = buttonState;

            return this;
        }

        public boolean hasDataTag()
        {
            return this.dataTag != null;
        }

        public Object getDataTag()
        {
            return this.dataTag;
        }

        public Item setDataTag( Object dataTag )
        {
            this.dataTag = dataTag;

            return this;
        }
    }
}
