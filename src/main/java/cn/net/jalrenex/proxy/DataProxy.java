package cn.net.jalrenex.proxy;

import java.io.IOException;

/**
 * 双向数据传输实现类接口
 */
public interface DataProxy {

	// 启动双向传输
	public void startDataProxy() throws IOException;

}
