/*
 * Enum singleton holding one IHeaderDecorate, which is null until setHeaderDecorate runs and is
 * replaced by each later set.
 */
package com.example.lib_bridging_gift.utils.transport;

public enum GlobalDecorateManager {
    INSTANCE;
    private IHeaderDecorate mIHeaderDecorate;

    public IHeaderDecorate getHeaderDecorate() {
        return mIHeaderDecorate;
    }

    public void setHeaderDecorate(IHeaderDecorate headerDecorate) {
        this.mIHeaderDecorate = headerDecorate;
    }

}
