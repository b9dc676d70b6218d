/*
 * Static helpers of several kinds: ASCII case folding, hex and codec strings, searches over sorted
 * arrays, App Center property values, JSON pruning, camera status labels read from
 * ActivityCamera's static flags, stack-trace trimming and time zone descriptions. The class also
 * implements four library callback interfaces, so an instance can build a LinkedHashSet, wrap a
 * review-service binder, filter a Bundle task result or create the Firebase messaging component.
 * All fields are static, so the four shared instances behave the same. isInstantApp caches its
 * answer per application context under the class lock, and PackageHelper uses it for callers in
 * the same process.
 */
package app.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.WithHint;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.internal.BinderInterfaceFactory;
import com.google.android.play.core.review.internal.IInAppReviewService;
import com.google.android.play.core.review.internal.IInAppReviewServiceProxy;
import com.google.android.play.core.review.internal.IInAppReviewServiceStub;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.messaging.FirebaseMessagingRegistrar;
import com.google.gson.internal.ObjectConstructor;
import com.pelvilor.manythingrecorder.Activities.ActivityCamera;

import app.core.StringHelpers;

import androidx.core.view.ViewCompat;

import com.microsoft.appcenter.ingestion.models.json.JSONDateUtils;

import com.microsoft.appcenter.ingestion.models.properties.TypedProperty;
import com.microsoft.appcenter.ingestion.models.properties.StringTypedProperty;
import com.microsoft.appcenter.ingestion.models.properties.LongTypedProperty;
import com.microsoft.appcenter.ingestion.models.properties.DoubleTypedProperty;
import com.microsoft.appcenter.ingestion.models.properties.DateTimeTypedProperty;
import com.microsoft.appcenter.ingestion.models.properties.BooleanTypedProperty;

import com.google.common.base.Predicate;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.TimeZone;

import app.camera3.DeviceMatcher;
import app.camera3.CameraDevice;

import org.joda.time.DateTimeZone;
import org.json.JSONObject;

import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.CutCornerTreatment;
import com.google.android.material.shape.RoundedCornerTreatment;
import com.google.android.material.shape.ShapePath;

import com.google.android.exoplayer2.util.Util;

import app.pelvilor.util.PelvilorUtils;

import androidx.core.app.BundleCompat;

import app.ui.handlers.BaseActivity;

public class TimeUtils implements ObjectConstructor, BinderInterfaceFactory, SuccessContinuation, ComponentFactory {
    /**
     * Cache for isInstantApp; the Boolean is reused only while cachedContext is the very
     * application context passed in.
     */
    public static Context cachedContext;
    public static Boolean cachedIsInstantApp;
    public static Method putIBinderMethod;
    public static final TimeUtils defaultInstance = new TimeUtils();
    public static final int[] EMPTY_INT_ARRAY = new int[0];
    public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];
    public static final TimeUtils secondaryInstance = new TimeUtils();
    public static final TimeUtils tertiaryInstance = new TimeUtils();
    /**
     * Four-byte start code that precedes each NAL unit in an Annex B H.264/H.265 byte stream.
     */
    public static final byte[] NAL_START_CODE = {0, 0, 0, 1};
    /**
     * Indexed by HEVC general_profile_space 0..3; space 0 adds no letter to codec strings.
     */
    public static final String[] PROFILE_SPACES = {"", "A", "B", "C"};
    public static final TimeUtils quaternaryInstance = new TimeUtils();

    /**
     * Alpha is scaled from 0..255 to 0..1 with three decimals, and formatInvariant keeps a dot as
     * the decimal separator whatever the default locale; e.g. 0x80FF0000 gives
     * rgba(255,0,0,0.502).
     */
    public static String toRgbaString(int color) {
        return Util.formatInvariant("rgba(%d,%d,%d,%.3f)", Integer.valueOf(Color.red(color)), Integer.valueOf(Color.green(color)), Integer.valueOf(Color.blue(color)), Double.valueOf(((double) Color.alpha(color)) / 255.0d));
    }

    /**
     * Emits two hex digits per byte: toHexString yields one or two digits for 0..127, so single
     * digits get a leading zero and eight-digit forms keep their last two; e.g. {5, -1} gives
     * "05ff".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            String toHexString = Integer.toHexString(b);
            if (toHexString.length() == 1) {
                stringBuilder.append("0");
            } else if (toHexString.length() == 8) {
                // negative bytes are sign-extended to eight digits
                toHexString = toHexString.substring(6);
            }
            stringBuilder.append(toHexString);
        }
        String hex = stringBuilder.toString();
        Charset UTF8 = com.google.common.base.Charsets.UTF_8;
        return hex == null ? null : hex.isEmpty() ? "" : hex.toLowerCase(Locale.ENGLISH);
    }

    /**
     * Returns the same String instance when it has no A-Z. At the first uppercase letter it copies
     * the string to a char array and lowercases that letter and every later one. Non-ASCII
     * characters are left alone, so the result never depends on the default locale; e.g. "aBc"
     * becomes "abc".
     */
    public static String toLowerAscii(String value) {
        int length = value.length();
        int i = 0;
        while (i < length) {
            char charAt = value.charAt(i);
            if (charAt >= 'A' && charAt <= 'Z') {
                char[] chars = value.toCharArray();
                while (i < length) {
                    char c = chars[i];
                    if (c >= 'A' && c <= 'Z') {
                        // flipping bit 0x20 switches the ASCII case
                        chars[i] = (char) (c ^ 32);
                    }
                    i++;
                }
                return String.valueOf(chars);
            }
            i++;
        }
        return value;
    }

    /**
     * Mirror of toLowerAscii for a-z: "ABC" comes back as the same object, and "Ab1" becomes
     * "AB1".
     */
    public static String toUpperAscii(String value) {
        int length = value.length();
        int i = 0;
        while (i < length) {
            char charAt = value.charAt(i);
            if (charAt >= 'a' && charAt <= 'z') {
                char[] chars = value.toCharArray();
                while (i < length) {
                    char c = chars[i];
                    if (c >= 'a' && c <= 'z') {
                        chars[i] = (char) (c ^ 32);
                    }
                    i++;
                }
                return String.valueOf(chars);
            }
            i++;
        }
        return value;
    }

    /**
     * Validates the key first: "baseData" and any key starting with "baseType." are always
     * rejected, and "baseType" is accepted only from a StringTypedProperty. It then unwraps one of
     * five typed property classes. Dates become strings through JSONDateUtils, and the other
     * values are returned boxed. A null key, an unknown subclass or a null value throws
     * IllegalArgumentException.
     */
    public static Object getPropertyValue(TypedProperty property) throws org.json.JSONException {
        Object value;
        String key = property.getName();
        if (key == null) {
            throw new IllegalArgumentException("Property key cannot be null.");
        } else if (key.equals("baseType") && !(property instanceof StringTypedProperty)) {
            throw new IllegalArgumentException("baseType must be a string.");
        } else if (key.startsWith("baseType.")) {
            throw new IllegalArgumentException("baseType must be a string.");
        } else if (key.equals("baseData")) {
            throw new IllegalArgumentException("baseData must be an object.");
        } else {
            if (property instanceof StringTypedProperty) {
                value = ((StringTypedProperty) property).getValue();
            } else if (property instanceof LongTypedProperty) {
                value = ((LongTypedProperty) property).getValue();
            } else if (property instanceof DoubleTypedProperty) {
                value = ((DoubleTypedProperty) property).getValue();
            } else if (property instanceof DateTimeTypedProperty) {
                value = JSONDateUtils.toString(((DateTimeTypedProperty) property).getValue());
            } else if (property instanceof BooleanTypedProperty) {
                value = ((BooleanTypedProperty) property).getValue();
            } else {
                throw new IllegalArgumentException("Unsupported property type: " + property.getType());
            }
            if (value != null) {
                return value;
            }
            throw new IllegalArgumentException(StringHelpers.concat3("Value of property with key '", key, "' cannot be null."));
        }
    }

    /**
     * Binary search over the first length elements, which must be sorted ascending. Among
     * duplicates it returns any matching index. On a miss it returns -(insertion point) - 1; e.g.
     * searching 4 in {1,3,5} ends with low 2 and returns -3.
     */
    public static int searchInts(int length, int target, int[] array) {
        int low = 0;
        int high = length - 1;
        while (low <= high) {
            // The unsigned shift halves low + high correctly even when the sum overflows int.
            int mid = (low + high) >>> 1;
            int midValue = array[mid];
            if (midValue < target) {
                low = mid + 1;
            } else if (midValue <= target) {
                return mid;
            } else {
                high = mid - 1;
            }
        }
        // low ^ -1 equals -(low + 1), which is always negative, so callers can tell a miss from a
        // hit and recover the insertion point.
        return low ^ -1;
    }

    /**
     * Same search as searchInts for longs, with the arguments in the order array, target, length;
     * e.g. 7 in {7} returns 0, and 8 returns -2.
     */
    public static int searchLongs(long[] array, long target, int length) {
        int low = 0;
        int high = length - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            long midValue = array[mid];
            if (midValue < target) {
                low = mid + 1;
            } else if (midValue <= target) {
                return mid;
            } else {
                high = mid - 1;
            }
        }
        return low ^ -1;
    }

    /**
     * Profile, constraint flags and level are each written as two uppercase hex digits; e.g. 100,
     * 0, 40 gives "avc1.640028".
     */
    public static String buildAvcCodecString(int profile, int constraints, int level) {
        return String.format("avc1.%02X%02X%02X", Integer.valueOf(profile), Integer.valueOf(constraints), Integer.valueOf(level));
    }

    /**
     * Writes the profile space letter, the profile idc in decimal, the compatibility flags in hex,
     * L or H for the tier with the level, and then each constraint byte as ".XX". profileSpace
     * must be 0..3, or the PROFILE_SPACES lookup throws. E.g. space 0, low tier, idc 1, flags 6,
     * level 93 and constraints {0xB0,0,0,0,0,0} give "hvc1.1.6.L93.B0".
     */
    public static String buildHevcCodecString(int profileSpace, boolean tierFlag, int profileIdc, int compatibilityFlags, int[] constraintBytes, int levelIdc) {
        StringBuilder stringBuilder = new StringBuilder(Util.formatInvariant("hvc1.%s%d.%X.%c%d", PROFILE_SPACES[profileSpace], Integer.valueOf(profileIdc), Integer.valueOf(compatibilityFlags), Character.valueOf(tierFlag ? 'H' : 'L'), Integer.valueOf(levelIdc)));
        int length = constraintBytes.length;
        // trailing zero bytes are left out
        while (length > 0 && constraintBytes[length - 1] == 0) {
            length--;
        }
        for (int i = 0; i < length; i++) {
            stringBuilder.append(String.format(".%02X", Integer.valueOf(constraintBytes[i])));
        }
        return stringBuilder.toString();
    }

    /**
     * Works depth first, so a nested object emptied by its own recursion is removed from its
     * parent too; non-object values are always kept. Removal goes through the keys iterator during
     * the walk. E.g. {"a":{"b":{}},"c":1} becomes {"c":1} and returns false.
     */
    public static boolean removeEmptyObjects(JSONObject jSONObject) {
        Iterator keys = jSONObject.keys();
        while (keys.hasNext()) {
            JSONObject optJSONObject = jSONObject.optJSONObject((String) keys.next());
            if (optJSONObject != null && removeEmptyObjects(optJSONObject)) {
                keys.remove();
            }
        }
        return jSONObject.length() == 0;
    }

    /**
     * Family 1 gives CutCornerTreatment; 0 and any other value give RoundedCornerTreatment.
     */
    public static CornerTreatment createCornerTreatment(int family) {
        switch (family) {
            case 0:
                return new RoundedCornerTreatment();
            case 1:
                return new CutCornerTreatment();
            default:
                return new RoundedCornerTreatment();
        }
    }

    /**
     * Label precedence: "offline" when the feature is off, "Standby" with a capital S when the
     * camera is off, and otherwise statusCode 2 to 5 maps to normal, stills, audio_stills and
     * video_only, with any other code giving "unknown".
     */
    public static String getRecordingMode() {
        CharSequence charSequence;
        if (ActivityCamera.featureEnabled) {
            if (ActivityCamera.cameraOn) {
                switch (ActivityCamera.statusCode) {
                    case 2:
                        charSequence = "normal";
                        break;
                    case 3:
                        charSequence = "stills";
                        break;
                    case 4:
                        charSequence = "audio_stills";
                        break;
                    case 5:
                        charSequence = "video_only";
                        break;
                    default:
                        charSequence = "unknown";
                        break;
                }
            } else {
                charSequence = "Standby";
            }
        } else {
            charSequence = "offline";
        }
        return charSequence.toString();
    }

    /**
     * Later checks override earlier ones. requestCounter equal to 1 always gives "viewer", then
     * cellular use without mobile-data permission gives "cellularoff", then paused recording with
     * the camera on gives "norecord". E.g. camera on, status 3, paused, not on cellular, counter 0
     * gives "norecord".
     */
    public static String getCameraStatus() {
        String str = !ActivityCamera.featureEnabled ? "offline" : !ActivityCamera.cameraOn ? "standby" : (ActivityCamera.statusCode == 3 || ActivityCamera.statusCode == 4 || ActivityCamera.statusCode == 5 || ActivityCamera.statusCode == 2) ? "live" : "unknown";
        if (ActivityCamera.recordingPaused && ActivityCamera.cameraOn) {
            str = "norecord";
        }
        if (ActivityCamera.onCellular && !ActivityCamera.mobileDataAllowed) {
            str = "cellularoff";
        }
        if (BaseActivity.requestCounter == 1) {
            return "viewer";
        }
        return str;
    }

    /**
     * A List is read by index without iterating, and an empty list throws NoSuchElementException.
     * Other iterables are walked to the end, and the first next() needs at least one element, so
     * an empty one also throws NoSuchElementException under the Iterator contract.
     */
    public static Object getLast(Iterable iterable) {
        if (iterable instanceof List) {
            List list = (List) iterable;
            if (list.isEmpty()) {
                throw new NoSuchElementException();
            }
            return list.get(list.size() - 1);
        }
        Iterator iterator = iterable.iterator();
        Object last;
        do {
            last = iterator.next();
        } while (iterator.hasNext());
        return last;
    }

    /**
     * The list must hold CameraDevice objects or the loop's cast fails. E.g. one device with 2 of
     * 3 channels active, plus one single device with installRequested, gives 3.
     */
    public static int countSelected(List list) {
        int count = 0;
        for (CameraDevice device : (List<CameraDevice>) list) {
            if (PelvilorUtils.hasMultipleItems(device)) {
                // multi-channel devices count each selected channel
                Iterator iterator = device.getChannelList().iterator();
                while (iterator.hasNext()) {
                    if (((DeviceMatcher) iterator.next()).active) {
                        count++;
                    }
                }
                // Skips the installRequested check, so a device that has channels never adds its
                // own flag.
                continue;
            }
            if (device.installRequested) {
                count++;
            }
        }
        return count;
    }

    /**
     * Collapses recursion in a stack trace. When the frames since a frame's previous occurrence
     * repeat immediately as a block, the copy is kept only while fewer than 10 copies have
     * appeared in a row. E.g. AB repeated 12 times (24 frames) keeps the first 10 copies, 20
     * frames. When nothing is dropped, the input array itself is returned.
     */
    public StackTraceElement[] trim(StackTraceElement[] stackTrace) {
        HashMap map = new HashMap<>();
        StackTraceElement[] trimmed = new StackTraceElement[stackTrace.length];
        int count = 0;
        int repeats = 1;
        int last;
        for (int i = 0; i < stackTrace.length; i = last + 1) {
            StackTraceElement element = stackTrace[i];
            Integer previous = (Integer) map.get(element);
            // a frame seen before may start a repetition of the block since its last occurrence
            boolean repeated = false;
            if (previous != null) {
                int start = previous;
                int span = i - start;
                // The repeated block must fit wholly before the end of the trace to count.
                if (i + span <= stackTrace.length) {
                    repeated = true;
                    for (int j = 0; j < span; j++) {
                        if (!stackTrace[start + j].equals(stackTrace[i + j])) {
                            repeated = false;
                            break;
                        }
                    }
                }
            }
            if (repeated) {
                int span = i - previous.intValue();
                if (repeats < 10) {
                    System.arraycopy(stackTrace, i, trimmed, count, span);
                    count += span;
                    repeats++;
                }
                // Moves the index to the block's last frame so the loop resumes after it, whether
                // the copy was kept or skipped.
                last = (span - 1) + i;
            } else {
                trimmed[count] = stackTrace[i];
                count++;
                last = i;
                // Any frame that does not start a repeat ends the run, so a later recursion gets a
                // fresh allowance of 10 copies.
                repeats = 1;
            }
            // Only the frame at the current position is re-indexed, so the next block span is
            // measured from its newest occurrence.
            map.put(element, i);
        }
        StackTraceElement[] result = new StackTraceElement[count];
        System.arraycopy(trimmed, 0, result, 0, count);
        return count < stackTrace.length ? result : stackTrace;
    }

    /**
     * As a Gson ObjectConstructor, supplies an empty LinkedHashSet, which keeps elements in the
     * order they are added.
     */
    @Override
    public Object construct() {
        return new LinkedHashSet<>();
    }

    public void getCornerPath(float first, float second, ShapePath layout) {
        throw new NullPointerException();
    }

    /**
     * A null binder gives null. A binder hosted in this process returns its local
     * IInAppReviewService, and a remote one is wrapped in IInAppReviewServiceProxy. The descriptor
     * string must match the service side for the local lookup to succeed.
     */
    @Override
    public Object asInterface(IBinder binder) {
        int code = IInAppReviewServiceStub.CODE;
        IInAppReviewService service;
        if (binder == null) {
            service = null;
        } else {
            IInterface localInterface = binder.queryLocalInterface("com.google.android.play.core.inappreview.protocol.IInAppReviewService");
            service = localInterface instanceof IInAppReviewService ? (IInAppReviewService) localInterface : new IInAppReviewServiceProxy(binder);
        }
        return service;
    }

    /**
     * Continuation over a task that yields a Bundle: a bundle holding the "google.messenger" key
     * is replaced by a null result, while null and every other bundle pass through as an already
     * completed task.
     */
    @Override
    public Task then(Object result) {
        Bundle bundle = (Bundle) result;
        return (bundle == null || !bundle.containsKey("google.messenger")) ? Tasks.forResult(bundle) : Tasks.forResult(null);
    }

    /**
     * Firebase ComponentFactory hook that builds the messaging component from the container by
     * delegating to the registrar's static factory method.
     */
    @Override
    public Object create(ComponentContainer container) {
        return FirebaseMessagingRegistrar._lambda$getComponents$0$FirebaseMessagingRegistrar(container);
    }

    /**
     * Standard offset of the default zone in whole seconds, without daylight saving; e.g.
     * UTC+05:30 gives "19800" and UTC-08:00 gives "-28800".
     */
    public static String getRawOffsetSeconds() {
        return String.valueOf(TimeZone.getDefault().getRawOffset() / 1000);
    }

    /**
     * Id of the default time zone, for example "Europe/London".
     */
    public static String getTimeZoneId() {
        return TimeZone.getDefault().getID();
    }

    /**
     * Recomputes whenever a different application context arrives. From Android O the
     * PackageManager answers directly. Earlier, the call returns true if the instant-apps runtime
     * class loads from the context's class loader. A static synchronized method already locks
     * TimeUtils.class, so the inner block takes the same monitor and the cache fields change under
     * one lock.
     */
    public static synchronized boolean isInstantApp(Context context) {
        boolean booleanValue;
        synchronized (TimeUtils.class) {
            Context applicationContext = context.getApplicationContext();
            if (!(cachedContext == null || cachedIsInstantApp == null || cachedContext != applicationContext)) {
                booleanValue = cachedIsInstantApp.booleanValue();
            } else {
                boolean z;
                cachedIsInstantApp = null;
                if (com.google.android.gms.common.util.PlatformVersion.isAtLeastO()) {
                    z = applicationContext.getPackageManager().isInstantApp();
                } else {
                    try {
                        context.getClassLoader().loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
                        z = true;
                    } catch (ClassNotFoundException e) {
                        z = false;
                    }
                }
                cachedIsInstantApp = Boolean.valueOf(z);
                cachedContext = applicationContext;
                booleanValue = cachedIsInstantApp.booleanValue();
            }
        }
        return booleanValue;
    }

    /**
     * Only fills in a missing hint, and only when an InputConnection exists. It copies the hint of
     * the nearest ancestor implementing WithHint, and stops at the first parent that is not a
     * View, such as the view root, leaving hintText null.
     */
    public static void setHintFromParent(InputConnection inputConnection, EditorInfo editorInfo, View view) {
        if (inputConnection != null && editorInfo.hintText == null) {
            ViewParent parent = view.getParent();
            while (parent instanceof View) {
                if (parent instanceof WithHint) {
                    editorInfo.hintText = ((WithHint) parent).getHint();
                    return;
                }
                parent = parent.getParent();
            }
        }
    }

    // Builds a POSIX-style time zone rule from the default zone and its next transitions
    public static String getPosixTimeZone() {
        // Sunday-first weeks, where a first week needs all seven days inside the month;
        // getDayOccurrenceIndex copies these settings.
        Calendar instance = Calendar.getInstance(TimeZone.getDefault(), Locale.UK);
        instance.setFirstDayOfWeek(1);
        instance.setMinimalDaysInFirstWeek(7);
        boolean inDaylightTime = TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime());
        long currentTimeMillis = System.currentTimeMillis();
        DateTimeZone zone = DateTimeZone.forID(TimeZone.getDefault().getID());
        Date date;
        Date date2;
        // In daylight time the next transition ends it and the one after starts it, so in both
        // branches date is the daylight start and date2 the daylight end.
        if (inDaylightTime) {
            date = new Date(zone.nextTransition(zone.nextTransition(currentTimeMillis)));
            date2 = new Date(zone.nextTransition(currentTimeMillis));
        } else {
            date = new Date(zone.nextTransition(currentTimeMillis));
            date2 = new Date(zone.nextTransition(zone.nextTransition(currentTimeMillis)));
        }
        date.toString();
        date2.toString();
        int rawOffset = TimeZone.getDefault().getRawOffset() / 1000;
        // Hours get their sign flipped, so zones east of UTC are negative; e.g. UTC+01:00 gives
        // 3600 seconds, hours -1, minutes 0, seconds 0, and UTC+05:30 gives -5:30:0.
        int standardHours = (rawOffset / 3600) * -1;
        int standardMinutes = (rawOffset / 60) % 60;
        int standardSeconds = rawOffset % 60;
        // Offset in force at the daylight start, added in whole hours to the negated standard
        // hours; e.g. UTC+01:00 with a +02:00 summer gives 2 + -1 = 1.
        int dstOffset = TimeZone.getDefault().getOffset(date.getTime()) / 1000;
        int dstHours = (dstOffset / 3600) + standardHours;
        int dstMinutes = (dstOffset / 60) % 60;
        int dstSeconds = dstOffset % 60;
        // Each instant moves back one second, after the offset is read, so the calendar fields
        // read below fall just before each change.
        date.setTime(date.getTime() - 1000);
        date2.setTime(date2.getTime() - 1000);
        String str = "CST";
        String str2 = "DST";
        String format = String.format("%s:%s:%s", Integer.valueOf(standardHours), Integer.valueOf(standardMinutes), Integer.valueOf(standardSeconds));
        String format2 = String.format("%s:%s:%s", Integer.valueOf(dstHours), Integer.valueOf(dstMinutes), Integer.valueOf(dstSeconds));
        instance.setTime(date);
        // Builds M<month>.<week>.<weekday>/<hour>: Calendar.MONTH plus one, the week from
        // getDayOccurrenceIndex, DAY_OF_WEEK minus one so Sunday is 0, and the 12-hour HOUR field
        // plus one, with minutes and seconds fixed at 0; e.g. a change at 01:00, read at 00:59:59,
        // gives hour 1.
        String format3 = String.format("M%s.%s.%s/%s:%s:%s", Integer.valueOf(instance.get(2) + 1), Integer.valueOf(getDayOccurrenceIndex(instance)), Integer.valueOf(instance.get(7) - 1), Integer.valueOf(instance.get(10) + 1), Integer.valueOf(0), Integer.valueOf(0));
        instance.setTime(date2);
        String format4 = String.format("M%s.%s.%s/%s:%s:%s", Integer.valueOf(instance.get(2) + 1), Integer.valueOf(getDayOccurrenceIndex(instance)), Integer.valueOf(instance.get(7) - 1), Integer.valueOf(instance.get(10) + 1), Integer.valueOf(0), Integer.valueOf(0));
        date.toString();
        date2.toString();
        // Joda's nextTransition returns the same instant when no transition follows, so equal
        // second-resolution strings mean a zone without daylight saving and a rule with the
        // standard part only.
        boolean hasTransition = !new Date(zone.nextTransition(currentTimeMillis)).toString().equals(new Date(currentTimeMillis).toString());
        if (hasTransition) {
            return String.format("%s%s%s%s,%s,%s", str, format, str2, format2, format3, format4);
        }
        return String.format("%s%s", str, format);
    }

    // Week of the month in which the given day falls; the last week is reported as 5
    public static int getDayOccurrenceIndex(Calendar calendar) {
        // Walks every day of the month, counting first-days-of-week up to and including it, and
        // keeps the count reached on the caller's day. Days before the first one give 0. E.g. in a
        // 30-day month with Sundays on 3, 10, 17 and 24, day 10 gives 2, and day 27 reaches the
        // total of 4, so it gives 5.
        int day = calendar.get(5);
        // A separate calendar is moved day by day so the caller's calendar keeps its time.
        Calendar instance = Calendar.getInstance(TimeZone.getDefault(), Locale.UK);
        instance.setFirstDayOfWeek(calendar.getFirstDayOfWeek());
        instance.setMinimalDaysInFirstWeek(calendar.getMinimalDaysInFirstWeek());
        instance.setTime(calendar.getTime());
        int occurrence = 0;
        int weeks = 0;
        int i = 1;
        while (i <= instance.getActualMaximum(5)) {
            instance.set(5, i);
            if (instance.get(7) == instance.getFirstDayOfWeek()) {
                weeks++;
            }
            if (i == day) {
                occurrence = weeks;
            }
            i++;
        }
        return occurrence == weeks ? 5 : occurrence;
    }

    /**
     * From API 18 the public putBinder is used. Earlier, androidx BundleCompat calls the hidden
     * putIBinder by reflection; on any failure it is logged and nothing is stored.
     */
    public static void putBinder(Bundle bundle, String key, IBinder binder) {
        BundleCompat.putBinder(bundle, key, binder);
    }

    public static void setParentAbsoluteElevation(View view, com.google.android.material.shape.MaterialShapeDrawable placeholderState) {
        com.google.android.material.shape.MaterialShapeUtils.setParentAbsoluteElevation(view, placeholderState);
    }

    /**
     * Both passes run from the back so earlier indices stay valid. Elements after end that match
     * the predicate are removed, then positions start to end-1 are removed unconditionally, and
     * the element at end is never touched. end must not exceed the list size. E.g. [a,b,c,d,e]
     * with start 1, end 3 and a predicate matching e gives [a,d].
     */
    public static void removeRange(List<?> list, Predicate itemPredicate, int start, int end) {
        for (int size = list.size() - 1; size > end; size--) {
            if (itemPredicate.apply(list.get(size))) {
                list.remove(size);
            }
        }
        int index = end - 1;
        while (index >= start) {
            list.remove(index);
            index--;
        }
    }
}
