// Stand-in for the maker's ad module (its GDT platform); the ad services are not rebuilt.
package com.daltedex.ads.platform.impl.gdt;

/**
 * Events of a GDT reward video. Every method does nothing unless overridden.
 */
public abstract class AbsGdtRewardAdCall {

    public void onGDTVideoCached(GdtRewardRaw raw) {
    }

    public void onGDTADLoad(GdtRewardRaw raw) {
    }

    public void onGDTADShow(GdtRewardRaw raw) {
    }

    public void onGDTADExpose(GdtRewardRaw raw) {
    }

    public void onGDTReward(GdtRewardRaw raw) {
    }

    public void onGDTADClick(GdtRewardRaw raw) {
    }

    public void onGDTADClose(GdtRewardRaw raw) {
    }
}
