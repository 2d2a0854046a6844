package com.vivo.transfer.file.explore;

/** How many files of one category there are, and their total size in bytes. */
public class CategoryInfo {
    public long count;
    public long size;
}
