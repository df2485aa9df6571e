package com.calvotor.vtc;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * Plays the intro video, then opens the game screen and finishes.
 */
public class MyVideoView extends Activity
{
    private static boolean mIsVideoCompleted = false;

    /** 1 once the intro video has played to its end in this process, else 0. */
    public static int isVideoCompleted()
    {
        return mIsVideoCompleted ? 1 : 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        VideoView video = new VideoView(this);
        setContentView(video);
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                mIsVideoCompleted = true;
                startActivity(new Intent(MyVideoView.this, VTCActivity.class));
                finish();
            }
        });
        video.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.intro));
        video.start();
    }
}
