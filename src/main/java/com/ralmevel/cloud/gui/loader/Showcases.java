/*
 * A plain holder for a version, a result code and a showcase list.
 */
package com.ralmevel.cloud.gui.loader;

import com.ralmevel.cloud.gui.quadtree.Showcase;

public class Showcases {

    public int version;
    public int result;
    public Showcase.ShowcaseList collection;
}
