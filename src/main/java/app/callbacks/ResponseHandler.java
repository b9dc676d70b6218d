package app.callbacks;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Set;

import app.core.SyncConfig;
import app.core.SyncTarget;
import app.mvp.BasePresenter;
import ja.DeviceDispatcher;
import app.dispatch.CallbackAdapter;
import n1.EventContext;
import n1.EventRecord;
import app.callback.CallbackHolder;
import com.google.firebase.inject.Provider;
import app.devicesetup.HikvisionInstaller;
import melroTro.MelroTroPresenter;
import melroTro.MelroTroView;
import app.dialog2.MessageDialogFragment;
import r0.Outcome;
import app.setup.SetupPresenter;
import app.util.Holder;
import z1.ConfigWriter;
import app.core2.AccountManager;
import app.core2.CameraDevice;
import app.core2.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

/**
 * Same scheme as CallbackRouter but with two captured values; each method casts param1 and param2
 * to the types its use expects.
 */
public final class ResponseHandler implements HttpClient.Callback, t3.Scheduler.Completion, t3.Scheduler.Listener, CallbackHolder.Callback, k1.ProgressCallback, app.devicesetup.ResponseHandler, MessageDialogFragment.DialogCallback, Consumer, Action {
    // Selects which callback body runs for the captured pair.
    public final int kind;
    public final Object param1;
    public final Object param2;

    public ResponseHandler(int kind, Object param1, Object param2) {
        this.kind = kind;
        this.param1 = param1;
        this.param2 = param2;
    }

    @Override
    public void accept(Object arg) {
        MelroTroPresenter melroTroPresenter = (MelroTroPresenter) this.param1;
        String str = (String) this.param2;
        melroTroPresenter.handleLinkResponse((HttpUtil.Response) arg, str);
    }

    @Override
    public Object apply(Object arg) {
        HttpClient store = (HttpClient) this.param1;
        EventContext context = (EventContext) this.param2;
        SQLiteDatabase database = (SQLiteDatabase) arg;
        ArrayList list = new ArrayList<>();
        // With no stored context id the events query is skipped and list stays empty, but the
        // metadata query still runs with "event_id IN ()".
        Long contextId = HttpClient.getContextId(database, context);
        int i = 0;
        if (contextId != null) {
            // The row limit comes from the configured load batch size, passed as a string as
            // SQLiteDatabase.query expects.
            HttpClient.withCursor(database.query("events",
                    new String[]{"_id", "transport_name", "timestamp_ms", "uptime_ms", "payload_encoding", "payload",
                    "code", "inline"}, "context_id = ?", new String[]{contextId.toString()}, null, null, null,
                    String.valueOf(store.config.loadBatchSize())), new CursorCallback(store, list, context, 1));
        }
        HashMap map = new HashMap<>();
        // Ids are joined with commas without a trailing one; for ids 4, 9 and 12 the clause is
        // "event_id IN (4,9,12)".
        StringBuilder builder = new StringBuilder("event_id IN (");
        for (; i < list.size(); i++) {
            builder.append(((StoredEvent) list.get(i)).getId());
            if (i < list.size() - 1) {
                builder.append(',');
            }
        }
        StringBuilder builder1 = builder.append(')');
        HttpClient.withCursor(database.query("event_metadata", new String[]{"event_id", "name", "value"}, builder1.toString(), null,
                null, null, null), new CallbackRouter(1, map));
        ListIterator iterator = list.listIterator();
        while (iterator.hasNext()) {
            StoredEvent storedEvent = (StoredEvent) iterator.next();
            // Events without metadata rows stay as loaded; only events with metadata are rebuilt
            // with it.
            if (!map.containsKey(storedEvent.getId())) {
                continue;
            }
            EventRecord.Builder recordBuilder = storedEvent.getEvent().toBuilder();
            for (HttpClient.Header header : (Set<HttpClient.Header>) map.get(storedEvent.getId())) {
                recordBuilder.addMetadata(header.name, header.value);
            }
            long id = storedEvent.getId();
            EventContext eventContext = storedEvent.getContext();
            EventRecord record = recordBuilder.build();
            // iterator.set swaps the element in place, so list order matches the query order.
            iterator.set(new SimpleStoredEvent(id, eventContext, record));
        }
        return list;
    }

    @Override
    public void onReady(Object arg) {
        switch (this.kind) {
            case 2:
                ((SyncTarget) arg).reset();
                return;
            default:
                {
                    u3.Snapshot typeSnapshot = (u3.Snapshot) this.param2;
                    SyncTarget mdApi = (SyncTarget) arg;
                    mdApi.sync(typeSnapshot);
                    // The type is read after sync and before finish.
                    int type = typeSnapshot.type;
                    mdApi.finish();
                    return;
                }
        }
    }

    @Override
    public void onLoaded(Object subscriber, t3.Task event) {
        SyncConfig network = (SyncConfig) this.param1;
        ConfigWriter jsonConfig = (ConfigWriter) this.param2;
        SyncTarget mdApi = (SyncTarget) subscriber;
        mdApi.start(jsonConfig, new SyncTarget.Callback(event, network.timeout));
    }

    @Override
    public void onResponse(String str) {
        SetupPresenter.ProgressListener listener = (SetupPresenter.ProgressListener) this.param2;
        int i = HikvisionInstaller.DEFAULT_STATE;
        boolean success = HikvisionInstaller.isOkResponse(str);
        int i2 = 0;
        if (success) {
            app.devicesetup.HttpClient.HttpResponse response = app.devicesetup.HttpClient.parseResponse(str);
            try {
                new JSONObject();
                JSONArray childResponse = XML.toJSONObject(response.body).getJSONObject("InputProxyChannelStatusList").getJSONArray("InputProxyChannelStatus");
                AccountManager accountManager = AccountManager.instance;
                // retryCount holds the channel count and bounds the loop; sortMode is only ever
                // increased here and is never reset first, so the connected count adds to any
                // earlier value.
                accountManager.channelCount = childResponse.length();
                while (true) {
                    AccountManager accountManager2 = AccountManager.instance;
                    if (i2 >= accountManager2.channelCount) {
                        break;
                    }
                    JSONObject channelObject = childResponse.getJSONObject(i2);
                    if (channelObject != null) {
                        String detectResult = channelObject.getString("chanDetectResult");
                        // "connect", "poePortDetecting" and "connecting" all count as connected.
                        if (detectResult.contentEquals("connect") || detectResult.contentEquals("poePortDetecting") || detectResult.contentEquals("connecting")) {
                            accountManager2.activeChannelCount++;
                        }
                    }
                    i2++;
                }
                int total = AccountManager.instance.channelCount;
                int connected = AccountManager.instance.activeChannelCount;
                ((CallbackAdapter) listener).applyDimensions(total, connected, true);
                return;
            } catch (JSONException e) {
                e.toString();
                int total2 = AccountManager.instance.channelCount;
                int connected2 = AccountManager.instance.activeChannelCount;
                ((CallbackAdapter) listener).applyDimensions(total2, connected2, true);
                return;
            }
        }
        // These status checks and the subStatusCode lookup below do not affect the outcome; every
        // failed response reports 0, 0 and false.
        if (!str.contains("401 ") && !str.contains("403 ")) {
            str.contains("405 ");
        }
        try {
            String subStatusCode = XML.toJSONObject(app.devicesetup.HttpClient.parseResponse(str).body).optString("subStatusCode");
            if (subStatusCode != null) {
                subStatusCode.equals("notActivated");
            }
        } catch (Exception e2) {
            e2.toString();
        }
        ((CallbackAdapter) listener).applyDimensions(0, 0, false);
    }

    @Override
    public void onResult(Provider counter) {
        CallbackHolder.Callback first = (CallbackHolder.Callback) this.param1;
        CallbackHolder.Callback second = (CallbackHolder.Callback) this.param2;
        // Both callbacks get the same result in order; if first throws, second is not called.
        first.onResult(counter);
        second.onResult(counter);
    }

    @Override
    public void onComplete(Exception e) {
        v4.Completer completer = (v4.Completer) this.param1;
        v6.Result result = (v6.Result) this.param2;
        // A non-null exception fails the completer; otherwise the captured result, set when this
        // object was built, completes it.
        if (e != null) {
            completer.fail(e);
        } else {
            completer.succeed(result);
        }
    }

    @Override
    public void run() {
        // Kind 9 shows the link result dialog; any other kind hands the device to the holder's
        // dispatcher.
        switch (this.kind) {
            case 9:
                {
                    BasePresenter presenter = (MelroTroPresenter) this.param1;
                    Outcome outcome = (Outcome) this.param2;
                    ((MelroTroView) presenter.view).attachDialog((MessageDialogFragment) outcome.value);
                    return;
                }
            default:
                {
                    Holder holder = (Holder) this.param1;
                    CameraDevice device = (CameraDevice) this.param2;
                    ((DeviceDispatcher) holder.dispatcher).dispatch(device);
                    return;
                }
        }
    }
}
