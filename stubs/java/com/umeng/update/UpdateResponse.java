// Stand-in for the Umeng update SDK's answer to an update check (details of a newer version).
package com.umeng.update;

public class UpdateResponse {
	public int versionCode;
	public String version;
}
