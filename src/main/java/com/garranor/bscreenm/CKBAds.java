/*
 * Activity shown after a recording is saved. It tells the user with a toast, requests an
 * interstitial ad, and then ends the whole process once the ad closes or fails to load.
 * newInterstitialAd builds the ad with a listener that shows it as soon as it loads.
 * loadInterstitial sends the request, and the listener reacts to the result.
 */
package com.garranor.bscreenm;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class CKBAds extends Activity {

   
    private Button mNextLevelButton;
   
    private InterstitialAd mInterstitialAd;
    private TextView mLevelTextView;
    private int mLevel;
    private static final int START_LEVEL = 1;
    private static final String TOAST_TEXT = "Video Saved....incoming Ad.";
    public String  mobid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_ckbads);

        /*init and call Ad*/
        mobid = getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd = newInterstitialAd();
        // Loading starts only after the field is assigned, so the listener's reads of
        // mInterstitialAd find it set.
        loadInterstitial();

        /*textresponse to the user*/
        Toast.makeText(this, TOAST_TEXT, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ckbads, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private InterstitialAd newInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(mobid);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (mInterstitialAd.isLoaded()) {
                    // Showing is posted to the UI thread so the ad is displayed there whatever
                    // thread delivers the callback.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            mInterstitialAd.show();
                        }
                    });
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // With no ad to show, the app ends at once instead of leaving this screen open.
                quitad();

            }

            @Override
            public void onAdClosed() {
                quitad();

            }});
        return interstitialAd;
    }



    private void showInterstitial() {
        // Show the ad if it's ready
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Toast.makeText(this, "Ad did not load", Toast.LENGTH_SHORT).show();
            quitad();
        }

    }


    private void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()

                .addTestDevice("F34C91FF1AFAC54D1AA65B4FEF759B9C")
                .build();

        // Completes asynchronously; the listener's onAdLoaded or onAdFailedToLoad receives the
        // result.
        mInterstitialAd.loadAd(adRequest);

    }




    public void quitad()
    {
        // finish closes this screen, and System.exit(0) then stops the process, ending any other
        // open screens of the app as well.
        finish();
        System.exit(0);	/*end app*/
    }



}
