package model;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;

import org.apache.http.NameValuePair;

import britetor.BritetorItem;
import britetor.BritetorUtils;

/**
 * The filter of a new alert rule: the label/text items selected in the cover-flow screen, sent as
 * the form body of the alert-rules POST (the same britetorLabel, britetorAbsentLabel, britetorText
 * and britetorAbsentText parameters the alert list is filtered with).
 */
public final class AccountInfo {

    public final ArrayList<NameValuePair> params = new ArrayList<>();

    public static AccountInfo fromItems(HashSet<BritetorItem> items) {
        AccountInfo info = new AccountInfo();
        BritetorUtils.addBritetorParams(info.params, items);
        return info;
    }

    /** The parameters as an application/x-www-form-urlencoded body. */
    public final String toFormData() {
        StringBuilder body = new StringBuilder();
        try {
            for (NameValuePair pair : params) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.toString();
        }
        return body.toString();
    }
}
