/*
 * An image content item parsed from JSON, with an optional thumbnail parsed by the same readJson;
 * readJsonArray turns a reply's resp.images array into a list of items.
 */
package com.talmeria.model;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageItemBean extends ContentBean {
    private static final long serialVersionUID = 1166901343175715399L;

    public String imgUrl;

    public String cacheKey;

    public String size;

    public String suffix = "jpg";// 图片后缀，默认是jpg

    public int width;

    public int height;

    public ImageItemBean thumbImageBean;

    @Override
    public void readJson(JSONObject object, String type) throws JSONException {
        id = object.optString("id");
        // The cache key is the decimal text of the imageKey's String hash, not the key itself.
        cacheKey = "" + object.optString("imageKey").hashCode();
        imgUrl = object.optString("imageUrl");
        size = object.optString("size");

        String formatSuffix = object.optString("suffix");
        if (!TextUtils.isEmpty(formatSuffix)) {
            suffix = formatSuffix;
        }

        // optJSONObject yields null when thumb is absent or not an object, and then the item is
        // its own thumbnail. A nested thumb with no thumb of its own ends up pointing at itself
        // too.
        JSONObject thumObj = object.optJSONObject("thumb");
        if (thumObj != null && !thumObj.equals("null")) {
            thumbImageBean = new ImageItemBean();
            thumbImageBean.readJson(thumObj, null);
        } else { // 如果thumb为空 重用原图
            thumbImageBean = this;
        }

    }

    /**
     * 读取图片列表
     * 
     * @Title: readJsonArray
     * @param @param result
     * @return List<ImageItemBean> 返回类型
     * @throws
     */
    public static ArrayList<ImageItemBean> readJsonArray(String result) throws Exception {
        // Returns null for empty text, otherwise a list in array order; each item is read with a
        // null type.
        ArrayList<ImageItemBean> list = null;
        if (!TextUtils.isEmpty(result)) {
            JSONObject object = new JSONObject(result);
            JSONObject respObj = object.optJSONObject("resp");
            list = new ArrayList<ImageItemBean>();
            JSONArray array = respObj.optJSONArray("images");
            for (int i = 0; i < array.length(); i++) {
                ImageItemBean item = new ImageItemBean();
                item.readJson(array.optJSONObject(i), null);
                list.add(item);
            }
        }
        return list;
    }
}
