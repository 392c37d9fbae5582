/*
 * Holds one upgrade record as a bean mapped by fastjson. The JSONField names bind snake_case JSON
 * keys to camelCase fields, and id, which has no annotation, binds by its own name. Every value
 * except id is a string, including the code, size, force flag and publish time, so any numeric or
 * true/false check must parse them first. toString prints every field for logging.
 */
package com.dallelix.wealthfreedom.model;

import com.alibaba.fastjson.annotation.JSONField;

public class AppUpgrade {

    private int id;
    @JSONField(name = "version_name")
    private String versionName;

    /**
     * Held as text, so comparing two codes as strings puts 10 before 9 unless they are parsed as
     * numbers first.
     */
    @JSONField(name = "version_code")
    private String versionCode;

    @JSONField(name = "apk_size")
    private String apkSize;

    @JSONField(name = "upgrade_content")
    private String upgradeContent;

    @JSONField(name = "apk_url")
    private String apkUrl;

    @JSONField(name = "is_force")
    private String isForce;

    @JSONField(name = "publish_time")
    private String publishTime;

    public String getApkSize() {
        return apkSize;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public int getId() {
        return id;
    }

    public String getIsForce() {
        return isForce;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getUpgradeContent() {
        return upgradeContent;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setApkSize(String apkSize) {
        this.apkSize = apkSize;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsForce(String isForce) {
        this.isForce = isForce;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public void setUpgradeContent(String upgradeContent) {
        this.upgradeContent = upgradeContent;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    @Override
    public String toString() {
        return "AppUpgrade{" +
                "id=" + id +
                ", versionName='" + versionName + '\'' +
                ", versionCode='" + versionCode + '\'' +
                ", apkSize='" + apkSize + '\'' +
                ", upgradeContent='" + upgradeContent + '\'' +
                ", apkUrl='" + apkUrl + '\'' +
                ", isForce='" + isForce + '\'' +
                ", publishTime='" + publishTime + '\'' +
                '}';
    }
}
