/*
 * A store in the square: id, name, logo and its layout-typed image groups.
 */
package com.elvelin.framework.http.response.entity;

import java.util.List;

/**
 * 广场上的专卖店。
 */
public class SquareEntity {
    public long vid;
    public String name;
    public String logo;
    public List<SquareMainEntity> Data;
}
