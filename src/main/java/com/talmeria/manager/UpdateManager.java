/*
 * Supplies the app's two server addresses to the library's UpdateChecker by overriding its URL
 * hooks; each hook reads its address from Config at the moment it is called.
 */
package com.talmeria.manager;

import com.synoro.libary.update.UpdateChecker;
import com.talmeria.util.Config;

/**
 * @ClassName: UpdateManager
 * @Description: 设备信息与版本上报 (the library's UpdateChecker on the app's server: the device's
 *               details on the first run, each new version of the app after an update)
 */
public class UpdateManager extends UpdateChecker {

	@Override
	protected String getServerUrl() {
		return Config.GET_DEVICE_INFO_URL();
	}

	@Override
	protected String getUpdateUrl() {
		return Config.GET_DEVICE_UPDATE_URL();
	}
}
