/*
 * Filters a text against a keyword table fetched by url and answers a React Native promise.
 * replaceWords moves the work to an RxJava io thread. loadTable makes the table for that url
 * current, from the cached file or else by download, and builds a character trie from it. The text
 * is then scanned left to right with matchLength for the longest keys. A hit whose entry has level
 * 1 resolves the promise with level 1; otherwise hit keys with a label are swapped in and the
 * promise resolves with level 2. The table, trie and url are static and shared by all calls.
 */
package com.cyrilix.tiaotiaotang.modules.staticdata;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;
import com.cyrilix.device.FileUtil;
import com.cyrilix.device.Logger;
import com.cyrilix.tiaotiaotang.modules.level.LevelInfo;
import com.cyrilix.tiaotiaotang.modules.staticfile.StaticTableStore;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class StaticDataLoader {

    /**
     * Keyword table of the current url, keyed by entry key; assigned only together with trie and
     * currentUrl under the class lock.
     */
    private static volatile Map<String, LevelInfo> entries;
    /**
     * Url whose table is loaded; loadTable returns at once when asked for this url again.
     */
    private static volatile String currentUrl;
    /**
     * Trie built from entries: nested maps keyed by Character, where each node also holds "isEnd",
     * set to "1" where a key ends. matchLength reads it without the lock.
     */
    private static volatile Map trie;

    public static void replaceWords(String url, String words, Promise promise, Context context, OkHttpClient client) {
        // The promise carries the result; the Completable only moves the work off the caller's
        // thread onto the io scheduler.
        Completable.create(e -> {
            StaticDataLoader.replaceWordsInternal(url, context, client, promise, words, e);
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe();
    }

    private static void replaceWordsInternal(String url, Context context, OkHttpClient client, Promise promise, String words, CompletableEmitter e) {
        boolean sucess = StaticDataLoader.loadTable(url, context, client);
        if (!sucess) {
            // On a failed load the promise is rejected with code "0", and the emitter is still
            // completed.
            promise.reject("0", "load data fail");
            e.onComplete();
            return;
        }

        Set<String> replaceKeys = new HashSet<>();
        // Greedy left-to-right scan: at each start it takes the longest key of two or more chars,
        // then jumps past it. With key "abc" and text "xabcd", start 1 gives length 3, start
        // becomes 3, and the loop's increment resumes at 4.
        for (int start = 0; start < words.length(); start++) {
            int len = matchLength(words, start);
            if (len > 0) {
                replaceKeys.add(words.substring(start, start + len));
                start += len - 1;
            }
        }

        // gen replace dict
        Map<String, String> replaceMap = new HashMap<>();
        for (String key : replaceKeys) {
            // A hit ends on a key of the trie, so it is an entry key unless another table was
            // loaded meanwhile; a hit not found is skipped.
            LevelInfo info = entries.get(key);
            if (info != null) {
                // The first level-1 hit ends the call with level 1 and an empty text, and no
                // replacing is done.
                if (1 == info.level) {
                    promise.resolve(createResult(info.level, ""));
                    e.onComplete();
                    return;
                } else {
                    replaceMap.put(info.key, info.label);
                }
            }
        }

        // replace words
        String newWords = applyReplacements(words, replaceKeys, replaceMap);

        // Level 2 is returned even when no key matched; the text then comes back unchanged.
        promise.resolve(createResult(2, newWords));
        e.onComplete();
    }

    private static WritableMap createResult(int level, String replace) {
        WritableMap map = Arguments.createMap();
        map.putInt("level", level);
        map.putString("replace", replace);
        return map;
    }

    /**
     * Returns true once the table for url is current, and false on a parse or network failure,
     * which leaves the previous table in place.
     */
    private static boolean loadTable(String url, Context context, OkHttpClient client) {
        synchronized (StaticDataLoader.class) {
            // Only this check holds the lock. Loading runs outside it, and the three fields are
            // assigned together afterwards.
            if (TextUtils.equals(currentUrl, url)) {
                return true;
            }
        }

        File cacheFile = StaticTableStore.cacheFile(context, url);
        // An existing cache file is used without contacting the server; only a missing file leads
        // to a download.
        if (cacheFile.exists()) {
            Logger.d("ReactNative", "[static_data] local read url:%s, save:%s", url, cacheFile.getName());
            Map<String, LevelInfo> table = StaticTableStore.parseTable(FileUtil.readString(cacheFile, "UTF-8"));
            // A cached file that does not parse fails the load; the table in use stays.
            if (table == null) {
                return false;
            }
            // The trie is built before the lock is taken, so the lock covers only the three
            // assignments.
            Map forest = buildTrie(table);
            synchronized (StaticDataLoader.class) {
                entries = table;
                trie = forest;
                currentUrl = url;
                return true;
            }
        }

        Logger.d("ReactNative", "[static_data] download url:%s, save:%s", url, cacheFile.getName());
        Request request = new Request.Builder().url(url).addHeader("Content-Type", "application/json; charset=utf-8")
                .get().build();

        try {
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                try {
                    String value = response.body().string();
                    // The raw body is written to the cache before it is parsed, so later loads of
                    // this url read it from disk.
                    FileUtil.writeString(cacheFile, value, "UTF-8");
                    Map<String, LevelInfo> table = StaticTableStore.parseTable(value);
                    Map forest = buildTrie(table);
                    synchronized (StaticDataLoader.class) {
                        entries = table;
                        trie = forest;
                        currentUrl = url;
                    }
                    Logger.i("ReactNative", "[static_data] onResponse success url:%s, save:%s", url, cacheFile.getName());
                    return true;
                } catch (Exception e) {
                    Logger.w("ReactNative", "[static_data] onResponse parse fail url:%s, save:%s, e:%s", url, cacheFile.getName(), e.toString());
                    return false;
                }

            } else {
                // The unsuccessful response is closed here; its message is read afterwards for the
                // log.
                response.close();
                Logger.w("ReactNative", "[static_data] onFailure url:%s, save:%s, e:%s", url, cacheFile.getName(), response.message());
                return false;
            }
        } catch (Exception e) {
            Logger.w("ReactNative", "[static_data] request fail url:%s, save:%s, e:%s", url, cacheFile.getName(), e.toString());
            return false;
        }
    }

    /**
     * @param entries
     *            关键词集合
     * @return 转化好的树
     */
    private static Map buildTrie(Map<String, LevelInfo> entries) {
        // Shared prefixes share nodes: keys "ab" and "ac" give root {a:{isEnd:"0", b:{isEnd:"1"},
        // c:{isEnd:"1"}}}. The root itself has no isEnd.
        Map forest = new HashMap(entries.size());
        for (String key : entries.keySet()) {
            // 每个关键词的唯一根节点
            Map currentNode = forest;
            for (int i = 0; i < key.length(); i++) {
                // 获取每个字
                char character = key.charAt(i);
                // 获取该结点
                Object tmpNode = currentNode.get(character);
                if (tmpNode != null) {// 找到具有相同路径的节点(或者是根结点)
                    currentNode = (Map) tmpNode;
                } else {// 没有该结点的情况下
                    Map<String, String> tmp = new HashMap<>();
                    tmp.put("isEnd", "0");
                    currentNode.put(character, tmp);
                    currentNode = tmp;
                }
                // Marks the last node even if it already exists as an inner node, so adding "ab"
                // after "abc" sets b's isEnd to "1".
                if (i == key.length() - 1) { // 已到达最后一个字
                    currentNode.put("isEnd", "1");
                }
            }
        }
        return forest;
    }

    /**
     * 进行敏感词匹配操作
     *
     * @param txt
     *            文本
     * @param beginIndex
     *            开始查找的位置
     * @return 匹配成功的最大长度
     */
    private static int matchLength(String txt, int beginIndex) {
        // Returns the length of the longest key that starts here, but only if it has at least two
        // chars; otherwise 0. One-char keys therefore never match. With keys "ab" and "abcd", text
        // "abcx" walks a, b, c and returns 2.
        Map currentNode = trie;
        int matchFlag = 0;
        int endLength = 0;
        // The walk goes on past end nodes, so endLength keeps the last end seen, which is the
        // longest key.
        for (int i = beginIndex; i < txt.length(); i++) {
            Object nextNode = currentNode.get(txt.charAt(i));
            if (nextNode == null) { // 未发现
                break;
            }
            currentNode = (Map) nextNode;
            matchFlag++;// 命中+1
            if ("1".equals(currentNode.get("isEnd"))) {// 该位置匹配结束为止
                endLength = matchFlag;
            }
        }

        if (endLength < 2) {
            endLength = 0;
        }
        return endLength;
    }

    private static String applyReplacements(String text, Set<String> replaceKeys, Map<String, String> replaceMap) {
        for (String key : replaceKeys) {
            String replacement = replaceMap.get(key);
            // Null or empty labels are skipped, so those keys stay in the text. String.replace
            // swaps every occurrence, not only the spots the scan picked.
            if (!TextUtils.isEmpty(replacement)) {
                // 按字面替换匹配到的关键词
                text = text.replace(key, replacement);
            }
        }
        return text;
    }
}
