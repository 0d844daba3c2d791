/*
 * Represents one search hit as parsed by Gson. Every nested object is pre-created, so a key absent
 * from the response leaves a default object rather than null, and callers read whichever ones
 * apply.
 */
package com.syrino.android.models.json.data;

import com.google.gson.annotations.SerializedName;
import com.syrino.android.models.json.data.finance.BundleThinData;
import com.syrino.android.models.json.data.space.CircleData;
import com.syrino.android.models.json.data.space.CommunityData;
import com.syrino.android.models.json.data.space.CourseData;
import com.syrino.android.models.json.data.space.SegmentData;
import com.syrino.android.models.json.data.space.TopicData;

public class SearchResultData extends JsonData
{
    //region Data
    @SerializedName("id") public String id = "";
    @SerializedName("avatar_url") public String avatarUrl = "";
    @SerializedName("is_invite_placeholder") public boolean isInvitePlaceholder;
    @SerializedName("network") public CommunityData network = new CommunityData();
    /**
     * The JSON key space is read into circle, and type_tag is read into tag below.
     */
    @SerializedName("space") public CircleData circle = new CircleData();
    @SerializedName("course") public CourseData course = new CourseData();
    @SerializedName("topic") public TopicData topic = new TopicData();
    @SerializedName("segment") public SegmentData segment = new SegmentData();
    @SerializedName("post") public PostData post = new PostData();
    @SerializedName("app_link") public AppLinkData appLink = new AppLinkData();
    @SerializedName("type_tag") public TypeData tag = new TypeData();
    @SerializedName("comment") public CommentData comment = new CommentData();
    @SerializedName("user") public MemberData user = new MemberData();
    @SerializedName("bundle") public BundleThinData bundle = new BundleThinData();
    //endregion

    @Override
    public boolean isEmpty()
    {
        // Only the id decides emptiness. PostData.toHackSearchResult fills it from the post id, so
        // the wrappers it builds are never empty.
        return id.isEmpty();
    }
}
