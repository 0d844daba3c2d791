/*
 * Describes a failed command as a Throwable that carries an app error code, an HTTP status and a
 * user-facing message. The static factories build fixed cases with localized strings. fromResponse
 * builds an error from a failed Retrofit response by parsing its JSON error body. The executor
 * routes on getStatus, and consumers can test codes with isAnyOfCodes.
 */
package com.syrino.android.presenters.network;

import com.syrino.android.R;
import com.syrino.android.models.json.data.ErrorData;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.AppManager;
import com.syrino.android.presenters.utils.JsonConverter;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Response;

import timber.log.Timber;

public class CommandError extends Throwable
{
    private int mErrorCode;
    /**
     * Stays 0 unless the three-argument constructor runs; in this file only fromResponse's parsed
     * path uses it, so every factory result has status 0.
     */
    private int mStatus;

    ///////////////////////////////////////////////////////////////////////////
    // Command Error Factories
    ///////////////////////////////////////////////////////////////////////////

    public static CommandError genericError(int errorCode)
    {
        return new CommandError(errorCode, StringUtil.getStringTemplate(R.string.error_try_again));
    }

    public static CommandError genericClientError(String message)
    {
        return new CommandError(2, message);
    }

    public static CommandError upgradeRequired(String message)
    {
        return new CommandError(0, message);
    }

    public static CommandError networkError()
    {
        return new CommandError(5, StringUtil.getString(R.string.error_connection));
    }

    public static CommandError retrofitError()
    {
        return new CommandError(11, StringUtil.getString(R.string.error_server));
    }

    public static CommandError badResponse()
    {
        return new CommandError(6, StringUtil.getStringTemplate(R.string.error_try_again));
    }

    /**
     * Inserts the human-readable size limit from the current app config into the message template.
     */
    public static CommandError fileSizeExceeded()
    {
        String maximumFileSize = AppManager.getInstance().getAppConfig().maximumFileSizeHuman;

        return new CommandError(15,
            StringUtil.getStringTemplate(R.string.error_file_size_exceeded_template,
                maximumFileSize));
    }

    public static CommandError deepLinkFailure()
    {
        return deepLinkFailure(StringUtil.getString(R.string.error_deep_link));
    }

    public static CommandError deepLinkFailure(String errorMessage)
    {
        return new CommandError(10, errorMessage);
    }

    public static CommandError badOnboardingState()
    {
        return new CommandError(14, StringUtil.getStringTemplate(R.string.error_restart_app));
    }

    public static CommandError invalidPaymentCard()
    {
        return new CommandError(3, StringUtil.getStringTemplate(R.string.error_could_not_validate_card));
    }

    /**
     * For a readable body, the message is the error text at fieldIndex of the parsed ErrorData and
     * the status is the response's HTTP code. If the body is missing or reading it throws
     * IOException, the result falls back to genericError with status 0. The executor passes field
     * 2 for 402 and 423, whose message it later parses as a numeric id.
     */
    public static CommandError fromResponse(int errorCode, Response response, int fieldIndex)
    {
        ResponseBody errorBody = response.errorBody();

        // Check if we got an Error Response
        if (errorBody != null)
        {
            try
            {
                // Try and parse it into an Error Data
                ErrorData errorData = JsonConverter.deserializeErrorMessage(errorBody.string());

                return new CommandError(response.code(),
                                        errorCode,
                                        errorData.getErrorFromField(fieldIndex));
            }
            catch (IOException e)
            {
                Timber.e("Unable to parse the error response body data: %s", e.getMessage());
                return genericError(errorCode);
            }
        }
        else
        {
            Timber.e("Error Response Body was NULL!");
            return genericError(errorCode);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Initialization
    ///////////////////////////////////////////////////////////////////////////

    public CommandError(int errorCode, String errorMessage)
    {
        super(errorMessage);
        this.mErrorCode = errorCode;
    }

    public CommandError(int status, int errorCode, String errorMessage)
    {
        // Delegates so the message and code are set the same way as in the two-argument form, then
        // adds the status.
        this(errorCode, errorMessage);

        this.mStatus = status;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Methods
    ///////////////////////////////////////////////////////////////////////////

    public int getCode()
    {
        return mErrorCode;
    }

    /**
     * Returns false when called with no codes.
     */
    public boolean isAnyOfCodes(int... errorCode)
    {
        for (int i = 0; i < errorCode.length; i++)
        {
            if (mErrorCode == errorCode[i])
            {
                return true;
            }
        }
        return false;
    }

    public int getStatus()
    {
        return mStatus;
    }

    public boolean isStatus(int status)
    {
        return mStatus == status;
    }
}
