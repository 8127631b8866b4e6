// Stand-in for the ad service's description of an interstitial ("tableplaque") ad.
package com.talmeria.model.bean;

public class TableplaqueAdInfo extends AdInfo {
	private static final long serialVersionUID = 1L;

	public TableplaqueAdInfo(String url) {
		super(url);
	}
}
