// Stand-in for the Tencent IM SDK (client of a server, with native libraries; cannot run here).
package com.tencent.imsdk;

/**
 * Keeps a sound element's uuid, path, data size and duration as plain settable fields.
 */
public class TIMSoundElem extends TIMElem {
    private String uuid;
    private String path;
    private long dataSize;
    private long duration;

    public TIMSoundElem() {
        super(TIMElemType.Sound);
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDataSize() {
        return dataSize;
    }

    public void setDataSize(long dataSize) {
        this.dataSize = dataSize;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
