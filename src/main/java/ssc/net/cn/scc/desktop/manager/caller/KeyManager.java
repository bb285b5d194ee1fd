/*
 * Holds one public and one private key string in a process-wide static map. Setting a key again
 * overwrites it.
 */
package ssc.net.cn.scc.desktop.manager.caller;

import java.util.HashMap;
import java.util.Map;

/**
 *    提供静态方法，设置和获取公私钥
 *
 */
public class KeyManager {
	/**
	 * The map is created lazily by the first setter call, so both getters return null before any
	 * key is set.
	 */
	static private Map<String, String> keyMap;
	
	static public void setPublicKey(String key){
		if(keyMap == null){
			keyMap = new HashMap<String, String>();
		}
		keyMap.put("public", key);
	}
	
	static public void setPrivateKey(String key){
		if(keyMap == null){
			keyMap = new HashMap<String, String>();
		}
		keyMap.put("private", key);
	}
	
	static public String getPublicKey(){
		if(keyMap == null)
			return null;
		return keyMap.get("public");
	}
	
	static public String getPrivateKey(){
		if(keyMap == null)
			return null;
		return keyMap.get("private");
	}
	
}
