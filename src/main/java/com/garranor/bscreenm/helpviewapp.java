/*
 * Help screen that explains each control. Touching an element calls one of the handlers, and each
 * shows a fixed sentence through f_textout. Every handler takes a View, the signature Android
 * needs for methods named in a layout's onClick attributes.
 */
package com.garranor.bscreenm;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public class helpviewapp extends Activity{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.helpview);
        // A hint appears as soon as the screen opens, before any element is touched.
        f_textout("Touch Elements for Information.");
    }

    /**
     * Shared by all handlers, so every hint is shown the same way.
     */
    public void f_textout(String text) {

        Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        // The toast is centred and raised 200 pixels above the middle, so it sits over the upper
        // part of the screen.
        toast.setGravity(Gravity.CENTER, 0, -200);
        toast.show();
    }


    /*help screen functions*/

    public void help_screen(View view) {
        // The longest hint: it describes the sample composite image with its foreground and
        // background.
        f_textout("Example: Composite Screen with a Bluefilter: The Fishtank is a Gallery Video(Background). the Landscape is the Camera Preview(Foreground). The Sky from the Camera is Filtered out and the Gallery Video appears. Touch-Drag the Gallery Video." );}

    public void help_pause(View view) {
        f_textout("Pause Gallery Video"  );}

    public void help_ply(View view) {
        f_textout("Play Gallery Video" );}

    public void help_rec(View view) {
        f_textout("Record Composite"  );}

    public void help_swc(View view) {
        f_textout("Switch Camera" );}

    public void help_browse(View view) {
        f_textout("Browse Gallery for a Background Video" ); }

    public void help_settings(View view) {
        f_textout("Menu"  );  }


    public void help_RGB_bar(View view) {
        // The '<' operator chooses whether the darker or the brighter side of the filter becomes
        // transparent.
        f_textout("RGB Controllers for Camera Preview: Change the Filter Parameters and make a specific Color Transparent. Switch the '<' Operator to set the Darker or Brighter Field to be Transparent."  );  }

    public void help_presets(View view) {
        f_textout("Presets: Choose Bluescreen or Greenscreen Preset. If you dont see any Result, try adjusting the RGB Controllers for a better result."  );  }

    public void help_favorit(View view) {
        // The same element handles two gestures: a long press saves a colour and a short press
        // recalls it.
        f_textout("Long press to Save Your own Transparent Color. Short press for a Recall" );  }

    public void help_focus(View view) {
        f_textout("Focus Camera"  );  }

    public void help_flash(View view) {
        f_textout("Enable Lightning"  );  }

    public void help_lastvid(View view) {
        f_textout("Watch last Record"  );  }

}
