// Stand-in for the YouTube Android Player API (not published on Maven): a plain activity base.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
