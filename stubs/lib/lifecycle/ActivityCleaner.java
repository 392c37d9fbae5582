// Stand-in for the markdown library's lifecycle.ActivityCleaner: releases what the loader holds for an
// activity when it is destroyed.
package lifecycle;

import android.app.Activity;

import render.ImageLoader;

public class ActivityCleaner {

    public static void clean(Activity activity) {
        ImageLoader.release(activity);
    }
}
