// Stand-in for the ad service's holder of the interstitial ads handed to their screen (MA).
package com.talmeria.core;

import com.talmeria.model.bean.TableplaqueAdInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TableplaqueAdHolder implements Serializable {
	private static final long serialVersionUID = 1L;

	private final ArrayList<TableplaqueAdInfo> adInfos;

	public TableplaqueAdHolder(List<TableplaqueAdInfo> adInfos) {
		this.adInfos = new ArrayList<TableplaqueAdInfo>(adInfos);
	}

	public List<TableplaqueAdInfo> getAdInfos() {
		return adInfos;
	}
}
