package app.rules;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

import app.ui.handlers.BasePresenterFragment;
import app.mvp.ViewImpl;

/**
 * Alert rules list screen of AlertRulesActivity: one row for each rule of the "RuleList" extra
 * (ruleList), reading the labels and texts an alert must show, and those it must not ("not ...").
 * UiUpdateTask mode 2 redraws it through its view holder's R.id.listView and its rule list.
 */
public class AlertRulesFragment extends BasePresenterFragment {

    public Object viewHolder;
    public Object scheduleData = new ScheduleData();
    public final java.util.ArrayList ruleList = new java.util.ArrayList();
    public app.core2.CameraDevice device;

    public final Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public ViewImpl createView() {
        return new ViewImpl() {
            @Override
            public View inflateView(LayoutInflater inflater, ViewGroup container) {
                ScheduleViewHolder holder = new ScheduleViewHolder();
                holder.rootView = inflater.inflate(R.layout.fragment_alert_rules, container, false);
                viewHolder = holder;
                final java.util.ArrayList<AlertRule> rules = ((ScheduleData) scheduleData).items;
                rules.clear();
                rules.addAll(ruleList);
                ((ListView) holder.rootView.findViewById(R.id.listView)).setAdapter(new BaseAdapter() {
                    @Override
                    public int getCount() {
                        return rules.size();
                    }

                    @Override
                    public Object getItem(int position) {
                        return rules.get(position);
                    }

                    @Override
                    public long getItemId(int position) {
                        return position;
                    }

                    @Override
                    public View getView(int position, View row, ViewGroup parent) {
                        if (row == null) {
                            row = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_alert_rule_item, parent, false);
                        }
                        ((TextView) row.findViewById(R.id.ruleText)).setText(describe(rules.get(position)));
                        return row;
                    }
                });
                return holder.rootView;
            }
        };
    }

    /** The labels and texts the rule's alerts show, then those they must not show, as the rule's filter names them. */
    public static String describe(AlertRule rule) {
        StringBuilder text = new StringBuilder();
        for (String key : new String[] {"britetorLabel", "britetorText", "britetorAbsentLabel", "britetorAbsentText"}) {
            for (String value : rule.json.optString(key).split(",")) {
                if (!value.isEmpty()) {
                    text.append(text.length() > 0 ? ", " : "").append(key.contains("Absent") ? "not " : "").append(value);
                }
            }
        }
        return text.toString();
    }
}
