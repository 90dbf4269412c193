/*
 * Declares an empty Activity that adds nothing to Activity.
 */
package com.garranor.bscreenm;

import android.app.Activity;

public class loadstream_scr extends Activity{
}
