/*
 * Serializable holder for a device id, a size, a list of channel numbers and a mask flag; two
 * instances are equal only when the other has a non-null did equal to this one's.
 */
package com.velleno.vantech.view;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChannelVO implements Serializable {
    public int size;
    public String did;
    public List<Integer> channels = new ArrayList<Integer>();
    
    /**是否添加mask*/
    public boolean isMask = false;
    
    @Override
    public boolean equals(Object o) {
        return o instanceof ChannelVO && ((ChannelVO) o).did != null
                && ((ChannelVO) o).did.equals(did);
    }
}
