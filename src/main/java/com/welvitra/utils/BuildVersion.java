package com.welvitra.utils;

public final class BuildVersion {

    // build number from SVN
    private static final String svnversion = "4481";

    // hide the constructor
    private BuildVersion(){
    }
    public static String getSvnRevision() {
        return svnversion;
    }

}
