// Stand-in for the speech (TTS) server of the map (MapConfigManager's dxttsServerUrl), which cannot
// be reached from here; speech synthesis is a renderer, so this plain stand-in only makes playable
// audio from the request. This file: the audio of model.VoicePlayer's prompts.
package server.map;

import java.io.ByteArrayOutputStream;

/**
 * GET (signed) appid, appkey, apiSecret, src, v and text: answers a WAV file (8 kHz, 16-bit mono)
 * with one short tone per character of the text, its pitch taken from the character, so the
 * length of the audio follows the text. VoicePlayer caches it under its .mp3 name and plays it;
 * the player reads the container from the bytes, not from the name.
 */
final class TtsApi {

    private static final int RATE = 8000;
    /** Milliseconds of tone and of the pause after it, per character. */
    private static final int TONE_MS = 120;
    private static final int PAUSE_MS = 30;

    Reply speak(Req req) {
        String text = req.param("text");
        if (text.isEmpty() || req.param("appid").isEmpty()) {
            return Reply.fail(400, "no text");
        }
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        text.codePoints().forEach(c -> {
            double hz = 300 + (c % 40) * 15;
            for (int i = 0; i < RATE * TONE_MS / 1000; i++) {
                short s = (short) (8000 * Math.sin(2 * Math.PI * hz * i / RATE));
                pcm.write(s & 0xff);
                pcm.write((s >> 8) & 0xff);
            }
            for (int i = 0; i < RATE * PAUSE_MS / 1000 * 2; i++) {
                pcm.write(0);
            }
        });
        return Reply.bytes("audio/wav", wav(pcm.toByteArray()));
    }

    /** The RIFF/WAVE container around 16-bit mono PCM samples. */
    static byte[] wav(byte[] pcm) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes());
        int32(out, 36 + pcm.length);
        out.writeBytes("WAVEfmt ".getBytes());
        int32(out, 16);
        int16(out, 1);
        int16(out, 1);
        int32(out, RATE);
        int32(out, RATE * 2);
        int16(out, 2);
        int16(out, 16);
        out.writeBytes("data".getBytes());
        int32(out, pcm.length);
        out.writeBytes(pcm);
        return out.toByteArray();
    }

    private static void int32(ByteArrayOutputStream out, int v) {
        int16(out, v & 0xffff);
        int16(out, (v >>> 16) & 0xffff);
    }

    private static void int16(ByteArrayOutputStream out, int v) {
        out.write(v & 0xff);
        out.write((v >>> 8) & 0xff);
    }
}
