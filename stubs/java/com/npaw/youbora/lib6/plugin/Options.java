// Stand-in for com.npaw.youbora.lib6.plugin.Options of the NPAW Youbora analytics library (not
// served by any registry): the analytics options. A plain stand-in that only keeps them (the
// getters let a test see what the player set).
package com.npaw.youbora.lib6.plugin;

public class Options {
    private boolean enabled;
    private boolean parseCdnNode;
    private boolean httpSecure;
    private boolean parseHls;
    private String accountCode;
    private String extraparam1;
    private Boolean contentIsLive;
    private String contentResource;
    private String contentTitle;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setParseCdnNode(boolean parseCdnNode) {
        this.parseCdnNode = parseCdnNode;
    }

    public void setHttpSecure(boolean httpSecure) {
        this.httpSecure = httpSecure;
    }

    public void setParseHls(boolean parseHls) {
        this.parseHls = parseHls;
    }

    public void setAccountCode(String accountCode) {
        this.accountCode = accountCode;
    }

    public void setExtraparam1(String extraparam1) {
        this.extraparam1 = extraparam1;
    }

    public void setContentIsLive(Boolean contentIsLive) {
        this.contentIsLive = contentIsLive;
    }

    public void setContentResource(String contentResource) {
        this.contentResource = contentResource;
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    public Boolean getContentIsLive() {
        return contentIsLive;
    }

    public String getContentResource() {
        return contentResource;
    }

    public String getContentTitle() {
        return contentTitle;
    }
}
