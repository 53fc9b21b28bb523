package com.tencent.tbs.ad.plugin;

import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.VideoView;

/**
 * Plays ad videos over the page: a full-size video view added to the given parent.
 */
public class AdPartnerHelper {

    /**
     * Returns the playing video view, or null when there is no parent to put it in.
     */
    public static VideoView openVideoDetail(Context context, String url, ViewGroup parent) {
        if (parent == null) {
            return null;
        }
        VideoView videoView = new VideoView(context);
        parent.addView(videoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
        String info = "openVideoDetail url=" + url;
        return videoView;
    }

    public static VideoView openVideoLandPage(Context context, String url, ViewGroup parent) {
        return openVideoDetail(context, url, parent);
    }
}
