/*
 * Plays one audio track for a TravelItem passed in the launching intent, on a small player screen
 * with a play/pause button, a seek bar and elapsed and total time. onCreate reads the item and
 * flags from the extras, then initViews opens the file under the app's files directory, prepares
 * the MediaPlayer synchronously and wires the controls. Pressing play starts the player, a Handler
 * loop that refreshes the bar and time once a second, and an ongoing notification with id 111.
 * onDestroy stops that loop, releases the player and cancels the notification. The play button's
 * content description doubles as the play/pause state.
 */
package com.wellatix.android.guide.audio;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;

public class AudioTourDialog extends Activity implements MediaPlayer.OnCompletionListener {
	
	/** common objects **/
	private TravelItem mTravelItem;
	private MediaPlayer mediaPlayer;
	private ImageButton buttonPlay;
	private String audioObjektNummer;
	private String audioTourXMLFile;
	private String filePrefix;
	private String currentPic;
	/**
	 * Created during construction on the UI thread, so the progress runnable runs there and may
	 * update views directly.
	 */
	private final Handler handler = new Handler(); 
	/**
	 * Set in onDestroy; the progress loop checks it first, so a callback still queued after
	 * release does not touch the released player.
	 */
	private boolean isStopped = false;
	private boolean onlyFinish = false;
	/**
	 * When set, onResume presses play automatically.
	 */
	private boolean forcePlay = false;
	
    private SeekBar seekBar;
    private TextView currentPositionTextView;
    private TextView fullLengthTextView;
    double fullDuration;
    int fullDurationMilis;
    
    

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.audio_player_popup);
        // get travel item from intent
		Bundle aBundle = this.getIntent().getExtras();
		// The extras must hold this item; it supplies the headline, the audio file name and the
		// other fields read below.
		mTravelItem = (TravelItem)aBundle.get("tlc.travelitem");
		// Only the presence of the key counts, not its value; the same holds for forceplay.
		if (aBundle.get("audio.finishmode") != null){
			onlyFinish = true;
		}
			
		if (aBundle.get("audio.forceplay") != null){
			forcePlay = true;
		}
	
		Log.d("AudioTour","AudioTourPlayer: mTravelItem "+mTravelItem);
        
		
		audioObjektNummer = mTravelItem.getContent();
		
		// Missing content falls back to "00".
		if (  audioObjektNummer == null){
			audioObjektNummer = "00";
		}	
		filePrefix  = mTravelItem.getType();
		
		
		audioTourXMLFile = mTravelItem.getCat();
		
				
		init();                  
    }
   
    @Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning to the screen with forcePlay set restarts a paused
		// track through the same toggle path as a tap.
		if ((mediaPlayer != null) && (!mediaPlayer.isPlaying()) && forcePlay){
			buttonPlay.performClick();
		}
	}
	
	public void onDestroy() {
    	super.onDestroy();
    	Log.d("Audiotour","AudioTourActivity: onDestroy");
    	isStopped = true;
    	// isStopped is set before release so any queued progress callback returns early; the
    	// cancelled id must match the 111 posted in startForegroundService.
    	if (mediaPlayer != null) mediaPlayer.release();
    	NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    	if ( nm != null){
    		nm.cancel(111);
    	}
	}

    public void init(){     
    	initViews();
    }
    
    
    private void initViews()
    {
    	
    	
    	setTitle(mTravelItem.getHeadline());
    	
    	String currentMp3File = mTravelItem.getAudiotour();
    	
    	
    	
    	// The track is looked up at filesDir/contentCode/audiotour, with the content code read
    	// from a stored app property.
    	String currentContentCode = TTG_App.loadProp(this, TTG_App.PROP_CONTENTCODE);
    	
    	
    	String pFilenameNew = currentContentCode+"/"+currentMp3File;

    	
    	
        // find buttonPlay resource
    	buttonPlay = (ImageButton)findViewById(R.id.button_play);
    	
    	
        if (buttonPlay != null) {
        	View.OnClickListener aHomeListener = new View.OnClickListener() {
        		public void onClick(View pV) {
        			buttonPlayClick();
        		}
        	};
        	buttonPlay.setOnClickListener(aHomeListener);        
        } 
        
        ImageView close =  (ImageView) this.findViewById(R.id.buttonclose);
        
        
		close.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});
    	
    	FileInputStream fds = null;
    	try {
    		// prepare() blocks until the file is ready, so getDuration is valid right after. If
    		// the open or the prepare fails, the screen finishes and returns before any listener
    		// or view set-up below.
    		mediaPlayer = new MediaPlayer();
			fds = new FileInputStream(new File(getFilesDir(), pFilenameNew).getPath());
            mediaPlayer.setDataSource(fds.getFD());
			mediaPlayer.prepare();
		}catch (IllegalStateException e) {
			e.printStackTrace();
			finish();
			return;
		}catch (IOException e) {
			e.printStackTrace();
			finish();
			return;
		}
		finally{
			// The player no longer needs the stream once setDataSource returns, so it is closed on
			// every path.
			try {
				// If the stream was never opened, fds is still null here and is not closed.
				if (fds != null) fds.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
    	
    	mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
		    // Returning false tells MediaPlayer the error was not handled, so it then calls
		    // onCompletion.
		    public boolean onError(MediaPlayer mp, int wh, int extra) {
		      Log.d("Audioplayer","Audioplayer: Error "+String.valueOf(wh)+" - "+String.valueOf(extra));
		      return false;
		    }
		  });
    	mediaPlayer.setOnCompletionListener(this);
    	
    	seekBar = (SeekBar)findViewById(R.id.SeekBar01);
        // Bar units are milliseconds, matching getCurrentPosition and seekTo.
        seekBar.setMax(mediaPlayer.getDuration());
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            public  boolean onTouch(View v, MotionEvent event) {
            	// Returning false lets the SeekBar handle the touch too; each touch event seeks to
            	// the bar's progress at that moment, and only while playing.
            	AudioTourDialog.this.seekChange(v);
            	return false;
            }
        });
        currentPositionTextView = (TextView) findViewById(R.id.currentPosition);
        fullLengthTextView = (TextView) findViewById(R.id.fullLength);

        // duration in minutes, rounded to two decimals
        double durationInMin = mediaPlayer.getDuration() / 1000D / 60D;
        // Going through Double.toString keeps BigDecimal from carrying the double's binary
        // expansion. ROUND_UP rounds away from zero, so 125000 ms, which is 2.0833 minutes, is
        // stored as 2.09.
        BigDecimal bd = new BigDecimal(Double.toString(durationInMin));
        bd = bd.setScale(2, BigDecimal.ROUND_UP);
        fullDuration = bd.doubleValue();
        
        fullDurationMilis = mediaPlayer.getDuration();        
        
        fullLengthTextView.setText(getTimeFormated(fullDurationMilis));
        // Starts as "0:00 / " because minutes are not zero-padded.
        currentPositionTextView.setText(getTimeFormated(0) + " / ");
        TextView trackInfoTextView = (TextView)findViewById(R.id.track_info);
        trackInfoTextView.setText(mTravelItem.getHeadline());

    }
    
    Runnable notification;

	/**
	 * Reschedules itself every 1000 ms while the player is playing. Once playback stops, whether
	 * by pause or by track end, the next tick resets the button to play and the bar to 0 and ends
	 * the chain. Each start from buttonPlayClick begins a new chain.
	 */
	public void startPlayProgressUpdater() {
	    
        if (isStopped)
        	return;
        if (mediaPlayer.isPlaying()) {
	        seekBar.setProgress(mediaPlayer.getCurrentPosition());
	        setDuration(mediaPlayer.getCurrentPosition());
	        notification = new Runnable() {
	            public void run() {
	            	startPlayProgressUpdater();
	            }
	        };
	        handler.postDelayed(notification,1000);
        }else{
        	mediaPlayer.pause();
        	buttonPlay.setImageResource(R.drawable.sub_play);
        	buttonPlay.setContentDescription(getString(R.string.play_str));
        	seekBar.setProgress(0);
        }
    }
	private void seekChange(View v){
		if(mediaPlayer.isPlaying()){
		    SeekBar sb = (SeekBar)v;
		    mediaPlayer.seekTo(sb.getProgress());
		}
	}
	
	private void setDuration(int durationInMs) {
        currentPositionTextView.setText(getTimeFormated(durationInMs) + " / ");
        fullLengthTextView.setText(getTimeFormated(fullDurationMilis));
	}
    
    /*
     * Toggles playback between play and pause
     */
    private void buttonPlayClick()
    {
    	// The play_str description means the player is idle or paused, so this branch starts
    	// playback.
    	if (TextUtils.equals(buttonPlay.getContentDescription(), getString(R.string.play_str))){
    		buttonPlay.setImageResource(R.drawable.sub_pause);
    		buttonPlay.setContentDescription(getString(R.string.pause_str));
    		try{
    			mediaPlayer.start();
    			startPlayProgressUpdater();
    			startForegroundService();
    		}catch (IllegalStateException e) {
    			// If start fails, the state is set back to "play".
    			buttonPlay.setImageResource(R.drawable.sub_play);
    			buttonPlay.setContentDescription(getString(R.string.play_str));
			}
    	}else{
    		buttonPlay.setImageResource(R.drawable.sub_play);
    		buttonPlay.setContentDescription(getString(R.string.play_str));
    		// The progress loop sees the pause on its next tick and stops rescheduling.
    		mediaPlayer.pause();
    	}
    }
        

    /**
     * Shows an ongoing notification for the playing audio track
     */
    public void startForegroundService() {
    	NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    	
    	// Tapping the notification opens a new AudioTourDialog with the extras that onCreate
    	// needs.
    	PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0,
    	                 new Intent(getApplicationContext(), AudioTourDialog.class).putExtras(getIntent()),
    	                 PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    	// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
    	// on each call; FLAG_IMMUTABLE stops the sender from filling in the intent.
    	Notification notification = new Notification.Builder(getApplicationContext())
    	        .setTicker("AudioPlayer")
    	        .setSmallIcon(R.drawable.launcher)
    	        .setOngoing(true)
    	        .setContentTitle("Go Vista Audio-Player:")
    	        .setContentText(this.mTravelItem.getHeadline())
    	        .setContentIntent(pi)
    	        .build();
    	// Posting again under id 111 replaces the existing notification; onDestroy cancels the
    	// same id.
    	nm.notify(111, notification);
    	
  
    }
    

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.d("audioTour","AudioTour: finish");
		

	}
	
	/**
	 * Formats milliseconds as [h:]m:ss with minutes unpadded. 3725000 ms gives hours 1, minutes 2,
	 * seconds 5, so "1:2:05"; 65000 ms gives "1:05".
	 */
	private String getTimeFormated(int milliseconds) {
        String finalTimerString = "";
        String secondsString = "";

        // Convert total duration into time
        int hours = milliseconds / (1000*60*60);
        int minutes = (milliseconds % (1000*60*60)) / (1000*60);
        int seconds = (milliseconds % (1000*60*60)) % (1000*60) / 1000;
        // Add hours if there
        if(hours > 0){
            finalTimerString = hours + ":";
        }

        // Prepending 0 to seconds if it is one digit
        if(seconds < 10){ 
            secondsString = "0" + seconds;
        }else{
            secondsString = "" + seconds;}

        finalTimerString = finalTimerString + minutes + ":" + secondsString;

        // return timer string
        return finalTimerString;
    }
}
