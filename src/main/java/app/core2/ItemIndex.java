/*
 * Groups ClipItem objects into lists by string key and answers lookups with a fresh list. add()
 * creates the map on first use and appends to the key's list. query() copies one key's items, or
 * every key's items, then optionally sorts the copy. query() returns null rather than an empty
 * list. Two static helpers read an id from AccountManager's extras and pick the first item by time
 * order.
 */
package app.core2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ItemIndex {
    /**
     * Null until the first add(). The inner lists are plain ArrayLists, with nothing beyond the
     * volatile field coordinating threads.
     */
    public volatile HashMap<String, ArrayList<ClipItem>> itemsByKey;

    public final void add(String key, ClipItem clipItem) {
        // A null key is dropped silently, so its item is never stored.
        if (key != null) {
            if (this.itemsByKey == null) {
                this.itemsByKey = new HashMap<>();
            }
            if (!this.itemsByKey.containsKey(key)) {
                this.itemsByKey.put(key, new ArrayList<>());
            }
            this.itemsByKey.get(key).add(clipItem);
        }
    }

    public final ArrayList<ClipItem> query(String key, String sortOrder) {
        ArrayList<ClipItem> result = new ArrayList<>();
        if (this.itemsByKey != null) {
            // A null key means all keys. Their order follows HashMap iteration, so results without
            // a sort order have no stable order.
            if (key == null) {
                Iterator<String> keys = this.itemsByKey.keySet().iterator();
                while (keys.hasNext()) {
                    ArrayList<ClipItem> items = this.itemsByKey.get(keys.next());
                    if (items != null) {
                        Iterator<ClipItem> itemIterator = items.iterator();
                        while (itemIterator.hasNext()) {
                            result.add(itemIterator.next());
                        }
                    }
                }
            }
            if (key != null) {
                ArrayList<ClipItem> items = this.itemsByKey.get(key);
                if (items != null) {
                    Iterator<ClipItem> itemIterator = items.iterator();
                    while (itemIterator.hasNext()) {
                        result.add(itemIterator.next());
                    }
                }
            }
            // The comparison ignores case, so "TIME" also sorts. Any other value leaves the
            // collected order, and each sort is followed by a reversal of the sorted list.
            if (sortOrder != null) {
                if ("time".equalsIgnoreCase(sortOrder)) {
                    Collections.sort(result, ClipItem.TIME_ORDER);
                    Collections.reverse(result);
                } else if ("likes".equalsIgnoreCase(sortOrder)) {
                    Collections.sort(result, ClipItem.LIKES_ORDER);
                    Collections.reverse(result);
                }
            }
        }
        // Callers get null for no matches, a missing key, or an index that has never been added
        // to.
        if (result.size() < 1) {
            return null;
        }
        return result;
    }

    /**
     * Returns null when the extras array is absent or the index holds no JSON object. optString
     * gives an empty string when "id" is missing.
     */
    public static String getIdAt(int index) {
        JSONObject item;
        JSONArray extras = AccountManager.instance.emptyExtras;
        if (extras != null && (item = extras.optJSONObject(index)) != null) {
            return item.optString("id");
        }
        return null;
    }

    /**
     * Sorts the caller's list in place with TIME_ORDER, so the caller sees the new order
     * afterwards. Returns null for an empty list.
     */
    public static ClipItem pickFirst(ArrayList<ClipItem> items) {
        if (items.size() < 1) {
            return null;
        }
        Collections.sort(items, ClipItem.TIME_ORDER);
        return items.get(0);
    }
}
