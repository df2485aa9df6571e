package com.calvotor.f2fextension.ads;

import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.R;

/**
 * The PopJam feed's settings.
 */
public class Android_PopJam
{
    /** The feed's address: the string resource popjam_video_feed_url. */
    public static String getVideoFeedUrl()
    {
        return Android_Utils.getActivity().getString(R.string.popjam_video_feed_url);
    }
}
