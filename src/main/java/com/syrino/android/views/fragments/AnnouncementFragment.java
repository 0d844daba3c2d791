/*
 * Shows one announcement on a popup-style screen: a top bar with a back arrow above a one-row list
 * holding the message text, the creator's avatar and the date. newInstance puts the announcement
 * into the fragment arguments, and onCreateView reads it back, inflates and binds the layout, then
 * sets up the list and header. When the announcement comes from a post, a parallax header row with
 * the post title is added above the row. The adapter reads the fragment's announcementData on
 * every bind, so onCreateView must have run first. Tapping a link sends it to the URL handler, and
 * tapping the avatar opens the creator's profile.
 */
package com.syrino.android.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syrino.android.R;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.component.headers.FixedTitleHeaderModel;
import com.syrino.android.models.json.data.AnnouncementData;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.models.utils.UrlUtil;
import com.syrino.android.presenters.time.DateTimeFormat;
import com.syrino.android.presenters.time.TimeKeeper;
import com.syrino.android.presenters.utils.RxUtil;
import com.syrino.android.views.component.headers.FixedTitleHeaderComponent;
import com.syrino.android.views.fragments.profile.ProfileFragment;
import com.syrino.android.views.holders.MNViewHolder;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.navigation.PopupNavigation;
import com.syrino.android.views.populators.TopBarPopulator;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.AsyncRoundedImageView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.MBRecyclerView;
import com.syrino.android.views.utils.ViewHelper;
import com.syrino.android.views.widgets.HeaderDecoration;

import timber.log.Timber;

@PopupNavigation
public class AnnouncementFragment extends MBFragment
{
  private View rootView;

  /**
   * Field initializers run in order, so headerModel exists before headerComponent wraps it.
   */
  private final FixedTitleHeaderModel headerModel = FixedTitleHeaderModel.newInstance(this);
  private final FixedTitleHeaderComponent headerComponent = new FixedTitleHeaderComponent(headerModel);

  @BindView(R.id.top_bar_layout)
  RelativeLayout mTopBarLayout;

  @BindView(R.id.recyclerview)
  MBRecyclerView mRecyclerView;

  //***** Private Variables *****
  private AnnouncementData announcementData;

////////////////////////////////////////////////////////////
//// Factory Methods
////////////////////////////////////////////////////////////

  public static AnnouncementFragment newInstance(AnnouncementData data)
  {
    // Passing the data through the arguments Bundle lets the framework restore it when it
    // recreates the fragment, which requires AnnouncementData to be Serializable.
    AnnouncementFragment fragment = new AnnouncementFragment();

    Bundle args = new Bundle();
    args.putSerializable("announcement", data);

    fragment.setArguments(args);
    return fragment;
  }

////////////////////////////////////////////////////////////
//// MBFragment
////////////////////////////////////////////////////////////

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // The fragment needs arguments set by newInstance; otherwise getArguments returns null and
    // this line throws.
    announcementData = (AnnouncementData) this.getArguments().getSerializable("announcement");
    rootView = inflater.inflate(R.layout.announcement_fragment, container, false);
    // Binding has to happen before mRecyclerView and mTopBarLayout are used below, since they are
    // null until then.
    mUnbinder = ButterKnife.bind(this, rootView);

    RecyclerViewAdapter adapter = new RecyclerViewAdapter();
    LinearLayoutManager layoutManager = new LinearLayoutManager(mRecyclerView.getContext());

    mRecyclerView.setLayoutManager(layoutManager);
    mRecyclerView.setAdapter(adapter);

    headerModel.setLeftIconBackArrow();
    // An empty postData means the announcement did not come from a post, so the host title is used
    // and no title header row is added.
    if (announcementData.postData.isEmpty()) {
      headerModel.setTitle(StringUtil.getString(R.string.message_host));
    } else {
      // if announcement is from a post, header is Event name.
      headerModel.setTitle(StringUtil.getString(R.string.message_event));

      // Header Decoration for parallax title
      HeaderDecoration decoration = HeaderDecoration.with(mRecyclerView).inflate(R.layout.list_title_header)
        .setTopMargin(ViewHelper.getDimen(R.dimen.pixel_2dp))
        .setBottomMargin(ViewHelper.getDimen(R.dimen.pixel_5dp))
        .parallax(0.6f)
        .build();

      // The title view is looked up inside the decoration's own inflated header, not in rootView.
      CustomTextView title = (CustomTextView) decoration.getView().findViewById(com.syrino.techaviv.R.id.title_textview);
      title.setTextAsHtml(announcementData.postData.title);
      mRecyclerView.addItemDecoration(decoration);
    }

    // The back button is wired to navigateBack, which ignores the component it receives.
    headerComponent
      .setCornerStyle(1)
      .setLeftButtonOnClickListener(AnnouncementFragment::navigateBack)
      .setStyle(403);

    // The header is rendered into mTopBarLayout only after the model and component are fully
    // configured.
    TopBarPopulator.populate(headerComponent, this, mTopBarLayout);

    return rootView;
  }

////////////////////////////////////////////////////////////
//// Button Actions
////////////////////////////////////////////////////////////

  private static void navigateBack(FixedTitleHeaderComponent component)
  {
    FragmentNavigator.handleBackPressed();
  }

////////////////////////////////////////////////////////////
//// Scrollable Methods
////////////////////////////////////////////////////////////

  @Override
  public boolean canScrollUp()
  {
    // A negative direction asks whether the list can still scroll toward its top, and 1 asks
    // whether it can scroll toward its bottom.
    return mRecyclerView.canScrollVertically(-1);
  }

  @Override
  public boolean canScrollDown()
  {
    return mRecyclerView.canScrollVertically(1);
  }

////////////////////////////////////////////////////////////
//// MBFragment
////////////////////////////////////////////////////////////

  @Override public View getView()
  {
    // Returns the view inflated in onCreateView, which is null before that call.
    return this.rootView;
  }

  public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder>
  {
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
      View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.message_item, parent, false);

      return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
      // Visibility is set explicitly because the row layout also holds loading and image views
      // that this screen does not use.
      ViewHelper.showViews(holder.messageLayout);
      ViewHelper.removeViews(holder.loadingLayout);

      ViewHelper.showViews(holder.textView);
      ViewHelper.removeViews(holder.imageView);
      holder.textView.setTextAsHtml(announcementData.text, true);
      holder.textView.setOnLinkClickedListener(RecyclerViewAdapter::handleLinkClick);
      // The bubble's background drawable is tinted with grey_3.
      ColorPainter.paint(holder.textView.getBackground(), R.color.grey_3);

      ViewHelper.showViews(holder.avatarImageView);
      holder.avatarImageView.load(announcementData.creator.avatarUrl, R.color.grey_5);
      holder.avatarImageView.setOnClickListener(((view -> openCreatorProfile(view))));

      ViewHelper.showViews(holder.dateTextView);
      // createdAt is parsed as ISO 8601, formatted in local time with the week, month and day
      // pattern, and then uppercased.
      holder.dateTextView.setText(TimeKeeper.getInstance()
        .formatISO8601AsLocalTime(DateTimeFormat.LOCALIZABLE_WEEK_MONTH_DAY, announcementData.createdAt)
        .toUpperCase());
    }

    @Override
    public int getItemCount()
    {
      // There is only one message.
      return 1;
    }

    private static void handleLinkClick(CustomTextView textView, String url)
    {
      // The empty consumer discards whatever result handleUrl emits.
      UrlUtil.handleUrl(url, true, true, RxUtil.getEmptyConsumer());
    }

    private void openCreatorProfile(View clickedView)
    {
      // Both the log and the profile use announcementData.creator, so a missing creator fails here
      // just as it does in onBindViewHolder.
      Timber.d("Launching Member Profile %s", announcementData.creator.id);
      FragmentNavigator.showFragment(ProfileFragment.createForUser(announcementData.creator.id));
    }

    public class ViewHolder extends MNViewHolder
    {
      /**
       * Keeps the row's root view alongside the bound child views.
       */
      public final View view;

      @BindView(R.id.avatar_imageview)
      protected AsyncCircularImageView avatarImageView;

      @BindView(R.id.loading_layout)
      protected View loadingLayout;

      @BindView(R.id.message_layout)
      protected View messageLayout;

      @BindView(R.id.text_view)
      protected CustomTextView textView;

      @BindView(com.syrino.techaviv.R.id.image_view)
      protected AsyncRoundedImageView imageView;

      @BindView(R.id.date_text_view)
      protected CustomTextView dateTextView;

      public ViewHolder(View view)
      {
        super(view);
        this.view = view;
      }
    }
  }
}
