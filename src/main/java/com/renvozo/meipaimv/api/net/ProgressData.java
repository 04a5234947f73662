/*
 * Mutable progress snapshot for a download: update sets both counts and the state together, while
 * percent starts at 0.0 and update leaves it unchanged.
 */
package com.renvozo.meipaimv.api.net;

import java.lang.reflect.Field;

public class ProgressData {
    public long downloaded;
    public long total;
	public float percent = 0.0f;

    public DownloadState state = DownloadState.UNSTART;

    public enum DownloadState {
        UNSTART, START, TRANSFERRING, INTERRUPT, FAILURE, SUCCESS
    }

    public ProgressData(DownloadState state) {
        this.state = state;
    }

    public void update(long downloaded, long total, DownloadState state) {
        this.downloaded = downloaded;
        this.total = total;
        this.state = state;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        try {
            Field[] fields = getClass().getDeclaredFields();
            for (Field f : fields) {
                // getDeclaredFields lists only this class's own fields, in no guaranteed order,
                // giving output such as downloaded=10  total=100  percent=0.0  state=START.
                sb.append(f.getName() + "=" + f.get(this) + "  ");
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
