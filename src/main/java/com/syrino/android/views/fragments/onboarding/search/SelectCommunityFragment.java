/*
 * Shows an onboarding list for picking a network: a header, then one row per saved network and a
 * row for creating a network, or rows for finding and creating one when none are saved.
 * onCreateView binds views, takes the saved list from AppManager, installs the inner adapter and
 * adds one of two header layouts depending on whether a previous network exists. A scroll listener
 * fades the top search bar's background while the header scrolls away. Tapping a saved or previous
 * network asks AppManager to switch to it, and only errors are acted on, by logging. The adapter
 * reads the fragment's savedNetworks and inflater, so both must be set before the list asks for
 * rows.
 */
package com.syrino.android.views.fragments.onboarding.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.syrino.android.R;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.AppManager;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.utils.RxUtil;
import com.syrino.android.views.fragments.onboarding.BaseOnboardingLegacyFragment;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.utils.ViewHelper;

import java.util.List;

import timber.log.Timber;

public class SelectCommunityFragment extends BaseOnboardingLegacyFragment
{
  @BindView(R.id.community_listview)       ListView     mListView;
  @BindView(R.id.top_search_layout)        LinearLayout mTopSearchLayout;

  /**
   * Read once in onCreateView; the adapter sizes and fills its rows from this list.
   */
  private List<Community>  savedNetworks;
  private CommunityListAdapter adapter;
  /**
   * Stored so the adapter can inflate rows outside onCreateView.
   */
  private LayoutInflater  inflater;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    this.inflater = inflater;
    View rootView = inflater.inflate(R.layout.select_community_fragment, container, false);
    mUnbinder = ButterKnife.bind(this, rootView);

    savedNetworks = AppManager.getInstance().getSavedNetworkList();
    adapter = new CommunityListAdapter();

    mListView.setAdapter(adapter);

    // The header is added after setAdapter; ListView wraps the adapter, so adapter positions below
    // still start at 0 for the first non-header row.
    if(AppManager.getInstance().hasPreviousNetwork())
    {
      //Only show complex header if they have previously had a network
      LinearLayout complexHeaderLayout = (LinearLayout) inflater.inflate(R.layout.select_network_complex_header, mListView, false).findViewById(R.id.header_container);
      mListView.addHeaderView(complexHeaderLayout);

      Community previousNetwork = AppManager.getInstance().getPreviousNetwork();

      RelativeLayout previousNetworkLayout = (RelativeLayout) complexHeaderLayout.findViewById(R.id.previous_community_layout);
      CustomTextView nameTextView = (CustomTextView) previousNetworkLayout.findViewById(R.id.previous_community_title);
      AsyncCircularImageView iconImageView = (AsyncCircularImageView) previousNetworkLayout.findViewById(R.id.previous_community_icon);

      nameTextView.setText(previousNetwork.getName());
      iconImageView.load(previousNetwork.getAvatarUrl());

      previousNetworkLayout.setOnClickListener(view -> switchToNetwork(previousNetwork, view));
    }
    else
    {
      //Show simple header if they have no network
      LinearLayout simpleHeaderLayout = (LinearLayout) inflater.inflate(R.layout.select_network_simple_header, mListView, false).findViewById(R.id.header_container);
      mListView.addHeaderView(simpleHeaderLayout);
    }

    mListView.setOnScrollListener(new AbsListView.OnScrollListener()
    {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {}

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
      {
        // Child 0 is the first visible row; when firstVisibleItem is 0 that row is the header.
        if(mListView.getChildAt(0) != null)
        {
          if(firstVisibleItem <= 0)
          {
            int pixels = 200;
            // Maps header scroll offset to alpha between 0.5 and 1: top 0 gives 0.5, top -100
            // gives 0.5*100/200+0.5 = 0.75, and -200 or beyond is clamped to 1.0.
            float percentageVisible = (0.5f * (Math.min(pixels, Math.abs(mListView.getChildAt(0).getTop())) / (float) pixels)) + (1f - 0.5f);
            int resultColor = ViewHelper.adjustColorAlpha(ViewHelper.getColor(R.color.grey_1), percentageVisible);
            mTopSearchLayout.setBackgroundColor(resultColor);
          }
        }
      }
    });

    return rootView;
  }

  /**
   * Switch success needs no handling here, so an empty action is passed; failures are only logged.
   */
  private void switchToNetwork(Community network, View view)
  {
    Timber.d("Switching to saved network: %s", network.getName());
    AppManager.getInstance().switchToSavedNetwork(this, network.getData(), RxUtil.getEmptyAction(),
      error -> handleSwitchError(error));
  }

  private static void handleSwitchError(CommandError error)
  {
    Timber.w(error);
  }

  /**
   * Wired to the top search bar by the generated binding class.
   */
  @OnClick(R.id.top_search_layout)
  protected void searchCommunity()
  {
    continueOnboarding();
  }

  private class CommunityListAdapter extends BaseAdapter
  {
    /**
     * With no saved networks the list shows Find and Create rows (2); otherwise it shows each
     * saved network plus Create, e.g. 3 saved gives 4 rows.
     */
    @Override
    public int getCount()
    {
      if(getSavedNetworkCount() == 0)
      {
        return 2;
      }
      else
      {
        return getSavedNetworkCount() + 1; //Plus 1 for 'Create a network' button
      }
    }

    int getSavedNetworkCount()
    {
      return savedNetworks.size();
    }

    @Override
    public Object getItem(int position)
    {
      return getNetwork(position);
    }

    public Community getNetwork(int position)
    {
      return savedNetworks.get(position);
    }

    @Override
    public long getItemId(int position)
    {
      return 0;
    }

    /**
     * Row kinds: 1 is Find, 2 is Create, 3 is a saved network. With 3 saved networks, positions 0
     * to 2 give 3 and position 3, the last, gives 2; with none, position 0 gives 1 and position 1
     * gives 2.
     */
    @Override
    public int getItemViewType(int position)
    {
      if(getSavedNetworkCount() == 0)
      {
        if(position == 0)
        {
          return 1;
        }
        return 2;
      }
      else
      {
        if(position == getCount() - 1) // -1 cause of the 0 index
        {
          return 2;
        }
        return 3;
      }
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent)
    {
      final ViewHolder holder;

      // Every row uses the same layout, so any tagged recycled view can be reused; untagged views
      // are inflated fresh.
      if (convertView != null && convertView.getTag() != null)
      {
        holder = (ViewHolder) convertView.getTag();
      }
      else
      {
        convertView = inflater.inflate(R.layout.community_switch_list_item, parent, false);

        holder = new ViewHolder();
        holder.title      = (CustomTextView) convertView.findViewById(R.id.community_textview);
        holder.icon       = (AsyncCircularImageView) convertView.findViewById(R.id.community_icon);
        holder.actionLayout = (FrameLayout) convertView.findViewById(R.id.action_layout);
        holder.actionIcon = (ImageView) convertView.findViewById(R.id.action_icon);

        convertView.setTag(holder);
      }

      // A recycled row may carry another kind's state, so each case sets title, icon or action
      // visibility and click listener again.
      switch(getItemViewType(position))
      {
        case 1:
          //Find Communities
          holder.title.setText(StringUtil.getString(R.string.find_a_network));
          ViewHelper.removeViews(holder.icon);
          ViewHelper.showViews(holder.actionLayout);
          holder.actionIcon.setImageDrawable(ViewHelper.getDrawable(R.drawable.search_24));
          ColorPainter.paint(holder.actionIcon, R.color.white);
          convertView.setOnClickListener(view -> onDiscoverClicked(view));
          break;
        case 2:
          //Create Community
          holder.title.setText(StringUtil.getString(R.string.create_a_network));
          ViewHelper.removeViews(holder.icon);
          ViewHelper.showViews(holder.actionLayout);
          holder.actionIcon.setImageDrawable(ViewHelper.getDrawable(R.drawable.add_24));
          ColorPainter.paint(holder.actionIcon, R.color.white);
          convertView.setOnClickListener(view -> onCreateClicked(view));
          break;
        default:
          //Saved
          Community network = getNetwork(position);
          ViewHelper.removeViews(holder.actionLayout);
          ViewHelper.showViews(holder.icon);
          holder.title.setText(network.getName());
          holder.icon.load(network.getAvatarUrl());
          holder.network = network;
          convertView.setOnClickListener(view -> switchToNetwork(network, view));
      }

      return convertView;
    }

    /**
     * Logs the choice and moves onboarding on through branchOnboarding with this row's value.
     */
    private void onDiscoverClicked(final View view)
    {
      Timber.d("Selected Network Discovery");
      branchOnboarding(300);
    }

    private void onCreateClicked(final View view)
    {
      Timber.d("Selected Create Network");
      branchOnboarding(13);
    }

    /**
     * Same switch as the header's previous-network tap, but with this fragment as the caller
     * passed explicitly from the inner class.
     */
    private void switchToNetwork(Community network, View view)
    {
      Timber.d("Switching to saved network: %s", network.getName());
      AppManager.getInstance().switchToSavedNetwork(SelectCommunityFragment.this, network.getData(), RxUtil.getEmptyAction(),
        SelectCommunityFragment.CommunityListAdapter::handleSwitchError);
    }

    private static void handleSwitchError(CommandError error)
    {
      Timber.w(error);
      //Silently ignore
    }

    /**
     * Caches a row's child views in its tag so getView avoids repeated findViewById.
     */
    class ViewHolder
    {
      CustomTextView       title;
      AsyncCircularImageView icon;
      FrameLayout actionLayout;
      ImageView actionIcon;
      Community network;
    }
  }

}
