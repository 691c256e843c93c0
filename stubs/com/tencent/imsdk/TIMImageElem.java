// Stand-in for the Tencent IM SDK (client of a server, with native libraries; cannot run here): the server adds the stored image variants.
package com.tencent.imsdk;

import java.util.ArrayList;

public class TIMImageElem extends TIMElem {
    private final ArrayList<TIMImage> imageList = new ArrayList<>();

    public TIMImageElem() {
        super(TIMElemType.Image);
    }

    public ArrayList<TIMImage> getImageList() {
        return imageList;
    }

    public void addImage(TIMImage image) {
        imageList.add(image);
    }
}
