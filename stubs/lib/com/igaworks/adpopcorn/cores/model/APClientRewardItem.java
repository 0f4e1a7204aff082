// Stand-in for the IGAWorks adpopcorn SDK, which is not served here: a plain stand-in; no item is ever made.
package com.igaworks.adpopcorn.cores.model;

/**
 * A reward the offer wall says is due.
 */
public interface APClientRewardItem {

    String getCampaignKey();

    String getCampaignTitle();

    String getRTID();

    long getRewardQuantity();

    void didGiveRewardItem();
}
