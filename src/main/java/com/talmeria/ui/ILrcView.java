/*
 * Contract for a lyric display: it takes parsed rows, moves to a time or a row, and reports drags
 * to a listener.
 */
package com.talmeria.ui;

import com.talmeria.model.LyricBean;

import java.util.List;

public interface ILrcView {

    void setLrc(List<LyricBean> lrcRows);

    void seekLrcToTime(long time);

    /**
     * 歌詞拖動事件
     */
    interface LrcViewListener {
        void onLrcSeeked(int newPosition, LyricBean row);
    }

    void setListener(LrcViewListener listener);

    void seekLrc(int position);
}
