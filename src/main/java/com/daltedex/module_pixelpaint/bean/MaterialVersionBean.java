/*
 * Gson fills version_code by field name, so the field must keep the JSON key's snake-case name.
 */
package com.daltedex.module_pixelpaint.bean;

/**
 * materials/material_version.json: {"version_code": N}.
 */
public class MaterialVersionBean {
    private int version_code;

    public int getVersion_code() {
        return version_code;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }
}
