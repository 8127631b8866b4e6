// Stand-in for the ad service's description of one ad (the page it leads to).
package com.talmeria.model.bean;

import java.io.Serializable;

public class AdInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String url;

	public AdInfo(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
