/*
 * Acts on the download thread's status for one cached voice file, on the looper passed in. A
 * loading-status message hands the file path to the player for playback. Any other status logs the
 * code and renames the file to "temp" in the cache directory, so the file is not played.
 */
package com.evvavio.model;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.velsanix.foundation.utils.AppConfig;

import java.io.File;

// Plays the voice file once downloaded; on failure moves the file aside
class DownloadHandler extends Handler {

    final File voiceFile;

    final VoicePlayer player;

    final String sourcePath;

    final String cacheDir;

    DownloadHandler(VoicePlayer vp, Looper lp, String path, File fl, String cachePath) {
        super(lp);
        this.player = vp;
        this.sourcePath = path;
        this.voiceFile = fl;
        this.cacheDir = cachePath;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == AppConfig.STATUS_LOADING) {
            player.prepareSound(sourcePath);
        } else if (msg.what == AppConfig.UNSET_STATE) {
            Log.e("speak", "downloadVoice:msg.what=" + msg.what);
            voiceFile.renameTo(new File(cacheDir + "temp"));
        } else {
            Log.e("speak", "downloadVoice:msg.what=" + msg.what);
            voiceFile.renameTo(new File(cacheDir + "temp"));
        }
    }
}
