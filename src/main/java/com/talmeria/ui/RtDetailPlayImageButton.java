/*
 * Keeps two flags, playing and paused, and drives both the icon and the listener calls from them
 * in the click handler. When playback ends elsewhere, outside code must call setPlaying() or
 * reset() to bring the button back to stopped, since the button does not learn of it on its own.
 */
package com.talmeria.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.telvivio.R;

/**
 * The play button of a row. Stopped, it shows rt_detail_play and a click plays; playing, it shows
 * rt_detail_stop and a click pauses; paused, it shows rt_detail_play and a click goes on playing.
 * Each click tells the SwitchListner.
 */
public class RtDetailPlayImageButton extends ImageButton {

    public interface SwitchListner {
        void play();

        void pause();

        void unPause();

        void stop();
    }

    private SwitchListner switchListner;
    private boolean playing = false;
    private boolean paused = false;

    public RtDetailPlayImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.rt_detail_play);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From stopped, setPlaying(true) also clears paused and shows rt_detail_stop
                // before play() is called.
                if (!playing) {
                    setPlaying(true);
                    // Without a listener, a click still changes the state and the icon.
                    if (switchListner != null) {
                        switchListner.play();
                    }
                } else if (paused) {
                    paused = false;
                    setImageResource(R.drawable.rt_detail_stop);
                    if (switchListner != null) {
                        switchListner.unPause();
                    }
                } else {
                    // Pausing shows the play icon again, and the next click takes the paused
                    // branch.
                    paused = true;
                    setImageResource(R.drawable.rt_detail_play);
                    if (switchListner != null) {
                        switchListner.pause();
                    }
                }
            }
        });
    }

    public void setSwitchListner(SwitchListner listener) {
        switchListner = listener;
    }

    /**
     * Sets the state without telling the listener: playing (not paused) or stopped.
     */
    public void setPlaying(boolean playing) {
        // paused only has meaning while playing, so every change made here clears it.
        this.playing = playing;
        paused = false;
        setImageResource(playing ? R.drawable.rt_detail_stop : R.drawable.rt_detail_play);
    }

    /**
     * Back to stopped, without telling the listener.
     */
    public void reset() {
        setPlaying(false);
    }
}
