/*
 * Shows one song from the shared content list and streams its preview. onCreate reads the song's
 * index from the launching intent, fills the title, artist and album labels, and hands the cover
 * to ImageReceiver, whose ImageDisplayer comes back through onImageReceived. A tap on the preview
 * button calls playPreview, which builds a MediaPlayer with this activity as all four listeners
 * and prepares it asynchronously; playback starts only from onBufferingUpdate once buffering
 * reaches 100 percent. onCompletion and onError release the player and re-arm the button, while
 * send, back and the back key all end in stopMediaPlayer, which closes the screen.
 */
package com.elrevio.MusicCupid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class PreviewActivity extends Activity implements ImageReceivedCallback,
		OnBufferingUpdateListener, OnPreparedListener, OnErrorListener,
		OnCompletionListener {

    /**
     * A new player is created by each playPreview call. onCompletion, onError and onDestroy set it
     * back to null, so it is null while no preview is loaded.
     */
    private MediaPlayer mPlayer = null ;
    private ImageView imgBack , imgSend, imgText, imgPreview , imgPreviewCover ;
    private TextView txtSongNameTH ,txtSongNameEN ,txtArtistNameTH ,txtArtistNameEN, albumNameEN, albumNameTH ;
    private Chronometer chron ;
    private ProgressBar prog ;
    /**
     * True from the tap that starts a preview until completion, error or a failed start. While
     * true, further taps on the preview button are ignored.
     */
    private boolean statusPreview;
    private ProgressDialog pd;
    /**
     * Index into ContentSongActivity.listContentSong of the song shown, taken from the intent's
     * position extra; it stays 0 when the intent has no extras.
     */
    private int mPosition ;
    private ImageReceivedCallback callback = this;




	/**
	 * Last playback progress in percent, 0 to 100, as shown on the bar; playPreview resets it to 0
	 * and onBufferingUpdate stops recomputing it once it reaches 100.
	 */
	private int currentPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		System.out.println("****** onCreate PreviewActivity");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview);

        statusPreview = false ;
		imgBack = (ImageView)findViewById(R.id.img_back_preview);
		imgSend = (ImageView)findViewById(R.id.img_send);
		imgPreview = (ImageView)findViewById(R.id.btn_preview);
		imgPreviewCover = (ImageView)findViewById(R.id.img_preview_cover);
		txtSongNameTH = (TextView)findViewById(R.id.txt_songnameth);
		txtSongNameEN = (TextView)findViewById(R.id.txt_songnameen);
		txtArtistNameTH = (TextView)findViewById(R.id.txt_artistnameth);
		txtArtistNameEN = (TextView)findViewById(R.id.txt_artistnameen);
		albumNameEN = (TextView)findViewById(R.id.txt_albumen);
		albumNameTH = (TextView)findViewById(R.id.txt_albumth);
		prog = (ProgressBar)findViewById(R.id.prog);
		chron = (Chronometer)findViewById(R.id.chronpreview);
		imgText = (ImageView)findViewById(R.id.imgbanner_preview);
				
		// Mode 2 swaps the banner image; any other value keeps the layout's default.
		if(Parametor.MODE == 2) imgText.setImageResource(R.drawable.textemo);

		imgSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            	// stopMediaPlayer also calls finish(), so this screen closes while RecordActivity
            	// is launched, and the resets below run on the closing screen.
            	stopMediaPlayer();

                statusPreview = false ;
                imgPreview.setImageResource(R.drawable.preview_on) ;
                chron.stop();
                prog.setProgress(0);
                chron.setBase(SystemClock.elapsedRealtime());

                Intent in = new Intent(PreviewActivity.this, RecordActivity.class) ;
                // CLEAR_TOP brings an existing RecordActivity in the task forward and closes the
                // activities above it, rather than stacking a second one.
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	startActivity(in) ;

            }
        });

        imgPreview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The path is trimmed, so a preview string of only spaces counts as empty and the
                // tap does nothing.
                String pathPreview = ContentSongActivity.listContentSong.get(mPosition).getPreview().trim();
                // All three must hold: a mobile or wifi connection, a non-empty path, and no
                // preview already running, so repeated taps during buffering or playback start
                // nothing.
                if(checkInternet() && pathPreview.length() > 0 && !statusPreview){
                    statusPreview = true ;
                    playPreview(pathPreview);
                }


            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            	// Only stops the player and closes the screen; nothing else is reset because the
            	// activity is finishing.
            	stopMediaPlayer();
            }
        });

		Bundle b = getIntent().getExtras();
		if (b != null) {
            mPosition = b.getInt("position");
			// The same index is also stored in the shared static Parametor.POSITION.
			Parametor.POSITION = b.getInt("position");

            System.out.println("*********  " + ContentSongActivity.listContentSong.get(mPosition).getAlbumCover());



            // Passes the cover address, this activity as callback and the target view to
            // ImageReceiver; the loaded image arrives through onImageReceived.
            new ImageReceiver( ContentSongActivity.listContentSong.get(mPosition).getAlbumCover(),callback,imgPreviewCover);



            // Labels longer than 20 characters are cut to their first 20 plus "..", so a
            // 26-character title shows 20 characters and two dots, 22 in all; the artist and album
            // labels below use the same rule.
            if ( ContentSongActivity.listContentSong.get(mPosition).getSongNameTH().length() > 20) {
                txtSongNameTH.setText( ContentSongActivity.listContentSong.get(mPosition).getSongNameTH().substring(0, 20) + ".." );
            } else {
                txtSongNameTH.setText( ContentSongActivity.listContentSong.get(mPosition).getSongNameTH() );
            }

            if ( ContentSongActivity.listContentSong.get(mPosition).getSongNameEN().length() > 20) {
                txtSongNameEN.setText( ContentSongActivity.listContentSong.get(mPosition).getSongNameEN().substring(0, 20) + ".." );
            } else {
                txtSongNameEN.setText( ContentSongActivity.listContentSong.get(mPosition).getSongNameEN() );
            }

            if ( ContentSongActivity.listContentSong.get(mPosition).getArtistNameTH().length() > 20) {
                txtArtistNameTH.setText(ContentSongActivity.listContentSong.get(mPosition).getArtistNameTH().substring(0, 20) + "..");
            } else {
                txtArtistNameTH.setText( ContentSongActivity.listContentSong.get(mPosition).getArtistNameTH());
            }


            if ( ContentSongActivity.listContentSong.get(mPosition).getArtistNameEN().length() > 20) {
                txtArtistNameEN.setText( ContentSongActivity.listContentSong.get(mPosition).getArtistNameEN().substring(0, 20) + ".." );
            } else {
                txtArtistNameEN.setText( ContentSongActivity.listContentSong.get(mPosition).getArtistNameEN() );
            }

            System.out.println("albumname TH : "+ ContentSongActivity.listContentSong.get(mPosition).getAlbumNameTH());
            System.out.println("albumname EN : "+ ContentSongActivity.listContentSong.get(mPosition).getAlbumNameEN());

            // A null album name leaves the label at the layout's text.
            if (ContentSongActivity.listContentSong.get(mPosition).getAlbumNameTH() != null) {
                if ( ContentSongActivity.listContentSong.get(mPosition).getAlbumNameTH().length() > 20) {
                    albumNameTH.setText( ContentSongActivity.listContentSong.get(mPosition).getAlbumNameTH().substring(0, 20) + ".." );
                } else {
                    albumNameTH.setText( ContentSongActivity.listContentSong.get(mPosition).getAlbumNameTH());
                }
            }

            if (ContentSongActivity.listContentSong.get(mPosition).getAlbumNameEN() != null) {
                if ( ContentSongActivity.listContentSong.get(mPosition).getAlbumNameEN().length() > 20) {
                    albumNameEN.setText( ContentSongActivity.listContentSong.get(mPosition).getAlbumNameEN().substring(0, 20) + ".." );
                } else {
                    albumNameEN.setText( ContentSongActivity.listContentSong.get(mPosition).getAlbumNameEN());
                }
            }

		}
		

		
	}

	private void playPreview(String previewPath) {
		System.out.println("*****  path : " + previewPath);
		
		if (previewPath != null) {

			try{
				
				
				// Only spaces are escaped, so "my song.mp3" becomes "my%20song.mp3"; other
				// characters go to the player as given.
				String s = previewPath.replace(" ", "%20");
				
                // Each preview gets a fresh player; statusPreview keeps a second one from being
                // built while this one is live.
                mPlayer = new MediaPlayer();
                mPlayer.setDataSource(s);
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mPlayer.setOnBufferingUpdateListener(this);
                mPlayer.setOnErrorListener(this);

                mPlayer.setOnPreparedListener(this);
                mPlayer.setOnCompletionListener(this);
                
               // A new player is never playing yet, so this branch always runs: the non-cancelable
               // buffering dialog shows, and preparation starts without blocking the UI thread.
               if(!mPlayer.isPlaying()){


                   pd = ProgressDialog.show(this, "Buffering...",
                           "Please wait...", true, false);

                   mPlayer.prepareAsync();
               }

               currentPosition = 0;
               prog.setProgress(0);
               // The bar counts the percent of the track played, so its maximum is 100.
               prog.setMax(100);
               prog.setVisibility(View.VISIBLE);
               imgPreview.setImageResource(R.drawable.preview_off);

               chron.setVisibility(View.VISIBLE);
               // The chronometer is zeroed here but only started by onBufferingUpdate when
               // playback begins.
               chron.setBase(SystemClock.elapsedRealtime());
				
				
			
			}catch(Exception e){
				e.printStackTrace();
				// A preview that could not start does not block the next tap.
				statusPreview = false ;
			}
		}
	}

    @Override
    public void onImageReceived(ImageDisplayer displayer) {
        if (displayer != null) {
            this.runOnUiThread(displayer);
        }
    }

    @Override
	public void onCompletion(MediaPlayer mp) {

		System.out.println("****** onCompletion");

        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }

        statusPreview = false ;
        imgPreview.setImageResource(R.drawable.preview_on);
        prog.setProgress(0);
        chron.setBase(SystemClock.elapsedRealtime());
        chron.stop();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

		System.out.println("***** onBufferingUpdate " + percent + "%");
		try {


			// Playback waits for the whole stream to buffer: onPrepared starts nothing, so
			// reaching 100 percent here is what dismisses the dialog and starts the player and
			// chronometer.
			if (percent == 100) {
				if (pd.isShowing()) {

					pd.dismiss();

				}

				if(mPlayer != null){
					// The isPlaying check keeps later 100 percent updates from restarting a player
					// that is already running.
					if (!mPlayer.isPlaying()) {
						chron.start();
						mPlayer.start();
					}
				}

				prog.setVisibility(View.VISIBLE);

				imgPreview.setImageResource(R.drawable.preview_off);

			}

			// Progress is refreshed only when a buffering update arrives, and no longer once it
			// reaches 100.
			if (currentPosition < 100) {

				try {

					// This is the integer percent of elapsed over total time: 12,000 ms of a
					// 30,000 ms preview gives 1,200,000 / 30,000 = 40. A null player or a zero
					// duration throws, and the catch below leaves the bar as it was.
					currentPosition = mPlayer.getCurrentPosition() * 100
							/ mPlayer.getDuration();
					prog.setProgress(currentPosition);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			// Any other failure still closes the buffering dialog, so the screen is not left
			// blocked.
			e.printStackTrace();
			if (pd.isShowing()) {

				pd.dismiss();

			}
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Starts nothing; playback is started from onBufferingUpdate instead.
		System.out.println("****** onPrepared");
		

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

		System.out.println("***** onError");

        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }

        if (pd.isShowing()) {

            pd.dismiss();

        }

        statusPreview = false ;

        imgPreview.setImageResource(R.drawable.preview_on);

		// Returning false tells MediaPlayer the error was not handled, so it then calls
		// onCompletion, which resets the progress bar and chronometer.
		return false;
	}

	/**
	 * Only the mobile and wifi network types are checked; each one must exist and be CONNECTED.
	 */
	private boolean checkInternet() {
		ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// connected if either mobile or wifi is up
		return (connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED)
				|| (connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED);

	}

	private void stopMediaPlayer(){
		
        // A player that is preparing or not playing is not released here; onDestroy releases it
        // after finish() tears the screen down.
        if (mPlayer != null && mPlayer.isPlaying()) {
        	mPlayer.stop();
        	mPlayer.release();
		}
        
        // Every caller leaves the screen through here, even when nothing was playing.
        finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A preview still playing or preparing when the screen goes is released with it.
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled = false;
		// Only the first press of back is handled; auto-repeat events from a held key go to the
		// default handling.
		if (event.getRepeatCount() == 0) {
			switch (keyCode) {

			case KeyEvent.KEYCODE_BACK:
				stopMediaPlayer();
				
				isHandled = true;
				break;
				
				

			}
		}
		return isHandled ? true : super.onKeyDown(keyCode, event);
	}
	
	


	
}
