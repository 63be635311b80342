/*
 * Plain holder for a stored file's name and path strings.
 */
package com.pelmetix.jingwu.qingbao.Bean.Common;

/** One file stored by the upload request. */
public class FileUploadBean {

    private String strFileName;
    /**
     * Kept as given; nothing here checks or normalises it.
     */
    private String strFilePath;

    public String getStrFileName() {
        return strFileName;
    }

    public void setStrFileName(String strFileName) {
        this.strFileName = strFileName;
    }

    public String getStrFilePath() {
        return strFilePath;
    }

    public void setStrFilePath(String strFilePath) {
        this.strFilePath = strFilePath;
    }
}
