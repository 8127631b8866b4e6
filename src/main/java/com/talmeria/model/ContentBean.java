/*
 * Abstract serializable base for content items, holding the id, code, praise count, favourite
 * flag, creation time and dectype they share. Each subclass fills these in its own readJson, which
 * also receives a type string.
 */
package com.talmeria.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ContentBean implements Serializable {

    private static final long serialVersionUID = 6565248152998293184L;

	/**
	 * Static, so these names are not part of any item's serialized state.
	 */
	public static String ALBUM = "albums";
	public static String RING = "originals";
	public static String MUSIC = "musics";
	public static String THREE = "threeData";

	
	public static String ALBUMT = "key-album";
	public static String RINGT = "key-ring";
	public static String MUSICT = "key-music";
	public static String THREET = "key-three-data";

    public String id;

    public String mCode;//推荐码

    public int praiseNum;

    public boolean isFav;

    public long createDate;
    
    public String dectype;

    public abstract void readJson(JSONObject object, String type) throws JSONException;

}
