package com.fendalix.ActionPainting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.util.Locale;

/**
 * Splash screen that plays a logo video matched to the screen size and language, then replaces
 * itself with ActionPainting when the video ends.
 */
public class StartActivity extends Activity {
	
    // declare private variables for class use
    private StartActivity me;
    private VideoView vv;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // this set activity to have user interface contents
        setContentView(R.layout.video_layout);
        
        me = this;
        // look up the video view used for playing back the logo video
        vv = (VideoView) findViewById(R.id.videoPlayer);
        
        // Controls, touch and input are switched off so the logo video cannot be paused or
        // skipped.
        vv.setMediaController(null);
        vv.setTouchDelegate(null);
        vv.setEnabled(false);

        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();

    	DisplayMetrics dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    	int displayWidth = dm.widthPixels;
    	int displayHeight = dm.heightPixels;
    	Point ratio = findRatio();
    	
    	int width = 0;
    	int height = 0;
    	
    	// 480x800 must be tested before the ratio checks: it reduces to 3:5 and would otherwise
    	// get the 640x1136 video. Here it gets 640x960 and a solid background on the parent
    	// layout.
    	if ( displayWidth == 480 && displayHeight == 800 ) {
    		width = 640;
    		height = 960;
    		((RelativeLayout) vv.getParent()).setBackgroundColor(0xFFE60E89);
    	} else if ( ratio.x == 3 && ratio.y ==4 ) { // 768x1024
    		width = 768;
    		height = 1024;
    	} else if ( ratio.x == 9 && ratio.y ==16 ) { // 640x1136
    		width = 640;
    		height = 1136;
    	} else if ( ratio.x == 10 && ratio.y ==16 ) { // 640x1136
    		width = 640;
    		height = 1136;
    	} else if ( ratio.x == 2 && ratio.y ==3 ) { // 640x960
    		width = 640;
    		height = 960;
		} else if ( ratio.x == 3 && ratio.y ==5 ) { // 640x1136
    		width = 640;
    		height = 1136;
    	} else if ( displayHeight > 960 ) {
    		// 640x1136 video for tall screens
    		width = 640;
    		height = 1136;
    	} else {
    		// assume for 640x960 for resolution less than 640x960
    		width = 640;
    		height = 960;
    	}
    	String videoName = "";
        // For example, 640x1136 with a Korean locale gives "logo_640x1136_k"; every other language
        // uses the "_e" file.
        String videoNameFormat = "logo_%dx%d_%s";
        if ( language.equals("ko")) {
        	videoName = String.format(videoNameFormat, width,height,"k"); 
        } else {
        	videoName = String.format(videoNameFormat, width,height,"e"); 
        }
        // Every width/height pair chosen above needs a raw resource for both suffixes.
        // getIdentifier returns 0 when no resource matches the name.
        int resID =getResources().getIdentifier(videoName, "raw", getPackageName());
        vv.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + resID));
		vv.start();
		vv.requestFocus();
		
		vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			// do following when video is finished
            @Override
            public void onCompletion(MediaPlayer mp) {
                // create an intent object
                // create an activity to jump on by using the intent object created above
                Intent intent = new Intent();
                // The zero transition makes the logo cut straight to the next screen without an
                // animation.
                intent.setClass(me, ActionPainting.class);
                // finish the current activity
                me.finish();
                // reset transition to "0" for no transition between two activities
                me.overridePendingTransition(0, 0);
                // open the next activity
                me.startActivity(intent);
            }
        });
    }
    
    // disable back button to prevent user to go back to the logo video
    @Override
    public void onBackPressed(){
        // empty for no action on back-key
    }
    
    // screen aspect ratio, reduced by the greatest common divisor of width and height
    private Point findRatio() {
    	DisplayMetrics dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    	int dispWidth = dm.widthPixels;
    	int dispHeight = dm.heightPixels;
    	
		int max = Math.max(dispWidth, dispHeight);
		int min = Math.min(dispWidth, dispHeight);
		
		// Euclid's algorithm for the greatest common divisor. For 1080x1920: 840, 240, 120, so the
		// divisor is 120 and the ratio is 9:16. Both dimensions must be non-zero.
		while(max % min != 0) {
			int nTemp = max % min;
			max = min;
			min = nTemp;
		}
		int nDivisor = min;
		
		return new Point(dispWidth / nDivisor, dispHeight / nDivisor);
    }
}
