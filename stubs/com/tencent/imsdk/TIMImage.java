// Stand-in for the Tencent IM SDK (client of a server, with native libraries; cannot run here): one stored variant of a received image.
package com.tencent.imsdk;

public class TIMImage {
    private final TIMImageType type;
    private final String uuid;
    private final String url;
    private final long size;
    private final long width;
    private final long height;

    public TIMImage(TIMImageType type, String uuid, String url, long size, long width, long height) {
        this.type = type;
        this.uuid = uuid;
        this.url = url;
        this.size = size;
        this.width = width;
        this.height = height;
    }

    public TIMImageType getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }

    public String getUrl() {
        return url;
    }

    public long getSize() {
        return size;
    }

    public long getWidth() {
        return width;
    }

    public long getHeight() {
        return height;
    }
}
