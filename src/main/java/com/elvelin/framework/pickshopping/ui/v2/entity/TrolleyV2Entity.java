/*
 * Serializable pairing of one vendor's postage header with that vendor's cart lines.
 */
package com.elvelin.framework.pickshopping.ui.v2.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 购物车中一个供应商的分组，随 extra "list" 传给下单页。
 */
public class TrolleyV2Entity implements Serializable {

    public PostageInfoEntity PostageInfo;
    public List<ProductCartInfoEntity> ProductCartInfo;
}
