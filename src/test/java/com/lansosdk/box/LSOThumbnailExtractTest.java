/*
 * Drives LSOThumbnailExtract against Robolectric's shadow media extractor and codec. sampleExtract
 * registers seg1.mp4's video track and a pass-through decoder, whose latch controls when decoding
 * may go on. The cases check four thumbnails fitted to 192x144, that a second start is ignored
 * while a run is going but works after it, and the failure paths: constructor exceptions, and
 * error 1209 when the track is not registered.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.media.MediaFormat;

import com.bridatix.sdk.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LSOThumbnailExtractTest {

    /**
     * Four thumbnails of the sample, with the host's part: the video track, and a decoder that
     * decodes once decoding is let go.
     */
    private static LSOThumbnailExtract sampleExtract(CountDownLatch decoding) throws Exception {
        String video = TestSupport.mediaFile("seg1.mp4");
        LSOThumbnailExtract extract = new LSOThumbnailExtract(video, 4);
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 160, 120);
        // The format takes its duration from the extract, so the shadow track matches what the
        // extract read from the file.
        format.setLong(MediaFormat.KEY_DURATION, extract.getDurationUs());
        // Registers the track under the file's data source with 50 KiB of sample data, so the
        // extractor can read it for this path.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video), format, new byte[50 * 1024]);
        // The decoder copies each input buffer to its output once the latch is open. A latch of 0
        // passes straight through, and a latch of 1 holds decoding until countDown.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> {
            try {
                decoding.await();
            } catch (InterruptedException e) {
                // The codec callback cannot throw a checked exception, so an interrupt is rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
            out.put(in);
        }));
        return extract;
    }

    @Test
    public void extractsTheAskedNumberOfThumbnailsFittedIntoTheBox() throws Exception {
        LSOThumbnailExtract extract = sampleExtract(new CountDownLatch(0));
        // The 160x120 video scaled by 1.2 gives 192x144, keeping its 4:3 shape.
        assertEquals(192, extract.getThumbnailWidth());
        assertEquals(144, extract.getThumbnailHeight());

        List<Bitmap> thumbnails = new ArrayList<>();
        boolean[] completed = {false};
        extract.setOnBridaTixSDKThumbnailBitmapListener(new OnBridaTixSDKThumbnailBitmapListener() {
            @Override public void onThumbnailBitmap(Bitmap bitmap) { thumbnails.add(bitmap); }
            @Override public void onCompleted(boolean finished) { completed[0] = finished; }
        });
        extract.start();
        // Waits until onCompleted reports true, by which time all thumbnails have been delivered.
        TestSupport.idleUntil(() -> completed[0]);
        assertEquals(4, thumbnails.size());
        for (Bitmap thumbnail : thumbnails) {
            assertEquals(192, thumbnail.getWidth());
            assertEquals(144, thumbnail.getHeight());
        }
    }

    @Test
    public void startsOneRunAtATimeAndStartsAgainAfterIt() throws Exception {
        // Holds the decoder so the first run is still going when start is called the second time.
        CountDownLatch decoding = new CountDownLatch(1);
        LSOThumbnailExtract extract = sampleExtract(decoding);
        int[] thumbnails = {0}, completions = {0};
        extract.setOnBridaTixSDKThumbnailBitmapListener(new OnBridaTixSDKThumbnailBitmapListener() {
            @Override public void onThumbnailBitmap(Bitmap bitmap) { thumbnails[0]++; }
            @Override public void onCompleted(boolean finished) { completions[0]++; }
        });
        extract.start();
        extract.start(); // ignored: a run is going
        decoding.countDown();
        TestSupport.idleUntil(() -> completions[0] == 1);
        // Leaves time for any second run to report; one completion and four thumbnails show that
        // the second start did nothing.
        TestSupport.idleFor(100);
        assertEquals(1, completions[0]);
        assertEquals(4, thumbnails[0]);

        extract.start(); // a new run after the first one
        TestSupport.idleUntil(() -> completions[0] == 2);
        // The new run adds four more thumbnails, making 8.
        assertEquals(8, thumbnails[0]);
    }

    @Test
    public void noVideoOrNoCountThrowsAndAnExtractorErrorIsReported() throws Exception {
        // An empty temporary file with an mp4 name holds no video, so the constructor throws; a
        // count of 0 also throws.
        File text = File.createTempFile("text", ".mp4");
        assertThrows(Exception.class, () -> new LSOThumbnailExtract(text.getPath(), 4));
        String video = TestSupport.mediaFile("seg1.mp4");
        assertThrows(Exception.class, () -> new LSOThumbnailExtract(video, 0));

        LSOThumbnailExtract extract = new LSOThumbnailExtract(video, 4); // its track is not registered
        int[] error = {0};
        boolean[] completed = {false};
        extract.setOnBridaTixSDKErrorListener(code -> error[0] = code);
        extract.setOnBridaTixSDKThumbnailBitmapListener(new OnBridaTixSDKThumbnailBitmapListener() {
            @Override public void onThumbnailBitmap(Bitmap bitmap) { }
            @Override public void onCompleted(boolean finished) { completed[0] = finished; }
        });
        extract.start();
        // Even when extraction fails, onCompleted is called with true, so waiting on it also
        // covers the error case.
        TestSupport.idleUntil(() -> completed[0]);
        // With no track registered for the path in the shadow extractor, extraction fails and the
        // error listener gets 1209.
        assertEquals(1209, error[0]);
    }
}
