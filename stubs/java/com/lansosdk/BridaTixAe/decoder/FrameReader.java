package com.lansosdk.BridaTixAe.decoder;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the engine's frame decoder of a processed output. It reads back the frame records
 * that com.lansosdk.box.SegmentEncoder wrote; it decodes no pictures, so the byte buffer is left
 * as it is.
 */
public class FrameReader {

    private static final Map<Long, FrameReader> readers = new ConcurrentHashMap<>();
    private static final AtomicLong nextHandle = new AtomicLong(1);

    private final long[] frames;
    private int position = 0;

    private FrameReader(long[] frames) {
        this.frames = frames;
    }

    /**
     * A handle to the output file's frames; 0 when it cannot be read.
     */
    public static long open(String path) {
        List<Long> pts = new ArrayList<>();
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            in.readInt();
            in.readInt();
            in.readInt();
            while (true) {
                pts.add(in.readLong());
            }
        } catch (EOFException end) {
            long handle = nextHandle.getAndIncrement();
            readers.put(handle, new FrameReader(pts.stream().mapToLong(Long::longValue).toArray()));
            return handle;
        } catch (IOException e) {
            return 0;
        }
    }

    public static boolean isEnd(long handle) {
        FrameReader reader = readers.get(handle);
        return reader == null || reader.position >= reader.frames.length;
    }

    public static void close(long handle) {
        readers.remove(handle);
    }

    /**
     * With timeUs of 0 or more, seeks to the last frame at or before it and returns -1, as no
     * frame is out yet; with -1, returns the next frame's pts, or -1 at the end.
     */
    public static long readFrame(long handle, long timeUs, byte[] frame) {
        FrameReader reader = readers.get(handle);
        if (reader == null) {
            return -1;
        }
        if (timeUs >= 0) {
            reader.position = 0;
            while (reader.position + 1 < reader.frames.length && reader.frames[reader.position + 1] <= timeUs) {
                reader.position++;
            }
            return -1;
        }
        return reader.position < reader.frames.length ? reader.frames[reader.position++] : -1;
    }
}
