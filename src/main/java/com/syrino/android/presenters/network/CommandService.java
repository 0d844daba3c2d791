/*
 * Declares the client's HTTP API as a Retrofit interface: each method maps one REST endpoint, and
 * Retrofit builds the implementation that sends the request. Every method takes the Authorization
 * header as a parameter, so the interface holds no credentials of its own and callers must pass
 * one on each call. Most paths sit under networks/{network_id}, and many also take a space, post,
 * member or bundle id in the path. Each call returns an RxJava Observable that the call adapter
 * turns into one request per subscription. Lists come back wrapped in ListData and are paged
 * either by page and per_page or by a max_position cursor.
 */
package com.syrino.android.presenters.network;

import com.syrino.android.models.json.CardUpdateData;
import com.syrino.android.models.json.body.AssetUploadBody;
import com.syrino.android.models.json.body.CommentBody;
import com.syrino.android.models.json.body.EventLogBody;
import com.syrino.android.models.json.body.FollowTopicsBody;
import com.syrino.android.models.json.body.MemberBody;
import com.syrino.android.models.json.body.ServerLogBody;
import com.syrino.android.models.json.body.UserAccessTokenBody;
import com.syrino.android.models.json.body.UserBody;
import com.syrino.android.models.json.body.UserInfoBody;
import com.syrino.android.models.json.body.VideoProgressBody;
import com.syrino.android.models.json.data.AnnouncementData;
import com.syrino.android.models.json.data.AnswerData;
import com.syrino.android.models.json.data.AppConfigData;
import com.syrino.android.models.json.data.AppTokenData;
import com.syrino.android.models.json.data.AssetData;
import com.syrino.android.models.json.data.CheerData;
import com.syrino.android.models.json.data.CommentData;
import com.syrino.android.models.json.data.CommunityCreationData;
import com.syrino.android.models.json.data.CommunityGalleryData;
import com.syrino.android.models.json.data.ConversationData;
import com.syrino.android.models.json.data.CourseProgressData;
import com.syrino.android.models.json.data.DiscoveryGroupData;
import com.syrino.android.models.json.data.EmbeddedLinkData;
import com.syrino.android.models.json.data.FeedData;
import com.syrino.android.models.json.data.InviteData;
import com.syrino.android.models.json.data.LinkData;
import com.syrino.android.models.json.data.ListData;
import com.syrino.android.models.json.data.LocationData;
import com.syrino.android.models.json.data.MemberData;
import com.syrino.android.models.json.data.MessageData;
import com.syrino.android.models.json.data.MobileAccessToken;
import com.syrino.android.models.json.data.MorePostsData;
import com.syrino.android.models.json.data.NameSuggestionData;
import com.syrino.android.models.json.data.NotificationData;
import com.syrino.android.models.json.data.OnboardingData;
import com.syrino.android.models.json.data.PasswordStrengthData;
import com.syrino.android.models.json.data.PaymentResponseData;
import com.syrino.android.models.json.data.PostData;
import com.syrino.android.models.json.data.PromptData;
import com.syrino.android.models.json.data.QuestionData;
import com.syrino.android.models.json.data.ReferralLinkData;
import com.syrino.android.models.json.data.SearchResultData;
import com.syrino.android.models.json.data.SpaceRequestData;
import com.syrino.android.models.json.data.TagData;
import com.syrino.android.models.json.data.UserData;
import com.syrino.android.models.json.data.UserTokenData;
import com.syrino.android.models.json.data.VideoProgressData;
import com.syrino.android.models.json.data.finance.BundleData;
import com.syrino.android.models.json.data.finance.BundleThinData;
import com.syrino.android.models.json.data.finance.CardData;
import com.syrino.android.models.json.data.finance.PaymentsSummaryData;
import com.syrino.android.models.json.data.finance.PurchasedBundleData;
import com.syrino.android.models.json.data.finance.PurchasedBundleTinyData;
import com.syrino.android.models.json.data.finance.SubscriptionData;
import com.syrino.android.models.json.data.space.CircleData;
import com.syrino.android.models.json.data.space.CommunityData;
import com.syrino.android.models.json.data.space.CourseData;
import com.syrino.android.models.json.data.space.SegmentData;
import com.syrino.android.models.json.data.space.TopicData;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CommandService
{
  /**
   * Creates a user token for one network from the credentials in UserAccessTokenBody. It has the
   * same path as the DELETE overload below, and Java picks between the two by argument count:
   * three arguments post, two delete.
   */
  @POST("networks/{network_id}/user_access_tokens")
  Observable<UserTokenData> userAccessToken(@Path("network_id") long id,
                                            @Header("Authorization") String authorization,
                                            @Body UserAccessTokenBody body);

  /**
   * Revokes the user token on the same path. There is no body, and the reply is read as an untyped
   * Object, so callers can only check that it succeeded or failed.
   */
  @DELETE("networks/{network_id}/user_access_tokens")
  Observable<Object> userAccessToken(@Path("network_id") long id, @Header("Authorization")String authorization);

  /**
   * One of the few paths not scoped to a network, so it can run before any network id is known.
   * UserInfoBody is serialized as the JSON request body.
   */
  @POST("app_access_tokens")
  Observable<AppTokenData> createApplicationToken(@Header("Authorization") String authorization, @Body UserInfoBody body);

  /**
   * The body is a plain Map, so its keys become JSON field names exactly as the caller spells
   * them, with no compile-time check. A misspelled key is sent as is.
   */
  @PUT("installation")
  Observable<Object> installation(@Header("Authorization") String authorization, @Body Map<String, Object> jsonObject);

  /**
   * Posting to the bare networks collection creates a community. It reuses UserBody, the same body
   * type that createNewUser and sendRequestAccess send.
   */
  @POST("networks")
  Observable<CommunityCreationData> createCommunity(@Header("Authorization") String authorization, @Body UserBody body);

  /**
   * The current_user path takes four verbs in this interface: POST here, GET in currentUser,
   * DELETE in deleteCurrentUser and PUT in saveUser. Only the annotation tells them apart, so
   * changing the verb changes the operation.
   */
  @POST("networks/{network_id}/current_user")
  Observable<UserData> createNewUser(@Path("network_id") long networkId, @Header("Authorization") String authorization, @Body UserBody body);

  @DELETE("networks/{network_id}/current_user")
  Observable<Object> deleteCurrentUser(@Path("network_id")long id, @Header("Authorization") String authorization);

  /**
   * The post id here is a String, while getPost and updatePost take a long. Retrofit
   * percent-encodes a String path value, so a value containing a slash stays a single path
   * segment.
   */
  @DELETE("networks/{network_id}/posts/{post_id}")
  Observable<Object> deletePost(@Path("network_id") long networkId,
                                  @Path("post_id") String postId,
                                  @Header("Authorization") String authorization);

  /**
   * Unlike most deletes in this interface, which return Object, this one expects the server's
   * reply to parse as CommentData.
   */
  @DELETE("networks/{network_id}/posts/{post_id}/comments/{comment_id}")
  Observable<CommentData> deleteComment(@Path("network_id") long networkId,
                                        @Path("post_id") long postId,
                                        @Path("comment_id") long commentId,
                                        @Header("Authorization") String authorization);

  @GET("networks/{network_id}/current_user")
  Observable<UserData> currentUser(@Path("network_id")long id, @Header("Authorization") String authorization);

  /**
   * The body is an untyped Object, so the converter serializes whatever the caller passes. The
   * reply parses as the same UserData that currentUser returns.
   */
  @POST("networks/{network_id}/current_user/sync")
  Observable<UserData> syncSSOUser(@Path("network_id")long id, @Header("Authorization") String authorization, @Body Object body);

  @POST("networks/{network_id}/current_user/follows")
  Observable<Object> followUser(@Path("network_id") long networkId,
                                  @Header("Authorization") String authorization,
                                  @Body MemberBody body);

  /**
   * Both paging values are primitive ints and so are always sent. For example, page 2 with
   * per_page 20 adds ?page=2&per_page=20 to the current_user/topics path.
   */
  @GET("networks/{network_id}/current_user/topics")
  Observable<ListData<TopicData>> getCurrentUserTopics(@Path("network_id")long id,
                                                       @Header("Authorization") String authorization,
                                                       @Query("page") int page,
                                                       @Query("per_page") int per_page);

  /**
   * Following topics is a POST of a FollowTopicsBody and returns the updated topic list.
   * Unfollowing a single topic goes through unFollowTopic, which puts the topic id in the path
   * instead.
   */
  @POST("networks/{network_id}/current_user/topics")
  Observable<ListData<TopicData>> followTopics(@Path("network_id") long networkId,
                                               @Header("Authorization") String authorization,
                                               @Body FollowTopicsBody body);

  /**
   * The id in the path is the followed member's id, not the current user's; the current user is
   * implied by the current_user segment. The follow side, followUser, sends the member in a
   * MemberBody instead.
   */
  @DELETE("networks/{network_id}/current_user/follows/{member_id}")
  Observable<Object> unFollowUser(@Path("network_id") long networkId,
                                  @Path("member_id") long followedMemberId,
                                  @Header("Authorization") String authorization);

  @DELETE("networks/{network_id}/current_user/topics/{topic_id}")
  Observable<Object> unFollowTopic(@Path("network_id") long networkId, @Path("topic_id") long topicId,
      @Header("Authorization") String authorization);

  /**
   * Blacklisting and un-blacklisting a member use the same path. Only the verb differs: POST here,
   * DELETE in unBlacklistMember.
   */
  @POST("networks/{network_id}/members/{member_id}/blacklist")
  Observable<Object> blacklistMember(@Path("network_id") long networkId,
                                     @Path("member_id") long followedMemberId,
                                     @Header("Authorization") String authorization);

  @DELETE("networks/{network_id}/members/{member_id}/blacklist")
  Observable<Object> unBlacklistMember(@Path("network_id") long networkId,
                                     @Path("member_id") long followedMemberId,
                                     @Header("Authorization") String authorization);

  /**
   * The post id is a String path value, as in deletePost. The Object body is required by the
   * signature even though it carries no typed fields.
   */
  @POST("networks/{network_id}/posts/{post_id}/blacklist")
  Observable<Object> blacklistPost(@Path("network_id") long networkId, @Path("post_id") String postId,
                                   @Header("Authorization") String authorization, @Body Object body);

  /**
   * is_permanent is a primitive boolean, so it is always sent as true or false. The Authorization
   * header comes after it in the argument list, so argument order differs from most methods here.
   */
  @POST("networks/{network_id}/prompts/{prompt_id}/blacklist")
  Observable<Object> dismissPrompt(@Path("network_id") long networkId, @Path("prompt_id") String promptId,
      @Query("is_permanent") boolean isPermanent, @Header("Authorization") String authorization);

  /**
   * Topic blacklisting lives under current_user/topics, not under members as member blacklisting
   * does. unBlacklistTopic deletes on the same path.
   */
  @POST("networks/{network_id}/current_user/topics/{topic_id}/blacklist")
  Observable<Object> blacklistTopic(@Path("network_id") long networkId, @Path("topic_id") long topicId,
      @Header("Authorization") String authorization);

    @DELETE("networks/{network_id}/current_user/topics/{topic_id}/blacklist")
    Observable<Object> unBlacklistTopic(@Path("network_id") long networkId, @Path("topic_id") long topicId,
                                      @Header("Authorization") String authorization);

  /**
   * Not scoped to a network. The Map body carries whatever fields the caller puts in, and the
   * reply is parsed as EmbeddedLinkData.
   */
  @POST("embedded_links")
  Observable<EmbeddedLinkData> resolveEmbeddedLink(@Header("Authorization") String authorization, @Body Map<String, Object> bodyObject);

  /**
   * New posts are created from an untyped Map body, so the set of fields is decided entirely by
   * the caller. The server returns the stored post as PostData.
   */
  @POST("networks/{network_id}/posts")
  Observable<PostData> post(@Path("network_id") long networkId, @Header("Authorization") String authorization, @Body Map<String, Object> bodyObject);

  @GET("networks/{network_id}/posts/{post_id}")
  Observable<PostData> getPost(@Path("network_id") long networkId, @Path("post_id") long postId,
                               @Header("Authorization") String authorization);

  /**
   * Uses the same path as getPost with PUT, and the Map body replaces the fields the caller
   * includes.
   */
  @PUT("networks/{network_id}/posts/{post_id}")
  Observable<PostData> updatePost(@Path("network_id") long networkId, @Path("post_id") long postId, @Header("Authorization") String authorization, @Body Map<String, Object> bodyObject);

  @PUT("networks/{network_id}/posts/{post_id}/progress")
  Observable<CourseProgressData> updatePostProgress(@Path("network_id") long networkId, @Path("post_id") long postId,
                                                    @Header("Authorization") String authorization, @Query("state") String progress);

  /**
   * The referral token is optional: a null value leaves referral_token out of the URL, and the
   * circle is fetched without it.
   */
  @GET("networks/{network_id}/circles/{circle_id}")
  Observable<CircleData> getCircle(@Path("network_id") long networkId,
                                   @Path("circle_id") long spaceId,
                                   @Header("Authorization") String authorization,
                                   @Query("referral_token") String referralToken);

  /**
   * Mirrors getCircle for courses. Note that the Java parameter is named spaceId but fills the
   * course_id path segment.
   */
  @GET("networks/{network_id}/courses/{course_id}")
  Observable<CourseData> getCourse(@Path("network_id") long networkId,
                                   @Path("course_id") long spaceId,
                                   @Header("Authorization") String authorization,
                                   @Query("referral_token") String referralToken);

  @GET("networks/{network_id}/topics/{topic_id}")
  Observable<TopicData> getTopic(@Path("network_id") long networkId,
                                   @Path("topic_id") long topicId,
                                   @Header("Authorization") String authorization);

  @GET("networks/{network_id}/spaces/{space_id}/topics")
  Observable<ListData<TopicData>> getTopics(@Path("network_id") long networkId,
                                            @Path("space_id") long spaceId,
                                            @Header("Authorization") String authorization,
                                            @Query("page") int page, @Query("per_page") int perPage);

  /**
   * Both tokens are optional and independent. For example, passing an invite token and a null
   * referral token sends only invite_token.
   */
  @GET("networks/{network_id}/spaces/{space_id}")
  Observable<SearchResultData> getSpace(@Path("network_id") long networkId,
                                   @Path("space_id") long spaceId,
                                   @Header("Authorization") String authorization,
                                   @Query("referral_token") String referralToken,
                                   @Query("invite_token") String inviteToken);

  /**
   * term and filter_tag_ids[] are optional. Tag ids {4, 9} produce two filter_tag_ids[] parameters
   * with values 4 and 9, while null or empty sends no tag filter.
   */
  @GET("networks/{network_id}/spaces/{space_id}/search")
  Observable<ListData<SearchResultData>> search(@Path("network_id") long networkId,
                                                @Path("space_id") long spaceId,
                                                @Header("Authorization") String authorization,
                                                @Query("page") int page, @Query("per_page") int perPage,
                                                @Query("term") String term,
                                                @Query("filter_tag_ids[]") long[] filter);

  /**
   * The three comment-id bounds are boxed Longs, so any left null are dropped. For example, maxId
   * 500 with the other two null gives max_comment_id=500 plus per_page, and per_page is always
   * present because it is a primitive.
   */
  @GET("networks/{network_id}/posts/{post_id}/comments")
  Observable<ListData<CommentData>> getComments(@Path("network_id") long networkId,
                                                @Path("post_id") long postId,
                                                @Header("Authorization") String authorization,
                                                @Query("comment_id") Long commentId,
                                                @Query("max_comment_id") Long maxId,
                                                @Query("min_comment_id") Long minId,
                                                @Query("per_page") int perPage);

  @GET("networks/{network_id}/posts/{post_id}/comments/{comment_id}")
  Observable<CommentData> getSingleComment(@Path("network_id") long networkId,
                                           @Path("post_id") long postId,
                                           @Path("comment_id") long commentId,
                                           @Header("Authorization") String authorization);

  /**
   * Builds exactly the same request shape as getComments: same path, same query names, same types.
   * Only the method name differs.
   */
  @GET("networks/{network_id}/posts/{post_id}/comments")
  Observable<ListData<CommentData>> getCommentsReplies(@Path("network_id") long networkId,
                                                       @Path("post_id") long postId,
                                                       @Header("Authorization") String authorization,
                                                       @Query("comment_id") Long commentId,
                                                       @Query("max_comment_id") Long maxId,
                                                       @Query("min_comment_id") Long minId,
                                                       @Query("per_page") int perPage);

  /**
   * Adds reply_to_id to the comments query to narrow results to one parent. It is a boxed Long, so
   * null drops it and the request then matches getComments.
   */
  @GET("networks/{network_id}/posts/{post_id}/comments")
  Observable<ListData<CommentData>> getChildrenComments(@Path("network_id") long networkId,
                                                        @Path("post_id") long postId,
                                                        @Header("Authorization") String authorization,
                                                        @Query("comment_id") Long commentId,
                                                        @Query("reply_to_id") Long replyToId,
                                                        @Query("max_comment_id") Long maxId,
                                                        @Query("min_comment_id") Long minId,
                                                        @Query("per_page") int perPage);

  /**
   * Top-level comment on a post. Replies use postChildComment, which posts to the same path and
   * adds reply_to_id.
   */
  @POST("networks/{network_id}/posts/{post_id}/comments")
  Observable<CommentData> postComment(@Path("network_id") long networkId,
                                      @Path("post_id") long postId,
                                      @Header("Authorization") String authorization,
                                      @Body CommentBody body);

  /**
   * reply_to_id is a primitive long here, so it is always sent, and a caller cannot leave it out
   * by passing null.
   */
  @POST("networks/{network_id}/posts/{post_id}/comments")
  Observable<CommentData> postChildComment(@Path("network_id") long networkId,
                                      @Path("post_id") long postId,
                                      @Query("reply_to_id") long replyTo,
                                      @Header("Authorization") String authorization,
                                      @Body CommentBody body);

  /**
   * The reply is read as Object rather than CommentData, so callers holding the comment must
   * update their own copy from the body they sent.
   */
  @PUT("networks/{network_id}/posts/{post_id}/comments/{comment_id}")
  Observable<Object> updateComment(@Path("network_id") long networkId, @Path("post_id") long postId,
                                      @Path("comment_id") long commentId,
                                      @Header("Authorization") String authorization,
                                      @Body CommentBody body);

  /**
   * Not scoped to a network. The password travels inside the Map body, not in the URL, and the
   * reply parses as PasswordStrengthData.
   */
  @POST("networks/rate_password")
  Observable<PasswordStrengthData> ratePassword(@Header("Authorization") String authorization,
                                                @Body Map<String, Object> bodyObject);

  /**
   * A POST that returns data: the Map body carries the ids to check, and the reply lists the
   * matching members of the space.
   */
  @POST("networks/{network_id}/spaces/{space_id}/validate_member_ids")
  Observable<ListData<MemberData>> validateMemberIdsForMention(@Path("network_id")long networkId,
                                                               @Path("space_id")long spaceId,
                                                               @Header("Authorization") String authorization,
                                                               @Body Map<String, Object> bodyObject);
  /**
   * Takes no path or query values, only the header.
   */
  @GET("networks/onboarding")
  Observable<OnboardingData> getOnboarding(@Header("Authorization") String authorization);

  /**
   * page and per_page are Strings here, not ints as in most list calls, so a null value omits the
   * parameter instead of forcing a number.
   */
  @GET("networks/{network_id}/notifications")
  Observable<ListData<NotificationData>> getNotifications(@Path("network_id")long networkId, @Header("Authorization") String authorization, @Query("page") String lastPage, @Query("per_page") String perPage);

  /**
   * Lists the members attached to one notification. No paging parameters are declared, so the
   * server decides how many are returned.
   */
  @GET("networks/{network_id}/notifications/{notification_id}/members")
  Observable<ListData<MemberData>> getNotificationMembers(@Path("network_id")long networkId, @Path("notification_id")long notificationId,
                                                          @Header("Authorization") String authorization);

  /**
   * Courses and circles of the current user are paged with int page and per_page, so both values
   * are always sent.
   */
  @GET("networks/{network_id}/current_user/courses")
  Observable<ListData<CourseData>> getCurrentUserCourses(@Path("network_id") long id, @Header("Authorization") String authorization, @Query("page") int page, @Query("per_page") int perPage);

  @GET("networks/{network_id}/current_user/circles")
  Observable<ListData<CircleData>> getCurrentUserCircles(@Path("network_id") long id, @Header("Authorization") String authorization, @Query("page") int page, @Query("per_page") int perPage);

  /**
   * Two array filters and one string filter, all optional. For example, types {"a"} with
   * exclude_space_ids {12} sends types[]=a and exclude_space_ids[]=12, along with the
   * always-present page and per_page.
   */
  @GET("networks/{network_id}/spaces/{space_id}/tags")
  Observable<ListData<TagData>> getTags(@Path("network_id") long id, @Path("space_id") long spaceId,
                                        @Header("Authorization") String authorization,
                                        @Query("exclude_space_ids[]") long[] filter,
                                        @Query("types[]") String[] types,
                                        @Query("term") String term,
                                        @Query("page") int page, @Query("per_page") int perPage);

  /**
   * The request body is an untyped Object, and the reply parses as SpaceRequestData.
   */
  @POST("networks/{network_id}/spaces/{space_id}/invite_requests")
  Observable<SpaceRequestData> requestInviteForSpace(@Path("network_id") long networkId, @Path("space_id") long spaceId,
                                                     @Header("Authorization") String authorization,
                                                     @Body Object body);

  /**
   * Changes the current user's settings for one space with a Map body. The reply is read as
   * Object.
   */
  @PUT("networks/{network_id}/current_user/spaces/{space_id}")
  Observable<Object> updateSpace(@Path("network_id") long networkId, @Path("space_id") long spaceId,
                                 @Header("Authorization") String authorization,
                                 @Body Map<String, Object> bodyObject);

  /**
   * Archiving is done with DELETE on the conversation's path. The reply is read as Object.
   */
  @DELETE("networks/{network_id}/conversations/{conversation_id}")
  Observable<Object> archiveConversation(@Path("network_id") long networkId, @Path("conversation_id") long conversationId,
                                         @Header("Authorization") String authorization);

  /**
   * Reads a token for the current user from the server. It takes no body or query values.
   */
  @GET("networks/{network_id}/current_user/mobile_user_access_token")
  Observable<MobileAccessToken> getMobileUserAccessToken(@Path("network_id") long networkId,
                                                         @Header("Authorization") String authorization);

  /**
   * per_group is always sent because it is a primitive int. The reply is a list of
   * DiscoveryGroupData groups.
   */
  @GET("networks/{network_id}/spaces/{space_id}/search/gallery")
  Observable<ListData<DiscoveryGroupData>> fetchDiscoveryContents(@Path("network_id") long networkId, @Path("space_id") long spaceId,
                                                                      @Header("Authorization") String authorization, @Query("per_group") int perGroup);

  /**
   * encoded = true makes Retrofit insert the url value as given, without percent-encoding it. The
   * caller must encode it first; otherwise an ampersand inside it would end the value and start a
   * new query parameter.
   */
  @GET("deep_link")
  Observable<LinkData> getDeepLink(@Header("Authorization") String authorization, @Query(encoded = true, value = "url") String url);

  /**
   * The Authorization header is the first argument here and the token comes last. Both are
   * Strings, so swapping them still compiles and sends the header value in the path.
   */
  @GET("networks/{network_id}/invites/{token}")
  Observable<InviteData> getInviteToken(@Header("Authorization") String authorization,
                                        @Path("network_id") long networkId,
                                        @Path("token") String token);

  @GET("networks/{network_id}/members/{member_id}")
  Observable<MemberData> getMember(@Path("network_id") long networkId,
                                   @Path("member_id") long id,
                                   @Header("Authorization") String authorization);

  /**
   * Paged by the max_position cursor instead of page numbers. Both values are Strings, so a null
   * max_position sends no cursor.
   */
  @GET("networks/{network_id}/members/{member_id}/feed")
  Observable<ListData<FeedData>> getMemberFeed(@Path("network_id") long networkId,
                                               @Path("member_id") long memberId,
                                               @Header("Authorization") String authorization,
                                               @Query("per_page") String perPage, @Query("max_position") String maxPos);

  /**
   * Member lookup for mentions goes through the network-wide typeahead path, not a space path. The
   * term is optional.
   */
  @GET("networks/{network_id}/typeahead")
  Observable<ListData<SearchResultData>> getMembersForMention(@Path("network_id") long networkId,
                                                              @Header("Authorization") String authorization,
                                                              @Query("page") int page, @Query("per_page") int perPage,
                                                              @Query("term") String term);

  /**
   * This member list uses the bracketless filter_tag_ids with a single boxed Long, unlike the feed
   * and search calls that send filter_tag_ids[] arrays. A null tag id means no filter.
   */
  @GET("networks/{network_id}/spaces/{space_id}/members/top")
  Observable<ListData<MemberData>> getSpaceTopMembers(@Path("network_id") long networkId, @Path("space_id") long spaceId,
                                                      @Header("Authorization") String authorization,
                                                      @Query("page") int page, @Query("per_page") int perPage,
                                                      @Query("filter_tag_ids") Long tagId);
  @GET("networks/{network_id}/spaces/{space_id}/members/new")
  Observable<ListData<MemberData>> getSpaceNewMembers(@Path("network_id") long networkId, @Path("space_id") long spaceId,
                                                      @Header("Authorization") String authorization,
                                                      @Query("page") int page, @Query("per_page") int perPage,
                                                      @Query("filter_tag_ids") Long tagId);

  /**
   * Adds a free-form filter string on top of the optional tag filter. Either can be null and is
   * then omitted.
   */
  @GET("networks/{network_id}/spaces/{space_id}/members")
  Observable<ListData<MemberData>> getSpaceAllMembers(@Path("network_id") long networkId, @Path("space_id") long spaceId,
                                                      @Header("Authorization") String authorization,
                                                      @Query("page") int page, @Query("per_page") int perPage,
                                                      @Query("filter_tag_ids") Long tagId,
                                                      @Query("filter") String filter);

  /**
   * member_id is an optional boxed Long. When it is null, the nearby query is sent with no member.
   */
  @GET("networks/{network_id}/spaces/{space_id}/members/nearby")
  Observable<ListData<MemberData>> getSpaceMembersNearYou(@Path("network_id") long networkId, @Path("space_id") long spaceId,
                                                          @Header("Authorization") String authorization,
                                                          @Query("page") int page, @Query("per_page") int perPage,
                                                          @Query("filter_tag_ids") Long tagId,
                                                          @Query("member_id") Long memberId);

  /**
   * No paging parameters are declared, so the server returns the whole list in one reply.
   */
  @GET("networks/{network_id}/spaces/{space_id}/presence_members")
  Observable<ListData<MemberData>> getSpacePresenceMembers(@Path("network_id") long networkId, @Path("space_id") long spaceId,
                                                      @Header("Authorization") String authorization,
                                                      @Query("filter_tag_ids") Long tagId);

  /**
   * The segment id takes the place of a space id in the path.
   */
  @GET("networks/{network_id}/segments/{segment_id}/members/top")
  Observable<ListData<MemberData>> getSpaceMembersByProfession(@Path("network_id") long networkId, @Path("segment_id") long segmentId,
                                                               @Header("Authorization") String authorization,
                                                               @Query("page") int page, @Query("per_page") int perPage);

  /**
   * POST and the GET below share the video_progresses path: one records progress from a
   * VideoProgressBody, the other lists stored entries.
   */
  @POST("networks/{network_id}/posts/{post_id}/video_progresses")
  Observable<VideoProgressData> recordVideoProgress(
      @Path("network_id") long networkId, @Path("post_id") long postId,
      @Header("Authorization") String authorization, @Body VideoProgressBody body);

  @GET("networks/{network_id}/posts/{post_id}/video_progresses")
  Observable<ListData<VideoProgressData>> getVideoProgresses(
      @Path("network_id") long networkId, @Path("post_id") long postId,
      @Header("Authorization") String authorization);

  @Multipart
  @POST("assets")
  Observable<AssetData> uploadAssetMultipart(@Header("Authorization") String authorization,
                                             @Part MultipartBody.Part file,
                                             @Query("is_main_image") boolean isMainImage,
                                             @Query("asset_style") String assetStyle,
                                             @Query("multipart") boolean multipart);
  /**
   * Same assets path as the multipart upload, but the asset is described by a JSON AssetUploadBody
   * instead of form parts.
   */
  @POST("assets")
  Observable<AssetData> uploadAsset(@Header("Authorization") String authorization, @Body AssetUploadBody body);

  @GET("networks/{network_id}/posts/{post_id}/instructors")
  Observable<ListData<MemberData>> getInstructors(@Path("network_id") long networkId, @Path("post_id") long postId,
                                                  @Header("Authorization") String authorization,
                                                  @Query("page")int page, @Query("per_page")int perPage);

  /**
   * The poll answer goes in the Map body, and the reply is parsed as AnswerData.
   */
  @POST("networks/{network_id}/posts/{post_id}/answers")
  Observable<AnswerData> answerPoll(@Path("network_id") long networkId, @Path("post_id") long postId,
                                                  @Header("Authorization") String authorization,
                                                  @Body Map<String, Object> bodyObject);


  /**
   * getFeedByPage and getFeedByMaxPos call the same feed path. One pages by page number, the other
   * by the max_position cursor. filters[] and sort are optional in both.
   */
  @GET("networks/{network_id}/spaces/{space_id}/feed")
  Observable<ListData<FeedData>> getFeedByPage(@Path("network_id") long networkId,
                                          @Path("space_id") long spaceId,
                                          @Header("Authorization") String authorization,
                                          @Query("page") String page, @Query("per_page")String perPage,
                                          @Query("filters[]") String[] filters,
                                          @Query("sort") String sort);
  @GET("networks/{network_id}/spaces/{space_id}/feed")
  Observable<ListData<FeedData>> getFeedByMaxPos(@Path("network_id")long networkId,
                                                 @Path("space_id")long spaceId,
                                                 @Header("Authorization") String authorization,
                                                 @Query("per_page") String perPage, @Query("max_position")String maxPos,
                                                 @Query("filters[]") String[] filters,
                                                 @Query("sort") String sort);

  /**
   * Adds filter_tag_ids[] to page-number feed paging. For example, tags {3, 7} with a null sort
   * sends two tag parameters and no sort.
   */
  @GET("networks/{network_id}/spaces/{space_id}/feed")
  Observable<ListData<FeedData>> getSpaceFeedByPage(@Path("network_id") long networkId, @Path("space_id") long spaceId,
                                                     @Header("Authorization") String authorization,
                                                     @Query("page") String page, @Query("per_page") String perPage,
                                                     @Query("filter_tag_ids[]") long[] filter,
                                                     @Query("filters[]") String[] filters,
                                                     @Query("sort") String sort);

  /**
   * Cursor-paged version of the tag-filtered space feed. A null max_position sends no cursor.
   */
  @GET("networks/{network_id}/spaces/{space_id}/feed")
  Observable<ListData<FeedData>> getSpaceFeedByMaxPos(@Path("network_id")long id, @Path("space_id") long spaceId, @Header("Authorization") String authorization,
                                                      @Query("per_page") String perPage, @Query("max_position")String maxPos, @Query("filter_tag_ids[]") long[] filter,
                                                      @Query("filters[]") String[] filters, @Query("sort") String sort);

  /**
   * The type value fills a path segment rather than a query, so it changes the endpoint called. As
   * a String it is percent-encoded.
   */
  @GET("networks/{network_id}/spaces/{space_id}/posts/{type}")
  Observable<ListData<PostData>> getPinnedPosts(@Path("network_id")long id, @Path("space_id") long spaceId, @Path("type") String type, @Header("Authorization") String authorization,
      @Query("page") int page, @Query("per_page") int per_page);

  /**
   * The space event lists (upcoming, past, nearby, top, per member) share one shape: an int page
   * and per_page, always sent, and a ListData of PostData back.
   */
  @GET("networks/{network_id}/spaces/{space_id}/upcoming_events")
  Observable<ListData<PostData>> getSpaceUpcomingEvents(@Path("network_id") long id, @Path("space_id") long spaceId,
      @Header("Authorization") String authorization, @Query("page") int page, @Query("per_page") int per_page);

  @GET("networks/{network_id}/spaces/{space_id}/past_events")
  Observable<ListData<PostData>> getSpacePastEvents(@Path("network_id") long id, @Path("space_id") long spaceId,
      @Header("Authorization") String authorization, @Query("page") int page, @Query("per_page") int per_page);

  @GET("networks/{network_id}/spaces/{space_id}/events/nearby")
  Observable<ListData<PostData>> getSpaceNearbyEvents(@Path("network_id") long id, @Path("space_id") long spaceId,
      @Header("Authorization") String authorization, @Query("page") int page, @Query("per_page") int per_page);

  @GET("networks/{network_id}/spaces/{space_id}/members/{member_id}/events")
  Observable<ListData<PostData>> getMemberUpcomingEvents(@Path("network_id") long id, @Path("space_id") long spaceId,
      @Path("member_id") long memberId, @Header("Authorization") String authorization, @Query("page") int page, @Query("per_page") int per_page);

  @GET("networks/{network_id}/spaces/{space_id}/events/top")
  Observable<ListData<PostData>> getSpaceTopEvents(@Path("network_id") long id, @Path("space_id") long spaceId,
                                                   @Header("Authorization") String authorization, @Query("page") int page, @Query("per_page") int per_page);

  /**
   * Questions, articles and simple posts of a space are fetched through separate paths with
   * identical paging. Each returns PostData items.
   */
  @GET("networks/{network_id}/spaces/{space_id}/questions")
  Observable<ListData<PostData>> getSpaceQuestions(@Path("network_id") long id, @Path("space_id") long spaceId,
      @Header("Authorization") String authorization, @Query("page") int page, @Query("per_page") int per_page);

  @GET("networks/{network_id}/spaces/{space_id}/articles")
  Observable<ListData<PostData>> getSpaceArticles(@Path("network_id") long id, @Path("space_id") long spaceId,
      @Header("Authorization") String authorization, @Query("page") int page, @Query("per_page") int per_page);

  @GET("networks/{network_id}/spaces/{space_id}/simple_posts")
  Observable<ListData<PostData>> getSpaceSimplePosts(@Path("network_id") long id, @Path("space_id") long spaceId,
      @Header("Authorization") String authorization, @Query("page") int page, @Query("per_page") int per_page);

  /**
   * last_id is a boxed Long, so passing null omits it. per_page is always sent.
   */
  @GET("networks/{network_id}/members/{member_id}/messages")
  Observable<ListData<MessageData>> getMemberMessages(@Path("network_id") long networkId, @Path("member_id") long memberId,
      @Header("Authorization") String authorization, @Query("last_id") Long messageId, @Query("per_page") int perPage);

  /**
   * sendMessage and sendMessageMultipart post to the same messages path. The first sends a JSON
   * Map body, the second sends a file as a form part.
   */
  @POST("networks/{network_id}/members/{member_id}/messages")
  Observable<MessageData> sendMessage(@Path("network_id") long networkId, @Path("member_id") long memberId,
                                      @Header("Authorization") String authorization, @Body Map<String, Object> bodyObject);

  @Multipart
  @POST("networks/{network_id}/members/{member_id}/messages")
  Observable<MessageData> sendMessageMultipart(@Path("network_id") long networkId, @Path("member_id") long memberId,
                                               @Header("Authorization") String authorization, @Part MultipartBody.Part file);

  /**
   * The Object body is required by the signature. The reply is read as Object.
   */
  @POST("networks/{network_id}/members/{member_id}/messages/read")
  Observable<Object> markMessagesRead(@Path("network_id") long networkId, @Path("member_id") long memberId,
                                      @Header("Authorization") String authorization, @Body Object obj);

  /**
   * The top, newest and nearby lists of courses and circles are scoped to the network only, with
   * no space id. Each is paged by int page and per_page.
   */
  @GET("networks/{network_id}/courses/top")
  Observable<ListData<CourseData>> getTopCourses(@Path("network_id") long id,
      @Header("Authorization") String authorization, @Query("page") int page, @Query("per_page") int per_page);

  @GET("networks/{network_id}/circles/top")
  Observable<ListData<CircleData>> getTopCircles(@Path("network_id") long id,
      @Header("Authorization") String authorization, @Query("page") int page, @Query("per_page") int per_page);

  @GET("networks/{network_id}/courses/newest")
  Observable<ListData<CourseData>> getNewestCourses(@Path("network_id") long id,
      @Header("Authorization") String authorization, @Query("page") int page, @Query("per_page") int per_page);

  @GET("networks/{network_id}/circles/newest")
  Observable<ListData<CircleData>> getNewestCircles(@Path("network_id") long id,
      @Header("Authorization") String authorization, @Query("page") int page, @Query("per_page") int per_page);

  @GET("networks/{network_id}/courses/nearby")
  Observable<ListData<CourseData>> getNearbyCourses(@Path("network_id") long id,
      @Header("Authorization") String authorization, @Query("page") int page, @Query("per_page") int per_page);

  @GET("networks/{network_id}/circles/nearby")
  Observable<ListData<CircleData>> getNearbyCircles(@Path("network_id") long id,
                                                    @Header("Authorization") String authorization, @Query("page") int page, @Query("per_page") int per_page);

  /**
   * Sends a UserBody to the network's invite_requests path. The reply is read as Object.
   */
  @POST("networks/{network_id}/invite_requests")
  Observable<Object> sendRequestAccess(
      @Path("network_id") long networkId, @Header("Authorization") String authorization, @Body UserBody userBody);


  /**
   * Lists of another member's courses, circles and topics. The member's id goes in the path, and
   * paging uses ints that are always sent.
   */
  @GET("networks/{network_id}/members/{member_id}/courses")
  Observable<ListData<CourseData>> getMemberCourses(
      @Path("network_id") long networkId, @Path("member_id") long id,
      @Header("Authorization") String authorization,
      @Query("page") int page, @Query("per_page") int per_page);

  @GET("networks/{network_id}/members/{member_id}/circles")
  Observable<ListData<CircleData>> getMemberCircles(
      @Path("network_id") long networkId, @Path("member_id") long id,
      @Header("Authorization") String authorization,
      @Query("page") int page, @Query("per_page") int per_page);

  @GET("networks/{network_id}/members/{member_id}/topics")
  Observable<ListData<TopicData>> getMemberTopics(
      @Path("network_id") long networkId, @Path("member_id") long id,
      @Header("Authorization") String authorization,
      @Query("page") int page, @Query("per_page") int per_page);

  /**
   * Joining a course, circle or space posts a Map body to the matching current_user collection and
   * returns the updated UserData. Leaving is a DELETE with the id in the path that returns Object.
   */
  @POST("networks/{network_id}/current_user/courses")
  Observable<UserData> joinCourse(@Path("network_id")long id,
                                           @Header("Authorization") String authorization,
                                           @Body Map<String, Object> bodyObject);

  @DELETE("networks/{network_id}/current_user/courses/{course_id}")
  Observable<Object> leaveCourse(@Path("network_id") long networkId,
                                                     @Path("course_id") long id,
                                                     @Header("Authorization") String authorization);

  @POST("networks/{network_id}/current_user/circles")
  Observable<UserData> joinCircle(@Path("network_id")long id,
                                                @Header("Authorization") String authorization,
                                                @Body Map<String, Object> bodyObject);

  @DELETE("networks/{network_id}/current_user/circles/{circle_id}")
  Observable<Object> leaveCircle(@Path("network_id") long networkId,
                                                         @Path("circle_id") long id,
                                                         @Header("Authorization") String authorization);

  @POST("networks/{network_id}/current_user/spaces")
  Observable<UserData> joinSpace(@Path("network_id")long id,
                                  @Header("Authorization") String authorization,
                                  @Body Map<String, Object> bodyObject);

  /**
   * Reads the current user's progress for one course and parses it as CourseProgressData, the same
   * type that updatePostProgress returns.
   */
  @GET("networks/{network_id}/current_user/courses/{course_id}/progress")
  Observable<CourseProgressData> getCourseProgressMap(@Path("network_id")long id,
                                              @Path("course_id")long courseId,
                                              @Header("Authorization") String authorization);

  /**
   * The analytics and logging calls are not scoped to a network, and each reply is read as Object.
   */
  @POST("analytics/events")
  Observable<Object> sendEventLog(@Header("Authorization") String authorization, @Body EventLogBody body);

  @POST("logger/logs")
  Observable<Object> sendServerLog(@Header("Authorization") String authorization, @Body ServerLogBody logBody);

  /**
   * The course id fills the space_id path segment, so the request goes to the generic spaces path.
   */
  @GET("networks/{network_id}/spaces/{space_id}/instructors")
  Observable<ListData<MemberData>> getCourseInstructors(@Path("network_id") long networkId, @Path("space_id")long courseId,
                                                        @Header("Authorization") String authorization,
                                                        @Query("page")int page, @Query("per_page")int perPage);

  /**
   * following_members and followed_members are separate paths with the same signature, so swapping
   * the two methods silently returns the other list.
   */
  @GET("networks/{network_id}/members/{member_id}/following_members")
  Observable<ListData<MemberData>> getFollowingMembers(@Path("network_id") long networkId, @Path("member_id")long memberId,
                                                        @Header("Authorization") String authorization,
                                                        @Query("page")int page, @Query("per_page")int perPage);

  @GET("networks/{network_id}/members/{member_id}/followed_members")
  Observable<ListData<MemberData>> getFollowedMembers(@Path("network_id") long networkId, @Path("member_id")long memberId,
                                                        @Header("Authorization") String authorization,
                                                        @Query("page")int page, @Query("per_page")int perPage);

  @GET("networks/{network_id}/current_user/referred_members")
  Observable<ListData<MemberData>> getReferredMembers(@Path("network_id") long networkId,
                                                      @Header("Authorization") String authorization,
                                                      @Query("page")int page, @Query("per_page")int perPage);

  /**
   * The member id in the path is the reference point for the nearby list. Paging uses ints that
   * are always sent.
   */
  @GET("networks/{network_id}/members/{member_id}/nearby_members")
  Observable<ListData<MemberData>> getNearbyMembers(@Path("network_id") long networkId,@Path("member_id")long memberId,
                                                      @Header("Authorization") String authorization,
                                                      @Query("page")int page, @Query("per_page")int perPage);

  /**
   * No paging parameters are declared, so the server decides how many featured members come back.
   */
  @GET("networks/{network_id}/featured_members")
  Observable<ListData<MemberData>> getFeaturedMembers(@Path("network_id") long networkId, @Header("Authorization") String authorization);

  @GET("networks/{network_id}/posts/{post_id}/children")
  Observable<ListData<PostData>> getPostChildren(@Path("network_id") long networkId, @Path("post_id") long postId,
                                                 @Header("Authorization") String authorization,
                                                 @Query("page")int page, @Query("per_page")int perPage);

  /**
   * Pages through the cheers on a post as CheerData. Cheering itself is the POST that follows.
   */
  @GET("networks/{network_id}/posts/{post_id}/cheers")
  Observable<ListData<CheerData>> getCheers(@Path("network_id") long networkId, @Path("post_id") long postId,
                                                 @Header("Authorization") String authorization,
                                                 @Query("page")int page, @Query("per_page")int perPage);
  /**
   * Posts an Object body, which the signature requires, and returns the new CheerData. Undoing it
   * uses the DELETE below.
   */
  @POST("networks/{network_id}/posts/{post_id}/cheers")
  Observable<CheerData> cheerPost(@Path("network_id") long networkId,
                                                 @Path("post_id") long postId,
                                                 @Header("Authorization") String authorization,
                                                 @Body Object obj);

  /**
   * The final path segment is the literal word you, so the cheer removed is fixed by the path, not
   * by an id from the caller.
   */
  @DELETE("networks/{network_id}/posts/{post_id}/cheers/you")
  Observable<Object> unCheerPost(@Path("network_id") long networkId,
                                                  @Path("post_id") long postId,
                                                  @Header("Authorization") String authorization);

  /**
   * Comment cheers nest the same pattern under the comment's path, and unCheerComment uses the
   * same literal you segment.
   */
  @POST("networks/{network_id}/posts/{post_id}/comments/{comment_id}/cheers")
  Observable<CheerData> cheerComment(@Path("network_id") long networkId,
                                  @Path("post_id") long postId,
                                  @Path("comment_id") long commentId,
                                  @Header("Authorization") String authorization,
                                  @Body Object obj);

  @DELETE("networks/{network_id}/posts/{post_id}/comments/{comment_id}/cheers/you")
  Observable<Object> unCheerComment(@Path("network_id") long networkId,
                                    @Path("post_id") long postId,
                                    @Path("comment_id") long commentId,
                                    @Header("Authorization") String authorization);

  /**
   * PUT on current_user with a Map body. The same path is reached by currentUser, createNewUser
   * and deleteCurrentUser under other verbs.
   */
  @PUT("networks/{network_id}/current_user")
  Observable<UserData> saveUser(@Path("network_id") long networkId, @Header("Authorization") String authorization, @Body Map<String, Object> bodyObject);

  /**
   * read_all covers every notification, while readNotification below marks one by id. Both require
   * an Object body.
   */
  @POST("networks/{network_id}/notifications/read_all")
  Observable<Object> markAllNotificationAsRead(@Path("network_id") long networkId, @Header("Authorization") String authorization, @Body Object obj);

  @GET("networks/{network_id}/posts/{post_id}/more_posts")
  Observable<MorePostsData> getMorePosts(@Path("network_id")long networkId, @Path("post_id")long postId, @Header("Authorization") String authorization);

  @POST("networks/{network_id}/notifications/{notification_id}/read")
  Observable<Object> readNotification(@Path("network_id")long networkId, @Path("notification_id")long notificationId,
                                      @Header("Authorization") String authorization, @Body Object obj);

  /**
   * Not scoped to a network. The Map body carries the request fields, and the reply is read as
   * Object.
   */
  @POST("installation/send_my_networks_reminder")
  Observable<Object> sendEmailForCommunities(@Header("Authorization") String authorization, @Body Map<String, Object> bodyObject);

  /**
   * term is optional and dropped when null. page and per_page are always sent.
   */
  @GET("networks")
  Observable<ListData<CommunityData>> getCommunities(@Header("Authorization") String authorization, @Query(value = "term")String term, @Query(value = "page")int page, @Query(value = "per_page")int perPage);

  @GET("networks/{network_id}")
  Observable<CommunityData> getCommunityDetail(@Path("network_id")long id, @Header("Authorization")String authorization);

  @GET("networks/gallery")
  Observable<CommunityGalleryData> getCommunityGallery(@Header("Authorization")String authorization);

  /**
   * Location suggestions are paged like other lists, and the search term is optional.
   */
  @GET("networks/{network_id}/location/search")
  Observable<ListData<LocationData>> getLocationSuggestions(@Path("network_id")long networkId,
                                                            @Header("Authorization")String authorization,
                                                            @Query("page")int page,
                                                            @Query("per_page")int perPage,
                                                            @Query("term") String term);

  /**
   * Not scoped to a network. It takes only the header and returns NameSuggestionData.
   */
  @GET("generate/network_name")
  Observable<NameSuggestionData> getCommunityName(@Header("Authorization")String authorization);

  @GET("networks/{network_id}/conversations")
  Observable<ListData<ConversationData>> getConversations(@Path("network_id")long networkId,
      @Header("Authorization")String authorization);

  /**
   * The free, purchases and subscriptions lists share one signature and one item type,
   * PurchasedBundleTinyData. Only the last path segment differs.
   */
  @GET("networks/{network_id}/current_user/payments/free")
  Observable<ListData<PurchasedBundleTinyData>> getFree(@Path("network_id")long networkId,
                                                    @Header("Authorization")String authorization);

  @GET("networks/{network_id}/current_user/payments/purchases")
  Observable<ListData<PurchasedBundleTinyData>> getPurchases(@Path("network_id")long networkId,
                                                @Header("Authorization")String authorization);

  @GET("networks/{network_id}/current_user/payments/subscriptions")
  Observable<ListData<PurchasedBundleTinyData>> getSubscriptions(@Path("network_id")long networkId,
                                                             @Header("Authorization")String authorization);

  /**
   * Card lists live under payments/cards without a current_user segment, unlike the purchase lists
   * above.
   */
  @GET("networks/{network_id}/payments/cards")
  Observable<ListData<CardData>> getPaymentCards(@Path("network_id")long networkId,
                                                             @Header("Authorization") String authorization);

  @POST("networks/{network_id}/payments/cards/card")
  Observable<CardUpdateData> updatePaymentCard(@Path("network_id")long networkId,
                                                 @Query("stripe_token") String stripeToken,
                                                 @Header("Authorization") String authorization);

  /**
   * Four String arguments in a row: the first is sent as intent_id even though the Java parameter
   * has another name, then payment_method_id, status and finally the header. Reordering them still
   * compiles.
   */
  @POST("networks/{network_id}/payments/cards/confirm_card")
  Observable<CardUpdateData> confirmPaymentCard(@Path("network_id")long networkId,
                                               @Query("intent_id") String stripeToken,
                                               @Query("payment_method_id") String paymentId,
                                               @Query("status") String status,
                                               @Header("Authorization") String authorization);

  /**
   * The card id is a String path segment, and payment_method_id is optional in the query.
   */
  @DELETE("networks/{network_id}/payments/cards/{card_id}")
  Observable<Object> deletePaymentCard(@Path("network_id")long networkId,
                                               @Path("card_id")String cardId,
                                               @Query("payment_method_id") String paymentId,
                                               @Header("Authorization") String authorization);

  /**
   * Every filter is optional. Each array expands to one parameter per element and is left out when
   * null or empty; for example, space_ids {5} with everything else null sends only space_ids[]=5.
   */
  @GET("networks/{network_id}/payments/bundles")
  Observable<ListData<BundleThinData>> getBundles(@Path("network_id")long networkId,
                                                  @Header("Authorization")String authorization,
                                                  @Query(value="space_ids[]") long[] spaceIds,
                                                  @Query(value="exclude_bundle_ids[]") long[] bundleIds,
                                                  @Query(value="space_types[]") String[] typeIds,
                                                  @Query("sort") String sort,
                                                  @Query(value="bundle_types[]")String[] types);

  /**
   * bundle_token comes before Authorization, and both are Strings. A null bundle_token is dropped
   * from the query.
   */
  @GET("networks/{network_id}/payments/bundles/{bundle_id}")
  Observable<BundleData> getBundle(@Path("network_id")long networkId,
                                   @Path("bundle_id") long bundleId,
                                   @Query("bundle_token") String token,
                                   @Header("Authorization")String authorization);

  /**
   * Same bundle id but under current_user/payments, and the reply parses as PurchasedBundleData,
   * not BundleData.
   */
  @GET("networks/{network_id}/current_user/payments/bundles/{bundle_id}")
  Observable<PurchasedBundleData> getPurchasedBundle(@Path("network_id")long networkId,
                                   @Path("bundle_id") long bundleId,
                                   @Header("Authorization")String authorization);

  /**
   * Two buyBundle overloads post to the same buy path. This one takes five arguments and sends no
   * card token. plan_id is a primitive and is always sent.
   */
  @POST("networks/{network_id}/payments/bundles/{bundle_id}/buy")
  Observable<PaymentResponseData> buyBundle(@Path("network_id")long networkId,
                                            @Path("bundle_id") long bundleId,
                                            @Query("plan_id") long planId,
                                            @Query("bundle_token") String token,
                                            @Header("Authorization")String authorization);

  /**
   * Six-argument overload that also sends a card token. Java picks it by argument count, and a
   * null token on either String is simply dropped.
   */
  @POST("networks/{network_id}/payments/bundles/{bundle_id}/buy")
  Observable<PaymentResponseData> buyBundle(@Path("network_id")long networkId,
                                            @Path("bundle_id") long bundleId,
                                            @Query("plan_id") long planId,
                                            @Query("stripe_token") String stripeToken,
                                            @Query("bundle_token") String bundleToken,
                                            @Header("Authorization")String authorization);

  /**
   * Completes a purchase after buyBundle. Besides the primitive plan_id, five String values follow
   * in a fixed order and are easy to swap, because all of them compile as Strings.
   */
  @POST("networks/{network_id}/payments/bundles/{bundle_id}/confirm_buy")
  Observable<Object> confirmBuyBundle(@Path("network_id")long networkId,
                                       @Path("bundle_id") long bundleId,
                                       @Query("plan_id") long planId,
                                       @Query("payment_intent_id") String paymentId,
                                       @Query("payment_method_id") String methodId,
                                       @Query("status") String status,
                                       @Query("bundle_token") String token,
                                       @Header("Authorization")String authorization);

  @PUT("networks/{network_id}/current_user/payments/bundles/{bundle_id}")
  Observable<Object> changeBundlePlan(@Path("network_id")long networkId,
                                      @Path("bundle_id")long bundleId,
                                      @Query("pending_plan_id")long planId,
                                      @Header("Authorization")String authorization);

  /**
   * The query string cancel_at_period_end=true is fixed in the path, so every call sends it, and
   * no parameter can change it.
   */
  @PUT("networks/{network_id}/current_user/payments/bundles/{bundle_id}?cancel_at_period_end=true")
  Observable<Object> cancelBundle(@Path("network_id")long networkId,
                                   @Path("bundle_id")long bundleId,
                                   @Header("Authorization")String authorization);

  /**
   * filter is an optional String. Paging ints are always sent.
   */
  @GET("networks/{network_id}/payments/bundles/{bundle_id}/members")
  Observable<ListData<MemberData>> getBundleMembers(@Path("network_id")long networkId,
                                                    @Path("bundle_id") long bundleId,
                                                    @Header("Authorization")String authorization,
                                                    @Query("filter") String filter,
                                                    @Query("page")int page,
                                                    @Query("per_page")int perPage);

  /**
   * Bundle products come back as SearchResultData, the same item type the space search returns.
   */
  @GET("networks/{network_id}/payments/bundles/{bundle_id}/products")
  Observable<ListData<SearchResultData>> getBundleProducts(@Path("network_id")long networkId,
                                                           @Path("bundle_id") long bundleId,
                                                           @Header("Authorization")String authorization,
                                                           @Query("page")int page,
                                                           @Query("per_page")int perPage);

  /**
   * Summary and upcoming charges take only the network id and header.
   */
  @GET("networks/{network_id}/current_user/payments/summary")
  Observable<PaymentsSummaryData> getPaymentsSummary(@Path("network_id")long networkId,
                                                     @Header("Authorization")String authorization);

  @GET("networks/{network_id}/current_user/payments/upcoming_charges")
  Observable<ListData<SubscriptionData>> getUpcomingCharges(@Path("network_id")long networkId,
                                                     @Header("Authorization")String authorization);

  /**
   * Segments are paged and optionally filtered by term. getSegment below fetches one by id.
   */
  @GET("networks/{network_id}/segments")
  Observable<ListData<SegmentData>> getSegments(@Path("network_id")long networkId,
                                                @Header("Authorization")String authorization,
                                                @Query("page")int page,
                                                @Query("per_page")int perPage,
                                                @Query("term")String term);

  @GET("networks/{network_id}/segments/{segment_id}")
  Observable<SegmentData> getSegment(@Path("network_id")long networkId,
                                     @Path("segment_id")long segmentId,
                                     @Header("Authorization")String authorization);

  /**
   * Despite the name, this is a plain GET. The prompt set id is a String path segment, and the
   * reply lists its prompts.
   */
  @GET("networks/{network_id}/spaces/{space_id}/feed/prompt_sets/{prompt_set_id}/prompts")
  Observable<ListData<PromptData>> refreshPromptSet(@Path("network_id") long networkId,
                                                    @Path("space_id")long spaceId,
                                                    @Path("prompt_set_id")String promptSetId,
                                                    @Header("Authorization")String authorization);

  @GET("networks/{network_id}/spaces/{space_id}/referral_link")
  Observable<ReferralLinkData> getReferralLink(@Path("network_id")long networkId,
                                     @Path("space_id")long spaceId,
                                     @Header("Authorization")String authorization);

  /**
   * context=request_access is fixed in the path, so this call always asks for that context's
   * questions.
   */
  @GET("networks/{network_id}/profile_questions?context=request_access")
  Observable<ListData<QuestionData>> getRequestAccessQuestions(@Path("network_id") long networkId,
      @Header("Authorization")String authorization);

  /**
   * Reuses UserAccessTokenBody, the same body type that the token POST sends.
   */
  @POST("networks/{network_id}/user_access_tokens/send_confirmation_email")
  Observable<Object> sendConfirmationEmail(@Path("network_id") long networkId,
      @Header("Authorization")String authorization, @Body UserAccessTokenBody body);

  /**
   * Returns a bare List instead of ListData, so the converter must find a JSON array as the body.
   * The header is the last argument, after the paging ints.
   */
  @GET("networks/{network_id}/posts/{post_id}/rsvps/{rsvp_state}")
  Observable<List<MemberData>> getEventMembersByRSVP(@Path("network_id") long networkId, @Path("post_id") long postId,
                                                     @Path("rsvp_state") String rsvpState, @Query("page") int page,
                                                     @Query("per_page") int perPage, @Header("Authorization") String authorization);

  /**
   * The RSVP choice travels in the Map body, and the reply is read as Object.
   */
  @POST("networks/{network_id}/posts/{post_id}/rsvps")
  Observable<Object> replyRsvp(@Path("network_id") long networkId, @Path("post_id") long postId,
                                               @Header("Authorization") String authorization, @Body Map<String, Object> bodyObject);

  /**
   * The second long fills the announcement_id segment, even though the Java parameter is named
   * postId.
   */
  @GET("networks/{network_id}/announcements/{announcement_id}")
  Observable<AnnouncementData> getAnnouncement(@Path("network_id") long networkId, @Path("announcement_id") long postId,
                                               @Header("Authorization") String authorization);

  /**
   * Not scoped to a network. It reads the app configuration using only the Authorization header.
   */
  @GET("installation/configuration")
  Observable<AppConfigData> getConfiguration(@Header("Authorization")String authorization);
}
