/*
 * Course-map card that listens for taps on its root, its video row and its status icon, passing
 * each to the base handler. After the base binding it resets the status icon purely by test score.
 */
package com.tellenix.ui.viewholder;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sytatia.escode.R;

/**
 * 地图课件卡片
 */
public class ClassMapBaseViewHolder extends BaseMapViewHolder {


    public ClassMapBaseViewHolder(final View view) {
        super(view);
        // A tap on the root goes through the base onClick, which starts playback unless a lock
        // blocks it.
        view.setOnClickListener(this);
        ButterKnife.bind(this, view);
    }

    @Override
    public void bindData() {
        super.bindData();
        // Overrides every icon the base set, lock and continue icons included, and ignores the
        // test id: 60 or more gives pass, above 0 and below 60 gives not pass, and anything else
        // gives good; 59.5 gives not pass.
        if (chapter.getTestScore() >= 60) {
            ivVideoStatus.setImageResource(R.drawable.ic_map_pass);
        } else if (chapter.getTestScore() < 60 && chapter.getTestScore() > 0) {
            ivVideoStatus.setImageResource(R.drawable.ic_map_not_pass);
        } else {
            ivVideoStatus.setImageResource(R.drawable.ic_map_good);
        }
    }

    @Override
    @OnClick({R.id.rl_video, R.id.iv_video_status})
    public void onClick(View v) {
        super.onClick(v);
    }

}
