/*
 * Reports progress while assets are added, then the resulting layers and a success flag.
 */
package com.lansosdk.box;

import java.util.List;

public interface OnAddAssetProgressListener {
    void onAddAssetProgress(int index, int add, int all);

    void onAddAssetCompleted(List<LSOLayer> layers, boolean success);
}
