/*
 * Rounded grey toast-like bar with a title and an optional right-hand icon. It inflates its layout
 * into itself and binds the two child views with ButterKnife. init sets gravity, vertical padding
 * and the tinted background, then applies the title and icon attributes. Once attached to a
 * window, the view sets its layout width to the fixed WIDTH. The icon changes only when a resource
 * id other than -1 is given, and clicks on it go to whatever listener is set.
 */
package com.syrino.android.views.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.syrino.android.R;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.views.utils.ViewHelper;

public class StickyToastView extends LinearLayout {

    /**
     * Computed once when the class is first loaded and shared by all instances.
     */
    public static final int WIDTH = ViewHelper.getDimen(R.dimen.pixel_160dp);

    /**
     * Both view fields are assigned by ButterKnife.bind in init and cleared by unbind.
     */
    @BindView(R.id.titleTextView)
    CustomTextView mTitleTextView;

    @BindView(R.id.rightIconImageView)
    ImageView mRightIconImageView;

    private Unbinder unbinder;

    public StickyToastView(Context context) {
        this(context, null);
    }

    public StickyToastView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickyToastView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    public StickyToastView(Context context, AttributeSet attrs, int defStyleAttr,
        int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow()
    {
      super.onAttachedToWindow();

      // With no layout params the width is left alone; otherwise setLayoutParams is called so the
      // new width is applied.
      ViewGroup.LayoutParams params = getLayoutParams();
      if (params != null)
      {
        params.width = WIDTH;
        this.setLayoutParams(params);
      }
    }

    public void setTitle(String title){
        mTitleTextView.setText(title);
    }

    public void setRightIcon(int resId){
        // -1 is init's default when the attribute is absent; with it, the icon view keeps whatever
        // visibility the layout gives it.
        if(resId != -1){
            ViewHelper.showViews(mRightIconImageView);
            mRightIconImageView.setImageDrawable(ViewHelper.getDrawable(resId));
            ColorPainter.paint(mRightIconImageView, R.color.black);
        }
    }

    public void setRightIconClickListener(OnClickListener listener){
        mRightIconImageView.setOnClickListener(listener);
    }

    private void init(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {

        // Passing this as root attaches the inflated children to this view, so v is this view
        // itself and the bind lookups search its children.
        View v = inflate(context, R.layout.sticky_toast_layout, this);
        unbinder = ButterKnife.bind(this, v);

        this.setGravity(Gravity.CENTER);

        int padding = ViewHelper.getDimen(R.dimen.pixel_10dp);
        this.setPadding(0, padding, 0, padding);

        this.setBackground(ViewHelper.getDrawable(R.drawable.rounded_rectangle_4dp_fill));
        // The background drawable is tinted grey after it is set.
        ColorPainter.paint(this.getBackground(), R.color.grey_6);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StickyToastView, defStyle, defStyleRes);
        // getString returns null when the attribute is absent.
        mTitleTextView.setText(a.getString(R.styleable.StickyToastView_toastTitle));
        setRightIcon(a.getResourceId(R.styleable.StickyToastView_toastIcon, -1));
        a.recycle();

    }
}
