package brarilio.segment;

import android.content.Context;

final class SdkInitTask implements Runnable {

    private Context context;
    private String modelAsset;
    private String paramsAsset;
    private String path;

    /**
     * path receives the screen name from initSDKFromAsset and is passed as the second argument of
     * SegmentSdk.init, which stores it in TLSegment.modelPath.
     */
    SdkInitTask(Context context, String modelAsset, String paramsAsset, String path) {
        this.context = context;
        this.modelAsset = modelAsset;
        this.paramsAsset = paramsAsset;
        this.path = path;
    }

    @Override
    public final void run() {
        String modelPath = BrariLioSegment.copyAssetToFile(this.context, this.modelAsset);
        String paramsPath = BrariLioSegment.copyAssetToFile(this.context, this.paramsAsset);
        SegmentSdk.init(this.context, this.path, modelPath, paramsPath);
        BrariLioSegment.initThread = null;
    }
}
