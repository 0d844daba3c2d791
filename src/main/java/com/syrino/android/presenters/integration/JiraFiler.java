package com.syrino.android.presenters.integration;

import com.syrino.android.R;
import com.syrino.android.contexts.MBApplication;
import com.syrino.android.models.data.BugAttachment;
import com.syrino.android.models.data.BugReport;
import com.syrino.android.models.json.data.jira.JiraObjectData;
import com.syrino.android.models.json.data.jira.JiraUserData;
import com.syrino.android.presenters.callbacks.MNCallback;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.network.Command;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.network.CommandExecutor;
import com.syrino.android.presenters.network.DynamicCommandService;
import com.syrino.android.presenters.utils.SubscriptionHandler;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import timber.log.Timber;

/**
 * Files bug reports in the issue tracker through its REST API, at R.string.jira_url with the
 * account in R.string.jira_user and R.string.jira_api_token. Every failure, the tracker not
 * answering included, reaches the caller's error callback.
 */
public class JiraFiler
{
    /**
     * The project BugReport files its issues in; the users that can take them are listed from it.
     */
    private static final String PROJECT_KEY = "MN";
    private static final int    MAX_USERS   = 1000;

    /**
     * Commands of priority 3 hand every error to the caller, so a tracker's 401 or 503 isn't
     * taken for the app server's.
     */
    private static final int PRIORITY = 3;

    private static boolean filingBug = false;

    public static boolean isFilingBug()
    {
        return filingBug;
    }

    public static void markFilingBug(boolean isFiling)
    {
        filingBug = isFiling;
    }

    public static void getUserList(SubscriptionHandler handler,
                                   MNConsumer<List<JiraUserData>> onSuccess,
                                   MNConsumer<CommandError> onError)
    {
        new Command<List<JiraUserData>>(PRIORITY).send(handler,
                                                       service().getJiraUsers(getAuthorization(), PROJECT_KEY, MAX_USERS),
                                                       onSuccess,
                                                       onError);
    }

    /**
     * Creates the issue, then uploads the report's attachments to it; onSuccess gets the new
     * issue (its key names it).
     */
    public static void fileBug(SubscriptionHandler handler,
                               BugReport report,
                               MNConsumer<JiraObjectData> onSuccess,
                               MNConsumer<CommandError> onError)
    {
        new Command<JiraObjectData>(PRIORITY).send(handler,
                                                   service().createJiraIssue(getAuthorization(),
                                                                             Collections.<String, Object>singletonMap("fields", report.getData())),
                                                   issue -> attachFiles(handler, report, issue, onSuccess, onError),
                                                   onError);
    }

    private static void attachFiles(SubscriptionHandler handler,
                                    BugReport report,
                                    JiraObjectData issue,
                                    MNConsumer<JiraObjectData> onSuccess,
                                    MNConsumer<CommandError> onError)
    {
        Timber.d("Filed bug %s", issue.key);
        List<BugAttachment> attachments = report.getAttachments();

        if (attachments.isEmpty())
        {
            MNCallback.safeInvoke(onSuccess, issue);
            return;
        }

        List<MultipartBody.Part> parts = new ArrayList<>();

        for (BugAttachment attachment : attachments)
        {
            RequestBody body = RequestBody.create(MediaType.parse(attachment.getMimeType()), attachment.getFileData());
            parts.add(MultipartBody.Part.createFormData("file", attachment.getFileName(), body));
        }

        new Command<Object>(PRIORITY).send(handler,
                                           service().addJiraAttachments(getAuthorization(), "no-check", issue.key, parts),
                                           result -> MNCallback.safeInvoke(onSuccess, issue),
                                           onError);
    }

    private static DynamicCommandService service()
    {
        return CommandExecutor.getDynamicCommandService(MBApplication.getResource().getString(R.string.jira_url), false);
    }

    /**
     * Basic authorization for the account in the string resources, or null (no header) when none
     * is set.
     */
    private static String getAuthorization()
    {
        String user = MBApplication.getResource().getString(R.string.jira_user);
        String token = MBApplication.getResource().getString(R.string.jira_api_token);

        if (StringUtils.isBlank(user) || StringUtils.isBlank(token))
        {
            return null;
        }

        return Credentials.basic(user, token);
    }
}
