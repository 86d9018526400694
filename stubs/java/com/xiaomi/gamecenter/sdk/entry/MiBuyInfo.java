/* Part of the Mi game-centre SDK stand-in (see MiCommplatform): what is being bought. */
package com.xiaomi.gamecenter.sdk.entry;

/**
 * Plain holder of a purchase's product code, count, order id and user info.
 */
public class MiBuyInfo {
    private String productCode, cpOrderId, cpUserInfo;
    private int count;

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpUserInfo(String cpUserInfo) {
        this.cpUserInfo = cpUserInfo;
    }

    public String getCpUserInfo() {
        return cpUserInfo;
    }
}
