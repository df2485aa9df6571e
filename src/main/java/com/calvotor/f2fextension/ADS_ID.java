package com.calvotor.f2fextension;

/**
 * The ids that the shell asks the game's activity for through Android_F2F.GetAdsID, each with the
 * type and index that Android_Ads.ADS_ID knows it by.
 */
public enum ADS_ID
{
    ID_POPJAM(0, 2);

    public final int type;
    public final int index;

    ADS_ID(int type, int index)
    {
        this.type = type;
        this.index = index;
    }
}
