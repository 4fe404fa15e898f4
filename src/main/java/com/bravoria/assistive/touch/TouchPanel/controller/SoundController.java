package com.bravoria.assistive.touch.TouchPanel.controller;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

public class SoundController {
    private AudioManager audioManager;

    public SoundController(Context context) {
        this.audioManager = (AudioManager) context.getSystemService("audio");
        this.audioManager.getStreamMaxVolume(3);
        this.audioManager.getStreamMaxVolume(2);
    }

    public int getRingerMode() {
        return this.audioManager.getRingerMode();
    }

    /**
     * Cycles normal to vibrate to silent and back to normal, using ringer modes 2, 1 and 0.
     */
    public void cycleRingerMode() {
        if (this.audioManager.getRingerMode() == 0) {
            this.audioManager.setRingerMode(2);
        } else {
            this.audioManager.setRingerMode(this.audioManager.getRingerMode() - 1);
        }
    }

    public void raiseVolume() {
        raiseMusicVolume();
    }

    public void lowerVolume() {
        lowerMusicVolume();
    }

    public int getMaxVolume(int streamType) {
        return this.audioManager.getStreamMaxVolume(streamType);
    }

    public int getVolume(int streamType) {
        return this.audioManager.getStreamVolume(streamType);
    }

    public void setVolume(int streamType, int volume) {
        int flag;
        // The ring stream (2) uses flags 23, which adds allowing ringer mode changes and playing a
        // sound to showing the UI and vibrating (17).
        if (streamType == 2) {
            flag = 23;
        } else {
            flag = 17;
        }
        this.audioManager.setStreamVolume(streamType, volume, flag);
    }

    private void raiseMusicVolume() {
        int flag;
        if (resolveStreamType() == 2) {
            flag = 7;
        } else {
            flag = 1;
        }
        // Always adjusts the music stream (3) by one step. The resolved stream only chooses the
        // flags.
        this.audioManager.adjustStreamVolume(3, 1, flag);
    }

    private void lowerMusicVolume() {
        int streamAudio = resolveStreamType();
        int flag = 1;
        if (streamAudio == 2) {
            flag = 7;
        }
        // Always adjusts the music stream (3) by one step, as raiseMusicVolume does, with the
        // vibrate flag (16) added. The resolved stream only chooses the flags.
        this.audioManager.adjustStreamVolume(3, -1, flag | 16);
    }

    // Voice call stream during calls, music stream while music plays, ring stream otherwise
    private int resolveStreamType() {
        int mode = this.audioManager.getMode();
        int streamAudio = 0;
        // Modes 2 and 3 are a call or communication, which use stream 0.
        if (mode != 2) {
            if (!(mode == 3)) {
                streamAudio = 3;
                if (mode != 0 || !this.audioManager.isMusicActive()) {
                    streamAudio = 2;
                }
            }
        }
        Log.e("XXXXXX", "Mode = " + mode + " streamAudio = " + streamAudio);
        return streamAudio;
    }
}
