package com.bravoria.assistive.touch.TouchPanel.controller;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

public class SoundController {
    private AudioManager audioManager;

    public SoundController(Context context) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        this.audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
    }

    public int getRingerMode() {
        return this.audioManager.getRingerMode();
    }

    /**
     * Cycles normal to vibrate to silent and back to normal, as the ringer modes count down.
     */
    public void cycleRingerMode() {
        if (this.audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            this.audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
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
        // The ring stream adds allowing ringer mode changes and playing a sound to showing the UI
        // and vibrating.
        if (streamType == AudioManager.STREAM_RING) {
            flag = AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_ALLOW_RINGER_MODES | AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_VIBRATE;
        } else {
            flag = AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_VIBRATE;
        }
        this.audioManager.setStreamVolume(streamType, volume, flag);
    }

    private void raiseMusicVolume() {
        int flag;
        if (resolveStreamType() == AudioManager.STREAM_RING) {
            flag = AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_ALLOW_RINGER_MODES | AudioManager.FLAG_PLAY_SOUND;
        } else {
            flag = AudioManager.FLAG_SHOW_UI;
        }
        // Always adjusts the music stream by one step. The resolved stream only chooses the
        // flags.
        this.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, flag);
    }

    private void lowerMusicVolume() {
        int streamAudio = resolveStreamType();
        int flag = AudioManager.FLAG_SHOW_UI;
        if (streamAudio == AudioManager.STREAM_RING) {
            flag = AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_ALLOW_RINGER_MODES | AudioManager.FLAG_PLAY_SOUND;
        }
        // Always adjusts the music stream by one step, as raiseMusicVolume does, with the
        // vibrate flag added. The resolved stream only chooses the flags.
        this.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, flag | AudioManager.FLAG_VIBRATE);
    }

    // Voice call stream during calls, music stream while music plays, ring stream otherwise
    private int resolveStreamType() {
        int mode = this.audioManager.getMode();
        int streamAudio = AudioManager.STREAM_VOICE_CALL;
        // A call or communication uses the voice call stream.
        if (mode != AudioManager.MODE_IN_CALL) {
            if (!(mode == AudioManager.MODE_IN_COMMUNICATION)) {
                streamAudio = AudioManager.STREAM_MUSIC;
                if (mode != AudioManager.MODE_NORMAL || !this.audioManager.isMusicActive()) {
                    streamAudio = AudioManager.STREAM_RING;
                }
            }
        }
        Log.e("XXXXXX", "Mode = " + mode + " streamAudio = " + streamAudio);
        return streamAudio;
    }
}
