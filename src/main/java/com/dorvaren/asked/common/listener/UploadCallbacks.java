/*
 * Upload listener that receives progress percentages, removal, the uploaded ImageDTO results, and
 * two separate error paths.
 */
package com.dorvaren.asked.common.listener;

import com.dorvaren.asked.dto.common.ImageDTO;
import com.dorvaren.asked.network.AKException;

import java.util.List;

public interface UploadCallbacks {
    void onProgressUpdate(int percentage);

    void onRemove();

    void onFinish(List<ImageDTO> responses);

    void onAKError(AKException ex);

    void onFinalError(Throwable t);
}
