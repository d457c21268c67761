/*
 * When SoundPool reports load status 0, plays the player's most recently loaded sound, not the
 * soundId argument, and stores the stream id so it can be stopped later.
 */
package com.evvavio.model;

import android.media.SoundPool;

class LoadCompleteListener implements SoundPool.OnLoadCompleteListener {

    final VoicePlayer player;

    LoadCompleteListener(VoicePlayer player) {
        this.player = player;
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int soundId, int status) {
        if (status == 0) {
            player.playingStreamId = player.soundPool.play(player.loadedSoundId, 1, 1, 1, 0, 1);
        }
    }
}
