/*
 * Shows one question from the user registration's request-access list, chosen by the index passed
 * in the fragment arguments, and saves the trimmed answer before moving on. The index is read from
 * the arguments when the view is created. Every lookup, every save and every "more questions"
 * check then uses it. The bottom bar's Next button is enabled and labeled from whether the
 * question is required and whether later questions follow, and it is updated on each text change.
 * Next, or the keyboard's Done action while Next is enabled, stores the answer and calls
 * continueOnboarding.
 */
package com.syrino.android.views.fragments.onboarding.signup;

import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syrino.android.R;
import com.syrino.android.contexts.MBApplication;
import com.syrino.android.models.json.data.QuestionData;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.utils.AppUtil;
import com.syrino.android.presenters.utils.HackUtil;
import com.syrino.android.views.fragments.onboarding.BaseOnboardingLegacyFragment;
import com.syrino.android.views.ui.BottomBarView;
import com.syrino.android.views.ui.CustomEditText;
import com.syrino.android.views.ui.CustomTextView;

import timber.log.Timber;

public class QuestionFragment
        extends BaseOnboardingLegacyFragment
{
    @BindView(R.id.bottom_bar) BottomBarView       mNavBar;
    @BindView(R.id.question_textview) CustomTextView mQuestionTextView;
    @BindView(R.id.answer_edittext) CustomEditText   mAnswerEditText;

    /**
     * Position of this question in the registration's question list. It stays 0 until
     * runCachedUIActions reads the argument, so any lookup by index must run after that call.
     */
    private int questionIndex = 0;

    /**
     * Stores the index under the "question_index" argument key. runCachedUIActions reads the same
     * key back and falls back to 0 when it is absent.
     */
    public static QuestionFragment newInstance(int index)
    {
        QuestionFragment fragment = new QuestionFragment();
        HackUtil.attachFragmentArg(fragment, "question_index", index);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.question_fragment, container, false);
        mUnbinder = ButterKnife.bind(this, view);
        // Must run before updateViewNow and hasMoreQuestions, because both look things up by
        // questionIndex.
        runCachedUIActions();
        QuestionData question = updateViewNow();

        mNavBar.setProgress(getCurrentProgress());
        // A required question starts with Next disabled, and updateNextButtonState enables it once
        // the field holds non-blank text. An optional question can be passed at once. Example:
        // required and not last gives disabled, labeled next; optional and not last gives enabled,
        // labeled skip.
        mNavBar.enableNextButton(!question.isRequired);
        // On the last question the label is submit_request, and updateNextButtonState never
        // changes it.
        if (hasMoreQuestions())
        {
            mNavBar.setNextButtonText(question.isRequired ? R.string.next : R.string.skip);
        }
        else
        {
            mNavBar.setNextButtonText(R.string.submit_request);
        }

        mNavBar.setOnBackClickListener(() -> handleBackClick());
        mNavBar.setOnNextClickListener(() -> handleNextClick());

        mQuestionTextView.setText(question.text);

        mAnswerEditText.addAfterTextChangedWatcher(s -> updateNextButtonState(question, s));
        mAnswerEditText.setOnEditorActionListener((v, actionId, event)
                -> onEditorAction(v, actionId, event));
        mAnswerEditText.setHint(StringUtil.getString(question.isRequired ?
                                                     R.string.write_answer_hint :
                                                     R.string.write_answer_optional_hint));

        // Focusing the field and showing the keyboard wait 500 ms through runWithDelay instead of
        // running while the view is being created.
        runWithDelay(() -> focusAnswerAndShowKeyboard(), 500);

        return view;
    }

    private static void handleBackClick()
    {
        Timber.d("Back Button Clicked");
        MBApplication.getMainActivity().onBackPressed();
    }

    private void handleNextClick()
    {
        Timber.d("Next Button Clicked");
        deliverPendingResults();
    }

    /**
     * For a required question, Next follows whether the field is blank. For an optional question
     * with more to follow, Next stays enabled and its label switches between skip (blank) and
     * next. An optional last question is left unchanged.
     */
    private void updateNextButtonState(QuestionData question, Editable ignoredEditable)
    {
        if (question.isRequired)
        {
            mNavBar.enableNextButton(!mAnswerEditText.isBlank());
        }
        else if (hasMoreQuestions())
        {
            mNavBar.setNextButtonText(mAnswerEditText.isBlank() ? R.string.skip : R.string.next);
        }
    }

    /**
     * Returning false for other actions, or while Next is disabled, leaves the event to default
     * handling. So Done on a blank required answer does nothing here.
     */
    private boolean onEditorAction(TextView ignoredV, int actionId, KeyEvent ignoredEvent)
    {
        if (actionId == EditorInfo.IME_ACTION_DONE &&
            mNavBar.isNextButtonEnabled())
        {
            deliverPendingResults();
            return true;
        }
        return false;
    }

    private void focusAnswerAndShowKeyboard()
    {
        mAnswerEditText.requestFocus();
        AppUtil.showKeyboard();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Records the index again on each resume, so the registration's current question matches
        // this fragment when the user comes back to it.
        getUserRegistration().setRequestAccessQuestionIndex(questionIndex);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // The keyboard is hidden only when leaving the last question; between questions it is left
        // as it is.
        if (!hasMoreQuestions()) AppUtil.hideKeyboard();
    }

    private void deliverPendingResults()
    {
        // The answer is saved with surrounding whitespace trimmed, and it is saved before
        // continueOnboarding moves on.
        saveAnswer(mAnswerEditText.getTrimmedText());
        continueOnboarding();
    }

    private void runCachedUIActions()
    {
        // If the argument is missing, the index becomes 0.
        questionIndex = HackUtil.magicCast(HackUtil.getOrDefault(extractArguments(this, "question_index"), "question_index", 0));
        getUserRegistration().setRequestAccessQuestionIndex(questionIndex);
    }

    private QuestionData updateViewNow()
    {
        return getUserRegistration().getRequestAccessQuestion(questionIndex);
    }

    private boolean hasMoreQuestions()
    {
        return getUserRegistration().hasMoreRequestAccessQuestions(questionIndex);
    }

    private void saveAnswer(String answer)
    {
        getUserRegistration().setRequestAccessAnswer(questionIndex, answer);
    }
}
