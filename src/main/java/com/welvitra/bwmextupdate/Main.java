/*
 * NetBeans module installer whose restore hook only runs the inherited behaviour.
 */
package com.welvitra.bwmextupdate;

import org.openide.modules.ModuleInstall;

public class Main extends ModuleInstall{
  

    public void restored() {
      
      super.restored();
     
      
    }
    
    
}
