/*
 * One feed entry, whose id marks it as real. It may carry a post, a prompt or a prompt set, each
 * defaulting to an empty instance.
 */
package com.syrino.android.models.json.data;

import com.google.gson.annotations.SerializedName;

public class FeedData extends JsonData
{
    @SerializedName("id")
    public String id = "";

    @SerializedName("position")
    public String position = "";

    @SerializedName("action_at")
    public String actionAt = "";

    @SerializedName("story")
    public String story = "";

    @SerializedName("post")
    public PostData post = new PostData();

    @SerializedName("prompt")
    public PromptData prompt = new PromptData();

    @SerializedName("prompt_set")
    public PromptSetData prompt_set = new PromptSetData();

    /**
     * Wraps a post without setting an id, so the result still reports isEmpty() as true even
     * though it holds a post.
     */
    public static FeedData fromPostData(PostData postData)
    {
        FeedData result = new FeedData();
        result.post = postData;
        return result;
    }

    @Override
    public boolean isEmpty()
    {
        return id.isEmpty();
    }
}
