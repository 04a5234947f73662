/*
 * Caches spare upload tokens in the token table and hands them back one group at a time.
 * saveTokens stores each bean after the first as its own group, writing one row per provider and
 * recording the bean's provider order in sequence. getToken reads the rows that match a bean's
 * upload key, file type and suffix. It skips expired groups and rebuilds the first valid group
 * into an MtTokenBean. Every group it reads, whether expired or returned, is then deleted, so a
 * returned group is not handed out again.
 */
package com.renvozo.mtuploader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.renvozo.mtuploader.bean.MtBusinessBean;
import com.renvozo.mtuploader.bean.MtTokenBean;
import com.renvozo.mtuploader.bean.MtTokenItem;
import com.renvozo.mtuploader.bean.MtUploadBean;
import com.renvozo.mtuploader.log.MtLogger;

import java.util.ArrayList;
import java.util.List;

public class TokenDbCacher {

    public MtTokenBean getToken(Context context, String table, MtUploadBean uploadBean) {
        List<GroupIndex> groupIndexes = new ArrayList<>();
        // Null key parts are sent as empty strings because a null selection argument is rejected
        // when bound. Sorting by groupid and then sequence keeps each group's rows together in
        // provider order.
        Cursor cursor = DbUtil.query(context, table, null, "uploadkey=? AND filetype=? AND suffix=?",
                new String[]{uploadBean.getUploadKey() == null ? "" : uploadBean.getUploadKey(),
                        uploadBean.getFileType() == null ? "" : uploadBean.getFileType(),
                        uploadBean.getSuffix() == null ? "" : uploadBean.getSuffix()},
                "groupid ASC, sequence ASC", null);
        // This logs cursor.getCount(), or null when the query returned no cursor.
        MtLogger.log("MTUploadTokenDBCacher", "token amount before get:" + (cursor == null ? "null" : cursor.getCount()));
        if (cursor == null || !cursor.moveToFirst()) {
            closeCursorAndDelete(context, cursor, groupIndexes);
            return null;
        }

        int groupId = cursor.getInt(cursor.getColumnIndex("groupid"));
        MtTokenBean tokenBean = new MtTokenBean();
        if (tokenBean.getOrder() == null) {
            tokenBean.setOrder(new ArrayList<String>());
        }
        // The cursor moves only when a row is consumed. A row from another group is replayed with
        // i--, so the row count still bounds the number of consumed rows.
        for (int i = 0; i < cursor.getCount(); i++) {
            if (cursor.getInt(cursor.getColumnIndex("groupid")) == groupId) {
                int ttl = cursor.getInt(cursor.getColumnIndex("ttl"));
                long startTime = cursor.getLong(cursor.getColumnIndex("starttime"));
                MtTokenItem tokenItem = readTokenItem(cursor, ttl);

                // Both rows of a group share one start time from saveTokens, so they normally
                // expire together. An expired group is queued for deletion and its partial bean is
                // reset.
                if (isExpired(startTime, ttl)) {
                    MtLogger.log("MTUploadTokenDBCacher", "token expire:" + tokenItem.toString());
                    groupIndexes.add(readGroupIndex(cursor));    //过期的分组加入待删除列表
                    if (!cursor.moveToNext()) {
                        DbUtil.clearTable(context, table);
                        closeCursorAndDelete(context, cursor, groupIndexes);
                        return null;
                    }
                    tokenBean.clearBean();      //进行下一次循环
                } else {
                    // A fresh row adds its provider to the bean, and its group is queued for
                    // deletion because the token is being handed out.
                    fillBean(cursor, tokenBean, tokenItem);
                    groupIndexes.add(readGroupIndex(cursor));
                    // moveToNext always runs here. The bean is returned at this point only when
                    // this was the last row; otherwise the next row decides.
                    if (!cursor.moveToNext() && isValid(tokenBean)) {
                        closeCursorAndDelete(context, cursor, groupIndexes);
                        MtLogger.log("MTUploadTokenDBCacher", "get token from db:" + tokenBean.toString());
                        return tokenBean;
                    }
                }
            } else {
                // Reaching a row from a later group means the current group is complete. Example:
                // group 3's mtyun and qiniu rows are fresh and the next row belongs to group 4, so
                // group 3's bean is returned and deleted while group 4 stays cached.
                if (isValid(tokenBean)) {
                    closeCursorAndDelete(context, cursor, groupIndexes);
                    MtLogger.log("MTUploadTokenDBCacher", "get token from db:" + tokenBean.toString());
                    return tokenBean;
                } else {
                    // The current group gave nothing usable, so groupId steps up by one and i--
                    // replays this row. Because rows are sorted ascending, stepping by one
                    // eventually reaches this row's group.
                    groupId++;
                    i--;
                }
            }
        }
        closeCursorAndDelete(context, cursor, groupIndexes);
        return null;
    }

    /**
     * Fewer than two beans means nothing is stored. Index 0 is skipped and each later bean becomes
     * its own group. Example: if the highest stored groupid is 7 and three beans arrive, beans 1
     * and 2 are saved as groups 8 and 9.
     */
    public void saveTokens(Context context, List<MtTokenBean> tokenBeans, MtBusinessBean businessBean) {
        if (tokenBeans == null || tokenBeans.size() <= 1) {
            return;
        }
        long startTime = System.currentTimeMillis();
        int groupId = getLastGroupId(context, "token") + 1;
        List<ContentValues> insertAllList = new ArrayList<>();
        for (int i = 1; i < tokenBeans.size(); i++) {
            addValues(insertAllList, tokenBeans.get(i), startTime, groupId, businessBean);
            groupId++;
        }
        DbUtil.insertAll(context, "token", insertAllList);
    }


    private int getLastGroupId(Context context, String table) {
        int groupId = 0;
        // Only the single highest groupid is fetched. An empty table or a failed query gives 0, so
        // the first group saved is 1.
        Cursor cursor = DbUtil.query(context, table, new String[]{"groupid"}, null, null, "groupid DESC", "1");
        if (cursor == null) {
            return groupId;
        }
        if (cursor.moveToFirst()) {
            MtLogger.log("MTUploadTokenDBCacher", "groupid:" + cursor.getInt(0));
            groupId = cursor.getInt(0);
        }
        cursor.close();
        return groupId;
    }

    /**
     * Maps one provider's token, plus the business bean's upload key, file type and suffix, onto a
     * row. Every column is declared not null, so a null field makes that row's insert fail.
     */
    private ContentValues toContentValues(MtTokenItem item, String orders, long startTime, int groupId, int sequence, MtBusinessBean businessBean) {
        String back = item.getBackupUrl();
        String key = item.getKey();
        String token = item.getToken();
        String url = item.getUrl();
        int chunkSize = item.getChunkSize();
        int connectTime = item.getConnectTimeout();
        int socketTime = item.getSocketTimeout();
        int ttl = item.getTtl();
        String uploadKey = businessBean.getUploadKey();
        String filetype = businessBean.getFileType();
        String suffix = businessBean.getSuffix();
        ContentValues values = new ContentValues();
        values.put("orders", orders);
        values.put("groupid", groupId);
        values.put("sequence", sequence);
        values.put("starttime", startTime);
        values.put("backup_url", back);
        values.put("key", key);
        values.put("token", token);
        values.put("url", url);
        values.put("chunk_size", chunkSize);
        values.put("connect_timeout", connectTime);
        values.put("socket_timeout", socketTime);
        values.put("ttl", ttl);
        values.put("uploadkey", uploadKey);
        values.put("filetype", filetype);
        values.put("suffix", suffix);
        return values;
    }

    private void closeCursorAndDelete(Context context, Cursor cursor, List<GroupIndex> deleteWhich) {
        if (cursor != null && !cursor.isClosed())
            cursor.close();
        deleteGroups(context, deleteWhich);
    }

    private void deleteGroups(Context context, List<GroupIndex> deleteWhich) {
        if (deleteWhich != null && !deleteWhich.isEmpty()) {
            for (GroupIndex groupIndex : deleteWhich) {
                // Deletes every row of the group, so both providers of a group are removed
                // together.
                DbUtil.delete(context, "token", "groupid=?", new String[]{String.valueOf(groupIndex.getGroupId())});
            }
        }
    }


    private class GroupIndex {
        int groupId;
        int sequence;

        public GroupIndex(int groupId, int sequence) {
            this.groupId = groupId;
            this.sequence = sequence;
        }

        public int getGroupId() {
            return groupId;
        }
    }

    public boolean isValid(MtTokenBean bean) {
        return bean != null && bean.getOrder() != null && !bean.getOrder().isEmpty() && (bean.getMtyun() != null || bean.getQiniu() != null);
    }

    private boolean isExpired(long startTime, int ttl) {
        // ttl is in seconds and startTime in milliseconds. Example: a ttl of 600 expires once
        // 600000 ms have passed since the save.
        return (System.currentTimeMillis() - startTime) >= ttl * 1000;
    }

    private MtTokenItem readTokenItem(Cursor cursor, int ttl) {
        MtTokenItem item = new MtTokenItem();
        String back = cursor.getString(cursor.getColumnIndex("backup_url"));
        String key = cursor.getString(cursor.getColumnIndex("key"));
        String token = cursor.getString(cursor.getColumnIndex("token"));
        String url = cursor.getString(cursor.getColumnIndex("url"));
        int chunkSize = cursor.getInt(cursor.getColumnIndex("chunk_size"));
        int connectTime = cursor.getInt(cursor.getColumnIndex("connect_timeout"));
        int socketTime = cursor.getInt(cursor.getColumnIndex("socket_timeout"));
        item.setBackupUrl(back);
        item.setKey(key);
        item.setToken(token);
        item.setUrl(url);
        item.setChunkSize(chunkSize);
        item.setConnectTimeout(connectTime);
        item.setSocketTimeout(socketTime);
        item.setTtl(ttl);
        return item;
    }

    private GroupIndex readGroupIndex(Cursor cursor) {
        int groupId = cursor.getInt(cursor.getColumnIndex("groupid"));
        int sequence = cursor.getInt(cursor.getColumnIndex("sequence"));
        return new GroupIndex(groupId, sequence);
    }

    private void fillBean(Cursor cursor, MtTokenBean tokenBean, MtTokenItem tokenItem) {
        // Any orders value other than mtyun is taken as qiniu. Rows arrive in ascending sequence,
        // so the order list is rebuilt in the saved order.
        if ("mtyun".equals(cursor.getString(cursor.getColumnIndex("orders")))) {
            tokenBean.setMtyun(tokenItem);
            tokenBean.getOrder().add("mtyun");
        } else {
            tokenBean.setQiniu(tokenItem);
            tokenBean.getOrder().add("qiniu");
        }
    }

    private void addValues(List<ContentValues> insertAllList, MtTokenBean tokenBean, long startTime, int groupId, MtBusinessBean businessBean) {
        List<String> orderList = tokenBean.getOrder();
        // The provider named first in the order list gets sequence 0 and the other gets 1.
        // Example: order [qiniu, mtyun] stores qiniu at 0 and mtyun at 1. The order list must not
        // be empty.
        int qiniuSequence = "qiniu".equals(orderList.get(0)) ? 0 : 1;
        int mtyunSequence = "mtyun".equals(orderList.get(0)) ? 0 : 1;
        MtTokenItem mtyun = tokenBean.getMtyun();
        if (mtyun != null) {
            insertAllList.add(toContentValues(mtyun, "mtyun", startTime, groupId, mtyunSequence, businessBean));
        }
        MtTokenItem qiniu = tokenBean.getQiniu();
        if (qiniu != null) {
            insertAllList.add(toContentValues(qiniu, "qiniu", startTime, groupId, qiniuSequence, businessBean));
        }
    }
}
