// Stand-in for the Walle channel reader (not served): reads the channel map (JSON) from the APK signing block, or null when there is none.
package com.meituan.android.walle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Only getMap is offered here; Walle's reader also has get, which returns a ChannelInfo.
 */
public final class ChannelReader {
    private static final int CHANNEL_BLOCK_ID = 0x71777777;

    public static Map<String, String> getMap(File apk) {
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            // End of central directory: 22 bytes plus a comment of up to 65535 bytes.
            int tailSize = (int) Math.min(file.length(), 22 + 0xffff);
            ByteBuffer tail = read(file, file.length() - tailSize, tailSize);
            int eocd = tailSize - 22;
            while (eocd >= 0 && !(tail.getInt(eocd) == 0x06054b50 && (tail.getShort(eocd + 20) & 0xffff) == tailSize - 22 - eocd)) {
                eocd--;
            }
            if (eocd < 0) {
                return null;
            }
            long centralDirOffset = tail.getInt(eocd + 16) & 0xffffffffL;
            if (centralDirOffset < 32) {
                return null;
            }
            // Signing block: size, id-value pairs, size again, magic; it ends where the central directory starts.
            ByteBuffer footer = read(file, centralDirOffset - 24, 24);
            if (!new String(footer.array(), 8, 16, StandardCharsets.US_ASCII).equals("APK Sig Block 42")) {
                return null;
            }
            long blockSize = footer.getLong(0);
            if (blockSize < 24 || blockSize > centralDirOffset - 8) {
                return null;
            }
            ByteBuffer pairs = read(file, centralDirOffset - blockSize, (int) (blockSize - 24));
            while (pairs.remaining() >= 12) {
                long length = pairs.getLong();
                int id = pairs.getInt();
                if (length < 4 || length - 4 > pairs.remaining()) {
                    return null;
                }
                byte[] value = new byte[(int) (length - 4)];
                pairs.get(value);
                if (id == CHANNEL_BLOCK_ID) {
                    JSONObject json = new JSONObject(new String(value, StandardCharsets.UTF_8));
                    Map<String, String> map = new HashMap<>();
                    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        map.put(key, json.getString(key));
                    }
                    return map;
                }
            }
            return null;
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    private static ByteBuffer read(RandomAccessFile file, long position, int size) throws IOException {
        byte[] bytes = new byte[size];
        file.seek(position);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
