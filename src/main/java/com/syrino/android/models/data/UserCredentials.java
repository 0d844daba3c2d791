/*
 * Holds the state a user builds up while signing up or requesting to join. That state covers
 * names, email and password, social and invite tokens, terms acceptance, an avatar, a chosen
 * bundle and plan, and a temporary card, plus request-access questions with one answer per
 * question. Setters return the instance so calls can be chained, and has-methods test for
 * non-blank or non-null values. The question flow starts with fetchRequestAccessQuestions; its
 * network callback fills the questions and builds matching answers, after which callers read
 * questions by index and write answer text back by the same index.
 */
package com.syrino.android.models.data;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.syrino.android.extensions.BitmapUtil;
import com.syrino.android.models.json.body.AnswerBody;
import com.syrino.android.models.json.data.ListData;
import com.syrino.android.models.json.data.QuestionData;
import com.syrino.android.models.json.data.finance.BundleData;
import com.syrino.android.models.json.data.finance.PlanData;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.callbacks.MNAction;
import com.syrino.android.presenters.callbacks.MNCallback;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.network.NetworkPresenter;
import com.syrino.android.presenters.time.TimeKeeper;
import com.syrino.android.presenters.utils.HackUtil;
import com.syrino.android.views.navigation.FragmentNavigator;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class UserCredentials
{
    // Sign Up
    private String        firstName;
    private String        lastName;
    private String        email;
    private String        password;
    private String        passwordConfirmation;
    private String        facebookToken;
    private String        linkedInToken;
    private Long          linkedInExpires;
    private String        inviteToken;
    private String        referralToken;
    private boolean       canSkipPayment;
    private boolean       privacyTermsAccepted;
    private String        privacyTermsAcceptedTimeStamp;
    private Bitmap        avatarBitmap;
    private BundleData    bundle;
    private PlanData      plan;
    private String        temporaryCardId;
    private String        temporaryPaymentMethodId;

    // Request To Join
    private int                requestAccessQuestionIndex;
    /**
     * Questions and answers stay index-aligned: answer i is built from question i when questions
     * load, and both lists are emptied together.
     */
    private List<QuestionData> requestAccessQuestions = new ArrayList<>();
    private List<AnswerBody> requestAccessAnswers = new ArrayList<>();

    public boolean isDirty()
    {
        // True when any of the listed text fields has non-whitespace content; the booleans,
        // avatar, bundle, plan, card ids and LinkedIn expiry are not consulted, so a session
        // holding only a plan still counts as not dirty.
        return !StringUtils.isAllBlank(
                firstName, lastName,
                email, password, passwordConfirmation,
                facebookToken, linkedInToken,
                inviteToken, referralToken,
                privacyTermsAcceptedTimeStamp);
    }

    public void clear()
    {
        firstName = null;
        lastName = null;
        email = null;
        password = null;
        passwordConfirmation = null;
        linkedInToken = null;
        linkedInExpires = null;
        facebookToken = null;
        inviteToken = null;
        referralToken = null;
        canSkipPayment = false;
        privacyTermsAccepted = false;
        privacyTermsAcceptedTimeStamp = null;
        avatarBitmap = null;
        bundle = null;
        plan = null;
        temporaryCardId = null;
        temporaryPaymentMethodId = null;
        requestAccessQuestionIndex = 0;
        // The lists are emptied in place, so the same list objects remain referenced by this
        // instance.
        requestAccessQuestions.clear();
        requestAccessAnswers.clear();
    }

//  Request To Join
//////////////////////////////////////////

    public void fetchRequestAccessQuestions(MNAction onLoadComplete, MNConsumer<CommandError> onError)
    {
        // Emptied before the request so an error or an empty response leaves no questions from an
        // earlier load behind.
        requestAccessQuestions.clear();
        requestAccessAnswers.clear();

        // The current fragment is handed to the request along with the callbacks; a successful
        // response goes to onRequestAccessQuestionsLoaded, while errors go straight to onError and
        // the lists stay empty.
        NetworkPresenter.getRequestAccessQuestions(FragmentNavigator.getCurrentFragment(),
                data -> onRequestAccessQuestionsLoaded(onLoadComplete, data),
                onError
        );
    }

    private void onRequestAccessQuestionsLoaded(MNAction onLoadComplete, ListData data)
    {
        // With no items the lists stay as fetchRequestAccessQuestions left them, empty, and the
        // caller is still told loading finished, so it has to check hasRequestAccessQuestions
        // afterwards.
        if (HackUtil.isNullOrEmpty(data.items))
        {
            MNCallback.safeInvoke(onLoadComplete);
            return;
        }

        // The response list is adopted directly, and a fresh answer list is built with one
        // AnswerBody per question in the same order, e.g. three questions give answers at indexes
        // 0, 1 and 2.
        requestAccessQuestions = data.items;
        requestAccessAnswers = new ArrayList<>();
        for (QuestionData question : requestAccessQuestions)
        {
            requestAccessAnswers.add(new AnswerBody(question));
        }

        MNCallback.safeInvoke(onLoadComplete);
    }

    public boolean hasRequestAccessQuestions()
    {
        return !HackUtil.isNullOrEmpty(requestAccessQuestions);
    }

    public int getRequestAccessQuestionCount()
    {
        return hasRequestAccessQuestions() ? requestAccessQuestions.size() : 0;
    }

    public boolean hasMoreRequestAccessQuestions(int questionIndex)
    {
        // True when a question exists after questionIndex: with three questions, index 1 gives 3 >
        // 2, true, while index 2 gives 3 > 3, false.
        return hasRequestAccessQuestions() && requestAccessQuestions.size() > questionIndex + 1;
    }

    /**
     * Returns a new copy of the question at the given index.
     */
    public QuestionData getRequestAccessQuestion(int questionIndex)
    {
        // Out-of-range indexes are not guarded here, so the list's own get throws
        // IndexOutOfBoundsException for them.
        return requestAccessQuestions.get(questionIndex).copy();
    }

    public List<AnswerBody> getRequestAccessAnswers()
    {
        // Only the list is copied; the AnswerBody objects inside are the same ones
        // setRequestAccessAnswer writes to.
        return new ArrayList<>(requestAccessAnswers);
    }

    public void setRequestAccessAnswer(int questionIndex, String answer)
    {
        if (requestAccessQuestionIndex < 0)
            return;

        // An index at or past the end of the answers is ignored, e.g. with three answers index 3
        // returns without a change.
        if (questionIndex >= requestAccessAnswers.size())
            return;

        // The text is written into the stored AnswerBody, so lists returned earlier by
        // getRequestAccessAnswers see the new text too.
        requestAccessAnswers.get(questionIndex).text = answer;
    }

    public int getRequestAccessQuestionIndex()
    {
        return requestAccessQuestionIndex;
    }

    public void setRequestAccessQuestionIndex(int questionIndex)
    {
        // Stored as given with no range check; clear resets it to 0.
        requestAccessQuestionIndex = questionIndex;
    }

//  Sign Up
//////////////////////////////////////////

    public boolean hasAvatarBitmap()
    {
        // Reports whatever BitmapUtil.isSafeToUse decides, so a non-null bitmap can still count as
        // absent.
        return BitmapUtil.isSafeToUse(avatarBitmap);
    }

    public UserCredentials setAvatarBitmap(Bitmap bitmap)
    {
        avatarBitmap = bitmap;
        return this;
    }

    @Nullable
    public Bitmap getAvatarBitmap()
    {
        return avatarBitmap;
    }

    public UserCredentials setName(String firstName, String lastName)
    {
        // First name is set before last name, and each passes through StringUtil.capFirstLetter.
        return setFirstName(firstName).setLastName(lastName);
    }

    public UserCredentials setFirstName(String firstName)
    {
        this.firstName = StringUtil.capFirstLetter(firstName);
        return this;
    }

    public UserCredentials setLastName(String lastName)
    {
        this.lastName = StringUtil.capFirstLetter(lastName);
        return this;
    }

    public UserCredentials clearEmail()
    {
        email = null;
        return this;
    }

    public UserCredentials setEmail(String email)
    {
        this.email = email;
        return this;
    }

    public UserCredentials clearPassword()
    {
        passwordConfirmation = null;
        password = null;
        return this;
    }

    public UserCredentials setPassword(String password, String passwordConfirmation)
    {
        this.password = password;
        this.passwordConfirmation = passwordConfirmation;
        return this;
    }

    public boolean hasSocialMediaCredentials()
    {
        // && binds tighter than ||, so a Facebook token alone is enough, while LinkedIn counts
        // only when its token is non-blank and an expiry is stored.
        return StringUtils.isNotBlank(facebookToken) ||
                StringUtils.isNotBlank(linkedInToken) && linkedInExpires != null;
    }

    public UserCredentials clearFacebookCredential()
    {
        facebookToken = null;
        return this;
    }

    public UserCredentials setFacebookCredential(String token)
    {
        facebookToken = token;
        return this;
    }

    public UserCredentials clearLinkedInCredential()
    {
        linkedInToken = null;
        linkedInExpires = null;
        return this;
    }

    public UserCredentials setLinkedInCredential(String token, long expires)
    {
        linkedInToken = token;
        // The primitive expiry is boxed, so once set it stays non-null until
        // clearLinkedInCredential or clear runs.
        linkedInExpires = expires;
        return this;
    }

    public UserCredentials setInviteToken(String token)
    {
        inviteToken = token;
        return this;
    }

    public UserCredentials setReferralToken(String token)
    {
        referralToken = token;
        return this;
    }

    public UserCredentials setCanSkipPayment(boolean canSkipPayment)
    {
        this.canSkipPayment = canSkipPayment;
        return this;
    }

    public UserCredentials setPrivacyTermsAccepted(boolean accepted)
    {
        privacyTermsAccepted = accepted;
        // Accepting stamps the current server time in ISO 8601 from TimeKeeper, and each further
        // acceptance overwrites it; declining clears the stamp, which also affects isDirty.
        privacyTermsAcceptedTimeStamp = privacyTermsAccepted ?
                                        TimeKeeper.getInstance().getServerTimeISO8601() :
                                        null;
        return this;
    }

    public boolean hasBundleAndPlan()
    {
        return bundle != null && plan != null;
    }

    public UserCredentials setBundleAndPlan(BundleData bundleData, PlanData planData)
    {
        bundle = bundleData;
        plan = planData;
        return this;
    }

    public void clearBundleAndPlan()
    {
        bundle = null;
        plan = null;
    }

    public boolean hasTemporaryCardId()
    {
        // Both the card id and the payment method id must be non-blank; one alone does not count.
        return StringUtils.isNoneBlank(temporaryCardId, temporaryPaymentMethodId);
    }

    public UserCredentials setTemporaryCardId(String cardId, String paymentMethodId)
    {
        Timber.d("Saving temporary card: %s, %s", cardId, paymentMethodId);
        temporaryCardId = cardId;
        temporaryPaymentMethodId = paymentMethodId;
        return this;
    }

    public UserCredentials clearTemporaryCardId()
    {
        temporaryCardId = null;
        temporaryPaymentMethodId = null;
        return this;
    }

    public boolean hasFirstName()
    {
        return StringUtils.isNotBlank(firstName);
    }

    public String getFirstName()
    {
        // Blank or null names come back as an empty string rather than null, which getFullName
        // relies on.
        if (hasFirstName()) return firstName;
        return "";
    }

    public boolean hasLastName()
    {
        return StringUtils.isNotBlank(lastName);
    }

    public String getLastName()
    {
        if (hasLastName()) return lastName;
        return "";
    }

    public String getFullName()
    {
        // Joins with one space and trims, e.g. "Ann" and "" give "Ann " then "Ann"; with both
        // names empty the result is "".
        return TextUtils.join(" ", new String[]{getFirstName(), getLastName()}).trim();
    }

    public boolean hasEmail()
    {
        return StringUtils.isNotBlank(email);
    }

    public String getEmail()
    {
        // Unlike getFirstName, this returns the raw field, which may be null or blank.
        return email;
    }

    public String getPassword()
    {
        return password;
    }

    public String getPasswordConfirmation()
    {
        return passwordConfirmation;
    }

    public String getFacebookToken()
    {
        return facebookToken;
    }

    public String getLinkedInToken()
    {
        return linkedInToken;
    }

    public Long getLinkedInExpires()
    {
        return linkedInExpires;
    }

    public boolean hasInviteToken()
    {
        // Uses isNotEmpty, unlike the email and name checks, so a whitespace-only invite token
        // still counts as present.
        return StringUtils.isNotEmpty(inviteToken);
    }

    public String getInviteToken()
    {
        return inviteToken;
    }

    public String getReferralToken()
    {
        return referralToken;
    }

    public boolean canSkipPayment()
    {
        return canSkipPayment;
    }

    public boolean getPrivacyTermsAccepted()
    {
        return privacyTermsAccepted;
    }

    public String getPrivacyTermsAcceptedTimeStamp()
    {
        return privacyTermsAcceptedTimeStamp;
    }

    public BundleData getBundle()
    {
        return bundle;
    }

    public PlanData getPlan()
    {
        return plan;
    }

    public String getTemporaryCardId()
    {
        return temporaryCardId;
    }

    public String getTemporaryPaymentMethodId()
    {
        return temporaryPaymentMethodId;
    }
}
