/*
 * Contract for turning raw lyric text into a list of LyricBean rows.
 */
package com.talmeria.ui;

import com.talmeria.model.LyricBean;

import java.util.List;

public interface ILrcBuilder {

    /**
     * 解析歌詞字符串
     *
     * @param rawLrc 歌詞原文
     */
    List<LyricBean> getLrcRows(String rawLrc);
}
