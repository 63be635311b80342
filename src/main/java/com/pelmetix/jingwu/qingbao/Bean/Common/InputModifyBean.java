/*
 * Holds one media entry of a form, with either a local path or a server-side upload record.
 */
package com.pelmetix.jingwu.qingbao.Bean.Common;

/** A media entry of a form: imageType "0" local file to upload, "1" already on the server, "" none. */
public class InputModifyBean {

    private String imageType;
    /**
     * Path on the device, set for a file that still needs uploading.
     */
    private String localpath;
    /**
     * The stored file's name and path, for an entry already on the server.
     */
    private FileUploadBean uploadBean;

    public String getImageType() {
        return imageType;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }

    public String getLocalpath() {
        return localpath;
    }

    public void setLocalpath(String localpath) {
        this.localpath = localpath;
    }

    public FileUploadBean getUploadBean() {
        return uploadBean;
    }

    public void setUploadBean(FileUploadBean uploadBean) {
        this.uploadBean = uploadBean;
    }
}
