/*
 * Field holder for one spec name and value, parsed from JSON.
 */
package com.elvelin.framework.pickshopping.ui.v2.entity;

/**
 * spec_array 中的一项：规格名和所选值。
 */
public class SpecEntity {
    public String name;
    public String value;
}
