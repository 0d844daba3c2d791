/*
 * Drives the cheer section of a post detail screen: a collapsed face pile that adapts to zero, one
 * or several cheers, and an expanded horizontal list of cheerers opened from the expand button.
 * populate() redraws the collapsed state from the FeedCard, or only refreshes the adapter once
 * expanded, and is called again after every state change. Toggling a cheer flips hasCheered on the
 * card first, redraws, then sends the request through ContentProcessor. The busy flag blocks
 * further toggles and page fetches until a success or error callback clears it. The expanded list
 * is a Cheer list with fixed entries at both ends, and paging inserts member entries between them.
 */
package com.syrino.android.views.populators;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.syrino.android.R;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.data.Cheer;
import com.syrino.android.models.data.FeedCard;
import com.syrino.android.models.json.data.CheerData;
import com.syrino.android.models.json.data.MemberData;
import com.syrino.android.models.utils.MemberUtil;
import com.syrino.android.presenters.ContentProcessor;
import com.syrino.android.presenters.network.Analytics;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.views.adapters.FeedCheerAdapter;
import com.syrino.android.views.fragments.FeedDetailFragment;
import com.syrino.android.views.fragments.profile.ProfileFragment;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.SpaceHorizontalListView;
import com.syrino.android.views.utils.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class CheerListViewPopulator
{
    private FeedCard         feedCard;
    private RelativeLayout detailLayout;

    private SpaceHorizontalListView cheerListView;
    private CustomTextView          cheerNameText;
    private FeedCheerAdapter        cheerAdapter;
    /**
     * Entries backing the expanded list, rebuilt each time it opens; appendCheers relies on the
     * layout from buildCheerList, with two fixed entries at the front and the trailing entries at
     * the back.
     */
    private List<Cheer>             cheers;

    private FeedDetailFragment      detailFragment;
    private ImageView               cheerIcon;
    private RelativeLayout          expandButton;
    private CustomTextView          expandText;
    private ImageView               expandIcon;
    private RelativeLayout          collapseLayout;
    private RelativeLayout          cheerButton;
    private CustomTextView          firstOneText;
    private LinearLayout            fewCheersLayout;
    private AsyncCircularImageView  firstAvatar;
    private AsyncCircularImageView  secondAvatar;
    private AsyncCircularImageView  thirdAvatar;
    private CustomTextView          singleCheerName;

    private View rootView;
    private View topDivider;
    private View bottomDivider;

    /**
     * Set while a cheer toggle or a page fetch is in flight and cleared only in refresh,
     * logRequestError, appendCheers and onFetchError, so if a request never calls back, later
     * toggles and fetches stay ignored.
     */
    private boolean busy     = false;
    /**
     * True once the horizontal list is shown; populate then skips the collapsed layout logic and
     * only notifies the adapter, so cheerAdapter must already exist whenever this is true.
     */
    private boolean expanded = false;

    // Listeners
    //*************************************************************************************************************
    private View.OnClickListener cheerClickListener = view -> onCheerItemClicked(view);

    // Constructor
    //*************************************************************************************************************
    public CheerListViewPopulator(FeedDetailFragment detailFragment, View rootView)
    {
        this.detailFragment = detailFragment;
        // The card is captured once here, and populate and the toggle logic read and mutate this
        // same instance.
        this.feedCard = detailFragment.getFeedCard();
        this.rootView = rootView;

        // Cheer section
        detailLayout    = (RelativeLayout)          rootView.findViewById(R.id.cheer_detail_layout);
        collapseLayout  = (RelativeLayout)          rootView.findViewById(R.id.cheer_collapse_layout);
        cheerListView   = (SpaceHorizontalListView) rootView.findViewById(R.id.cheer_list_view);
        cheerNameText   = (CustomTextView)          rootView.findViewById(R.id.cheer_name_text_view);
        cheerButton     = (RelativeLayout)          rootView.findViewById(com.syrino.techaviv.R.id.cheer_button);
        cheerIcon       = (ImageView)               rootView.findViewById(R.id.cheer_icon);
        firstOneText    = (CustomTextView)          rootView.findViewById(R.id.first_one_text_view);
        fewCheersLayout = (LinearLayout)            rootView.findViewById(R.id.few_cheers_layout);
        firstAvatar     = (AsyncCircularImageView)  rootView.findViewById(R.id.first_avatar_image_view);
        secondAvatar    = (AsyncCircularImageView)  rootView.findViewById(R.id.second_avatar_image_view);
        thirdAvatar     = (AsyncCircularImageView)  rootView.findViewById(R.id.third_avatar_image_view);
        expandButton    = (RelativeLayout)          rootView.findViewById(R.id.expand_button);
        expandText      = (CustomTextView)          rootView.findViewById(R.id.expand_text_view);
        expandIcon      = (ImageView)               rootView.findViewById(R.id.expand_image_view);
        singleCheerName = (CustomTextView)          rootView.findViewById(R.id.single_cheer_name_text_view);
        // Both dividers are recoloured on every populate to match the card background.
        topDivider      = rootView.findViewById(R.id.top_comments_divider);
        bottomDivider   = rootView.findViewById(R.id.bottom_comments_divider);
    }

    //*************************************************************************************************************
    // Public functions
    //*************************************************************************************************************

    public void populate()
    {
        // The count can be larger than the number of loaded cheers, so the branches below check
        // the list size before indexing; the copy is what the avatar click lambdas capture.
        int cheerCount = feedCard.getCheerCount();
        List<CheerData> cheerDataList = new ArrayList<>(feedCard.getCheers());

        // Once expanded, the collapsed layout is left alone and only the list adapter is
        // refreshed.
        if (expanded)
        {
            cheerAdapter.notifyDataSetChanged();
        }
        else
        {
            // No cheers: show the invitation text and make the whole root view tappable to cheer.
            if (cheerCount == 0)
            {
                ViewHelper.showViews(collapseLayout, cheerButton, firstOneText);
                ViewHelper.removeViews(detailLayout, fewCheersLayout);

                if (feedCard.hasComplexBackground())
                {
                    firstOneText.setTextColor(ViewHelper.getColor(R.color.white));
                }
                else
                {
                    firstOneText.setTextColor(ViewHelper.getColor(R.color.grey_1));
                }
                // This listener is only set in the zero-cheer case; onCollapsedClicked ignores
                // taps once the card is cheered or a request is pending.
                rootView.setOnClickListener(view -> onCollapsedClicked(view));
            }
            else if (cheerCount == 1)
            {
                ViewHelper.showViews(collapseLayout, cheerButton, fewCheersLayout, firstAvatar, singleCheerName);
                ViewHelper.removeViews(detailLayout, firstOneText, secondAvatar, thirdAvatar, expandButton);

                // Guards against a count of 1 with no loaded cheer data, which would otherwise
                // throw on get(0).
                if (cheerDataList.size() > 0)
                {
                    final MemberData memberData = cheerDataList.get(0).user;
                    firstAvatar.load(memberData.avatarUrl);
                    firstAvatar.setOnClickListener(view -> onSingleAvatarClicked(memberData, view));

                    singleCheerName.setText(memberData.firstName);
                    if (feedCard.hasComplexBackground())
                    {
                        singleCheerName.setTextColor(ViewHelper.getColor(R.color.white));
                    }
                    else
                    {
                        singleCheerName.setTextColor(ViewHelper.getColor(R.color.grey_1));
                    }
                }
            }
            else
            {
                // Two or more cheers: up to three avatars plus the expand button; the third avatar
                // is removed here and shown again below only if a third cheer is loaded.
                ViewHelper.showViews(collapseLayout, cheerButton, fewCheersLayout, firstAvatar, secondAvatar, expandButton);
                ViewHelper.removeViews(detailLayout, firstOneText, thirdAvatar, singleCheerName);

                if (cheerDataList.size() > 1)
                {
                    firstAvatar.load(cheerDataList.get(0).user.avatarUrl);
                    firstAvatar.setOnClickListener(view -> onFirstAvatarClicked(cheerDataList, view));
                    secondAvatar.load(cheerDataList.get(1).user.avatarUrl);
                    secondAvatar.setOnClickListener(view -> onSecondAvatarClicked(cheerDataList, view));
                }

                if (cheerDataList.size() > 2)
                {
                    ViewHelper.showViews(thirdAvatar);
                    thirdAvatar.load(cheerDataList.get(2).user.avatarUrl);
                    thirdAvatar.setOnClickListener(view -> onThirdAvatarClicked(cheerDataList, view));
                }

                // The test uses the loaded list but the label uses the total count minus the three
                // avatar slots: 10 cheers with 4 loaded gives "+ 7". With three or fewer loaded,
                // only the icon shows.
                if (cheerDataList.size() > 3)
                {
                    ViewHelper.showViews(expandText);
                    ViewHelper.removeViews(expandIcon);
                    expandText.setText("+ " + (feedCard.getCheerCount() - 3));
                }
                else
                {
                    ViewHelper.showViews(expandIcon);
                    ViewHelper.removeViews(expandText);
                }
                expandButton.setOnClickListener(view -> onExpandClicked(view));
            }
        }

        // These run on every call, expanded or not, so the icon follows hasCheered straight after
        // a toggle.
        updateCheerIcon();
        updateExpandColor();
        cheerButton.setOnClickListener(view -> onCheerButtonClicked(view));

        if (feedCard.hasComplexBackground())
        {
            cheerNameText.setTextColor(ViewHelper.getColor(R.color.white));

            topDivider.setBackgroundColor(ViewHelper.getColor(R.color.white_alpha20));
            bottomDivider.setBackgroundColor(ViewHelper.getColor(R.color.white_alpha20));
        }
        else
        {
            cheerNameText.setTextColor(ViewHelper.getColor(R.color.grey_1));
            topDivider.setBackgroundColor(ViewHelper.getColor(R.color.grey_7));
            bottomDivider.setBackgroundColor(ViewHelper.getColor(R.color.grey_7));
        }
    }

    //*************************************************************************************************************
    // Private Helpers
    //*************************************************************************************************************

    // View collapse
    //*************************************************************************************************************

    private void onCollapsedClicked(View view)
    {
        // Returns early so a tap on the root can add a cheer but never remove an existing one, and
        // never starts a second request.
        if (busy || feedCard.hasCheered)
        {
            return;
        }

        // Resets to the collapsed state and redraws before toggling, so the populate inside
        // toggleCheer works on the collapsed layout.
        expanded = false;
        ViewHelper.removeViews(detailLayout);
        ViewHelper.showViews(collapseLayout);
        populate();

        toggleCheer();
    }

    private void onSingleAvatarClicked(MemberData memberData, View view)
    {
        openMemberProfile(memberData);
    }

    private void onFirstAvatarClicked(List<CheerData> cheerDataList, View view)
    {
        // Indexes into the list copy captured when populate set this listener, not the card's
        // current cheers.
        openMemberProfile(cheerDataList.get(0).user);
    }

    private void onSecondAvatarClicked(List<CheerData> cheerDataList, View view)
    {
        openMemberProfile(cheerDataList.get(1).user);
    }

    private void onThirdAvatarClicked(List<CheerData> cheerDataList, View view)
    {
        openMemberProfile(cheerDataList.get(2).user);
    }

    private void onExpandClicked(View view)
    {
        showCheerList();
    }

    private void onCheerButtonClicked(View view)
    {
        // A tap while a request is pending is dropped instead of queued.
        if (busy) return;

        toggleCheer();
    }

    private void updateCheerIcon()
    {
        if (feedCard.hasCheered)
        {
            cheerIcon.setImageResource(R.drawable.cheer_fill_24);
        }
        else
        {
            cheerIcon.setImageResource(R.drawable.cheer_24);
        }
        // Whichever drawable is chosen is tinted with the card's own cheer button colour.
        ColorPainter.paintColor(cheerIcon, feedCard.getCheerButtonColor());
    }

    private void updateExpandColor()
    {
        int colorResId;
        if (feedCard.hasComplexBackground())
        {
            // A complex background uses grey_7 for the expand text and icon; otherwise grey_5.
            colorResId = R.color.grey_7;
        }
        else
        {
            colorResId = R.color.grey_5;
        }

        expandText.setTextColor(ViewHelper.getColor(colorResId));
        ColorPainter.paint(expandIcon, colorResId);
    }

    private void toggleCheer()
    {
        Analytics.sendGAEvent("user_gesture_interaction", "button_pressed", "post_face_pile");

        // busy is raised before the local change and stays up until the callback, so a second tap
        // cannot send a conflicting request.
        busy = true;
        if (feedCard.hasCheered)
        {
            // hasCheered is flipped locally and the view redrawn before the request, so the icon
            // changes immediately.
            feedCard.hasCheered = false;
            populate();

            ContentProcessor.unCheerPost(
                    detailFragment,
                    feedCard,
                    () -> onUnCheerSuccess(),
                    error -> onUnCheerError(error));
        }
        else
        {
            feedCard.hasCheered = true;
            populate();

            ContentProcessor.cheerPost(
                    detailFragment,
                    feedCard,
                    () -> onCheerSuccess(),
                    error -> onCheerError(error));
        }
    }

    private void onUnCheerError(CommandError error)
    {
        // Redraws from the card's current state, then clears busy through logRequestError.
        populate();
        logRequestError(error);
    }

    private void onUnCheerSuccess()
    {
        refresh();
    }

    private void onCheerError(CommandError error)
    {
        populate();
        logRequestError(error);
    }

    private void onCheerSuccess()
    {
        refresh();
    }

    private void refresh()
    {
        // Redraws first, then releases busy so taps are accepted again.
        populate();
        busy = false;
    }

    private void logRequestError(CommandError error)
    {
        Timber.d(error.getMessage());
        busy = false;
    }

    // Cheer List full view
    //*************************************************************************************************************

    private void showCheerList()
    {
        // busy is raised during setup and then restored to its earlier value rather than cleared,
        // so a request already in flight stays guarded.
        boolean wasBusy = busy;
        busy = true;
        expanded = true;
        ViewHelper.removeViews(collapseLayout);
        ViewHelper.showViews(detailLayout);

        // Passed to the touch listener so drags on the cheer list can switch interception by this
        // outer list on and off.
        final ListView contentListView = detailFragment.getContentListView();

        cheers = buildCheerList(cheerListView, cheerNameText);
        cheerAdapter = new FeedCheerAdapter(detailFragment, cheers, cheerClickListener);
        cheerListView.setAdapter(cheerAdapter);
        // Index 2 is the first member entry, after the two fixed leading entries added by
        // buildCheerList.
        cheerListView.setStartIndex(2);
        cheerListView.setOvershootEnabled(false);
        cheerListView.setExternalTouchListener(
                (touchedView, event) -> onCheerListTouch(contentListView, touchedView, event));
        cheerListView.setCurrentViewChangeListener(
                cheerView -> updateCheerName(cheerView));
        // The fling handler only logs a swipe event and returns false, so it does not claim the
        // gesture.
        cheerListView.setExternalGestureListener(
                new GestureDetector(
                        detailFragment.getActivity(),
                        new GestureDetector.SimpleOnGestureListener()
                        {
                            @Override
                            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
                            {
                                Analytics.sendGAEvent("user_gesture_interaction", "swipe",
                                        "post_face_pile");
                                return false;
                            }
                        }));

        busy = wasBusy;
        cheerAdapter.notifyDataSetChanged();
        cheerListView.reset();
    }

    private boolean onCheerListTouch(ListView listView, View v, MotionEvent event)
    {
        // On press, the outer content list is told not to intercept so horizontal drags stay with
        // the cheer list; on release, interception is handed back and the list rebalances its
        // children.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            listView.requestDisallowInterceptTouchEvent(true);
        }
        else if (event.getAction() == MotionEvent.ACTION_UP)
        {
            listView.requestDisallowInterceptTouchEvent(false);
            cheerListView.balanceAllChild();
        }
        return false;
    }

    private void updateCheerName(View view)
    {
        // Each item view carries its adapter Holder as its tag, and the current item's member full
        // name goes into the name label.
        FeedCheerAdapter.Holder holder = ((FeedCheerAdapter.Holder) view.getTag());
        cheerNameText.setText(MemberUtil.getFullName(holder.cheer.getMemberData()));
    }

    private List<Cheer> buildCheerList(SpaceHorizontalListView listView, CustomTextView cheerName)
    {
        List<Cheer> cheers = new ArrayList<>();
        // Two fixed leading entries, so member entries always start at index 2.
        cheers.add(new Cheer(0));
        cheers.add(new Cheer(2));

        FeedCard post = detailFragment.getFeedCard();
        // With no loaded cheers, no start or end is set and the name label keeps its previous
        // text.
        if (post.getCheers() != null && post.getCheers().size() > 0)
        {
            for (CheerData tempCheer : post.getCheers())
            {
                cheers.add(new Cheer(tempCheer));
            }

            // Start is the first member and end the last: for three cheers A, B, C the list so far
            // is [0, 2, A, B, C] and the end is C at index 4.
            listView.setStartAndEnd(cheers.get(2), cheers.get(cheers.size() - 1));
            cheerName.setText(cheers.get(2).getMemberName());
        }

        // The fetch entry, when present, and the final entry come after the members; appendCheers
        // inserts in front of these two.
        if (post.hasMoreCheerToFetch())
        {
            cheers.add(new Cheer(3));
        }
        cheers.add(new Cheer(1));

        return cheers;
    }

    private void onCheerItemClicked(View view)
    {
        FeedCheerAdapter.Holder holder = ((FeedCheerAdapter.Holder) view.getTag());
        Cheer cheer = holder.cheer;
        switch (cheer.getType())
        {
            case 4:
                openMemberProfile(cheer.getMemberData());
                break;
            // Fetching another page is guarded by busy, which is released in appendCheers or
            // onFetchError.
            case 3:
                if (busy) return;

                busy = true;

                ContentProcessor.fetchMoreCheers(
                        detailFragment,
                        feedCard,
                        list -> appendCheers(list),
                        error -> onFetchError(error));
                break;
            // Collapses to the face pile and toggles, like onCollapsedClicked but without its
            // hasCheered check, so from here a cheer can also be removed.
            case 2:
                if (busy) return;

                expanded = false;
                ViewHelper.removeViews(detailLayout);
                ViewHelper.showViews(collapseLayout);
                populate();
                toggleCheer();
                break;
            default:
                break;
        }
    }

    private void appendCheers(List<CheerData> list)
    {
        for (CheerData cheerData : list)
        {
            // Inserting at size - 2 puts each new member before the trailing pair, the fetch entry
            // and the final entry: [0, 2, A, B, 3, 1] with C and D becomes [0, 2, A, B, C, D, 3,
            // 1].
            cheers.add(cheers.size() - 2, new Cheer(cheerData));
        }
        // The last member now sits at size - 3, which is D at index 5 in the example.
        cheerListView.setStartAndEnd(cheers.get(2), cheers.get(cheers.size() - 3));

        if (!feedCard.hasMoreCheerToFetch())
        {
            // When the card reports nothing more to fetch, the fetch entry at size - 2 is dropped,
            // leaving [0, 2, A, B, C, D, 1].
            cheers.remove(cheers.size() - 2);
        }
        cheerAdapter.notifyDataSetChanged();
        busy = false;
    }

    private void onFetchError(CommandError error)
    {
        // Only logs and releases busy; the fetch entry stays, so the page can be requested again.
        Timber.d(error.getMessage());
        busy = false;
    }

    // Launch
    //*************************************************************************************************************

    private void openMemberProfile(MemberData memberData)
    {
        // Logs an analytics event, then opens the profile by member id only.
        Analytics.sendGAEvent("user_gesture_interaction", "button_pressed", "cheer_creator_profile");
        Timber.d("Launching Member Profile %s", memberData.id);
        FragmentNavigator.showFragment(ProfileFragment.createForUser(memberData.id));
    }
}
