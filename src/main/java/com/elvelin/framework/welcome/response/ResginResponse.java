/*
 * Reply body for the registration region list, where Data holds one Region per entry with its
 * name, code and type.
 */
package com.elvelin.framework.welcome.response;

import com.elvelin.framework.http.BaseResponse;

import java.util.List;

/**
 * 注册地区列表（大陆、香港 ...）。
 */
public class ResginResponse extends BaseResponse {
    public List<Region> Data;

    public static class Region {
        public String region_name;
        public String region_code;
        public String region_type;
    }
}
