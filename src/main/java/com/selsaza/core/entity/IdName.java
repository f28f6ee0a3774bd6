/*
 * A serializable pair of id and name whose toString returns the name, so anything that prints
 * items as text shows the name.
 */
package com.selsaza.core.entity;

import java.io.Serializable;

/**
 * id 与名称
 */
public class IdName implements Serializable {

    public String id;
    public String name;

    public IdName(String id, String name) {
        this.id = id;
        this.name = name;
    }

    // 列表中显示名称
    @Override
    public String toString() {
        return name;
    }
}
