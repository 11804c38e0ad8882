/*
 * Background work for initSDKFromAsset. It copies both assets into app storage, initializes
 * SegmentSdk with the copied paths, and then clears BrariLioSegment.initThread so checkInit stops
 * waiting.
 */
package brarilio.segment;

import android.content.Context;

final class SdkInitTask implements Runnable {

    private Context context;
    private String modelAsset;
    private String paramsAsset;
    private String screenName;

    /**
     * screenName comes from initSDKFromAsset and is passed as the second argument of
     * SegmentSdk.init, which stores it in TLSegment.screenName.
     */
    SdkInitTask(Context context, String modelAsset, String paramsAsset, String screenName) {
        this.context = context;
        this.modelAsset = modelAsset;
        this.paramsAsset = paramsAsset;
        this.screenName = screenName;
    }

    @Override
    public final void run() {
        // Copy errors are only printed inside copyAssetToFile, so init may receive a path to a
        // missing or partial file.
        String modelPath = BrariLioSegment.copyAssetToFile(this.context, this.modelAsset);
        String paramsPath = BrariLioSegment.copyAssetToFile(this.context, this.paramsAsset);
        SegmentSdk.init(this.context, this.screenName, modelPath, paramsPath);
        // Cleared only after init returns; checkInit also clears it after joining.
        BrariLioSegment.initThread = null;
    }
}
