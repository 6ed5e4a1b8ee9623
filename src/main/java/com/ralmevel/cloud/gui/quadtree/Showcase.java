/*
 * Splits the inherited bounding_box into a grid of regions and flags each one as loaded or not, so
 * getBoundedRegions returns only the unloaded cells that intersect a view box. setLoaded and
 * unloadRegion flip single flags, while clear and resetRegions mark every region unloaded.
 * ShowcaseList finds a showcase by label.
 */
package com.ralmevel.cloud.gui.quadtree;

import com.ralmevel.cloud.gui.utils.FloatBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class Showcase extends com.galleza.ralmevel.api.entity.Showcase {
    //INFO: isLoad == true - is used, instead of isLoad == false
    private HashMap<FloatBox, Boolean> regions = new HashMap<>();

    public void clear()
    {
        for (Map.Entry<FloatBox,Boolean> entry : regions.entrySet()) {
            entry.setValue(false);
        }
    }
    public void split(int colSize, int rowSize){
        // Steps must be positive or the loops never end. Cells start at x0 and may overrun x1: for
        // x0 0, x1 100 and colSize 40, columns start at 0, 40 and 80, and the last one ends at
        // 120.
        for(int i = bounding_box.x0; i < bounding_box.x1; i += colSize){
            for(int j = bounding_box.y0; j < bounding_box.y1; j += rowSize){
                FloatBox newBox = new FloatBox(i, j, i + colSize, j + rowSize);
                regions.put(newBox, false);
            }
        }
    }

    public void resetRegions() {
        for (Map.Entry<FloatBox, Boolean> region : regions.entrySet())
        {
            region.setValue(false);
        }
    }

    public ArrayList<FloatBox> getBoundedRegions(FloatBox bounds) {
        Set<FloatBox> allRegions = regions.keySet();
        ArrayList<FloatBox> list = new ArrayList<>();
        for (FloatBox region : allRegions)
        {
            if (!regions.get(region) && region.intersects(bounds))
            {
                list.add(region);
            }
        }
        return list;
    }

    public void setLoaded(FloatBox box) {
        regions.put(box, true);
    }

    public void unloadRegion(FloatBox box) {
        regions.put(box, false);
    }


    public static class ShowcaseList extends ArrayList<Showcase> {
        public Showcase getShowcase(String label){
            for(Showcase showcase : this){
                for(String checkLabel : showcase.labels){
                    // StringUtils.equals is null-safe; the first showcase in list order with a
                    // matching label wins, and null is returned if none matches.
                    if(StringUtils.equals(checkLabel, label))
                        return showcase;
                }
            }
            return null;
        }
        public Showcase getTest(){
            if(size() > 0)
                return get(0);
            return null;
        }
    }
}
