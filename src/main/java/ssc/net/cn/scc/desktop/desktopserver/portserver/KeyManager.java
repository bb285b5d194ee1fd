package ssc.net.cn.scc.desktop.desktopserver.portserver;

import cn.net.jalrenex.scc.system.util.security.rsa.RsaKeysGenerator;

import java.util.HashMap;
import java.util.Map;

public class KeyManager {
    private static Map<String, String> keyMap;

    public static void initKeyPairs() {
        try {
            keyMap = RsaKeysGenerator.generateKeyPairs();
        } catch (Exception e) {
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
