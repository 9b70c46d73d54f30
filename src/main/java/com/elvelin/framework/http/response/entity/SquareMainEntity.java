package com.elvelin.framework.http.response.entity;

import java.util.List;

/**
 * 按 type 选版式 fragment_square_top_&lt;type&gt; 的图片组。
 */
public class SquareMainEntity {
    public String type;
    public List<MainPageEntity> Data;
}
