package com.syrino.android.views.fragments;

import com.syrino.android.models.data.Prompt;

/**
 * Screen opened from a feed prompt (profile builder) to fill in one part of the member's
 * profile. With saveOnServer the screen commits its change itself; otherwise it only closes and
 * leaves the change to its opener (for example ProfileEditFragment's Save).
 */
public class PromptFragment extends MBFragment
{
    protected boolean mSaveOnServer = false;
    private   Prompt  mPrompt;

    public void setPrompt(Prompt prompt)
    {
        mPrompt = prompt;
    }

    public void setSaveOnServer(boolean saveOnServer)
    {
        mSaveOnServer = saveOnServer;
    }

    public boolean getSaveOnServer()
    {
        return mSaveOnServer;
    }
}
