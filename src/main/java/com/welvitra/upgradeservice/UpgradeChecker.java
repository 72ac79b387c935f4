package com.welvitra.upgradeservice;

import java.io.File;

/**
 * Download information file about available updates in separate thread.
 */
class UpgradeChecker implements Runnable {

    private long oldModifyTime = 0;
    /**
     * Status code of downloading available updates information file; -1 until known.
     */
    private int status = -1;

    /** Creates a new instance of UpgradeChecker */
    public UpgradeChecker() {
    }

    public void run(long oldModifyTime) {
        this.oldModifyTime = oldModifyTime;
        Thread thread = new Thread(this);
        thread.start();
    }

    /**
     * Method through which this thread is started
     */
    public void run() {
        UpgradeService upgrade = UpgradeService.getInstance();
        int status = 0;
        try {
        	status = upgrade.downloadFile("http://updates.example/service.php?req=", "proavailable.html");
            if (status < 0) {
                // error downloading
                File f = new File(upgrade.getLocalFilePath("proavailable.html"));
                f.delete();
            }
        } catch (Exception ex) {
        }
        upgrade.setCheckStatus(true, status);
    }

    /**
     * Read value of status field
     */
    private int getStatus() {
        return status;
    }

    /**
     * Set value of status field
     */
    private void setStatus(int status) {
        this.status = status;
    }

}
