/*
 * Checks the opened remote socket before relaying; may supply a session DES key.
 */
package cn.net.jalrenex.proxy;

import java.net.Socket;

/*****
 * 在传输数据前对建立的socket进行验证,例如与远程socket进行一些通信,告之可以进行正式的数据传输
 *
 */
public interface ValidateConnection {

	public void validate(Socket remoteSocket) throws Exception;
	
	public String getConnectionSessionDesKey();
}
