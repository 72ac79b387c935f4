/*
 * Listener interface with two no-argument callbacks, nodeSaved and nodeRestored, for save and
 * restore notifications.
 */
package com.welvitra.nbnodes;

public interface NodeSaveRestoreListener {
       
        public void nodeSaved();
      
        public void nodeRestored();
    
}
