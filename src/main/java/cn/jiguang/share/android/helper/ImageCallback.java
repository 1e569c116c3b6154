package cn.jiguang.share.android.helper;

/**
 * 描述: 文件下载结果回调
 */
public interface ImageCallback {

	/**
	 * @param success 是否下载成功
	 * @param path 保存的文件路径, 失败时为空串
	 */
	void onResult(boolean success, String path);
}
