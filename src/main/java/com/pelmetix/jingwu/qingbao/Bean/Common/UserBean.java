/*
 * Plain holder for the logged-in person's name, address and a password-update flag.
 */
package com.pelmetix.jingwu.qingbao.Bean.Common;

/** The logged-in person's values the profile screen reads. */
public class UserBean {

    private String strName;
    private String strAddress;
    /**
     * A primitive boolean, so it reads false until it is set.
     */
    private boolean updatePwd;

    public String getStrName() {
        return strName;
    }

    public void setStrName(String strName) {
        this.strName = strName;
    }

    public String getStrAddress() {
        return strAddress;
    }

    public void setStrAddress(String strAddress) {
        this.strAddress = strAddress;
    }

    public boolean isUpdatePwd() {
        return updatePwd;
    }

    public void setUpdatePwd(boolean updatePwd) {
        this.updatePwd = updatePwd;
    }
}
