// Stand-in for the IGAWorks adpopcorn SDK, which is not served here: a plain stand-in that never grants a reward.
package com.igaworks.adpopcorn.interfaces;

import com.igaworks.adpopcorn.cores.model.APClientRewardItem;

public interface IAPClientRewardCallbackListener {

    void onGetRewardInfo(boolean isSuccess, String resultMsg, APClientRewardItem[] items);

    void onDidGiveRewardItemResult(boolean isSuccess, String resultMsg, int resultCode, String completedRewardKey);
}
