/*
 * Routes every screen change in the app through static methods that share state. showFragment
 * picks one of three routes. Fragment classes annotated with PopupNavigation go into the
 * full-screen container dialog. Classes carrying an annotation from
 * MainFragment.SUPPORTED_NAVIGATION go to the registered main fragment. All others replace the
 * activity's fragment container and are pushed on its back stack. When the main fragment or the
 * activity isn't ready, the request is queued as an MNAction and replayed by the resume methods.
 * Back presses use parent tags that applySkipOnBack records, so screens marked skip-on-back can be
 * passed over.
 */
package com.syrino.android.views.navigation;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syrino.android.R;
import com.syrino.android.contexts.MBApplication;
import com.syrino.android.contexts.MainActivity;
import com.syrino.android.models.data.query.FeedQueryOptions;
import com.syrino.android.models.utils.DebugHelper;
import com.syrino.android.models.utils.IdFactory;
import com.syrino.android.presenters.callbacks.MNAction;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.views.callbacks.OnDialogDismissListener;
import com.syrino.android.views.callbacks.OnFragmentBackListener;
import com.syrino.android.views.dialogs.component.FullScreenContainerDialog;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.fragments.MainFeedFragment;
import com.syrino.android.views.fragments.MainFragment;
import com.syrino.android.views.fragments.drawer.DrawerHostFragment;
import com.syrino.android.views.utils.AnimationHelper;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * All members are static, so the queues and the main fragment reference are shared by every
 * caller; registerMainFragment and unregisterMainFragment must follow the main fragment's
 * lifecycle for isMainFragmentShowing to answer correctly.
 */
public class FragmentNavigator
{
    /**
     * Precondition: the tag must name a fragment currently in the manager; findFragmentByTag
     * returns null on a miss, and calling getClass on it throws NullPointerException.
     */
    public static Class<? extends Fragment> getFragmentClassFromTag(FragmentManager fragmentManager, String tag)
    {
        return fragmentManager.findFragmentByTag(tag).getClass();
    }

    /**
     * Reads the entry just below the top of the back stack: with 3 entries it reads index 1. With
     * 0 or 1 entries there is no earlier screen, so null is returned instead of reading a negative
     * index.
     */
    public static Class<? extends Fragment> getPreviousFragmentClass(FragmentManager fragmentManager)
    {
        if (fragmentManager.getBackStackEntryCount() < 2)
        {
            return null;
        }
        return getFragmentClassFromTag(fragmentManager, fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 2).getName());
    }

    /**
     * Set and cleared only by registerMainFragment and unregisterMainFragment; a non-null value
     * alone does not mean the main fragment is on screen, which is why isMainFragmentShowing also
     * checks its view.
     */
    private static MainFragment mainFragment = null;

    /**
     * Navigation requests deferred until the activity, or the main fragment, can take them; each
     * list is replayed in insertion order and then cleared by its resume method.
     */
    private static List<MNAction> pendingActivityActions = new ArrayList<>();
    private static List<MNAction> pendingMainFragmentActions = new ArrayList<>();

    public static void registerMainFragment(MainFragment fragment)
    {
        mainFragment = fragment;
    }

    public static void unregisterMainFragment()
    {
        mainFragment = null;
    }

    public static void showSkipOnBackFragment(MBFragment fragment)
    {
        // Passes transition type 3, the same value the shorter showFragment overloads use, and
        // marks the new screen skip-on-back so it records a parent tag that back navigation
        // returns to.
        showFragment(fragment, false, 3, R.id.activity_fragment_container, true, null);
    }

    public static void showSkipOnBackFragment(MBFragment fragment, int transitionType)
    {
        showFragment(fragment, false, transitionType, R.id.activity_fragment_container, true, null);
    }

    /**
     * Precondition: a current fragment must exist, because it is used both to generate the request
     * id and to be told to expect a result; the id is returned so the caller can match the result
     * that comes back.
     */
    public static String showFragmentForResult(MBFragment fragment)
    {
        // Make sure we have a bundle for the fragment arguments, and add a request id to the fragment
        // so it knows where to return the results.
        if (fragment.getArguments() == null)
        {
            fragment.setArguments(new Bundle());
        }
        Bundle args = fragment.getArguments();
        String requestId = IdFactory.generate(getCurrentFragment());
        getCurrentFragment().prepareForFragmentResult(requestId);
        args.putString("result_request_id", requestId);

        // Show the fragment
        showFragment(fragment);

        return requestId;
    }

    public static void showFragment(MBFragment fragment)
    {
        showFragment(fragment, false, 3);
    }

    public static void showFragment(MBFragment fragment, OnDialogDismissListener onDismissListener)
    {
        showFragment(fragment, false, 3, onDismissListener);
    }

    public static void showFragment(MBFragment fragment, int transitionType)
    {
        showFragment(fragment, false, transitionType);
    }

    public static void showFragment(MBFragment fragment, int transitionType, OnDialogDismissListener onDismissListener)
    {
        showFragment(fragment, false, transitionType, onDismissListener);
    }

    public static void showFragment(MBFragment fragment, boolean clearBackStack)
    {
        showFragment(fragment, clearBackStack, 3);
    }

    public static void showFragment(MBFragment fragment, boolean clearBackStack, boolean skipOnBack)
    {
        showFragment(fragment, clearBackStack, 3, R.id.activity_fragment_container, skipOnBack, null);
    }

    public static void showFragment(MBFragment fragment, boolean clearBackStack, int transitionType)
    {
        showFragment(fragment, clearBackStack, transitionType, R.id.activity_fragment_container, false, null);
    }

    public static void showFragment(MBFragment fragment, boolean clearBackStack, boolean skipOnBack, int container)
    {
        showFragment(fragment, clearBackStack, container, R.id.activity_fragment_container, skipOnBack, null);
    }

    public static void showFragment(MBFragment fragment, boolean clearBackStack, int transitionType,
                                    OnDialogDismissListener onDismissListener)
    {
        showFragment(fragment, clearBackStack, transitionType, R.id.activity_fragment_container, false, onDismissListener);
    }

    public static void showFragment(MBFragment fragment, boolean clearBackStack, int transitionType,
                                    int container, boolean skipOnBack, OnDialogDismissListener onDismissListener)
    {
        // A null target is logged and ignored, so callers may pass the result of a lookup that can
        // fail.
        if (fragment == null)
        {
            Timber.d("Target fragment was null. Skipping navigation.");
            return;
        }

        // The drawer is closed before routing, whichever of the three routes is taken.
        closeDrawerIfOpen();

        if (isPopupNavigation(fragment))
        {
            // Runs before the new fragment is pushed, while getCurrentFragment still returns the
            // screen being left, so the parent tag refers to that screen.
            applySkipOnBack(skipOnBack, fragment);

            // An open dialog is reused: the listener is attached to that instance and the fragment
            // is pushed onto its own stack. Otherwise the fragment is set as the static initial
            // fragment before a new dialog is created and shown.
            if (FullScreenContainerDialog.isShowing())
            {
                if (onDismissListener != null)
                {
                    FullScreenContainerDialog.getInstance().addOnDismissListener(onDismissListener);
                }

                FullScreenContainerDialog.getInstance().pushFragment(fragment, true, 3, skipOnBack);
            }
            else
            {
                FullScreenContainerDialog.setInitialFragment(fragment);
                FullScreenContainerDialog popupDialog = new FullScreenContainerDialog();
                if (onDismissListener != null)
                {
                    popupDialog.addOnDismissListener(onDismissListener);
                }
                // Every new dialog also gets a listener that passes its return intent to the
                // screens below once it is dismissed.
                popupDialog.addOnDismissListener(returnIntent -> refreshWithIntent(returnIntent));
                FragmentNavigator.showDialog(popupDialog);
            }
        }
        else if (isNavigationSupportedByMainFragment(fragment))
        {
            if (isMainFragmentShowing())
            {
                // The main fragment shows the child itself; an open popup dialog is then
                // dismissed, leaving the main fragment's content on top.
                mainFragment.handleShowChildFragment(fragment);
                if (FullScreenContainerDialog.isShowing())
                {
                    FullScreenContainerDialog.getInstance()
                                             .dismiss();
                }
            }
            else
            {
                // The queued action keeps every original argument and re-enters showFragment when
                // replayed, so the route is decided again against the state at that time.
                pendingMainFragmentActions.add(() -> FragmentNavigator.showFragmentWhenMainReady(fragment, clearBackStack, transitionType, container, skipOnBack, onDismissListener));
            }
        }
        else if (MBApplication.getMainActivity() == null || !MBApplication.getMainActivity()
                                                                          .isActive())
        {
            pendingActivityActions.add(() -> FragmentNavigator.showFragmentWhenActive(fragment, clearBackStack, transitionType, container, skipOnBack, onDismissListener));
        }
        else
        {
            if (FullScreenContainerDialog.isShowing())
            {
                FullScreenContainerDialog.getInstance()
                                         .dismiss();
            }

            // The && means only classes annotated SingleInstanceNavigation are searched. If an
            // instance is found, the stack is popped back to it and no second copy is added.
            if (isSingleInstanceInBackStack(fragment.getClass()) && popToFragment(fragment.getClass()))
            {
                //do nothing, the class has already been navigated to
                return;
            }

            MainActivity mainActivity = MBApplication.getMainActivity();

            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so the new fragment
            // becomes the only entry on the stack.
            if (clearBackStack)
            {
                mainActivity.getSupportFragmentManager()
                            .popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }

            FragmentTransaction fragmentTransaction = mainActivity.getSupportFragmentManager()
                                                                  .beginTransaction();

            AnimationHelper.setFragmentAnimation(fragmentTransaction, transitionType);

            // The replace and the back stack entry use the same tag, so an entry name can later be
            // resolved to its fragment by findFragmentByTag, as getPreviousFragmentClass and
            // popToFragment(Class) do.
            fragmentTransaction.replace(container, fragment, getFragmentTag(fragment));

            fragmentTransaction.addToBackStack(getFragmentTag(fragment));
            // Placed before commit. Because commit runs asynchronously, getCurrentFragment inside
            // applySkipOnBack still returns the outgoing fragment and not the one being added.
            applySkipOnBack(skipOnBack, fragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * When the main fragment is showing, getCurrentFragmentNonDialog returns its child, so both
     * the child and the main fragment receive the intent. The drawer is refreshed only when there
     * is a non-dialog fragment.
     */
    private static void refreshWithIntent(Intent returnIntent)
    {
        MBFragment currentFragment = FragmentNavigator.getCurrentFragmentNonDialog();
        if (currentFragment != null)
        {
             currentFragment.updateViewIfReady(returnIntent);
             MBApplication.getMainActivity().refreshDrawer();
        }

        if (FragmentNavigator.isMainFragmentShowing())
        {
            mainFragment.updateViewIfReady(returnIntent);
        }
    }

    /**
     * Replays a queued main-fragment request through the full routing in showFragment.
     */
    private static void showFragmentWhenMainReady(MBFragment fragment, boolean clearBackStack, int transitionType,
                                                  int container, boolean skipOnBack, OnDialogDismissListener onDismissListener)
    {
        showFragment(fragment, clearBackStack, transitionType, container, skipOnBack, onDismissListener);
    }

    /**
     * Replays a queued activity request through the full routing in showFragment.
     */
    private static void showFragmentWhenActive(MBFragment fragment, boolean clearBackStack, int transitionType,
                                               int container, boolean skipOnBack, OnDialogDismissListener onDismissListener)
    {
        showFragment(fragment, clearBackStack, transitionType, container, skipOnBack, onDismissListener);
    }

    /**
     * Ignores any popup dialog. It uses the main fragment's own history when that fragment is
     * showing, and otherwise the activity back stack, which yields null with fewer than two
     * entries.
     */
    public static Class<?> getPreviousFragmentClassNonDialog()
    {
        if (isMainFragmentShowing())
        {
            return mainFragment.getPreviousFragmentClass();
        }
        return getPreviousFragmentClass(MBApplication.getMainActivity().getSupportFragmentManager());
    }

    /**
     * Compares exact classes, so a subclass of fragmentClass does not match. It requires a current
     * fragment, because getClass is called on it directly.
     */
    public static <C> boolean isShowingFragment(
        Class<C> fragmentClass)
    {
        return getCurrentFragment().getClass()
                                   .equals(fragmentClass);
    }

    /**
     * Priority order: the top of an open popup dialog, then the main fragment's child, then
     * whatever occupies the activity container. The cast assumes that fragment is an MBFragment,
     * and null is returned when the container is empty.
     */
    public static MBFragment getCurrentFragment()
    {
        if (FullScreenContainerDialog.isShowing())
        {
            return FullScreenContainerDialog.getInstance()
                                            .getCurrentFragment();
        }

        if (isMainFragmentShowing())
        {
            return mainFragment.getCurrentChildFragment();
        }

        return (MBFragment) MBApplication.getMainActivity()
                                         .getSupportFragmentManager()
                                         .findFragmentById(R.id.activity_fragment_container);
    }

    /**
     * Same lookup as getCurrentFragment without the dialog step, giving the screen underneath an
     * open popup.
     */
    public static MBFragment getCurrentFragmentNonDialog()
    {
        if (isMainFragmentShowing())
        {
            return mainFragment.getCurrentChildFragment();
        }

        return (MBFragment) MBApplication.getMainActivity()
                                         .getSupportFragmentManager()
                                         .findFragmentById(R.id.activity_fragment_container);
    }

    public static String getCurrentFragmentTag()
    {
        MBFragment currentFragment = FragmentNavigator.getCurrentFragment();
        // Returns an empty string rather than null when nothing is showing.
        return currentFragment == null ? "" : currentFragment.getFragmentTag();
    }

    /**
     * Pop to fragment that correlates with a fragment tag.
     *
     * @return True if there is a fragment associated with that tag in the stack.
     */
    public static boolean popToFragment(String tag)
    {
        // Only the activity's fragment manager is searched, so fragments held inside the popup
        // dialog or the main fragment are not found here.
        Fragment targetFragment = MBApplication.getMainActivity()
                                               .getSupportFragmentManager()
                                               .findFragmentByTag(tag);
        if (targetFragment != null)
        {
            FragmentNavigator.popToFragment(targetFragment);
            return true;
        }
        return false;
    }

    /**
     * Pop to a fragment that correlates with a fragment class
     *
     */
    public static boolean popToFragment(Class fragmentClass)
    {
        // isInstance also matches subclasses and is false for null, so back stack names with no
        // matching fragment are skipped. The first match wins, and fragments currently added to
        // the manager are checked before back stack entries.
        FragmentManager fragmentManager = MBApplication.getMainActivity()
                                                       .getSupportFragmentManager();

        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment fragment : fragments)
        {
            if (fragmentClass.isInstance(fragment))
            {
                FragmentNavigator.popToFragment(fragment);
                return true;
            }
        }

        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++)
        {
            String tag = fragmentManager.getBackStackEntryAt(i).getName();
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (fragmentClass.isInstance(fragment))
            {
                FragmentNavigator.popToFragment(fragment);
                return true;
            }
        }

        return false;
    }

    public static void popToFragment(Fragment targetFragment)
    {
        // With flags 0, popBackStack removes the entries above the named one and leaves it on top.
        // The name is rebuilt with getFragmentTag, which equals the entry name for fragments added
        // by showFragment. The pop is asynchronous.
        MBApplication.getMainActivity()
                     .getSupportFragmentManager()
                     .popBackStack(getFragmentTag(targetFragment),
                                   0);
    }

    /**
     * Navigates back to the MainActivity.MainFragment.MainFeedFragment
     */
    public static void popToMainFeedFragment()
    {
        if (FullScreenContainerDialog.isShowing())
        {
            FullScreenContainerDialog.getInstance()
                                     .dismiss();
        }

        if (isMainFragmentShowing())
        {
            // The visible main fragment switches to its feed directly.
            mainFragment.goToMainFeed();
        }
        else if (popToFragment(MainFragment.class))
        {
            // Popping to an existing MainFragment is asynchronous, so goToMainFeed is not called;
            // the static sNeedLoadMainFeed flag is set on MainFragment instead.
            MainFragment.sNeedLoadMainFeed = true;
        }
        else
        {
            // No MainFragment exists in the manager, so a new one is shown with the back stack
            // cleared.
            showFragment(new MainFragment(), true);
        }
    }

    /**
     * Navigates back to the MainActivity.MainFragment.MemberProfile
     */
    public static void popToProfileFragment()
    {
        if (FullScreenContainerDialog.isShowing())
        {
            FullScreenContainerDialog.getInstance()
                                     .dismiss();
        }

        if (isMainFragmentShowing())
        {
            // Follows the same three cases as popToMainFeedFragment, with the profile flag and a
            // MainFragment built with newInstance(4).
            mainFragment.goToProfile();
        }
        else if (popToFragment(MainFragment.class))
        {
            MainFragment.sNeedLoadProfile = true;
        }
        else
        {
            showFragment(MainFragment.newInstance(4), true);
        }
    }

    /**
     * Continue Main Activity UI actions that are cached before the main activity is ready.
     */
    public static void resumeCachedActivityUIActions()
    {
        // Actions run in the order they were queued; the list is cleared only after all of them
        // have run.
        for (MNAction action : pendingActivityActions)
        {
            action.run();
        }

        pendingActivityActions.clear();
    }

    /**
     * Continue MainFragment UI actions that are cached before mainFragment was instantiated/shown.
     */
    public static void resumeCachedMainFragmentUIActions()
    {
        // Same replay as resumeCachedActivityUIActions, for requests that were waiting for the
        // main fragment.
        for (MNAction action : pendingMainFragmentActions)
        {
            action.run();
        }

        pendingMainFragmentActions.clear();
    }

    /**
     * Handle Back Pressed. Forwards the backPressed event to child fragments so they are given a chance
     * to execute custom back handling or deny navigating back
     */
    public static void handleBackPressed()
    {
        Timber.d("Handling Back Pressed");

        // Back handling stops at the first step that takes the event: a fragment that blocks
        // navigation, the popup dialog, the main fragment, the last back stack entry, a child back
        // stack, then the fragment's own back listener.
        closeDrawerIfOpen();

        // A missing current fragment, or one whose canNavigate is false, consumes the press
        // without any navigation.
        if (FragmentNavigator.getCurrentFragment() == null
            || !FragmentNavigator.getCurrentFragment()
                                 .canNavigate())
        {
            Timber.d("Aborting Back Press: Fragment navigation disabled!");
            return;
        }

        if (FullScreenContainerDialog.isShowing())
        {
            Timber.d("Redirecting Back Press: Full Screen Container Dialog");
            FullScreenContainerDialog container = FullScreenContainerDialog.getInstance();
            container.popFragment();
            return;
        }

        if (FragmentNavigator.isMainFragmentShowing())
        {
            boolean handledChildFragment = mainFragment.handleBackPressed();

            if (handledChildFragment)
            {
                Timber.d("Redirecting Back Press: Main Fragment Child");
                return;
            }
        }

        FragmentManager fragmentManager = MBApplication.getMainActivity()
                                                       .getSupportFragmentManager();

        // With exactly one entry left, it is popped synchronously and the press goes to the
        // activity's superOnBackPressed.
        if (fragmentManager.getBackStackEntryCount() == 1)
        {
            Timber.d("Main Activity Exit");
            fragmentManager.popBackStackImmediate();
            MBApplication.getMainActivity()
                         .superOnBackPressed();
            return;
        }

        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment fragment : fragments)
        {
            // The drawer host is excluded so that its internal stack never takes the press. Only
            // one child entry is popped, in the first visible fragment that has one.
            if (fragment != null && fragment.isVisible() && !(fragment instanceof DrawerHostFragment))
            {
                FragmentManager childFragmentManager = fragment.getChildFragmentManager();
                if (childFragmentManager.getBackStackEntryCount() > 0)
                {
                    childFragmentManager.popBackStack();
                    return;
                }
            }
        }

        MBFragment currentFragment = FragmentNavigator.getCurrentFragment();
        // The fragment may run asynchronous work before leaving. Success and error both end in
        // navigateBackOrExit, and the error is also logged.
        if (currentFragment instanceof OnFragmentBackListener)
        {
            ((OnFragmentBackListener)currentFragment).onBack(null,
                                                             () -> navigateBackDeferred(),
                                                             error -> handleBackError(error));
        }
        else
        {
            navigateBackOrExit();
        }
    }

    /**
     * Closes the current screen: pops it from the open popup dialog, else goes back as the back
     * button does.
     */
    public static void closeCurrent()
    {
        // Unlike handleBackPressed, this pops the dialog's fragment without checking canNavigate
        // first.
        if (FullScreenContainerDialog.isShowing())
        {
            FullScreenContainerDialog.getInstance().popFragment();
        }
        else
        {
            handleBackPressed();
        }
    }

    private static void navigateBackDeferred()
    {
        navigateBackOrExit();
    }

    private static void handleBackError(CommandError error)
    {
        // Back navigation proceeds even when the fragment's back work failed.
        navigateBackOrExit();
        Timber.w(error);
    }

    public static void setReturnIntent(Intent returnIntent)
    {
        // Without an open popup dialog the intent is dropped.
        if (FullScreenContainerDialog.isShowing()) FullScreenContainerDialog.getInstance().setReturnIntent(returnIntent);
    }

    public static void updateMainFeedFragmentFilters(FeedQueryOptions feedFilterOptions)
    {
        // If the feed is the current fragment, it is updated in place. If the feed lies under a
        // popup, the popup is dismissed and the feed is updated. Otherwise the app navigates to
        // the feed, and the options are not applied.
        if (getCurrentFragment() instanceof MainFeedFragment)
        {
            ((MainFeedFragment) getCurrentFragment()).updateFilters(feedFilterOptions);
        }
        else if (getCurrentFragmentNonDialog() instanceof MainFeedFragment)
        {
            FullScreenContainerDialog.dismissIfShowing();
            ((MainFeedFragment) getCurrentFragmentNonDialog()).updateFilters(feedFilterOptions);
        }
        else
        {
            popToMainFeedFragment();
        }
    }

    public static void showDialog(DialogFragment dialog)
    {
        // The activity check is repeated when a queued dialog is replayed, so the dialog is shown
        // only once the activity is active.
        if (MBApplication.getMainActivity() != null && MBApplication.getMainActivity()
                                                                   .isActive())
        {
            closeDrawerIfOpen();
            dialog.show(MBApplication.getMainActivity()
                                     .getSupportFragmentManager(),
                        getFragmentTag(dialog));
        }
        else
        {
            pendingActivityActions.add(() -> FragmentNavigator.showDialogWhenActive(dialog));
        }
    }

    private static void showDialogWhenActive(DialogFragment dialog)
    {
        showDialog(dialog);
    }

    public static String getFragmentTag(Fragment fragment)
    {
        // For example, a MainFragment whose hashCode is 1234 gets the tag "MainFragment@1234". Two
        // instances of one class get different tags whenever their hash codes differ.
        return fragment.getClass()
                       .getSimpleName() + "@" + Integer.toString(fragment.hashCode());
    }

    public static void setMainFragmentComposerAction(MNAction showComposeDialogAction)
    {
        // Without a showing main fragment, the action is logged and dropped rather than queued.
        if (isMainFragmentShowing()) mainFragment.setComposerButtonAction(showComposeDialogAction);
        else Timber.d("Fail to set MainFragment composer action");
    }

    public static void removeComposerButtonAction()
    {
        if (isMainFragmentShowing()) mainFragment.removeComposerButtonAction();
        else Timber.d("Fail to remove MainFragment composer action");
    }

    public static boolean isPopupNavigation(MBFragment fragment)
    {
        return isPopupNavigation(fragment.getClass());
    }

    public static boolean isPopupNavigation(Class fragmentClass)
    {
        return hasAnnotation(fragmentClass, PopupNavigation.class);
    }

    public static boolean isNavigationSupportedByMainFragment(MBFragment fragment)
    {
        // True if the fragment's class carries any one of the annotations listed in
        // MainFragment.SUPPORTED_NAVIGATION.
        for (Class annotationClass : MainFragment.SUPPORTED_NAVIGATION)
        {
            if (hasAnnotation(fragment.getClass(), annotationClass))
            {
                return true;
            }
        }

        return false;
    }

    public static boolean isDrawerAccess(Class fragmentClass)
    {
        return hasAnnotation(fragmentClass, ShowDrawerButton.class);
    }

    public static boolean isSingleInstanceInBackStack(Class fragmentClass)
    {
        return hasAnnotation(fragmentClass, SingleInstanceNavigation.class);
    }

    public static boolean isMainFragmentShowing()
    {
        // Both conditions are required: the main fragment must be registered and its view must be
        // available.
        return mainFragment != null && mainFragment.isViewAvailable();
    }

    public static MainFragment getMainFragment()
    {
        return mainFragment;
    }

    private static void navigateBackOrExit()
    {
        // A parent tag means the screen was shown over, or as, a skip-on-back screen, so back
        // returns straight to the parent. If no fragment in the activity has that tag,
        // popToFragment returns false and nothing happens.
        if (FragmentNavigator.getCurrentFragment()
                             .getParentTag() != null)
        {
            popToFragment(FragmentNavigator.getCurrentFragment()
                                           .getParentTag());
            return;
        }

        // With no parent tag the press goes to the activity's superOnBackPressed.
        MBApplication.getMainActivity()
                     .superOnBackPressed();
    }

    private static boolean hasAnnotation(Class annotatedClass, Class annotationClass)
    {
        // A null class or a null annotation type gives false instead of throwing.
        return annotatedClass != null
               && annotationClass != null
               && annotatedClass.getAnnotation(annotationClass) != null;
    }

    private static void applySkipOnBack(boolean skipOnBack, MBFragment fragment)
    {
        Timber.v("Setting %s to skipOnBack: %s", fragment.getFragmentTag(), skipOnBack);
        // The flag is set on the new fragment before the current fragment is read. Parent tags
        // chain: show A, then B with skip, and B's parent is A. Show C over B, with or without
        // skip, and C takes B's parent, A. Back from C then pops straight to A.
        fragment.setSkipOnBack(skipOnBack);

        MBFragment currentFragment = getCurrentFragment();

        if (currentFragment == null)
        {
            Timber.d("Got a null currentFragment in \"setSkipOnBack\":\n%s", DebugHelper.getStackTrace());
            return;
        }

        // When neither the new nor the current screen skips, the new fragment's parent tag is not
        // set here.
        if (skipOnBack && !currentFragment.isSkipOnBack())
        {
            // When the main fragment is showing and no popup is open, the parent is the main
            // fragment itself rather than its child, because only the main fragment appears in the
            // activity's manager, which popToFragment(String) searches.
            String parentTag = isMainFragmentShowing() && !FullScreenContainerDialog.isShowing()
                               ? mainFragment.getFragmentTag() : currentFragment.getFragmentTag();
             Timber.v("%s parent tag: %s", fragment.getFragmentTag(), parentTag);
             fragment.setParentTag(parentTag);
         }
         else if (currentFragment.isSkipOnBack())
        {
            Timber.v("%s parent tag: %s", fragment.getFragmentTag(), currentFragment.getParentTag());
            fragment.setParentTag(currentFragment.getParentTag());
        }
    }

    private static void closeDrawerIfOpen()
    {
        // Validate the mainActivity reference is good
        if (MBApplication.getMainActivity() != null)
        {
            // Skipped when the activity is not available, so navigation can be requested before
            // the activity exists.
            MBApplication.getMainActivity().closeDrawer(true);
        }
    }
}
