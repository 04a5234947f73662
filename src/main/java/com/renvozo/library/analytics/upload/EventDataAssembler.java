/*
 * Turns stored analytics events older than a time limit into binary upload batches, and deletes
 * the rows of the previous batch when asked. buildData queries the event table in time order.
 * writeRecords walks the cursor and tracks session start and stop marker rows, writeEvent
 * serializes each event with an Avro binary encoder, and writeFramed prefixes each record with its
 * length. The ids of the last batch stay in fields until the next buildData or clearSent, so rows
 * stay in the table until the batch after them is requested or clearSent is called.
 */
package com.renvozo.library.analytics.upload;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.renvozo.library.analytics.sdk.content.AnalyticsContext;
import com.renvozo.library.analytics.sdk.db.EventDbHelper;
import com.renvozo.library.analytics.sdk.deviceinfo.AppInfoUtil;
import com.renvozo.library.analytics.sdk.deviceinfo.IoUtil;
import com.renvozo.library.analytics.sdk.deviceinfo.JsonUtil;
import com.renvozo.library.analytics.sdk.deviceinfo.DeviceInfo.ScreenInfo;
import com.renvozo.library.analytics.sdk.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.avro.io.BinaryEncoder;
import org.apache.avro.io.EncoderFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class EventDataAssembler implements DataSource2 {

    private final AnalyticsContext config;

    /**
     * Exclusive upper bound on event time for every query made by buildData.
     */
    private final long timeLimit;
    private final String appKey;
    private final String packageName;
    private final String appSign;
    private final String resolution;

    /**
     * Row ids of the last session start and stop markers seen. clearSent keeps these rows, so the
     * next query reads them again and can restore the session.
     */
    private long startEventId;
    private long stopEventId;
    /**
     * Highest id among the non-marker events written since the last clearSent; 0 means nothing is
     * pending deletion.
     */
    private long maxEventId;

    /**
     * Counts every buildData call on this instance, including calls that return null.
     */
    private int buildCount = 0;

    /**
     * With the check at >= 8, at most seven batches come from one instance; the eighth call only
     * clears the seventh batch and returns null.
     */
    private final static int MAX_BUILD_COUNT = 8;

    EventDataAssembler(long timeLimit, AnalyticsContext config) {
        this.config = config;
        this.timeLimit = timeLimit;
        this.appKey = config.getAppKey();

        Context context = config.getAppContext();
        this.appSign = AppInfoUtil.getAppSign(context);
        this.packageName = context.getPackageName();
        this.resolution = ScreenInfo.getResolution(context);
        Logger.debugFormat("EventDataAssembler", "DataAssembler with AppKey[%s] AppSign[%s]" +
                " Package[%s] Resolution[%s] OSType[%s] SDKType[%s]", appKey, appSign, packageName, resolution, "Android", "Android");
    }

    /**
     * Reads rows from the cursor and appends each event to dataStream as a length-framed record,
     * returning how many events were written. Marker rows change the session state but are not
     * written, not counted and do not raise maxEventId.
     */
    private int writeRecords(Cursor cursor, ByteArrayOutputStream dataStream) {
        int count = 0;

        String session = null;

        // One EventRecord and one stream are reused for every row; writeEvent resets the stream,
        // so each frame holds only the current event.
        EventRecord model = new EventRecord();
        ByteArrayOutputStream recordStream = new ByteArrayOutputStream();
        // At most 255 events go in a batch, the largest count buildData can store in its one-byte
        // header. Marker rows are consumed without counting, so a batch may read more than 255
        // rows.
        while (count < 0xFF && cursor.moveToNext()) {
            long id = cursor.getLong(0);
            String eventId = cursor.getString(1);
            int eventType = cursor.getInt(2);
            // session start marker: its event id becomes the current session
            if (eventType == -101) {
                // Events read later from this cursor carry this session until a stop marker clears
                // it.
                this.startEventId = id;
                session = eventId;
                continue;
            }

            // session stop marker
            if (eventType == -102) {
                // Events after a stop marker carry no session, which writeStringField encodes as
                // absent.
                session = null;
                this.stopEventId = id;
                continue;
            }

            int eventSource = cursor.getInt(3);
            long time = cursor.getLong(4);
            long duration = cursor.getLong(5);
            String params = cursor.getString(6);
            String deviceInfo = cursor.getString(7);

            if (id > maxEventId) {
                maxEventId = id;
            }

            model.id = id;
            model.eventId = eventId;
            model.eventType = eventType;
            model.eventSource = eventSource;
            model.time = time;
            model.duration = duration;
            model.params = params;
            model.deviceInfo = deviceInfo;
            model.session = session;

            Logger.debugFormat("EventDataAssembler", "Assembler:%s", model);
            writeEvent(recordStream, model);

            // Copies the serialized event out of recordStream into dataStream before the next
            // iteration resets it.
            writeFramed(dataStream, recordStream);
            ++count;
        }
        IoUtil.closeQuietly(recordStream);
        return count;
    }

    /**
     * Optional fields: index 0 means absent, 1 is followed by the value. Zero doubles, zero or
     * negative longs and empty strings are written as absent.
     */
    private static void writeDoubleField(BinaryEncoder writer, double value) throws IOException {
        if (value == 0) {
            writer.writeIndex(0);
        } else {
            writer.writeIndex(1);
            writer.writeDouble(value);
        }
    }

    private static void writeLongField(BinaryEncoder writer, long value) throws IOException {
        if (value <= 0) {
            writer.writeIndex(0);
        } else {
            writer.writeIndex(1);
            writer.writeLong(value);
        }
    }

    private static void writeStringField(BinaryEncoder writer, String value) throws IOException {
        if (TextUtils.isEmpty(value)) {
            writer.writeIndex(0);
        } else {
            writer.writeIndex(1);
            writer.writeString(value);
        }
    }

    /**
     * Params are written as a string map only for positive event types; types of zero or below
     * always get the absent marker, whatever params holds.
     */
    private static void writeConditionalField(BinaryEncoder writer, String eventId, int eventType, String params) throws IOException {
        if (eventType > 0) {
            writeJsonMap(writer, params);
        } else {
            writer.writeIndex(0);
        }
    }

    /**
     * Mutable holder for one cursor row; writeRecords overwrites its fields for each event instead
     * of allocating a new one.
     */
    private class EventRecord {
        long id;
        String eventId;
        int eventType;
        int eventSource;
        long time;
        long duration;

        String params;
        String deviceInfo;
        String session;

        @Override
        public String toString() {
            return "Model{" +
                    "mId=" + id +
                    ", mEventId='" + eventId + '\'' +
                    ", mEventType=" + eventType +
                    ", mEventSource=" + eventSource +
                    ", mTime=" + time +
                    ", mDuration=" + duration +
                    ", mParams='" + params + '\'' +
                    ", mDeviceInfo='" + deviceInfo + '\'' +
                    ", mSession='" + session + '\'' +
                    '}';
        }
    }

    /**
     * Serializes one event into recordStream in a fixed field order that the decoder must follow;
     * adding, removing or reordering any write call changes the wire format. Most values come from
     * the event's device info JSON, while app key, resolution, app sign and package name come from
     * this instance. An IOException is only printed, and whatever was written before it stays in
     * the stream.
     */
    private void writeEvent(ByteArrayOutputStream recordStream, EventRecord record) {
        recordStream.reset();

        // Passing null as the reuse argument creates a fresh encoder. It buffers its output, so
        // nothing reaches recordStream until the flush at the end.
        BinaryEncoder writer = EncoderFactory.get().binaryEncoder(recordStream, null);
        try {
            writer.writeString(record.eventId);
            writer.writeInt(record.eventType);
            writer.writeInt(record.eventSource);
            writer.writeLong(record.time);

            //CONDITIONAL
            writeConditionalField(writer, record.eventId, record.eventType, record.params);

            //OPTIONAL
            writeStringField(writer, record.session);

            writeLongField(writer, record.duration);

            //appkey
            writer.writeString(appKey);

            JsonUtil.JsonWrapper dir = JsonUtil.parse(record.deviceInfo == null ? "" : record.deviceInfo);
            //app_version
            writer.writeString(dir.getString("app_version", ""));

            //os_type
            writer.writeString("Android");

            // Required strings pass an empty default rather than null, since they are written
            // without a union index.
            writer.writeString(dir.getString("sdk_version", ""));

            writer.writeString(dir.getString("device_model", ""));

            // screen_resolution
            writer.writeString(resolution);

            //channel
            writer.writeString(dir.getString("channel", ""));

            //carrier
            writer.writeString(dir.getString("carrier", ""));

            //network
            writer.writeString(dir.getString("network", ""));

            // A second constant platform string occupies this position; removing it would shift
            // every later field.
            writer.writeString("Android");

            //os_version
            writer.writeString(dir.getString("os_version", ""));

            //os_language
            writer.writeString(dir.getString("language", ""));

            //is_root
            writer.writeInt(dir.getInt("is_root", 2));

            //OPTIONAL
            //uid
            writeStringField(writer, dir.getString("uid", null));

            //OPTIONAL
            //timezone
            writeStringField(writer, dir.getString("timezone", null));

            //OPTIONAL
            //latitude
            writeDoubleField(writer, dir.getDouble("latitude", 0.0));

            //OPTIONAL
            //longitude
            writeDoubleField(writer, dir.getDouble("longitude", 0.0));


            writeStringField(writer, appSign);
            writeStringField(writer, packageName);

            // Identifier fields use a null default, so a missing key is written as absent through
            // writeStringField, the same as an empty value.
            writeStringField(writer, dir.getString("imei", null));

            writeStringField(writer, dir.getString("current_imei", null));

            writeStringField(writer, dir.getString("iccid", null));

            writeStringField(writer, dir.getString("current_iccid", null));

            writeStringField(writer, dir.getString("mac_addr", null));

            writeStringField(writer, dir.getString("android_id", null));

            writeStringField(writer, dir.getString("current_android_id", null));

            writeStringField(writer, dir.getString("advertising_id", null));

            writeStringField(writer, dir.getString("current_advertising_id", null));

            writeStringField(writer, dir.getString("pseudo_unique_id", null));

            writeStringField(writer, dir.getString("hardware_serial_number", null));

            writeStringField(writer, dir.getString("gid", null));

            writeStringField(writer, dir.getString("gid_status", null));

            writeStringField(writer, dir.getString("imsi", null));

            // ab_codes arrives as a bracketed list string, while ab_info at the end is a JSON
            // object, so the two are encoded by different helpers.
            writeAbCodes(writer, dir.getString("ab_codes", null));

            // Each hardware info block is a JSON object written as an optional string-to-string
            // map.
            writeJsonMap(writer, dir.getString("cpu_info", null));

            writeJsonMap(writer, dir.getString("ram_info", null));

            writeJsonMap(writer, dir.getString("rom_info", null));

            writeJsonMap(writer, dir.getString("sd_card_info", null));

            writeJsonMap(writer, dir.getString("battery_info", null));

            writeJsonMap(writer, dir.getString("camera_info", null));

            writer.writeString(dir.getString("brand", ""));

            writeAbInfo(writer, dir.getString("ab_info", null));
            // Pushes the encoder's buffered bytes into recordStream; without it the frame written
            // next would be short or empty.
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends data to out, preceded by its size as a two-byte big-endian length, which is
     * ByteBuffer's default order. A 300-byte record becomes 0x01 0x2C followed by the 300 bytes.
     */
    private void writeFramed(ByteArrayOutputStream out, ByteArrayOutputStream data) {
        byte[] lenBytes = new byte[2 + data.size()];
        ByteBuffer buffer = ByteBuffer.wrap(lenBytes);
        buffer.putShort((short) data.size());
        buffer.put(data.toByteArray());
        try {
            out.write(lenBytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a list such as "[3, x, 7]" by stripping brackets and spaces and splitting on commas.
     * Entries that fail to parse stay 0, giving the array [3, 0, 7], which is written as an
     * optional Avro array of ints.
     */
    private static void writeAbCodes(BinaryEncoder writer, String data) throws IOException {
        int[] abcodes = null;
        if (!TextUtils.isEmpty(data)) {
            data = data.replace("[", "").replace("]", "").replace(" ", "");
            String[] arr = data.split(",");
            int length = arr.length;
            if (length > 0) {
                abcodes = new int[length];
                for (int i = 0; i < length; i++) {
                    try {
                        abcodes[i] = Integer.parseInt(arr[i]);
                    } catch (Exception e) {
                    }
                }
            }
        }

        if (abcodes == null) {
            writer.writeIndex(0);
        } else {
            writer.writeIndex(1);
            writer.writeArrayStart();
            // In Avro block encoding the item count must equal the number of startItem calls made
            // before writeArrayEnd.
            writer.setItemCount((long) abcodes.length);
            for (int val : abcodes) {
                writer.startItem();
                writer.writeInt(val);
            }
            writer.writeArrayEnd();
        }
    }

    /**
     * Writes a JSON object as an optional Avro map whose values are all written as strings, with
     * the key count as the item count. Null, empty or key-less input is written as absent.
     */
    private static void writeJsonMap(BinaryEncoder writer, String data) throws IOException {
        JsonUtil.JsonWrapper obj = null;
        if (!TextUtils.isEmpty(data)) {
            obj = JsonUtil.parse(data);
        }

        if (obj == null || obj.getJsonObject().length() <= 0) {
            writer.writeIndex(0);
        } else {
            writer.writeIndex(1);

            writer.writeMapStart();
            writer.setItemCount((long) obj.getJsonObject().length());

            Iterator<String> it = obj.getJsonObject().keys();
            while (it.hasNext()) {
                String key = it.next();
                writer.startItem();
                writer.writeString(key);

                writer.writeString(obj.getString(key, ""));
            }
            writer.writeMapEnd();

        }
    }

    /**
     * Writes ab_info as an optional record: the version string, then an optional array of (code,
     * count) int pairs taken from the ab_codes JSON array. Array items missing either key are
     * skipped rather than written with defaults. A missing or non-array ab_codes gives an absent
     * array, while the version is still written.
     */
    private static void writeAbInfo(BinaryEncoder writer, String data) throws IOException {

        JsonUtil.JsonWrapper obj = null;
        if (!TextUtils.isEmpty(data)) {
            obj = JsonUtil.parse(data);
        }

        if (obj == null || obj.getJsonObject().length() <= 0) {
            writer.writeIndex(0);
        } else {
            writer.writeIndex(1);

            //ab_version
            writer.writeString(obj.getString("version", ""));

            // Pairs are collected first because the array's item count has to be known before the
            // array is written.
            ArrayList<int[]> abcodess = new ArrayList<>();
            try {
                JSONArray array = obj.getJsonObject().getJSONArray("ab_codes");
                int size = array.length();
                for (int i = 0; i < size; i++) {
                    try {
                        JSONObject item = array.getJSONObject(i);
                        int code = item.getInt("code");
                        int count = item.getInt("count");

                        abcodess.add(new int[]{code, count});

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            int size = abcodess.size();
            if (size > 0) {
                writer.writeIndex(1);
                writer.writeArrayStart();
                writer.setItemCount((long) size);
                for (int i = 0; i < size; i++) {

                    final int[] item = abcodess.get(i);
                    writer.startItem();
                    writer.writeInt(item[0]);
                    writer.writeInt(item[1]);
                }
                writer.writeArrayEnd();
            } else {
                writer.writeIndex(0);
            }
        }
    }

    /**
     * Returns the next batch as one count byte followed by the framed records. It returns null
     * when the build limit is reached, the query fails, no events remain or encoding throws.
     * Example: three events of 120, 95 and 130 encoded bytes give 1 + 3*2 + 345 = 352 bytes,
     * starting with 0x03.
     */
    @Override
    public byte[] buildData() {
        // Deletes the rows of the previous batch first, so each call discards the batch it
        // returned last time.
        clearSent();

        ++buildCount;
        if (buildCount >= MAX_BUILD_COUNT) {
            Logger.warn("EventDataAssembler", "BuildOnceData count is maximum number of MAX_BUILD_COUNT.");
            return null;
        }

        String[] columns = new String[]{
                "_id",
                "event_id",
                "event_type",
                "event_source",
                "time",
                "duration",
                "params",
                "device_info"
        };

        // Ordered by time, so a start marker is read before the later events of its session. Every
        // call starts again from the oldest remaining row, which is why the earlier rows have to
        // be deleted first.
        Cursor cursor = EventDbHelper.queryEvents(config.getAppContext(), columns, "time < ?",
                new String[]{String.valueOf(timeLimit)}, "time ASC");
        if (cursor == null) {
            return null;
        }

        ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
        try {

            int synCount = writeRecords(cursor, dataStream);

            Logger.info("EventDataAssembler", "Build upload size:" + synCount);

            // An empty batch leaves maxEventId at 0, so the next clearSent deletes nothing.
            if (synCount == 0) {
                return null;
            }

            ByteBuffer buffer = ByteBuffer.wrap(new byte[1 + dataStream.size()]);
            // The count fits in one byte because writeRecords stops at 255; 255 is stored as the
            // byte 0xFF.
            buffer.put((byte) synCount);
            buffer.put(dataStream.toByteArray());

            return buffer.array();
        } catch (Exception e) {
            Logger.error("EventDataAssembler", "Failed buildOnceData:" + e.getMessage());
            return null;
        } finally {
            // The cursor is closed on every path, including the early return for an empty batch.
            cursor.close();
            IoUtil.closeQuietly(dataStream);
        }
    }

    /**
     * Deletes every row with an id up to maxEventId except the latest start and stop markers, then
     * resets maxEventId so repeated calls do nothing until another batch is built. With maxEventId
     * 40, startEventId 12 and stopEventId 0, rows 1 to 40 other than 12 are deleted, including
     * older markers below 40.
     */
    @Override
    public void clearSent() {
        if (maxEventId != 0) {
            EventDbHelper.deleteEvents(config.getAppContext(), "_id <= ? AND _id != ? AND _id != ?",
                    new String[]{String.valueOf(maxEventId), String.valueOf(startEventId), String.valueOf(stopEventId)});
            maxEventId = 0;
        }
    }
}
