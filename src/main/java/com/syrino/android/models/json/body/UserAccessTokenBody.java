/*
 * Request body for obtaining a user access token, built through static factories. Each factory
 * starts from the no-argument constructor and fills only the fields for one sign-in path: a mobile
 * token, onboarding credentials or an invite token. Every instance carries the UTM list read from
 * the MarketingInfo singleton when it is constructed.
 */
package com.syrino.android.models.json.body;

import com.google.gson.annotations.SerializedName;
import com.syrino.android.models.data.MarketingInfo;
import com.syrino.android.models.data.UserCredentials;

import java.util.List;

public class UserAccessTokenBody
{
    @SerializedName("email")
    public String email = null;

    @SerializedName("password")
    public String password = null;

    @SerializedName("mobile_user_access_token")
    public String mobileUserAccessToken = null;

    @SerializedName("invite_token")
    public String inviteToken = null;

    @SerializedName("referral_token")
    public String referralToken = null;

    @SerializedName("facebook_token")
    public String fbToken = null;

    @SerializedName("linkedin_token")
    public String linkedInToken = null;

    /**
     * Defaults to 0 rather than null; only createFromOnboarding overwrites it, with the expiry
     * value taken from the credentials.
     */
    @SerializedName("expires_in")
    public Long expiresIn = 0L;

    @SerializedName("utms")
    public List<TrackingModuleBody> utms;

    /**
     * Stays true unless a caller opts in through the two-argument createFromOnboarding, so the
     * other factories always send dont_create as true.
     */
    @SerializedName("dont_create")
    public boolean dontCreate = true;

    public UserAccessTokenBody()
    {
        this.utms = MarketingInfo.getInstance().getUTMs();
    }

    public static UserAccessTokenBody createFromMuat(String muat)
    {
        UserAccessTokenBody body = new UserAccessTokenBody();
        body.mobileUserAccessToken = muat;
        return body;
    }

    public static UserAccessTokenBody createFromOnboarding(UserCredentials credentials)
    {
        UserAccessTokenBody body = new UserAccessTokenBody();

        body.email = credentials.getEmail();
        body.password = credentials.getPassword();
        body.fbToken = credentials.getFacebookToken();
        body.linkedInToken = credentials.getLinkedInToken();
        body.expiresIn = credentials.getLinkedInExpires();
        body.inviteToken = credentials.getInviteToken();
        body.referralToken = credentials.getReferralToken();

        return body;
    }

    public static UserAccessTokenBody createFromOnboarding(UserCredentials credentials,
                                                           boolean createBellAccount)
    {
        // Reuses the one-argument factory for all the credential fields, then inverts the flag:
        // createBellAccount true gives dontCreate false.
        UserAccessTokenBody body = UserAccessTokenBody.createFromOnboarding(credentials);
        body.dontCreate = !createBellAccount;
        return body;
    }

    public static UserAccessTokenBody createFromInviteToken(String inviteToken)
    {
        UserAccessTokenBody body = new UserAccessTokenBody();
        body.inviteToken = inviteToken;
        return body;
    }
}
