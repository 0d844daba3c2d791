/*
 * Pairs a display title with an MNAction callback and an auto-dismiss flag, and lets it travel
 * through a Parcel or Java serialization. Constructors taking a resource id turn it into text
 * through StringUtil.getStringTemplate, those without an action fall back to
 * RxUtil.getEmptyAction(), and those without a flag use DEFAULT_AUTO_DISMISS. Only the title
 * crosses a Parcel.
 */
package com.syrino.android.models.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.callbacks.MNAction;
import com.syrino.android.presenters.utils.RxUtil;

import java.io.Serializable;

public class ActionWithTitle implements Parcelable, Serializable
{
    private String mTitle;
    private MNAction mAction;
    private boolean mAutoDismiss;

    /**
     * Used by the constructors that take no flag, so an action built from a title alone, or from a
     * title and an action, has auto-dismiss on.
     */
    private static final boolean DEFAULT_AUTO_DISMISS = true;

    // Constructors
    public ActionWithTitle(int titleResId)
    {
        this(titleResId, RxUtil.getEmptyAction());
    }

    public ActionWithTitle(String title)
    {
        this(title, RxUtil.getEmptyAction());
    }

    public ActionWithTitle(int titleResId, MNAction action)
    {
        this(StringUtil.getStringTemplate(titleResId), action);
    }

    public ActionWithTitle(String title, MNAction action)
    {
        this(title, action, DEFAULT_AUTO_DISMISS);
    }

    public ActionWithTitle(int titleResId, MNAction action, boolean autoDismiss)
    {
        this(StringUtil.getStringTemplate(titleResId), action, autoDismiss);
    }

    public ActionWithTitle(String title, MNAction action, boolean autoDismiss)
    {
        mTitle        = title;
        mAction       = action;
        mAutoDismiss  = autoDismiss;
    }

    // Parcel Constructor
    private ActionWithTitle(Parcel in)
    {
        // Reads only the title, matching writeToParcel; the action is not carried, so an instance
        // rebuilt from a Parcel always runs the press-back action from RxUtil.
        mTitle        = in.readString();
        mAction       = RxUtil.getPressBackAction();
    }

    // Parcelable
    public static final Parcelable.Creator<ActionWithTitle> CREATOR = new Parcelable.Creator<ActionWithTitle>()
    {
        @Override
        public ActionWithTitle createFromParcel(Parcel in)
        {
            return new ActionWithTitle(in);
        }

        @Override
        public ActionWithTitle[] newArray(int size)
        {
            return new ActionWithTitle[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Must stay in step with the Parcel constructor, which reads back exactly this one string.
        dest.writeString(mTitle);

    }

    // Get and Set
    public String getTitle()
    {
        return mTitle;
    }

    public void setTitle(String title)
    {
        this.mTitle = title;
    }

    public MNAction getAction()
    {
        return mAction;
    }

    public void setAction(MNAction action)
    {
        this.mAction = action;
    }

    public boolean isAutoDismiss()
    {
        return mAutoDismiss;
    }

    public void setAutoDismiss(boolean autoDismiss)
    {
        this.mAutoDismiss = autoDismiss;
    }
}
