/*
 * Runs one platform action on its own thread. run() sends the action code to the helper's platform
 * and casts data to the type that action expects.
 */
package cn.jiguang.share.android.api;

class PlatformActionThread extends Thread {

	final PlatformHelper helper;
	
	private int actionCode;
	private Object data;
	
	public PlatformActionThread(PlatformHelper helper, int actionCode, Object data) {
		this.helper = helper;
		this.actionCode = actionCode;
		this.data = data;
	}
	
	@Override
	public void run() {
		switch (actionCode) {
		case Platform.ACTION_AUTHORIZING:
			helper.platform.doAuthorize((String[]) data);
			break;
		// Sharing goes ahead only if checkShareParams accepts the params; unknown codes do
		// nothing.
		case Platform.ACTION_SHARE:
			if(helper.platform.checkShareParams((ShareParams)data)){
				helper.platform.doShare((ShareParams) data);
			}
			break;
		case Platform.ACTION_USER_INFO:
			helper.platform.doGetUserInfo();
			break;
		default:
			break;
		}
	}
	
}
