/*
 * A Gson model; width and height stay 0 when the backend omits them.
 */
package com.rabbit.modellib.data.model;

/** An icon tag of a user, with the image's size in pixels. */
public class IconInfo {
    public String url;
    public int width;
    public int height;
}
