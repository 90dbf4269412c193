/*
 * Shows the camera preview with pixels in a chosen color range made transparent, draws it over a
 * picked video or a still image, and can record the result to an mp4 with audio. Each preview
 * frame is decoded from YUV to ARGB in its own AsyncTask, keyed by the thresholds tpr, tpg and tpb
 * and the directions grR, grG and grB, then composited by overlay and shown rotated. While
 * recording, composites and their times go into bmpt and tstmpv. Stopping writes them as JPEGs,
 * and convertv encodes them with the audio file. setQual needs mPreview and mCamera, and it sets
 * the frame size the tasks read.
 */
package com.garranor.bscreenm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.googlecode.javacv.FFmpegFrameGrabber;
import com.googlecode.javacv.FFmpegFrameRecorder;
import com.googlecode.javacv.Frame;
import com.googlecode.javacv.FrameGrabber;
import com.googlecode.javacv.FrameRecorder;
import com.googlecode.javacv.cpp.opencv_core;
import com.googlecode.javacv.cpp.opencv_highgui;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;


/**
 * Serves as its own preview callback, texture listener for the video surface, seekbar listener for
 * the three thresholds and player completion listener, so the state these callbacks share lives in
 * the fields below.
 */
@SuppressWarnings("deprecation")
public class bscr_m_app extends Activity implements Camera.PreviewCallback, TextureView.SurfaceTextureListener,
        SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener {


    /**
     * Container for the camera preview view; switchCam replaces the view inside it whenever it
     * opens a camera.
     */
    static FrameLayout preview;
    /**
     * Status line; onPreviewFrame gives it a background and clears it about 100 frames after a
     * message is set.
     */
    public static TextView statusText;
    /**
     * Video chosen in the picker; while it is null the play thread starts nothing.
     */
    public static Uri mVideoCaptureUri;
    /**
     * Shows each composite; switchCam sets its rotation to 90 or 270 degrees depending on the
     * camera it opens.
     */
    public static ImageView mFinalDisp;
    /**
     * Surface the background video plays into; its bitmap is read back for every frame while the
     * player is playing.
     */
    public TextureView backscr;
    /**
     * Frames recorded so far, in order; static, and cleared only after encoding ends or fails.
     */
    static List<Bitmap> bmpt = new ArrayList<Bitmap>();
    private com.google.zxing.Result result;
    private MultiFormatReader reader;
    private Camera mCamera;
    /**
     * Created in onCreate from a raw resource, so isPlaying can be called before any video is
     * chosen.
     */
    public static MediaPlayer mplayer=null;
    Canvas canvas ;
    Paint paint ;
    Bitmap convertedBitmap,rb ;
    /**
     * stillBackground is the background when no video plays; bmp and composite hold the latest
     * frame's camera image and composited result.
     */
    public Bitmap stillBackground,bc,composite,bmp,videoFrame,scaledVideoFrame;
    public static Bitmap bmOverlay;
    public static Canvas ncanvas;
    public static Matrix nmatrixc;
    Button playButton,stop,pause;
    LinearLayout mainscreen;
    LinearLayout buttLayout;
    public Canvas c;
    Button button_settings;
    ToggleButton butt_grB,butt_grG,butt_grR;
    public SeekBar par_trans_barB,par_trans_barR,par_trans_barG;
    ToggleButton mToggRecButt;
    int nowpx,nowpy,oldpx,oldpy,nr,ng,nb,gb;
    float px,py;

    Camera.Parameters parameters;
    Camera.Size pSize;
    /**
     * Count of recorded frames; it indexes tstmpv and stops the recording once it passes 1000.
     */
    public int rec_cnt=0;
    boolean loaded = false;
    
    
    SimpleDateFormat sdf =new SimpleDateFormat("yyyyMMdd_HHmmss");

    String time_now;
    int widthx,heightx ;
    Button flashL;
    
    
    
    /**
     * Overwritten by setQual; convertv uses these as the encoded video size.
     */
    int prevW = 400;  // Preview Search size
    int prevH = 300;
    
    
    int lqw,lqh;  // Final Video Size
    
    private int soundID;
    private SoundPool sound_butt;
    private boolean hasFlash;
    int r,g,b;
    int tr,tg,tpx;
    int j,yp,z;
    int y,y1192;
    /**
     * Wall-clock time in ms of each recorded frame; allocated with 1050 slots when recording
     * starts and set to null after encoding.
     */
    public Long[] tstmpv;

    /**
     * Time recording started; convertv measures the first frame's gap from it.
     */
    public Long starttime;
    Long EndTime;
    public AudioIn audin=null;

    private static int camId = 1;

    /**
     * Path of the last saved video, read from mem.x in onStart and written back after each
     * successful encoding.
     */
    String old_vid;
    private bscr_m_campreview mPreview;


    protected static final int PLAY = 0x101;
    protected static final int STOP = 0x102;
    protected static final int PAUSE = 0x103;
    int State;

    long timest_aud;

    long timest_fram;

    private static final int REQUEST_CODE = 1000;
    
    int camBack,camFront;
    /**
     * Id of the camera switchCam last opened; onStart reopens the same one.
     */
    int lastcam;
    
    /**
     * Rotation matrix for recorded frames; each use rotates it and then rotates it back.
     */
    Matrix nmatrix = new Matrix() ;

    /**
     * True while recording; frame tasks append to bmpt only then.
     */
    public boolean Rec_Bmp_on=false;

   /**
    * Current quality level, 1, 2 or 3; it also scales drag offsets.
    */
   public int qual_c=1;
   
   /**
    * Direction of each channel's key test: when true a pixel passes if its channel is at or above
    * the threshold, when false if at or below.
    */
   public boolean grB=false;
   public boolean grG=false;
   public boolean grR=false;
   
    private boolean isFlashOn=false;
    
    
    
    public static final int LOAD_VIDEO=1;
    /**
     * Key thresholds on the 18-bit channel scale, 0 to str_rgb, copied from the seekbars in
     * onProgressChanged.
     */
    public int tpr=0;
    public int tpg=0;
    public int tpb=0;
    /**
     * Drag offsets summed in the output view's touch listener; overlay uses the scaled touchxf and
     * touchyf.
     */
    public int touchx=0;
    public int touchy=0;
    public float touchxf=0;
    public float touchyf=0;

    
    public SurfaceHolder holder;    
    public SurfaceView mSurfaceView;
    /**
     * Chooses which camera switchCam opens next and which rotation overlay and recording apply;
     * switchCam flips it on each call.
     */
    public boolean camside=true;
    


    /**
     * Seekbar maximum, 262143, equal to channelMax, so a threshold compares directly with decoded
     * channel values.
     */
    int str_rgb = (1 << 18) - 1;

    
    
    /**
     * Preset saved by a long press on the favorite button and restored on each release.
     */
    int useR=0;
	int useG=0;
	int useB=0;
	
	boolean usegR=false;
	boolean usegG=false;
	boolean usegB=false;
	
	int tRL,tRR,tGL,tGR,tBL,tBR;
	
	boolean rt=false;
	boolean gt=false;
	boolean bt=false;

	
	
	/**
	 * f_getPixCol reads a pixel only while this is true and then clears it.
	 */
	boolean _co_down = false;
	
	public ScaleGestureDetector mScaleDetector;
	boolean mScalingPrv = false;
	/**
	 * Pinch scale, kept between 0.1 and 5 by ScaleListener.
	 */
	private float mScaleFactor = 1.f;
    
    /**
     * seekbar_sett runs only while this is 0, on the first onStart of this instance.
     */
    int startp=0; // Startupcounter
    int statusFrames=0;   // frames shown with the status text
    /**
     * Backgrounds of the status text while a message shows and after it is cleared.
     */
    int statusBackground=Color.parseColor("#a9555555");
    int clearBackground=Color.parseColor("#00000000");
	
  /**
   * Fixed-point YUV to RGB coefficients for decodeYUV420SP; channels come out in 18 bits, up to
   * channelMax, and are reduced to 8 bits by taking bits 10 to 17.
   */
  int vToR = 1634;
  int vToG = 833;
  int uToB = 2066;
  int uToG = 400;
  int chromaOffset = 128;
  int lumaFactor = 1192;
  int channelMax = ( (1 << 18) - 1 );
  
  
  /**
   * Length of the Y plane, width * height; the interleaved chroma starts at this offset.
   */
  int frameSize=1;

  public int camId0=0;
  public int camId1=1;
  public int camId2=0;

  
  
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main);
        mainscreen = new LinearLayout(this);
        // Keeps the screen on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Log.w("FUNC::__","onCreateMain");

        

        sdf =new SimpleDateFormat("yyyyMMdd_HHmmss");
        
        butt_grB=(ToggleButton)findViewById(R.id.toggleButtonB);
        butt_grG=(ToggleButton)findViewById(R.id.toggleButtonG);
        butt_grR=(ToggleButton)findViewById(R.id.toggleButtonR);
        
      
        par_trans_barB=(SeekBar)findViewById(R.id.alph_pb);
        par_trans_barR=(SeekBar)findViewById(R.id.alph_pr);
        par_trans_barG=(SeekBar)findViewById(R.id.alph_pg);
        
       

        // The activity handles all three seekbars and tells them apart by id in onProgressChanged.
        par_trans_barB.setOnSeekBarChangeListener(this);
       
        par_trans_barR.setOnSeekBarChangeListener(this);       
        par_trans_barG.setOnSeekBarChangeListener(this);


        statusText=(TextView)findViewById(R.id.outtx);
		
		popUp = new PopupWindow(this);

        
        buttLayout=(LinearLayout)findViewById(R.id.buttonsLayout);
        button_settings=(Button) findViewById(R.id.button_settings);
        
        playButton=(Button) findViewById(R.id.button_play);


        mToggRecButt=(ToggleButton) findViewById(R.id.button_record);
        flashL=(Button)findViewById(R.id.button_flash);
        mFinalDisp=(ImageView) findViewById(R.id.cam);
        
        reader = new MultiFormatReader();
        Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
        // Opens the default camera; getCameraInstance returns null if that fails.
        mCamera = getCameraInstance();
        mPreview = new bscr_m_campreview(this, mCamera);
        preview = (FrameLayout) findViewById(R.id.camera_preview);
        preview.addView(mPreview);
        // Starts at 90 degrees, the same rotation switchCam sets for camera 0.
        mFinalDisp.setRotation(90.0f);
        

      // Background used whenever no video is playing.
      stillBackground = BitmapFactory.decodeResource(getResources(), R.drawable.xunbenannt);
   
      // This must run after mPreview exists, because setQual stops the preview through
      // mPreview.mCamera and sets the preview size before the first frame arrives.
      setQual(qual_c);

        // The activity listens for the texture so playback can begin once the surface exists.
        backscr=(TextureView)findViewById(R.id.backscreennn);
        backscr.setSurfaceTextureListener(this);
        backscr.setDrawingCacheEnabled(true);
        
        // A player from a raw resource, so mplayer exists before a video is chosen.
        mplayer=MediaPlayer.create(backscr.getContext(),R.raw.blank);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // Up to 10 streams on the music stream; play_sound plays the click only after the load
        // callback sets loaded.
        sound_butt = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        sound_butt.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
         
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId,
                    int status) {
                loaded = true;
            }
        });
        soundID = sound_butt.load(this, R.raw.clic, 1);

        State=STOP;

 

        // Toggles playback. Starting builds a looping player for the chosen video on a new thread,
        // bound to the texture surface. Stopping releases the player and creates an unstarted one
        // for the same video.
        playButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The icon is set to playing before the check; the stop branch sets it back.
                setPlayIcon(true);
                play_sound();
                if(!mplayer.isPlaying()){
                    State=PLAY;
                    Thread playThread = new Thread() {
                        @Override
                        public void run() {
                                // With no video chosen the thread does nothing.
                                if(mVideoCaptureUri!=null) {
                                Surface surface = new Surface(backscr.getSurfaceTexture());
                                // mplayer is switched to the new player before the old one is
                                // released.
                                MediaPlayer idle=mplayer;
                                mplayer=MediaPlayer.create(backscr.getContext(),mVideoCaptureUri);
                                idle.release();
                                mplayer.setSurface(surface);
                                mplayer.setLooping(true);
                                mplayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener (){

                                    @Override
                                    public void onPrepared(MediaPlayer mediaPlayer) {
                                        mediaPlayer.start();
                                         }});
                                mplayer.start();

                                    }
                        }
                    };
                    playThread.start();
                
                } else {
                    mplayer.stop();
                    mplayer.reset();
                    mplayer.release();
                    mplayer=MediaPlayer.create(backscr.getContext(),mVideoCaptureUri);
                    setPlayIcon(false);
                
                }
                  
            }
        });

        // Schedules and cancels the long press on the favorite button.
        final Handler handler = new Handler();
        
        // Runs 1000 ms after a touch-down that was not moved or lifted. It saves the current
        // thresholds and toggle states as the preset, changes the button image and vibrates for
        // 200 ms.
        final Runnable mLongPressed = new Runnable() {
            public void run() {
            	Button favbut=(Button)findViewById(R.id.button_presetfav);
            	  Drawable d= getResources().getDrawable(R.drawable.butt_pre_fav);
                  favbut.setBackground(d);
            	useR=par_trans_barR.getProgress();
            	useG=par_trans_barG.getProgress();
            	useB=par_trans_barB.getProgress();
            	
            	usegR=grR;
            	usegG=grG;
            	usegB=grB;
            	
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(200);
                f_tex("RGB Status saved");
                
            }                           
        };

        View buttpresview=findViewById(R.id.button_presetfav);
        buttpresview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch-down schedules the save; a move or release before 1000 ms cancels it.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    handler.postDelayed(mLongPressed, 1000);
                }
                if ((event.getAction() == MotionEvent.ACTION_MOVE) || (event.getAction() == MotionEvent.ACTION_UP)) {
                    handler.removeCallbacks(mLongPressed);
                }
                // Every release restores the preset, so a short tap loads it and a long press
                // saves and then reloads the same values. setProgress reaches onProgressChanged
                // when a value changes, which updates tpr, tpg and tpb.
                if ( event.getAction() == MotionEvent.ACTION_UP) {
                    handler.removeCallbacks(mLongPressed);
                    par_trans_barR.setProgress(useR);
                    par_trans_barG.setProgress(useG);
                    par_trans_barB.setProgress(useB);
                    grR=usegR;
                    grG=usegG;
                    grB=usegB;

                    ToggleButton tgr =(ToggleButton)findViewById(R.id.toggleButtonR);
                    ToggleButton tgg =(ToggleButton)findViewById(R.id.toggleButtonG);
                    ToggleButton tgb =(ToggleButton)findViewById(R.id.toggleButtonB);
                    tgr.setChecked(grR);
                    tgg.setChecked(grG);
                    tgb.setChecked(grB);
                    play_sound();
                }
                
                // Returning true consumes the events, so the later actions of the same gesture are
                // delivered here.
                return true;
            }
        });

        // Pinch detector built on the output view's context; it updates mScaleFactor through
        // ScaleListener.
        mScaleDetector = new ScaleGestureDetector(findViewById(R.id.cam).getContext(), new ScaleListener());
        final View touchView = findViewById(R.id.cam);
        // Drags on the output view shift the background; only down and move actions are handled.
        touchView.setOnTouchListener(new View.OnTouchListener() {
       
        	
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                
            
                final int action = event.getAction();
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                    	
                        // Starting point of the drag; other actions such as ACTION_UP leave the
                        // offsets unchanged.
                        oldpx=(int)event.getX();
                        oldpy=(int)event.getY();
                    
                        break;                  
                        
                    }                   
                    case MotionEvent.ACTION_MOVE: {
                    	nowpx=(int)event.getX();
                    	nowpy=(int)event.getY();
                    	
                    	// Axes are swapped because the output view is rotated 90 degrees:
                    	// horizontal drags move touchy and vertical drags move touchx. The offset is
                    	// measured from the touch-down point and added on every move event.
                    	// Distances under 40 or 50 px add nothing because of integer division.
                    	// Example: a drag 200 px left at quality 2 subtracts (200/40)*2 = 10 per
                    	// event.
                    	if (oldpx>nowpx){
                    		resx=(((oldpx-nowpx)/40)*qual_c);
                        	touchy-=resx;
                		}
                    	
                    	if (oldpx<nowpx){
                    		resx=(((nowpx-oldpx)/50)*qual_c);
                        	touchy+=resx;
                		}
                    	
                    	if (oldpy>nowpy){
                    		resy=(((oldpy-nowpy)/40)*qual_c);
                        	touchx+=resy;
                		}
                    	
                    	if (oldpy<nowpy){
                    		resy=(((nowpy-oldpy)/50)*qual_c);
                        	touchx-=resy;
                		}
                    	         	
                    	// nowpx and nowpy are read again from the event at the next move, so these
                    	// assignments do not change the offsets.
                    	nowpx=touchx;
                    	nowpy=touchy;
                    	
                    	// Background offsets in pixels used by overlay; x moves five times slower
                    	// than touchx and y ten times slower than touchy.
                    	touchxf=(float)touchx/5;
                    	touchyf=(float)touchy/10;
                    	                 	
                            
                        break;
                    }                   
                    
                }  

                return true;
            }
            
        });
        

        // Settings button: plays the click and shows a themed popup menu with quality, help and
        // quit.
        View.OnClickListener listener =     new View.OnClickListener() {
        	
            @Override
            public void onClick(View v) {
            play_sound();
        	final Context wrapper = new ContextThemeWrapper(v.getContext(), R.style.AppTheme);
        	PopupMenu popup = new PopupMenu(wrapper, v);
        	popup.getMenuInflater().inflate(R.menu.settings, popup.getMenu());
        	
        	popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {
					switch (item.getItemId()) {
					case R.id.idQlow:
						// setQual takes the level as its argument, so it runs before qual_c is
						// updated.
						if (qual_c !=1){
						setQual(1);
						qual_c = 1;
						}
						break;
					case R.id.idQuit:
						// Quit empties the temp folder that holds recorded JPEGs and ends the
						// process.
						File fil = new File(Environment.getExternalStorageDirectory()+"/BluescreenManiac"+"/temp");
						deleteFolderContentAndQuit(fil);
								break;
					case R.id.idQmid:
							if (qual_c !=2){
								setQual(2);
							qual_c = 2;
							}
								break;
					case R.id.idQhigh:
						if (qual_c !=3){
							setQual(3);
						qual_c = 3;
						}
							break;
					case R.id.idhelp:
						Intent i = new Intent(getApplicationContext(), helpviewapp.class);
		                startActivity(i);
							break;
					}
					return true;
				}
                
            });
                popup.show();
            }
        };
        
        button_settings.setOnClickListener(listener);

        
    }

    /**
     * Plays the click at a quarter of the music stream's share of its maximum; for example, volume
     * 8 of 15 gives 8 / 4 / 15 ≈ 0.13. Nothing plays until the SoundPool reports the sample
     * loaded.
     */
    public void play_sound() {
    	Log.w("FUNC::__","playsound");
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float volume = (actualVolume / 4) / maxVolume;
 
        
        if (loaded) {
             sound_butt.play(soundID, volume, volume, 1, 0, 1f);

         } 
    }


    
    /**
     * Picks a preview size for quality level 1, 2 or 3 by width range, and applies it; each frame's
     * task sizes its own pixels from it.
     */
    public final void setQual(int ql){
    	Log.w("FUNC::__","setqual");
    	
    	play_sound();
    	
        // mPreview must exist here; the preview is stopped so the preview size can be changed.
        mPreview.mCamera.stopPreview();
    	
        parameters =mCamera.getParameters();
        List <Camera.Size> pSizez = parameters.getSupportedPreviewSizes();
        // ns stays 0 when nothing matches, so the first supported size is the fallback, and the
        // scan starts at index 1. Example: widths 1920, 1280, 640, 480, 320 give 640 at index 2
        // for level 2 and 480 at index 3 for level 1. Level 3 matches nothing and falls back to
        // 1920.
        int ns=0;
        for (int ixy=1;ixy<pSizez.size();ixy++){
            pSize=pSizez.get(ixy);

        	Log.w("SIZE:__","W: "+pSize.width+" H: "+pSize.height+" pslength:"+pSizez.size());
        if((ql==1) && ((pSize.width>350)&&(pSize.width<=500))){
       	ns=ixy;
       	Log.w("found", "ns");
       	break;
        }
        if((ql==1) && ((pSize.width>400)&&(pSize.width<=500))){
           	ns=ixy;
           	Log.w("found", "ns");
           	break;
            }
        if((ql==2) && ((pSize.width>500)&&(pSize.width<=640))){
        	ns=ixy;
        	Log.w("found", "ns");
        	break;
        }
        if((ql==3) && ((pSize.width>640)&&(pSize.width<=920))){
        	ns=ixy;
        	Log.w("found", "ns");
        	break;
        }
        }
        
        pSize=pSizez.get(ns);

        // The preview view is sized in pixels to the chosen size.
        mPreview.setLayoutParams(new FrameLayout.LayoutParams(pSize.width, pSize.height));
        
        parameters.setPreviewSize(pSize.width,pSize.height);

        mCamera.setParameters(parameters);

        widthx = parameters.getPreviewSize().width;
        heightx = parameters.getPreviewSize().height;
        // prevW and prevH keep the requested size for the encoded video; widthx and heightx are
        // refreshed below for the frame tasks.
        prevW=widthx;
        prevH=heightx;
        
        
		Log.w("SIZEc:__","W: "+widthx+" H: "+heightx+" ->"+ns);
    	// The size is read back from the camera so widthx and heightx match what the driver
    	// actually applied.
    	parameters=mCamera.getParameters();
        widthx = parameters.getPreviewSize().width;
        heightx = parameters.getPreviewSize().height;
        
        // Restarts the preview that was stopped above.
        f_startPreview();
    }

    void f_startPreview(){
        mPreview.mCamera.startPreview();


    }
    /**
     * Copies a bitmap into a new bitmap of the given config by drawing it at the origin; the copy
     * is also kept in convertedBitmap.
     */
    private Bitmap convert(Bitmap bitmap, Bitmap.Config config,int rot)
    {
        
        convertedBitmap = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(),config);

        canvas = new Canvas(convertedBitmap);

        paint = new Paint();
        paint.setColor(Color.BLACK);
        canvas.drawBitmap(bitmap,0f,0f, paint);

        return convertedBitmap;

    }
    
    public void f_tex(String meg){
    	
        statusText.setText(meg);
    }
    
    /**
     * Deletes the direct children of a directory, then the directory itself, detaches the camera
     * callback and exits the process without the normal activity shutdown.
     */
    public void deleteFolderContentAndQuit(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                child.delete();

        fileOrDirectory.delete();
        mCamera.stopPreview();
        mCamera.setPreviewCallback(null);
        System.exit(0);

    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settings, menu);
        return true;
    }

    /**
     * Releases the camera and removes its preview view so onStart can open a fresh one; the player
     * is not stopped here, but the icon shows stopped.
     */
    @Override
    public void onPause() {
        super.onPause(); // always call the superclass method first
    	
        if (mCamera != null) {
        	
        	Log.w("FUNC::__","cameraOnPause");
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.release();        // release the camera for other applications
            mCamera = null;
        }
        
        if (mPreview !=null){
        	
        	Log.w("FUNC::__","cameraOnPausePreview");
        	// Looks up the container locally; the preview field is left as it is.
        	FrameLayout preview = (FrameLayout) findViewById(R.id.camera_preview);
        	preview.removeView(mPreview);
        	mPreview=null;
        	
        }
        setPlayIcon(false);
        
    }
    

  /**
   * If mCamera is still null, onStart runs again to retry opening the camera and to reread mem.x.
   */
  @Override
   protected void onResume() {
	  
	  Log.w("FUNC::__","CameraonResume");
      super.onResume();
      if (mCamera==null){
    	  
    	  onStart();
      }
      
    }

  /**
   * Does the same release as onPause; both check for null, so the second of the two finds nothing
   * left to release.
   */
  @Override
   protected void onStop (){
	  
      super.onStop();
      // Release the Camera because we don't need it when stopped
      
      if (mCamera != null) {
          mCamera.stopPreview();
          mCamera.release();
          mCamera = null;
      }
      
      if(mPreview !=null){
    	  
      	FrameLayout preview = (FrameLayout) findViewById(R.id.camera_preview);
      	preview.removeView(mPreview);
      	mPreview=null;
      	
      }
      
      setPlayIcon(false);
  }

   /**
    * Reopens the camera last used, sets up the seekbars once per instance and reloads the last
    * saved video path.
    */
   @Override
  protected void onStart (){
	   super.onStart();
	   camBack=0;
	   camFront=1;
	   
      if (mCamera==null){
    	  Log.w("FUNC::__","CameraOnsStart");
          // The default camera is opened first and then replaced by switchCam, which releases it.
          mCamera = getCameraInstance();
          
          // switchCam opens camera 0 when camside is false and camera 1 when it is true, and sets
          // lastcam only after a successful open. So at most one of these two checks switches.
          if (lastcam==camBack){camside=false;switchCam(findViewById(R.id.buttonsLayout));}
          if (lastcam==camFront){camside=true;switchCam(findViewById(R.id.buttonsLayout));}

    }
      

      if (startp==0){
    	  
          seekbar_sett();
          startp=startp+1;
      }
      
    File file = new File(Environment.getExternalStorageDirectory()+"/BluescreenManiac");
    	
    try {
		
    	// A missing or unreadable mem.x leaves old_vid as it was.
    	old_vid=getStringFromFile(file,"mem.x");
	
    } catch (Exception e) {
		
		e.printStackTrace();

    }
    
    }
    
    /**
     * Returns whether the device model string contains a fixed model prefix.
     */
    public boolean checkMobileV(){
    	Log.w("FUNC::__","chekmobile");
    	String manufacturer = Build.MANUFACTURER;  
    	String model = Build.MODEL;  
    	Log.w("_____","MODEL: "+model+" m: "+manufacturer);
    	return(model.indexOf("SM-G900")>=0);
    }
    
    /**
     * Reads the whole file as one string with the line breaks removed; it throws if the file
     * cannot be opened.
     */
    public static String getStringFromFile (File folder,String fileName) throws Exception {
        File fl = new File(folder,fileName);
        StringBuilder text = new StringBuilder();
        BufferedReader br = new BufferedReader(new FileReader(fl));
        String line;
        while ((line = br.readLine()) != null) {
            text.append(line);
        }
        br.close();
        return text.toString();
    }
    
    /**
     * Gives each seekbar the 18-bit range and moves it to the stored threshold; setMax comes first
     * so the progress is not clamped to the old maximum.
     */
    public void seekbar_sett(){
    
    	par_trans_barB.setMax(str_rgb);
    	par_trans_barB.setProgress(tpb);
    	
    	par_trans_barR.setMax(str_rgb);
    	par_trans_barR.setProgress(tpr);
    	
    	par_trans_barG.setMax(str_rgb);
    	par_trans_barG.setProgress(tpg);
    	
    }

    
	PopupWindow popUp;
	int resx;
	int resy;
	
	/**
	 * Camera.open() opens the first back-facing camera; any failure returns null instead of
	 * throwing.
	 */
	public static Camera getCameraInstance(){
        Camera c = null;
    	Log.w("FUNC::__","getCam");
        try {
            c = Camera.open(); // attempt to get a Camera instance
        }
        catch (Exception e){
            // Camera is not available (in use or does not exist)
        }
        return c; // returns null if camera is unavailable
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        
        // Each preview frame gets its own AsyncTask; decoding writes into the task's own pixels.
        new ProcessPreviewDataTask().execute(data);

        // While a message shows, the first frame gives the text a background and frame 101 clears
        // it. At about 30 frames per second, for example, a message lasts a little over three
        // seconds.
        if (statusText.length()!=0){
        	statusFrames=statusFrames+1;
        if (statusFrames==1) statusText.setBackgroundColor(statusBackground);
        if (statusFrames>100){
        statusFrames=0;
        f_tex("");
        statusText.setBackgroundColor(clearBackground);
        }
        }
    }
 
    /**
     * Decodes one preview frame off the screen's thread. Then, on the screen's thread, it
     * composites and shows the frame and, while recording, stores it.
     */
    private class ProcessPreviewDataTask extends AsyncTask<byte[], Void, Boolean> {
                
        byte[] data;
        Bitmap rbx;
        
        // The next frame's task cannot change these pixels while they are shown or recorded.
        int[] pixels;
        int width, height;

        @Override
        protected Boolean doInBackground(byte[]... datas) {
        
            data = datas[0];
            
            // The size comes from widthx and heightx when the task runs; if the buffer is shorter
            // than this size needs, the decode throws and the catch below runs.
            width = widthx;
            height = heightx;
            pixels = new int[width * height];
            try{

            	decodeYUV420SP(data, width, height, pixels);
                
            }catch(Exception e){
            	// A decode failure re-applies the current quality so widthx and heightx match the
            	// camera again: on the screen's thread, and only while there is a camera.
            	runOnUiThread(new Runnable() {
            	    @Override
            	    public void run() {
            	        if (mCamera != null) setQual(qual_c);
            	    }
            	});

            }

            

            return true;
        }
        
        @Override
        protected void onPostExecute(Boolean result) {

            // Built from the task's own pixels; pixels a failed decode never reached stay 0 and so
            // are transparent.
            bmp =Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);

            // While the video plays, its current frame is read from the texture, converted to
            // RGB_565 and scaled with width and height swapped plus 10, because overlay draws it
            // turned by 90 or 270 degrees. For example, a 640x480 frame gives 490x650.
            if(mplayer.isPlaying()&& bmp!=null){

                videoFrame = convert(backscr.getBitmap(),Bitmap.Config.RGB_565,0);

                scaledVideoFrame = Bitmap.createScaledBitmap(videoFrame,bmp.getHeight()+10,bmp.getWidth()+10, true);

                composite = overlay(scaledVideoFrame,bmp);
                
                mFinalDisp.setImageBitmap(composite);
                
            }else {

           	 			// Otherwise the still image is the background, unscaled.
           	 			composite = overlay(stillBackground,bmp);
                
           	 			mFinalDisp.setImageBitmap(composite);
                
            }
            
            if(Rec_Bmp_on) {
            	
            	// After more than 1000 frames recording stops as on a second press of the record
            	// button, and the buffer is encoded.
            	if(rec_cnt>1000){
               f_tex("Saving Video");
                mToggRecButt.performClick();
                }
            	
            	// Each stored frame is turned by the same angle as the output view for the current
            	// camera, and the matrix is turned back after the copy.
            	if (camside==false){nmatrix.postRotate(270);
                rbx = Bitmap.createBitmap(composite, 0, 0, composite.getWidth(), composite.getHeight(), nmatrix, true);
                bmpt.add(rbx);
                f_tex("Recorded Frames: "+rec_cnt);
                nmatrix.postRotate(-270);
                }
            	
            	else{nmatrix.postRotate(90);
                rbx = Bitmap.createBitmap(composite, 0, 0, composite.getWidth(), composite.getHeight(), nmatrix, true);
                bmpt.add(rbx);
                f_tex("Recorded Frames: "+rec_cnt);
                nmatrix.postRotate(-90);
                }
            	
                
          // Frame time in ms, which convertv uses to space the frames; tstmpv has 1050 slots.
          tstmpv[rec_cnt]=System.currentTimeMillis();
            
                rec_cnt++;
                
            }
        }
    }

	/**
	 * Multiplies the running scale by each pinch step and keeps it between 0.1 and 5.
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {

			mScaleFactor *= detector.getScaleFactor();
			mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 5.0f));
			return true;
		}
	}
	
	/**
	 * Composites bmp2 over bmp1 on a new bitmap the size and config of bmp2. The canvas is turned
	 * about (bmp1 height/2, bmp1 width/2), and bmp1 is drawn shifted by the drag offsets and 50
	 * px. The canvas is turned back, and bmp2 is drawn unrotated at the origin. Pixels that
	 * decodeYUV420SP set to 0 have zero alpha, so bmp1 shows through them.
	 */
	public Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
		bmOverlay = Bitmap.createBitmap(bmp2.getWidth(), bmp2.getHeight(), bmp2.getConfig());
		ncanvas = new Canvas(bmOverlay);
		
		if (camside==false)

		{
		
		ncanvas.rotate(90,bmp1.getHeight()/2,bmp1.getWidth()/2);
		nmatrixc =new Matrix ();
		// Example: touchxf 10 and touchyf 4 shift bmp1 by (-60, 46) here and by (60, -46) in the
		// other branch.
		nmatrixc.postTranslate(-touchxf-50 ,-touchyf+50);

		ncanvas.drawBitmap(bmp1
				
				, nmatrixc
				, null);
		
}else 
{
	ncanvas.rotate(270,bmp1.getHeight()/2,bmp1.getWidth()/2);
	nmatrixc =new Matrix ();
	nmatrixc.postTranslate(+touchxf+50 ,touchyf-50);
	ncanvas.drawBitmap(bmp1, nmatrixc, null);
	
}
		// Undoing the rotation before drawing bmp2 keeps the camera image in its own orientation
		// at the origin.
		if (camside==false){ncanvas.rotate(-90,bmp1.getHeight()/2,bmp1.getWidth()/2);
		} else
{ncanvas.rotate(-270,bmp1.getHeight()/2,bmp1.getWidth()/2);}
		ncanvas.drawBitmap(bmp2, 0f, 0f, null);
		return bmOverlay;
	}
    
    
    
    /**
     * Converts a semi-planar YUV buffer with V before U to ARGB and keys it in one pass. Row j
     * reads its chroma from row j>>1 of the plane at frameSize, one V and U pair per two pixels. A
     * pixel whose three channels all pass their tests becomes 0, which is transparent. Any other
     * pixel is clamped to 0..262143 and packed with full alpha. The loop variables are instance
     * fields.
     */
    public void decodeYUV420SP(byte[] yuv420sp, int width, int height, int[] rgb) {

        // decode Y, U, and V values on the YUV 420 buffer described as YCbCr_422_SP by Android
    	   frameSize = (width * height);
    	     
    	    for (j = 0, yp = 0; j < height; j++) {
    	      int uvp = frameSize + (j >> 1) * width, u = 0, v = 0;
    	      for (z = 0; z < width; z++, yp++) {
    	        // Luma below 16 counts as 0.
    	        y = (yuv420sp[yp] & 0xff) - 16;
    	        if (y < 0)        y = 0;
    	        // Even columns read a new V and U pair; odd columns reuse it.
    	        if ((z & 1) == 0) {
    	          v = (yuv420sp[uvp++] & 0xff) - chromaOffset;
    	          u = (yuv420sp[uvp++] & 0xff) - chromaOffset;
    	        }
    	        y1192 =  lumaFactor * y ;
    	        r = ( y1192 + vToR * v);
    	        g = ( y1192 - vToG * v - uToG * u);
    	        b = ( y1192               + uToB * u);
    	        // Each test is channel <= threshold when its toggle is off and threshold <=
    	        // channel when it is on, using the unclamped values. Example: with all toggles off
    	        // and thresholds 0, a pixel with luma byte 16 and chroma 128 gets r, g and b of 0
    	        // and is keyed.
    	        if (grB==true){tBL=tpb;tBR=b;}else {tBL=b;tBR=tpb;}
    	        if (grG==true){tGL=tpg;tGR=g;}else {tGL=g;tGR=tpg;}
    	        if (grR==true){tRL=tpr;tRR=r;}else {tRL=r;tRR=tpr;}
    	        if ((tBL<=tBR)&&(tGL<=tGR)&&(tRL<=tRR)){b=0;r=0;g=0;rgb[yp] = ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);}else {
    	        
    	        if (r < 0)    {
    	        	r = 0;
    	        	} else if (r > channelMax) {
    	        		r = channelMax;
    	        	}
    	        
    	        if (g < 0)    {
    	        	g = 0;
    	        	} else if (g > channelMax) {
    	        		g = channelMax;
    	        	}
    	        
    	        if (b < 0)    {
    	        	b = 0;
    	        	} else if (b > channelMax) {
    	        		b = channelMax;
    	        	}

    	        // Example: luma byte 235 with chroma 128 gives 219 * 1192 = 261048 per channel,
    	        // and 261048 >> 10 = 254, so the pixel is 0xFFFEFEFE.
    	        rgb[yp] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
    	      }
    	      }
    	    }
    }
    
    /**
     * Reads the pixel at column y, row x of the latest camera bitmap only while _co_down is set,
     * then clears the flag and logs the color.
     */
    public void f_getPixCol(int x,int y){
    	if (_co_down){
    	int colint= bmp.getPixel(y, x);
    	_co_down=false;
    	
    	Log.i("colint->",colint+"");
    	}
    	
    }

    /**
     * Record button: the first press starts audio capture and frame collection, and the second
     * press stops both and saves.
     */
    public void onClickCamRecord(View v){
        play_sound();

        if(!Rec_Bmp_on){
            Drawable d= getResources().getDrawable(R.drawable.cam_on);
            mToggRecButt.setBackground(d);

            Rec_Bmp_on=true;
            // AudioIn is started before starttime is taken; convertv measures the first frame's
            // gap from starttime.
            audin=new AudioIn();
            audin.onCreate();
            audin.start();
            starttime = System.currentTimeMillis();
            // Has 1050 slots; the frame task stops recording once rec_cnt passes 1000.
            tstmpv = new Long[1050];

        } else {
                mplayer.stop();   	
                Rec_Bmp_on=false;

               audin.stop();
                EndTime = System.currentTimeMillis();
 
            // The save is posted with a 100 ms delay, so the status text set below is applied
            // first; the activity started inside opens before saveBMParr runs on this thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent i = new Intent(getApplicationContext(), CKBAds.class);
                            startActivity(i);
                            saveBMParr();

                        }
                    }, 100);

                }
            });





            setPlayIcon(false);
            statusText.setText("Saving Video...");




        }
    }

    /**
     * Writes each recorded frame from index 1 on as a JPEG at quality 100 in the temp folder and
     * passes the paths in order to convertv. On success, it stores the new video path in mem.x.
     */
    public void saveBMParr(){

        ArrayList<String> picpath=new ArrayList<String>();
        Drawable d= getResources().getDrawable(R.drawable.cam_off);
        mToggRecButt.setBackground(d);

        boolean success = true;
        File folder = new File(Environment.getExternalStorageDirectory() + "/BluescreenManiac");
        // Creates the app folder and its temp subfolder when they are missing.
        if (!folder.exists()) {
            success = folder.mkdir();
        }


        boolean success2 = true;
        File folder2 = new File(Environment.getExternalStorageDirectory() + "/BluescreenManiac"+"/temp");
        if (!folder2.exists()) {
            success2 = folder2.mkdir();
        }
        // File names carry the frame index, so tmpmg1.jpg holds bmpt index 1.
        for (int x=1;x<bmpt.size();x++){
            String filename ="/BluescreenManiac/temp/tmpmg"+x+".jpg";
            File sd = Environment.getExternalStorageDirectory();
            File dest = new File(sd, filename);

            picpath.add(sd+filename);
            FileOutputStream out = null;

            try {
                out = new FileOutputStream(dest);
                // A frame that fails to write still keeps its path in picpath.
                bmpt.get(x).compress(Bitmap.CompressFormat.JPEG, 100, out);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // convertv sets old_vid to the new path before encoding, so the earlier value is kept to
        // put back on failure.
        String savedBefore=old_vid;
        try {
            convertv(picpath);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed encoding saves nothing: the buffer is cleared for the next recording and the
            // last saved video stays the one to open.
            rec_cnt=0;
            bmpt.clear();
            old_vid=savedBefore;
            f_tex("Video not saved");
            return;
        }
        mplayer.stop();
        
        try{
    // Stores the new path for onStart and fbrows_home; a write failure is ignored.
    FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory()+"/BluescreenManiac"+"/mem.x"));
    out.write(old_vid.getBytes());
    
    
    
    out.close();
    }catch(Exception e){
    }
    }
    
    
    /**
     * Flips the blue key direction that decodeYUV420SP applies from the next frame on; the green
     * and red versions below do the same for their channels.
     */
    public void switchparamB(View v) {
    	play_sound();
    
        
		if(grB){
			grB=false;
		}else{grB=true;}
		
	}
    public void switchparamG(View v){
    	play_sound();
   	 
		if(grG){
			grG=false;
		}else{grG=true;}
    	
    }
    
    public void switchparamR(View v) {
    	play_sound();
    
        
		if(grR){
			grR=false;
		}else{grR=true;}
		
	}

    /**
     * Encodes the recorded JPEGs and the temporary audio into a new timestamped mp4 at prevW x
     * prevH, then deletes the JPEGs and the audio file and resets the recording state. All images
     * are loaded before encoding starts. Grabber errors and frame-image record errors are only
     * logged. Other recorder errors propagate to saveBMParr, which then reports the video as not
     * saved.
     */
    public void convertv(ArrayList<String> links) throws FrameRecorder.Exception {
        opencv_core.IplImage[] iplimage = new opencv_core.IplImage[links.size()];


        // The output size is the preview size requested in setQual.
        lqh=prevH;
        lqw=prevW;


        for(int i=0;i<links.size();i++) {
            System.out.println(" j Inise Loop"+ links.get(i));
            iplimage[i] = opencv_highgui.cvLoadImage(links.get(i));

        }

        // The file name carries the current date and time, so each save creates a new file.
        time_now = sdf.format(new Date());
     

        FFmpegFrameGrabber audioFrames = new FFmpegFrameGrabber(Environment.getExternalStorageDirectory().toString()  + "/BluescreenManiac" + "/audtmp" + ".3gp");
        // old_vid points to the new file from here on; saveBMParr restores the earlier path if
        // encoding fails.
        old_vid=Environment.getExternalStorageDirectory().toString() + "/BluescreenManiac" + "/bm_vid_" + time_now + ".mp4";

        FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(old_vid, lqw, lqh);
        try {
            audioFrames.start();
            recorder.setFrameRate(60);
            recorder.setVideoCodec(13);
            recorder.setVideoBitrate(15000);
            recorder.setFormat("mp4");
            recorder.setVideoQuality(0);

            recorder.setAudioChannels(2);
            recorder.setSampleRate(44100);

            recorder.start();
        } catch (FrameGrabber.Exception e) {
            e.printStackTrace();
        }

        Frame audioSamples = null;
       
        Log.d("LengthT->>",""+starttime);
        Log.d("LengthRecA:::",""+audioFrames.getLengthInTime());


        // j is the frame gap in ms, u the matching frames per second, and lastpos the running
        // timestamp in microseconds.
        long j = 1;
        long[] dift=new long[iplimage.length];

        long t =starttime;
        long u=0;
        long lastpos=0;
        for (int i = 0; i < iplimage.length; i++) {

            Log.d("LengthRecV:::",""+recorder.getTimestamp());
            t = recorder.getTimestamp();
           // The first frame's gap is measured from starttime, and later gaps from the previous
           // frame.
           dift[0]=tstmpv[i]-starttime;
            if (i!=0){      
        	dift[i]=tstmpv[i]-tstmpv[i-1];}
           

            try {
                // One audio frame is grabbed for each video frame and recorded after it.
                audioSamples = audioFrames.grabFrame();
            } catch (FrameGrabber.Exception e) {
                e.printStackTrace();

            }

            // A gap of 0 ms counts as 1 ms, and one above 1000 ms is taken as it is.
            // Example: 33 ms gives u = 30 and j = 33, which advances lastpos by 33000.
            u=1000/Math.max(dift[i],1);

            j=(u>0)?1000/u:dift[i];

            // Timestamps advance by each frame's own gap in microseconds, so the video keeps the
            // capture timing rather than the 60 fps frame rate.
            lastpos=(lastpos+(1000*j));
            t=lastpos;
            Log.w("TTT::: ",""+t+" / j:"+j+" /u"+u+"dif"+dift[i]);
        // A frame is written only when its timestamp is past the recorder's current one; otherwise
        // the frame and its audio frame are dropped.
        if (t>recorder.getTimestamp()) {
            recorder.setTimestamp(t);
                try {
                    recorder.record(iplimage[i]);
                } catch (FrameRecorder.Exception e) {
                    e.printStackTrace();
                }
                recorder.record(audioSamples);
            }



            // Each JPEG is deleted once used, the media scanner is told about its path, and the
            // native image is released.
            File f0 = new File(links.get(i));
            f0.delete();
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.fromFile(f0)));
            opencv_core.cvReleaseImage(iplimage[i]);
        }

       
        // Records more audio, one grab per millisecond of audio length, since getLengthInTime is
        // in microseconds; for example, 5 s of audio gives 5000 grabs.
        for (int x=0;x<audioFrames.getLengthInTime()/1000;x++){
        	
            try {
                audioSamples = audioFrames.grabFrame();
            } catch (FrameGrabber.Exception e) {
                e.printStackTrace();

            }
            recorder.record(audioSamples);
            
        }
        File f0 = new File(Environment.getExternalStorageDirectory().toString() + "/BluescreenManiac" + "/audtmp" + ".3gp");
        f0.delete();

        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.fromFile(f0)));
        // Stopping the recorder finishes the file before the media scanner is told about it.
        recorder.stop();
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.fromFile(new File(old_vid))));
        try {
            audioFrames.release();
        } catch (FrameGrabber.Exception e) {
            e.printStackTrace();
        }
        // Recording state is reset so the next recording starts from an empty buffer.
        rec_cnt=0;
        bmpt.clear();
        tstmpv = null;

        f_tex("Video saved");

    }



    /**
     * Works only when not recording: it resets the background offsets, detaches the preview
     * callback and opens a video picker whose result comes back to onActivityResult under
     * LOAD_VIDEO.
     */
    public void onClickBrowseFile(View v){
        if(!(Rec_Bmp_on)) {
            touchxf=0;
            touchyf=0;
            touchx=0;
            touchy=0;
            play_sound();
            mCamera.setPreviewCallback(null);
            Intent intent = new Intent();
            intent.setType("video/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, ""), LOAD_VIDEO);

        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Log.w("FUNC::__","ActivityResult");

        if (resultCode == RESULT_OK) {

            switch (requestCode) {

                case LOAD_VIDEO:
                    // Only the URI is stored; playback starts from the play button or when the
                    // texture becomes available.
                    mVideoCaptureUri = data.getData();

                    break;


            }
        }
    }

    
    @Override
    public void onCompletion (MediaPlayer mp){

        if (mp != null) {
            mp.start();

            setPlayIcon(true);

        }
    }
    
    public void fgetTubes(View v){
    }
    
    /**
     * When the texture surface exists and a video was chosen, plays that video looping on the
     * surface.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {

        Surface surface = new Surface(surfaceTexture);
        try {
            if(mVideoCaptureUri!=null){
                mplayer=MediaPlayer.create(backscr.getContext(),mVideoCaptureUri);mplayer.setSurface(surface);mplayer.setLooping(true);mplayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener (){@Override public void onPrepared(MediaPlayer mediaPlayer) { mediaPlayer.start();setPlayIcon(true);}});   
                // MediaPlayer.create has prepared the player already, so it is started here.
                mplayer.start();setPlayIcon(true);
            }
        } catch (IllegalArgumentException e) {
            Log.d("ContentValues", e.getMessage());
        } catch (SecurityException e) {
            Log.d("ContentValues", e.getMessage());
        }
        
    }
    
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }
    
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

        // Returning false leaves releasing the SurfaceTexture to this code rather than to the
        // view.
        return false;
    }
    
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
    
	/**
	 * Copies each seekbar's raw value into its channel's threshold and shows the value on the
	 * 0..255 scale; for example, 131072 shows as 127.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {


        int progrex;
        double tp;
		switch (seekBar.getId()) {
        
        case R.id.alph_pb: 

            tp=0.000972747802734375*progress;  // scaled to 0..255

            progrex=(int)tp;
            
            tpb=progress;
        	f_tex("BLUE: "+progrex);
            break;
        case R.id.alph_pg:

            tp=0.000972747802734375*progress;  // scaled to 0..255
            progrex=(int)tp;
        	tpg=progress;
        	f_tex("GREEN: "+progrex);
            break;
        case R.id.alph_pr:

            tp=0.000972747802734375*progress;  // scaled to 0..255
            

            progrex=(int)tp;
            tpr=progress;
        	f_tex("RED: "+progrex);
            break;
        
		}
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

    /**
     * Releases the current camera and opens the other one. It opens camera 0 with the output view
     * at 90 degrees when camside is false, and camera 1 at 270 degrees when it is true. Then it
     * flips camside and reapplies quality. Only the camera 0 branch resets the drag offsets.
     */
    public void switchCam(View v){
    	Log.w("FUNC::__","Switchcam");
    	play_sound();
        // stop preview before making changes
        if (mCamera != null){
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.release();        // release the camera for other applications
            mCamera = null;}
        // The new camera gets a new preview view in place of the old one.
        if (mPreview != null) ((FrameLayout) findViewById(R.id.camera_preview)).removeView(mPreview);


        if     (camside==false){   
             try {
               
            	 mFinalDisp.setRotation(90.0f);
           	 	 mCamera = Camera.open(0);
            	 
           	 	 lastcam=0;
            
            	 mPreview = new bscr_m_campreview(this, mCamera);
            	 preview = (FrameLayout) findViewById(R.id.camera_preview);
            	 preview.addView(mPreview);
            
            	 // These two checks carry the flash state over. If the flash was on, the first
            	 // sets the flag off, enableFlash turns the torch on again and the second check is
            	 // skipped. If it was off, the second sets the flag on and enableFlash turns the
            	 // torch off.
            	 if (isFlashOn==true){
            	 isFlashOn=false;             
            	 enableFlash(findViewById(R.id.butt_flashview));
            	 }
        
            	 if (isFlashOn==false){
            	 isFlashOn=true;
            	 enableFlash(findViewById(R.id.butt_flashview));
            	 }
             
            	 touchxf=0;
            	 touchyf=0;
            	 touchx=0;
            	 touchy=0;
         
             } catch(RuntimeException e){
            	 
                   f_tex("Can't open Camera");}
                 
             // camside flips even when the open fails.
             camside=true;
            
        
        
        	// setQual stops this preview again and restarts it with the chosen size.
        	if (mCamera != null){mCamera.startPreview();
            setQual(qual_c);} 
        
        
        
        }else if (camside==true){
        try {
 
        	mFinalDisp.setRotation(270.0f);
        	mCamera = Camera.open(1);
        	
        	lastcam=1;
        	mPreview = new bscr_m_campreview(this, mCamera);
        	preview = (FrameLayout) findViewById(R.id.camera_preview);
        	preview.addView(mPreview);                
         
        	if (isFlashOn==true){
        		isFlashOn=false;             
        		enableFlash(findViewById(R.id.butt_flashview));
         }
        
        	if (isFlashOn==false){  
        		isFlashOn=true;
        		enableFlash(findViewById(R.id.butt_flashview));
         }  
                 
        } catch(RuntimeException e){
                   f_tex("Can't open Camera");}
                 
                camside=false;
             
        	if (mCamera != null){mCamera.startPreview();
        	setQual(qual_c);}

        }
         
        
  }
    
    /**
     * When the device reports a flash, toggles torch mode on the open camera, updates the button
     * image and restarts the preview; without a flash it only shows a message.
     */
    public void enableFlash(View v){
    	
    	hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        if(hasFlash){
        	
        	if(isFlashOn==false){
        	Drawable d= getResources().getDrawable(R.drawable.flash_on);
       	 	flashL.setBackground(d);
       	 	
       	 	parameters = mCamera.getParameters();
         	parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
          	mCamera.setParameters(parameters);
          	mCamera.startPreview();
          	isFlashOn=true;}else{
          		
          		Drawable d= getResources().getDrawable(R.drawable.flash_off);
               	 flashL.setBackground(d);
             	parameters = mCamera.getParameters();
              	parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
               	mCamera.setParameters(parameters);
               	mCamera.startPreview();
               	isFlashOn=false;
          		
          	}
          	
        }else{
        	
    		f_tex("No Flashlight.");
        }
        play_sound();
      }
    
    public void setPlayIcon(boolean playing){
    	if (playing==false){
    		 Drawable d= getResources().getDrawable(R.drawable.play);
           	 playButton.setBackground(d);
    		
    	}
    	if (playing==true){    		 
    		 Drawable d= getResources().getDrawable(R.drawable.playing);
           	 playButton.setBackground(d);
    	}
    }
    

    
    /**
     * Blue preset: with these values a pixel is keyed when r <= 0, g <= 49000 and b >= 49000.
     * setProgress reaches onProgressChanged when a value changes, which copies it into the
     * thresholds.
     */
    public void fpre_b_scrn(View v){
    	
    	f_tex("Blue Filter selected");
 
    	par_trans_barR.setProgress(0);
    	par_trans_barG.setProgress(49000);
    	par_trans_barB.setProgress(49000);
    	
    	butt_grR.setChecked(false);
    	butt_grG.setChecked(false);
    	butt_grB.setChecked(true);
    	grR=false;
    	grG=false;
    	grB=true;
    	play_sound();	
    } 
    
    /**
     * Green preset: a pixel is keyed when r <= 0, g >= 49000 and b <= 49000.
     */
    public void fpre_g_scrn(View v){
    	
    	f_tex("Green Filter selected");
    	
    	par_trans_barR.setProgress(0);
    	par_trans_barG.setProgress(49000);
    	par_trans_barB.setProgress(49000);

    	butt_grR.setChecked(false);
    	butt_grG.setChecked(true);
    	butt_grB.setChecked(false);
    	grR=false;
    	grG=true;
    	grB=false;
    	
    	play_sound();
    	
    } 
    
    /**
     * Sets auto focus, auto white balance and unlocked auto exposure; any error, such as no open
     * camera, is logged.
     */
    public void setFOCUS(View v){
		
    	  try {
    		  
    		  Camera.Parameters parameters = mCamera.getParameters();
    	        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
    	        parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
    	        parameters.setAutoExposureLock(false);
				
    	        mCamera.setParameters(parameters);
	
    	     play_sound();
    	    } catch (Exception e){
    	        Log.d("ContentValues", "Error starting camera preview: " + e.getMessage());
    	    }

    }
    
    /**
     * Opens the last saved video in another app, only when a path is known and nothing is
     * recording.
     */
    public void fbrows_home(View v){
    	if (old_vid!=null){
    		if(!Rec_Bmp_on){
    			

    			Uri intentUri = Uri.fromFile(new File(old_vid));
    			Intent intent = new Intent();
    			intent.setAction(Intent.ACTION_VIEW);

    			intent.setDataAndType(intentUri, "video/mp4");
    			startActivity(intent);
    		}
    	}

    }
    
    /**
     * Stops audio capture if recording, stops the background player and finishes; frames collected
     * so far are not encoded.
     */
    @Override
    public void onBackPressed() {
    	if (Rec_Bmp_on) audin.stop();
    	Rec_Bmp_on=false;
        mplayer.stop();
    	finish();
       
    }
}
