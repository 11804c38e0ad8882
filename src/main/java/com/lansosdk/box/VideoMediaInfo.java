/*
 * Probes an mp4 file with jcodec's MP4 demuxer and keeps what it learns in fields. Construct it
 * with a path, call prepare, then read the getters and public fields. Before prepare, or when
 * prepare fails early, the numbers stay 0 and vPixelFmt stays null. Only the first video track is
 * examined, and audio is recorded only as present or absent.
 */
package com.lansosdk.box;

import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;

import java.io.File;
import java.util.List;

/**
 * The media probe: size, duration, frame rate, rotation, pixel format and sound of an mp4 file.
 */
public class VideoMediaInfo {

    private final String path;
    private int width;
    private int height;
    private boolean video;
    private boolean audio;

    /**
     * Seconds.
     */
    public float vDuration;
    public float vFrameRate;
    public float vRotateAngle;
    /**
     * In ffmpeg's names ("yuv420p"); null when the file does not tell.
     */
    public String vPixelFmt;

    public VideoMediaInfo(String path) {
        this.path = path;
    }

    /**
     * Reads the file; false when it is missing or not an mp4 with a video or sound track.
     */
    public boolean prepare() {
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        // try-with-resources closes the channel on every exit, including when the demuxer throws.
        try (SeekableByteChannel channel = NIOUtils.readableChannel(new File(path))) {
            MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(channel);
            List<DemuxerTrack> videoTracks = demuxer.getVideoTracks();
            audio = !demuxer.getAudioTracks().isEmpty();
            video = !videoTracks.isEmpty();
            if (video) {
                DemuxerTrackMeta meta = videoTracks.get(0).getMeta();
                VideoCodecMeta codecMeta = meta.getVideoCodecMeta();
                width = codecMeta.getSize().getWidth();
                height = codecMeta.getSize().getHeight();
                vPixelFmt = pixelFormat(codecMeta.getColor());
                vDuration = (float) meta.getTotalDuration();
                // Frames over seconds, e.g. 300 frames in 10.0 s gives 30 fps; a zero duration
                // leaves the rate at 0 instead of dividing by zero.
                vFrameRate = vDuration > 0 ? meta.getTotalFrames() / vDuration : 0;
                vRotateAngle = rotation(meta.getOrientation());
            }
            // A file with only a sound track still counts as readable, with width, height and the
            // video fields left at 0.
            return video || audio;
        } catch (Exception e) {
            LSOLog.e("VideoMediaInfo: cannot read " + path, e);
            return false;
        }
    }

    /**
     * Maps jcodec colour spaces to ffmpeg pixel-format names; any other space gives null.
     */
    private static String pixelFormat(ColorSpace color) {
        if (color == ColorSpace.YUV420) return "yuv420p";
        if (color == ColorSpace.YUV420J) return "yuvj420p";
        if (color == ColorSpace.YUV422) return "yuv422p";
        if (color == ColorSpace.YUV422J) return "yuvj422p";
        if (color == ColorSpace.YUV444) return "yuv444p";
        if (color == ColorSpace.YUV444J) return "yuvj444p";
        return null;
    }

    /**
     * Turns the track orientation into degrees; anything but the three turned cases gives 0.
     */
    private static float rotation(DemuxerTrackMeta.Orientation orientation) {
        if (orientation == DemuxerTrackMeta.Orientation.D_90) return 90;
        if (orientation == DemuxerTrackMeta.Orientation.D_180) return 180;
        if (orientation == DemuxerTrackMeta.Orientation.D_270) return 270;
        return 0;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean hasVideo() {
        return video;
    }

    public boolean hasAudio() {
        return audio;
    }

    public long getDurationUs() {
        // Seconds to microseconds, truncated toward zero: 2.5 s gives 2500000.
        return (long) (vDuration * 1000000L);
    }

    public long getFrameIntervalUs() {
        // Microseconds per frame, e.g. 25 fps gives 40000. A rate of 0 makes the float division
        // infinite, which the long cast turns into Long.MAX_VALUE.
        return (long) (1000000 / vFrameRate);
    }

    @Override
    public String toString() {
        return "VideoMediaInfo " + path + " " + width + "x" + height + " " + vDuration + "s " + vFrameRate
                + "fps " + vPixelFmt + " rotate " + vRotateAngle + (audio ? " with" : " without") + " audio";
    }
}
