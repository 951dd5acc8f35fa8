/*
 * Reads a topic doorbell from its intent and shows the chapter name as title, with a line below
 * saying which kind of session it is.
 */
package com.tellenix.mvp.presenter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tellenix.bean.doorbell.topic.ExtractModeDoorBell;
import com.tellenix.bean.doorbell.topic.ExtractModeReviewDoorBell;
import com.tellenix.bean.doorbell.topic.HasChapterTopicDoorBell;
import com.tellenix.bean.doorbell.topic.TopicDoorBell;
import com.tellenix.ui.activity.base.BaseActivity;
import com.sytatia.escode.R;

/**
 * 章节测试页：显示所给章节，新抽题（无测试id）或回顾已抽过的题（有测试id）。
 */
public class Topic3Activity extends BaseActivity {

    @Bind(R.id.tv_topic_info)
    TextView tvTopicInfo;

    public static void start(Activity activity, TopicDoorBell doorBell) {
        Intent intent = new Intent(activity, Topic3Activity.class);
        intent.putExtra(TopicDoorBell.class.getSimpleName(), doorBell);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic3);
        ButterKnife.bind(this);
        TopicDoorBell doorBell = (TopicDoorBell) getIntent().getSerializableExtra(TopicDoorBell.class.getSimpleName());
        setTitle(doorBell.getChapterName());
        String info;
        // Checks run from the most specific case: a review doorbell, then an extract doorbell;
        // anything else is cast to HasChapterTopicDoorBell, and any other TopicDoorBell type fails
        // there with ClassCastException.
        if (doorBell instanceof ExtractModeReviewDoorBell) {
            info = getString(R.string.topic_review, ((ExtractModeReviewDoorBell) doorBell).getTestId());
        } else if (doorBell instanceof ExtractModeDoorBell) {
            info = getString(R.string.topic_extract, ((ExtractModeDoorBell) doorBell).getChapterId());
        } else {
            info = getString(R.string.topic_practice, String.valueOf(((HasChapterTopicDoorBell) doorBell).getChapterId()));
        }
        // Example: chapter "Unit 1" shows "Unit 1" on the first line and the formatted mode text
        // on the second.
        tvTopicInfo.setText(doorBell.getChapterName() + "\n" + info);
    }
}
