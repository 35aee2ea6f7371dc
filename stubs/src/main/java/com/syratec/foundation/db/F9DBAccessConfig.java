// Stand-in for the outside foundation library's database access settings.
package com.syratec.foundation.db;

/**
 * JDBC urls of the SCC and VCC databases and the account used for both; bound from
 * f9core-lib.f9DBAccessConfig.*.
 */
public class F9DBAccessConfig {
    private String sccUrl;
    private String vccUrl;
    private String user;
    private String password;

    public String getSccUrl() {
        return sccUrl;
    }

    public void setSccUrl(String sccUrl) {
        this.sccUrl = sccUrl;
    }

    public String getVccUrl() {
        return vccUrl;
    }

    public void setVccUrl(String vccUrl) {
        this.vccUrl = vccUrl;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
