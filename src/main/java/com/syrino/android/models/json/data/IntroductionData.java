package com.syrino.android.models.json.data;

/**
 * A member's introduction: the post of type "introduction" that the member wrote.
 */
public class IntroductionData extends PostData
{
    public static IntroductionData fromPost(PostData post)
    {
        IntroductionData data = new IntroductionData();
        data.updatePost(post);
        return data;
    }
}
