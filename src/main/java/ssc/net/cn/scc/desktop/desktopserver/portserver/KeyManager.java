/*
 * Holds one key pair as strings in a static map. The getters look them up under "public" and
 * "private". initKeyPairs replaces the whole map with the generator's result, discarding keys set
 * earlier; on failure it only logs an error and leaves the map as it was. The setters create the
 * map on first use, and the getters return null until a key exists.
 */
package ssc.net.cn.scc.desktop.desktopserver.portserver;

import cn.net.jalrenex.scc.system.util.security.rsa.RsaKeysGenerator;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KeyManager {
    private static Log log = LogFactory.getLog(KeyManager.class);
    private static Map<String, String> keyMap;

    public static void initKeyPairs() {
        try {
            keyMap = RsaKeysGenerator.generateKeyPairs();
        } catch (Exception e) {
            log.error("initKeyPairs error:" + e.getMessage());
        }
    }

    public static void setPublicKey(String key) {
        if (keyMap == null) {
            keyMap = new HashMap<String, String>();
        }
        keyMap.put("public", key);
    }

    public static void setPrivateKey(String key) {
        if (keyMap == null) {
            keyMap = new HashMap<String, String>();
        }
        keyMap.put("private", key);
    }
    
    public static String getPublicKey() {
        if (keyMap == null) {
            return null;
        }
        return keyMap.get("public");
    }
    
    public static String getPrivateKey() {
        if (keyMap == null) {
            return null;
        }
        return keyMap.get("private");
    }  
}
