/*
 * Holds the state for a fixed title bar: title text or avatar, a badge list, a row of avatars, and
 * left and right buttons. newInstance creates the model and runs setupDefaults, which picks the
 * left button icon from the fragment's navigation type. For each button a separate presence flag
 * is set by any setter that gives the button content and is cleared by its remove method. The view
 * reads that flag first, then the finer checks for text, icon, indicator count and enabled state.
 */
package com.syrino.android.models.component.headers;

import com.syrino.android.R;
import com.syrino.android.models.component.BaseComponentModel;
import com.syrino.android.models.data.AvatarItem;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.models.view.BadgeModel;
import com.syrino.android.views.dialogs.component.FullScreenContainerDialog;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.navigation.FragmentNavigator;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class FixedTitleHeaderModel extends BaseComponentModel<FixedTitleHeaderModel>
{
    private Class fragmentClass;

    private String  title;
    private String  titleAvatarUrl;
    /**
     * Starts empty so hasBadges can call size() safely; setBadges stores the given list itself, so
     * passing null makes hasBadges throw.
     */
    private List<BadgeModel> badges = new ArrayList<>();
    private ArrayList<AvatarItem> avatars = new ArrayList<>();

    /**
     * Zero means no icon; it is the value removeLeftButton writes back.
     */
    private int     leftButtonIcon;
    private String  leftButtonText;
    /**
     * Tracked apart from the icon and text, so a button can be hidden while its icon and text are
     * kept.
     */
    private boolean hasLeftButton;
    private boolean leftButtonCoachmark;

    private int     rightButtonIcon;
    private String  rightButtonText;
    private int     rightButtonIndicatorCount;
    private boolean rightButtonEnabled = true;
    private boolean hasRightButton;
    private boolean defaultVisible = true;

    public static FixedTitleHeaderModel newInstance(MBFragment fragment)
    {
        return new FixedTitleHeaderModel().setupDefaults(fragment);
    }

    /**
     * Can also run on an existing instance; it overwrites the fragment class and left icon and
     * marks the left button present. The branches match DynamicTitleHeaderModel.newInstance: menu
     * icon for drawer access, and for popups a back arrow when the dialog has a backstack or shows
     * another fragment, else a chevron.
     */
    public FixedTitleHeaderModel setupDefaults(MBFragment fragment)
    {
        Class fragmentClass = fragment.getClass();

        this.setFragmentClass(fragmentClass);

        if (FragmentNavigator.isDrawerAccess(fragmentClass))
        {
            this.setLeftButtonIcon(R.drawable.menu_show_24);
        }
        else if (FragmentNavigator.isPopupNavigation(fragmentClass))
        {
            if (FullScreenContainerDialog.hasBackstack() || !FullScreenContainerDialog.isCurrentFragment(fragment))
                this.setLeftButtonIcon(R.drawable.arrow_back_24);
            else
                this.setLeftButtonIcon(R.drawable.chevron_down_24);
        }
        else
        {
            this.setLeftButtonIcon(R.drawable.arrow_back_24);
        }

        return this;
    }

    public boolean hasFragmentClass()
    {
        return fragmentClass != null;
    }

    public Class getFragmentClass()
    {
        return this.fragmentClass;
    }

    public FixedTitleHeaderModel setFragmentClass(Class fragmentClass)
    {
        this.fragmentClass = fragmentClass;
        return this;
    }

    public boolean hasTitleAvatar()
    {
        return StringUtils.isNotBlank(titleAvatarUrl);
    }

    public String getTitleAvatarUrl()
    {
        return titleAvatarUrl;
    }

    public FixedTitleHeaderModel setTitleAvatar(String avatarUrl)
    {
        this.titleAvatarUrl = avatarUrl;
        return this;
    }

    public boolean hasTitle()
    {
        return StringUtils.isNotBlank(title);
    }

    public String getTitle()
    {
        return title;
    }

    public FixedTitleHeaderModel setTitle(String title)
    {
        this.title = title;
        return this;
    }

    public FixedTitleHeaderModel setTitle(int title)
    {
        return this.setTitle(StringUtil.getString(title));
    }

    public boolean hasBadges()
    {
        return badges.size() > 0;
    }

    public List<BadgeModel> getBadges()
    {
        return badges;
    }

    public FixedTitleHeaderModel setBadge(BadgeModel badge)
    {
        // Clears the current list in place, so if it came from setBadges the caller's own list is
        // emptied and refilled with this one badge.
        this.badges.clear();
        badges.add(badge);
        return this;
    }

    public FixedTitleHeaderModel setBadges(List<BadgeModel> badges)
    {
        this.badges = badges;
        return this;
    }

    public boolean hasLeftButton()
    {
        return hasLeftButton;
    }

    public boolean hasLeftButtonText()
    {
        return StringUtils.isNotBlank(leftButtonText);
    }

    public boolean hasLeftButtonCoachmark()
    {
        return leftButtonCoachmark;
    }

    public int getLeftButtonIcon()
    {
        return leftButtonIcon;
    }

    public String getLeftButtonText()
    {
        return leftButtonText;
    }

    public FixedTitleHeaderModel setLeftButtonIcon(int leftButtonIcon)
    {
        this.leftButtonIcon = leftButtonIcon;
        // Any call marks the button present, even with icon 0.
        this.hasLeftButton = true;
        return this;
    }

    public FixedTitleHeaderModel setLeftButtonText(String leftButtonText)
    {
        this.leftButtonText = leftButtonText;
        this.hasLeftButton = true;
        return this;
    }

    public FixedTitleHeaderModel setLeftIconBackArrow()
    {
        this.setLeftButtonIcon(R.drawable.arrow_back_24);
        return this;
    }

    public FixedTitleHeaderModel setHasLeftButton(boolean hasLeftButton)
    {
        // Changes only the flag; the icon and text stay stored and return if the flag is set true
        // again.
        this.hasLeftButton = hasLeftButton;
        return this;
    }

    public FixedTitleHeaderModel setShouldShowLeftButtonCoachmark(boolean showCoachmark)
    {
        this.leftButtonCoachmark = showCoachmark;
        return this;
    }

    public FixedTitleHeaderModel removeLeftButton()
    {
        // Leaves leftButtonText and the coachmark flag as they were, so hasLeftButtonText can
        // still be true after removal.
        leftButtonIcon = 0;
        hasLeftButton = false;
        return this;
    }

    public boolean hasRightButton()
    {
        return hasRightButton;
    }

    public boolean isRightButtonText()
    {
        return StringUtils.isNotBlank(rightButtonText);
    }

    /**
     * Tests for a nonzero icon; hasRightButton can be true while this is false, for example after
     * only setRightButtonText.
     */
    public boolean isRightButtonIcon()
    {
        return rightButtonIcon != 0;
    }

    public boolean isRightButtonIndicatorCount()
    {
        // Only positive counts show; setting 0 still marks the right button present but this check
        // stays false.
        return rightButtonIndicatorCount > 0;
    }

    public boolean isRightButtonEnable()
    {
        return rightButtonEnabled;
    }

    public String getRightButtonText()
    {
        return rightButtonText;
    }

    public int getRightButtonIcon()
    {
        return rightButtonIcon;
    }

    public int getRightButtonIndicatorCount()
    {
        return rightButtonIndicatorCount;
    }

    public FixedTitleHeaderModel setRightButtonIcon(int rightButtonIcon)
    {
        this.rightButtonIcon = rightButtonIcon;
        this.hasRightButton = true;
        return this;
    }

    public FixedTitleHeaderModel setRightButtonText(String rightButtonText)
    {
        this.rightButtonText = rightButtonText;
        this.hasRightButton = true;
        return this;
    }

    /**
     * Marks the button present even for a zero or negative count.
     */
    public FixedTitleHeaderModel setRightButtonIndicatorCount(int rightButtonIndicatorCount)
    {
        this.rightButtonIndicatorCount = rightButtonIndicatorCount;
        this.hasRightButton = true;
        return this;
    }

    public FixedTitleHeaderModel enableRightButton(boolean enabled)
    {
        this.rightButtonEnabled = enabled;
        return this;
    }

    public FixedTitleHeaderModel removeRightButton()
    {
        // Resets every right-button content field so that isRightButtonText, isRightButtonIcon and
        // isRightButtonIndicatorCount all become false; the enabled flag is left unchanged.
        rightButtonIcon = 0;
        rightButtonText = "";
        rightButtonIndicatorCount = 0;
        hasRightButton = false;
        return this;
    }

    public boolean hasAvatars()
    {
        return !avatars.isEmpty();
    }

    public ArrayList<AvatarItem> getAvatars()
    {
        return avatars;
    }

    /**
     * Replaces the avatar list with one AvatarItem per URL, each built with 1 as its second
     * argument; an empty input leaves hasAvatars false.
     */
    public FixedTitleHeaderModel setAvatarsWhiteBorders(List<String> avatarUrls)
    {
        avatars.clear();
        for (String avatarUrl : avatarUrls)
        {
            avatars.add(new AvatarItem(avatarUrl, 1));
        }

        return this;
    }
}
