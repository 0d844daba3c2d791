/*
 * Collects what the user enters while registering a network: a name and the creator categories
 * fetched from the onboarding API. fetchCreatorCategories replaces the category list when the call
 * succeeds and then runs the caller's success action, while errors go straight to the caller's
 * error consumer. The getters turn the selections into a list of ids for regular categories and a
 * single custom value read from the last category.
 */
package com.syrino.android.models.data;

import com.syrino.android.models.json.data.OnboardingData;
import com.syrino.android.models.json.data.SelectableCategoryData;
import com.syrino.android.presenters.callbacks.MNAction;
import com.syrino.android.presenters.callbacks.MNCallback;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.network.NetworkPresenter;
import com.syrino.android.views.navigation.FragmentNavigator;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class NetworkRegistration
{
    private String                      name               = null;
    private List<SelectableCategory>    creatorCategories  = new ArrayList<>();

    public static int getSelectedCategoriesCount(List<SelectableCategory> categories)
    {
        int selectedCount = 0;

        for (SelectableCategory category : categories)
        {
            // A selected regular category counts once, and a selected custom category counts only
            // with non-blank text. Selected regular, blank custom and custom "Art" categories
            // count as 2.
            selectedCount += category.isSelected()
                                && (!category.isCustom()
                                   || !StringUtils.isBlank(category.getValue()))
                             ? 1 : 0 ;
        }

        return selectedCount;
    }

    public boolean isDirty()
    {
        return !StringUtils.isBlank(name)
            || !creatorCategories.isEmpty();
    }

    public void clear()
    {
        // Sets the name to an empty string, which isDirty treats the same as null.
        this.name = "";
        this.creatorCategories.clear();
    }

    public void fetchCreatorCategories(MNAction        doOnApiSuccess,
                                       MNConsumer<CommandError> doOnApiError)
    {
        NetworkPresenter.getOnboarding(FragmentNavigator.getCurrentFragment(),
            (result) -> onCreatorCategoriesLoaded(doOnApiSuccess, result),
            doOnApiError);
    }

    private void onCreatorCategoriesLoaded(MNAction        doOnApiSuccess,
                                           OnboardingData onboardingData)
    {
        creatorCategories.clear();
        for (SelectableCategoryData categoryData : onboardingData.creatorCategories)
        {
            creatorCategories.add(new SelectableCategory(categoryData));
        }
        MNCallback.safeInvoke(doOnApiSuccess);
    }

    public List<SelectableCategory> getCreatorCategories()
    {
        // Returns a copy, so callers can't add or remove entries in the stored list.
        return new ArrayList<>(creatorCategories);
    }

    public List<String> getCreatorCategoryIds()
    {
        List<String> idList = new ArrayList<>();
        for (SelectableCategory category : creatorCategories)
        {
            if (category.isSelected() && !category.isCustom())
            {
                idList.add(category.getId());
            }
        }
        // Returns null rather than an empty list when no regular category is selected.
        return idList.isEmpty() ? null : idList;
    }

    public String getCustomCreatorCategory()
    {
        if (creatorCategories.isEmpty())
        {
            return null;
        }

        // Only the last category is checked for a custom value.
        SelectableCategory category = creatorCategories.get(creatorCategories.size() - 1);

        return category.isCustom()
            && StringUtils.isNotBlank(category.getValue())
                ? category.getValue() : null;
    }

    public NetworkRegistration setName(String networkName)
    {
        this.name = networkName;
        return this;
    }

    public String getName()
    {
        return name;
    }
}
