/*
 * Helpers for sets and lists of BritetorItem filters. They turn present and absent states into
 * request parameters, count and join items by type, build an analytics row view, and merge a JSON
 * result into an item list. The helpers that join or build parameters handle only the types
 * "label" and "text" and skip any other type. parseResults updates the counts of items already in
 * the list instead of adding duplicates, then sorts the list with the shared curMulticomparator.
 */
package britetor;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.core.MiscHelpers;
import app.order.MultiComparator;

import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final public class BritetorUtils {
    /**
     * Adds up to four parameters to arrayList, one for each type and state pair, from the items in
     * hashSet. A null set adds nothing. State 1 goes to the present list, state 2 goes to the
     * absent list, and state 0 items are left out.
     */
    public static void addBritetorParams(ArrayList<NameValuePair> arrayList, HashSet<BritetorItem> hashSet) {
        if(hashSet == null) return;
        ArrayList<String> britetorLabel_filters = new ArrayList<>();
        ArrayList<String> britetorAbsentLabel_filters = new ArrayList<>();
        ArrayList<String> britetorText_filters = new ArrayList<>();
        ArrayList<String> britetorAbsentText_filters = new ArrayList<>();
        Iterator<BritetorItem> it = hashSet.iterator();
        while(it.hasNext()) {
            BritetorItem britetor = (BritetorItem) it.next();
            if(britetor.getType() == "label") {
                if(britetor.getState() == 1) {
                    britetorLabel_filters.add(britetor.getValue());
                }
                if(britetor.getState() == 2) {
                    britetorAbsentLabel_filters.add(britetor.getValue());
                }
            }
            if(britetor.getType() == "text") {
                if(britetor.getState() == 1) {
                    britetorText_filters.add(britetor.getValue());
                }
                if(britetor.getState() == 2) {
                    britetorAbsentText_filters.add(britetor.getValue());
                }
            }
        }
        // A parameter is added only when it has at least one value; with two label values it reads
        // britetorLabel=a,b.
        if(britetorLabel_filters.size() > 0) {
            String str2 = TextUtils.join(",", britetorLabel_filters);
            arrayList.add(new BasicNameValuePair("britetorLabel", str2));
        }
        if(britetorAbsentLabel_filters.size() > 0) {
            String str3 = TextUtils.join(",", britetorAbsentLabel_filters);
            arrayList.add(new BasicNameValuePair("britetorAbsentLabel", str3));
        }
        if(britetorText_filters.size() > 0) {
            String str4 = TextUtils.join(",", britetorText_filters);
            arrayList.add(new BasicNameValuePair("britetorText", str4));
        }
        if(britetorAbsentText_filters.size() > 0) {
            String str5 = TextUtils.join(",", britetorAbsentText_filters);
            arrayList.add(new BasicNameValuePair("britetorAbsentText", str5));
        }
    }
    /**
     * Counts the list items whose type equals str. An item with a null type throws when
     * getType().equals is called on it.
     */
    public static final int countInList(String str, List<BritetorItem> list) {
        int count = 0;
        for(BritetorItem next : list) {
            if(next.getType().equals(str)) count++;
        }
        return count;
    }
    /**
     * Gives the same count as countInList, taken over a set.
     */
    public static final int countInSet(String str, Set<BritetorItem> set) {
        int i = 0;
        Iterator<BritetorItem> it = set.iterator();
        while(it.hasNext()) {
            if(((BritetorItem) it.next()).getType().equals(str)) i++;
        }
        return i;
    }
    /**
     * Shared ordering applied to parsed results; mode -1 (no other mode's case) sorts BritetorItems.
     */
    public static final MultiComparator curMulticomparator = new MultiComparator(-1);
    /**
     * Joins the values of items whose state equals needle, with all labels first and then all
     * texts, each group in set iteration order. Labels {a} and text {x} give "a, x", and no match
     * gives an empty string.
     */
    public static String joinNamesByState(HashSet<BritetorItem> hashSet, int needle) {
        ArrayList<String> arrayList = new ArrayList<>();
        ArrayList<String> arrayList2 = new ArrayList<>();
        ArrayList<String> arrayList3 = new ArrayList<>();
        Iterator<BritetorItem> it = hashSet.iterator();
        while(it.hasNext()) {
            BritetorItem britetorItem = (BritetorItem) it.next();
            if(britetorItem.getState() == needle) {
                if(britetorItem.getType().equals("label")) {
                    arrayList.add(britetorItem.getValue());
                } else if(britetorItem.getType().equals("text")) {
                    arrayList2.add(britetorItem.getValue());
                }
            }
        }
        arrayList3.addAll(arrayList);
        arrayList3.addAll(arrayList2);
        return TextUtils.join(", ", arrayList3);
    }
    /**
     * Joins every label and text value whatever its state. Labels are separated by " , " and texts
     * by ", ".
     */
    public static String joinNames(Set<BritetorItem> set) {
        StringBuilder text = new StringBuilder();
        List<String> labels_list = new ArrayList<>();
        List<String> texts_list = new ArrayList<>();
        Iterator<BritetorItem> it = set.iterator();
        while(it.hasNext()) {
            BritetorItem britetor_item = (BritetorItem) it.next();
            if(britetor_item.getType().equals("label")) {
                labels_list.add(britetor_item.getValue());
            } else if(britetor_item.getType().equals("text")) {
                texts_list.add(britetor_item.getValue());
            }
        }
        if(labels_list.size() > 0) {
            for(String append : labels_list) {
                text.append(append); // labels
                text.append(" , ");
            }
            // These three deletions remove the " , " written after the last label, so labels a and
            // b turn "a , b , " into "a , b".
            text.deleteCharAt(text.length() - 1);
            text.deleteCharAt(text.length() - 1);
            text.deleteCharAt(text.length() - 1);
        }
        if(texts_list.size() > 0) {
            if(labels_list.size() > 0) {
                // Separates the two groups, so labels a and b with text x give "a , b, x".
                text.append(", ");
            }
            for(String append2 : texts_list) {
                text.append(append2); // text
                text.append(", ");
            }
            // These two deletions remove the ", " written after the last text.
            text.deleteCharAt(text.length() - 1);
            text.deleteCharAt(text.length() - 1);
        }
        return text.toString();
    }
    /**
     * Inflates an analytics row, colors both text views black and writes the score as a percent,
     * so score 42 shows "42%".
     */
    public static View createAnalyticsView(Context context, AnalyticsEntry analyticsEntry) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.layout_britetor_event_label, null);
        ((TextView) inflate.findViewById(R.id.analyticsText)).setTextColor(0xFF000000);
        ((TextView) inflate.findViewById(R.id.analyticsScore)).setTextColor(0xFF000000);
        // The two MiscHelpers calls run in order with typeface indexes 2 and then 1. The TextView
        // returned by the second call receives the score text.
        TextView t = (TextView) MiscHelpers.applyTypefaceAndFind(2, (TextView) inflate.findViewById(R.id.analyticsText), inflate, R.id.analyticsScore);
        t = (TextView) MiscHelpers.applyTypefaceAndFind(1, t, inflate, R.id.analyticsScore);
        t.setText(String.format("%s%%", analyticsEntry.score));
        if(analyticsEntry.text != null && !analyticsEntry.text.isEmpty()) {
            ((TextView) inflate.findViewById(R.id.analyticsText)).setText(analyticsEntry.text);
        }
        // The label is written after the text, so when both are non-empty the view shows the
        // label.
        if(analyticsEntry.label != null && !analyticsEntry.label.isEmpty()) {
            ((TextView) inflate.findViewById(R.id.analyticsText)).setText(analyticsEntry.label);
        }
        return inflate;
    }
    /**
     * Reads the "result" array from the JSON string and merges each entry into list_of_items. An
     * entry updates the existing item with the same type and value, or is appended as a new item.
     */
    public static void parseResults(String stringOfJson, List<BritetorItem> list_of_items) {
        try{
            JSONObject json_root = new JSONObject(stringOfJson);
            final JSONArray json_result = json_root.getJSONArray("result");
            for(int i = 0; i < json_result.length(); i++) {
                JSONObject obj = json_result.getJSONObject(i);
                BritetorItem newItem = null;
                Iterator<BritetorItem> it =  list_of_items.iterator();
                while(it.hasNext()) {
                    BritetorItem item = it.next();
                    // An entry with a "label" key matches only label items with that value, and an
                    // entry with a "text" key matches only text items. The first match ends the
                    // search.
                    if(obj.has("label") && item.getType().equals("label") && obj.getString("label").equals(item.getValue()) ||
                            obj.has("text") && item.getType().equals("text") && obj.getString("text").equals(item.getValue())
                    ) {
                        newItem = item;
                        break;
                    }
                }

                if(newItem != null) {
                    // A matched item keeps its state, and only its count is replaced from the
                    // "count(*)" key.
                    newItem.count = obj.getInt("count(*)");
                } else {
                    // When an entry has both keys, "label" is set last and wins. With neither key,
                    // type and value stay null.
                    newItem = new BritetorItem();
                    if(obj.has("text")) {
                        newItem.type = "text";
                        newItem.value = obj.getString("text");
                    }
                    if(obj.has("label")) {
                        newItem.type = "label";
                        newItem.value = obj.getString("label");
                    }
                    newItem.count = obj.getInt("count(*)");
                    list_of_items.add(newItem);
                }
            }
            // Sorting runs once after all entries are merged. A JSONException skips it, so this
            // call leaves the list unsorted.
            Collections.sort(list_of_items, curMulticomparator);
        }
        catch(JSONException json_ex){
            json_ex.toString();
        }
    }
}
