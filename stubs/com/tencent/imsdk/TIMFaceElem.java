// Stand-in for the Tencent IM SDK (client of a server, with native libraries; cannot run here).
package com.tencent.imsdk;

public class TIMFaceElem extends TIMElem {
    private int index;

    public TIMFaceElem() {
        super(TIMElemType.Face);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
