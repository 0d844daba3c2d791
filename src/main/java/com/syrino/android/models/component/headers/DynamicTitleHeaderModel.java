/*
 * Holds the display state for a header whose left icon depends on how its fragment is reached,
 * plus optional title, badge, image, play icon, avatar, right icon, bar colour, context text and
 * an expansion lock. newInstance records the fragment's class and picks the left icon; callers
 * then chain the setters, each of which returns the same instance. Absent values are kept as null
 * or blank, and each has a matching has check that a view should consult before the getter.
 */
package com.syrino.android.models.component.headers;

import com.syrino.android.R;
import com.syrino.android.models.component.BaseComponentModel;
import com.syrino.android.models.component.generic.DividerModel;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.models.view.BadgeModel;
import com.syrino.android.views.dialogs.component.FullScreenContainerDialog;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.navigation.FragmentNavigator;

import org.apache.commons.lang3.StringUtils;

public class DynamicTitleHeaderModel extends BaseComponentModel<DividerModel>
{
    private Class fragmentClass;

    private String      title;
    private BadgeModel  badge;
    private String      imageUrl;
    private boolean     playIcon = false;
    private String      avatarUrl;
    /**
     * Boxed so that null can mean "not set", apart from any int resource id; the same holds for
     * rightIconResId and barColor.
     */
    private Integer     leftIconResId = null;
    private Integer     rightIconResId = null;
    private Integer     barColor = null;
    private String      context;
    private boolean     lockedExpanded = false;

    public static DynamicTitleHeaderModel newInstance(MBFragment fragment)
    {
        Class fragmentClass = fragment.getClass();
        DynamicTitleHeaderModel model = new DynamicTitleHeaderModel().setFragmentClass(fragmentClass);

        // Drawer-reachable fragments get the menu icon. Popup fragments get a back arrow when the
        // full-screen dialog has a backstack or is not showing this fragment, and a chevron-down
        // otherwise. Any other fragment gets a back arrow. For example, a popup fragment that is
        // the dialog's current fragment with an empty backstack gets the chevron.
        if (FragmentNavigator.isDrawerAccess(fragmentClass))
        {
            model.setLeftIconResId(R.drawable.menu_show_24);
        }
        else if (FragmentNavigator.isPopupNavigation(fragmentClass))
        {
            if (FullScreenContainerDialog.hasBackstack() || !FullScreenContainerDialog.isCurrentFragment(fragment))
                model.setLeftIconResId(R.drawable.arrow_back_24);
            else
                model.setLeftIconResId(R.drawable.chevron_down_24);
        }
        else
        {
            model.setLeftIconResId(R.drawable.arrow_back_24);
        }

        return model;
    }

    public boolean hasFragmentClass()
    {
        return fragmentClass != null;
    }

    public Class getFragmentClass()
    {
        return this.fragmentClass;
    }

    public DynamicTitleHeaderModel setFragmentClass(Class fragmentClass)
    {
        this.fragmentClass = fragmentClass;
        return this;
    }

    public boolean hasTitle()
    {
        // Blank counts as absent, so a title of only spaces makes hasTitle false; hasImageUrl,
        // hasAvatarUrl and hasContext follow the same rule.
        return StringUtils.isNotBlank(title);
    }

    public String getTitle()
    {
        return title;
    }

    public DynamicTitleHeaderModel setTitle(String title)
    {
        this.title = title;
        return this;
    }

    public DynamicTitleHeaderModel setTitle(int title)
    {
        // Resolves the resource id through StringUtil.getString before storing the result as plain
        // text.
        return setTitle(StringUtil.getString(title));
    }

    public boolean hasBadge()
    {
        return badge != null;
    }

    public BadgeModel getBadge()
    {
        return badge;
    }

    public DynamicTitleHeaderModel setBadge(BadgeModel badge)
    {
        this.badge = badge;
        return this;
    }

    public boolean hasImageUrl()
    {
        return StringUtils.isNotBlank(imageUrl);
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public DynamicTitleHeaderModel setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
        return this;
    }

    public DynamicTitleHeaderModel showPlayIcon(boolean show)
    {
        this.playIcon = show;
        return this;
    }

    public boolean hasPlayIcon()
    {
        return playIcon;
    }

    public boolean hasAvatarUrl()
    {
        return StringUtils.isNotBlank(avatarUrl);
    }

    public String getAvatarUrl()
    {
        return avatarUrl;
    }

    public DynamicTitleHeaderModel setAvatarUrl(String avatarUrl)
    {
        this.avatarUrl = avatarUrl;
        return this;
    }

    public boolean hasLeftIcon()
    {
        return leftIconResId != null;
    }

    /**
     * Unboxes the Integer, so calling this while hasLeftIcon is false throws a
     * NullPointerException; getRightIconResId and getBarColor share this precondition.
     */
    public int getLeftIconResId()
    {
        return leftIconResId;
    }

    public DynamicTitleHeaderModel setLeftIconResId(int iconResId)
    {
        this.leftIconResId = iconResId;
        return this;
    }

    public boolean hasRightIcon()
    {
        return rightIconResId != null;
    }

    public int getRightIconResId()
    {
        return rightIconResId;
    }

    public DynamicTitleHeaderModel setRightIconResId(int iconResId)
    {
        this.rightIconResId = iconResId;
        return this;
    }

    public boolean hasBarColor()
    {
        return this.barColor != null;
    }

    public int getBarColor()
    {
        return this.barColor;
    }

    public DynamicTitleHeaderModel setBarColor(int color)
    {
        this.barColor = color;
        return this;
    }

    public boolean isLockedExpanded()
    {
        return lockedExpanded;
    }

    public DynamicTitleHeaderModel setLockExpanded(boolean isExpanded)
    {
        this.lockedExpanded = isExpanded;
        return this;
    }

    public boolean hasContext()
    {
        return StringUtils.isNotBlank(context);
    }

    public String getContext()
    {
        return context;
    }

    public DynamicTitleHeaderModel setContext(String context)
    {
        this.context = context;
        return this;
    }

    public DynamicTitleHeaderModel setContext(int context)
    {
        // This overload resolves the id with StringUtil.getStringTemplate, whereas setTitle(int)
        // uses StringUtil.getString.
        return this.setContext(StringUtil.getStringTemplate(context));
    }
}
