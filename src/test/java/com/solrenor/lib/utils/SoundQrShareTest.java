/*
 * Checks MediaUtil's message and call sounds through Robolectric's MediaPlayer shadow, round-trips
 * a QR bitmap through ZXing's reader, and catches the chooser intent that FIMUtils.share starts.
 * Native graphics mode makes the bitmap hold real drawn pixels, which the decode step depends on.
 * MediaUtil keeps its current player and resource id in static fields, and each play replaces
 * them.
 */
package com.solrenor.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.solrenor.R;
import com.solrenor.lib.fim.FIMUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/** Message and call sounds, the group QR image and sharing a text. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoundQrShareTest {

    @Test
    public void messageSoundPlaysOnceAndTheCallSoundRingsUntilStopped() {
        // Every source reports a 200 ms duration and no prepare delay, so 300 ms of idle time is
        // longer than one play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        MediaUtil.playMsg();
        MediaPlayer msg = MediaUtil.mMediaPlayer;
        assertEquals(R.raw.msg, MediaUtil.mResId);
        assertTrue(msg.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The message sound played once and ended on its own.
        assertFalse(msg.isPlaying());

        MediaUtil.playCall();
        MediaPlayer call = MediaUtil.mMediaPlayer;
        assertEquals(R.raw.call, MediaUtil.mResId);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Still playing after 300 ms against a 200 ms length, so the call sound starts over
        // instead of ending.
        assertTrue(call.isPlaying());
        // a message sound during the ringing stops the call sound
        MediaUtil.playMsg();
        assertFalse(call.isPlaying());
        MediaUtil.stop();
        // stop() leaves no player held.
        assertNull(MediaUtil.mMediaPlayer);
    }

    @Test
    public void groupQrImageEncodesItsText() throws Exception {
        String text = "group:1042:8f3a";
        // H is ZXing's highest error correction level.
        Bitmap qr = QRCodeUtil.createQRCodeBitmap(text, 240, 240, "UTF-8", "H", "1", Color.BLACK, Color.WHITE);
        int[] pixels = new int[240 * 240];
        // Copies the ARGB pixels so ZXing can read them as luminance and binarize them before
        // decoding.
        qr.getPixels(pixels, 0, 240, 0, 0, 240, 240);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(240, 240, pixels)));
        assertEquals(text, new QRCodeReader().decode(image).getText());
        // Empty text yields no bitmap at all.
        assertNull(QRCodeUtil.createQRCodeBitmap("", 240, 240, "UTF-8", "H", "1", Color.BLACK, Color.WHITE));
    }

    @Test
    public void shareStartsASendIntentWithTheText() {
        FIMUtils.share("Reds 1-0 Blues, watch live");
        // The start is recorded on the application's shadow.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the ACTION_SEND intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(send);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Reds 1-0 Blues, watch live", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
