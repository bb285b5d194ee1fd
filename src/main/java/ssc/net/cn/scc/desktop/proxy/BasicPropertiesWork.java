/*
 * Reads a properties file into memory on first use and serves trimmed values by key. Loading tries
 * the file system path first and then the classpath. Any failed lookup discards the loaded set so
 * the next call reloads it.
 */
package ssc.net.cn.scc.desktop.proxy;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class BasicPropertiesWork {
    private Properties p;
    private String filename;

    /**
     * Despite the name and the lock, this returns a fresh, uninitialised instance on every call.
     */
    public static synchronized BasicPropertiesWork getBasicPropertiesWorkInstance() {
        return new BasicPropertiesWork();
    }
    public void setPropertiesName(String filename){
        this.filename = filename;
    }

    /**
     * Loads the properties from the file system, falling back to the classpath.
     */
    public void init() throws Exception {
        p = new Properties();
        // If the file cannot be opened or read, the same name is tried as a classpath resource,
        // and only that second failure is thrown.
        try (InputStream fileInput = new FileInputStream(filename)) {
            p.load(fileInput);
        }catch (Exception e) {
            try (InputStream readInput = getClass().getResourceAsStream(filename)) {
                p.load(readInput);
            } catch (Exception e1) {
                throw e1;
            }
        }
    }

    /**
     * Loads lazily on the first call. A missing key yields "unknown". Any load failure clears p
     * and returns null, so the next call tries the load again.
     */
    public String getPropertyValue(String property) {
        try {
            if (p == null) {
                init();
            }
            return p.getProperty(property,"unknown").trim();
        } catch (Exception e) {
            p = null;
            return null;
        }
    }
}
