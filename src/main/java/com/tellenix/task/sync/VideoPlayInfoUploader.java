/*
 * Reads the unsynced play records from the video database and converts each to the server format.
 * It serialises the list to JSON with Gson and posts it in one blocking request. Local rows are
 * marked synced only after an accepted reply. An IOException is logged, so those records stay
 * unsynced and are sent again on the next run.
 */
package com.tellenix.task.sync;

import com.google.gson.Gson;
import com.tellenix.api.ServiceFactory;
import com.tellenix.bean.TimeCodeResult;
import com.tellenix.bean.VideoPlayInfo2Server;
import com.tellenix.global.EverStarApplication;
import com.tellenix.global.UserInfo;
import com.tellenix.util.LogUtil;
import com.tellenix.util.CollectionUtils;
import com.tellenix.video.database.VideoDBManager;
import com.tellenix.video.model.VideoPlayInfoBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Sends the play records not yet on the server (as a JSON list of VideoPlayInfo2Server) and marks
 * them synced once the server has accepted them. Blocking.
 */
public class VideoPlayInfoUploader {

    public void runTask() {
        try {
            sync();
        } catch (IOException e) {
            LogUtil.info("VideoPlayInfoUploader", "sync failed: " + e);
        }
    }

    private void sync() throws IOException {
        UserInfo user = UserInfo.getInstance();
        // Queried before the login check, so the database is read even when nobody is logged in.
        List<VideoPlayInfoBean> unsynced = VideoDBManager.getInstance().getUnsyncedVideoPlayInfos();
        if (!user.hasLogin() || CollectionUtils.isEmpty(unsynced)) {
            return;
        }
        List<VideoPlayInfo2Server> records = new ArrayList<>();
        for (VideoPlayInfoBean bean : unsynced) {
            records.add(VideoPlayInfo2Server.build(bean));
        }
        Response<TimeCodeResult> response = ServiceFactory.getApi()
                .submitVideoRecord(user.getPhoneNum(), user.getTmDevice(),
                        EverStarApplication.productInfo.getProductType(), new Gson().toJson(records))
                .execute();
        // Needs an HTTP 2xx, a parsed body and a body code of 200. Any other answer leaves the
        // rows unsynced; for example, HTTP 200 with a code of 500 changes nothing.
        if (response.isSuccessful() && response.body() != null && response.body().getCode() == 200) {
            // Marks the same list that was sent, so records added during the upload stay unsynced
            // for the next run.
            VideoDBManager.getInstance().markVideoPlayInfosSynced(unsynced);
        }
    }
}
