/*
 * Lets the user pick a location from server suggestions that narrow as they type, and stores the
 * pick on the current user. onCreateView builds the list and top bar and sends one unfiltered
 * request with a null keyword. After that, each edit of the search field clears the list and asks
 * again from page 1 with the trimmed text. Results come 100 at a time, and while a full page came
 * back the adapter adds a loading row whose drawing requests the next page. The fields locations,
 * page, hasMore and loading are shared by the request, reply and adapter code, and each reply is
 * checked against the field's current text before use.
 */
package com.syrino.android.views.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTextChanged;

import com.syrino.android.R;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.component.headers.FixedTitleHeaderModel;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.User;
import com.syrino.android.models.json.data.ListData;
import com.syrino.android.models.json.data.LocationData;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.network.Analytics;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.network.NetworkPresenter;
import com.syrino.android.presenters.utils.AppUtil;
import com.syrino.android.presenters.utils.HackUtil;
import com.syrino.android.views.component.headers.FixedTitleHeaderComponent;
import com.syrino.android.views.dialogs.LoadingDialog;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.navigation.PopupNavigation;
import com.syrino.android.views.populators.TopBarPopulator;
import com.syrino.android.views.ui.CustomEditText;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.utils.DialogHelper;
import com.syrino.android.views.utils.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

@PopupNavigation
public class SearchLocationFragment extends PromptFragment
{
    @BindView(R.id.top_bar_layout) RelativeLayout mTopBarLayout;
    @BindView(R.id.location_list)  ListView       mListView;
    @BindView(R.id.location_edit)  CustomEditText mEditText;
    @BindView(R.id.no_result_text) CustomTextView mNoResultText;
    @BindView(R.id.search_icon)    ImageView      mSearchIcon;

    /**
     * Rows shown by the adapter, in the order their pages arrived; emptied on each edit and
     * appended to by each kept reply.
     */
    private List<LocationData>  locations = new ArrayList<>();
    private LocationAdapter     adapter;
    /**
     * True while a commit of the chosen location is in flight, so a second tap cannot start
     * another commit.
     */
    private boolean             saving  = false;
    /**
     * Last page asked for: 0 for the unfiltered first load, reset to 1 on each edit, raised by one
     * each time the loading row asks for more, and lowered by one when a request fails.
     */
    private int                 page    = 0;
    /**
     * Whether the last kept reply was a full page; while true the adapter shows the trailing
     * loading row.
     */
    private boolean             hasMore = false;
    /**
     * Set when a request is sent and cleared by its kept reply or error, so a redrawn loading row
     * does not send a duplicate request.
     */
    private boolean             loading = false;

    private final FixedTitleHeaderModel headerModel     = FixedTitleHeaderModel.newInstance(this);
    private final FixedTitleHeaderComponent headerComponent = new FixedTitleHeaderComponent(headerModel);

    @OnTextChanged(value = R.id.location_edit, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    protected void onTextChanged(Editable s)
    {
        // Each edit starts a new search: the page restarts, old rows are dropped and the emptied
        // list is re-attached before the request goes out. hasMore keeps its old value, so the
        // loading row can remain, but loadLocations sets loading first, which stops that row from
        // sending its own request.
        page = 1;

        locations.clear();
        mListView.setAdapter(adapter);
        loadLocations(mEditText.getTrimmedText());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.search_location_fragment, container, false);
        mUnbinder = ButterKnife.bind(this, v);

        adapter = new LocationAdapter();
        mListView.setAdapter(adapter);

        ColorPainter.paint(mSearchIcon, R.color.grey_4);

        setupTopBar();
        Analytics.sendGAScreen("Location Picker");

        // A null keyword marks the unfiltered first load, whose result is kept only while the
        // field is still blank.
        loadLocations(null);

        // Focus and the soft keyboard are requested through runWithDelay rather than at once;
        // onStop hides the keyboard again.
        runWithDelay(this::focusEditText, 300L);

        return v;
    }

    private void focusEditText()
    {
        mEditText.requestFocus();
        AppUtil.showKeyboard(mEditText);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        AppUtil.hideKeyboard();
    }

    @Override
    public boolean canScrollUp()
    {
        // Reports whether the list can still scroll toward its top (-1); canScrollDown asks the
        // same toward its bottom (1).
        return mListView.canScrollVertically(-1);
    }

    @Override
    public boolean canScrollDown()
    {
        return mListView.canScrollVertically(1);
    }

    //region Top Bar
    ///////////////////////////////////////////////////////////////////////////
    // Top Bar
    ///////////////////////////////////////////////////////////////////////////

    private void setupTopBar()
    {
        headerModel
                .setTitle(StringUtil.getStringTemplate(R.string.choose_location))
                .markDirty();

        // Tapping the header title jumps the list back to its first row through scrollToTop.
        headerComponent
                .setStyle(403)
                .setTitleOnClickListener(this::scrollToTop);

        TopBarPopulator.populate(headerComponent, this, mTopBarLayout);
    }
    //endregion

    private void scrollToTop(FixedTitleHeaderComponent view)
    {
        mListView.setSelection(0);
    }

    //region Web Service
    ///////////////////////////////////////////////////////////////////////////
    // Web Service
    ///////////////////////////////////////////////////////////////////////////

    private void loadLocations(String keyword)
    {
        // The keyword travels with both callbacks so each reply can be matched to the text it was
        // asked for. The page size of 100 is the same figure the reply handler uses to decide
        // whether more pages exist.
        loading = true;

        NetworkPresenter.getLocationSuggestions(this, Community.current().getId(), page, 100, keyword,
                result -> handleLocationsResult(keyword, result),
                error -> handleLocationsError(keyword, error));
    }

    /**
     * A null keyword belongs to the first unfiltered load and is kept only while the field is
     * blank; any other keyword must equal the trimmed text. For example, typing "par" then "pari"
     * drops the "par" reply and leaves loading set, since the later "pari" request still owns that
     * flag.
     */
    private void handleLocationsResult(String keyword, ListData result)
    {
        // If this request does not match the current keyword, discard it
        if(keyword == null ? !mEditText.isBlank() : !mEditText.getTrimmedText().equals(keyword)) return;

        // A null or empty item list ends paging. Otherwise a page of 100 keeps the loading row,
        // while for example 37 items remove it, and new items go after those already shown.
        if(!HackUtil.isNullOrEmpty(result.items))
        {
            // A full page means there may be more results to fetch
            hasMore = result.items.size() >= 100;
            locations.addAll(new ArrayList(result.items));
        }
        else
        {
            hasMore = false;
        }

        // The adapter is notified after hasMore is updated, since getCount reads it to decide on
        // the loading row.
        adapter.notifyDataSetChanged();
        loading = false;

        // The empty-state text is refreshed only from the reply and error handlers, not on each
        // edit.
        updateEmptyState();
    }

    private void handleLocationsError(String keyword, CommandError error)
    {
        Timber.e("Failed to fetch Location List: %s", error.getMessage());

        // If this request does not match the current keyword, discard it
        if(keyword == null ? !mEditText.isBlank() : !mEditText.getTrimmedText().equals(keyword)) return;

        // The loading row stays, so drawing it asks for the same page again.
        page -= 1;
        // Clearing the flag lets the next draw of the loading row retry; for example a failed page
        // 3 leaves page at 2, and the retry raises it back to 3.
        loading = false;

        updateEmptyState();
    }

    private void selectLocation(LocationData location)
    {
        // A null pick is logged and ignored, leaving the screen open.
        if(location == null)
        {
            Timber.w("Location data provided was null");
            return;
        }

        // The pick is stored on the current user before any save, so the path without a server
        // commit only has to go back.
        User.current().setLocationData(location);

        // mSaveOnServer is inherited; when set, the screen closes only after the server commit
        // succeeds.
        if(mSaveOnServer)
        {
            if(saving) return;

            saving = true;
            LoadingDialog.showDark();

            User.current().commitChanges(this,
                    this::onSaveSuccess,
                    this::handleSaveError);
        }
        else
        {
            FragmentNavigator.handleBackPressed();
        }
    }

    private void onSaveSuccess()
    {
        LoadingDialog.close();
        saving = false;
        FragmentNavigator.handleBackPressed();
    }

    private void handleSaveError(CommandError error)
    {
        Timber.d("Failed to update Location: %s", error.getMessage());

        LoadingDialog.close();
        saving = false;

        // After a failed save the screen stays open with an error dialog, and saving is already
        // cleared so another pick can retry.
        DialogHelper.showErrorDialog(error);
    }
    //endregion

    //region View Helpers
    ///////////////////////////////////////////////////////////////////////////
    // View Helpers
    ///////////////////////////////////////////////////////////////////////////

    private void updateEmptyState()
    {
        // A blank field means even the unfiltered list had nothing, while any text means the
        // search found nothing, so the two cases get different messages.
        if(locations.isEmpty())
        {
            mNoResultText.setText(mEditText.isBlank()
                                  ? StringUtil.getString(R.string.no_locations_initial)
                                  : StringUtil.getString(R.string.no_locations_result));
            ViewHelper.showViews(mNoResultText);
        }
        else
        {
            ViewHelper.removeViews(mNoResultText);
        }
    }

    /**
     * Adapter over locations that adds one trailing loading row while hasMore is set; drawing that
     * row is what requests the next page.
     */
    private class LocationAdapter extends BaseAdapter
    {
        @Override
        public Object getItem(int position)
        {
            return getLocation(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Every row reports id 0, so ids cannot tell rows apart.
            return 0;
        }

        @Override
        public int getCount()
        {
            // One extra row for the loading indicator while more pages are available
            return hasMore ? locations.size() + 1 : locations.size();
        }

        public LocationData getLocation(int position)
        {
            return locations.get(position);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent)
        {
            LayoutInflater inflater = AppUtil.getInflater();

            // The loading row is the last position only while hasMore is set; for example with 100
            // locations getCount is 101 and position 100 is that row.
            if(hasMore && position == getCount() - 1)
            {
                view = inflater.inflate(R.layout.simple_list_item_loading, parent, false);

                // Drawing the row asks for the next page unless a request is already out, so
                // scrolling it into view is what pages the list.
                if(!loading)
                {
                    page += 1;
                    loadLocations(mEditText.getTrimmedText());
                }

                // A null tag marks this view as not an item row, so the reuse check below inflates
                // a fresh item view instead of recycling it.
                view.setTag(null);
            }
            else
            {
                ViewHolder vh;

                if(view != null && view.getTag() != null)
                {
                    vh = (ViewHolder) view.getTag();
                }
                else
                {
                    view = inflater.inflate(R.layout.simple_list_item, parent, false);
                    vh = new ViewHolder();

                    vh.titleView = view.findViewById(R.id.item_title);

                    view.setTag(vh);
                }

                LocationData location = getLocation(position);

                vh.titleView.setText(location.location);
                // The holder keeps the bound location so a click on a recycled view gets this
                // row's current data.
                vh.location = location;
                view.setOnClickListener(this::onItemClicked);
            }

            return view;
        }

        private void onItemClicked(View view)
        {
            ViewHolder vh = (ViewHolder) view.getTag();

            selectLocation(vh.location);
        }

        class ViewHolder
        {
            CustomTextView titleView;
            LocationData   location;
        }
    }
    //endregion
}
