package com.lansosdk.box;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the video engine's encoder. It encodes no pictures: the output file holds a header
 * (width, height, frame rate as ints) and one record per encoded frame, its pts as a long, which
 * com.lansosdk.BridaTixAe.decoder.FrameReader reads back.
 */
public class SegmentEncoder {

    private DataOutputStream out;
    private long lastPtsUs = -1;

    public void init() {
    }

    public boolean prepare(int width, int height, int bitRate, int frameRate, String path) {
        try {
            out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path)));
            out.writeInt(width);
            out.writeInt(height);
            out.writeInt(frameRate);
            return true;
        } catch (IOException e) {
            LSOLog.e("SegmentEncoder: cannot write " + path, e);
            return false;
        }
    }

    public void setupEgl() {
    }

    public void start() {
    }

    public void encodeFrame(long ptsUs) throws IOException {
        out.writeLong(ptsUs);
        lastPtsUs = ptsUs;
    }

    public void update() {
    }

    /**
     * Flushes the output; the pts of the last encoded frame, -1 when none was.
     */
    public long finishEncode() throws IOException {
        out.flush();
        return lastPtsUs;
    }

    public void release() throws IOException {
        if (out != null) {
            out.close();
            out = null;
        }
    }
}
