/*
 * Pulls the logged-in user's play records from the server API and writes them into the video
 * database. runTask logs and swallows IOException. A failed sync therefore leaves the stored
 * timestamp unchanged, and the next run asks again from the same point.
 */
package com.tellenix.task.sync;

import com.tellenix.api.ServiceFactory;
import com.tellenix.bean.VideoPlayInfoFromServer;
import com.tellenix.global.EverStarApplication;
import com.tellenix.global.UserInfo;
import com.tellenix.util.LogUtil;
import com.tellenix.util.PreferenceHelper;
import com.tellenix.video.database.VideoDBManager;
import com.tellenix.video.model.VideoPlayInfoBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the user's play records from the server (those changed since the last sync, kept as
 * "SyncVideoPlayInfoTimeStamp") and stores them as synced. Blocking.
 */
public class DataSyncTask {

    private static final String KEY_TIME = "SyncVideoPlayInfoTimeStamp";

    public void runTask() {
        try {
            sync();
        } catch (IOException e) {
            LogUtil.info("DataSyncTask", "sync failed: " + e);
        }
    }

    private void sync() throws IOException {
        UserInfo user = UserInfo.getInstance();
        if (!user.hasLogin()) {
            return;
        }
        // Taken before the request, so records changed while it is in flight fall inside the next
        // sync window.
        long now = System.currentTimeMillis();
        // The last timestamp defaults to 0 and is sent as a string, e.g. "0" on the first sync,
        // which asks for all records.
        VideoPlayInfoFromServer records = ServiceFactory.getApi()
                .getVideoPlayInfo(user.getPhoneNum(), user.getTmDevice(),
                        EverStarApplication.productInfo.getProductType(),
                        String.valueOf(PreferenceHelper.get(KEY_TIME, 0L)))
                .execute().body();
        // An empty body or list returns early and keeps the old timestamp.
        if (records == null || records.getList() == null) {
            return;
        }
        List<VideoPlayInfoBean> beans = new ArrayList<>();
        for (VideoPlayInfoFromServer.VideoPlayInfo info : records.getList()) {
            beans.add(VideoPlayInfoBean.build(info));
        }
        // Saved before the timestamp moves, so a crash between the two steps re-fetches records
        // rather than skipping them.
        VideoDBManager.getInstance().saveVideoPlayInfoList(beans, true, false);
        PreferenceHelper.put(KEY_TIME, now);
    }
}
