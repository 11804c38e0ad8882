/*
 * A Runnable that calls GpuSegmenter.releaseResources, so releaseSafely can run the cleanup on its
 * executor thread.
 */
package brarilio.segment;

final class GpuCleanupTask implements Runnable {

    private GpuSegmenter owner;

    GpuCleanupTask(GpuSegmenter owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.releaseResources();
    }
}
