/*
 * Bridges Service descriptions to the PublishService stored in GlobalEnvironment by calling its
 * methods reflectively, and also exposes desktop config lookup through the service's desktop
 * manager.
 */
package ssc.net.cn.scc.desktop.desktopserver.portserver;

import java.util.Arrays;

import ssc.net.cn.scc.desktop.communication.beans.Service;
import ssc.net.cn.scc.desktop.desktopserver.ws.Config;
import ssc.net.cn.scc.desktop.desktopserver.ws.PublishService;

public class PublishServiceAdaptor {
    
    // Invokes the named method of the published service reflectively; every parameter is a String.
    public String serviceCall(Service service) throws Exception {
        PublishService ps = GlobalEnvironment.publishService;
        if (ps == null) {
            throw new Exception("No Service");
        }
        String methodName = service.getMethodName();
        // The list order becomes the argument order. getDeclaredMethod needs a method declared on
        // the service's runtime class itself with exactly this many String parameters, otherwise
        // NoSuchMethodException is thrown. Errors raised by the target method arrive wrapped in
        // InvocationTargetException.
        String[] params = service.getParams().toArray(new String[service.getParams().size()]);
        Class[] paramTypes = new Class[params.length];
        Arrays.fill(paramTypes, String.class);
        return (String) ps.getClass().getDeclaredMethod(methodName, paramTypes).invoke(ps, params);
    }
    
      public Config getDesktopConfig(String desktopName) {
          PublishService ps = GlobalEnvironment.publishService;
          return ps.getDesktopManager().getDesktopConfig(desktopName);
     }

}
