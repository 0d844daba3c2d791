package com.syrino.android.presenters.network;

import com.syrino.android.models.json.data.LinkedInTokenData;
import com.syrino.android.models.json.data.MaintenanceMessageData;
import com.syrino.android.models.json.data.jira.JiraObjectData;
import com.syrino.android.models.json.data.jira.JiraUserData;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Calls to hosts other than the app's server, on the base URL given to
 * CommandExecutor.getDynamicCommandService.
 */
public interface DynamicCommandService
{
  /**
   * The route is resolved against the base URL; an empty route asks for the base URL itself.
   */
  @GET
  Observable<MaintenanceMessageData> getMaintenanceMessage(@Url String route);

  /**
   * OAuth 2.0 exchange of an authorization code for an access token.
   */
  @FormUrlEncoded
  @POST("oauth/v2/accessToken")
  Observable<LinkedInTokenData> getLinkedInAccessToken(@Field("grant_type") String grantType,
                                                       @Field("code") String code,
                                                       @Field("client_id") String clientId,
                                                       @Field("client_secret") String clientSecret,
                                                       @Field("redirect_uri") String redirectUri);

  //region Issue tracker (JiraFiler); a null authorization sends no header
  @GET("rest/api/2/user/assignable/search")
  Observable<List<JiraUserData>> getJiraUsers(@Header("Authorization") String authorization,
                                              @Query("project") String projectKey,
                                              @Query("maxResults") int maxResults);

  /**
   * The body is {"fields": issue}; the answer holds the new issue's id, key and self link.
   */
  @POST("rest/api/2/issue")
  Observable<JiraObjectData> createJiraIssue(@Header("Authorization") String authorization,
                                             @Body Map<String, Object> body);

  @Multipart
  @POST("rest/api/2/issue/{issue_key}/attachments")
  Observable<Object> addJiraAttachments(@Header("Authorization") String authorization,
                                        @Header("X-Atlassian-Token") String atlassianToken,
                                        @Path("issue_key") String issueKey,
                                        @Part List<MultipartBody.Part> files);
  //endregion
}
