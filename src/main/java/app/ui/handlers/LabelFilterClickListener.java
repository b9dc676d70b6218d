/*
 * Advances a britetor filter item when a list row is tapped and rebuilds the summary label of
 * active filters. Each tap moves the item's state forward and keeps stream.selectedItems in step:
 * an item enters the set on a tap while it is outside, and leaves only when its state wraps back
 * to 0. The label container, cancel button and create-alert text are shown while the set is
 * non-empty. The summary lists state-1 names after a plus sign and state-2 names after a minus
 * sign in a freshly inflated view that replaces the container's children, and the label adapter is
 * then refreshed.
 */
package app.ui.handlers;

import android.content.Context;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;
import com.pelvilor.manythingviewer.R;

import java.util.HashSet;

import app.core.MiscHelpers;
import app.core.StringHelpers;
import app.core2.AnalyticsLogger;
import britetor.BritetorItem;
import britetor.BritetorUtils;

public final class LabelFilterClickListener implements AdapterView.OnItemClickListener {
    public final ActivityCoverFlowStream stream;
    
    public LabelFilterClickListener(ActivityCoverFlowStream stream) {
        this.stream = stream;
    }
    
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String c;
        String c2;
        final String item;
        
        final BritetorItem britetorItem = (BritetorItem) parent.getItemAtPosition(position);
        
        // Cycle the item state 0 -> 1 -> 2 -> 0
        int state = britetorItem.state;
        // Using >= 2 also resets any out-of-range state to 0.
        if (state >= 2) {
            britetorItem.state = 0;
        } else {
            britetorItem.state = state + 1;
        }
        
        // An item outside the set is added whatever its new state, even if that state has just
        // wrapped to 0.
        if (!stream.selectedItems.contains(britetorItem)) {
            stream.selectedItems.add(britetorItem);
            stream.labelContainer.setVisibility(View.VISIBLE);
            stream.labelCancelButton.setVisibility(View.VISIBLE);
            stream.createAlertText.setVisibility(ActivityCoverFlowStream.hideIfUnavailable(View.VISIBLE));
            if (britetorItem.type.equals("label")) {
                AnalyticsLogger.logButtonClick("britetor_add_label_filter_b");
            } else {
                AnalyticsLogger.logButtonClick("britetor_remove_text_filter_b");
            }
        } else {
            // Items already in the set stay there while their state is 1 or 2; only the tap that
            // wraps the state to 0 removes them.
            if (britetorItem.state == 0) {
                stream.selectedItems.remove(britetorItem);
                // The panel is hidden only when the last selected item is removed.
                if (stream.selectedItems.size() < 1) {
                    stream.labelContainer.setVisibility(View.GONE);
                    stream.labelCancelButton.setVisibility(View.GONE);
                    stream.createAlertText.setVisibility(ActivityCoverFlowStream.hideIfUnavailable(View.GONE));
                }
                if (britetorItem.type.equals("label")) {
                    AnalyticsLogger.logButtonClick("britetor_remove_label_filter_b");
                } else {
                    AnalyticsLogger.logButtonClick("britetor_remove_text_filter_b");
                }
            }
        }
        
        final LinearLayout labelTextContainer = stream.labelTextContainer;
        HashSet<BritetorItem> hashSetClone = stream.selectedItems;
        final String joinNamesByState = BritetorUtils.joinNamesByState(hashSetClone, 1);
        String str = BritetorUtils.joinNamesByState(hashSetClone, 2);
        // Removing all views first leaves exactly one summary view in the container after each
        // tap.
        labelTextContainer.removeAllViews();
        final Context context = labelTextContainer.getContext();
        if (!joinNamesByState.isEmpty()) {
            c = StringHelpers.concat3("+ ", joinNamesByState, " ");
        } else {
            c = "";
        }
        if (!str.isEmpty()) {
            c2 = "- ".concat(str);
        } else {
            c2 = "";
        }
        // For example apples in state 1 and cats in state 2 give "+ apples - cats"; with no
        // state-2 names the text ends in a trailing space.
        item = c + c2;
        View view2 = LayoutInflater.from(context).inflate(R.layout.layout_britetor_label, null);
        // An empty summary makes the holder INVISIBLE, so it keeps its layout space.
        if (item == null || item.isEmpty()) {
            view2.findViewById(R.id.presentLabelsHolder).setVisibility(View.INVISIBLE);
        } else {
            view2.findViewById(R.id.presentLabelsHolder).setVisibility(View.VISIBLE);
            ((TextView) view2.findViewById(R.id.presentLabelText)).setTextColor(Color.BLACK);
            ((TextView) view2.findViewById(R.id.presentLabelText)).setText(item);
            ((TextView) MiscHelpers.applyTypefaceAndFind(0, (TextView) view2.findViewById(R.id.presentLabelText), view2, R.id.presentLabelText)).setMovementMethod(new ScrollingMovementMethod());
        }
        labelTextContainer.addView(view2);
        // Refreshes the list so the rows redraw with each item's new state.
        stream.labelAdapter.notifyDataSetChanged();
    }
}
