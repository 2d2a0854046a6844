/*
 * Holds one picture's details as strings, along with a selection flag, an optional decoded Bitmap,
 * and date and id strings.
 */
package com.vivo.transfer.picture;

import android.graphics.Bitmap;

import java.io.Serializable;

public class ImageInfo implements Serializable {
    public String id;
    public String path;
    public String heigth;
    public String width;
    public String name;
    public String size ;
    public boolean isSelect=false;
    public Bitmap bitmap ;
    public String addDate ;
    public String imageId ;
}
