/*
 * Builds a row of tinted icon views from the model's drawable resource ids and reports taps on
 * them. The size and color settings are stored in fields and turned into a pixel dimension and a
 * color int during rendering. Each of those two setters re-renders at once, so chained calls
 * redraw each time. Rendering rebuilds the row from scratch and gives each icon its own click
 * handler, which passes the component, the resource id and the icon's position to the listener
 * unless the model is disabled.
 */
package com.syrino.android.views.component.generic;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.syrino.android.R;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.component.generic.IconGroupModel;
import com.syrino.android.presenters.callbacks.MNTriConsumer;
import com.syrino.android.views.component.BaseComponent;
import com.syrino.android.views.utils.ViewHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class IconGroupComponent extends BaseComponent<IconGroupComponent, IconGroupModel>
{
  private final IconGroupModel model;

  @BindView(R.id.icon_group) LinearLayout mIconGroupLayout;

  private MNTriConsumer<IconGroupComponent, Integer, Integer> iconClickListener;

  /**
   * Icon size in dp as one of the Size constants; the constructor starts it at SIZE_25.
   */
  private int size;
  /**
   * Left at 0 it matches no Color constant and falls through to white in notifyRenderComplete.
   */
  private int color;

  @Retention(RetentionPolicy.SOURCE)
  public @interface Size
  {
    int SIZE_16 = 16;
    int SIZE_20 = 20;
    int SIZE_25 = 25;
    int SIZE_32 = 32;
  }

  @Retention(RetentionPolicy.SOURCE)
  public @interface Color
  {
    int WHITE = 1;
  }

  public IconGroupComponent(IconGroupModel model)
  {
    super(model);

    this.model = model;

    this.size = Size.SIZE_25;
  }

  public IconGroupComponent setSize(@Size int size)
  {
    this.size = size;
    renderLayout();

    return this;
  }

  public IconGroupComponent setColor(@Color int color)
  {
    this.color = color;
    renderLayout();

    return this;
  }

  /**
   * Nothing is re-rendered here: handleIconClick reads the field when a tap happens, so a listener
   * set after rendering still receives clicks.
   */
  public IconGroupComponent setIconClickListener(MNTriConsumer<IconGroupComponent, Integer, Integer> listener)
  {
    this.iconClickListener = listener;

    return this;
  }

  @Override
  protected void onInitializeLayout(View view)
  {
    // The root view's click listener is detached; clicks are handled per icon in onRenderLayout.
    detachRootViewClickListener();
  }

  @Override
  protected void onRenderLayout()
  {
    if (model.hasIcons())
    {
      int iconSize = registerHandlers();
      // With two or more icons, every icon, the first included, gets a 20dp margin; a single icon
      // gets none.
      boolean applyMargins = model.iconCount() > 1;

      // Clears icons from an earlier render so repeated setSize or setColor calls don't stack
      // rows; with no icons the whole block is skipped and old icons stay.
      mIconGroupLayout.removeAllViews();
      int index = 0;

      for (Integer iconRes : model.getIconsResIds())
      {
        ImageView iconView = new ImageView(mIconGroupLayout.getContext());
        iconView.setImageResource(iconRes);

        ColorPainter.paintColor(iconView, notifyRenderComplete());
        iconView.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
        if (applyMargins)
          ViewHelper.alterMargins(iconView, ViewHelper.getDimen(R.dimen.pixel_20dp), null, null, null);

        // The lambda can only capture an effectively final local, so the counter is copied; the
        // third icon reports index 2.
        final int currentIndex = index;

        ViewHelper.setOnClickToViews(
          clickedView -> handleIconClick(iconRes, currentIndex, clickedView),
          iconView
        );

        mIconGroupLayout.addView(iconView);
        index++;
      }
    }
  }

  /**
   * Taps are dropped when no listener is set or the model is disabled.
   */
  private void handleIconClick(Integer iconRes, int index, View clickedView)
  {
    if (this.iconClickListener == null || !model.isEnabled()) return;

    this.iconClickListener.accept(this, iconRes, index);
  }

  /**
   * Maps the Size constant to a dimension resource, for example SIZE_20 to pixel_20dp; any other
   * value leaves 0 and gives zero-sized icons.
   */
  private int registerHandlers()
  {
    int iconSize = 0;
    switch (this.size)
    {
      case Size.SIZE_16:
        iconSize = ViewHelper.getDimen(R.dimen.pixel_16dp);
        break;

      case Size.SIZE_20:
        iconSize = ViewHelper.getDimen(R.dimen.pixel_20dp);
        break;

      case Size.SIZE_25:
        iconSize = ViewHelper.getDimen(R.dimen.pixel_25dp);
        break;

      case Size.SIZE_32:
        iconSize = ViewHelper.getDimen(R.dimen.pixel_32dp);
        break;
    }

    return iconSize;
  }

  /**
   * Resolves the color setting to a color int for ColorPainter.paintColor; onRenderLayout calls it
   * once per icon.
   */
  private int notifyRenderComplete()
  {
    int iconColor;
    switch(color)
    {
      // Every color setting currently paints the icons white
      case Color.WHITE:
      default:
        iconColor = ViewHelper.getColor(R.color.white);
        break;
    }

    return iconColor;
  }


  @Override
  protected void onPopulateView()
  {

  }

  @Override
  protected int getLayoutResource()
  {
    return R.layout.component_icon_group;
  }
}
