package com.syrino.android.models.json.data;

import com.syrino.android.models.json.data.webui.JSVideoSourceData;

import org.apache.commons.lang3.StringUtils;

/**
 * The header video of a space or bundle: the url and type keys of a video source, without a
 * video id.
 */
public class HeaderVideoData extends JSVideoSourceData
{
    /**
     * A header video has no id, so only a blank url makes it empty.
     */
    @Override
    public boolean isEmpty()
    {
        return StringUtils.isBlank(url);
    }
}
