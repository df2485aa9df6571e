package com.calvotor.f2fextension.ads;

import com.calvotor.f2fextension.ADS_ID;
import com.calvotor.f2fextension.Android_F2F;
import com.calvotor.f2fextension.Android_Utils;

/**
 * Ad ids by provider, type and index, answered by the game's activity as its other ids are.
 */
public class Android_Ads
{
    /**
     * The id of the given type and index; "" when the shell has no such id or the game gives
     * none. The provider comes from the engine; the ids do not depend on it in this build.
     */
    public static String ADS_ID(int provider, int type, int index)
    {
        for (ADS_ID id : ADS_ID.values())
        {
            if (id.type == type && id.index == index)
            {
                return ((Android_F2F) Android_Utils.getActivity()).GetAdsID(id);
            }
        }
        return "";
    }
}
