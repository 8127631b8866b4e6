// Stand-in for the ad service's description of a full-screen ad.
package com.talmeria.model.bean;

public class FullScreenAdInfo extends AdInfo {
	private static final long serialVersionUID = 1L;

	public FullScreenAdInfo(String url) {
		super(url);
	}
}
