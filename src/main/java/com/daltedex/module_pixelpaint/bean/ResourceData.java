/*
 * Serializable holder: version, json string, zip_list strings, note and is_pop flag.
 */
package com.daltedex.module_pixelpaint.bean;

import java.io.Serializable;
import java.util.List;

public class ResourceData implements Serializable {
    public int version;
    public String json;
    public List<String> zip_list;
    public String note;
    public boolean is_pop;
}
