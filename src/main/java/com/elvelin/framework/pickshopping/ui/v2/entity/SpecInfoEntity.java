/*
 * Field holder for a spec query result; the nested Good class carries only the main image.
 */
package com.elvelin.framework.pickshopping.ui.v2.entity;

import java.util.List;

/**
 * 商品规格信息：各规格商品 products，商品主图 good.img，规格展示 show（SpecShowEntity 的 JSON）。
 */
public class SpecInfoEntity {

    public List<ProductEntity> products;
    public Good good;
    public String show;

    public static class Good {
        public String img;
    }
}
