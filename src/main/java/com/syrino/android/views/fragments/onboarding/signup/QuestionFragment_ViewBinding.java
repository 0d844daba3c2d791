/*
 * Connects a QuestionFragment to the views of its inflated layout by setting the answer field,
 * question text and bottom bar fields from their ids, and clears those fields on unbind. Each
 * lookup requires a view of the given type to exist. The quoted field name is used in the error
 * raised when one does not.
 */
package com.syrino.android.views.fragments.onboarding.signup;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.BottomBarView;
import com.syrino.android.views.ui.CustomEditText;
import com.syrino.android.views.ui.CustomTextView;

public class QuestionFragment_ViewBinding
        implements Unbinder
{
    private QuestionFragment target;

    public QuestionFragment_ViewBinding(QuestionFragment target, View source)
    {
        this.target = target;

        target.mAnswerEditText = Utils.findRequiredViewAsType(source,
                R.id.answer_edittext,
                "field 'mAnswerEditText'",
                CustomEditText.class);
        target.mQuestionTextView = Utils.findRequiredViewAsType(source,
                R.id.question_textview,
                "field 'mQuestionTextView'",
                CustomTextView.class);
        target.mNavBar = Utils.findRequiredViewAsType(source,
                R.id.bottom_bar,
                "field 'mNavBar'",
                BottomBarView.class);
    }

    @Override
    public void unbind()
    {
        QuestionFragment target = this.target;
        // unbind works once. target is set to null before the fields are cleared, so a second call
        // throws instead of touching the fragment again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mAnswerEditText = null;
        target.mQuestionTextView = null;
        target.mNavBar = null;
    }
}
