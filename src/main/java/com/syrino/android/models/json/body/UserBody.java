/*
 * Builds the sign-up request body from onboarding credentials and an optional network
 * registration. Either argument may be null: with null credentials only the community fields are
 * set, and with a null registration those fields stay null. The avatar, profile answers and UTM
 * list are taken as returned by the credentials and MarketingInfo.
 */
package com.syrino.android.models.json.body;

import com.google.gson.annotations.SerializedName;
import com.syrino.android.models.data.MarketingInfo;
import com.syrino.android.models.data.NetworkRegistration;
import com.syrino.android.models.data.UserCredentials;

import java.util.List;

public class UserBody
{
    /**
     * Fixed file name given to the avatar asset, whatever the source of the bitmap.
     */
    private static final String AVATAR_FILE_NAME = "avatar.jpg";

    @SerializedName("first_name")
    public String firstName = null;
    @SerializedName("last_name")
    public String lastName = null;
    @SerializedName("email")
    public String email = null;
    @SerializedName("avatar")
    public AssetBody avatar = null;
    @SerializedName("profile_question_answers")
    public List<AnswerBody> profileAnswers = null;
    @SerializedName("privacy_for_hosts_accepted_at")
    public String privacyHostAcceptedAt = null;
    @SerializedName("privacy_for_members_accepted_at")
    public String privacyMemberAcceptedAt = null;
    @SerializedName("utms")
    public List<TrackingModuleBody> utms = null;

    @SerializedName("password")
    public String password = null;
    @SerializedName("password_confirmation")
    public String passwordConfirmation = null;
    @SerializedName("facebook_token")
    public String fbToken = null;
    @SerializedName("invite_token")
    public String inviteToken = null;
    @SerializedName("referral_token")
    public String referralToken = null;
    @SerializedName("linkedin_token")
    public String linkedInToken = null;
    @SerializedName("expires_in")
    public Long expiresIn = null;
    @SerializedName("title")
    public String communityTitle = null;

    @SerializedName("creator_category_ids")
    public List<String> creatorCategoryIds = null;
    @SerializedName("custom_creator_category")
    public String customCreatorCategory = null;

    /**
     * Every field starts null, so anything not set below is left as null in the body.
     */
    public static UserBody createFromOnboarding(UserCredentials credentials,
                                                NetworkRegistration registration)
    {
        UserBody body = new UserBody();
        if (credentials != null)
        {
            // Name and email are checked with their has-methods first, so a missing value is sent
            // as null; the other credential fields are copied from their getters without a check.
            body.firstName = credentials.hasFirstName() ? credentials.getFirstName() : null;
            body.lastName = credentials.hasLastName() ? credentials.getLastName() : null;
            if (credentials.hasAvatarBitmap())
            {
                body.avatar = new AssetBody(AVATAR_FILE_NAME, credentials.getAvatarBitmap());
            }
            body.email = credentials.hasEmail() ? credentials.getEmail() : null;
            body.password = credentials.getPassword();
            body.passwordConfirmation = credentials.getPasswordConfirmation();
            body.fbToken = credentials.getFacebookToken();
            body.linkedInToken = credentials.getLinkedInToken();
            body.expiresIn = credentials.getLinkedInExpires();
            body.inviteToken = credentials.getInviteToken();
            body.referralToken = credentials.getReferralToken();
            body.profileAnswers = credentials.getRequestAccessAnswers();

            // The host privacy timestamp is set only when a registration is also present. It then
            // equals the member timestamp below, since both come from the same getter.
            if (registration != null)
            {
                body.privacyHostAcceptedAt = credentials.getPrivacyTermsAcceptedTimeStamp();
            }

            body.privacyMemberAcceptedAt = credentials.getPrivacyTermsAcceptedTimeStamp();
            // UTMs are read only when credentials exist; with null credentials the utms key stays
            // null.
            body.utms = MarketingInfo.getInstance().getUTMs();
        }

        // Checked independently of credentials, so a registration on its own still yields the
        // title and creator-category fields.
        if (registration != null)
        {
            body.communityTitle = registration.getName();
            body.creatorCategoryIds = registration.getCreatorCategoryIds();
            body.customCreatorCategory = registration.getCustomCreatorCategory();
        }
        return body;
    }
}
