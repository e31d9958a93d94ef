/*
 * Small stand-in written for this project for the billing and more-games SDK, which is not
 * available here (not the original SDK). Receives the answer of SFCommonSDKInterface.onExit.
 */
package com.snowfish.cn.ganga.offline.helper;

public interface SFGameExitListener {

	void onGameExit(boolean isExit);
}
