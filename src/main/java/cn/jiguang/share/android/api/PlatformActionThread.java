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
		case 1:	
			helper.platform.doAuthorize((String[]) data);
			break;
		case 9:
			if(helper.platform.checkShareParams((ShareParams)data)){
				helper.platform.doShare((ShareParams) data);
			}
			break;
		case 8:
			helper.platform.doGetUserInfo();
			break;
		default:
			break;
		}
	}
	
}
