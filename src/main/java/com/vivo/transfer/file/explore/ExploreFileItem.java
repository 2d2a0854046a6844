package com.vivo.transfer.file.explore;

/** One file as the transfer screens list it. */
public class ExploreFileItem {
    public String fileName;
    public String path;
    public long size;
    public boolean isSelect = false;
}
