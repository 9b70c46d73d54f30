/*
 * Holds one gold ticket as received from the server, plus a client-side checked flag. Amounts and
 * dates stay strings. Dates need parsing from the form given in the type comment before use.
 */
package com.elvelin.framework.goldticket.activity.entity;

import java.io.Serializable;

/**
 * 一张金票：beginDt/endDt 形如 "/Date(毫秒)/"；state 1 可交易；checked 为选择模式下的勾选状态。
 */
public class GoldStampEntity implements Serializable {
    public int goldSpId;
    public String amount;       // 可用金额
    public String totalamount;  // 面额
    public String beginDt;
    public String endDt;
    public String btn_txt;
    public int state;
    /**
     * Set only on the client: PickGoldTicketActivity fills it from the earlier selection and reads
     * it when the user confirms.
     */
    public boolean checked;
}
